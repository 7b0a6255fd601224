package com.ws.up.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;

import com.ws.up.frame.CoreData;

/**
 * Base of the lighting module's activities: keeps CoreData's current activity up to date and gives
 * the screen a handler on the main thread.
 */
public class BaseActivity2 extends FragmentActivity {
    public Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CoreData.init(this);
        CoreData.activityContext = this;
        CoreData.currentActivity = this;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        CoreData.activityContext = this;
        CoreData.currentActivity = this;
    }

    @Override
    protected void onPause() {
        super.onPause();
        CoreData.getInstance().save();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        if (CoreData.currentActivity == this) CoreData.currentActivity = null;
        if (CoreData.activityContext == this) CoreData.activityContext = null;
        super.onDestroy();
    }
}
