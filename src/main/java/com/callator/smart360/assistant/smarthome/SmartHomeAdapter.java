/*
 * Shows a list of rooms, each with a grid of that room's devices, and sends taps on rooms and
 * devices to the matching screens. It runs in one of two modes chosen at construction. In edit
 * mode, tapping a room opens its editor, and each grid ends with an add-icon entry. Tapping a
 * device opens its details or an add-device dialog, which can lead to a bottom dialog for picking
 * an RF controller room. In selection mode, grid cells show checkboxes, and the chosen devices are
 * collected in a map keyed by the cell's holder.
 */
package com.callator.smart360.assistant.smarthome;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.callator.smart360.assistant.common.AssiUtils;
import com.callator.smart360.assistant.devicemanager.SBDevice;
import com.callator.smart360.assistant.entity.BoxEntity;
import com.callator.smart360.assistant.entity.SmartHomeDataManager;
import com.callator.smart360.assistant.view.NormalDialog;
import com.callator.smart360.util.LogMgr;
import com.briroto.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Outer list adapter: one row per room, and each row holds its own grid adapter for the devices of
 * that room.
 */
public class SmartHomeAdapter extends BaseAdapter {
	private final String TAG = SmartHomeAdapter.class.getSimpleName();
	/**
	 * Delete codes from isDeleteAble, sent to the room editor as the "deleteAble" extra: 0 the
	 * room may be deleted, 1 it still holds devices, 2 it is the only room.
	 */
	public static final int ROOM_DELETE_CODE_ABLE = 0;
	public static final int ROOM_DELETE_CODE_UNALBE = 1;
	public static final int ROOM_DELETE_CODE_LAST = 2;

	
	private ArrayList<SBRoom> mRoomListData = null;// 存放房间列表
	private Map<String, List<SBDevice>> mDevMapData = null;// 存放某个房间里的设备

	private Context mContext = null;
	/**
	 * True for selection mode: room rows get no click listeners, grids get no add icon, and each
	 * cell shows a checkbox instead of opening anything.
	 */
	private boolean mIsAddDev;

	/**
	 * Selected devices in selection mode, keyed by the recycled grid cell holder rather than by
	 * device, so each visible cell contributes at most one entry.
	 */
	private Map<MyGridViewAdapter.DevHolder, SBDevice> mSelectDevMap = new HashMap<MyGridViewAdapter.DevHolder, SBDevice>();
	// 添加设备的提示对话框
	private NormalDialog dialog;
	// 所有配置了RF遥控器的房间
	private ArrayList<SBRoom> mContainProRoomListData = null;
	/**
	 * Built lazily on the first RF controller choice and then reused; bottomListView and the item
	 * listeners are created together with it.
	 */
	private Dialog bottomDialog;
	// 底部对话框要添加RF子设备的房间ID
	private String mBottomSelectRoomId;
	// 更新显示RF底部对话框里面的数据
	private ListView bottomListView;// 底部对话框的列表
	private MyBottomDialogAdapter bottomAdapter;

	/**
	 * Takes copies of the given list and map, so later changes to the caller's collections do not
	 * reach the adapter until setData is called.
	 */
	public SmartHomeAdapter(Context context, List<SBRoom> roomList, Map<String, List<SBDevice>> devMap,boolean isAddDev) {
		LogMgr.getInstance().i(TAG, "is add device ? = " + isAddDev);
		mContext = context;
		mIsAddDev = isAddDev;
		setRoomInfosList(roomList, devMap);
	}

	/**
	 * Null inputs become empty collections, so getCount and the map lookups in getView never see
	 * null.
	 */
	private void setRoomInfosList(List<SBRoom> roomList,Map<String, List<SBDevice>> devMap) {
		if (roomList == null) {
			mRoomListData = new ArrayList<SBRoom>();
		} else {
			mRoomListData = new ArrayList<SBRoom>(roomList);
		}
		if (devMap == null) {
			mDevMapData = new HashMap<String, List<SBDevice>>();
		} else {
			// Only the map is copied; the device lists it holds are still the caller's objects.
			mDevMapData = new HashMap<String, List<SBDevice>>(devMap);
		}
	}

