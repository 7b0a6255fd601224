/*
 * Shows the detail screen for one smart-home device passed in through the intent's "KEY_BUNDLE"
 * bundle, and starts the screens that change its room, channel, plugs or remote learning, or
 * deletes it. onCreate validates the passed device, then initView fills the views and picks a
 * pro-controller layout or a normal layout from mProId, and registers an engine observer. Requests
 * such as the control-command query in onResume and the delete request go out through
 * AssistantServiceUtils, and their replies come back asynchronously to the observer, which updates
 * the text or closes the screen. Room and device updates re-find the device by id and refresh
 * mDevice and mRoom, which every handler reads.
 */
package com.callator.smart360.assistant.smarthome;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callator.smart360.assistant.AssiSmartHomeActivity;
import com.callator.smart360.assistant.common.AssiContacts;
import com.callator.smart360.assistant.common.AssiUtils;
import com.callator.smart360.assistant.devicemanager.SBDevice;
import com.callator.smart360.assistant.entity.SmartHomeDataManager;
import com.callator.smart360.assistant.model.observer.IEngineObserver;
import com.callator.smart360.assistant.model.observer.ObserverFactory;
import com.callator.smart360.assistant.model.service.AssistantServiceUtils;
import com.callator.smart360.util.LogMgr;
import com.callator.smart360.util.ToastUtils;
import com.briroto.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 设备详情
 */
public class DevInfoDetailActivity extends AssiSmartHomeActivity {

