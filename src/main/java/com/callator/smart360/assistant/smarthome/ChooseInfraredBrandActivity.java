/*
 * Shows a letter-indexed list of device brands passed in by the caller and, on a tap, opens the
 * model-selection screen for that brand. Startup runs getDataFromParent, then initView, then
 * initData: the received device list becomes SortDeviceInfo entries, each keyed by one letter or
 * "#", which are sorted and handed to the inner adapter. A side letter bar jumps the list to the
 * first entry of a touched letter. After a brand is opened, an observer is registered so that a
 * successful-add event closes this screen; onDestroy unregisters it.
 */
package com.callator.smart360.assistant.smarthome;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.callator.smart360.assistant.AssiBaseActivity;
import com.callator.smart360.assistant.common.AssiContacts;
import com.callator.smart360.assistant.common.AssiUtils;
import com.callator.smart360.assistant.common.CharacterParser;
import com.callator.smart360.assistant.devicemanager.SBDeviceInfo;
import com.callator.smart360.assistant.devicemanager.SortDeviceInfo;
import com.callator.smart360.assistant.model.observer.IEngineObserver;
import com.callator.smart360.assistant.model.observer.ObserverFactory;
import com.callator.smart360.base.BaseActivity;
import com.callator.smart360.util.LogMgr;
import com.callator.smart360.util.ToastUtils;
import com.callator.smart360.view.customview.MyLetterListView;
import com.briroto.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ChooseInfraredBrandActivity extends AssiBaseActivity implements AdapterView.OnItemClickListener,
        MyLetterListView.OnTouchingLetterChangedListener {

    private final String TAG = ChooseInfraredBrandActivity.class.getSimpleName();

    private Context mContext;

    private ListView mBrandList = null;
    private MyLetterListView mLetterList = null;
    private InfraredBrandAdapter brandAdapter = null;
    /**
     * Raw brand list from the intent bundle; getSortDevList turns it into mSortDevListData, whose
     * sorted order also drives onItemClick lookups.
     */
    private ArrayList<SBDeviceInfo> mDeviceListData = null;
    private ArrayList<SortDeviceInfo> mSortDevListData = null;
    private String mSelRoomId;
    private String mRoomControllerId;

    private CharacterParser mCharParser = null;

    /**
     * Set only by regObserver, so onDestroy unregisters the observer only if it was registered.
     */
    private boolean isRegister = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.assi_activity_choose_dev_brand);
        getDataFromParent();
    }

    /**
     * Each failed check ends the activity before initView runs: a missing bundle, a null or empty
     * device list (which also shows a toast), or room parameters rejected by checkParamIsValid.
     */
    private void getDataFromParent() {
        mContext = this;
        Intent intent = getIntent();
        if (intent == null) {
            finish();
        }

        Bundle bundle = intent.getBundleExtra("KEY_BUNDLE");
        if (bundle == null) {
            finish();
        } else {
            mDeviceListData = bundle.getParcelableArrayList("KEY_APP_DEV_INFO_LIST");
            if (mDeviceListData == null || mDeviceListData.size() <= 0) {
                ToastUtils.show(mContext, "没有支持该设备的品牌");
                finish();
            } else {
                mSelRoomId = bundle.getString("roomID");
                mRoomControllerId = bundle.getString("ROOM_CONTROLLER_ID");

                // Both ids are forwarded unchanged to the model screen in searchDeviceModel, so
                // they are validated here, once.
                if (!AssiUtils.getInstance().checkParamIsValid(mSelRoomId, mRoomControllerId)) {
                    LogMgr.getInstance().i(TAG, "mSelRoomId = " + mSelRoomId + " mRoomRedSatelliteId = " + mRoomControllerId);
                    finish();
                } else {
                    LogMgr.getInstance().i(TAG, "mSelRoomId = " + mSelRoomId + " mRoomRedSatelliteId = " + mRoomControllerId);
                    initView();
                }
            }
        }
    }

    /**
     * The adapter starts empty (a null list becomes an empty copy) and is filled only when
     * initData calls setData.
     */
    private void initView() {
        initTitle("返回", "品牌选择");
        mLetterList = (MyLetterListView) findViewById(R.id.choose_dev_brand_litter_liv);
        mBrandList = (ListView) findViewById(R.id.choose_dev_brand_liv);
        brandAdapter = new InfraredBrandAdapter(mContext, null);
        mBrandList.setAdapter(brandAdapter);
        mBrandList.setOnItemClickListener(this);
        mLetterList.setOnTouchingLetterChangedListener(this);

        initData();

    }

    /**
     * The order matters: mCharParser must exist before getSortDevList uses it, and the list must
     * be sorted before setData copies it. Otherwise the adapter positions would not match
     * mSortDevListData.
     */
    private void initData() {
        mCharParser = new CharacterParser();
        getSortDevList();
        Collections.sort(mSortDevListData, comparator);
        brandAdapter.setData(mSortDevListData);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
        case R.id.title_left_btn:
            finish();
            break;

        default:
            break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter holds a copy of the already sorted mSortDevListData, so a row position
        // indexes the same entry here.
        SBDeviceInfo device = mSortDevListData.get(position).mDeviceInfo;
        searchDeviceModel(device);
    }

    @Override
    public void onTouchingLetterChanged(String s) {
        // The adapter compares the char code of the touched letter, for example 'B' = 66, with
        // each entry's first key char. The result -1 means no brand falls under that letter, and
        // the list stays where it is.
        int position = brandAdapter.getPositionForSection(s.charAt(0));
        if (position != -1) {
            mBrandList.setSelection(position);
        }
    }

    /**
     * The model screen gets the chosen device plus the same room id and controller id under the
     * keys this screen itself reads.
     */
    private void searchDeviceModel(SBDeviceInfo device) {
        Intent intent = new Intent(mContext, ChooseInfraredModelActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("KEY_APP_DEV_INFO", device);
        bundle.putString("roomID", mSelRoomId);
        bundle.putString("ROOM_CONTROLLER_ID", mRoomControllerId);
        intent.putExtra("KEY_BUNDLE", bundle);
        mContext.startActivity(intent);
        // Registration happens when a brand is opened, so a success event while the model screen
        // is in front also finishes this brand screen.
        regObserver();
    }

    private void regObserver() {
        List<String> events = new ArrayList<String>();
        events.add(AssiContacts.AppAction.RET_ASK_ADD_INFRARED_DEV_SUCC);

        ObserverFactory.objectSubject().registerObserver(observer, events);
        isRegister = true;
    }

    private void getSortDevList() {
        mSortDevListData = new ArrayList<SortDeviceInfo>();

        LogMgr.getInstance().i(TAG, "The device list size = " + mDeviceListData.size());

        // An entry whose getSelling result is null or empty is skipped entirely, so the sorted
        // list can be shorter than mDeviceListData.
        for (SBDeviceInfo deviceInfo : mDeviceListData) {
            SortDeviceInfo sortDeviceInfo = new SortDeviceInfo();
            sortDeviceInfo.mDeviceInfo = deviceInfo;

            String pinyin = mCharParser.getSelling(deviceInfo.mBrandName);

            if (null != pinyin && 0 <pinyin.length()) {

                // Only the first character is kept. For example, "s" becomes "S" and is used as
                // the key, while a digit or symbol fails the [A-Z] test and becomes "#".
                String sortString = pinyin.substring(0, 1).toUpperCase();
                if (sortString.matches("[A-Z]")) {
                    sortDeviceInfo.mSortString = sortString.toUpperCase();
                } else {
                    sortDeviceInfo.mSortString = "#";
                }
                mSortDevListData.add(sortDeviceInfo);
            }

        }

        LogMgr.getInstance().i(TAG, "The sort device list size = " + mSortDevListData.size());
    }

    // "@" sorts first, "#" sorts last, the rest alphabetically
    Comparator<SortDeviceInfo> comparator = new Comparator<SortDeviceInfo>() {
        @Override
        public int compare(SortDeviceInfo lhs, SortDeviceInfo rhs) {

            // For example, "B" versus "#" returns -1 because rhs is "#", so "B" sorts first. "A"
            // versus "C" falls through to compareTo, which returns a negative value.
            if (lhs.mSortString.equals(rhs.mSortString)) {
                return 0;
            } else if (lhs.mSortString.equals("@") || rhs.mSortString.equals("#")) {
                return -1;
            } else if (lhs.mSortString.equals("#") || rhs.mSortString.equals("@")) {
                return 1;
            } else {
                return lhs.mSortString.compareTo(rhs.mSortString);
            }
        }
    };

    /**
     * Rows are grouped by mSortString. A group header text is shown only on the first row of each
     * key, and the divider is indented on every row except the last.
     */
    class InfraredBrandAdapter extends BaseAdapter {

        private Context mContext;
        private ArrayList<SortDeviceInfo> mBrandListData;

        public InfraredBrandAdapter(Context context, ArrayList<SortDeviceInfo> _devBrand) {
            this.mContext = context;
            setDevBrand(_devBrand);
        }

        private void setDevBrand(ArrayList<SortDeviceInfo> lists) {
            if (lists == null) {
                mBrandListData = new ArrayList<SortDeviceInfo>();
            } else {
                // The adapter keeps its own copy, so later changes to the caller's list are not
                // seen until setData is called again.
                mBrandListData = new ArrayList<SortDeviceInfo>(lists);
            }
        }

        public void setData(ArrayList<SortDeviceInfo> lists) {
            setDevBrand(lists);
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder vh;
            if (view == null) {
                vh = new ViewHolder();
                view = View.inflate(mContext, R.layout.assi_infrared_brand_adapter_item, null);
                vh.name = (TextView) view.findViewById(R.id.item_title);
                vh.mPingYin = (TextView) view.findViewById(R.id.catalog);
                vh.rightNext = (ImageView) view.findViewById(R.id.item_right_next);
                vh.rightNext.setVisibility(View.VISIBLE);
                vh.belowDividerView = view.findViewById(R.id.item_divider);
                view.setTag(vh);
            } else {
                vh = (ViewHolder) view.getTag();
            }
            vh.position = position;
            // The section is the key's first char code. A row shows its header only when it is
            // that section's first position; for sorted keys A, A, B, rows 0 and 2 show headers.
            int section = getSectionForPosition(position);
            if (position == getPositionForSection(section)) {
                vh.mPingYin.setVisibility(View.VISIBLE);
                vh.mPingYin.setText(mBrandListData.get(position).mSortString);
            } else {
                vh.mPingYin.setVisibility(View.GONE);
            }
            vh.name.setText(mBrandListData.get(position).mDeviceInfo.mBrandName);
            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) vh.belowDividerView.getLayoutParams();
            // The last row's divider spans the full width. Other rows are indented by 15 times the
            // screen density, for example 30 px at density 2.0.
            if (position == mBrandListData.size() - 1) {
                param.leftMargin = 0;
            } else {
                param.leftMargin = (int) (((BaseActivity) mContext).getScreenDensity() * 15);
            }

            return view;
        }

        @Override
        public int getCount() {
            return mBrandListData.size();
        }

        @Override
        public Object getItem(int position) {
            return mBrandListData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public int getSectionForPosition(int position) {
            return mBrandListData.get(position).mSortString.charAt(0);
        }

        /**
         * This is a linear scan that returns the first match, which is correct because the list is
         * sorted and equal keys are adjacent. It returns -1 when nothing matches.
         */
        public int getPositionForSection(int section) {
            for (int i = 0; i < getCount(); i++) {
                String sortStr = mBrandListData.get(i).mSortString;
                char firstChar = sortStr.toUpperCase().charAt(0);
                if (firstChar == section) {
                    return i;
                }
            }
            return -1;
        }

        private String getAlpha(String str) {
            String sortStr = str.trim().substring(0, 1).toUpperCase();
            // 正则表达式，判断首字母是否是英文字母
            if (sortStr.matches("[A-Z]")) {
                return sortStr;
            } else {
                return "#";
            }
        }

        class ViewHolder {
            View belowDividerView;
            TextView name;
            TextView mPingYin;
            ImageView rightNext;
            int position;
        }
    }

    /**
     * On the success action the screen finishes. Any other action delivered to this observer is
     * ignored.
     */
    private IEngineObserver observer = new IEngineObserver(new WeakReference<>(this)) {

        @Override
        protected void onChanged(Object obj) {

            Intent intent = (Intent) obj;

            if (AssiContacts.AppAction.RET_ASK_ADD_INFRARED_DEV_SUCC.equals(intent.getAction())) {
                LogMgr.getInstance().i(TAG, "Add infrared device success.");
                finish();
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Without this check, a screen where no brand was ever opened would unregister an observer
        // it never registered.
        if (isRegister) {
            ObserverFactory.objectSubject().unregisterObserver(observer);
        }
        super.onDestroy();
    }

}
