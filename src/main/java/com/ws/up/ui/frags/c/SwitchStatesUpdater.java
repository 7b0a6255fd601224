package com.ws.up.ui.frags.c;

import com.ws.up.ui.view.SimpleSwitch;

/**
 * Shows the saved settings on the seven switches; create is the only way to build one.
 */
final class SwitchStatesUpdater implements Runnable {
    private final SimpleSwitch[] s;

    private SwitchStatesUpdater(SimpleSwitch[] switches) {
        this.s = switches;
    }

    public static Runnable create(SimpleSwitch widget, SimpleSwitch keepOnline, SimpleSwitch sms, SimpleSwitch call,
                                  SimpleSwitch autoDisableBle, SimpleSwitch gradient, SimpleSwitch doNotDisturb) {
        return new SwitchStatesUpdater(new SimpleSwitch[]{widget, keepOnline, sms, call, autoDisableBle, gradient, doNotDisturb});
    }

    @Override
    public void run() {
        SettingsFragment.applySwitchStates(s[0], s[1], s[2], s[3], s[4], s[5], s[6]);
    }
}
