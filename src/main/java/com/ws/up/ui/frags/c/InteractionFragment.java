/*
 * Shows the interaction mode screen: onCreateView inflates the layout, looks up four image entries
 * and registers the fragment itself as their click listener. onClick plays the click animation on
 * the tapped view and then starts ContainerActivity with an integer "fragment_id" extra chosen by
 * that view's id, so the container decides which screen to host. Two layout-change listeners are
 * created at construction time, each holding a reference to this fragment.
 */
package com.ws.up.ui.frags.c;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ws.up.R;
import com.ws.up.ui.activity.ContainerActivity;
import com.ws.up.ui.config.UiHelper;
import com.ws.up.ui.frags.BaseFragment2;

/**
 * Interaction fragment, contains the entries of the interaction modes.
 */
public class InteractionFragment extends BaseFragment2 implements View.OnClickListener {
    /**
     * Entry icons, assigned in onCreateView, so they are null until the view has been created.
     */
    ImageView bounceIcon;
    ImageView babyLoveColorIcon;
    ImageView heartBeatIcon;
    ImageView shakeIcon;

    View rootView = null;

    @Override
    public void onClick(View v) {
        // The animation starts before dispatching, so every tap animates, even one whose id
        // matches no case.
        UiHelper.AnimUtils.clickAnimator(v).start();
        // Each case builds a fresh explicit Intent to ContainerActivity and only the extra value
        // differs, e.g. the heart beat entry sends 11 and the shake entry sends 1.
        switch (v.getId()) {
            case R.id.img_frag_interaction_bounce: {   // bounce.
                Intent intent = new Intent(getActivity(), ContainerActivity.class);
                intent.putExtra("fragment_id", 8);
                startActivity(intent);
            }
            break;
            case R.id.img_frag_interaction_baby_love_color: {   // baby love color.
                Intent intent = new Intent(getActivity(), ContainerActivity.class);
                intent.putExtra("fragment_id", 10);
                startActivity(intent);
            }
            break;
            case R.id.img_frag_interaction_heart_beat: {   // heart beat.
                Intent intent = new Intent(getActivity(), ContainerActivity.class);
                intent.putExtra("fragment_id", 11);
                startActivity(intent);
            }
            break;
            case R.id.img_frag_interaction_shake: { // shake.
                Intent intent = new Intent(getActivity(), ContainerActivity.class);
                intent.putExtra("fragment_id", 1);
                startActivity(intent);
            }
        }
    }

    /**
     * Both listeners are built with a reference to this fragment; this class does not add them to
     * any view itself.
     */
    View.OnLayoutChangeListener firstLayoutListener = new InteractionFirstLayoutListener(this);
    View.OnLayoutChangeListener secondLayoutListener = new InteractionSecondLayoutListener(this);

    /**
     * Inflates the layout and hooks the click listener onto the mode entries.
     *
     * @param inflater           Inflater.
     * @param container          Container.
     * @param savedInstanceState Bundle of saved status.
     * @return rootView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.frag_interaction, container, false);
        bounceIcon = rootView.findViewById(R.id.img_frag_interaction_bounce);
        babyLoveColorIcon = rootView.findViewById(R.id.img_frag_interaction_baby_love_color);
        heartBeatIcon = rootView.findViewById(R.id.img_frag_interaction_heart_beat);
        shakeIcon = rootView.findViewById(R.id.img_frag_interaction_shake);

        // All four entries share the single onClick, which tells them apart by view id.
        bounceIcon.setOnClickListener(this);
        babyLoveColorIcon.setOnClickListener(this);
        heartBeatIcon.setOnClickListener(this);
        shakeIcon.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
