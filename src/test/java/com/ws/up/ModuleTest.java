/*
 * Drives the lighting module through its real screens under Robolectric (the launcher, the main
 * screen with its four tabs, the bulb list and the settings tab) and checks what reaches the bulbs
 * and the saved settings. Each test starts from Lights.freshProcess and ends with Lights.closeAll,
 * so a screen is torn down only if it was opened through Lights.open, follow or track. Bulb state
 * is read back through bulbs(). Work done on the SDK's pool threads is waited for with
 * Lights.await instead of being asserted at once. The restart tests depend on closeAll saving the
 * configuration before freshProcess wipes the in-memory state.
 */
package com.ws.up;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.callator.smart360.AppStart;
import com.ws.up.frame.CoreData;
import com.ws.up.frame.devices.BaseDevice;
import com.ws.up.frame.devices.slaves.StandardSlave;
import com.ws.up.frame.group.GroupCtrlItem;
import com.ws.up.ui.activity.ContainerActivity;
import com.ws.up.ui.activity.MainActivity;
import com.ws.up.ui.frags.BulbSelectFragment;
import com.ws.up.ui.frags.c.WelcomeFragment;
import com.ws.up.ui.frags.faq.FaqFragment;
import com.ws.up.ui.view.SimpleSwitch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Lighting module, part 1: its launcher, main screen, bulbs, settings. */
@RunWith(RobolectricTestRunner.class)
public class ModuleTest {
    /**
     * Destroys every tracked controller so the screens' polls stop before the next test; screens
     * started only through AppStart.launch are not tracked and are left as they are.
     */
    @After
    public void tearDown() {
        Lights.closeAll();
    }

    /**
     * Clears the CoreData singleton, the SDK's device manager, the timers and any playing breath
     * left by an earlier test; unlike SceneTest no CoreData.init follows, so these tests bring the
     * module up through its screens.
     */
    @Before
    public void setUp() throws Exception {
        Lights.freshProcess();
    }

    /**
     * Builds a new list on each call with one slave per control item of the group controller, in
     * the controller's order, so index 0 is the first control item.
     */
    static List<StandardSlave> bulbs() {
        List<StandardSlave> l = new ArrayList<>();
        for (GroupCtrlItem i : CoreData.getGroupCtrl().getCtrlItems()) l.add(i.getSlave());
        return l;
    }

    /**
     * Starts the launcher, moves the main looper's clock 3000 ms on so the preface is over, then
     * asserts that MainActivity was started and builds it from that intent; the guide that a first
     * run starts from the main screen stays queued, which is why most callers pop one started
     * intent first.
     */
    static MainActivity mainScreen() throws Exception {
        FragmentActivity launch = (FragmentActivity) AppStart.launch("com.ws.up.ui.activity.LaunchActivity");
        Lights.idle(3000);
        return Lights.follow(launch, MainActivity.class).get();
    }

    @Test
    public void launcherShowsPrefaceThenMainScreenAndGuideOnce() throws Exception {
        FragmentActivity launch = (FragmentActivity) AppStart.launch("com.ws.up.ui.activity.LaunchActivity");
        assertTrue(Lights.shown(launch) instanceof WelcomeFragment);
        Lights.idle(3000);
        MainActivity main = Lights.follow(launch, MainActivity.class).get();
        assertTrue(launch.isFinishing());
        // The bottom tab bar holds four children; the pager tests below use pages 0 to 3.
        assertEquals(4, ((android.view.ViewGroup) main.findViewById(R.id.llBottomTabs)).getChildCount());
        // On a first run the main screen starts the guide itself: a ContainerActivity showing
        // WelcomeFragment with the user-guide type.
        ContainerActivity guide = Lights.follow(main, ContainerActivity.class).get();
        assertTrue(Lights.shown(guide) instanceof WelcomeFragment);
        assertEquals(WelcomeFragment.USER_GUIDE, WelcomeFragment.getWelcomeType());

        // the next start goes straight to the main screen, without preface or guide
        FragmentActivity again = (FragmentActivity) AppStart.launch("com.ws.up.ui.activity.LaunchActivity");
        // No idle before follow here: the second launch must start MainActivity at once, since
        // nothing reset the module between the two launches.
        MainActivity main2 = Lights.follow(again, MainActivity.class).get();
        // Null means the second main screen started nothing, so the guide is shown only once.
        assertNull(shadowOf(main2).getNextStartedActivity());
    }

