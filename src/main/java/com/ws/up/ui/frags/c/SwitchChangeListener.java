/*
 * Applies a user's toggle of one of the settings switches, acting only on the ON_REQUESTED and
 * OFF_REQUESTED modes. It identifies the setting by the id of the row view stored as the switch's
 * tag. It writes the new value into CoreData settings or SysConfig and, for some settings, into
 * the phone watcher or the disturb guard service. It then sets the switch to its final ON or OFF
 * mode, may force keep-online-in-background on, and saves the configuration through the settings
 * fragment.
 */
package com.ws.up.ui.frags.c;

import android.app.AlertDialog;
import android.view.View;

import com.ws.up.R;
import com.ws.up.config.SysConfig;
import com.ws.up.frame.CoreData;
import com.ws.up.ui.config.UiHelper;
import com.ws.up.ui.view.SimpleSwitch;

/**
 * On/Off switches' change listener.
 */
class SwitchChangeListener extends SimpleSwitch.SwitchStateListener {
    final SettingsFragment settingsFragment;
    /**
     * Set directly when another setting turns background operation back on.
     */
    final SimpleSwitch keepOnlineBgSwitch;
    final SimpleSwitch callCheckSwitch;
    final SimpleSwitch bleSwitch;
    final SimpleSwitch showWidgetSwitch;

    /**
     * C'tor.
     *
     * @param F                       Reference to settings fragment.
     * @param keep_online_bg          Reference to "keep on-line in background" switch.
     * @param call_check              Reference to "call check" switch.
     * @param auto_disable_ble        Reference to "auto disable BLE" switch.
     * @param should_show_widget_view Reference to "should show widget" switch.
     */
    SwitchChangeListener(SettingsFragment F, SimpleSwitch keep_online_bg, SimpleSwitch call_check, SimpleSwitch auto_disable_ble, SimpleSwitch should_show_widget_view) {
        settingsFragment = F;
        keepOnlineBgSwitch = keep_online_bg;
        callCheckSwitch = call_check;
        bleSwitch = auto_disable_ble;
        showWidgetSwitch = should_show_widget_view;
    }//C'tor

    @Override
    public void onSwitchChanged(int mode, int prevMode, SimpleSwitch S) {
        // Modes other than the two request modes are ignored, so no setting is written or saved
        // for them.
        if (mode == SimpleSwitch.OFF_REQUESTED || mode == SimpleSwitch.ON_REQUESTED) {
            // newState is the requested state. shownState is what the switch ends up showing.
            final boolean newState = (mode == SimpleSwitch.ON_REQUESTED);
            // shownState starts equal to the request; needUpdateKeepBg marks settings that require
            // background operation.
            boolean shownState = newState, needUpdateKeepBg = false;
            // Requires each switch to carry its row view as a tag, as SettingsFragment sets it;
            // that row's id selects the case.
            switch (((View) S.getTag()).getId()) {
                case R.id.should_keep_online_bg:
                    // Stored inverted: turning the switch on clears noBackgroundOnline.
                    SysConfig.noBackgroundOnline = !newState;
                    break;
                case R.id.should_show_widget:
                    // The widget flag is set true and the switch is shown ON whatever was
                    // requested, then a non-cancelable dialog tells the user to add the widget
                    // manually.
                    CoreData.getInstance().settings.enableDesktopWidget = true;
                    new AlertDialog.Builder(CoreData.activityContext).setTitle(R.string.confirm).setMessage(UiHelper.getString(R.string.manual_add_widget_tip)).setPositiveButton(R.string.ok, new WidgetTipDismissListener(this)).setCancelable(false).create().show();
                    shownState = true;
                    needUpdateKeepBg = true;
                    break;
                case R.id.should_enable_sms_check:
                    CoreData.getInstance().settings.enableSmsDetect = newState;
                    CoreData.getInstance().services.phoneWatcher.setSmsCheckEnabled(newState);
                    // Enabling SMS or call detection requires background operation; disabling them
                    // does not.
                    needUpdateKeepBg = newState;
                    break;
                case R.id.should_enable_call_check:
                    CoreData.getInstance().settings.enableCallDetect = newState;
                    CoreData.getInstance().services.phoneWatcher.setCallCheckEnabled(newState);
                    needUpdateKeepBg = newState;
                    break;
                case R.id.should_enable_auto_disable_ble_when_unstable:
                    SysConfig.autoDisableBleWhenUnstable = newState;
                    break;
                case R.id.should_gradian_lighting:
                    SysConfig.gradientLighting = newState;
                    break;
                case R.id.should_do_not_disturb:
                    SysConfig.doNotDisturb = newState;
                    CoreData.getInstance().services.disturbGuard.setEnabled(newState);
                    break;
            }//switch
            S.setMode(shownState ? SimpleSwitch.ON : SimpleSwitch.OFF);
            // Example: with noBackgroundOnline true, enabling call check sets it false and turns
            // the keep-online switch ON; if it was already false, nothing changes here.
            if (needUpdateKeepBg && SysConfig.noBackgroundOnline) {
                SysConfig.noBackgroundOnline = false;
                keepOnlineBgSwitch.setMode(SysConfig.noBackgroundOnline ? SimpleSwitch.OFF : SimpleSwitch.ON);
            }
            // Saving happens for every handled request, after both the tapped switch and the
            // keep-online switch have been updated.
            settingsFragment.saveConfig();
        }//if
    }//onSwitchChanged()
}//class
