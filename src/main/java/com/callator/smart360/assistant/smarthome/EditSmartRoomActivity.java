/*
 * Shows a screen where the user can delete the selected smart room, or rename it by picking one of
 * the room entries offered in the list. onCreate reads the caller's bundle: the added rooms, the
 * selected room ID and a delete flag. If any of these is missing, the screen finishes. Otherwise
 * it builds the list, registers the observer for three engine replies, and then requests the full
 * room list behind a progress dialog the user cannot cancel. The room-list reply fills the
 * adapter. A successful delete or rename reply closes the screen. onDestroy unregisters the
 * observer once isRegister is set.
 */
package com.callator.smart360.assistant.smarthome;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.callator.smart360.assistant.AssiBaseActivity;
import com.callator.smart360.assistant.common.AssiContacts;
import com.callator.smart360.assistant.common.AssiUtils;
import com.callator.smart360.assistant.model.observer.IEngineObserver;
import com.callator.smart360.assistant.model.observer.ObserverFactory;
import com.callator.smart360.assistant.model.service.AssistantServiceUtils;
import com.callator.smart360.base.BaseActivity;
import com.callator.smart360.util.LogMgr;
import com.callator.smart360.util.ToastUtils;
import com.briroto.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class EditSmartRoomActivity extends AssiBaseActivity implements AdapterView.OnItemClickListener{

	/**
	 * Log tag used with LogMgr throughout this class and its inner observer.
	 */
	private final String TAG = EditSmartRoomActivity.class.getSimpleName();
	private Context mContext;
	
	private LinearLayout back;
	
	/**
	 * Shows mAbleRooms, the pickable rooms, not the rooms passed in by the caller.
	 */
	private ListView mListView = null;
	private SelectRoomAdapter mRoomAdapter = null;
	private Button mDeleteBtn = null;
	
	/** 存放房间列表数据*/
	private ArrayList<SBRoom> mAddedRooms = null;
	/** 存放支持可添加房间列表*/
	private ArrayList<SBRoom> mAbleRooms = null;
	
	/** 用户选中的当前房间ID*/
	private String mSelectRoomId = null;
	/** 是否属于该房间删除标志,1:不能(存在设备)，2:不能(最后一个房间)，0:可以*/
	private int mDeleteAble = 1;
	/**监听注册标志*/
	private boolean isRegister = false;
	/**选中行*/
	private int currPosition = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.assi_activity_edit_smart_room);
		
		// All setup runs from here, so a missing bundle value ends onCreate without building any
		// views.
		getDataFromParent();
	}

	/**
	 * 功能：接收父Activity传过来的bundle数据
	 */
	private void getDataFromParent(){
		mContext = this;
		// The caller must put a bundle under "KEY_BUNDLE" holding "KEY_APP_ROOM_LIST", "roomID"
		// and optionally "deleteAble".
		Bundle bundle = getIntent().getBundleExtra("KEY_BUNDLE");
		if(bundle == null){
			LogMgr.getInstance().i(TAG, "bundle is null.");
			finish();
		}else{
			mAddedRooms = bundle.getParcelableArrayList("KEY_APP_ROOM_LIST");
			if(mAddedRooms == null || mAddedRooms.size() <= 0){
				LogMgr.getInstance().i(TAG, "The added room list is null.");
				finish();
			}else{
				mSelectRoomId = bundle.getString("roomID");
				if(mSelectRoomId == null || mSelectRoomId.length() <= 0){
					LogMgr.getInstance().i(TAG, "The selected room's id is null.");
					finish();
				}else{
					// A missing "deleteAble" key falls back to 1, which deleteRoom treats as a
					// room that still has devices and so refuses to delete.
					mDeleteAble = bundle.getInt("deleteAble", 1);
					LogMgr.getInstance().i(TAG, "The room is enable delete? mDeleteAble = " + mDeleteAble);
					initView();
				}
			}
		}
	}
	
	/**
	 * 功能：初始化View控件
	 */
	private void initView() {
		back = (LinearLayout) findViewById(R.id.title_left_iv);
		// The activity itself is the click listener, so taps on the back area and the delete
		// button both arrive in onClick below.
		back.setOnClickListener(this);
		
		mDeleteBtn = (Button)findViewById(R.id.edit_room_delete_btn);	
		mDeleteBtn.setOnClickListener(this);
		
		mListView = (ListView)findViewById(R.id.edit_room_list);
		// The adapter starts with an empty list and is filled only when the room-list reply
		// reaches the observer.
		mRoomAdapter = new SelectRoomAdapter(mContext, null);
		mListView.setAdapter(mRoomAdapter);
		mListView.setOnItemClickListener(this);
		
		// Registration happens before initData sends the request, so the reply's action is already
		// being listened for.
		regObserver();
		initData();
	}

	/**
	 * 功能：初始化数据
	 */
	private void initData() {
		AssistantServiceUtils.AppEngineGetRoomList();
		// The dialog is dismissed in the observer's room-list branch, whether that reply succeeds
		// or fails.
		showCannotCancelProgressDialog("");	
	}

	/**
	 * 功能：view的单击事件处理函数
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.title_left_iv){
			finish();
		}else if(id == R.id.edit_room_delete_btn){
			deleteRoom();
		}
	}

	/**
	 * 功能：修改房间列表的选项中条目时间的处理函数
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long rowId) {
		// Position indexes mAbleRooms, the same list in the same order that was copied into the
		// adapter by setData.
		SBRoom room = mAbleRooms.get(position);
		if(room != null){
			SelectRoomAdapter.ViewHolder viewHolder = (SelectRoomAdapter.ViewHolder)view.getTag();
			if(viewHolder != null){
				// The tick mark is shown right away. notifyImgState hides it again if the rename
				// reply reports failure.
				viewHolder.rightImg.setVisibility(View.VISIBLE);
				currPosition = position;
				// The tapped room's mType and mRoomName become the new values for the room
				// identified by mSelectRoomId.
				modifyRoom(room);
			}
		}
	}

	/**
	 * 功能：删除房间,该房间下面不能含有任何设备，否则删除无效,
	 * 并保持至少房间罗列里面至少会存在至少一个房间
	 */
	private void deleteRoom(){
		// A flag of 2 means last room and 1 means devices present; any other value, such as 0,
		// sends the delete request.
		if(mDeleteAble == 2){
			ToastUtils.show(mContext, "亲,最后一个房间不能删除哦!");
		}else if(mDeleteAble == 1){
			ToastUtils.show(mContext, "亲,该房间中存在设备，不能删除哦!");
		}else{
			AssistantServiceUtils.AppEngineDelRoom(mSelectRoomId);
			showCannotCancelProgressDialog("正在删除房间...");
		}
	}
	
	/**
	 * 功能：修改房间昵称
	 * @param room
	 */
	private void modifyRoom(SBRoom room){
		showCannotCancelProgressDialog("正在修改房间昵称");	
		// The request goes out after the dialog is shown; the RET_ASK_MODIFY_ROOM_NAME reply
		// dismisses it.
		AssistantServiceUtils.AppEngineRenameRoom(mSelectRoomId, room.mType, room.mRoomName);
	}

	/**
	 * 功能：注册服务器监听端端消息
	 */
	private void regObserver() {
		List<String> events = new ArrayList<String>();
		events.add(AssiContacts.AppAction.RET_ASK_GET_SMART_ROOM_LIST);
		events.add(AssiContacts.AppAction.RET_ASK_DEL_SMART_ROOM);
		events.add(AssiContacts.AppAction.RET_ASK_MODIFY_ROOM_NAME);
		// For each of these three actions, the observer is handed an Intent whose action names
		// which reply it is.
		ObserverFactory.objectSubject().registerObserver(observer, events);
		isRegister = true;
	}
	
	/**
	 * 功能：选中项取消显示
	 */
	private void notifyImgState(){
		if(currPosition != -1){
			// getChildAt 以可见子项为下标，需减去第一个可见位置
			View view = mListView.getChildAt(currPosition - mListView.getFirstVisiblePosition());
			if(view != null){
				SelectRoomAdapter.ViewHolder viewHolder = (SelectRoomAdapter.ViewHolder)view.getTag();
				if(viewHolder != null){
					viewHolder.rightImg.setVisibility(View.GONE);
				}
			}
		}
	}
	
	/**
	 * 功能：服务器消息处理监听器
	 */
	IEngineObserver observer = new IEngineObserver(
			new WeakReference<>(this)) {

		@Override
		protected void onChanged(Object arg) {
			Intent data = (Intent) arg;
			LogMgr.getInstance().i(TAG, "action name = " + data.getAction());
			if (AssiContacts.AppAction.RET_ASK_GET_SMART_ROOM_LIST
					.equals(data.getAction())) {
				dismissProgressDialog();
				String result = data.getStringExtra("KEY_RESULT");
				// Any result other than "KEY_RESULT_SUCC", including a missing extra, counts as
				// failure, and the list stays as it was.
				if (!"KEY_RESULT_SUCC".equals(result)) {
					ToastUtils.show(mContext, "获取房间列表失败");
					return;
				} else {
					Bundle bundle = data.getBundleExtra("KEY_BUNDLE");
					if (bundle == null) {
						LogMgr.getInstance().i(TAG, "bundle is null.");
						return;
					} else {
						ArrayList<SBRoom> roomList = bundle.getParcelableArrayList("KEY_APP_ROOM_LIST");
						if(roomList == null || roomList.size() <= 0){
							LogMgr.getInstance().i(TAG, "support's room is null.");
							return;
						}else{
							// AssiUtils combines the caller's added rooms with the returned list
							// to produce the list the user picks from. onItemClick later indexes
							// this same list.
							mAbleRooms = AssiUtils.getInstance().getAvailableRoomList(mAddedRooms, roomList);
							mRoomAdapter.setData(mAbleRooms);
						}
					}
				}
			} else if (AssiContacts.AppAction.RET_ASK_DEL_SMART_ROOM.equals(data.getAction())) {
				dismissProgressDialog();
				String result = data.getStringExtra("KEY_RESULT");
				if ("KEY_RESULT_SUCC".equals(result)) {
					LogMgr.getInstance()
							.i(TAG, "delete smart room is success.");
					// After a successful delete the screen closes, because the room it was editing
					// no longer exists.
					finish();
				} else {
					ToastUtils.show(mContext, "删除房间失败!");
				}
			} else if (AssiContacts.AppAction.RET_ASK_MODIFY_ROOM_NAME.equals(data.getAction())) {
				dismissProgressDialog();
				String result = data.getStringExtra("KEY_RESULT");
				if ("KEY_RESULT_SUCC".equals(result)) {
					LogMgr.getInstance().i(TAG, "The step is success of modify smart-room's name.");
					finish();
				} else {
					// A failed rename clears the tick that onItemClick showed on the chosen row.
					notifyImgState();
					ToastUtils.show(mContext, "修复房间名称失败!");
				}
			} 
		}
	};

	/**
	 * 功能：页面销毁时，去掉服务器消息监听
	 */
	@Override
	protected void onDestroy() {
		if(isRegister){
			// The flag guards against unregistering when getDataFromParent finished early and
			// regObserver never ran.
			ObserverFactory.objectSubject().unregisterObserver(observer);
		}
		super.onDestroy();
	}
		
	/**
	 * 功能：作为变量传入的适配器
	 */
	class SelectRoomAdapter extends BaseAdapter {

		/**
		 * Used for inflating rows and cast to BaseActivity to read the screen density.
		 */
		private Context mContext;
		private List<SBRoom> mRoomListData = null;

		public SelectRoomAdapter(Context context, List<SBRoom> data) {
			this.mContext = context;
			setRoomList(data);
		}

		/**
		 * The adapter always copies into its own list, so later changes to the caller's list do
		 * not affect it. A null argument gives an empty list, so getCount returns 0.
		 */
		private void setRoomList(List<SBRoom> roomList){
			if (roomList== null) {
				mRoomListData = new ArrayList<SBRoom>();
			} else {
				mRoomListData = new ArrayList<SBRoom>(roomList);
			}
		}
		
		public void setData(List<SBRoom> roomList){
			setRoomList(roomList);
			// Redraws the visible rows from the new copy.
			this.notifyDataSetChanged();
		}

		class ViewHolder {
			View belowDivierView;
			TextView name;
			ImageView rightImg;
			int position;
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
			// The row ID is just the position, which is what onItemClick receives as rowId.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A recycled row already carries its ViewHolder as the tag, so its child views are not
			// looked up again.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(mContext,
						R.layout.assi_layout_list_item, null);
				holder.name = (TextView) convertView.findViewById(R.id.item_title);
				holder.rightImg = (ImageView) convertView.findViewById(R.id.item_right_img);
				holder.belowDivierView = convertView.findViewById(R.id.item_divider);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.position = position;
			holder.name.setText(mRoomListData.get(position).mRoomName);
			
			LinearLayout.LayoutParams param = (LinearLayout.LayoutParams)holder.belowDivierView.getLayoutParams();
			// The last row's divider runs flush to the left edge. Every other divider is indented
			// by 15 density units; at a density of 2.0 that is (int)(2.0 × 15) = 30 pixels.
			if(position == mRoomListData.size() - 1){
				param.leftMargin = 0;
			}else{
				param.leftMargin = (int)(((BaseActivity)mContext).getScreenDensity() * 15.0F);
			}		
			return convertView;
		}
	}
}
