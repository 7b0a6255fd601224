package com.ws.up.ui.settings;

/**
 * The settings screen opened by fragment id 22: the same screen as the main screen's settings tab.
 */
public class SettingsFragment extends com.ws.up.ui.frags.c.SettingsFragment {
}
