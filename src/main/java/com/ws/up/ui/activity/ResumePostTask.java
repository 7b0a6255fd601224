package com.ws.up.ui.activity;

import android.content.Intent;

import com.ws.up.frame.CoreData;

/**
 * Run after the launcher resumes: once the preface has been seen, the launcher goes straight on to
 * the main screen. A launcher asked for a given fragment stays.
 */
class ResumePostTask implements Runnable {
    final LaunchActivity activity;

    ResumePostTask(LaunchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.isFinishing() || activity.getIntent().hasExtra("fragment_id")) return;
        if (CoreData.getInstance().startupFlags.isPrefaceShown()) {
            activity.startActivity(new Intent(activity, MainActivity.class));
            activity.finish();
        }
    }
}
