package com.ws.up.ui.frags.c;

import com.ws.up.R;
import com.ws.up.config.SysConfig;
import com.ws.up.ui.config.UiHelper;

/**
 * Tells the user whether the installed version is the latest one the update check knows of.
 */
class CheckUpdateTask implements Runnable {
    final SettingsClickListener owner;

    CheckUpdateTask(SettingsClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (SysConfig.UpdateInfo.updateLevel > 0) {
            UiHelper.showToast(R.string.prompt_update_title, true);
        } else {
            UiHelper.showToast(UiHelper.getString(R.string.ver_is_updated) + " " + SysConfig.version.getName(), false);
        }
    }
}