    @Test
    public void allLightsOnOffAndConnectedCount() throws Exception {
        MainActivity main = mainScreen();
        TextView count = main.findViewById(R.id.tvConnedNum);
        // The connected count is read as text; await polls it up to 100 times, 50 ms apart,
        // running the main looper each time, so the four bulbs have about five seconds to connect.
        assertTrue(Lights.await(() -> "4".equals(count.getText().toString())));
        String last = String.valueOf(CoreData.getInstance().settings.lastRGB); // the colour tab puts it back first
        // String.valueOf turns a missing colour into "null", so a bulb without a colour yet just
        // fails the match instead of throwing.
        assertTrue(Lights.await(() -> bulbs().stream().allMatch(b -> last.equals(String.valueOf(b.getColor())))));

        // Off and on are asserted straight after the clicks, with no await, so each button must
        // change every bulb's state during the click itself.
        main.findViewById(R.id.ivOff).performClick();
        for (StandardSlave s : bulbs()) assertFalse(s.getName(), s.isOn());
        main.findViewById(R.id.ivOn).performClick();
        for (StandardSlave s : bulbs()) assertTrue(s.getName(), s.isOn());

        // Dropping one of the four bulbs has to bring the shown count down to 3.
        bulbs().get(0).disconnect();
        assertTrue(Lights.await(() -> "3".equals(count.getText().toString())));
    }

    @Test
    public void bulbSelectionAndAdmin() throws Exception {
        MainActivity main = mainScreen();
        // Popping this intent empties the queue, so the follow below sees the bulb-select screen's
        // intent.
        shadowOf(main).getNextStartedActivity(); // the guide
        main.findViewById(R.id.ivBulbSelect).performClick();
        ContainerActivity sel = Lights.follow(main, ContainerActivity.class).get();
        assertTrue(Lights.shown(sel) instanceof BulbSelectFragment);
        ShadowAlertDialog.getLatestAlertDialog().dismiss(); // the one-time Wi-Fi tip
        // Dismissing the tip leaves wifiConfigAlerted set in the settings.
        assertTrue(CoreData.getInstance().settings.wifiConfigAlerted);
        ListView list = sel.findViewById(R.id.bulb_list);
        // One row per connected bulb; rows exist only after layout, hence the await.
        assertTrue(Lights.await(() -> list.getChildCount() == 4));
        StandardSlave first = bulbs().get(0);

        // rename: an empty name is refused with a tip, a short one is taken
        View row = list.getChildAt(0);
        row.findViewById(R.id.rename).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // The rename dialog's custom view is the EditText itself; the same dialog and input are
        // used for both tries below.
        EditText input = (EditText) shadowOf(d).getView();
        input.setText("");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // An empty name is refused with the modify_name_tip toast and the bulb keeps its default
        // name.
        assertEquals(sel.getString(R.string.modify_name_tip), Lights.lastToast());
        assertEquals("X-Light 1", first.getName());
        input.setText("Desk");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The accepted name goes to the bulb first, so it shows up only after the SDK's work,
        // hence the await.
        assertTrue(Lights.await(() -> "Desk".equals(first.getName())));

        // lock, reset and locate go to the bulb and report back
        boolean locked = first.security.isLocked();
        // The expectation is a flip of the state read before the click, so the test holds whether
        // the bulb starts locked or not.
        row.findViewById(R.id.lock).performClick();
        assertTrue(Lights.await(() -> first.security.isLocked() != locked));
        row.findViewById(R.id.reset).performClick();
        String done = sel.getString(R.string.reset) + " ";
        // A finished reset is reported by a toast starting with the reset string and a space;
        // String.valueOf keeps a not-yet-shown toast (null) from throwing.
        assertTrue(Lights.await(() -> String.valueOf(Lights.lastToast()).startsWith(done)));
        row.findViewById(R.id.locate).performClick();
        // Locating runs for a while: the clock moves 3000 ms, then the test waits for the bulb to
        // stop locating and checks that no send_failed toast came.
        Lights.idle(3000);
        assertTrue(Lights.await(() -> !first.isLocating()));
        assertNotEquals(sel.getString(R.string.send_failed), Lights.lastToast());

        // Wi-Fi provisioning sends the typed network
        sel.findViewById(R.id.rlWifi).performClick();
        ((EditText) sel.findViewById(R.id.edtSsid)).setText("home");
        ((EditText) sel.findViewById(R.id.edtPassword)).setText("secret");
        sel.findViewById(R.id.btnStart).performClick();
        // While provisioning runs the start button is disabled; stop ends it before the group is
        // changed.
        assertFalse(sel.findViewById(R.id.btnStart).isEnabled());
        sel.findViewById(R.id.btnStop).performClick();

        // only the checked bulbs stay in the active group
        list.getChildAt(3).performClick();
        // Tapping the fourth row changes its check, leaving three of the four bulbs in the active
        // group, and confirming closes the screen.
        sel.findViewById(R.id.connect_selected).performClick();
        assertEquals(3, CoreData.activeGroup().size());
        assertTrue(sel.isFinishing());
    }

