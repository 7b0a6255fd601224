/*
 * Lists the reminders stored on one box and offers an edit mode for selecting and deleting several
 * at once. onCreate reads the box serial from an intent extra and finishes if it is null or empty;
 * otherwise it builds the views, registers the observer and requests the list through the
 * assistant service. A successful list result replaces the adapter data and shows or hides the
 * edit button. The title button switches the adapter between old_type and new_type and shows or
 * hides the bottom bar, while select-all and delete are handed to the adapter. The observer is
 * unregistered in onDestroy.
 */
package com.callator.smart360.assistant.devicemanager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.callator.smart360.assistant.AssiBaseActivity;
import com.callator.smart360.assistant.common.AssiContacts;
import com.callator.smart360.assistant.model.observer.IEngineObserver;
import com.callator.smart360.assistant.model.observer.ObserverFactory;
import com.callator.smart360.assistant.model.service.AssistantServiceUtils;
import com.callator.smart360.util.LogMgr;
import com.callator.smart360.view.fragment.util.ToastUtil3;
import com.briroto.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class BoxRemindActivity extends AssiBaseActivity {
    private final String TAG = BoxRemindActivity.class.getSimpleName();
    private ListView mListView;
    private BoxRemindAdapter mAdapter;
    private LinearLayout back;
    private TextView detail;
    /**
     * Null until the first successful list result, so the adapter starts with no data.
     */
    private ArrayList<SBRemindInfo> mItemData;
    private String boxSN;
    private LinearLayout mBottom;
    private TextView mSelectAllBtn;

    /**
     * 重载父类OnCreate
     *
     * @param arg0 保存的实例状态
     */
    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.assi_activity_remind);
        getDataFromParent();
    }

    private void getDataFromParent() {
        boxSN = this.getIntent().getStringExtra("KEY_BOX_INFO_SN");

        // Nothing is built and no request is sent without a box serial.
        if (boxSN == null || boxSN.length() <= 0) {
            finish();
            return;
        }
        initView();
    }

    /**
     * 个控件的初始化，和监听
     */
    private void initView() {
        back = (LinearLayout) findViewById(R.id.title_left_iv);
        back.setOnClickListener(this);
        detail = (TextView) findViewById(R.id.title_right_tv_btn);
        detail.setOnClickListener(this);
        mListView = (ListView) findViewById(R.id.assi_mrd_list);
        mAdapter = new BoxRemindAdapter(BoxRemindActivity.this, mItemData);
        mListView.setAdapter(mAdapter);
        mBottom = (LinearLayout) findViewById(R.id.assi_mrd_bottom_parent);
        mSelectAllBtn = (TextView) findViewById(R.id.assi_mrd_select_all);
        mSelectAllBtn.setOnClickListener(this);
        findViewById(R.id.assi_mrd_delete).setOnClickListener(this);

        initData();
    }

    private void initData() {
        // Registers before sending the request, so the asynchronous reply has a listener.
        regObserver();

        AssistantServiceUtils.BoxEngineGetRemindList(boxSN);
    }

    /**
     * 控件的点击事件触发操作
     *
     * @param view 监听对象
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.title_left_iv) {//返回
            finish();
        } else if (id == R.id.title_right_tv_btn) {//右上角编辑链接
            // Passes the adapter's current mode so the button can switch to the other one.
            rightBtnClick(mAdapter.getItemType());
        } else if (id == R.id.assi_mrd_select_all) {
            // Toggles between selecting every item and selecting none, based on the adapter's
            // current state.
            mAdapter.selectAllItem(!mAdapter.isSelectAll());
        } else if (id == R.id.assi_mrd_delete) {
            mAdapter.deleteEvent();
        }
    }

    /**
     * 公告传递注册的回调方法，当有业务返回是，即在方法中处理数据，如业务是否成功，如需要则返回是错误原因
     */
    private IEngineObserver observer = new IEngineObserver(new WeakReference<Object>(BoxRemindActivity.this)) {
        @Override
        protected void onChanged(Object data) {
            Intent onChangeIntent = (Intent) data;
            String action = onChangeIntent.getAction();
            LogMgr.getInstance().i(TAG, "[onChanged] :: action = " + action);
            if (AssiContacts.BoxAction.RET_ASK_GET_REMIND_LIST.equals(action)) {
                String result = onChangeIntent.getStringExtra("KEY_RESULT");
                // Any other result leaves the list and the buttons unchanged.
                if ("KEY_RESULT_SUCC".equals(result)) {
                    ArrayList<SBRemindInfo> tempList = onChangeIntent.getParcelableArrayListExtra("KEY_BOX_REMIND_LIST");
                    // An empty list shows a toast and hides the edit button with INVISIBLE, which
                    // keeps its space in the title bar.
                    if (tempList.size() <= 0) {
                        ToastUtil3.showToast(BoxRemindActivity.this, "当前没有备忘，请语音添加");
                        detail.setVisibility(View.INVISIBLE);
                    } else {
                        detail.setVisibility(View.VISIBLE);
                    }
                    if (mItemData != null) {
                        mItemData.clear();
                    }
                    // The adapter gets a fresh copy in old_type mode, so each reload shows the
                    // plain, non-edit list.
                    mItemData = new ArrayList<SBRemindInfo>(tempList);
                    mAdapter.setData(mItemData, mAdapter.old_type);
                }
        } else if (AssiContacts.BoxAction.RET_ASK_DELETE_REMIND.equals(action)) {

            }
        }
    };

    private void regObserver() {
        List<String> events = new ArrayList<String>();
        events.add(AssiContacts.BoxAction.RET_ASK_GET_REMIND_LIST);
        events.add(AssiContacts.BoxAction.RET_ASK_DELETE_REMIND);
        ObserverFactory.objectSubject().registerObserver(observer, events);
    }

    /**
     * 点击编辑触发，根据不同状态，修改item中checkbox的可见性
     *
     * @param mAdapterMec 当前列表的状态
     */
    private void rightBtnClick(int mAdapterMec) {
        // old_type is the normal list: switching to new_type relabels the button, puts the items
        // in selection mode and shows the bottom bar; the else branch reverses all three.
        if (mAdapterMec == mAdapter.old_type) {
            detail.setText("取消");
            mAdapter.changeStatue(mAdapter.new_type);
            mBottom.setVisibility(View.VISIBLE);

        } else {
            detail.setText("删除");
            mAdapter.changeStatue(mAdapter.old_type);
            mBottom.setVisibility(View.GONE);
        }
    }

    public String getBoxSN() {
        return boxSN;
    }

    @Override
    protected void onDestroy() {
        // Stops results from reaching this activity after it is destroyed.
        ObserverFactory.objectSubject().unregisterObserver(observer);
        super.onDestroy();
    }
}
