package com.ws.up.ui.frags;

import android.animation.AnimatorSet;

import com.ws.up.R;
import com.ws.up.ui.config.UiHelper;

/**
 * a task run on UI thread.
 * notify the locate process is done.
 */
class LocateFinishRunnable implements Runnable{
    final LocateResultCallback holder;
    final int resultCode;
    
    /**
     * create a locate finish runnable.
     * @param holder the holder class.
     * @param resultCode the latest result code.
     */
    LocateFinishRunnable(LocateResultCallback holder, int resultCode){
        this.holder = holder;
        this.resultCode = resultCode;
    }

    @Override
    public void run() {
        // The pulse is stopped first so the bounce below does not run on top of it.
        if(holder.animation.isRunning())
            holder.animation.cancel(); // stop the locating animation.
        // Codes 0 and 8 both count as success, the same test LocateRetryCallback uses.
        if(resultCode == 0 || resultCode == 8){
            // notify user that bulb is located.
            AnimatorSet as2 = UiHelper.AnimUtils.bounceAnim(holder.view, 33, new UiHelper.AnimUtils.EasingBuilder().scale(1.2f).factor(0.618f));
            as2.start();
        }else{
            UiHelper.showToast(R.string.send_failed, false);
        }
        // Cleared last and on every path, so a new locate tap is accepted only after this result
        // is shown.
        holder.parent.locating.set(false);
    }
}
