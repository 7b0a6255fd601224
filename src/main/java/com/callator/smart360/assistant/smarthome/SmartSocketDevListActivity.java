/*
 * Lists the user's bound smart power strips in a swipeable list, with a delete action on each row.
 * initData asks SmartSocketBiz for the device list. showList parses each bean's app config into a
 * DeviceAccessInfo, applies up to three stored slot names and registers the device with the SDK.
 * It keeps uniIdList and items index-aligned and hands uniIdList to the adapter. Tapping a row
 * opens SmartSocketListActivity for that id; deleting calls the backend first, then drops the
 * device from the SDK and from both lists. While the screen is resumed, a cyclic task keeps
 * restarting an SDK device scan, and the add button passes the current ids to the Wi-Fi setup
 * screen.
 */
package com.callator.smart360.assistant.smarthome;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.callator.smart360.base.BaseActivity;
import com.callator.smart360.exception.BaseException;
import com.callator.smart360.exception.UserIdIsNullException;
import com.callator.smart360.util.LogMgr;
import com.callator.smart360.util.ToastUtils;
import com.callator.swipemenulistview.SwipeMenu;
import com.callator.swipemenulistview.SwipeMenuCreator;
import com.callator.swipemenulistview.SwipeMenuItem;
import com.callator.swipemenulistview.SwipeMenuListView;
import com.briroto.R;
import com.ws.sdk.WsSdk;
import com.ws.sdk.api.ConnectionType;
import com.ws.sdk.api.IDeviceManager;
import com.ws.up.frame.UniId;
import com.ws.utils.TaskPool;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SmartSocketDevListActivity extends BaseActivity {
    private static final String TAG = "SmartSocketDevListActivity";

    private SwipeMenuListView listView = null;
    private ImageView mRightBtn;
    private Handler handler = new Handler();
    /**
     * Starts an SDK device scan over all connection types, passing interval; it is run repeatedly
     * by the task pool between onResume and onPause.
     */
    private Runnable startScan = new Runnable() {
        @Override
        public void run() {
            WsSdk.getDevManager().getDeviceScanner().startScan(ConnectionType.ALL, interval, null);
        }
    };

    private SmartSocketDevAdapter smartSocketDevAdapter;
    private ArrayList<UniId> uniIdList;
    private ArrayList<SmartSocketBean> items;

    /**
     * Only view type 0 gets menu items, so rows of any other type would swipe open an empty menu.
     */
    private SwipeMenuCreator menuCreator = new SwipeMenuCreator() {
        @Override
        public void create(SwipeMenu menu) {
            switch (menu.getViewType()){
                case 0:
                    createMenu(menu);
                    break;
            }
        }
    };

    /**
     * Builds the single delete item, 65 units wide scaled by getScreenDensity(); for example, a
     * density of 3.0 gives 195 pixels.
     */
    private void createMenu(SwipeMenu menu) {
        SwipeMenuItem deleteMenu = new SwipeMenuItem(getApplicationContext());
        deleteMenu.setBackground(new ColorDrawable(Color.parseColor("#FE6869")));
        deleteMenu.setWidth((int) ( 65 * getScreenDensity()));
        deleteMenu.setTitle("删除");
        deleteMenu.setTitleSize(14);
        deleteMenu.setTitleColor(Color.parseColor("#FAFAFA"));
        menu.addMenuItem(deleteMenu);
    }

    /**
     * Ten seconds in milliseconds, used both as the cyclic task argument in onResume and as the
     * scan argument in startScan.
     */
    int interval = 10*1000;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.assi_activity_smart_socket_dev_list);

        // The dialog is dismissed at the top of initData's callback, whichever result arrives.
        showProgressDialogCanCancel(R.string.common_update_data);
        setupView();
        addListener();
        initData();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads the list each time the user comes back to this screen, without showing the
        // progress dialog.
        initData();
    }

    private void setupView() {
        initTitle("返回", "插排设备列表");
        mRightBtn = (ImageView) findViewById(R.id.title_right_img);
        mRightBtn.setVisibility(View.VISIBLE);
        mRightBtn.setImageResource(R.drawable.assi_box_add_seletctor);
        listView = (SwipeMenuListView) findViewById(R.id.smart_socket_dev_list_lv);
        listView.setSelector(new ColorDrawable(0));
        // The adapter starts with no data; showList supplies the id list later through changeData.
        smartSocketDevAdapter = new SmartSocketDevAdapter(context, null,listView);
        listView.setAdapter(smartSocketDevAdapter);
        listView.setMenuCreator(menuCreator);
    }

    private void addListener(){
        mRightBtn.setOnClickListener(this);
        listView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
            @Override
            public void onSwipeStart(int position) {
            }

            @Override
            public void onSwipeEnd(int position) {
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // uniIdList stays null until the first showList, so taps before the data arrives
                // are ignored; position indexes uniIdList because that is the list the adapter
                // shows.
                if(uniIdList != null){
                    UniId unit = uniIdList.get(position);
                    if (unit == null) {
                        ToastUtils.show(context, "数据有误");
                        return;
                    }
                    WsSdk.getDevManager().getDeviceConnectionStatus(unit);
                    Intent intent = new Intent(context,SmartSocketListActivity.class);
                    // The UniId travels as a long under the key that SmartSocketInfoActivity also
                    // reads.
                    intent.putExtra("EXTRA_KEY_SMART_SOCKET_ID", unit.toLong());
                    startActivity(intent);
                }
            }
        });
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (menu.getViewType()){
                    case 0:
                        // Index 0 is the only item createMenu adds, so it is the only action
                        // handled.
                        if(index == 0){//删除
                            delete(position);
                        }
                        break;
                }
                return false;
            }
        });
    }

    private void initData() {
        SmartSocketBiz.getInstance().getDeviceList(new SmartSocketBiz.ISmartSocketCallbk() {
            @Override
            public void onEvent(int what, Object extra) {
                dismissProgressDialog();
                switch (what) {
                case CALLBACK_TYPE_GET_DEVICE_LIST_RESULT:
                    ArrayList<SmartSocketBean> lamps = (ArrayList<SmartSocketBean>) extra;
                    showList(lamps);
                    break;
                case CALLBACK_TYPE_GET_DEVICE_LIST_EXCEPTION:
                    Exception e = (Exception) extra;
                    String msg = getString(R.string.common_get_data_fail);
                    // UserIdIsNullException is tested before BaseException, so it wins if it is
                    // also a BaseException; any other exception gets the generic failure text.
                    if(e instanceof UserIdIsNullException){
                        msg = "您还没有登录";
                    }else if(e instanceof BaseException){
                        msg = e.getMessage();
                    }
                    ToastUtils.show(context, msg);
                    break;
                }
            }
        });
    }
    /**
     * The two lists are reused and cleared rather than replaced. A bean whose config fails
     * fromString is skipped, so indexes match between uniIdList and items but not with lamps: for
     * three lamps where the second fails, uniIdList holds [id0, id2] and items holds [lamp0,
     * lamp2].
     */
    protected void showList(ArrayList<SmartSocketBean> lamps) {
        if(uniIdList == null)
            uniIdList = new ArrayList<UniId>();
        else uniIdList.clear();
        if(items == null)
            items = new ArrayList<SmartSocketBean>();
        else items.clear();

        for (int i = 0; i < lamps.size(); i++) {
            SmartSocketBean lamp = lamps.get(i);

            IDeviceManager.DeviceAccessInfo info = new IDeviceManager.DeviceAccessInfo();

            String deviceInfo = lamp.getAppConfig();

            LogMgr.getInstance().i(TAG, "==>SmartSocketDevListActivity::showList()::deviceInfo::" + deviceInfo);

            // fromString reports whether the config string could be parsed; only parsed devices
            // are built and listed.
            boolean isS = info.fromString(deviceInfo);
            if (isS) {
                JSONArray array = null;
                try {
                    // apply the stored slot names to the device's three sockets
                    JSONObject object = new JSONObject(deviceInfo);
                    // slotNames is read as a string and then parsed again as a JSON array.
                    array = new JSONArray(object.getString("slotNames"));
                    // Fixed at three slots; a missing index throws inside getString and leaves
                    // name null, so with two stored names slot 2 is skipped.
                    for (int j = 0; j < 3; j++) {
                        String name = null;
                        try {
                            name = array.getString(j);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        LogMgr.getInstance().i(TAG, "==>SmartSocketDevListActivity::showList()::name::"+name);
                        if (name == null) {
                            continue;
                        }
                        try {
                            // Wrapped on its own so a failing lookup or rename skips only this
                            // slot.
                            WsSdk.getDevManager().getDevice(info.id).setSocketName(name, j);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                WsSdk.getDevManager().buildDevice(info);
                uniIdList.add(info.id);
                items.add(lamp);
            }
        }
        // The empty toast comes after the adapter update, so an empty result also clears rows
        // shown earlier.
        smartSocketDevAdapter.changeData(uniIdList);
        if(uniIdList.isEmpty()){
            ToastUtils.show(context, "您没有绑定插排设备");
        }
    }

    /**
     * Sends a backend delete only if items and uniIdList agree on the id at this position. A
     * mismatch, or an index that throws, leaves id null, shows a "data missing" toast and sends
     * nothing.
     */
    private void delete(final int position) {
        Log.d(TAG,"SmartSocketDevListActivity::delete():: delete position is >>>> " + position);
        String id = null;
        try {
            id = items.get(position).getDeviceId();
            if(!uniIdList.get(position).toString().equals(id))id = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(id == null){
            ToastUtils.show(context, "数据不存在");
            return;
        }
        // The id and UniId are captured here because the callback runs later, when position may no
        // longer point at this device.
        final String devId = id;
        final UniId devUniId = uniIdList.get(position);
        showProgressDialogCanCancel(R.string.common_update_data);
        SmartSocketBiz.getInstance().deleteDevice(id, new SmartSocketBiz.ISmartSocketCallbk() {
            @Override
            public void onEvent(int what, Object extra) {
                dismissProgressDialog();
                switch (what) {
                case CALLBACK_TYPE_DELETE_DEVICE_SUCCESS:
                    // On success the device is dropped from the SDK, then removed at its current
                    // index from both lists so they stay aligned.
                    WsSdk.getDevManager().delete(devUniId);
                    // Searches by id instead of reusing position, so a reload during the request
                    // that shifts rows does not remove the wrong entry; removing at the same index
                    // in both lists keeps them aligned.
                    for (int i = 0; i < uniIdList.size(); i++) {
                        if (devId.equals(uniIdList.get(i).toString())) {
                            uniIdList.remove(i);
                            items.remove(i);
                            break;
                        }
                    }
                    smartSocketDevAdapter.changeData(uniIdList);
                    ToastUtils.show(context, "删除成功:"+devUniId);
                    break;
                case CALLBACK_TYPE_DELETE_DEVICE_EXCEPTION:
                    Exception e = (Exception) extra;
                    String msg = getString(R.string.common_operate_fail);
                    if(e instanceof UserIdIsNullException){
                        msg = "您还没有登录";
                    }else if(e instanceof BaseException){
                        msg = e.getMessage();
                    }
                    ToastUtils.show(context, msg);
                    break;
                default:
                    break;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The back button closes the screen; the add button collects the listed ids as strings so
        // the Wi-Fi setup screen receives the devices already bound.
        final int id = v.getId();
        if (id == R.id.title_left_btn) {
            finish();
        } else if (id == R.id.title_right_img) {
            ArrayList<String> existDevices = new ArrayList<String>();
            if (uniIdList != null && !uniIdList.isEmpty()) {
                for(int i = 0;i<uniIdList.size();i++){
                    try {
                        existDevices.add(uniIdList.get(i).toString());
                    } catch (Exception e) {
                    }
                }
            }
            Intent intent = new Intent(context, SmartSocketWifiCfgActivity.class);
            intent.putExtra("EXTRA_KEY_SMART_SOCKET_EXISTS_DEVICES", existDevices);
            startActivity(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with CancelCycTask in onPause, so the repeated scan runs only while this screen is
        // in the foreground.
        TaskPool.DefTaskPool().PushCycTask(startScan,interval,0L);
    }

    @Override
    protected void onPause() {
        super.onPause();
        TaskPool.DefTaskPool().CancelCycTask(startScan);
    }

    @Override
    protected void onDestroy() {
        // The adapter is closed before the superclass teardown.
        smartSocketDevAdapter.close();
        super.onDestroy();
    }
}
