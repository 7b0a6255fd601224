/*
 * Lists bulbs, lets the user pick which ones form the active group, and offers a panel for sending
 * Wi-Fi credentials through ElianNative. onStart seeds the bulbs list from group 0 with every item
 * selected; refreshBulbs then rebuilds it from group 1 with connection status, carrying over
 * selection and expansion by id. onResume starts the periodic refresh and Wi-Fi check tasks and
 * the online listener, and onPause removes them, so they run only while the fragment is resumed.
 * The list is shared with BulbAdapter and the listeners in this package, which read and change it
 * directly.
 */
package com.ws.up.ui.frags;

import android.animation.LayoutTransition;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mediatek.elian.ElianNative;
import com.ws.sdk.WsSdk;
import com.ws.up.R;
import com.ws.up.base.comm.CommConnection;
import com.ws.up.frame.CoreData;
import com.ws.up.frame.devices.BaseDevice;
import com.ws.up.frame.devices.IdManager;
import com.ws.up.frame.group.Group;
import com.ws.up.frame.group.GroupCtrlItem;
import com.ws.up.ui.config.UiHelper;
import com.ws.utils.TaskPool;
import com.ws.utils.Util;

import java.util.ArrayList;
import java.util.List;

public class BulbSelectFragment extends BaseFragment2 {

    private static final String TAG = BulbSelectFragment.class.getSimpleName();
    private TextView connectAllButton;
    private TextView disconnectAllButton;
    private TextView connectSelectedButton;
    private TextView quitButton;
    private RelativeLayout wifiLayout;

    /**
     * smartConnecting is true between StartSmartConnection and a matching stop; every path that
     * removes the panel or the view checks it before stopping.
     */
    private ElianNative smartConnection = new ElianNative();
    private boolean smartConnecting = false;
    boolean dirty = false;

    /**
     * Per-row state kept across rebinds and refreshes: expanded and selected are user choices, and
     * status is 0, 1 or 2, indexing both three-entry arrays.
     */
    public static final class BulbItem {

        public static final int[] bulbIcons = {R.drawable.bulb_off, R.drawable.bulb_reachable, R.drawable.bulb_on};
        public static final Util.UIColor[] bulbColors = {new Util.UIColor(0.0, 0.0, 0.62), new Util.UIColor(0.15555555555555556, 1.0, 1.0), new Util.UIColor(0.55, 0.98, 0.91)};

        public boolean expanded = false;
        public boolean selected = false;
        public int status = 0;

        public GroupCtrlItem item = null;

        public BulbItem(GroupCtrlItem item) {
            this.item = item;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }

    private View.OnClickListener clickListener = new BulbSelectClickListener(this);
    int[] values = new int[10];

    ListView bulbList;
    /**
     * Raw List shared with BulbAdapter and the listeners; it holds only BulbItem, which every
     * reader casts to.
     */
    List bulbs = new ArrayList<BulbItem>();
    BaseAdapter adapter;
    Group connectedGroup;
    /**
     * Group 0 is read only in onStart to seed the list; group 1, set in the constructor, is what
     * refreshBulbs rebuilds from.
     */
    private Group bulbGroup = CoreData.instance().groupManager.getGroup(0);

    public BulbSelectFragment() {
        super();
        adapter = new BulbAdapter(this);
        connectedGroup = CoreData.instance().groupManager.getGroup(1);
    }

    private FrameLayout container;

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.frag_bulb_select, null);

        connectAllButton = (TextView) root.findViewById(R.id.connect_all);
        disconnectAllButton = (TextView) root.findViewById(R.id.disconnect_all);
        connectSelectedButton = (TextView) root.findViewById(R.id.connect_selected);
        quitButton = (TextView) root.findViewById(R.id.quit);
        this.container = (FrameLayout) root.findViewById(R.id.flContainer);
        LayoutTransition transition = new LayoutTransition();
        // Only appearing transitions animate, so the panel slides in when opened but vanishes at
        // once when toggled off.
        transition.disableTransitionType(LayoutTransition.DISAPPEARING);
        transition.disableTransitionType(LayoutTransition.CHANGE_DISAPPEARING);
        this.container.setLayoutTransition(transition);

        connectAllButton.setOnClickListener(clickListener);
        disconnectAllButton.setOnClickListener(clickListener);
        connectSelectedButton.setOnClickListener(clickListener);
        quitButton.setOnClickListener(clickListener);

        bulbList = (ListView) root.findViewById(R.id.bulb_list);
        bulbList.setAdapter(adapter);