	/**
	 * 数据改变时，通知适配器刷新
	 * @param roomList，房间列表
	 * @param devMap，房间内的设备列表
	 */
	public void setData(List<SBRoom> roomList, Map<String, List<SBDevice>> devMap) {
		LogMgr.getInstance().i(TAG, "Set smart home adapter's data.");
		setRoomInfosList(roomList,devMap);
		notifyDataSetChanged();
	}

	public void notifyItemDataChanged(View itemView) {
		if (itemView != null) {
			ViewHolder vh = (ViewHolder) itemView.getTag();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Standard view recycling: a new row inflates its layout once and stores its views and its
		// own grid adapter in the tag, and a reused row takes them back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.assi_room_list_item, null);
			holder.roomDevGridView = (GridView)convertView.findViewById(R.id.room_dev_gridview);
			
			holder.roomName = (TextView)convertView.findViewById(R.id.room_name_txv);
			holder.content = (LinearLayout)convertView.findViewById(R.id.item_content);
			holder.rightLayout = (LinearLayout)convertView.findViewById(R.id.room_dev_right_layout);
			// Starts empty; every bind below refills it through setData with the current room's
			// devices.
			holder.gridAdapter = new MyGridViewAdapter(null, null);
			holder.roomDevGridView.setAdapter(holder.gridAdapter);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The row itself takes no clicks or focus, so taps are handled only by the listeners on
		// the room name, the right layout and the grid cells.
		convertView.setClickable(false);
		convertView.setFocusable(false);
		convertView.setEnabled(false);
		
		String roomID = mRoomListData.get(position).mRoomId;
		
		holder.roomName.setText(mRoomListData.get(position).mRoomName);
		List<SBDevice> devList = mDevMapData.get(roomID);
		// New listeners are built on every bind, so a recycled row always opens the room it now
		// shows, with a delete code worked out from that room's current devices.
		if (!mIsAddDev) {
			holder.roomName.setOnClickListener(new MyRoomClickListener(roomID, mRoomListData, isDeleteAble(devList, mRoomListData)));
			holder.rightLayout.setOnClickListener(new MyRoomClickListener(roomID, mRoomListData, isDeleteAble(devList, mRoomListData)));
		} else {
			LogMgr.getInstance().i(TAG, "Is add scene's device.");
		}
		// devList may be null for a room with no entry in the map; the grid adapter treats it as
		// empty.
		holder.gridAdapter.setData(devList, roomID);
		
		return convertView;
	}
	
	/**
	 * Worked cases: a list of one room gives 2 whatever it holds; with three rooms, a room holding
	 * two devices gives 1, and a room that has an empty list or no map entry gives 0.
	 */
	private int isDeleteAble(List<SBDevice> devList, ArrayList<SBRoom> currentRoomList) {
		int deleteAble = ROOM_DELETE_CODE_ABLE;
		if (currentRoomList.size() <= 1) {
			deleteAble = ROOM_DELETE_CODE_LAST;
		} else {
			if (devList != null && devList.size() > 0) {
				deleteAble = ROOM_DELETE_CODE_UNALBE;
			}
		}
		return deleteAble;
	}

	@Override
	public int getCount() {
		return mRoomListData.size();
	}

	@Override
	public Object getItem(int position) {
		return mRoomListData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 显示设备信息详情
	 * @param dev
	 */
	private void getDevDetailInfo(SBDevice dev) {
		// The device goes into a bundle under "KEY_APP_DEV", and that bundle goes into the intent
		// under "KEY_BUNDLE".
		Intent intent = new Intent(mContext,DevInfoDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putParcelable("KEY_APP_DEV", dev);
		intent.putExtra("KEY_BUNDLE", bundle);
		mContext.startActivity(intent);
	}

	/**
	 * 添加设备时弹出的提示Dialog
	 */
	private void showAddDeviceDialog(SBDevice dev, String rollerControllerId) {
		// The dialog and its three listeners are created once and reused for later taps.
		if (dialog == null) {
			dialog = new NormalDialog(mContext);
			dialog.setOnAddInfraredDeviceListener(buttonAddDeviceListener);
			dialog.setOnAddSmartDeviceListener(buttonAddSmartDeviceListener);
			dialog.setOnAddRfDeviceListener(buttonAddRFDeviceListener);
		}
		// The dialog also gets a flag saying whether an RF controller exists anywhere in the data
		// manager's data.
		dialog.showAddDeivceDialog(dev, rollerControllerId, SmartHomeDataManager.getInstance().isContainRFController());// 获取是否包含RF遥控器
	}

	/**
	 * Search screen for smart devices, opened with the target room's ID.
	 */
	NormalDialog.OnButtonAddSmartDeviceListener buttonAddSmartDeviceListener = new NormalDialog.OnButtonAddSmartDeviceListener() {

		@Override
		public void onButtonAddDevivceClick(String roomID) {
			Intent intent = new Intent(mContext, SearchSmartDevActivity.class);
			intent.putExtra("roomID", roomID);
			mContext.startActivity(intent);
		}
	};

	// 当点击添加红外遥控宝设备时，执行的操作
	NormalDialog.OnButtonAddInfraredDeviceListener buttonAddDeviceListener = new NormalDialog.OnButtonAddInfraredDeviceListener() {
		@Override
		public void onButtonAddDeviceClick(SBDevice dev,String rollerControllerId) {
			Intent intent = new Intent();
			intent.putExtra("roomID", dev.mRoomID);
			// With no controller ID, meaning the room has no infrared or RF host, the guide screen
			// opens. Otherwise the device chooser opens with that controller and type "infrared".
			if (rollerControllerId == null) {
				intent.setClass(mContext, AddRedSatelliteGuideActivity.class);
			} else {

				intent.putExtra("ROOM_CONTROLLER_ID", rollerControllerId);
				intent.putExtra("DEV_TYPE", "infrared");
				intent.setClass(mContext, ChooseInfraredDevActivity.class);
			}
			mContext.startActivity(intent);
		}
	};

	// 点击添加RF遥控器的时候，对应的点击事件
	NormalDialog.OnButtonAddRFDeviceListener buttonAddRFDeviceListener = new NormalDialog.OnButtonAddRFDeviceListener() {

		public void onButtonAddDeviceClick(String roomID) {
			String roomProSN = SmartHomeDataManager.getInstance().getProByRoomId(roomID, mRoomListData);
			if ( roomProSN != null && roomProSN.length() > 0 && roomProSN.length() <= 0) {
				addRFDevice(roomID, roomProSN);
			} else
			chooseProIDFromDialogList(roomID);
		}
	};

	/**
	 * 选择所有含有rf子设备的pro id
	 * @param selectRoomId 从哪个房间添加rf子设备
	 */
	private void chooseProIDFromDialogList(final String selectRoomId) {
		// The list of rooms that have an RF controller is fetched again on each call, so the
		// dialog shows the data manager's current view.
		mContainProRoomListData = SmartHomeDataManager.getInstance().getContainRmProRoom(mRoomListData);
		// Kept in a field because the item and built-in device listeners in initBottomDialog read
		// it later, when the user taps.
		mBottomSelectRoomId = selectRoomId;
		if (bottomDialog == null) {
			initBottomDialog();
		}
		// Must come after initBottomDialog, which assigns bottomListView; the adapter is attached
		// once and only refreshed with setData afterwards.
		if (bottomAdapter == null) {
			bottomAdapter = new MyBottomDialogAdapter(null); 
			bottomListView.setAdapter(bottomAdapter);
		}
		bottomAdapter.setData(mContainProRoomListData);
		bottomDialog.show();
	}

	/**
	 * Builds the bottom dialog's content, its three tap handlers and a full-width, wrap-height
	 * window layout.
	 */
	private void initBottomDialog() {
		View view =	LayoutInflater.from(mContext).inflate(R.layout.assi_dialog_my_bottom, null);
		bottomListView =(ListView)view.findViewById(R.id.assi_dialog_mymusic_bottom_listview);
		// A tapped row adds an RF sub-device to the room chosen earlier (mBottomSelectRoomId),
		// using the controller of the room picked here.
		bottomListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long id) {
				// The position indexes mContainProRoomListData, and the bottom adapter holds a
				// copy of that same list, so rows and entries line up while the dialog is open.
				SBRoom selectRoom = mContainProRoomListData.get(position);
				if (selectRoom == null) {
					return;
				}
				// The dialog stays open and nothing starts unless the picked room has a valid room
				// ID and controller ID.
				if (AssiUtils.getInstance().checkParamIsValid(selectRoom.mRoomId, selectRoom.mProId)) {
					if(bottomDialog != null && bottomDialog.isShowing()) {
						bottomDialog.dismiss();
					}
					addRFDevice(mBottomSelectRoomId, selectRoom.mProId);
				}
				
			}});
		//小智内置的RF子设备
		TextView xiaozhiInnerRFD = (TextView) view.findViewById(R.id.xiaozhi_inner_rfd);
		xiaozhiInnerRFD.setOnClickListener(new View.OnClickListener() {	 
			@Override
			public void onClick(View v) {
				// Builds a device code: a fixed prefix, six random decimal digits and a fixed
				// suffix.
				StringBuilder strFront = new StringBuilder("5A55550100");
				StringBuilder strEnd = new StringBuilder("00AAAA");
				Random random = new Random();
				// Each digit is in 0..9 and only the sixth is raised from 0 to 1; e.g. draws
				// 4,0,7,2,9,0 append "407291".
				for (int i = 0; i < 6; i++) {
					int result = random.nextInt(10); // [0,10)
					if (i == 5 && result == 0) { // 规避末尾为0的情况
						result++;
					}
					strFront.append(result);
				}
				// The prefix builder, which now holds the digits, is copied before the suffix is
				// added.
				StringBuilder code = new StringBuilder(strFront);
				code.append(strEnd);
				addxiaozhiRFDevice( mBottomSelectRoomId,"123456789", code);
				
			}
		});
		//关闭对话框的事件
		view.findViewById(R.id.dialog_my_music_bottom_close_btn).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if (bottomDialog != null && bottomDialog.isShowing()) {
					bottomDialog.dismiss();
				}
			} 
		});
		 // A fully transparent selector, so tapped rows show no highlight.
		 bottomListView.setSelector(new ColorDrawable(0)); 
		// The dialog uses the project's transparent frame style and a slide animation, and spans
		// the full width.
		bottomDialog =new Dialog(mContext,R.style.transparentFrameWindowStyle);
		bottomDialog.setContentView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		Window w=bottomDialog.getWindow();
		w.setWindowAnimations(R.style.bottom_menu_animstyle);
		WindowManager.LayoutParams wl=w.getAttributes();
		wl.x=0;
		// Places the dialog at the bottom of the screen.
		wl.y = AssiUtils.getScreenHeightPx(mContext);
		wl.width=ViewGroup.LayoutParams.MATCH_PARENT;
		wl.height=ViewGroup.LayoutParams.WRAP_CONTENT;
		// Pushes the edited window attributes to the dialog so the x, y, width and height settings
		// apply.
		bottomDialog.onWindowAttributesChanged(wl);
	}
	/**
	 * 添加RF的子设备
	 * @param selectRoomId 选择房间的ID
	 * @param selectPROSN 选择房间的遥控器的SN
	 */
	private void addRFDevice(String selectRoomId, String selectPROSN) {
		// Same device chooser as the infrared path, but with type "pro" and the picked
		// controller's SN as the controller ID.
		Intent intent = new Intent();
		intent.putExtra("roomID", selectRoomId);
		intent.putExtra("ROOM_CONTROLLER_ID", selectPROSN);
		intent.putExtra("DEV_TYPE", "pro");
		intent.setClass(mContext, ChooseInfraredDevActivity.class);
		mContext.startActivity(intent);
	}
	// 添加小智内置的RF子设备，附带生成的设备码
	private void addxiaozhiRFDevice(String selectRoomId, String selectPROSN,StringBuilder code ) {
		System.out.println("addxiaozhiRFDevice"+code);
		Intent intent = new Intent();
		 // The code is stored as a String extra under "code", next to the same room, controller
		 // and "pro" extras that addRFDevice uses.
		 String CODE = new String(code);
		intent.putExtra("roomID", selectRoomId);
		intent.putExtra("ROOM_CONTROLLER_ID", selectPROSN);
		intent.putExtra("DEV_TYPE", "pro");
		intent.putExtra("code", CODE);
		intent.setClass(mContext, ChooseInfraredDevActivity.class);
		mContext.startActivity(intent);
	}
	/**
	 * 底部对话框里面的adapter
	 * 显示RF遥控器本身 的名字
	 */
	class MyBottomDialogAdapter extends BaseAdapter {

		/**
		 * Always a private copy made by setRoomList, never null, so getCount works before the
		 * first setData.
		 */
		private ArrayList<SBRoom> mData = null;

		public MyBottomDialogAdapter(ArrayList<SBRoom> itemData) {
			mData = itemData;
			setRoomList(itemData);
		}

		/**
		 * Null becomes an empty list; otherwise the items are copied so later changes to the
		 * caller's list don't shift the rows.
		 */
		private void setRoomList(ArrayList<SBRoom> itemData) {
			if (itemData == null) {
				mData = new ArrayList<SBRoom>();
			} else {
				mData =  new ArrayList<SBRoom>(itemData);
			}
		}
		public void setData(ArrayList<SBRoom> itemData) {
			setRoomList(itemData);
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RoomHolder roomHolder;
			if (convertView == null) {
				roomHolder = new RoomHolder();
				convertView = View.inflate(mContext, R.layout.assi_layout_list_item, null);
				roomHolder.itemTxv = (TextView)convertView.findViewById(R.id.item_title);

				convertView.setTag(roomHolder);
			} else {
				roomHolder = (RoomHolder) convertView.getTag();
			}
			SBRoom room = mData.get(position);
			// Each row shows a fixed Chinese controller label followed by the room name in
			// parentheses.
			roomHolder.itemTxv.setText("博联遥控器(" + room.mRoomName + ")");
			return convertView;
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		class RoomHolder {
			TextView itemTxv;
			
		}
	}
	
	/**
	 * Callback for tapping an add entry in a grid; the grid adapter below implements it by opening
	 * the add-device dialog.
	 */
	public interface OnAddDevListener {
		void onAddDev(SBDevice dev, String rollerControllerId);
	}
	
	/**
	 * Per-room device grid; in edit mode one extra add-icon entry is put after the room's devices.
	 */
	class MyGridViewAdapter extends BaseAdapter implements OnAddDevListener{
		private List<SBDevice> mDevList = null;

		/**
		 * Called with nulls from the outer getView, so it starts empty until setData supplies a
		 * room.
		 */
		public MyGridViewAdapter(List<SBDevice> devList, String roomId) {
			setRoomInfosList(devList,roomId);
		}

		private void setRoomInfosList(List<SBDevice> devList, String roomId) {
			if (devList == null) {
				mDevList = new ArrayList<SBDevice>();
			} else {
				mDevList = new ArrayList<SBDevice>(devList);
			}
			// The add icon is only added in edit mode and only when a room ID is given; e.g. a
			// room with two devices shows three cells, the last being the add icon.
			if (roomId != null && !mIsAddDev) {
				mDevList.add(AssiUtils.getInstance().getAddIconByRoomId(roomId));
			}
		}
		public void setData(List<SBDevice> devList, String roomId) {// 更新grid view数据
			LogMgr.getInstance().i(TAG, "Set grid view adapter' data.");
			setRoomInfosList(devList,roomId);
			notifyDataSetChanged();
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final DevHolder devHolder;
			// On first inflate the image is sized to a square whose side is computed from the
			// screen width, and the size stays with the recycled view.
			if (convertView == null) {
				devHolder = new DevHolder();
				convertView = View.inflate(mContext,R.layout.assi_room_gridview_item, null);
				//ImageView的宽度等于(屏幕宽度-两侧占用的宽度)/4
				int screenWidth = AssiUtils.getScreenWidthPx(mContext);
				float density = AssiUtils.getScreenDensity(mContext);
				float imgsWidthPx = 93 * density ;
				// The subtraction is cast to int before the division, so the division is integer;
				// e.g. width 720 px at density 2: 720 - 186 - 85 = 449, and 449 / 4 = 112 px.
				int darewidth = (int)(screenWidth - imgsWidthPx - 85)/4;// 计算应该中每个小方块的宽
				devHolder.devImg = (ImageView)convertView.findViewById(R.id.room_gridview_item_img);
				LinearLayout.LayoutParams linearParames = (android.widget.LinearLayout.LayoutParams) devHolder.devImg.getLayoutParams();
				linearParames.width = darewidth;
				linearParames.height = darewidth;
				devHolder.devImg.setLayoutParams(linearParames);
				
				devHolder.devName = (TextView)convertView.findViewById(R.id.room_gridview_item_txv);
				devHolder.devSelect = (ImageView)convertView.findViewById(R.id.room_gridview_item_select);
				devHolder.mParent = (LinearLayout)convertView.findViewById(R.id.room_gridview_item_parent);
				
				convertView.setTag(devHolder);
			} else {
				devHolder = (DevHolder) convertView.getTag();
			}
			// A device's own image resource wins; the type-based image is used only when mDevImg
			// is 0.
			final SBDevice dev = mDevList.get(position);
			int typeImg = AssiUtils.getInstance().getDevImgByType(dev.mDevInfo.mDevType);
			devHolder.devName.setText(getPluginName(dev));
			if (dev.mDevImg != 0) {
				devHolder.devImg.setImageResource(dev.mDevImg);
			} else {
				devHolder.devImg.setImageResource(typeImg);
			}
			// In edit mode the checkbox is hidden, and a tap on the cell goes to GridViewItemClick
			// with the room's controller ID.
			if (!mIsAddDev) {
				devHolder.devSelect.setVisibility(View.GONE);
				devHolder.mParent.setOnClickListener(new GridViewItemClick(mDevList.get(position), this, getRoomControllerId(mDevList)));
			} else {
				LogMgr.getInstance().i(TAG, "Is add scene's device.");
				devHolder.devSelect.setVisibility(View.VISIBLE);
				// The reference check clears a checkmark that belonged to another device shown
				// earlier in this recycled cell; a cell with no entry gets null, so it is reset to
				// unchecked too.
				if (mSelectDevMap.get(devHolder) != dev) {
					mSelectDevMap.remove(devHolder);
					devHolder.isSelect = false;
				}
				if (devHolder.isSelect) {
					devHolder.devSelect.setImageResource(R.drawable.red_satellite_checkbox_press);
				} else {
					devHolder.devSelect.setImageResource(R.drawable.red_satellite_checkbox);
				}
				// The checkbox carries its holder as a tag so the click handler can flip that
				// holder's state.
				devHolder.devSelect.setTag(devHolder);
				devHolder.devSelect.setOnClickListener(new GridViewImgClick(dev));
			}
			
			return convertView;
		}
		
		/**
		 * Label is the name of the first entry in mBelongs when there is one, else the device's
		 * own name; a null device gives an empty string.
		 */
		private String getPluginName(SBDevice dev) {
			String pluginName = "";
			if (dev == null) {
				pluginName = "";
			} else {
				ArrayList<SBPlugInfo> pluginInfos = dev.mBelongs;
				if (pluginInfos != null && pluginInfos.size() > 0) {
					pluginName = pluginInfos.get(0).mName;
				} else {
					pluginName = dev.mDevInfo.mDevName;
				}
			}
			return pluginName;
		}
		
		/**
		 * Holds the device, the callback and the room controller ID as they were at bind time.
		 */
		class GridViewItemClick implements View.OnClickListener {
			private SBDevice dev = null;
			private OnAddDevListener addDevListener = null;
			private String mRoomControllerId = null;

			public GridViewItemClick(final SBDevice smartDev, final OnAddDevListener onAddDev, String roomControllerId) {
				dev = smartDev;
				addDevListener = onAddDev;
				mRoomControllerId = roomControllerId;
			}
			
			@Override
			public void onClick(View v) {//添加智能设备
				// Does nothing unless the default box reports online and the tap is not a fast
				// repeat.
				if(BoxEntity.getInstance().defBoxIsOnline(mContext) && !AssiUtils.getInstance().isFastDoubleClick()) {
					String devType = dev.mDevInfo.mDevType;
					LogMgr.getInstance().i(TAG, "The device type is " + devType);
					// A null or "0" device type goes to the add-device dialog; any other type
					// opens the device detail screen.
					if(devType == null || "0".equals(devType)){
						addDevListener.onAddDev(dev, mRoomControllerId);
					} else  {
						getDevDetailInfo(dev);
					}
				}
			}
		}
		
		/**
		 * Toggles the cell's checkbox and keeps mSelectDevMap matching: checked puts holder to
		 * device, unchecked removes the holder.
		 */
		class GridViewImgClick implements View.OnClickListener {
			private SBDevice mDevice;
			public GridViewImgClick(SBDevice device) {
				mDevice = device;
			}
			@Override
			public void onClick(View v) {
				// The tag was set in getView; it is the DevHolder of the cell whose checkbox was
				// tapped.
				DevHolder devHolder = (DevHolder) v.getTag();
				devHolder.isSelect = !devHolder.isSelect;
				devHolder.devSelect.setImageResource(devHolder.isSelect ? R.drawable.red_satellite_checkbox_press 
						: R.drawable.red_satellite_checkbox);
				if (devHolder.isSelect) {
					mSelectDevMap.put(devHolder, mDevice);
				} else if (mSelectDevMap.containsKey(devHolder)) {
					mSelectDevMap.remove(devHolder);
				}
			}
		}
		
		class DevHolder{
			ImageView devImg;
			TextView devName;
			ImageView devSelect;
			boolean isSelect;
			LinearLayout mParent; 
		}

		@Override
		public int getCount() {
			return mDevList.size();
		}

		@Override
		public Object getItem(int position) {
			return mDevList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * Reached from GridViewItemClick for add entries and opens the shared add-device dialog.
		 */
		@Override
		public void onAddDev(SBDevice dev, String rollerControllerId) {
			showAddDeviceDialog(dev, rollerControllerId);
		}
		
		/**
		 * 获取房间内第一个红外或RF主机的ID，列表只有一项或没有这类主机时返回null
		 * @param devList
		 * @return
		 */
		private String getRoomControllerId(List<SBDevice> devList) {
			// Scans the grid list, add icon included, and returns the ID of the first infrared
			// host or "pro" RF host it finds.
			String res = null;
			// In edit mode a list of size 1 holds only the add icon, so there is no host to find.
			if (devList.size() == 1) {
				return null;
			}
			// The first match wins: a type of exactly "redstar", or a type of "wifi" with device
			// type "pro", both ignoring case; with no match the result stays null.
			for (SBDevice devInfo : devList) {
				//红外子设备
				if (devInfo.mDevInfo.mType.equals("redstar")) {
					res = devInfo.mDevInfo.mDevID;
					break;
				} 
				//RF子设备
				else if ("wifi".equalsIgnoreCase(devInfo.mDevInfo.mType) && "pro".equalsIgnoreCase(devInfo.mDevInfo.mDevType)) {
					res = devInfo.mDevInfo.mDevID;
					break;
				}
			}
			return res;
		}
		
	}
	
	/**
	 * Opens the room editor for one room, with the room list and delete code captured when the row
	 * was bound.
	 */
	class MyRoomClickListener implements View.OnClickListener{
		private String mRoomId;
		private ArrayList<SBRoom> mSelectRooms;
		private int mDeleteCode;
		
		public MyRoomClickListener(String roomId, ArrayList<SBRoom> selectRooms, int deleteable) {
			mRoomId = roomId;
			mSelectRooms = selectRooms;
			mDeleteCode = deleteable;
		}
		
		@Override
		public void onClick(View v) {
			// Does nothing while the default box is offline; otherwise the list, room ID and
			// delete code go into a bundle under "KEY_BUNDLE".
			if(BoxEntity.getInstance().defBoxIsOnline(mContext)) {
				Intent intent = new Intent(mContext, EditSmartRoomActivity.class);
				Bundle bundle = new Bundle();
				bundle.putParcelableArrayList("KEY_APP_ROOM_LIST", mSelectRooms);
				bundle.putString("roomID", mRoomId);
				bundle.putInt("deleteAble", mDeleteCode);
				intent.putExtra("KEY_BUNDLE", bundle);
				mContext.startActivity(intent);
			}
		}
	}
	
	/**
	 * Per-row view cache kept in the row's tag, including the row's own grid adapter so recycled
	 * rows reuse it.
	 */
	static class ViewHolder{
		LinearLayout content;
		TextView roomName;
		GridView roomDevGridView;
		LinearLayout rightLayout;// 点击后打开编辑房间的页面
		MyGridViewAdapter gridAdapter;
		
		
		int position;
		
	}

}