    @Test
    public void interactionAndSceneEntriesOpenTheirFragments() throws Exception {
        MainActivity main = mainScreen();
        shadowOf(main).getNextStartedActivity();
        ViewPager pager = main.findViewById(R.id.act_main_pager);
        // Each entry is {pager page, entry view id, expected fragment_id}: the entry on that page
        // must start ContainerActivity with that fragment id.
        int[][] entries = {{1, R.id.img_frag_interaction_bounce, 8}, {1, R.id.img_frag_interaction_baby_love_color, 10},
                {1, R.id.img_frag_interaction_heart_beat, 11}, {1, R.id.img_frag_interaction_shake, 1},
                {2, R.id.img_frag_scene_day_night, 5}, {2, R.id.img_frag_scene_music, 2},
                {2, R.id.img_frag_scene_timing, 3}, {2, R.id.img_frag_group, 6}};
        for (int[] e : entries) {
            pager.setCurrentItem(e[0]);
            // Idling at zero delay lets the page switch lay out before its view is looked up and
            // clicked.
            Lights.idle(0);
            main.findViewById(e[1]).performClick();
            // Taking the started intent off the queue leaves it empty for the next entry.
            Intent i = shadowOf(main).getNextStartedActivity();
            assertEquals(ContainerActivity.class.getName(), i.getComponent().getClassName());
            assertEquals(e[2], i.getIntExtra("fragment_id", -1));
        }
    }

    @Test
    public void settingsSwitchesFaqAndShare() throws Exception {
        MainActivity main = mainScreen();
        shadowOf(main).getNextStartedActivity();
        ((ViewPager) main.findViewById(R.id.act_main_pager)).setCurrentItem(3);
        Lights.idle(0);
        // Each settings row holds its own on_off switch, so the switch is looked up inside the row
        // found by the row's id.
        SimpleSwitch sms = main.findViewById(R.id.should_enable_sms_check).findViewById(R.id.on_off);
        SimpleSwitch keepBg = main.findViewById(R.id.should_keep_online_bg).findViewById(R.id.on_off);
        boolean was = CoreData.getInstance().settings.enableSmsDetect;
        sms.performClick();
        assertEquals(!was, CoreData.getInstance().settings.enableSmsDetect);
        // The switch's drawn state follows the setting: off if the setting was on before, on
        // otherwise.
        assertEquals(was ? SimpleSwitch.OFF : SimpleSwitch.ON, sms.getState());

        keepBg.performClick(); // off: no background link
        assertEquals(SimpleSwitch.OFF, keepBg.getState());
        // SMS detection is turned on only if the earlier toggle left it off, so it ends on either
        // way; turning it on must bring the background switch back on.
        if (!CoreData.getInstance().settings.enableSmsDetect) sms.performClick();
        assertEquals(SimpleSwitch.ON, keepBg.getState()); // SMS check needs the background link

        main.findViewById(R.id.set_spec).performClick();
        // The wait's result is not asserted; the hue check after it decides, and set_spec must
        // leave the first bulb at hue 0.
        Lights.await(() -> bulbs().get(0).getColor() != null);
        assertEquals(0.0, bulbs().get(0).getColor().getHue(), 1e-6);

        main.findViewById(R.id.faq_board).performClick();
        ContainerActivity faq = Lights.follow(main, ContainerActivity.class).get();
        assertTrue(Lights.shown(faq) instanceof FaqFragment);
        ListView faqList = faq.findViewById(R.id.faq_list);
        // The FAQ list must hold at least one entry.
        assertTrue(faqList.getAdapter().getCount() > 0);

        main.findViewById(R.id.share_app_board).performClick();
        Lights.idle(0);
        // The share board opens a showing dialog titled with share_to_friends.
        AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(share.isShowing());
        assertEquals(main.getString(R.string.share_to_friends), shadowOf(share).getTitle().toString());
    }

