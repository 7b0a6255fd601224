/*
 * Shows a music home screen for the currently selected box: a header row with counts for the
 * favourite and history lists, followed by recommendation rows grouped by resource type. onCreate
 * first checks that a selected box serial exists; if it does not, it asks for a default box and
 * finishes. Otherwise setupView wires the views, the box-picker popup, the data requests, the
 * count listener and the engine observer, in that order. Replies arrive asynchronously:
 * recommendations come through a query callback into handleMusicResource, while list results and
 * box switches come through the observer, which updates header counts via onCountListener. Picking
 * another box in the popup starts a switch that the switch-default-box event confirms, and that
 * event reloads the lists.
 */
package com.callator.smart360.assistant.music;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.callator.smart360.assistant.common.AssiContacts;
import com.callator.smart360.assistant.common.AssiUtils;
import com.callator.smart360.assistant.devicemanager.SBBoxInfo;
import com.callator.smart360.assistant.entity.BoxEntity;
import com.callator.smart360.assistant.model.observer.IEngineObserver;
import com.callator.smart360.assistant.model.observer.ObserverFactory;
import com.callator.smart360.assistant.model.service.AssistantServiceUtils;
import com.callator.smart360.assistant.model.smartboxengine.media.MusicParamStore;
import com.callator.smart360.assistant.model.smartboxengine.media.SBSongInfo;
import com.callator.smart360.assistant.model.smartboxengine.SmartBoxConstantDef;
import com.callator.smart360.assistant.music.local.MusicLocalManager;
import com.callator.smart360.assistant.music.third.MusicResourceQuery;
import com.callator.smart360.assistant.music.third.ThirdMusicCategoryActivity;
import com.callator.smart360.base.BaseActivity;
import com.callator.smart360.util.LogMgr;
import com.callator.smart360.util.ToastUtils;
import com.callator.smart360.view.customview.XListView;
import com.briroto.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.apache.http.conn.ConnectTimeoutException;

