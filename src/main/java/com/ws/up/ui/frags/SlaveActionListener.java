package com.ws.up.ui.frags;

import android.animation.AnimatorSet;
import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ws.up.R;
import com.ws.up.frame.CoreData;
import com.ws.up.frame.devices.slaves.StandardSlave;
import com.ws.up.ui.config.UiHelper;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * this listener help catch events in our ui.
 */
class SlaveActionListener implements View.OnClickListener{
    final BulbAdapter fragment;
    final TextView nameView;
    final StandardSlave slave;
    /**
     * This flag is shared across locate attempts. It is set here and cleared in
     * LocateFinishRunnable.
     */
    final AtomicBoolean locating;

    /**
     * create a item listener.
     * @param stdSlave the slave this item controls.
     * @param locating set while a locate is in progress.
     */
    SlaveActionListener(BulbAdapter fragment, TextView nameView,
    		StandardSlave stdSlave, AtomicBoolean locating){
        this.fragment = fragment;
        this.nameView = nameView;
        this.slave = stdSlave;
        this.locating = locating;
    }

    // handle views click event.
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.locate:
                // compareAndSet lets only one locate run at a time. Taps while the flag is set do
                // nothing until LocateFinishRunnable clears it, on success or failure.
                if(locating.compareAndSet(false, true)){ // begin locating bulb.
                    UiHelper.showToast(R.string.locating, false);
                    // The pulse repeats 10 times. LocateFinishRunnable cancels it early if it is
                    // still running when the result arrives.
                    AnimatorSet set = UiHelper.AnimUtils.pulseAnim(v, new UiHelper.AnimUtils.EasingBuilder().repeat(10));
                    set.start();
                    
                    // finishes the locate once a result arrives.
                    LocateResultCallback finishTask = new LocateResultCallback(this, set, v);

                    // this counter help avoid too many retry
                    AtomicInteger attempts = new AtomicInteger(0);
                    
                    // create a new callback for first retry.
                    LocateRetryCallback retryCallback = new LocateRetryCallback(this, attempts, finishTask);
                    
                    // send the locate messages; the second one reports through the retry callback.
                    slave.send(new StandardSlave.LocateMsg(true), null);
                    // Only this second message reports a result. The first is sent with a null
                    // callback, so its outcome never reaches the retry or finish logic.
                    slave.send(new StandardSlave.LocateMsg(false), retryCallback);
                }
                break;
            case R.id.rename: // begin rename bulb. 
                UiHelper.AnimUtils.clickAnim(v).start();
                final EditText input = new EditText(fragment.fragment.getActivity());
                input.setText(nameView.getText()); // restore old name.
                // The dialog is not cancelable, so it closes only through its update or cancel
                // buttons.
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(CoreData.currentActivity)
                .setTitle(R.string.rename)
                .setView(input)
                .setPositiveButton(R.string.update, new RenameDialogListener(this, input))
                .setNegativeButton(R.string.cancel, new RenameCancelListener(this))
                .setCancelable(false);
                alertDialogBuilder.create().show();
                break;
            default:
                break;
        }
    }
}
