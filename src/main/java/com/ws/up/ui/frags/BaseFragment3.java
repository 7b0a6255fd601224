package com.ws.up.ui.frags;

import android.support.v4.app.Fragment;
import android.view.WindowManager;

import com.ws.up.frame.devices.toy.monkey.MonkeyDevice;

/**
 * Base of the game screens: they may take the full screen, and a game that talks to the toy
 * monkey listens to it while it is in front.
 */
public class BaseFragment3 extends Fragment {
    private boolean fullScreen;

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
        if (getActivity() != null) applyFullScreen();
    }

    private void applyFullScreen() {
        if (fullScreen) getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        else getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (fullScreen) applyFullScreen();
        if (this instanceof MonkeyDevice) MonkeyDevice.attach((MonkeyDevice) this);
    }

    @Override
    public void onPause() {
        if (this instanceof MonkeyDevice) MonkeyDevice.detach((MonkeyDevice) this);
        if (fullScreen) getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onPause();
    }
}
