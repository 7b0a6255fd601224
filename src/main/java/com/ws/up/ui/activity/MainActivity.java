/*
 * Runs the main screen: a header that sends on or off switch commands through the group controller
 * and shows how many group devices are connected, and a ViewPager whose bottom tabs follow the
 * selected page. onCreate builds the tabs first and then the header, and both depend on
 * WsSdk.getConf().isXLightApp, which adds a fourth settings tab and changes what the bulb icon
 * does. While the activity is resumed, a cyclic TaskPool task refreshes the count;
 * countConnectedDevices writes connectedCount and posts tasks to the handler to update the header.
 * On resume it may also open the guide fragment.
 */
package com.ws.up.ui.activity;

import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ws.sdk.WsSdk;
import com.ws.sdk.api.IGroup;
import com.ws.up.R;
import com.ws.up.base.comm.CommConnection;
import com.ws.up.frame.CoreData;
import com.ws.up.frame.devices.slaves.StandardSlave;
import com.ws.up.frame.group.GroupCtrlItem;
import com.ws.up.ui.adapter.MainPagerAdapter;
import com.ws.up.ui.config.UiHelper;
import com.ws.up.ui.frags.c.WelcomeFragment;
import com.ws.utils.TaskPool;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity2 {
    private static final String TAG = MainActivity.class.getSimpleName();
    // title bar
    private RelativeLayout headerLayout;
    private ImageView onIcon;
    private ImageView offIcon;
    private TextView onText;
    private TextView offText;
    private ImageView bulbSelectIcon;
    private TextView connectedNumText;
    private IGroup defaultGroup;
    // view pager
    private ViewPager pager;
    private LinearLayout bottomTabs;
    private LinearLayout colorTab;
    private LinearLayout interactionTab;
    private LinearLayout sceneTab;
    private LinearLayout settingsTab;
    private ImageView colorTabIcon;
    private TextView colorTabText;
    private ImageView interactionTabIcon;
    private TextView interactionTabText;
    private ImageView sceneTabIcon;
    private MainPagerAdapter pagerAdapter;
    private ImageView settingsTabIcon;
    private TextView settingsTabText;
    private TextView sceneTabText;
    /**
     * Page selected before the current one; onPageSelected resets only this tab's icon and text,
     * so it must always name the page last highlighted. It starts at 0 because initTabs highlights
     * tab 0.
     */
    private int previousPage = 0;
    /**
     * Screen width per tab; tabOffset2 and tabOffset3 are two and three tab widths from the left.
     */
    private int tabWidth;
    private int tabOffset2;
    private int tabOffset3;

    private int tabIndex = 0;
    /**
     * Written by countConnectedDevices and read by updateConnectedNum and updateBulbIcon.
     */
    int connectedCount = 0;

    // turn off all nodes
    final void turnOffDevices(View v) {
        // The off label takes 0xFFFF7E00 and the on label 0xFF6C6C6C; turnOnDevices swaps them, so
        // only the label pressed last carries the first colour.
        offText.setTextColor(0xFFFF7E00);
        onText.setTextColor(0xFF6C6C6C);
        // Sent once through CoreData's group controller rather than per device.
        CoreData.getGroupCtrl().sendCmd(new StandardSlave.SwitchCmd(false));
        UiHelper.animate(offText);
    }

    // iterate all devices and count them that connected
    final void countConnectedDevices() {
        // Reset first because the loop only increments; without it each refresh would add onto the
        // previous total.
        connectedCount = 0;
        List<GroupCtrlItem> groupCtrlItems = CoreData.getGroupCtrl().getCtrlItems();
        for (int i = 0; i < groupCtrlItems.size(); i++) {
            GroupCtrlItem groupCtrlItem = groupCtrlItems.get(i);
            // Items with no group object or no MAC are skipped and never count. Example: three
            // items, one without a MAC, one whose connection reports 4 and one reporting another
            // status, give a count of 1.
            if (groupCtrlItem.getGroupObj() != null && groupCtrlItem.getGroupObj().getMac() != null) {
                CommConnection con = CoreData.getInstance().connManager.findConn(groupCtrlItem.getGroupObj().getMac());
                // status 4: connected
                if (con != null && con.ConnStatus() == 4) {
                    connectedCount++;
                }
            }
        }
        // The header views are not touched here; two tasks are posted to the inherited handler
        // once the count is final.
        handler.post(ConnectedCountPostTask.create(this));
        handler.post(ConnectedTextPostTask.create(this));
    }

    // turn on all nodes
    final void turnOnDevices(View v) {
        onText.setTextColor(0xFFFF7E00);
        offText.setTextColor(0xFF6C6C6C);
        CoreData.getGroupCtrl().sendCmd(new StandardSlave.SwitchCmd(true));
        UiHelper.animate(onText);
        WsSdk.getDevManager();
    }

    // update the device number of connected
    final void updateConnectedNum() {
        // Concatenating with "" turns the int into text; setText(int) would instead treat it as a
        // string resource id.
        connectedNumText.setText(connectedCount + "");
    }

    // to achieve different icon, corresponding with the result whether there's
    // no device connected
    final void updateBulbIcon() {
        // A count of zero picks the _gary drawable, and any other count picks the normal one.
        bulbSelectIcon.setImageResource(connectedCount != 0 ? R.drawable.new_bulb_icon : R.drawable.new_bulb_icon_gary);
    }

    /**
     * INVISIBLE hides the header but keeps its space in the layout.
     */
    public void setHeaderVisible(boolean visible) {
        if (visible) {
            headerLayout.setVisibility(View.VISIBLE);
        } else {
            headerLayout.setVisibility(View.INVISIBLE);
        }
    }

    // the task is re-executed every second to get the new connected device
    // number and change the header ui dynamically
    private final Runnable refreshTask = PollTaskFactory.create(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        // Both methods look up views in activity_main, so they must follow setContentView.
        initTabs();
        initHeader();
    }

    // initialize view of header and set relevant listener
    @SuppressWarnings("deprecation")
    private void initHeader() {
        headerLayout = (RelativeLayout) findViewById(R.id.rlHeader);

        onIcon = (ImageView) findViewById(R.id.ivOn);
        offIcon = (ImageView) findViewById(R.id.ivOff);
        onText = (TextView) findViewById(R.id.tvOn);
        offText = (TextView) findViewById(R.id.tvOff);

        defaultGroup = WsSdk.getDevManager().getDefaultGroup();

        onIcon.setOnClickListener(OnlineClickFactory.create(this));

        offIcon.setOnClickListener(OfflineClickFactory.create(this));

        connectedNumText = (TextView) findViewById(R.id.tvConnedNum);
        bulbSelectIcon = (ImageView)findViewById(R.id.ivBulbSelect);
        // Outside XLight mode the bulb icon becomes a 24dp back arrow, vertically centred with a
        // 4dp left margin, whose listener comes from BulbClickFactory; the new LayoutParams
        // replace any rules the layout file gave the view. In XLight mode it keeps its image and
        // exits through ExitClickListener.
        if (!WsSdk.getConf().isXLightApp) {
            bulbSelectIcon.setImageResource(R.drawable.back_arrow);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(UiHelper.dp(24), UiHelper.dp(24));
            // -1 is RelativeLayout.TRUE, the value that switches the rule on.
            lp.addRule(RelativeLayout.CENTER_VERTICAL, -1);
            lp.setMargins(UiHelper.dp(4), 0, 0, 0);
            bulbSelectIcon.setLayoutParams(lp);
            bulbSelectIcon.setOnClickListener(BulbClickFactory.create(this));
        } else {
            bulbSelectIcon.setOnClickListener(ExitClickListener.getInstance());
        }
    }

    /**
     * Static so that the singleton ExitClickListener can call it without an activity reference; it
     * animates the tapped view, then opens fragment 12 through UiHelper.
     */
    static void closeWithTransition(View v) {
        UiHelper.animate(v);
        UiHelper.openFragment(12);
    }

    final void onBackClicked(View v) {
        finish();
    }

    // initialize tabs's view, and add them into the ViewPager, set relevant ui
    // and listener corresponding to the tabs separately
    private void initTabs() {
        pager = (ViewPager) findViewById(R.id.act_main_pager);
        bottomTabs = (LinearLayout) findViewById(R.id.llBottomTabs);

        // Inflated with attachToRoot false so that each tab is added later by addView, in pager
        // order.
        colorTab = (LinearLayout) getLayoutInflater().inflate(R.layout.tab_item_layout, bottomTabs, false);
        interactionTab = (LinearLayout) getLayoutInflater().inflate(R.layout.tab_item_layout, bottomTabs, false);
        sceneTab = (LinearLayout) getLayoutInflater().inflate(R.layout.tab_item_layout, bottomTabs, false);
        // The settings tab and its views exist only in XLight mode, so otherwise settingsTab,
        // settingsTabIcon and settingsTabText stay null.
        if (WsSdk.getConf().isXLightApp)
            settingsTab = (LinearLayout) getLayoutInflater().inflate(R.layout.tab_item_layout, bottomTabs, false);

        colorTabIcon = (ImageView) colorTab.findViewById(R.id.tab_img);
        // Tab 0 starts highlighted to match the pager's first page and the initial previousPage of
        // 0.
        colorTabIcon.setImageResource(R.drawable.tab_color_highlight);
        colorTabText = (TextView) colorTab.findViewById(R.id.tab_text);
        colorTabText.setText(R.string.color);
        colorTabText.setTextColor(getResources().getColor(R.color.yellowColor));

        interactionTabIcon = (ImageView) interactionTab.findViewById(R.id.tab_img);
        interactionTabIcon.setImageResource(R.drawable.tab_interaction_normal);
        interactionTabText = (TextView) interactionTab.findViewById(R.id.tab_text);
        interactionTabText.setText(R.string.interaction);
        interactionTabText.setTextColor(getResources().getColor(R.color.textColor));

        sceneTabIcon = (ImageView) sceneTab.findViewById(R.id.tab_img);
        sceneTabIcon.setImageResource(R.drawable.tab_scene_normal);
        sceneTabText = (TextView) sceneTab.findViewById(R.id.tab_text);
        sceneTabText.setText(R.string.scene);
        sceneTabText.setTextColor(getResources().getColor(R.color.textColor));

        if (WsSdk.getConf().isXLightApp) {
            settingsTabIcon = (ImageView) settingsTab.findViewById(R.id.tab_img);
            settingsTabIcon.setImageResource(R.drawable.tab_settings_normal);
            settingsTabText = (TextView) settingsTab.findViewById(R.id.tab_text);
            settingsTabText.setText(R.string.setting);
            settingsTabText.setTextColor(getResources().getColor(R.color.textColor));
        }


        bottomTabs.addView(colorTab);
        bottomTabs.addView(interactionTab);
        bottomTabs.addView(sceneTab);

        if (WsSdk.getConf().isXLightApp)
            bottomTabs.addView(settingsTab);

        Point point = new Point();
        getWindowManager().getDefaultDisplay().getSize(point);
        // Example: a 1080px wide screen gives 270 with four tabs, for offsets of 540 and 810, or
        // 360 with three tabs, for offsets of 720 and 1080.
        if (WsSdk.getConf().isXLightApp)
            tabWidth = point.x / 4;
        else
            tabWidth = point.x / 3;
        tabOffset2 = tabWidth * 2;
        tabOffset3 = tabWidth * 3;

        FragmentManager fragmentManager = getSupportFragmentManager();
        // Page ids handed to MainPagerAdapter; 3 is added only alongside the settings tab, so
        // there is one page for each tab.
        ArrayList<Integer> frags = new ArrayList<Integer>();
        frags.add(0);
        frags.add(1);
        frags.add(2);
        if (WsSdk.getConf().isXLightApp)
            frags.add(3);
        pagerAdapter = new MainPagerAdapter(fragmentManager, frags);
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(new PageChangeListener());
        pager.setBackgroundColor(this.getResources().getColor(R.color.bg_frag_guider));

        // Each listener carries its tab's pager position, in the same order the tabs were added.
        colorTab.setOnClickListener(new TabClickListener(0));
        interactionTab.setOnClickListener(new TabClickListener(1));
        sceneTab.setOnClickListener(new TabClickListener(2));
        if (WsSdk.getConf().isXLightApp)
            settingsTab.setOnClickListener(new TabClickListener(3));
    }

    /**
     * Keeps the bottom tabs in step with the pager, whether the page changed by swipe or through
     * TabClickListener.
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Highlights the new tab and resets only the previous one, so exactly one tab stays
            // highlighted. Example: going from page 2 to 0 highlights color, resets scene, then
            // previousPage becomes 0. The settings branches run only after page 3 was selected,
            // and that page exists only in XLight mode.
            switch (position) {
                case 0:
                    UiHelper.setSwipeEnabled(true);
                    colorTabIcon.setImageResource(R.drawable.tab_color_highlight);
                    colorTabText.setTextColor(getResources().getColor(R.color.yellowColor));
                    if (previousPage == 1) {
                        interactionTabIcon.setImageResource(R.drawable.tab_interaction_normal);
                        interactionTabText.setTextColor(getResources().getColor(R.color.textColor));
                    } else if (previousPage == 2) {
                        sceneTabIcon.setImageResource(R.drawable.tab_scene_normal);
                        sceneTabText.setTextColor(getResources().getColor(R.color.textColor));
                    } else if (previousPage == 3) {
                        settingsTabIcon.setImageResource(R.drawable.tab_settings_normal);
                        settingsTabText.setTextColor(getResources().getColor(R.color.textColor));
                    }
                    break;
                case 1:
                    UiHelper.setSwipeEnabled(true);
                    interactionTabIcon.setImageResource(R.drawable.tab_interaction_highlight);
                    interactionTabText.setTextColor(getResources().getColor(R.color.yellowColor));
                    if (previousPage == 0) {
                        colorTabIcon.setImageResource(R.drawable.tab_color_normal);
                        colorTabText.setTextColor(getResources().getColor(R.color.textColor));
                    } else if (previousPage == 2) {
                        sceneTabIcon.setImageResource(R.drawable.tab_scene_normal);
                        sceneTabText.setTextColor(getResources().getColor(R.color.textColor));
                    } else if (previousPage == 3) {
                        settingsTabIcon.setImageResource(R.drawable.tab_settings_normal);
                        settingsTabText.setTextColor(getResources().getColor(R.color.textColor));
                    }
                    break;
                case 2:
                    UiHelper.setSwipeEnabled(true);
                    sceneTabIcon.setImageResource(R.drawable.tab_scene_highlight);
                    sceneTabText.setTextColor(getResources().getColor(R.color.yellowColor));
                    if (previousPage == 0) {
                        colorTabIcon.setImageResource(R.drawable.tab_color_normal);
                        colorTabText.setTextColor(getResources().getColor(R.color.textColor));
                    } else if (previousPage == 1) {
                        interactionTabIcon.setImageResource(R.drawable.tab_interaction_normal);
                        interactionTabText.setTextColor(getResources().getColor(R.color.textColor));
                    } else if (previousPage == 3) {
                        settingsTabIcon.setImageResource(R.drawable.tab_settings_normal);
                        settingsTabText.setTextColor(getResources().getColor(R.color.textColor));
                    }
                    break;
                case 3:
                    // Swiping is turned off on the settings page and turned back on for every
                    // other page.
                    UiHelper.setSwipeEnabled(false);
                    settingsTabIcon.setImageResource(R.drawable.tab_settings_highlight);
                    settingsTabText.setTextColor(getResources().getColor(R.color.yellowColor));
                    if (previousPage == 0) {
                        colorTabIcon.setImageResource(R.drawable.tab_color_normal);
                        colorTabText.setTextColor(getResources().getColor(R.color.textColor));
                    } else if (previousPage == 1) {
                        interactionTabIcon.setImageResource(R.drawable.tab_interaction_normal);
                        interactionTabText.setTextColor(getResources().getColor(R.color.textColor));
                    } else if (previousPage == 2) {
                        sceneTabIcon.setImageResource(R.drawable.tab_scene_normal);
                        sceneTabText.setTextColor(getResources().getColor(R.color.textColor));
                    }
                    break;
            }
            // Updated last, so the next selection resets this tab.
            previousPage = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    /**
     * Moves the pager to a fixed position; the tab highlight then follows from
     * PageChangeListener.onPageSelected.
     */
    private class TabClickListener implements View.OnClickListener {
        private int position;

        public TabClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            pager.setCurrentItem(position);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels the cyclic refresh task pushed in onResume, so the count is not polled while
        // paused.
        TaskPool.DefTaskPool().CancelCycTask(refreshTask);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs only in XLight mode while the guide is pending: the guide is marked shown, the
        // welcome type is set to 1, fragment 13 is opened and guideManager is told, in that order.
        if (CoreData.getInstance().appPrefs.isGuidePending() && WsSdk.getConf().isXLightApp) {
            CoreData.getInstance().appPrefs.setGuideShown(true);
            WelcomeFragment.setWelcomeType(1);
            UiHelper.openFragment(13);
            CoreData.getInstance().guideManager.onGuideShown();
        }

        // Pushes the task with 1000L and 0L; refreshTask is one field instance, so the Runnable
        // pushed here is the same one cancelled in onPause.
        TaskPool.DefTaskPool().PushCycTask(refreshTask, 1000L, 0L);
    }
}
