/*
 * Handles taps on the settings entry boards of a SettingsFragment. Each tap plays the click
 * animation, and then the view id does one of two things. The web entries pick an address that is
 * opened at the end with an ACTION_VIEW intent started from the fragment. The other entries
 * trigger an in-app action: the user guide, an update check queued on the default task pool, the
 * FAQ screen or the share dialog.
 */
package com.ws.up.ui.frags.c;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.ws.up.R;
import com.ws.up.ui.config.Dialogs;
import com.ws.up.ui.config.UIConfig;
import com.ws.up.ui.config.UiHelper;
import com.ws.utils.TaskPool;

/*
 * Click listener for Settings
 */
class SettingsClickListener implements View.OnClickListener {
    final SettingsFragment settingsFragment;

    SettingsClickListener(SettingsFragment F) {
        settingsFragment = F;
    }

    @Override
    public void onClick(View v) {
        // Stays null for every in-app action, so only the two web entries reach the intent at the
        // end.
        Uri uri = null;
        UiHelper.AnimUtils.clickAnimator(v).start();
        switch (v.getId()) {
            case R.id.online_store_entry_board:
                uri = Uri.parse("http://shop.vendor.example");
                break;
            case R.id.we_smart_web_entry:
                uri = Uri.parse("http://www.vendor.example/");
                break;
            case R.id.user_guide:
                // Selects the user-guide page set before fragment 13 is shown, because
                // WelcomeFragment reads the static welcome type when it creates its view.
                WelcomeFragment.setWelcomeType(WelcomeFragment.USER_GUIDE);
                UiHelper.showFragment(13);
                break;
            case R.id.check_update:
                UiHelper.showTip(R.string.checking_update, false);
                // The tip appears first; the check itself is queued as a CheckUpdateTask holding
                // this listener.
                TaskPool.DefTaskPool().PushTask(new CheckUpdateTask(this));
                break;
            case R.id.faq_board:
                UiHelper.showFragment(19);
                break;
            case R.id.share_app_board:
                Dialogs.show(UIConfig.shareMessage, null, null);
                break;
        }//switch
        // An id that matches no case leaves uri null, so the tap only animates.
        if (uri != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            settingsFragment.startActivity(intent);
        }//if
    }//onClick()
}//class