        wifiLayout = (RelativeLayout) root.findViewById(R.id.rlWifi);
        // The lambda captures this inflater so the panel can be inflated into the container on a
        // later tap.
        wifiLayout.setOnClickListener(v -> toggleSmartConnect(inflater ,v));

        // Without Wi-Fi support in the SDK config the toggle row is hidden; the panel can then
        // open only through the Wi-Fi tip dialog.
        if (!WsSdk.getConf().isWifiSupported) {
            wifiLayout.setVisibility(View.GONE);
        }

        setActive(true);
        return root;
    }

    /**
     * Toggles on the container's content: with a panel present it removes it and stops any running
     * send, and with none it inflates and binds a new one, so two taps return to the empty state.
     */
    final void toggleSmartConnect(LayoutInflater inflater, View v){
        if (container.getChildCount() > 0){
            container.removeAllViews();

            if (this.smartConnecting) {
                this.smartConnection.StopSmartConnection();
                this.smartConnecting = false;
            }
        }
        else{
            View smartConnView = inflater.inflate(R.layout.frag_smart_connect, container, false);
            container.addView(smartConnView);

            bindSmartConnectViews(smartConnView);
        }
    }

    private EditText ssidEdit, passwordEdit;
    private TextView startButton, stopButton;

    private void bindSmartConnectViews(View root){
        ssidEdit = (EditText) root.findViewById(R.id.edtSsid);
        passwordEdit = (EditText) root.findViewById(R.id.edtPassword);

        startButton = (TextView) root.findViewById(R.id.btnStart);
        stopButton = (TextView) root.findViewById(R.id.btnStop);

        startButton.setOnClickListener(v -> startSmartConnect(v));
        stopButton.setOnClickListener(v -> stopSmartConnect(v));

        WifiManager wifiManager = (WifiManager)getActivity().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null){
            String ssid = wifiManager.getConnectionInfo().getSSID();
            // Android reports the SSID in double quotes when it decodes as UTF-8; those are
            // stripped so the field holds the bare name, e.g. "\"home\"" becomes home.
            if (ssid.startsWith("\"") && ssid.endsWith("\""))
                ssid = ssid.substring(1, ssid.length() - 1);

            ssidEdit.setText(ssid);
        }
    }

    final void startSmartConnect(View v){
        String ssid = ssidEdit.getText().toString();
        String pwd = passwordEdit.getText().toString();

        int network_mode = 0;
        byte sec_mode = 9;
        // The modes are passed to the native library unchanged; the start button then stays
        // disabled until stopSmartConnect re-enables it.
        smartConnection.InitSmartConnection(null,network_mode,1);
        smartConnection.StartSmartConnection(ssid,pwd,"",sec_mode);

        this.smartConnecting = true;
        startButton.setText(R.string.sending);
        startButton.setEnabled(false);
        startButton.setClickable(false);
    }

    final void stopSmartConnect(View v){
        smartConnection.StopSmartConnection();
        this.smartConnecting = false;
        startButton.setEnabled(true);
        startButton.setClickable(true);
        startButton.setText(R.string.send);

        // Clearing smartConnecting first matters: this click runs toggleSmartConnect, which finds
        // the panel present and removes it, and with the flag already false it does not stop a
        // second time.
        wifiLayout.callOnClick();

        if (!this.smartConnecting){
        }
    }

    final void selectAll() {
        // Changes only the BulbItem fields; rows show the new state on their next bind.
        for (final Object i : bulbs) {
            ((BulbItem) i).setSelected(true);
        }
    }

    /**
     * Empties the local list only; the active group changes once applySelection runs.
     */
    public void clearBulbs() {
        bulbs.clear();
    }

    final void onConnectSelected() {
    }

    private IdManager.Listener onlineListener = new OnlineListener(this);

    final Runnable refreshTask = new RefreshBulbsTask(this);

    private final Runnable wifiCheckTask = new WifiCheckTask(this);

    @Override
    public void onPause() {
        CoreData.instance().deviceManager.idManager.removeListener(onlineListener);
        // Cancels both cyclic tasks registered in onResume so no refresh or check runs while the
        // fragment is paused.
        TaskPool.DefTaskPool().CancelCycTask(refreshTask);
        TaskPool.DefTaskPool().CancelCycTask(wifiCheckTask);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        CoreData.instance().connectionManager.refresh();
        TaskPool.DefTaskPool().PushTask(new ResumeTask(this));
        // The refresh task is queued once with a 500 delay and also registered as a cyclic task,
        // so the list fills soon after resume and then keeps updating.
        TaskPool.DefTaskPool().PushTask(refreshTask, 500);
        TaskPool.DefTaskPool().PushCycTask(refreshTask, 1000, 0);
        TaskPool.DefTaskPool().PushCycTask(wifiCheckTask, 6200, 0);
        CoreData.instance().deviceManager.idManager.addListener(onlineListener);

        // The tip is shown once per settings lifetime because the flag is set right after showing,
        // whichever button is pressed later. The negative button opens the smart-connect panel by
        // clicking the Wi-Fi row.
        if (!CoreData.instance().settings.wifiConfigAlerted) {
            TextView tip = new TextView(getActivity());
            tip.setText(R.string.wifi_tips);
            tip.setPadding(UiHelper.dp(16), UiHelper.dp(16), UiHelper.dp(16), UiHelper.dp(16));
            tip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.input_wifi_password);
            builder.setView(tip);
            builder.setPositiveButton(R.string.i_got_it, BulbSelectFragment::dismissDialog);
            builder.setNegativeButton(R.string.i_go_set_it, this::onWifiTipConfirm);
            builder.create().show();

            CoreData.instance().settings.wifiConfigAlerted = true;
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Every group 0 item starts out selected; refreshBulbs then carries these flags onto the
        // group 1 items with matching ids.
        for (GroupCtrlItem item : bulbGroup.getItems()) {
            BulbItem bulb = new BulbItem(item);
            bulb.selected = true;
            bulbs.add(bulb);
        }
        refreshBulbs();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        if (this.smartConnecting) {
            this.smartConnection.StopSmartConnection();
            this.smartConnecting = false;
        }
        super.onDestroyView();
    }

    /**
     * ConnStatus 4 maps to status 2 and 8 maps to 1; any other value, or a missing device or
     * connection, leaves status 0. A group 1 bulb with no matching id in the current list keeps
     * selected and expanded false.
     */
    final void refreshBulbs() {
        // rebuild the list from the connected group, keeping selection and expansion
        List<BulbItem> sBulbs = new ArrayList<BulbItem>();
        for (GroupCtrlItem item : connectedGroup.getItems()) {
            BulbItem bulb = new BulbItem(item);

            CommConnection cc = null;
            BaseDevice bd = CoreData.instance().deviceManager.getDevice(item.getId());
            if (bd != null) {
                cc = CoreData.instance().connectionManager.getConnection(bd.getAddress());
            }

            if (cc != null) {
                switch (cc.ConnStatus()) {
                    case 4:
                        bulb.status = 2;
                        break;
                    case 8:
                        bulb.status = 1;
                        break;
                }
            } else {
                bulb.status = 0;
            }
            sBulbs.add(bulb);
        }
        for (BulbItem bulb : (List<BulbItem>) bulbs) {
            for (BulbItem sbulb : sBulbs) {
                // If several old items share an id, the last one in the list sets the flags; the
                // nested scan grows with the product of both list sizes.
                if (bulb.item.getId().equals(sbulb.item.getId())) {
                    sbulb.selected = bulb.selected;
                    sbulb.expanded = bulb.expanded;
                }
            }
        }
        // The new list is handed over on the UI thread, so this method can run on a worker thread
        // as long as an activity is attached.
        getActivity().runOnUiThread(new BulbListUpdater(this, sBulbs));
    }

    final void applySelection() {
        // tempGroup ends up with the old active group's items plus the ids of the selected bulbs,
        // while the active group itself is cleared and refilled with only the selected items, then
        // committed.
        final Group tempGroup = new Group();
        for (GroupCtrlItem item : CoreData.activeGroup().getItems()) {
            tempGroup.add(item);
        }
        CoreData.activeGroup().clear();
        for (Object i : bulbs) {
            if (((BulbItem) i).selected) {
                CoreData.activeGroup().add(((BulbItem) i).item);
                tempGroup.addId(((BulbItem) i).item.getId());
            }
        }
        CoreData.activeGroup().commit();
        // tempGroup is passed to ApplyGroupTask, queued with a 3000 delay on the default pool.
        TaskPool.DefTaskPool().PushTask(new ApplyGroupTask(this, tempGroup), 3000);
    }

    static void dismissDialog(DialogInterface dialog, int i) {
        dialog.dismiss();
    }

    /**
     * Clicks the Wi-Fi row, which runs toggleSmartConnect and opens the panel if it is closed.
     */
    final void onWifiTipConfirm(DialogInterface dialog, int i) {
        wifiLayout.performClick();
    }

}
