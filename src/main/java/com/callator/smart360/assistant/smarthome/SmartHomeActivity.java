/*
 * Shows the rooms and devices of the selected box, and lets the user switch boxes from a popup
 * list or open the add-room screen. Setup runs as a chain: initBoxEngine checks the selected box
 * serial, then initView builds the views, regObserver registers two observers and initData asks
 * the service for rooms. The room reply reaches observer, and refreshRoomByCallback groups the
 * devices by room id and hands both to SmartHomeAdapter. If the reply has no rooms, a default room
 * is added and the query is sent again. devObserver keeps the popup's box list and default marker
 * in step with online and switch events, and onDestroy removes both observers.
 */
package com.callator.smart360.assistant.smarthome;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.callator.smart360.assistant.AssiSmartHomeActivity;
import com.callator.smart360.assistant.common.AdapterDataUtils;
import com.callator.smart360.assistant.common.AssiContacts;
import com.callator.smart360.assistant.common.AssiUtils;
import com.callator.smart360.assistant.devicemanager.SBBoxInfo;
import com.callator.smart360.assistant.devicemanager.SBDevice;
import com.callator.smart360.assistant.entity.BoxEntity;
import com.callator.smart360.assistant.entity.SmartHomeDataManager;
import com.callator.smart360.assistant.model.observer.IEngineObserver;
import com.callator.smart360.assistant.model.observer.ObserverFactory;
import com.callator.smart360.assistant.model.service.AssistantServiceUtils;
import com.callator.smart360.util.LogMgr;
import com.callator.smart360.util.ToastUtils;
import com.callator.smart360.view.customview.XListView;
import com.briroto.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SmartHomeActivity extends AssiSmartHomeActivity implements AdapterView.OnItemClickListener,
		XListView.IXListViewListener {

	private final String TAG = SmartHomeActivity.class.getSimpleName();
	private XListView roomList = null;
	private SmartHomeAdapter homeAdapter = null;
	/**
	 * Rooms currently shown; each room refresh replaces this list.
	 */
	private List<SBRoom> roomListData = null;
	/**
	 * Devices keyed by room id, built in refreshRoomByCallback and extended by
	 * addRedSatelliteByRoomId.
	 */
	private Map<String, List<SBDevice>> devMapData = null;
	private TextView addRoomBtn = null;
	private Button snrModelBtn = null;
	private PopupWindow mPopupWindow = null;
	private ListView mBoxListView = null;
	/**
	 * Own copy of the box list; onItemClick reads it by row position, so its order must match the
	 * list given to mBoxListAdapter.
	 */
	private List<SBBoxInfo> boxInfos = new ArrayList<SBBoxInfo>();
	private MyBoxListAdapter mBoxListAdapter = null;
	private Context mContext;

	/**
	 * Serial of the box whose rooms are shown; it is given to MyBoxListAdapter when the adapter is
	 * created and is updated after a successful switch.
	 */
	private String defaultBoxSN = null;
	/**
	 * Set at the end of regObserver; onDestroy unregisters only when it is true.
	 */
	private boolean isRegister = false;
	/**
	 * Chooses between the room-browsing layout and the add-device layout in initView, initData and
	 * regObserver; getDataFromParent sets it to false before the views are built.
	 */
	private boolean isAddDev = false;
	private TextView title;
	private TextView right;
	private LinearLayout back;
	private ImageView rightIcon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.assi_activity_smart_home);
		mContext = this;
		// Either finishes the activity or runs the rest of setup; nothing else is prepared when
		// the serial is missing.
		initBoxEngine();
	}

	/**
	 * 盒子引擎变量
	 */
	private void initBoxEngine() {
		String selBoxSN = BoxEntity.getInstance().getSelBoxSN();
		LogMgr.getInstance().i(TAG, "selBoxSN = " + selBoxSN);
		// A null or empty serial means no box is selected, so the default box is reset from the
		// known box list and the screen closes after a toast.
		if (selBoxSN == null || selBoxSN.length() <= 0) {
			ToastUtils.show(mContext, "您选择的米奇机器人信息有误," + "将会为您重新初始化，请稍等!");
			AssiUtils.getInstance().setDefaultBox(BoxEntity.getInstance().getBoxInfos());
			finish();
		} else {
			defaultBoxSN = selBoxSN;
			getDataFromParent();
		}
	}

	/**
	 * 获取主页面传递数据
	 */
	private void getDataFromParent() {
		getIntent();
		isAddDev = false;
		LogMgr.getInstance().i(TAG, "is add device ? = " + isAddDev);
		initView();
	}

	
	/**
	 * 网络数据变量
	 */
	private IEngineObserver observer = new IEngineObserver(new WeakReference<>(this)) {
		@Override
		protected void onChanged(Object data) {
			Intent intent = (Intent) data;
			LogMgr.getInstance().i(TAG, "observer action = " + intent.getAction());
			if (AssiContacts.AppAction.RET_ASK_QUERY_SMART_ROOM.equals(intent.getAction())) {
				dismissProgressDialog();
				refreshRoomByCallback(intent);
			} else if (AssiContacts.AppAction.RET_ASK_ADD_SMART_ROOM.equals(intent.getAction())) {
				// 添加默认房间回调
				dismissProgressDialog();
				String string = intent.getStringExtra("KEY_RESULT");
				if (!"KEY_RESULT_SUCC".equals(string)) {
					ToastUtils.show(mContext, "添加默认房间失败");
				} else {
					// 查询所有房间列表
					AssistantServiceUtils.AppEngineQueryRoom();
				}
			} else if (AssiContacts.AppAction.REFRESH_SMART_ROOM.equals(intent.getAction())) {
				// Appends a device to that room's list and re-renders the whole room list from the
				// cached data, without a new query.
				String roomID = intent.getStringExtra("roomID");
				addRedSatelliteByRoomId(roomID);
				notifyAdapter(roomListData, devMapData);
			}
		}
	};

	/**
	 * 设备网络变量
	 */
	private IEngineObserver devObserver = new IEngineObserver(new WeakReference<>(this)) {
		@Override
		protected void onChanged(Object data) {
			Intent intent = (Intent) data;
			LogMgr.getInstance().i(TAG, "devObserver action = " + intent.getAction());
			if (AssiContacts.BoxAction.RET_ASK_BOX_ON_OFF_LINE.equals(intent.getAction())) {
				List<SBBoxInfo> tempBonxInfos = BoxEntity.getInstance().getBoxInfos();
				if (tempBonxInfos != null) {
					refreshBoxList(tempBonxInfos);
				}
			} else if (AssiContacts.BoxAction.RET_ASK_SWITCH_DEFAULT_BOX.equals(intent.getAction())) {
				dismissProgressDialog();
				String result = intent.getStringExtra("KEY_RESULT");
				if ("KEY_RESULT_SUCC".equals(result)) {
					// 切换成功
					String boxSN = BoxEntity.getInstance().getSelBoxSN();
					mBoxListAdapter.setDefaultBox(boxSN);
					defaultBoxSN = boxSN;
					// Reloads rooms for the new box; the offline toast still appears, but the
					// query is sent anyway.
					queryRoom();
					if (!BoxEntity.getInstance().defBoxIsOnLine(boxInfos, defaultBoxSN)) {
						ToastUtils.show(mContext, "切换的盒子不在线");
					}
				} else {
					// 切换失败
					ToastUtils.show(mContext, "切换米奇机器人失败！");
				}
			}
		}
	};

	/**
	 * view初始化方法
	 */
	private void initView() {
		title = (TextView) findViewById(R.id.title_center_tv);
		right = (TextView) findViewById(R.id.top_text_device);
		rightIcon = (ImageView) findViewById(R.id.top_image_device);
		if (!isAddDev) {
			title.setText("智能家居");
			right.setText("设备切换");
			rightIcon.setVisibility(View.VISIBLE);
		} else {
			title.setText("添加设备");
			right.setText("确定");
			rightIcon.setVisibility(View.GONE);
		}
		back = (LinearLayout) findViewById(R.id.title_left_iv);
		findViewById(R.id.select_device_layout).setOnClickListener(this);
		back.setOnClickListener(this);
		roomList = (XListView) findViewById(R.id.smart_home_listview);
		roomList.setXListViewListener(this);
		// Both pull gestures are switched off; the listener callbacks onRefresh and onLoadMore
		// have empty bodies.
		roomList.setPullLoadEnable(false);
		roomList.setPullRefreshEnable(false);
		// Starts with no data; notifyAdapter fills it once rooms arrive.
		homeAdapter = new SmartHomeAdapter(mContext, null, null, isAddDev);
		roomList.setAdapter(homeAdapter);
		if (!isAddDev) {
			addRoomBtn = (TextView) findViewById(R.id.smart_home_add_room);
			addRoomBtn.setVisibility(View.VISIBLE);
			addRoomBtn.setOnClickListener(this);
			snrModelBtn = (Button) findViewById(R.id.smart_home_scenario_model);
			snrModelBtn.setVisibility(View.GONE);
			snrModelBtn.setOnClickListener(this);
			// Creates mBoxListAdapter, which refreshBoxList dereferences in initData, so this must
			// run before initData.
			initPopuppWindow();
		}
		// Observers are registered before initData sends the room query, so the reply is not
		// missed.
		regObserver();
		initData();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		if (!isAddDev) {
			List<SBBoxInfo> boxinfos = BoxEntity.getInstance().getBoxInfos();
			refreshBoxList(boxinfos);
			// The boolean result is not used here; only the add-room click acts on it.
			BoxEntity.getInstance().defBoxIsOnline(mContext);
		}
		queryRoom();
	}

	/**
	 * 查询房间信息和设备列表
	 */
	private void queryRoom() {
		AssistantServiceUtils.AppEngineQueryRoom();
		// The dialog can be cancelled; the query reply closes it in observer.
		showCanCancelProgressDialog("正在获取房间列表...");
	}

	/**
	 * 刷新设备列表
	 * @param rooms
	 * @param map
	 */
	private void notifyAdapter(List<SBRoom> rooms, Map<String, List<SBDevice>> map) {
	 
		homeAdapter.setData(rooms, map);
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.title_left_iv) {
			finish();
		} else if (viewId == R.id.select_device_layout) {
			showPopupWindow();
		} else if (viewId == R.id.title_right_tv_btn) {
			// 无操作
		} else if (viewId == R.id.smart_home_add_room) {
			// Opening the add-room screen needs the default box online, as checked by BoxEntity.
			if (BoxEntity.getInstance().defBoxIsOnline(mContext)) {
				addRoom();
			}
		} else if (viewId == R.id.smart_home_scenario_model) {
			ToastUtils.show(mContext, "该功能正在开发中，敬请期待...");
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The popup closes on every tap, even when the tapped box is already the default.
		dismissPopupWindow();

		MyBoxListAdapter.ViewHolder holder = (MyBoxListAdapter.ViewHolder) view.getTag();
		if (holder != null) {
			// getView shows rightImg only on the default box's row, so tapping that row sends no
			// switch request.
			if (holder.rightImg.getVisibility() != View.VISIBLE) {

				// 选择盒子列表改变
				if (boxInfos != null) {
					SBBoxInfo boxInfo = boxInfos.get(position);
					if (boxInfo != null) {
						LogMgr.getInstance().i(TAG, "To set default box.");
						AssiUtils.getInstance().setDefaultBox(boxInfo);
						// This dialog cannot be cancelled; devObserver closes it when the switch
						// reply arrives.
						showCannotCancelProgressDialog("正在切换米奇机器人");
					}
				}
			}
		}
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
	}

	/**
	 * 筛选有名称的房间
	 * @param smartRooms
	 * @return
	 */
	private ArrayList<SBRoom> getAddedRoomNames(List<SBRoom> smartRooms) {
		// Keeps rooms whose name is non-null and non-empty; for a null or empty input it returns
		// null. Example: [Kitchen, null, a room named ""] yields [Kitchen].
		ArrayList<SBRoom> addedRooms = null;
		if (smartRooms != null && smartRooms.size() > 0) {
			addedRooms = new ArrayList<SBRoom>();
			for (SBRoom smartThing : smartRooms) {
				if (smartThing != null && smartThing.mRoomName != null && smartThing.mRoomName.length() != 0) {
					addedRooms.add(smartThing);
				}
			}
		}

		return addedRooms;
	}

	/**
	 * 添加房间
	 */
	private void addRoom() {
		// 跳转到添加房间页面
		Intent intent = new Intent(mContext, AddSmartRoomActivity.class);
		Bundle bundle = new Bundle();
		bundle.putBoolean("isAddRoom", true);
		// Hands the named rooms saved by refreshRoomByCallback to the add-room screen inside a
		// bundle under KEY_BUNDLE.
		ArrayList<SBRoom> addRooms = SmartHomeDataManager.getInstance().getAddedRoom();
		bundle.putParcelableArrayList("KEY_APP_ROOM_LIST", addRooms);
		intent.putExtra("KEY_BUNDLE", bundle);
		mContext.startActivity(intent);
	}

	/**
	 * 添加智能设备
	 */
	private void addSmartDev() {
		Intent intent = new Intent(mContext, SearchSmartDevActivity.class);
		mContext.startActivity(intent);

	}

	/**
	 * 情景模式
	 */
	private void sceneModel() {
		Intent intent = new Intent(mContext, SceneModelActivity.class);
		mContext.startActivity(intent);
	}

	/**
	 * 切换盒子刷新界面
	 * @param intent
	 */
	private void refreshRoomByCallback(Intent intent) {
		// Handles the room query reply: a failure only shows a toast, and the current list stays
		// as it was.
		String string = intent.getStringExtra("KEY_RESULT");
		if (!"KEY_RESULT_SUCC".equals(string)) {
			ToastUtils.show(mContext, "遍历房间里的设备列表失败.");
		} else {
			// 刷新界面
			Bundle bundle = intent.getBundleExtra("KEY_BUNDLE");
			// When rooms exist but the device list is null, nothing is refreshed and no default
			// room is added.
			ArrayList<SBRoom> smartRooms = bundle.getParcelableArrayList("KEY_APP_ROOM_LIST");
			if (smartRooms != null && smartRooms.size() > 0) {
				ArrayList<SBDevice> devList = bundle.getParcelableArrayList("KEY_APP_DEV_LIST");
				if (devList != null) {
					// Stores only the named rooms for addRoom, but renders every room that was
					// returned.
					SmartHomeDataManager.getInstance().setAddedRoom(getAddedRoomNames(smartRooms));
					refreshRoomByCallback(smartRooms, devList);
				}
			} else {
				// 添加默认房间
				addDefaultRoom();
					}
		}
	}

	/**
	 * 切换盒子刷新界面
	 * @param rooms
	 * @param devList
	 */
	private void refreshRoomByCallback(ArrayList<SBRoom> rooms, ArrayList<SBDevice> devList) {
		// The old list is emptied before the field points at the new one. If categorySBDevByRoomId
		// returns null, roomListData is still replaced, but devMapData and the adapter keep their
		// previous contents.
		if (roomListData != null) {
			roomListData.clear();
		}
		roomListData = rooms;
		// 将设备按房间id分类
		Map<String, List<SBDevice>> map = AssiUtils.getInstance().categorySBDevByRoomId(devList);
		if (map != null) {
			devMapData = map;
			notifyAdapter(roomListData, devMapData);
		}
	}

	/*
	 * 描述 : 刷新盒子列表
	 * @param resultBoxInfos
	 */
	private void refreshBoxList(List<SBBoxInfo> resultBoxInfos) {
		if (resultBoxInfos != null) {
			// Copies the input so later changes to the caller's list do not reach boxInfos.
			boxInfos = new ArrayList<SBBoxInfo>(resultBoxInfos);
		} else {
			boxInfos = new ArrayList<SBBoxInfo>();
		}
		
		mBoxListAdapter.setData(boxInfos);
	}

	/**
	 * 添加默认房间
	 */
	private void addDefaultRoom() {
		List<String> events = new ArrayList<String>();
		events.add(AssiContacts.AppAction.RET_ASK_ADD_SMART_ROOM);
		// A one-time registration for the add-room reply, handled in observer's second branch;
		// regObserver does not include this event.
		ObserverFactory.objectSubject().registerObserverOnce(observer, events);
		// Uses the same room name for all three arguments.
		AssistantServiceUtils.AppEngineAddRoom("卧室", "卧室", "卧室");
		showCannotCancelProgressDialog("正在初始化默认房间...");
	}

	/**
	 * 根据房间id加载
	 * @param roomId
	 */
	private void addRedSatelliteByRoomId(String roomId) {
		// Makes sure a list exists for the room, then appends the device at its end. Example: with
		// devMapData null and roomId "r1", a new map and an empty list are created, and the list
		// ends with one device.
		SBDevice dev = AdapterDataUtils.getRedSatellite(roomId);
		if (devMapData == null) {
			devMapData = new HashMap<String, List<SBDevice>>();
		}
		if (!devMapData.containsKey(roomId)) {
			List<SBDevice> devices = new ArrayList<SBDevice>();
			devMapData.put(roomId, devices);
		}
		if (devMapData != null && devMapData.containsKey(roomId)) {
			List<SBDevice> devs = devMapData.get(roomId);
			devs.add(devs.size(), dev);
			devMapData.put(roomId, devs);
		}
	}

	/**
	 * 显示弹出窗口
	 */
	private void showPopupWindow() {
		// Creates the popup lazily if it is missing, then toggles it: a second tap on the selector
		// closes it.
		if (mPopupWindow == null) {
			initPopuppWindow();
		}
		if (mPopupWindow != null) {
			if (mPopupWindow.isShowing()) {
				dismissPopupWindow();
			} else {
				WindowManager.LayoutParams wl = getWindow().getAttributes();
				// Dims the activity while the popup is open; the dismiss listener in
				// initPopuppWindow sets alpha back to 1.0.
				wl.alpha = 0.8f;
				getWindow().setAttributes(wl);

				int screenWidth = AssiUtils.getScreenWidthPx(mContext);
				LogMgr.getInstance().w(TAG, "screenWidth = " + screenWidth);
				int popupWindowWidth = mPopupWindow.getWidth();
				LogMgr.getInstance().w(TAG, "popupWindowWidth = " + popupWindowWidth);
				// Right margin of 10 dp converted to pixels. Example: screenWidth 1080, popup
				// width 600 and density 3 give a margin of 30 and xoff of 450, which puts the
				// popup's right edge 30 px from the screen edge.
				int marginRight = (int)(10 * getScreenDensity());
				LogMgr.getInstance().w(TAG, "marginRight = " + marginRight);
				int xoff = screenWidth - popupWindowWidth - marginRight;
				LogMgr.getInstance().w(TAG, "xoff = " + xoff);

				mPopupWindow.showAsDropDown(findViewById(R.id.assi_box_list_top), xoff, 0);
			}
		}
	}

	/**
	 * 取消弹出窗口
	 */
	private void dismissPopupWindow() {
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
	}

	/**
	 * 初始化弹出窗口
	 */
	private void initPopuppWindow() {
		LayoutInflater mLayoutInflater = LayoutInflater.from(mContext);
		View view = mLayoutInflater.inflate(R.layout.assi_dialog_switchbox, null);
		// The width comes from a dimension resource, so getWidth in showPopupWindow returns that
		// fixed value.
		mPopupWindow = new PopupWindow(view, (int) mContext.getResources().getDimension(R.dimen.add_box_dialog_width),
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background drawable is set alongside setOutsideTouchable, so touches outside the popup
		// can close it.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setAnimationStyle(R.style.dialog_normal);
		mPopupWindow.update();
		mPopupWindow.setTouchable(true);
		mPopupWindow.setFocusable(true);
		view.setFocusableInTouchMode(true);
		mBoxListView = (ListView) view.findViewById(R.id.switch_box_list);
		mBoxListAdapter = new MyBoxListAdapter(mContext, null, defaultBoxSN);
		mBoxListView.setAdapter(mBoxListAdapter);
		mBoxListView.setOnItemClickListener(this);
		// Runs on every dismissal, whether from a row tap, a second selector tap or an outside
		// touch, so the dimming never stays on.
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				WindowManager.LayoutParams wl = getWindow().getAttributes();
				wl.alpha = 1.0f;
				getWindow().setAttributes(wl);
			}
		});
	}

	/**
	 * 注册消息
	 */
	private void regObserver() {
		List<String> smartHomeEvents = new ArrayList<String>();
		// The refresh event and the box events are registered only in room-browsing mode; the room
		// query reply is registered in both modes.
		if (!isAddDev) {
			smartHomeEvents.add(AssiContacts.AppAction.REFRESH_SMART_ROOM);
		}
		smartHomeEvents.add(AssiContacts.AppAction.RET_ASK_QUERY_SMART_ROOM);
		ObserverFactory.objectSubject().registerObserver(observer, smartHomeEvents);

		// dev entity
		if (!isAddDev) {
			List<String> devEvents = new ArrayList<String>();
			devEvents.add(AssiContacts.BoxAction.RET_ASK_BOX_ON_OFF_LINE);
			devEvents.add(AssiContacts.BoxAction.RET_ASK_SWITCH_DEFAULT_BOX);
			ObserverFactory.objectSubject().registerObserver(devObserver, devEvents);
		}

		isRegister = true;
	}

	@Override
	protected void onDestroy() {
		if (isRegister) {
			ObserverFactory.objectSubject().unregisterObserver(observer);
			// Matches the condition under which devObserver was registered in regObserver.
			if (!isAddDev) {
				ObserverFactory.objectSubject().unregisterObserver(devObserver);
			}
		}
		super.onDestroy();
	}

	@Override
	protected void onUpdateRoom(ArrayList<SBRoom> rooms,  ArrayList<SBDevice> dev) {
		// A room update from the parent class goes through the same rendering path as a query
		// reply, without the filtering step that saves named rooms.
		refreshRoomByCallback(rooms, dev);
	}

	@Override
	protected void onUpdateDevice( ArrayList<SBRoom> rooms,ArrayList<SBDevice> dev) {
		// Device updates are rendered the same way as room updates.
		refreshRoomByCallback(rooms, dev);
	}

	/**
	 * Backs the popup's box list and marks the row whose serial equals mDefaultBoxSN.
	 */
	class MyBoxListAdapter extends BaseAdapter {

		private List<SBBoxInfo> mBoxListData = null;
		private Context mContext;
		private String mDefaultBoxSN = null;

		/**
		 * @param context
		 * @param boxList
		 * @param boxSN
		 */
		public MyBoxListAdapter(Context context, List<SBBoxInfo> boxList, String boxSN) {
			super();
			this.mContext = context;
			mDefaultBoxSN = boxSN;
			setUserInfosList(boxList);
		}

		/**
		 * @param boxList
		 */
		private void setUserInfosList(List<SBBoxInfo> boxList) {
			if (boxList == null) {
				mBoxListData = new ArrayList<SBBoxInfo>();
			} else {
				// Keeps its own copy, so its rows change only through setData.
				mBoxListData = new ArrayList<SBBoxInfo>(boxList);
			}
		}

		/**
		 * @param boxList
		 */
		public void setData(List<SBBoxInfo> boxList) {
			setUserInfosList(boxList);
			this.notifyDataSetChanged();
		}

		/**
		 * 描述 : 设置默认箱子，显示圆点
		 * @param boxSN
		 */
		public void setDefaultBox(String boxSN) {
			// Only the marker changes; getView compares each row's serial with this value on the
			// next redraw.
			mDefaultBoxSN = boxSN;
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return this.mBoxListData.size();
		}

		@Override
		public Object getItem(int position) {
			return this.mBoxListData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LogMgr.getInstance().i(TAG, "get view.");
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(this.mContext, R.layout.assi_layout_list_item, null);
				holder.boxName = (TextView) convertView.findViewById(R.id.item_title);
				holder.rightImg = (ImageView) convertView.findViewById(R.id.item_right_img);
				holder.belowDivierView = convertView.findViewById(R.id.item_divider);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			SBBoxInfo boxInfo = this.mBoxListData.get(position);
			holder.boxName.setText(boxInfo.mName);
			// INVISIBLE rather than GONE keeps the marker's space in the layout, so names stay
			// aligned; onItemClick reads this same visibility.
			if (boxInfo.mSn.equals(mDefaultBoxSN)) {
				holder.rightImg.setVisibility(View.VISIBLE);
			} else {
				holder.rightImg.setVisibility(View.INVISIBLE);
			}
			holder.belowDivierView.setVisibility(View.VISIBLE);
			return convertView;
		}

		class ViewHolder {
			private TextView boxName;
			private ImageView rightImg;
			private View belowDivierView;
		}
	}

}
