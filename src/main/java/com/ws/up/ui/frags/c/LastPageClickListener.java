package com.ws.up.ui.frags.c;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.ws.up.frame.CoreData;
import com.ws.up.ui.activity.MainActivity;

/**
 * Ends the welcome pages: after the preface the main screen opens, after the user guide the screen
 * that opened it comes back.
 */
class LastPageClickListener implements View.OnClickListener {
    final WelcomeFragment fragment;

    LastPageClickListener(WelcomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Activity a = fragment.getActivity();
        if (a == null || a.isFinishing()) return;
        if (WelcomeFragment.getWelcomeType() == WelcomeFragment.PREFACE) {
            CoreData.getInstance().startupFlags.setPrefaceShown(true);
            a.startActivity(new Intent(a, MainActivity.class));
        } else {
            CoreData.getInstance().startupFlags.setGuideShown(true);
        }
        a.finish();
    }
}