    private final String TAG = DevInfoDetailActivity.class.getSimpleName();
    /**
     * Set only by regObserver, which runs only after the views are initialised; onDestroy checks
     * it so that a screen closed early by getDataFromParent does not unregister an observer it
     * never registered.
     */
    private boolean isRegister = false;
    private TextView mDevHintTxv;
    private Context mContext;
    /**
     * Replaced in upDate by the newer device object with the same id, so click handlers always act
     * on the latest copy.
     */
    private SBDevice mDevice;
    private LinearLayout mChannelParent;
    private LinearLayout mRoomParent;
    private TextView mRoomName;
    private LinearLayout mPlugParent;
    private TextView mPlugName;
    private Button mDeleteBtn;
    // 房间信息
    private SBRoom mRoom;
    // 设备详情图片
    private ImageView mDevImg;
    // 设备控制指令
    private TextView mDevControl;
    // 标题
    private TextView title;
    /**
     * Title-bar back area; its click is routed through onClick and finishes the screen.
     */
    private LinearLayout back;
    // 专家控制器 LinearLayout
    private LinearLayout mControllerParent;
    /**
     * This and mStudyParent are only looked up for pro devices, so they stay null on the normal
     * layout.
     */
    private TextView mControllerName;
    private LinearLayout mStudyParent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before getDataFromParent because initView looks up views from it.
        setContentView(R.layout.assi_activity_dev_info_detail);
        getDataFromParent();
    }

    /**
     * 获取从上一个页面传递过来的数据以及控件初始化
     */
    private void getDataFromParent() {
        mContext = this;
        // The same "KEY_BUNDLE" key is used by this class when it starts the channel, room and
        // learning screens.
        Bundle bundle = getIntent().getBundleExtra("KEY_BUNDLE");
        if (bundle == null) {
            // A missing bundle, device or device info closes the screen without calling initView,
            // so no view fields are set and no observer is registered.
            finish();
        } else {
            // 设备
            mDevice = bundle.getParcelable("KEY_APP_DEV");
            if (mDevice == null) {
                finish();
            } else {
                // 设备信息有可能为空
                if (mDevice.mDevInfo == null) {
                    // initView reads several mDevInfo fields directly, so a device without info
                    // cannot be shown.
                    finish();
                } else {
                    initView(mDevice);
                }
            }
        }
    }

    /**
     * 初始化控件
     *
     * @param device
     */
    private void initView(SBDevice device) {
        back = (LinearLayout) findViewById(R.id.title_left_iv);
        back.setOnClickListener(this);
        title = (TextView) findViewById(R.id.title_center_tv);
        // Brand and device name are joined with no separator, e.g. brand "A" and name "B" give the
        // title "AB".
        title.setText(device.mDevInfo.mBrandName + device.mDevInfo.mDevName);
        mDevImg = (ImageView) findViewById(R.id.dev_info_detail_icon);
        mDevControl = (TextView) findViewById(R.id.dev_info_detail_control);
        // room初始化
        mRoom = SmartHomeDataManager.getInstance().getRoomById(device.mRoomID);
        // A non-empty mProId selects the controller and learning rows; otherwise the room row and
        // possibly the channel row are shown.
        if (mDevice.mProId != null && mDevice.mProId.length() > 0) {
            showProDevDetail(mDevice);
        } else {
            showNormalDevDetail(mDevice);
        }
        mPlugParent = (LinearLayout) findViewById(R.id.dev_info_detail_plug_parent);
        mPlugName = (TextView) findViewById(R.id.dev_info_detail_plug_name);
        // 当这个设备是插座或小K插座的时候
        if ("插座".equals(device.mDevInfo.mDevType)
                || "小K插座".equals(device.mDevInfo.mDevType)) {
            // The plug row is shown and clickable only for the two socket types; clicking it opens
            // modifyPlug.
            mPlugParent.setVisibility(View.VISIBLE);
            mPlugParent.setOnClickListener(this);
            setPlugName(device);
        }
        mDeleteBtn = (Button) findViewById(R.id.dev_info_detail_delete);
        mDeleteBtn.setOnClickListener(this);
        // 获得设备的图片
        mDevImg.setImageResource(AssiUtils.getInstance().getDevImgByType(device.mDevInfo.mDevType));
        // 当这个设备为红卫星的时候
        if ("redstar".equalsIgnoreCase(device.mDevInfo.mType)) {
            mDevHintTxv = (TextView) findViewById(R.id.dev_info_detail_hint);
            mDevHintTxv.setVisibility(View.VISIBLE);
            String txtStr = String.format(getResources().getString(R.string.dev_infor_red_star_hint), "<font color='#ff6868'>注意：</font>");
            mDevHintTxv.setText(Html.fromHtml(txtStr));
        }
        // Observer registration comes last, so replies are only handled once every view they touch
        // has been found.
        initData();
    }

    /**
     * 初始化普通设备
     *
     * @param device
     */
    private void showNormalDevDetail(SBDevice device) {
        mChannelParent = (LinearLayout) findViewById(R.id.dev_info_detail_channel_parent);
        mRoomParent = (LinearLayout) findViewById(R.id.dev_info_detail_room_parent);
        // 显示房间区域
        mRoomParent.setVisibility(View.VISIBLE);
        mRoomParent.setOnClickListener(this);
        mRoomName = (TextView) findViewById(R.id.dev_info_detail_room_name);
        // Only TV-like types from isShowChannel get a clickable channel row; other types are just
        // logged.
        if (isShowChannel(device.mDevInfo.mDevType)) {
            mChannelParent.setVisibility(View.VISIBLE);
            mChannelParent.setOnClickListener(this);
        }else{
            LogMgr.getInstance().i(TAG,"Device's type is " + device.mDevInfo.mDevType);
        }
        mRoomName.setText(mRoom.mRoomName);
    }

    /**
     * 初始化专家设备
     *
     * @param device
     */
    private void showProDevDetail(SBDevice device) {
        mControllerParent = (LinearLayout) findViewById(R.id.dev_info_detail_controller_parent);
        mControllerParent.setVisibility(View.VISIBLE);
        mControllerName = (TextView) findViewById(R.id.dev_info_detail_controller_name);
        // The controller label shows the name of the room that owns this mProId.
        mControllerName.setText(
                "控制器：博联智能遥控器(" +
                        SmartHomeDataManager.getInstance().getRoomNameByProId(device.mProId) + ")");
        mStudyParent = (LinearLayout) findViewById(R.id.dev_info_detail_study_parent);
        mStudyParent.setVisibility(View.VISIBLE);
        mStudyParent.setOnClickListener(this);
    }

    private void initData() {
        regObserver();
    }

    /**
     * 通知设备操作的信息
     *
     * @param device 设备
     * @param room   需要绑定的房间
     */
    private void notifyDevice(SBDevice device, SBRoom room) {
        // Uses the same mProId test as initView, so updates follow the layout chosen at start.
        if (mDevice.mProId != null && mDevice.mProId.length() > 0) {
            notifyDeviceCtrlByPro(device, room);
        } else {
            notifyDeviceCtrlByNormal(device, room);
        }
    }

    /**
     * 通知普通设备的信息
     *
     * @param device
     * @param room
     */
    private void notifyDeviceCtrlByNormal(SBDevice device, SBRoom room) {
        // On the normal layout a device may have moved, so the room name is refreshed first, then
        // commands and plug names are re-queried.
        mRoomName.setText(room.mRoomName);
        // 获得设备控制命令集合
        getDevCtrlCmd();
        if ("插座".equals(device.mDevInfo.mDevType)
                || "小K插座".equals(device.mDevInfo.mDevType)) {
            setPlugName(device);
        }
    }

    /**
     * The pro layout has no room row, so only the plug names and the command list are refreshed.
     */
    private void notifyDeviceCtrlByPro(SBDevice device, SBRoom room) {
        if ("插座".equals(device.mDevInfo.mDevType)
                || "小K插座".equals(device.mDevInfo.mDevType)) {
            setPlugName(device);
        }
        // 获得设备控制命令集合
        getDevCtrlCmd();
    }

    /**
     * 设置插座名字
     *
     * @param device
     */
    private void setPlugName(SBDevice device) {
        if (device == null) {
            return;
        }
        // mBelongs holds the plug entries that contain this device; an empty or null list leaves
        // the label unchanged.
        ArrayList<SBPlugInfo> plugInfos = device.mBelongs;
        if (plugInfos != null && plugInfos.size() > 0) {
            StringBuffer sb = new StringBuffer();
            for (SBPlugInfo info : plugInfos) {
                sb.append(info.mName);
                sb.append(", ");
            }
            String plugNames = sb.toString();
            // Cuts the trailing separator: names "A" and "B" build "A, B, ", and cutting at the
            // last ", " leaves "A, B".
            plugNames = (String) plugNames.subSequence(0, plugNames.lastIndexOf(", "));
            LogMgr.getInstance().i(TAG, "Plug name = " + plugNames);
            mPlugName.setText(plugNames);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs every time the screen becomes visible, so returning from an edit screen re-queries
        // the command list; the answer arrives later in the observer.
        getDevCtrlCmd();
    }

    /**
     * 发送查询命令
     */
    private void getDevCtrlCmd() {
        if (mDevice != null && mDevice.mDevInfo != null && mDevice.mDevInfo.mId != null) {
            // Redstar and pro types are never queried, so their control text is never filled in.
            if (!"redstar".equalsIgnoreCase(mDevice.mDevInfo.mType)
                    && !"pro".equalsIgnoreCase(mDevice.mDevInfo.mType)) {
                AssistantServiceUtils.AppEngineGetDeviceCtrlCmd(mDevice.mDevInfo.mId);
            }
        }
    }

    /**
     * 显示设备的控制命令
     *
     * @param content
     */
    private void showDevCtrlCmdByContent(ArrayList<String> content) {
        // A null or empty list leaves the current control text as it is.
        if (content != null && content.size() != 0) {
            for (int i = 0; i < content.size(); i++) {
                LogMgr.getInstance().i(TAG, "device cmd index = " + i + " >>> content = " + content.get(i));
            }
            StringBuffer sb = new StringBuffer();
            sb.append("语音控制说明：");
            for (int i = 0; i < content.size(); i++) {
                // E.g. ["开灯","关灯"] builds "语音控制说明：开灯、关灯、"; the last "、" is then replaced by "。",
                // giving "语音控制说明：开灯、关灯。".
                sb.append(content.get(i) + "、");
            }
            String result = sb.toString();
            if (result.endsWith("、")) {
                result = result.substring(0, result.length() - 1);
                result += "。";
                LogMgr.getInstance().i(TAG, "result = " + result);
            }
            mDevControl.setText(result);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks that AssiUtils reports as a fast double click are dropped, so one tap cannot
        // start two screens or two delete requests.
        if (!AssiUtils.getInstance().isFastDoubleClick()) {
            int id = v.getId();
            if (id == R.id.title_left_iv) {
                finish();
            } else if (id == R.id.dev_info_detail_channel_parent) {
                modifyNormalChannel();
            } else if (id == R.id.dev_info_detail_room_parent) {
                modifyRoom(mDevice);
            } else if (id == R.id.dev_info_detail_plug_parent) {
                modifyPlug();
            } else if (id == R.id.dev_info_detail_delete) {
                deleteDevice(mDevice);
            } else if (id == R.id.dev_info_detail_study_parent) {
                controllerStudy(mDevice);
            }
        }
    }

    /**
     * 增加或者修改管理通道
     */
    private void modifyNormalChannel() {
        // Opens the channel editor in modify mode with the device, its room id, its channel list
        // and an empty controller id.
        Intent setChannel = new Intent(mContext, SetChannelActvity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("KEY_APP_DEV", mDevice);
        bundle.putString("roomID", mDevice.mRoomID);
        bundle.putString("ROOM_CONTROLLER_ID", "");
        bundle.putBoolean("isModify", true);
        bundle.putParcelableArrayList("KEY_APP_DEV_CHANNEL_LIST", mDevice.mChannels);
        setChannel.putExtra("KEY_BUNDLE", bundle);
        mContext.startActivity(setChannel);
    }

    /**
     * 修改设备房间
     *
     * @param device
     */
    private void modifyRoom(SBDevice device) {
        if (device != null) {
            // Redstar devices only get a toast; every other type opens the room picker limited by
            // getAllowableSwitchedRoom.
            if (device.mDevInfo.mType.equalsIgnoreCase("redstar")) {
                // 红卫星不能移动到其他房间
                ToastUtils.show(mContext, "红卫星不能移动到其他房间!");
            } else {
                Intent intent = new Intent(mContext, ModifyDeviceRoomActivity.class);
                // 可允许切换的房间
                ArrayList<SBRoom> rooms = getAllowableSwitchedRoom(mDevice.mDevInfo.mType);
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("KEY_APP_ROOM_LIST", rooms);
                bundle.putString("roomID", mDevice.mRoomID);
                bundle.putString("devID", mDevice.mDevInfo.mId);
                intent.putExtra("KEY_BUNDLE", bundle);
                mContext.startActivity(intent);
            }
        }
    }

    /**
     * 跳转到增加引脚设备页面
     */
    private void modifyPlug() {
        Intent intent = new Intent(mContext, AddParamDeviceActivity.class);
        // 包含此设备的插排的信息
        intent.putParcelableArrayListExtra("KEY_APP_PLUG_INFO_LIST", mDevice.mBelongs);
        intent.putExtra("isModify", true);
        // 判断传过去的设备是不是插排
        boolean isContainMuti = plugDevContainMulti(mDevice.mDevInfo.mDevType);
        intent.putExtra("isContainMutil", isContainMuti);
        // 传递设备给增加页面
        intent.putExtra("KEY_APP_DEV", mDevice);
        mContext.startActivity(intent);
    }

    /**
     * 删除设备
     *
     * @param device
     */
    private void deleteDevice(SBDevice device) {
        if (device == null) {
            LogMgr.getInstance().i(TAG, "Device is null.");
            return;
        }
        // The request is sent only if deleteAble passes; the non-cancelable dialog stays until the
        // observer gets RET_ASK_REMOVE_DEVICE.
        if (deleteAble(mDevice, mRoom)) {
            AssistantServiceUtils.AppEngineDeleteDevice(device.mDevInfo.mId, device.mRoomID);
            showCannotCancelProgressDialog("正在删除...");
        }
    }

    /**
     * 是否可以删除
     */
    private boolean deleteAble(SBDevice device, SBRoom room) {
        boolean result = true;
        String type = device.mDevInfo.mType;
        // Deleting a redstar is refused while its room still counts infrared devices, e.g.
        // mInfraredNum 2 gives false and a toast; every other type returns true.
        if (type != null && type.equalsIgnoreCase("redstar")) {
            //当删除的设备中有红卫星的时候 并且房间中还有红外设备的时候则不允许删除
            int redStarCount = room.mInfraredNum;
            if (redStarCount > 0) {
                result = false;
                ToastUtils.show(mContext, "房间中存在红外设备，不允许删除!");
            }
        }
        return result;
    }

    /**
     * 控制器学习
     */
    private void controllerStudy(SBDevice device) {
        // Starts remote-code matching with the device in the usual "KEY_BUNDLE" bundle.
        Intent intent = new Intent(mContext, MatchRemoteCodeActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("KEY_APP_DEV", device);
        intent.putExtra("KEY_BUNDLE", bundle);
        startActivity(intent);
    }

    /**
     * 获得设备可以移动的其他房间
     *
     * @return temp
     */
    private ArrayList<SBRoom> getAllowableSwitchedRoom(String devType) {
        // Stays null when devType is null, or when the room list is null for a non-wifi type.
        ArrayList<SBRoom> temp = null;
        ArrayList<SBRoom> tempRooms = SmartHomeDataManager.getInstance().getAddedRoom();
//      WIFI设备直接移动到所有房间，红外设备只能移动到可以增加红外设备的房间即可以增加红卫星的房间
        if (devType != null) {
            // WIFI 设备
            if (devType.equalsIgnoreCase("wifi")) {
                // Wifi devices may go to any added room; this returns the manager's list object
                // itself.
                temp = tempRooms;
            } else {
                // 红外 设备
                if (tempRooms != null) {
                    temp = new ArrayList<SBRoom>();
                    // 当此设备为红外设备的时候
                    if ("redstar".equalsIgnoreCase(devType)) {
                        for (SBRoom sbRoom : tempRooms) {
                            String redStarId = sbRoom.mRedstarId;
                            if (redStarId != null && redStarId.length() > 0) {
                                //包含红卫星ID的房间是已经有了红卫星的
                            } else {
                                temp.add(sbRoom);
                            }
                        }
                    } else {
                        // 其他红外设备
                        for (SBRoom sbRoom : tempRooms) {
                            String redStarId = sbRoom.mRedstarId;
                            if (redStarId != null && redStarId.length() > 0) {
                                temp.add(sbRoom);
                            }
                        }
                    }
                }
            }
        }
        return temp;
    }

    /**
     * 注册观察者接口事件
     */
    private void regObserver() {
        // Only the delete reply and the command-list reply are delivered to this observer.
        List<String> events = new ArrayList<String>();
        events.add(AssiContacts.AppAction.RET_ASK_REMOVE_DEVICE);
        events.add(AssiContacts.AppAction.RET_ASK_GET_DEV_CTRL_CMD);
        ObserverFactory.objectSubject().registerObserver(observer, events);
        isRegister = true;
    }

    /**
     * 获得设备可否包含插口信息
     *
     * @param devType
     * @return
     */
    private boolean plugDevContainMulti(String devType) {
        boolean result = false;
        // Returns true only for "插排"; both socket types and every other type give false.
        if ("插座".equals(devType)
                || "小K插座".equals(devType)) {
        } else {
            if ("插排".equals(devType)) {
                // 设备包含插口
                result = true;
            }
        }
        return result;
    }

    /**
     * 研判是否显示通道区域
     *
     * @param devType
     * @return
     */
    private boolean isShowChannel(String devType) {
        if (devType == null || devType.length() <= 0) {
            return false;
        } else {
            // This is a substring test on one literal, so any part of it matches, e.g. "电视" or
            // "IPTV" returns true.
            if ("电视_机顶盒_IPTV_电视机".contains(devType)) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Built with a weak reference to this activity; onChanged picks the handler from the Intent
     * action.
     */
    private IEngineObserver observer = new IEngineObserver(new WeakReference<>(this)) {

        @Override
        protected void onChanged(Object obj) {
            final Intent it = (Intent) obj;
            LogMgr.getInstance().i(TAG, "Action name = " + it.getAction());
            if (AssiContacts.AppAction.RET_ASK_REMOVE_DEVICE.equals(it.getAction())) {
                dismissProgressDialog();
                // Success toasts and closes the screen; any other result shows a toast with the
                // reply's "KEY_ERR_MSG" text.
                if (it.getStringExtra("KEY_RESULT").equals("KEY_RESULT_SUCC")) {
                    ToastUtils.show(mContext, "删除成功");
                    finish();
                } else {
                    String errMsg = it.getStringExtra("KEY_ERR_MSG");
                    ToastUtils.show(mContext, "删除失败," + errMsg);
                }
            } else if (AssiContacts.AppAction.RET_ASK_GET_DEV_CTRL_CMD
                    .equalsIgnoreCase(it.getAction())) {// 获得设备命令
                // Only a successful reply updates the control text; failures are ignored.
                if (it.getStringExtra("KEY_RESULT").equals("KEY_RESULT_SUCC")) {
                    ArrayList<String> cmds = it
                            .getStringArrayListExtra("deviceCmd");
                    showDevCtrlCmdByContent(cmds);
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Unregisters only if regObserver ran, matching the early-finish path.
        if (isRegister) {
            ObserverFactory.objectSubject().unregisterObserver(observer);
        }
        super.onDestroy();
    }

    /**
     * Room and device updates both go through upDate with the new device list.
     */
    @Override
    protected void onUpdateRoom(ArrayList<SBRoom> rooms, ArrayList<SBDevice> devices) {
        LogMgr.getInstance().i(TAG, "Update room.");
        upDate(devices);
    }

    @Override
    protected void onUpdateDevice(ArrayList<SBRoom> rooms, ArrayList<SBDevice> devices) {
        LogMgr.getInstance().i(TAG, "Update device.");
        upDate(devices);
    }

    /**
     * 更新UI
     *
     * @param devices 设备集合
     */
    private void upDate(ArrayList<SBDevice> devices) {
        // If the device's id is no longer in the list it has been deleted, so the screen closes.
        SBDevice device = getUpdateDeviceFromXMPP(mDevice, devices);
        if (device == null) {
            // 说明已经被删除，直接回到上一个页面
            finish();
        } else {
            mDevice = device;
            // The room is looked up again because the update may have moved the device.
            mRoom = SmartHomeDataManager.getInstance().getRoomById(mDevice.mRoomID);
            // 设备
            notifyDevice(mDevice, mRoom);
        }
    }

    /**
     * A linear search that skips null entries and returns the first device whose mDevInfo.mId
     * matches, or null when oldDevice is null or nothing matches.
     */
    private SBDevice getUpdateDeviceFromXMPP(SBDevice oldDevice, ArrayList<SBDevice> devices) {
        SBDevice newDevice = null;
        if (oldDevice != null) {
            for (SBDevice sbDevice : devices) {
                if (sbDevice != null) {
                    if (sbDevice.mDevInfo.mId
                            .equals(oldDevice.mDevInfo.mId)) {
                        newDevice = sbDevice;
                        break;
                    }
                }
            }
        }
        return newDevice;
    }
}