public class MyMusicActivity extends BaseActivity implements XListView.IXListViewListener,
		MusicParamStore.MusicCountListener {
	private final String TAG = MyMusicActivity.class.getSimpleName();
	private Context mContext;

	private LinearLayout back;
	private LinearLayout rightTopParent;
	private TextView rightTopTxv;
	private ImageView rightTopBtn;
	private XListView listView;

	private MyMusicAdapter myMusicAdapter;

	private PopupWindow mPopupWindow;
	private ListView smartItemsListView;
	private MyMusicTopDialogAdapter mBoxListAdapter;
	private List<SBBoxInfo> boxInfos = new ArrayList<SBBoxInfo>();
	private MusicStateBar musicStateBar;
	/**
	 * Holds one entry per recommendation resource type, keyed by type, so adapter rows appear in
	 * ascending type order. A later result for the same type replaces the earlier one.
	 */
	private TreeMap<Integer, String[]> mapItems;

	private LinearLayout searchLayout;
	private LinearLayout heartLayout;
	private LinearLayout mysongLayout;
	private LinearLayout recentLayout;

	private TextView heartNameTv;
	private TextView mysongNameTv;
	private TextView recentNameTv;

	private TextView heartCountTv;
	private TextView mysongCountTv;
	private TextView recentCountTv;
	/**
	 * Header views are looked up only on the first initHead call; later calls only refresh the
	 * counts.
	 */
	private boolean isInited = false;

	/**
	 * Serial of the box whose music is shown. It is passed to the popup adapter to mark the
	 * selected row and is updated after a successful switch.
	 */
	private String defaultBoxSN = null;

	/**
	 * Set only by registerObserver, so onDestroy skips unregistering when initBoxEngine finished
	 * early.
	 */
	private boolean isRegister = false;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		this.setContentView(R.layout.assi_activity_my_music);
		initBoxEngine();
	}

	private void initBoxEngine() {
		mContext = this;
		String selBoxSN = BoxEntity.getInstance().getSelBoxSN();
		LogMgr.getInstance().i(TAG, "selBoxSN = " + selBoxSN);
		// A null or empty serial shows a toast, resets the default box from the known box list and
		// finishes before setupView, so no listener or observer is registered.
		if (selBoxSN == null || selBoxSN.length() <= 0) {
			com.callator.smart360.util.ToastUtils.show(mContext, "您选择的米奇机器人信息有误,正在为您重新初始化，请稍等!");
			AssiUtils.getInstance().setDefaultBox(BoxEntity.getInstance().getBoxInfos());
			finish();
			return;
		}
		defaultBoxSN = selBoxSN;

		setupView();
	}

	/**
	 * Order matters: initPopuppWindow creates mBoxListAdapter before initData reaches
	 * refreshBoxList, which dereferences it, and initData requests the lists whose sizes the
	 * header counts read.
	 */
	private void setupView() {
		back = (LinearLayout) findViewById(R.id.title_left_iv);
		back.setOnClickListener(this);

		rightTopParent = (LinearLayout) findViewById(R.id.select_device_layout);
		rightTopParent.setOnClickListener(this);
		rightTopBtn = (ImageView) findViewById(R.id.top_image_device);
		rightTopTxv = (TextView) findViewById(R.id.top_text_device);
		
		musicStateBar = (MusicStateBar) this.findViewById(R.id.my_music_music_state_bar);
		listView = (XListView) findViewById(R.id.my_music_list_view);
		listView.setSelector(new ColorDrawable(0));
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);

		myMusicAdapter = new MyMusicAdapter(this, null, null);
		listView.setAdapter(myMusicAdapter);

		// Converts 59 dp of bottom space to pixels; at density 2.0 this gives 118 px.
		myMusicAdapter.changeBottomHeight((int) (getScreenDensity() * 59));

		addListeners();
		initPopuppWindow();
		initData();
		MusicParamStore.getInstance().setMusicCountListener(this);
		registerObserver();
		initLocalMusicSocket();
	}

	/**
	 * Works as a toggle: a showing popup is dismissed; otherwise the box list is refreshed, the
	 * window is dimmed and the popup is shown.
	 */
	private void showPopupWindow() {
		if (mPopupWindow == null) {
			initPopuppWindow();
		}
		if(mPopupWindow == null){
			return;
		}
		if (mPopupWindow.isShowing()) {
			dismissPopupWindow();
		} else {
			mBoxListAdapter.setData(boxInfos);

			WindowManager.LayoutParams wl = getWindow().getAttributes();
			// Dims the activity window while the popup is open; the dismiss listener restores
			// alpha to 1.0.
			wl.alpha = 0.8f;
			getWindow().setAttributes(wl);

			int screenWidth = getScreenWidthPx();
			LogMgr.getInstance().w(TAG, "screenWidth = " + screenWidth);
			int popupWindowWidth = mPopupWindow.getWidth();
			LogMgr.getInstance().w(TAG, "popupWindowWidth = " + popupWindowWidth);
			float marginRight = 10 * getScreenDensity();
			LogMgr.getInstance().w(TAG, "marginRight = " + marginRight);
			// Right-aligns the popup with a 10 dp margin. For example, a 1080 px screen, a 600 px
			// popup and density 3 give a 30 px margin and xoff = 1080 - 600 - 30 = 450.
			int xoff = (int) (screenWidth - popupWindowWidth - marginRight);
			LogMgr.getInstance().w(TAG, "xoff = " + xoff);
			LogMgr.getInstance().w(TAG, "xoff = " + rightTopBtn.getLeft());
			LogMgr.getInstance().w(TAG, "xoff = " + (screenWidth - popupWindowWidth - marginRight));
			mPopupWindow.showAsDropDown(findViewById(R.id.assi_box_list_top), xoff, 0);
		}
	}

	private void dismissPopupWindow() {
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
	}

	private void initPopuppWindow() {
		View view = LayoutInflater.from(context).inflate(R.layout.assi_dialog_my_music_top, null);
		mPopupWindow = new PopupWindow(view, (int) context.getResources().getDimension(R.dimen.add_box_dialog_width),
				WindowManager.LayoutParams.WRAP_CONTENT);
		// A background drawable combined with setOutsideTouchable lets a touch outside the popup
		// dismiss it, which in turn triggers the alpha restore.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setAnimationStyle(R.style.dialog_normal);
		mPopupWindow.update();
		mPopupWindow.setTouchable(true);
		mPopupWindow.setFocusable(true);
		view.setFocusableInTouchMode(true);

		smartItemsListView = (ListView) view.findViewById(R.id.assi_dialog_mymusic_listview);
		smartItemsListView.setSelector(new ColorDrawable(0));
		mBoxListAdapter = new MyMusicTopDialogAdapter(mContext, null, defaultBoxSN);
		smartItemsListView.setAdapter(mBoxListAdapter);
		smartItemsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dismissPopupWindow();
				// The clicked row's ViewHolder shows whether its selected marker is visible;
				// tapping the box that is already selected does nothing. The position indexes
				// boxInfos, which is the same list handed to the adapter.
				MyMusicTopDialogAdapter.ViewHolder vh = (MyMusicTopDialogAdapter.ViewHolder) view.getTag();
				// 已选中的盒子无需切换
				if (vh != null && vh.smartSelectedIv.getVisibility() != View.VISIBLE) {
					if (boxInfos == null)
						return;
					SBBoxInfo boxInfo = boxInfos.get(position);
					if (boxInfo != null) {
						// Only starts the switch; success or failure arrives later as
						// RET_ASK_SWITCH_DEFAULT_BOX in the observer.
						AssiUtils.getInstance().setDefaultBox(boxInfo);
					}
				}
			}
		});
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			// 在dismiss中恢复透明度
			public void onDismiss() {
				WindowManager.LayoutParams wl = getWindow().getAttributes();
				wl.alpha = 1.0f;
				getWindow().setAttributes(wl);
			}
		});
	}

	/**
	 * Fills the box list from BoxEntity, requests the box's lists without clearing the cached
	 * ones, shows a cancelable progress dialog and then requests recommendations.
	 */
	private void initData() {
		List<SBBoxInfo> tempBoxInfo = BoxEntity.getInstance().getBoxInfos();
		refreshBoxList(tempBoxInfo);
		getBoxMuiscList(false);
		showProgressDialogCanCancel(R.string.common_update_data);
		MusicResourceQuery.getInstance().getRecommends(new MusicResourceQuery.IMusicResourceQueryCallbk() {
			@Override
			public void onEvent(int type, Object obj) {
				// The dialog is dismissed on every callback, whether it carries a result or an
				// exception.
				dismissProgressDialog();
				switch (type) {
				case CALLBACK_TYPE_RECOMMEND_RESULT:
					handleMusicResource(obj);
					break;
				case CALLBACK_TYPE_RECOMMEND_EXCEPTION:
					// A connection timeout gets its own toast; any other exception gets the
					// generic fetch-failed message.
					if (obj instanceof ConnectTimeoutException) {
						ToastUtils.show(context, "连接超时");
					} else {
						ToastUtils.show(context, R.string.common_get_data_fail);
					}
					break;
				}
			}
		});
	}

	/**
	 * Passing true, as the box-switch handler does, drops the lists cached for the previous box
	 * before requesting new ones. Favourite and history replies return through the observer; the
	 * playing-list reply is not among the events registered here.
	 */
	private void getBoxMuiscList(boolean isClear) {
		if (isClear) {
			MusicParamStore.getInstance().clearMusicList();
		}
		AssistantServiceUtils.MusicGetPlayingList();
		AssistantServiceUtils.MusicGetFavouriteList();
		AssistantServiceUtils.MusicGetHistoryList();
	}

	private void initLocalMusicSocket() {
		LogMgr.getInstance().i(TAG, "Start of initical local music socket port.");
		String ip = AssiUtils.Phone.getIP(mContext);
		// The multicast is sent only when the phone reports a non-empty IP. onDestroy calls
		// stopReceiveMessage regardless.
		if (null != ip && ip.length() > 0) {
			MusicLocalManager.getInstance().sendMultiCast(ip, mContext);
		} else {
			LogMgr.getInstance().e(TAG, "Network's ip is null.");
		}
	}

	/**
	 * Expects obj as Object[]{Integer type, String[] titles}. For example, {2, ["a","b","c"]} adds
	 * or replaces key 2, and the whole map is then handed to the adapter, which copies it.
	 */
	protected void handleMusicResource(Object obj) {
		if (mapItems == null) {
			mapItems = new TreeMap<Integer, String[]>();
		}
		Object objArr[] = (Object[]) obj;
		mapItems.put((Integer) objArr[0], (String[]) objArr[1]);
		myMusicAdapter.changeListData(mapItems);
	}

	private void addListeners() {
		rightTopBtn.setOnClickListener(this);
	}

	private void registerObserver() {
		// The state bar registers its own observer; the four events listed below are delivered to
		// this activity's observer field.
		musicStateBar.registObserver(mContext);
		List<String> events = new ArrayList<String>();
		events.add(AssiContacts.BoxAction.RET_ASK_SWITCH_DEFAULT_BOX);
		events.add(AssiContacts.BoxAction.RET_ASK_BOX_ON_OFF_LINE);
		events.add(AssiContacts.MediaAction.RET_ASK_GET_FAVOURITE_LIST);
		events.add(AssiContacts.MediaAction.RET_ASK_GET_HISTORY_LIST);
		ObserverFactory.objectSubject().registerObserver(observer, events);
		isRegister = true;
	}

	/**
	 * One handler serves the title bar, the popup trigger and the header rows that initHead binds.
	 * The list-type extra tells MyMusicListActivity which list to open.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.title_left_iv) {
			finish();
		} else if (id == R.id.select_device_layout || id == R.id.top_image_device) {
			showPopupWindow();
		} else if (id == R.id.my_music_top_search) {
			startActivity(new Intent(context, MyMusicSearchActivity.class));
		} else if (id == R.id.my_music_item_hxgq_layout) {
			Intent intent = new Intent(context, MyMusicListActivity.class);
			intent.putExtra("EXTRA_KEY_MUSIC_LIST_TYPE_INT", SmartBoxConstantDef.MUISC_LIST_TYPE_FAVOURITE);
			startActivity(intent);
		} else if (id == R.id.my_music_item_wdgd_layout) {
			ToastUtils.show(context, "暂不支持");
		} else if (id == R.id.my_music_item_zjbf_layout) {
			Intent intent2 = new Intent(context, MyMusicListActivity.class);
			intent2.putExtra("EXTRA_KEY_MUSIC_LIST_TYPE_INT", SmartBoxConstantDef.MUISC_LIST_TYPE_HISTORY);
			startActivity(intent2);
		}
	}

	/**
	 * The adapter calls this every time it binds position 0. View lookups and click binding happen
	 * once, guarded by isInited, while the counts are recomputed from MusicParamStore on each
	 * call.
	 */
	public void initHead(View v, String[] topItem) {
		if (!isInited) {
			searchLayout = (LinearLayout) v.findViewById(R.id.my_music_top_search);

			heartLayout = (LinearLayout) v.findViewById(R.id.my_music_item_hxgq_layout);
			mysongLayout = (LinearLayout) v.findViewById(R.id.my_music_item_wdgd_layout);
			recentLayout = (LinearLayout) v.findViewById(R.id.my_music_item_zjbf_layout);

			searchLayout.setOnClickListener(this);
			heartLayout.setOnClickListener(this);
			mysongLayout.setOnClickListener(this);
			recentLayout.setOnClickListener(this);

			heartNameTv = (TextView) v.findViewById(R.id.my_music_item_hxgq_label_name_tv);
			mysongNameTv = (TextView) v.findViewById(R.id.my_music_item_wdgd_label_name_tv);
			recentNameTv = (TextView) v.findViewById(R.id.my_music_item_zjbf_label_name_tv);

			heartNameTv.setText("红心歌曲");
			mysongNameTv.setText("我的歌单");
			recentNameTv.setText("最近播放");

			heartCountTv = (TextView) v.findViewById(R.id.my_music_item_hxgq_count_tv);
			mysongCountTv = (TextView) v.findViewById(R.id.my_music_item_wdgd_count_tv);
			recentCountTv = (TextView) v.findViewById(R.id.my_music_item_zjbf_count_tv);
			isInited = true;
		}
		// A null list shows "0"; otherwise the list size is shown as text.
		heartCountTv.setText(MusicParamStore.getInstance().getFavouriteList() == null ? "0" : ""
				+ MusicParamStore.getInstance().getFavouriteList().size());
		// This count is fixed at "0", and clicking its row only shows a not-supported toast.
		mysongCountTv.setText("0");
		recentCountTv.setText(MusicParamStore.getInstance().getHistoryList() == null ? "0" : ""
				+ MusicParamStore.getInstance().getHistoryList().size());
	}

	/**
	 * Required by XListView; pull refresh and load-more are disabled in setupView, so these stay
	 * empty.
	 */
	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
	}

	/**
	 * Called by the adapter's row click listener with the row's resource-type key, which becomes
	 * the MUSIC_RESOURCE_TYPE extra.
	 */
	public void handleItemClickEvent(int type) {
		Intent intent = new Intent(context, ThirdMusicCategoryActivity.class);
		intent.putExtra("MUSIC_RESOURCE_TYPE", type);
		startActivity(intent);
	}

	/**
	 * Called by MusicParamStore as the registered count listener, and by the observer after a
	 * successful list reply. It refreshes only the count for the given list type and ignores other
	 * types.
	 */
	@Override
	public void onCountListener(int listType) {
		switch (listType) {
		case SmartBoxConstantDef.MUISC_LIST_TYPE_FAVOURITE:
			heartCountTv.setText(MusicParamStore.getInstance().getFavouriteList() == null ? "0" : ""
					+ MusicParamStore.getInstance().getFavouriteList().size());
			myMusicAdapter.notifyDataSetChanged();
			break;
		case SmartBoxConstantDef.MUISC_LIST_TYPE_HISTORY:
			ArrayList<SBSongInfo> historyList = MusicParamStore.getInstance().getHistoryList();
			recentCountTv.setText(historyList == null ? "0" : "" + historyList.size());
			myMusicAdapter.notifyDataSetChanged();
			break;
		}
	}

	/**
	 * Receives two payload shapes: an Intent for box events, or an Object[] {action, Long error
	 * code} for media list results.
	 */
	private IEngineObserver observer = new IEngineObserver(new WeakReference<MyMusicActivity>(this)) {
		protected void onChanged(Object ref) {
			if (ref instanceof Intent) {
				Intent intent = (Intent) ref;
				String action = intent.getAction();
				LogMgr.getInstance().i(TAG, "devObserver" + " action = " + action);
				if (AssiContacts.BoxAction.RET_ASK_SWITCH_DEFAULT_BOX.equals(action)) {
					dismissProgressDialog();
					String result = intent.getStringExtra("KEY_RESULT");
					// On success, reads the new selected serial from BoxEntity, marks it in the
					// popup, refreshes the play state, then clears and re-requests the lists. The
					// online check warns if the new box is offline.
					if ("KEY_RESULT_SUCC".equals(result)) {
						String boxSN = BoxEntity.getInstance().getSelBoxSN();
						mBoxListAdapter.setDefBoxSN(boxSN);
						defaultBoxSN = boxSN;
						musicStateBar.getPlayState();
						getBoxMuiscList(true);
						if (!BoxEntity.getInstance().defBoxIsOnLine(boxInfos, defaultBoxSN)) {
							ToastUtils.show(mContext, "切换的盒子不在线");
						}
					} else {
						ToastUtils.show(mContext, "切换米奇机器人失败！");
					}
				} else if (AssiContacts.BoxAction.RET_ASK_BOX_ON_OFF_LINE.equals(action)) {
					// An online/offline change reloads the box list so the popup shows current
					// states; a null list keeps the old one.
					List<SBBoxInfo> tempBonxInfos = BoxEntity.getInstance().getBoxInfos();
					if (tempBonxInfos != null) {
						refreshBoxList(tempBonxInfos);
					}
				}
			} else {
				Object dataObjs[] = (Object[]) ref;
				// 数组内容：[0] 为 action，[1] 为错误码
				Object[] objArray = (Object[]) dataObjs;
				// The error code must arrive as a boxed Long; only 0 passes isSuccess.
				long errCode = (Long) objArray[1];
				String action = (String) objArray[0];
				LogMgr.getInstance().i(TAG, "action = " + action);
				if (AssiContacts.MediaAction.RET_ASK_GET_FAVOURITE_LIST.equals(action)) {
					if (isSuccess(errCode)) {
						onCountListener(SmartBoxConstantDef.MUISC_LIST_TYPE_FAVOURITE);
					}
				} else if (AssiContacts.MediaAction.RET_ASK_GET_HISTORY_LIST.equals(action)) {
					if (isSuccess(errCode)) {
						onCountListener(SmartBoxConstantDef.MUISC_LIST_TYPE_HISTORY);
					}
				}
			}
		}
	};

	/**
	 * Copies into the existing boxInfos instead of replacing it, so the list object held by the
	 * popup adapter stays the same. A null argument leaves everything unchanged.
	 */
	private void refreshBoxList(List<SBBoxInfo> resultBoxInfos) {
		if (resultBoxInfos != null) {
			if (boxInfos != null) {
				boxInfos.clear();
				boxInfos.addAll(resultBoxInfos);
			}
			mBoxListAdapter.setData(boxInfos);
		}
	}

	/**
	 * Only 0 counts as success; any other code, negative ones included, is a failure.
	 */
	private boolean isSuccess(long boxSuccState) {
		if (boxSuccState != 0L) {
			return false;
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		// Unregister only what setupView registered; an early finish in initBoxEngine registered
		// nothing.
		if (isRegister) {
			MusicParamStore.getInstance().setMusicCountListener(null);
			ObserverFactory.objectSubject().unregisterObserver(observer);
		}
		// Runs even when initBoxEngine finished before initLocalMusicSocket was reached.
		MusicLocalManager.getInstance().stopReceiveMessage();
		super.onDestroy();
	}
}
