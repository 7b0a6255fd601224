package com.ws.up.ui.frags.scene;

/**
 * The "timing" scene entry (fragment id 3): the timers of the lights.
 */
public class FarmingFragment extends TimerFragment {
}
