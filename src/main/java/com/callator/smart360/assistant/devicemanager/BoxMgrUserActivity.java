/*
 * Lists the users bound to one box and lets the maintainer unbind a user by swiping a row. Startup
 * builds the list, registers an observer for unbind results and box online/offline updates, then
 * loads the serialized user list and box serial number from the launching intent's bundle. A
 * deletion runs from the swipe menu to a confirmation dialog to delete(), which records the row
 * index and user id in fields and sends the unbind request. The observer reads those fields when
 * the result arrives, and it replaces the whole list when an update for the same box comes in. The
 * observer is unregistered in onDestroy.
 */
package com.callator.smart360.assistant.devicemanager;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.callator.smart360.assistant.AssiBaseActivity;
import com.callator.smart360.assistant.common.AssiContacts;
import com.callator.smart360.assistant.entity.BoxEntity;
import com.callator.smart360.assistant.model.observer.IEngineObserver;
import com.callator.smart360.assistant.model.observer.ObserverFactory;
import com.callator.smart360.assistant.model.service.AssistantServiceUtils;
import com.callator.smart360.assistant.view.NormalDialog;
import com.callator.smart360.model.user.UserEntity;
import com.callator.smart360.util.LogMgr;
import com.callator.smart360.util.ToastUtils;
import com.callator.swipemenulistview.SwipeMenu;
import com.callator.swipemenulistview.SwipeMenuCreator;
import com.callator.swipemenulistview.SwipeMenuItem;
import com.callator.swipemenulistview.SwipeMenuListView;
import com.briroto.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class BoxMgrUserActivity extends AssiBaseActivity {
	private final String TAG = BoxMgrUserActivity.class.getSimpleName();

    private Context mContext;
    private SwipeMenuListView swipeMenuList = null;
    private List<SBUserInfo> userInfos = null;
    private LinearLayout back;
    private String boxSN = null;
    private UserListAdaper swipeMenuAdapter = null;
    /**
     * Set only after regObserver succeeds, so unRegister does not unregister an observer that was
     * never added.
     */
    private boolean isRegister = false;
    /**
     * Shared between delete() and the observer: -1 here and null in delUserId mean no deletion is
     * pending, otherwise they name the row in userInfos awaiting the unbind result.
     */
    private int delPosition = -1;
    private String delUserId = null;
    private NormalDialog dialog = null;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.assi_activity_box_mgr_user);
        initView();
    }

    private void initView() {
        mContext = this;
        // The adapter must exist before initData calls setData, and the observer is registered
        // before any data is loaded.
        initSwipeMenu();
        regObserver();
        initData();
    }

    private void initSwipeMenu() {
        back = (LinearLayout) findViewById(R.id.title_left_iv);
        back.setOnClickListener(this);
        swipeMenuList = (SwipeMenuListView) findViewById(R.id.assi_box_SwipeMenu_list);
        // A transparent selector, so pressed rows show no highlight.
        swipeMenuList.setSelector(new ColorDrawable(0));
        // Starts with no data, which initData supplies right after.
        swipeMenuAdapter = new UserListAdaper(mContext, null);
        swipeMenuList.setAdapter(swipeMenuAdapter);
        swipeMenuList.setMenuCreator(menuCreator);
        addSwipeMenuListeners();
    }

    private void initData() {
        // An empty list is the fallback used if the intent carries no bundle and getDataFromIntent
        // returns early.
        userInfos = new ArrayList<SBUserInfo>();
        getDataFromIntent();
        swipeMenuAdapter.setData(userInfos);
    }

    private void getDataFromIntent() {
        Bundle bundle = this.getIntent().getBundleExtra("KEY_BUNDLE");
        if (bundle == null) {
            // Finishing here still lets initData pass the empty list to the adapter.
            finish();
            return;
        }
        // Replaces the empty list with the one serialized by the launching screen.
        userInfos = (List<SBUserInfo>) bundle.getSerializable("KEY_USER_INFO_LIST");
        boxSN = bundle.getString("KEY_BOX_INFO_SN");
        setCurrBoxSN(boxSN);
        LogMgr.getInstance().i(TAG, "select box sn = " + boxSN);
    }

    @Override
    public void onClick(View arg0) {
        if (arg0.getId() == R.id.title_left_iv) {
            finish();
        }
    }

    /**
     * Receives Intents from the observer subject, and the intent action selects the branch; the
     * activity is held only weakly.
     */
    private IEngineObserver observer = new IEngineObserver(new WeakReference<Object>(this)) {
        @Override
        protected void onChanged(Object data) {
            Intent intent = (Intent) data;
            LogMgr.getInstance().i(TAG, "action name = " + intent.getAction());
            // The progress dialog shown by delete() is dismissed on success and on failure alike,
            // and a failure only shows a toast.
            if (intent.getAction().equals(AssiContacts.BoxAction.RET_ASK_UNBIND_BOX)) {
                dismissProgressDialog();
                String result = intent.getStringExtra("KEY_RESULT");
                if (!"KEY_RESULT_SUCC".equals(result)) {
                    ToastUtils.show(mContext, "删除用户失败！");
                } else {
                    // Removes the row captured when the deletion was requested; -1 means no row to
                    // remove.
                    if (delPosition != -1) {
                        userInfos.remove(delPosition);
                        swipeMenuAdapter.setData(userInfos);
                    }
                    if (delUserId != null) {
                        // The numeric login id is turned into a string so it can be compared with
                        // the string user id; unbinding yourself marks this box as unbound in
                        // BoxEntity.
                        String logingUserId = "" + UserEntity.getInstance().getUserId();
                        if (logingUserId.equals(delUserId)) {
                            BoxEntity.getInstance().selfIsUnbind(boxSN);
                        }
                        delUserId = null;
                    }
                }
            } else if (intent.getAction().equals(AssiContacts.BoxAction.RET_ASK_BOX_ON_OFF_LINE)) {
                Bundle bundle = intent.getBundleExtra("KEY_BUNDLE");
                if (bundle == null) {
                    LogMgr.getInstance().e(TAG, "bundle is null");
                    return;
                }
                SBBoxInfo boxInfo = (SBBoxInfo) bundle.getSerializable("KEY_BOX_INFO");
                if (boxInfo == null) {
                    LogMgr.getInstance().e(TAG, "boxInfo is null");
                    return;
                }
                // Updates for any other box are ignored.
                if (!boxSN.equals(boxInfo.mSn)) return;
                ArrayList<SBUserInfo> temp = boxInfo.mUserInfo;
                if (temp != null) {
                    userInfos = temp;
                    // A pending delete keeps pointing at the same user in the new list.
                    if (delPosition != -1) {
                        delPosition = -1;
                        // Searches the new list by user id. For example, a pending delete of user
                        // u7 at index 2 becomes index 0 if u7 is now first; if u7 is absent,
                        // delPosition stays -1 and a later success removes no row.
                        for (int i = 0; delUserId != null && i < temp.size(); i++) {
                            if (temp.get(i) != null && delUserId.equals(temp.get(i).mUserID)) {
                                delPosition = i;
                                break;
                            }
                        }
                    }
                    swipeMenuAdapter.setData(userInfos);
                }
            }

        }
    };

    /**
     * 注册
     */
    private void regObserver() {
        // Only these two actions reach onChanged.
        List<String> events = new ArrayList<String>();
        events.add(AssiContacts.BoxAction.RET_ASK_UNBIND_BOX);
        events.add(AssiContacts.BoxAction.RET_ASK_BOX_ON_OFF_LINE);
        ObserverFactory.objectSubject().registerObserver(observer, events);
        isRegister = true;
    }

    private SwipeMenuCreator menuCreator = new SwipeMenuCreator() {

        @Override
        public void create(SwipeMenu menu) {
            // Only rows of view type 0 get the delete item; other types get an empty menu.
            switch (menu.getViewType()) {
                case 0:
                    createMenu(menu);
                    break;
                default:
                    break;
            }
        }
    };

    private void createMenu(SwipeMenu menu) {
        SwipeMenuItem deleteMenu = new SwipeMenuItem(getApplicationContext());
        deleteMenu.setBackground(new ColorDrawable(Color.parseColor("#FE6869")));
        // Converts 65 dp to pixels, for example 130 px at density 2.0.
        deleteMenu.setWidth((int) (65 * getScreenDensity()));
        deleteMenu.setTitle("删除");
        deleteMenu.setTitleSize(14);
        deleteMenu.setTitleColor(Color.parseColor("#FAFAFA"));

        menu.addMenuItem(deleteMenu);
    }

    private void addSwipeMenuListeners() {

        swipeMenuList.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // The only item on a type-0 menu is delete at index 0, so it opens the
                // confirmation dialog with that user's name.
                switch (menu.getViewType()) {
                    case 0:
                        switch (index) {
                            case 0:
                                showDeleteDialog(position, userInfos.get(position).mUserName);
                                break;
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    private void showDeleteDialog(int position, String content) {
        // Arguments are the title, the message with the user name inserted, then the confirm and
        // cancel labels.
        dialog = new NormalDialog(mContext, "删除用户", "确认删除" + content + "?", "确定", "取消");
        dialog.setOnButtonOkListener(new ButtonOkListener(position));
        dialog.showNormalDialog();
    }

    /**
     * Captures the row index when the dialog opens; its own delPosition field shadows the
     * activity's field, which is set only when delete() runs.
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

    private void delete(int position) {
        // Stored for the observer, which removes this row once the unbind succeeds.
        delPosition = position;
        SBUserInfo userInfo = userInfos.get(position);
        if (userInfo == null) {
            LogMgr.getInstance().i(TAG, "User information is null.");
            return;
        }
        String userId = userInfo.mUserID;
        LogMgr.getInstance().i(TAG, "delete user user'id is " + userId);
        // A null or empty user id or box serial shows a toast and sends no request.
        if (userId == null || userId.equals("")) {
            ToastUtils.show(mContext, "用户信息错误");
            return;
        }
        if (boxSN == null || boxSN.equals("")) {
            ToastUtils.show(mContext, "米奇机器人信息错误");
            return;
        }
        LogMgr.getInstance().i(TAG, "delect box sn = " + boxSN);
        // Cannot be cancelled by the user; only the observer's unbind-result branch dismisses it.
        showCannotCancelProgressDialog("正在删除 " + userInfo.mUserName);
        // Set just before the request so the observer can check whether the unbound user is the
        // logged-in one.
        delUserId = userId;
        AssistantServiceUtils.BoxEngineUnbind(userId, boxSN);
    }

    private void unRegister() {
        if (isRegister) {
            ObserverFactory.objectSubject().unregisterObserver(observer);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters before the base class tears down, so no result is delivered to a destroyed
        // activity.
        unRegister();
        super.onDestroy();
    }
}
