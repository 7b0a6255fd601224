package com.ws.up.ui.frags.c;

import android.view.View;
import android.widget.EditText;

import com.ws.up.ui.config.UiHelper;
import com.ws.utils.TaskPool;

/**
 * The LE test controls: each click sends its command from the task pool.
 */
class LeTestClickListener implements View.OnClickListener {
    final SettingsFragment fragment;
    final EditText sendText;

    LeTestClickListener(SettingsFragment fragment, EditText sendText) {
        this.fragment = fragment;
        this.sendText = sendText;
    }

    @Override
    public void onClick(View v) {
        UiHelper.AnimUtils.clickAnimator(v).start();
        TaskPool.DefTaskPool().PushTask(new LeMessageSender(this, v.getId()));
    }
}