    /**
     * Flips the call check and sets the wheel colour, leaves the app, wipes the in-memory state
     * and builds MainActivity anew; only what the module saved on leaving can bring back the
     * flipped setting and the first bulb's hue of 0.25.
     */
    @Test
    public void uiConfigSurvivesARestart() throws Exception {
        MainActivity main = mainScreen();
        shadowOf(main).getNextStartedActivity();
        ((ViewPager) main.findViewById(R.id.act_main_pager)).setCurrentItem(3);
        Lights.idle(0);
        SimpleSwitch call = main.findViewById(R.id.should_enable_call_check).findViewById(R.id.on_off);
        boolean was = CoreData.getInstance().settings.enableCallDetect;
        call.performClick();
        ((ViewPager) main.findViewById(R.id.act_main_pager)).setCurrentItem(0);
        Lights.idle(0);
        // The wheel is the colorView of the SimpleColorPicker that is the first child of
        // color_draw_picker.
        View wheel = ((com.ws.up.ui.view.SimpleColorPicker) ((android.view.ViewGroup) main.findViewById(R.id.color_draw_picker)).getChildAt(0)).colorView;
        wheel.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, wheel.getWidth() * 0.5f, wheel.getHeight() * 0.95f, 0)); // hue 0.25
        Lights.closeAll(); // leaving the app saves its UI config

        Lights.freshProcess();
        // The second main screen is built directly, not through the launcher, and tracked so
        // teardown closes it.
        MainActivity after = Lights.track(org.robolectric.Robolectric.buildActivity(MainActivity.class).setup()).get();
        ((ViewPager) after.findViewById(R.id.act_main_pager)).setCurrentItem(3);
        Lights.idle(0);
        assertEquals(!was, CoreData.getInstance().settings.enableCallDetect);
        SimpleSwitch call2 = after.findViewById(R.id.should_enable_call_check).findViewById(R.id.on_off);
        assertEquals(was ? SimpleSwitch.OFF : SimpleSwitch.ON, call2.getState());
        // The hue is a double, so it is compared with a tolerance of 1e-6.
        assertTrue(Lights.await(() -> bulbs().get(0).getColor() != null && Math.abs(bulbs().get(0).getColor().getHue() - 0.25) < 1e-6));
    }

    /**
     * The same wheel check across two restarts; the second session never touches the wheel, so the
     * colour must also survive a session that only restored it.
     */
    @Test
    public void wheelColourSurvivesTwoRestarts() throws Exception {
        MainActivity main = Lights.track(org.robolectric.Robolectric.buildActivity(MainActivity.class).setup()).get();
        View wheel = ((com.ws.up.ui.view.SimpleColorPicker) ((android.view.ViewGroup) main.findViewById(R.id.color_draw_picker)).getChildAt(0)).colorView;
        wheel.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, wheel.getWidth() * 0.5f, wheel.getHeight() * 0.95f, 0)); // hue 0.25
        // Each pass closes the screens (which saves), wipes the state and opens a new tracked main
        // screen.
        for (int i = 0; i < 2; i++) { // leave and come back, the second time without touching the wheel
            Lights.closeAll();
            Lights.freshProcess();
            Lights.track(org.robolectric.Robolectric.buildActivity(MainActivity.class).setup());
        }
        assertTrue(Lights.await(() -> bulbs().get(0).getColor() != null && Math.abs(bulbs().get(0).getColor().getHue() - 0.25) < 1e-6));
    }
}
