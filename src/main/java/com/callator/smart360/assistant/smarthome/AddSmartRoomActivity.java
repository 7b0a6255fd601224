/*
 * Shows a list of rooms and either adds one of them to the box or returns the chosen one to the
 * caller. The launching intent must carry a bundle with a non-empty KEY_APP_ROOM_LIST of rooms
 * already added; otherwise the screen shows a toast and finishes. In add mode it asks the service
 * for the supported rooms, and the observer narrows them against the added rooms through AssiUtils
 * and shows the result. Tapping a room then sends an add request; on success it refreshes the room
 * list and closes. In select mode the added rooms are shown directly, and a tap returns the room
 * through setResult with the caller's result code.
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
import com.callator.smart360.assistant.common.AssiContacts.AppAction;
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

public class AddSmartRoomActivity extends AssiBaseActivity implements AdapterView.OnItemClickListener{
	private final String TAG = AddSmartRoomActivity.class.getSimpleName();
	/** 句柄 */
	private Context mContext;
	private LinearLayout back;
	private TextView title;
	private ListView mRoomNameList = null;
	private SmartRoomAdatper mRoomAdapter = null;

	/** 名称数据 */
	private List<SBRoom> mRoomListData = null;
	/**
	 * Rooms already added, supplied by the caller; shown as the list in select mode and used to
	 * narrow the supported list in add mode.
	 */
	private ArrayList<SBRoom> mAddedRoomListData = null;
	private boolean isRegister = false;
	private boolean isAddRoom = false;
	/**
	 * Used as the setResult code; the -1 default equals Activity.RESULT_OK.
	 */
	private int mResultCode = -1;//需要回传给调用者的标识

	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.assi_activity_add_smart_room);
		
		// initView, and with it the observer registration, runs only when the incoming room list
		// is valid.
		getDataFromParent();
	}
	
	private void getDataFromParent(){
		mContext = this;
		/**从首页面获取数据 */
		final Intent intent = getIntent();
		final Bundle bundle = intent.getBundleExtra("KEY_BUNDLE");
		if (null != bundle) {/**从盒子列表进入*/
			mAddedRoomListData = bundle.getParcelableArrayList("KEY_APP_ROOM_LIST");
			if(null != mAddedRoomListData && mAddedRoomListData.size() > 0){
				/** 区分是否是添加房间  还是选择房间*/
				isAddRoom = bundle.getBoolean("isAddRoom", false);
				LogMgr.getInstance().i(TAG, "isAddRoom = " + isAddRoom);
				mResultCode = bundle.getInt("resultCode", -1);
				LogMgr.getInstance().i(TAG, "mResultCode = " + mResultCode);
				initView();
			} else{
				ToastUtils.show(mContext, "初始化家电页面失败，已添加的房间列表为空。");
				finish();
			}
		} else {
			ToastUtils.show(mContext, "选择的盒子错误");
			finish();
		}
	}
	

	/**
	 * 布局初始化成功后，初始化相关数据
	 */
	private void initView() {
		this.mContext = AddSmartRoomActivity.this;
		title  = (TextView) findViewById(R.id.title_center_tv);
		{
			if(isAddRoom){
				title.setText("添加房间");
			}else{
				title.setText("选择房间");
			}
		}
		back = (LinearLayout) findViewById(R.id.title_left_iv);
		back.setOnClickListener(this);
		mRoomNameList = (ListView) findViewById(R.id.add_smart_room_list);
		// A null list becomes an empty one, so the adapter shows nothing until initData or the
		// observer supplies rooms.
		mRoomAdapter = new SmartRoomAdatper(mContext, null);
		this.mRoomNameList.setAdapter(mRoomAdapter);
		this.mRoomNameList.setOnItemClickListener(this);

		// Registering first means the observer is already listening when the reply to the room
		// list request in initData arrives.
		regFilter();
		
		initData();
	}
	
	/** 获取数据，更新界面 */
	private void initData(){
		if(isAddRoom){
			/** 向盒子请求支持的房间列表 */
			AssistantServiceUtils.AppEngineGetRoomList();
			// The observer dismisses this dialog when the room list reply arrives, whether it
			// succeeded or failed.
			showCannotCancelProgressDialog("");
		}else{
			/** 选择房间，请包含已经添加的房间*/
			mRoomAdapter.setData(mAddedRoomListData);
		}
	}

	/** 监听事件 */
	@Override
	public void onClick(View paramView) {
		final int id = paramView.getId();
		if(id == R.id.title_left_iv){
			finish();
		}
	}

	/** 小项目的点击事件 */
	@Override
	public void onItemClick(AdapterView<?> listView, View view,
			int position, long id) {
		if(null != view){
			// The holder's position is the row this recycled view was last bound to in getView.
			SmartRoomAdatper.ViewHolder mViewHolder = (SmartRoomAdatper.ViewHolder)view.getTag();
			if (null != mViewHolder) {
				mViewHolder.rightImg.setVisibility(View.VISIBLE);  /** 显示右边的checkbox */
				if(isAddRoom){
					addRoom(mViewHolder.position);
				}else{
					setSelectResult(mViewHolder.position);
				}
			}
		}
	}
	
	/**
	 * @Desc: 从支持的房间列表中选择一个房间，向服务器请求添加房间
	 * @param @position  选中房间的索引
	 * @return void
	 */
	private void addRoom(final int position){
		// In add mode the adapter shows mRoomListData, so the tapped index points into this list.
		String roomName = mRoomListData.get(position).mRoomName.toString();
		/** 向盒子请求添加房间 */
		if(null != roomName && roomName.length() > 0){
			// The room name is passed for all three arguments.
			AssistantServiceUtils.AppEngineAddRoom(roomName, roomName, roomName);
			showCannotCancelProgressDialog("正在添加...");
		}else{
			ToastUtils.show(mContext, "房间信息错误");
		}
	}
	
	/**
	 * @Desc: 返回选中的房间信息
	 * @return void
	 */
	private void setSelectResult(final int selRoomIndex){
		// In select mode the adapter shows mAddedRoomListData, so the index points into this list.
		final SBRoom mSelRoom = mAddedRoomListData.get(selRoomIndex);
		if(null == mSelRoom){
			ToastUtils.show(mContext, "房间信息错误");
		}else{
			final Intent intent = new Intent();
			final Bundle bundle = new Bundle();
			bundle.putParcelable("KEY_APP_ROOM", mSelRoom);
			intent.putExtra("KEY_BUNDLE", bundle);
			setResult(mResultCode, intent);
			finish();
		}
	}

	/** 注册事件监听  */
	private void regFilter() {
		List<String> eventList = new ArrayList<String>();
		eventList.add(AppAction.RET_ASK_ADD_SMART_ROOM);
		eventList.add(AppAction.RET_ASK_GET_SMART_ROOM_LIST);
		ObserverFactory.objectSubject().registerObserver(observer, eventList);
	    isRegister = true;
	}
	
	private IEngineObserver observer = new IEngineObserver(new WeakReference<>(this)) {
		
		@Override
		protected void onChanged(Object data) {
			Intent intent = (Intent) data;
				if(AppAction.RET_ASK_ADD_SMART_ROOM.equals(intent.getAction())){
				dismissProgressDialog();
				String mRespondMsg = intent.getStringExtra("KEY_RESULT");
				if("KEY_RESULT_SUCC".equals(mRespondMsg)){
					// On success the screen closes without setting a result; the query only
					// refreshes the room list.
					AssistantServiceUtils.AppEngineQueryRoom();/** 再次刷新线上最新的房间列表*/
					finish();
				}else{
					ToastUtils.show(mContext, "添加房间失败");
				}
			} else if(AppAction.RET_ASK_GET_SMART_ROOM_LIST.equals(intent.getAction())){
				dismissProgressDialog();
				String mRespondMsg = intent.getStringExtra("KEY_RESULT");
				if("KEY_RESULT_SUCC".equals(mRespondMsg)){
					Bundle bd = intent.getBundleExtra("KEY_BUNDLE");
					if(null != bd){
						ArrayList<SBRoom> tRoomList = bd.getParcelableArrayList("KEY_APP_ROOM_LIST");
						if(null != tRoomList){
							// Only the rooms that getAvailableRoomList returns from the added and
							// supported lists are offered; if none are left, the screen closes.
							mRoomListData = AssiUtils.getInstance().getAvailableRoomList(mAddedRoomListData, tRoomList);
							if(null != mRoomListData && mRoomListData.size() > 0){
								mRoomAdapter.setData(mRoomListData);
							}else{
								ToastUtils.show(mContext, "无可添加的房间");
								finish();
							}
						}
					}
					
				}else{
					// On failure the screen stays open with the empty list.
					ToastUtils.show(mContext, "获取支持的房间列表失败！");
				}
			} 
		}
	};
	
	@Override
	protected void onDestroy() {
		if(isRegister){
			// Guarded because regFilter only runs when the incoming data was valid.
			ObserverFactory.objectSubject().unregisterObserver(observer);
		} 
		super.onDestroy();
	}
	
	/**
	 * 房间列表适配器
	 */
	class SmartRoomAdatper extends BaseAdapter {

		/** 句柄 */
		private Context mContext;

		/** 数据相关 */
		private List<SBRoom> mRoomListData = null;

		public SmartRoomAdatper(final Context context, final List<SBRoom> roomList){
			this.mContext = context;
			setRoomList(roomList);
		}
		
		private void setRoomList(final List<SBRoom> roomList){
			if(null == roomList){
				mRoomListData = new ArrayList<SBRoom>();
			}else{
				// The list is copied, so later changes to the caller's list do not change the rows
				// until setData is called again.
				mRoomListData = new ArrayList<SBRoom>(roomList);
			}
		}
		
		public void setData(final List<SBRoom> roomList) {
			setRoomList(roomList);
			this.notifyDataSetChanged();
		}
		
		class ViewHolder {
			/** 房间名称 */
			TextView name;
			/** 显示选中 */
			ImageView rightImg;
			/** 分割线 */
			View belowDivierView;
			/**
			 * Updated on every bind, because a recycled row view moves between positions.
			 */
			int		position;	
		}
		
		@Override
		public View getView(int position, View mView, ViewGroup view) {
			ViewHolder mViewHolder = null;
			if (mView == null) {
			mViewHolder = new ViewHolder();
			mView = View.inflate(mContext, R.layout.assi_layout_list_item, null);
			mViewHolder.name = (TextView) mView.findViewById(R.id.item_title);
			mViewHolder.rightImg = (ImageView) mView.findViewById(R.id.item_right_img);
			mViewHolder.belowDivierView = mView.findViewById(R.id.item_divider);
			mView.setTag(mViewHolder);
			}else {
			mViewHolder = (ViewHolder)mView.getTag();
			}
			/** 数据 */
			mViewHolder.position = position;
			mViewHolder.name.setText(mRoomListData.get(position).mRoomName);
			/** 分割线缩进，最后一项不缩进 */
			final LinearLayout.LayoutParams param = (LinearLayout.LayoutParams)mViewHolder.belowDivierView.getLayoutParams(); //取分割线当前的布局参数
			// The last row's divider spans the full width; the others are indented 15 dp converted
			// with the screen density, for example 30 px at density 2.0. This cast requires the
			// adapter's context to be a BaseActivity.
			if (position == mRoomListData.size() - 1) {
				param.leftMargin = 0;
			} else {
				param.leftMargin = (int) (((BaseActivity) mContext).getScreenDensity() * 15.0F );
			}
			return mView;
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
		
	}
}
