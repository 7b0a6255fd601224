package com.callator.smart360.view.talk;

import android.media.MediaPlayer;

/**
 * The player the speech bubbles share. Besides completion it reports an explicit stop, so that the
 * bubble that was playing can restore its icon when another one starts.
 */
public class Smart360MediaPlayer extends MediaPlayer {

    public interface OnStopListener {
        void onStop();
    }

    private OnStopListener mOnStopListener;

    public void setOnStopListener(OnStopListener listener) {
        mOnStopListener = listener;
    }

    @Override
    public void stop() throws IllegalStateException {
        super.stop();
        if (mOnStopListener != null) {
            mOnStopListener.onStop();
        }
    }
}
