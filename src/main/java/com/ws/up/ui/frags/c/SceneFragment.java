/*
 * Shows the scene mode screen with six image entries that share this fragment as their click
 * listener. onClick animates the tapped view, maps its id to a fragment id and asks
 * UiHelper.showFragment to display it. An id of -1 means the entry has no target, and a "wait for
 * develop" tip is shown instead. The music entry depends on the SDK configuration: outside the
 * XLight app it hands control to an SDK callback and returns early.
 */
package com.ws.up.ui.frags.c;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ws.sdk.WsSdk;
import com.ws.up.R;
import com.ws.up.ui.config.UiHelper;
import com.ws.up.ui.frags.BaseFragment2;

/**
 * Scene fragment, contains the entries of the scene modes.
 */
public class SceneFragment extends BaseFragment2 implements View.OnClickListener {
    ImageView breatheIcon;
    ImageView dayNightIcon;
    ImageView musicIcon;
    ImageView timingIcon;
    ImageView groupIcon;
    ImageView sceneIcon;

    View rootView = null;

    @Override
    public void onClick(View v) {
        UiHelper.AnimUtils.clickAnimator(v).start();

        // Assigned in every branch, including the default, so it is definitely set before the
        // check below.
        int id;

        switch (v.getId()) {
            case R.id.img_frag_scene_breathe: {
                id = 22;
            }
            break;
            case R.id.img_frag_scene_day_night: { //日夜出没
                id = 5;
            }
            break;
            case R.id.img_frag_scene_music: { //随身律动
                // In the XLight app the music entry maps to 2. Otherwise the optional SDK hook is
                // called if one is registered, and the return skips both showFragment and the tip;
                // with no hook, the tap does nothing beyond the animation.
                if (WsSdk.getConf().isXLightApp) {
                    id = 2;
                } else {
                    if(WsSdk.onEnteringMusic != null){
                        WsSdk.onEnteringMusic.onCallback();
                    }
                    return;
                }
            }
            break;
            case R.id.img_frag_scene_timing: { //定时指令
                id = 3;

            }
            break;
            case R.id.img_frag_group: { //联动
                id = 6;
            }
            break;
            // The scene entry and any unknown id both map to -1, which selects the tip.
            case R.id.img_frag_scene: { //场景
                id = -1;
            }
            break;
            default: {
                id = -1;
            }
        }
        // -1 is the sentinel for having no screen: e.g. the timing entry gives 3 and shows that
        // fragment, while the scene entry gives -1 and shows the tip.
        if (id != -1) {
            UiHelper.showFragment(id);
        } else {
            UiHelper.showTip(R.string.wait_for_develop, false);
        }
    }

    /**
     * Both listeners are built with a reference to this fragment; this class does not add them to
     * any view itself.
     */
    final View.OnLayoutChangeListener firstLayoutListener = new SceneFirstLayoutListener(this);
    View.OnLayoutChangeListener secondLayoutListener = new SceneSecondLayoutListener(this);

    /**
     * Inflates the layout and hooks the click listener onto the scene entries.
     *
     * @param inflater           Inflater.
     * @param container          Container.
     * @param savedInstanceState Bundle of saved status.
     * @return rootView.
     */
    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container.
        rootView = inflater.inflate(R.layout.frag_scene, container, false);
        breatheIcon = rootView.findViewById(R.id.img_frag_scene_breathe);
        dayNightIcon = rootView.findViewById(R.id.img_frag_scene_day_night);
        musicIcon = rootView.findViewById(R.id.img_frag_scene_music);
        timingIcon = rootView.findViewById(R.id.img_frag_scene_timing);
        groupIcon = rootView.findViewById(R.id.img_frag_group);
        sceneIcon = rootView.findViewById(R.id.img_frag_scene);
        // All six entries share the single onClick, which tells them apart by view id.
        breatheIcon.setOnClickListener(this);
        dayNightIcon.setOnClickListener(this);
        musicIcon.setOnClickListener(this);
        timingIcon.setOnClickListener(this);
        groupIcon.setOnClickListener(this);
        sceneIcon.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
