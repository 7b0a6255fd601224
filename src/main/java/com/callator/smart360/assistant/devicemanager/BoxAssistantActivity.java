/*
 * Shows the signed-in user's bound boxes and smart sockets in one swipe-menu list, where each row
 * can be made the default box or deleted. Boxes come from the device server: onResume calls
 * initData, then getDeviceList, whose OkHttp callback posts the parsed list to mHandler, and
 * mHandler replaces boxInfos. Smart sockets come from SmartSocketBiz when the screen is created or
 * restarted; showSmartSocketList builds uniIdList and smartSocketInfos and registers each device
 * with the WsSdk device manager. notifyBoxList joins both sources in boxInfos, refreshes the
 * adapter and sets the static robotId header from the selected serial number. Engine results reach
 * the observer, which is registered in initView and unregistered in onDestroy.
 */
package com.callator.smart360.assistant.devicemanager;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;


import com.callator.smart360.assistant.common.AssiContacts;
import com.callator.smart360.assistant.common.AssiUtils;
import com.callator.smart360.assistant.common.SharedPrefrenceUtils;
import com.callator.smart360.assistant.entity.BoxEntity;
import com.callator.smart360.assistant.model.observer.IEngineObserver;
import com.callator.smart360.assistant.model.observer.ObserverFactory;
import com.callator.smart360.assistant.model.service.AssistantServiceUtils;
import com.callator.smart360.assistant.smarthome.SmartSocketAddGuideActivity;
import com.callator.smart360.assistant.smarthome.SmartSocketBean;
import com.callator.smart360.assistant.smarthome.SmartSocketBiz;
import com.callator.smart360.assistant.view.NormalDialog;
import com.callator.smart360.base.BaseActivity;
import com.callator.smart360.base.HttpPostJsonRequest;
import com.callator.smart360.exception.BaseException;
import com.callator.smart360.exception.UserIdIsNullException;
import com.callator.smart360.model.user.UserEntity;
import com.callator.smart360.util.LogMgr;
import com.callator.smart360.util.ToastUtils;
import com.callator.smart360.view.HomeActivity;
import com.callator.smart360.view.SnBindActivity;
import com.callator.swipemenulistview.SwipeMenu;
import com.callator.swipemenulistview.SwipeMenuCreator;
import com.callator.swipemenulistview.SwipeMenuItem;
import com.callator.swipemenulistview.SwipeMenuListView;
import com.ws.sdk.WsSdk;
import com.ws.sdk.api.IDeviceManager;
import com.ws.up.frame.UniId;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BoxAssistantActivity extends BaseActivity {

    private final String TAG = "BoxAssistantActivity";

    private Context mContext;
    private LinearLayout back;
    private PopupWindow mPopupWindow = null;
    private ImageView mRightImg = null;
    private LinearLayout swipeMenuParent = null;
    private SwipeMenuListView swipeMenuList = null;
    private BoxListAdapter boxListAdapter = null;
    /**
     * Rows backing the adapter, box rows first and then rows with isSmartSocket set; list
     * positions from clicks and swipes index straight into it, so every adapter refresh must pass
     * this same list.
     */
    private List<SBBoxInfo> boxInfos = null;
    /**
     * Set when the activity is built and updated when the server flags a default, after a
     * successful switch, and on the engine's switch event; onItemClick compares against it to skip
     * re-selecting the current default.
     */
    private String defaultBoxSN = BoxEntity.getInstance().getSelBoxSN();
    /**
     * Set only by regObserver, so unRegister does nothing if registration never ran.
     */
    private boolean isRegister = false;

    private int mGetBoxListCount = 0;
    private RelativeLayout boxHintView = null;
    private Button boxHintBtn = null;
    private RelativeLayout boxLinkView = null;
    /**
     * Holds the most recent delete confirmation; each swipe-delete replaces it with a new dialog.
     */
    private NormalDialog dialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.briroto.R.layout.activity_box_assistant);

        Log.i(TAG, "BoxAssistantActivity onCreate");

        // initView must run before the socket fetch, because its result reaches notifyBoxList,
        // which uses the adapter and the list and link views that initView creates.
        initView();
        getSmartSocketList();
    }

    private void getSmartSocketList() {
        SmartSocketBiz.getInstance().getDeviceList(new SmartSocketBiz.ISmartSocketCallbk() {

            // Every callback type dismisses the progress dialog first, so the spinner clears on
            // success and on failure alike.
            @Override
            public void onEvent(int type, Object param) {
                dismissProgressDialog();
                Log.i(TAG, "getSmartSocketList() : onEvent.type = " + type);
                switch (type) {
                    case CALLBACK_TYPE_GET_DEVICE_LIST_RESULT:
                        // For this callback type param is cast to a list of SmartSocketBean; a
                        // different runtime type would fail the cast.
                        @SuppressWarnings("unchecked")
                        ArrayList<SmartSocketBean> list = (ArrayList<SmartSocketBean>) param;
                        showSmartSocketList(list);
                        break;
                    case CALLBACK_TYPE_GET_DEVICE_LIST_EXCEPTION:
                        Exception e = (Exception) param;
                        String msg = getString(com.briroto.R.string.common_get_data_fail);
                        // Default text is the generic fetch-failure string; a missing user id
                        // swaps in a login prompt, and the BaseException branch keeps the default.
                        if (e instanceof UserIdIsNullException) {
                            msg = "您还没有登录";
                        } else if (e instanceof BaseException) {

                        }
                        ToastUtils.show(context, msg);
                        break;
                }
            }
        });
    }

    /**
     * The socket lists are cleared and reused, not re-created, so a refetch replaces every
     * previous entry. A bean is kept only when its app config parses into a DeviceAccessInfo and
     * yields a non-null id, which keeps uniIdList and smartSocketInfos the same length and in the
     * same order.
     */
    protected void showSmartSocketList(ArrayList<SmartSocketBean> list) {
        if (uniIdList == null) {
            uniIdList = new ArrayList<>();
        } else {
            uniIdList.clear();
        }
        if (smartSocketInfos == null) {
            smartSocketInfos = new ArrayList<>();
        } else {
            smartSocketInfos.clear();
        }
        for (int i = 0; i < list.size(); i++) {
            SmartSocketBean bean = list.get(i);
            IDeviceManager.DeviceAccessInfo accessInfo = new IDeviceManager.DeviceAccessInfo();
            String deviceInfo = bean.getAppConfig();
            LogMgr.getInstance().i(TAG, "==>BoxAssistantActivity::showList():: smartsocket deviceInfo::" + deviceInfo);
            // fromString reports whether the config string parsed; on false the bean is dropped,
            // with no row and no SDK device.
            boolean isS = accessInfo.fromString(deviceInfo);
            if (isS) {
                try {
                    // The same config is also read as plain JSON for slotNames. Each slot is named
                    // on its own, so a failure on one slot does not stop the others, and a missing
                    // slotNames key only skips naming; the device is still built below.
                    JSONArray array = new JSONArray(new JSONObject(deviceInfo).getString("slotNames"));
                    // Exactly three slot indexes are tried. Example: slotNames ["A","B"] names
                    // slots 0 and 1; getString(2) throws, name stays null and slot 2 keeps its
                    // name.
                    for (int j = 0; j < 3; j++) {
                        String name = null;
                        try {
                            name = array.getString(j);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        LogMgr.getInstance().i(TAG, "==>BoxAssistantActivity::showList()::smartsocket name::" + name);
                        try {
                            if (name != null) {
                                WsSdk.getDevManager().getDevice(accessInfo.id).setSocketName(name, j);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // buildDevice runs whether or not naming succeeded; its id is read on the next
                // line.
                WsSdk.getDevManager().buildDevice(accessInfo);
                if (accessInfo.id != null) {
                    uniIdList.add(accessInfo.id);
                    SBBoxInfo boxInfo = new SBBoxInfo();
                    boxInfo.mName = bean.getName();
                    boxInfo.isSmartSocket = true;
                    boxInfo.uniId = accessInfo.id;
                    smartSocketInfos.add(boxInfo);
                }
            }
        }
        // Merges the new socket rows into boxInfos and refreshes the list.
        notifyBoxList();
    }

    /**
     * onCreate does not run again when the activity returns from the background, so the socket
     * list is refetched here, for example after the add-socket guide.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        getSmartSocketList();
    }

    private void initView() {

        // mContext must be set before initFirstEntryView, which reads shared preferences through
        // it.
        mContext = this;
        initFirstEntryView();

        back = (LinearLayout) findViewById(com.briroto.R.id.title_left_iv);
        back.setOnClickListener(this);
        boxLinkView = (RelativeLayout) findViewById(com.briroto.R.id.assi_box_link);
        mRightImg = (ImageView) findViewById(com.briroto.R.id.titl_right_img);
        mRightImg.setOnClickListener(this);
        initSwipeMenu();
        // Registered once per activity instance; the observer's callbacks use the adapter, which
        // initSwipeMenu has just created.
        regObserver();
    }

    /**
     * Box data is refetched each time the screen becomes visible, not only on first creation.
     */
    @Override
    public void onResume() {
        super.onResume();

        initData();
    }

    /**
     * The adapter starts with null data and is filled later through setData. menuCreator is a
     * field initializer, so it already exists when this method runs.
     */
    private void initSwipeMenu() {
        swipeMenuParent = (LinearLayout) findViewById(com.briroto.R.id.assi_box_SwipeMenu_parent);
        swipeMenuList = (SwipeMenuListView) findViewById(com.briroto.R.id.assi_box_SwipeMenu_list);
        swipeMenuList.setSelector(new ColorDrawable(Color.TRANSPARENT));
        boxListAdapter = new BoxListAdapter(mContext, null, swipeMenuList);
        swipeMenuList.setAdapter(boxListAdapter);
        swipeMenuList.setMenuCreator(menuCreator);
        addSwipeMenuListeners();
    }

    /**
     * When the stored flag under this key is false, the hint stub is inflated and its button
     * wired; otherwise boxHintView stays null, which dismissHintView checks.
     */
    private void initFirstEntryView() {
        boolean isFirstEntry = SharedPrefrenceUtils.getInstance().getIsFirstEntry(mContext, "is_frist_entry");
        LogMgr.getInstance().i(TAG, "isFirstEntry = " + isFirstEntry);
        if (!isFirstEntry) {
            ViewStub stub = (ViewStub) findViewById(com.briroto.R.id.assi_box_hint_layout);
            stub.inflate();
            boxHintView = (RelativeLayout) findViewById(com.briroto.R.id.box_add_hint_parent);
            boxHintBtn = (Button) findViewById(com.briroto.R.id.box_add_hint_btn);
            boxHintBtn.setOnClickListener(this);
        }
    }

    /**
     * Starts with an empty list so the link view shows until getDeviceList answers. Any socket
     * rows merged earlier are also lost until the next notifyBoxList adds them back.
     */
    private void initData() {
        boxInfos = new ArrayList<SBBoxInfo>();
        contrlLinkAndSwipeMenuVisible();
        getBoxListByUserID();
    }

    /**
     * Exactly one of the two views is visible: the list when boxInfos has at least one row, the
     * link view when it is null or empty.
     */
    private void contrlLinkAndSwipeMenuVisible() {
        if (boxInfos != null && boxInfos.size() > 0) {
            swipeMenuParent.setVisibility(View.VISIBLE);
            boxLinkView.setVisibility(View.GONE);
        } else {
            swipeMenuParent.setVisibility(View.GONE);
            boxLinkView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Popup entries close the popup before acting. Each action that adds a device also hides the
     * first-entry hint, which stores the flag so the hint is not shown again.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.briroto.R.id.title_left_iv:
                finish();
                break;
            case com.briroto.R.id.titl_right_img: {
                showPopupWindow();
                break;
            }
            case com.briroto.R.id.box_add_hint_btn: {
                dismissHintView();
                break;
            }
            case com.briroto.R.id.assi_box_add_btn: {
                dismissPopupWindow();
                addBox();
                dismissHintView();
                break;
            }
            // The break sits after the closing brace, which behaves the same as a break inside it.
            case com.briroto.R.id.assi_smart_socket_add_btn: {
                dismissPopupWindow();
                addSmartSocket();
                dismissHintView();
            }
            break;

            case com.briroto.R.id.assi_box_bind_btn: {
                dismissPopupWindow();
                dismissHintView();
                Intent intent = new Intent(context, SnBindActivity.class);
                startActivity(intent);
            }
            break;
            case com.briroto.R.id.assi_box_scan_btn: {
                dismissPopupWindow();
                scanBox();
                dismissHintView();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Passes the string form of each known socket id to the add guide as a string list extra. When
     * uniIdList is null or empty, an empty list is sent; an entry whose toString throws is
     * skipped.
     */
    private void addSmartSocket() {
        ArrayList<String> list = new ArrayList<String>();
        if (uniIdList != null && !uniIdList.isEmpty()) {
            for (int i = 0; i < uniIdList.size(); i++) {
                try {
                    list.add(uniIdList.get(i).toString());
                } catch (Exception e) {
                }
            }
        }
        Intent intent = new Intent(context, SmartSocketAddGuideActivity.class);
        intent.putExtra("EXTRA_KEY_SMART_SOCKET_EXISTS_DEVICES", list);
        startActivity(intent);
    }

    /**
     * 初始化Pop对话框
     */
    private void initPopuppWindow() {
        // Built lazily on the first tap and then reused; the width comes from a dimension resource
        // and the height wraps the content.
        Log.i("popup", "initPopuppWindow<=");
        View view = LayoutInflater.from(mContext).inflate(com.briroto.R.layout.assi_dialog_addbox, null);

        mPopupWindow = new PopupWindow(view, (int) mContext.getResources().getDimension(com.briroto.R.dimen.add_box_dialog_width), WindowManager.LayoutParams.WRAP_CONTENT);
        // A background drawable is set so that, together with outside-touchable and focusable, a
        // touch outside or the back key closes the popup on older platform versions.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setAnimationStyle(com.briroto.R.style.dialog_normal);
        mPopupWindow.update();
        mPopupWindow.setTouchable(true);
        mPopupWindow.setFocusable(true);

        view.setFocusableInTouchMode(true);

        // All four entries route back to this activity's onClick, where their ids pick the action.
        LinearLayout addBox = (LinearLayout) view.findViewById(com.briroto.R.id.assi_box_add_btn);
        addBox.setOnClickListener(this);

        LinearLayout bindBox = (LinearLayout) view.findViewById(com.briroto.R.id.assi_box_bind_btn);
        bindBox.setOnClickListener(this);

        LinearLayout scanBox = (LinearLayout) view.findViewById(com.briroto.R.id.assi_box_scan_btn);
        scanBox.setOnClickListener(this);

        LinearLayout addSmartSocket = (LinearLayout) view.findViewById(com.briroto.R.id.assi_smart_socket_add_btn);
        addSmartSocket.setOnClickListener(this);

        // Every dismissal path (outside touch, toggle tap, entry click) goes through here and
        // restores full window alpha after showPopupWindow dimmed it to 0.8.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams wl = BoxAssistantActivity.this.getWindow().getAttributes();
                wl.alpha = 1.0f;
                BoxAssistantActivity.this.getWindow().setAttributes(wl);
            }
        });
        Log.i("popup", "initPopuppWindow=>");
    }

    /**
     * The right-icon tap toggles the popup. The x offset puts its right edge 10 scaled by
     * getScreenDensity from the screen edge. Example: a 1080 px screen, a 600 px popup and density
     * 3 give a 30 px margin and xoff = 1080 - 600 - 30 = 450, counted from the anchor's left edge.
     */
    @SuppressWarnings("deprecation")
    private void showPopupWindow() {
        Log.i("popup", "one");
        if (mPopupWindow == null) {
            initPopuppWindow();
        }
        if (mPopupWindow != null) {
            if (mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
            } else {
                WindowManager.LayoutParams wl = getWindow().getAttributes();
                wl.alpha = 0.8f;
                getWindow().setAttributes(wl);

                int screenWidth = AssiUtils.getScreenWidthPx(mContext);
                LogMgr.getInstance().w(TAG, "screenWidth = " + screenWidth);
                int popupWindowWidth = mPopupWindow.getWidth();
                LogMgr.getInstance().w(TAG, "popupWindowWidth = " + popupWindowWidth);
                int marginRight = (int) (10 * getScreenDensity());
                LogMgr.getInstance().w(TAG, "marginRight = " + marginRight);
                int xoff = screenWidth - popupWindowWidth - marginRight;
                LogMgr.getInstance().w(TAG, "xoff = " + xoff);
                mPopupWindow.showAsDropDown(findViewById(com.briroto.R.id.assi_box_list_top), xoff, 0);
            }
        }
    }

    /**
     * Does nothing when the popup was never built or is already hidden.
     */
    private void dismissPopupWindow() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    private void addBox() {
        Intent intent = new Intent(mContext, BoxAddWithApHotActivity.class);
        mContext.startActivity(intent);
    }

    private void scanBox() {
        Intent intent = new Intent(mContext, BoxScanGuideActivity.class);
        mContext.startActivity(intent);
    }

    /**
     * The cancelable progress dialog is closed by getDeviceList's callbacks.
     */
    private void getBoxListByUserID() {
        showProgressDialogCanCancel("正在获取米奇机器人列表");
        getDeviceList();
    }

    /**
     * Asks the engine service for the list instead of the server; the result comes back to the
     * observer as RET_ASK_GET_BOX_LIST.
     */
    private void getBoxList() {

        AssistantServiceUtils.BoxEngineGetBoxList();

    }

    /**
     * The stored flag is written even when the hint was never inflated, so this is the only path
     * that turns the hint off for later launches.
     */
    private void dismissHintView() {
        if (boxHintView != null) {
            boxHintView.setVisibility(View.GONE);
        }
        SharedPrefrenceUtils.getInstance().putIsFirstEntry(mContext, "is_frist_entry", true);
    }

    /**
     * Subscribes to four engine actions; onChanged tells them apart by intent action.
     */
    private void regObserver() {
        List<String> events = new ArrayList<String>();
        events.add(AssiContacts.BoxAction.RET_ASK_GET_BOX_LIST);
        events.add(AssiContacts.BoxAction.RET_ASK_UNBIND_BOX);
        events.add(AssiContacts.BoxAction.RET_ASK_BOX_ON_OFF_LINE);
        events.add(AssiContacts.BoxAction.RET_ASK_SWITCH_DEFAULT_BOX);
        ObserverFactory.objectSubject().registerObserver(observer, events);
        isRegister = true;
    }

    /**
     * Old socket rows are removed before the current ones are appended, so repeated calls do not
     * duplicate them. Example: boxInfos [boxA, sock1] with smartSocketInfos [sock1, sock2] becomes
     * [boxA, sock1, sock2]. When smartSocketInfos is still null, boxInfos is left as it is.
     */
    private void notifyBoxList() {
        if (boxInfos == null) {
            boxInfos = new ArrayList<SBBoxInfo>();
        }
        Log.i(TAG, "notifyBoxList() : boxInfos.size() = " + boxInfos.size());
        if (smartSocketInfos != null) {
            LogMgr.getInstance().i(TAG, "notifyBoxList()::smartSocketInfos size:" + smartSocketInfos.size());
            for (Iterator<SBBoxInfo> it = boxInfos.iterator(); it.hasNext();) {
                if (it.next().isSmartSocket) {
                    it.remove();
                }
            }
            boxInfos.addAll(smartSocketInfos);
        }

        contrlLinkAndSwipeMenuVisible();
        boxListAdapter.setData(boxInfos);

        {
            // The selected serial number must not be null here. The first matching marker, checked
            // in the order written, picks the robotId header value; when none match, the static
            // value is left unchanged. The push link is then reconnected so it uses the current
            // value.
            String selBoxSn = BoxEntity.getInstance().getSelBoxSN();
            Log.i(TAG, "notifyBoxList() : selBoxSn = " + selBoxSn);
            if (selBoxSn.contains("DQMQ")) {
                Log.i(TAG, "notifyBoxList() : tag01 DQMQ");
                HttpPostJsonRequest.REQUEST_HEAD_ROOTID_VALUE = "YOUR_ROBOT_ID_DQMQ";
            } else if (selBoxSn.contains("DQMN")) {
                Log.i(TAG, "notifyBoxList() : tag02 DQMN");
                HttpPostJsonRequest.REQUEST_HEAD_ROOTID_VALUE = "YOUR_ROBOT_ID_DQMN";
            } else if (selBoxSn.contains("DQDB")) {
                Log.i(TAG, "notifyBoxList() : tag03 DQDB");
                HttpPostJsonRequest.REQUEST_HEAD_ROOTID_VALUE = "YOUR_ROBOT_ID_DQDB";
            } else if (selBoxSn.contains("DQSP")) {
                Log.i(TAG, "notifyBoxList() : tag04 DQSP");
                HttpPostJsonRequest.REQUEST_HEAD_ROOTID_VALUE = "YOUR_ROBOT_ID_DQSP";
            }

            HomeActivity.getInstance().reConnectMPush();
        }

    }

    /**
     * Adds one delete item, 65 scaled by density wide. onMenuItemClick treats index 0 as delete,
     * so that item must stay first.
     */
    private void createMenu(SwipeMenu menu) {
        SwipeMenuItem deleteMenu = new SwipeMenuItem(getApplicationContext());
        deleteMenu.setBackground(new ColorDrawable(Color.parseColor("#FE6869")));
        deleteMenu.setWidth((int) (65 * getScreenDensity()));
        deleteMenu.setTitle("删除");
        deleteMenu.setTitleSize(14);
        deleteMenu.setTitleColor(Color.parseColor("#FAFAFA"));
        menu.addMenuItem(deleteMenu);
    }

    /**
     * Only rows of view type 0 get a swipe menu; other view types get none.
     */
    private SwipeMenuCreator menuCreator = new SwipeMenuCreator() {
        @Override
        public void create(SwipeMenu menu) {
            switch (menu.getViewType()) {
                case 0:
                    createMenu(menu);
                    break;
                default:
                    break;
            }
        }
    };

    private void addSwipeMenuListeners() {
        swipeMenuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.i(TAG, "addSwipeMenuListeners.onItemClick() : position = " + position + ", id = " + id + ", boxInfos = " + boxInfos);
                if (null != boxInfos) {
                    // Offline rows only show a toast. Online rows start a switch only when their
                    // serial differs from defaultBoxSN, and the non-cancelable dialog started next
                    // is closed by setDefaultBox's callbacks.
                    SBBoxInfo selectBox = boxInfos.get(position);
                    Log.i(TAG, "addSwipeMenuListeners.onItemClick() : selectBox = " + selectBox);
                    if (null != selectBox) {
                        Log.i(TAG, "addSwipeMenuListeners.onItemClick() : mIsOnline = " + selectBox.mIsOnline);
                        if (!selectBox.mIsOnline) {
                            // 获取选中的Sn是否在线
                            LogMgr.getInstance().i(TAG, "The select box is off line.");
                            ToastUtils.show(mContext, "该米奇机器人不在线," + "请检查米奇的网络状态或是选择在线的米奇机器人", Toast.LENGTH_SHORT);
                        } else {
                            Log.i(TAG, "addSwipeMenuListeners.onItemClick() : defaultBoxSN = " + defaultBoxSN + ", selectBox.mSn = " + selectBox.mSn);
                            if (!selectBox.mSn.equals(defaultBoxSN)) {
                                setDefaultBox(selectBox);
                                showProgressDialogCannotCancel("正在切换米奇机器人");
                            }
                        }
                    }
                }
            }
        });

        swipeMenuList.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (menu.getViewType()) {
                    case 0:
                        // delete
                        if (index == 0) {
                            // Index 0 is the delete item from createMenu; the row name goes into
                            // the confirmation text.
                            showDeleteDialog(position, boxInfos.get(position).mName);
                        }
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Only the index is kept for the OK button; delete reads boxInfos again at that index when OK
     * is pressed.
     */
    private void showDeleteDialog(int position, String content) {
        dialog = new NormalDialog(mContext, "删除米奇机器人", "确认删除" + content + "?", "确定", "取消");
        dialog.setOnButtonOkListener(new ButtonOkListener(position));
        dialog.showNormalDialog();
    }

    /**
     * Carries the swiped row index into the dialog's OK callback.
     */
    class ButtonOkListener implements NormalDialog.OnButtonOkListener {
        private int delPosition = -1;

        public ButtonOkListener(int position) {
            delPosition = position;
        }

        @Override
        public void onClick() {
            delete(delPosition);
        }
    }

    /**
     * Socket rows are deleted through SmartSocketBiz after their uniId is found in
     * smartSocketInfos; a miss (-1) closes the dialog and shows a not-found toast. Box rows are
     * unbound on the server with the user's phone as user id.
     */
    private void delete(int position) {
        Log.i(TAG, "delete() : position = " + position);
        showProgressDialogCannotCancel("正在删除...");
        final SBBoxInfo info = boxInfos.get(position);
        Log.i(TAG, "delete() : info.isSmartSocket = " + info.isSmartSocket);
        if (info.isSmartSocket) {
            int position2 = getSmartSocketPosition(info.uniId);
            if (position2 == -1) {
                dismissProgressDialog();
                ToastUtils.show(context, "数据不存在");
                return;
            }
            delete(info, position2, position);
        } else {
            Log.i(TAG, "delete box sn = " + boxInfos.get(position).mSn);
            String sn = boxInfos.get(position).mSn;
            String mobile = UserEntity.getInstance().getUserPhone();
            unBindUser(sn, mobile);
        }
    }


    /**
     * Builds the server envelope: fixed version strings, the static app and robot ids, and the
     * unbind command with the serial and phone. It posts this with the nonce, createdTime, key and
     * privateKey headers from static HomeActivity fields. OkHttp callbacks run off the main
     * thread, so UI feedback goes through mHandler.
     */
    private void unBindUser(String sn, String mobile) {
        JSONObject object = new JSONObject();
        try {
            object.put("appId", HttpPostJsonRequest.REQUEST_HEAD_APPID_VALUE);
            object.put("robotId", HttpPostJsonRequest.REQUEST_HEAD_ROOTID_VALUE);
            object.put("appVersion", "1.9");
            object.put("boxVersion", "1.0.1.51");
            object.put("protocolVersion", "2.0.0.0");
            object.put("osType", "android");
            object.put("userId", mobile);
            object.put("sn", sn);
            JSONObject contentObj = new JSONObject();
            contentObj.put("commandType", "assistantUnbindCmd");
            JSONObject userObj = new JSONObject();
            userObj.put("deviceSN", sn);
            userObj.put("phoneNumber", mobile);
            contentObj.put("UserInfo", userObj);
            object.put("content", contentObj);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i(TAG, "unBindUser() : queryObject.toString() = " + object.toString());

        OkHttpClient okHttpClient = new OkHttpClient();

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody requestBody = RequestBody.create(JSON, object.toString());

        Request request = new Request.Builder().url("http://device-server.example:8680/DeviceServer/app")
                .addHeader("nonce", HomeActivity.mNonce).addHeader("createdTime", HomeActivity.mCreatedTime).addHeader("key", HomeActivity.mKey)
                .addHeader("privateKey", HomeActivity.mPrivateKey).post(requestBody).build();

        Call call = okHttpClient.newCall(request);
        // On success the progress dialog stays open until the getDeviceList called below answers;
        // every failure path posts the delete-failed code, which closes it.
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i(TAG, "unBindUser().onFailure() : exception = " + e.toString());
                mHandler.sendEmptyMessage(HANDLE_DELETE_BOX_FAIL);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res = response.body().string();
                Log.i(TAG, "unBindUser().onResponse() : res = " + res);
                try {
                    JSONObject object = new JSONObject(res);
                    // A missing or non-boolean success field throws JSONException and is treated
                    // as a failure.
                    boolean result = object.getBoolean("success");
                    Log.i(TAG, "unBindUser().onResponse() : result = " + result);
                    if (result) {
                        mHandler.sendEmptyMessage(HANDLE_DELETE_BOX_SUCC);
                        getDeviceList();
                        // 引擎重新获取米奇列表，删除的是默认米奇时重新选择默认米奇
                        AssistantServiceUtils.BoxEngineGetBoxList();
                    } else {
                        mHandler.sendEmptyMessage(HANDLE_DELETE_BOX_FAIL);
                    }
                } catch (JSONException e) {
                    Log.i(TAG, "unBindUser().onResponse() : exception = " + e);
                    mHandler.sendEmptyMessage(HANDLE_DELETE_BOX_FAIL);
                }
            }
        });

    }

    /**
     * Filled together by showSmartSocketList, one entry per built socket; uniIdList feeds the add
     * guide and smartSocketInfos feeds the merged list.
     */
    private ArrayList<UniId> uniIdList;
    private List<SBBoxInfo> smartSocketInfos;

    /**
     * Linear search by UniId.equals, with the argument as receiver, so uniId must be non-null.
     * Returns -1 when the list is null, empty or has no match.
     */
    private int getSmartSocketPosition(UniId uniId) {
        if (smartSocketInfos != null && !smartSocketInfos.isEmpty()) {
            for (int i = 0; i < smartSocketInfos.size(); i++) {
                if (uniId.equals(smartSocketInfos.get(i).uniId)) {
                    return i;
                }
            }
            return -1;
        }
        return -1;
    }

    /**
     * position indexes smartSocketInfos and allPosition indexes boxInfos. The SDK device's access
     * info is read as JSON for deviceID; any failure leaves it null, which gives the not-found
     * toast.
     */
    private void delete(final SBBoxInfo info, final int position, final int allPosition) {
        String deviceId = null;

        try {
            JSONObject jsonObject = new JSONObject(WsSdk.getDevManager().getDevice(info.uniId).getAccessInfo().toString());
            deviceId = jsonObject.getString("deviceID");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (deviceId == null) {
            dismissProgressDialog();
            ToastUtils.show(context, "数据不存在");
        } else {
            SmartSocketBiz.getInstance().deleteDevice(deviceId, new SmartSocketBiz.ISmartSocketCallbk() {

                @Override
                public void onEvent(int type, Object param) {
                    // Both outcomes close the dialog opened in delete(int).
                    dismissProgressDialog();
                    switch (type) {
                        case CALLBACK_TYPE_DELETE_DEVICE_SUCCESS:
                            ToastUtils.show(context, "删除成功");
                            UniId devUniId = info.uniId;
                            try {
                                WsSdk.getDevManager().delete(devUniId);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            uniIdList.remove(devUniId);
                            SBBoxInfo smartInfo = smartSocketInfos.get(position);
                            // An entry is removed only if the one at the saved index still has the
                            // deleted uniId, so a list that changed during the request keeps its
                            // other rows.
                            if (smartInfo.isSmartSocket && smartInfo.uniId.equals(info.uniId)) {
                                smartSocketInfos.remove(position);
                            }
                            SBBoxInfo allInfo = boxInfos.get(allPosition);
                            if (allInfo.isSmartSocket && allInfo.uniId.equals(info.uniId)) {
                                boxInfos.remove(allPosition);
                            }
                            // Refreshes visibility and adapter directly instead of refetching, so
                            // the server list is not queried again.
                            contrlLinkAndSwipeMenuVisible();
                            boxListAdapter.setData(boxInfos);
                            break;
                        case CALLBACK_TYPE_DELETE_DEVICE_EXCEPTION:
                            Exception e = (Exception) param;
                            // Unlike the fetch path, a BaseException here shows its own message
                            // instead of the generic operation-failed string.
                            String msg = getString(com.briroto.R.string.common_operate_fail);
                            if (e instanceof UserIdIsNullException) {
                                msg = "您还没有登录";
                            } else if (e instanceof BaseException) {
                                msg = e.getMessage();
                            }
                            ToastUtils.show(context, msg);
                            break;
                    }
                }
            });
        }
    }

    /**
     * Paired with regObserver; without it the subject would keep notifying a destroyed activity.
     */
    private void unRegister() {
        if (isRegister) {
            ObserverFactory.objectSubject().unregisterObserver(observer);
        }
    }

    @Override
    protected void onDestroy() {
        // unregister observer
        unRegister();
        // Observer removal and adapter close run before super.onDestroy.
        if (boxListAdapter != null) {
            boxListAdapter.close();
        }

        super.onDestroy();
    }

    private IEngineObserver observer = new IEngineObserver(new WeakReference<>(this)) {

        // Each event arrives as an Intent. The list-result branch does not read a list from the
        // intent; on success it re-runs notifyBoxList on the current boxInfos.
        @Override
        protected void onChanged(Object data) {

            Intent intent = (Intent) data;
            Log.i(TAG, "onChanged() : intent.getAction() = " + intent.getAction());

            if (intent.getAction().equals(AssiContacts.BoxAction.RET_ASK_GET_BOX_LIST)) {
                dismissProgressDialog();

                String result = intent.getStringExtra("KEY_RESULT");
                Log.i(TAG, "onChanged(RET_ASK_GET_BOX_LIST) : result = " + result);

                if ("KEY_RESULT_SUCC".equals(result)) {
                    notifyBoxList();
                }
            } else if (intent.getAction().equals(AssiContacts.BoxAction.RET_ASK_BOX_ON_OFF_LINE)) {
                // 用推送的米奇信息更新列表中对应的米奇
                SBBoxInfo boxInfo = (SBBoxInfo) intent.getBundleExtra("KEY_BUNDLE").getSerializable("KEY_BOX_INFO");
                // Every row whose serial matches the pushed SBBoxInfo is replaced by it, then the
                // list is refreshed.
                for (int i = 0; i < boxInfos.size(); i++) {
                    if (boxInfo.mSn.equals(boxInfos.get(i).mSn)) {
                        boxInfos.set(i, boxInfo);
                    }
                }
                notifyBoxList();
            } else if (AssiContacts.BoxAction.RET_ASK_UNBIND_BOX.equals(intent.getAction())) {
                // KEY_RESULT must be present, since equals is called on it. On success the dialog
                // stays open until the engine's list result arrives and closes it.
                if (!intent.getStringExtra("KEY_RESULT").equals("KEY_RESULT_SUCC")) {
                    dismissProgressDialog();
                    ToastUtils.show(mContext, "删除米奇机器人失败");
                } else {
                    LogMgr.getInstance().i(TAG, "解绑米奇机器人成功，重新获取米奇机器人列表");
                    getBoxList();
                }
            } else if (intent.getAction().equals(AssiContacts.BoxAction.RET_ASK_SWITCH_DEFAULT_BOX)) {
                // On success the adapter highlight and defaultBoxSN follow BoxEntity's selected
                // serial, and the robotId mapping and push reconnect repeat the steps in
                // notifyBoxList.
                dismissProgressDialog();

                String result = intent.getStringExtra("KEY_RESULT");
                Log.i(TAG, "onChanged(RET_ASK_SWITCH_DEFAULT_BOX) : result = " + result);

                if ("KEY_RESULT_SUCC".equals(result)) {
                    String boxSN = BoxEntity.getInstance().getSelBoxSN();
                    Log.i(TAG, "onChanged(RET_ASK_SWITCH_DEFAULT_BOX) : boxSN = " + boxSN);
                    boxListAdapter.setDefaultBoxSn(boxSN);
                    defaultBoxSN = boxSN;

                    if (boxSN.contains("DQMQ")) {
                        Log.i(TAG, "onChanged(RET_ASK_SWITCH_DEFAULT_BOX) : tag01 DQMQ");
                        HttpPostJsonRequest.REQUEST_HEAD_ROOTID_VALUE = "YOUR_ROBOT_ID_DQMQ";
                    } else if (boxSN.contains("DQMN")) {
                        Log.i(TAG, "onChanged(RET_ASK_SWITCH_DEFAULT_BOX) : tag02 DQMN");
                        HttpPostJsonRequest.REQUEST_HEAD_ROOTID_VALUE = "YOUR_ROBOT_ID_DQMN";
                    } else if (boxSN.contains("DQDB")) {
                        Log.i(TAG, "onChanged(RET_ASK_SWITCH_DEFAULT_BOX) : tag03 DQDB");
                        HttpPostJsonRequest.REQUEST_HEAD_ROOTID_VALUE = "YOUR_ROBOT_ID_DQDB";
                    } else if (boxSN.contains("DQSP")) {
                        Log.i(TAG, "onChanged(RET_ASK_SWITCH_DEFAULT_BOX) : tag04 DQSP");
                        HttpPostJsonRequest.REQUEST_HEAD_ROOTID_VALUE = "YOUR_ROBOT_ID_DQSP";
                    }

                    HomeActivity.getInstance().reConnectMPush();

                    if (!BoxEntity.getInstance().defBoxIsOnLine(boxInfos, defaultBoxSN)) {

                    }
                }
            }

        }
    };

    // Handler
    private final static int HANDLE_GET_BOX_LIST_SUCC = 10;
    /**
     * Message codes for mHandler's switch; OkHttp callbacks post these so that toasts and list
     * updates run on the handler's thread.
     */
    private final static int HANDLE_DELETE_BOX_SUCC = 51;
    private final static int HANDLE_DELETE_BOX_FAIL = 52;
    private final static int HANDLE_GET_BOX_LIST_SUCC_TIP = 61;
    private final static int HANDLE_GET_BOX_LIST_SUCC_NULL = 63;
    private final static int HANDLE_SWITCH_DEFAULT_BOX_SUCC = 71;
    private final static int HANDLE_SWITCH_DEFAULT_BOX_FAIL = 72;

    private final static int HANDLE_GET_BOX_LIST_FAIL = 62;

    /**
     * Created with the no-argument constructor while the activity is built, so it binds to that
     * thread's looper; list and adapter changes from HTTP results happen here.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            Log.i(TAG, "mHandler.handleMessage() : msg.what = " + msg.what);

            switch (msg.what) {
                case HANDLE_GET_BOX_LIST_SUCC:
                    // Replaces the whole list with the server result; notifyBoxList then adds the
                    // socket rows back.
                    boxInfos = (List<SBBoxInfo>) msg.obj;
                    notifyBoxList();
                    break;
                case HANDLE_DELETE_BOX_FAIL:
                    dismissProgressDialog();
                    ToastUtils.show(mContext, "删除失败");
                    break;
                // Only a toast; the dialog is closed by the list refetch that the unbind success
                // starts.
                case HANDLE_DELETE_BOX_SUCC:
                    ToastUtils.show(mContext, "删除成功");
                    break;
                case HANDLE_GET_BOX_LIST_SUCC_TIP:
                    ToastUtils.show(mContext, "设备列表获取成功");
                    break;
                case HANDLE_GET_BOX_LIST_FAIL:
                    ToastUtils.show(mContext, "设备列表获取失败");
                    break;
                case HANDLE_GET_BOX_LIST_SUCC_NULL:
                    ToastUtils.show(mContext, "未查询到已绑定设备");
                    break;
                case HANDLE_SWITCH_DEFAULT_BOX_SUCC:
                    ToastUtils.show(mContext, "设备切换成功");
                    // Re-runs the merge and the robotId mapping with the serial that setDefaultBox
                    // stored in BoxEntity.
                    notifyBoxList();
                    break;
                case HANDLE_SWITCH_DEFAULT_BOX_FAIL:
                    ToastUtils.show(mContext, "设备切换失败");
                    break;
            }
        }
    };

    /**
     * Requests the user's boxes with the get-devices command, using the phone as user id and empty
     * serial and version fields. The reply's content.BoxsInfo array becomes SBBoxInfo rows, which
     * are posted to mHandler as HANDLE_GET_BOX_LIST_SUCC.
     */
    private void getDeviceList() {
        JSONObject object = new JSONObject();
        try {
            object.put("protocolVersion", "2.0.0.0");
            object.put("appId", HttpPostJsonRequest.REQUEST_HEAD_APPID_VALUE);
            object.put("robotId", HttpPostJsonRequest.REQUEST_HEAD_ROOTID_VALUE);
            object.put("userId", UserEntity.getInstance().getUserPhone());
            object.put("sn", "");
            object.put("boxVersion", "");
            object.put("appVersion", "");
            object.put("osType", "android");
            JSONObject contentObj = new JSONObject();
            contentObj.put("commandType", "assistantGetDevicesCmd");
            JSONObject userObj = new JSONObject();
            userObj.put("userName", "");
            userObj.put("userId", UserEntity.getInstance().getUserPhone());
            contentObj.put("UserInfo", userObj);
            object.put("content", contentObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i(TAG, "getDeviceList() : object.toString() = " + object.toString());

        OkHttpClient okHttpClient = new OkHttpClient();

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody requestBody = RequestBody.create(JSON, object.toString());

        Request request = new Request.Builder().url("http://device-server.example:8680/DeviceServer/app")
                .addHeader("nonce", HomeActivity.mNonce).addHeader("createdTime", HomeActivity.mCreatedTime).addHeader("key", HomeActivity.mKey)
                .addHeader("privateKey", HomeActivity.mPrivateKey).post(requestBody).build();

        Call call = okHttpClient.newCall(request);
        // Runs off the main thread, where the dialog is closed and a result code is posted; the
        // parsed list is applied only on the handler's thread.
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i(TAG, "getDeviceList().onFailure() : exception = " + e.toString());
                BoxAssistantActivity.this.dismissProgressDialog();
                mHandler.sendEmptyMessage(HANDLE_GET_BOX_LIST_FAIL);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                BoxAssistantActivity.this.dismissProgressDialog();
                String res = response.body().string();
                Log.i(TAG, "getDeviceList().onResponse() : res = " + res);
                BoxAssistantActivity.this.dismissProgressDialog();
                List<SBBoxInfo> newBoxInfos = new ArrayList<SBBoxInfo>();
                try {
                    JSONObject object = new JSONObject(res);
                    JSONArray boxsArray = object.getJSONObject("content").getJSONArray("BoxsInfo");
                    Log.i(TAG, "getDeviceList().onResponse() : boxsArray.length() = " + boxsArray.length());
                    // On an empty array the return still runs the finally block, and newBoxInfos
                    // is an empty list there, so HANDLE_GET_BOX_LIST_SUCC is also posted and
                    // clears the rows.
                    if (boxsArray.length() <= 0) {
                        mHandler.sendEmptyMessage(HANDLE_GET_BOX_LIST_SUCC_NULL);
                        return;
                    }
                    for (int i = 0; i < boxsArray.length(); i++) {
                        JSONObject boxObject = boxsArray.getJSONObject(i);
                        SBBoxInfo boxInfo = new SBBoxInfo();
                        boxInfo.mSn = boxObject.getString("boxSN");
                        boxInfo.mName = boxObject.getString("nickName");
                        boxInfo.mEnvironment = boxObject.getString("environment");
                        boxInfo.mSsid = boxObject.getString("ssid");
                        boxInfo.mLevel = boxObject.getString("appLevel");
                        // Case-insensitive, so any state other than "online" in some casing counts
                        // as offline; a missing field throws and fails the whole response.
                        if (boxObject.getString("boxState").equalsIgnoreCase("Online")) {
                            boxInfo.mIsOnline = true;
                        } else {
                            boxInfo.mIsOnline = false;
                        }
                        boxInfo.mIsDefaultDevice = boxObject.getBoolean("isCurrentDefault");

                        // Each row flagged as default updates BoxEntity and defaultBoxSN, so when
                        // several are flagged the last one wins.
                        if (boxInfo.mIsDefaultDevice) {
                            BoxEntity.getInstance().setSelBoxInfo(boxInfo.mSn, boxInfo.mName, boxInfo.mIsOnline);
                            defaultBoxSN = boxInfo.mSn;
                        }

                        JSONArray userInfoArray = boxObject.getJSONArray("UserInfo");
                        ArrayList<SBUserInfo> userInfo = new ArrayList<SBUserInfo>();
                        Log.i(TAG, "getDeviceList().onResponse() : userInfoArray.length() = " + userInfoArray.length());
                        for (int j = 0; j < userInfoArray.length(); j++) {
                            SBUserInfo userInfoItem = new SBUserInfo();
                            userInfoItem.mUserName = userInfoArray.getJSONObject(j).getString("userName");
                            userInfoItem.mPhoneNum = userInfoArray.getJSONObject(j).getString("phoneNumber");
                            userInfoItem.mUserID = userInfoArray.getJSONObject(j).getString("userId");
                            userInfo.add(userInfoItem);
                        }
                        boxInfo.mUserInfo = userInfo;
                        newBoxInfos.add(boxInfo);
                    }
                } catch (JSONException e) {
                    Log.i(TAG, "getDeviceList().onResponse() : exception = " + e);
                    // Nulling the list stops the finally block from posting a success for a
                    // half-parsed response.
                    newBoxInfos = null;
                    mHandler.sendEmptyMessage(HANDLE_GET_BOX_LIST_FAIL);
                    return;
                } finally {
                    if (newBoxInfos != null) {
                        mHandler.obtainMessage(HANDLE_GET_BOX_LIST_SUCC, newBoxInfos).sendToTarget();
                    }
                }
            }
        });
    }

    /**
     * Sends the set-default command for the tapped row. On success it updates defaultBoxSN,
     * creates the module engine for that serial and records the selection in BoxEntity before the
     * handler refreshes the list.
     */
    private void setDefaultBox(SBBoxInfo boxInfo) {
        JSONObject object = new JSONObject();
        try {
            object.put("protocolVersion", "2.0.0.0");
            object.put("appId", HttpPostJsonRequest.REQUEST_HEAD_APPID_VALUE);
            object.put("robotId", HttpPostJsonRequest.REQUEST_HEAD_ROOTID_VALUE);
            object.put("userId", UserEntity.getInstance().getUserPhone());
            object.put("sn", boxInfo.mSn);
            object.put("boxVersion", "");
            object.put("appVersion", "");
            object.put("osType", "android");
            JSONObject contentObj = new JSONObject();
            contentObj.put("commandType", "assistantSetUserDefaultBoxCmd");
            contentObj.put("userName", UserEntity.getInstance().getUserPhone());
            contentObj.put("phoneNumber", UserEntity.getInstance().getUserPhone());
            object.put("content", contentObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i(TAG, "setDefaultBox() : object.toString() = " + object.toString());

        OkHttpClient okHttpClient = new OkHttpClient();

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody requestBody = RequestBody.create(JSON, object.toString());

        Request request = new Request.Builder().url("http://device-server.example:8680/DeviceServer/app")
                .addHeader("nonce", HomeActivity.mNonce).addHeader("createdTime", HomeActivity.mCreatedTime).addHeader("key", HomeActivity.mKey)
                .addHeader("privateKey", HomeActivity.mPrivateKey).post(requestBody).build();

        Call call = okHttpClient.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i(TAG, "setDefaultBox().onFailure() : exception = " + e.toString());
                BoxAssistantActivity.this.dismissProgressDialog();
                mHandler.sendEmptyMessage(HANDLE_SWITCH_DEFAULT_BOX_FAIL);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                BoxAssistantActivity.this.dismissProgressDialog();
                String res = response.body().string();
                Log.i(TAG, "setDefaultBox().onResponse() : res = " + res);
                BoxAssistantActivity.this.dismissProgressDialog();
                try {
                    JSONObject object = new JSONObject(res);
                    boolean success = object.getBoolean("success");
                    if (success) {
                        // The order matters: BoxEntity must hold the new serial before
                        // HANDLE_SWITCH_DEFAULT_BOX_SUCC runs notifyBoxList, which reads it.
                        defaultBoxSN = boxInfo.mSn;
                        AssistantServiceUtils.CreateModuleEngineByDefaultBox(boxInfo.mSn);
                        BoxEntity.getInstance().setSelBoxInfo(boxInfo.mSn, boxInfo.mName, boxInfo.mIsOnline);
                        mHandler.sendEmptyMessage(HANDLE_SWITCH_DEFAULT_BOX_SUCC);
                    } else {
                        mHandler.sendEmptyMessage(HANDLE_SWITCH_DEFAULT_BOX_FAIL);
                    }
                } catch (Exception e) {
                    Log.i(TAG, "setDefaultBox().onResponse() : exception = " + e);
                    mHandler.sendEmptyMessage(HANDLE_SWITCH_DEFAULT_BOX_FAIL);

                    return;
                }
            }
        });
    }
}
