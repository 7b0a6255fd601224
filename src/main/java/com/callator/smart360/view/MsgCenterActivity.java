/*
 * Shows the user's messages in a pull-to-refresh list with paging, and lets the user select and
 * delete them in an edit mode. Loads go through MessageBiz.getMessageList; each result is merged
 * into msgCenterList, sorted newest first, and pushed to MsgCenterAdapter with a fresh all-false
 * selection map keyed by list position. The title's right button switches itemStatus between view
 * (1) and edit (2). In edit mode the bottom bar selects positions and sends their ids to
 * MessageBiz.deleteMessage after a confirm dialog. Push broadcasts reload the first page, but are
 * held while editing so the selection is not reset under the user.
 */
package com.callator.smart360.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callator.smart360.base.BaseActivity;
import com.callator.smart360.exception.BaseException;
import com.callator.smart360.model.msg.MessageBasePkg;
import com.callator.smart360.model.msg.MessageBiz;
import com.callator.smart360.model.msg.MessageListPkg;
import com.callator.smart360.util.LogMgr;
import com.callator.smart360.util.ToastUtils;
import com.callator.smart360.view.adapter.MsgCenterAdapter;
import com.callator.smart360.view.customview.CommonConfirmDialog;
import com.callator.smart360.view.customview.XListView;
import com.briroto.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Registered as the XListView listener, so pull-down calls onRefresh and pull-up calls onLoadMore.
 */
public class MsgCenterActivity extends BaseActivity implements XListView.IXListViewListener {
	// 当itemStatus是1时，表示列表的查看状态，当为2时，表示编辑状态
	private int itemStatus = 1;
	// 全选标识，默认没有全选的
	private boolean isFullSelected = false;
	private XListView msgCenterListView;
	private TextView msgCenterRightBtn;

	private LinearLayout msgCenterBottomMenuFullSelectBtn;// 全选按钮，包括全选图标和全选文字
	private ImageView msgCenterBottomMenuFullSelectIv;// 全选图标
	private TextView msgCenterBottomMenuDeleteBtn;// 删除按钮
	private LinearLayout msgCenterBottomMenuLayout;
	private View msgCenterBottomMenuLine;
	private ArrayList<MessageBasePkg> msgCenterList;// 数据列表
	/**
	 * Keys are positions in msgCenterList, so the map is only valid for the list it was built with
	 * and is rebuilt whenever the list changes.
	 */
	private Map<Integer, Boolean> mSelectedMap;// 选中列表
	private MsgCenterAdapter msgCenterAdapter;
	private CommonConfirmDialog confirmDialog;
	/**
	 * Holds the chosen positions between the delete tap and the confirm tap, since the dialog's
	 * click arrives later in onClick.
	 */
	private ArrayList<Integer> mDeletePositions;
	/**
	 * -1 means no successful load yet; onLoadMore only stops paging once a real total has been
	 * received.
	 */
	private int mTotalCount = -1;
	/**
	 * The literal 10 used to enable pull-up loading elsewhere matches this page size.
	 */
	private int mPageSize = 10;
	// A push that arrives in edit mode is held until the list goes back to view mode.
	private boolean mPendingPushRefresh = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg_center);
		initTitle("返回", "消息中心");
		// Registered here and unregistered in onDestroy. Each push broadcast reloads the first
		// page, or once edit mode ends if it arrives in edit mode.
		registerReceiver(receiver, new IntentFilter(
				"BROADCAST_ACTION_PUSH_MESSAGE"));
		// Views must exist before listeners are attached and before the load callback calls
		// stopRefresh or changeData.
		setupView();
		addListeners();
		// The load callback dismisses this dialog on both success and failure.
		showProgressDialogCanCancel(R.string.common_update_data);
		initData(true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(receiver);
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("BROADCAST_ACTION_PUSH_MESSAGE")) {
				// Reloading now would rebuild mSelectedMap and drop the user's selection, so the
				// reload waits until onClick switches back to view mode.
				if (itemStatus == 2) {
					mPendingPushRefresh = true;
				} else {
					initData(true);
				}
			}
		};
	};

	// 初始化数据
	private void initData(final boolean isReFresh) {
		int currentPage = 1;
		// Next page after whole pages already held: 25 items with page size 10 gives 25 / 10 + 1 =
		// 3. Under one page it stays at 1.
		if (msgCenterList != null && msgCenterList.size() >= mPageSize) {
			int count = msgCenterList.size();
			currentPage = count / mPageSize + 1;
		}
		if (isReFresh) {
			currentPage = 1;
		}
		MessageBiz.getInstance().getMessageList(currentPage, mPageSize,
				new MessageBiz.IMessageNotifyCallbk() {

					@Override
					public void onEvent(int type, Object param) {
						// Stops whichever indicator this call started: refresh for first-page
						// loads, load-more otherwise.
						dismissProgressDialog();
						if (isReFresh) {
							msgCenterListView.stopRefresh();
						} else {
							msgCenterListView.stopLoadMore();
						}
						switch (type) {
						case GET_MESSAGE_LIST_RESULT:// 获取消息列表成功
							MessageListPkg listpkg = (MessageListPkg) param;
							// Saved so onLoadMore can tell when every message is already shown.
							mTotalCount = listpkg.getTotalCount();
							handleList(listpkg.getData(), isReFresh);
							break;
						case GET_MESSAGE_LIST_EXCEPTION:// 获取消息列表失败
							Exception e = (Exception) param;
							String text = getString(R.string.common_network_exception);
							// Errors of the app's own exception type get a data-error text instead
							// of the generic network text.
							if (e instanceof BaseException) {
								text = "获取数据异常";
							}
							ToastUtils.show(context, text);
							break;

						default:
							break;
						}
					}

				});
	}

	/**
	 * Merges a fetched page into the list and resets selection. Null data counts as an empty page,
	 * so the sort, empty-list toast and adapter update still run.
	 */
	protected void handleList(ArrayList<MessageBasePkg> data, boolean isReFresh) {

		if (data == null) {
			data = new ArrayList<MessageBasePkg>();
		}
		if (msgCenterList == null) {
			msgCenterList = new ArrayList<MessageBasePkg>();
		}

		// First-page loads keep existing items and add unseen ones at the front. Walking backwards
		// keeps the page's order: for a page A, B, C, C is added first, then B, then A, giving A,
		// B, C. contains relies on MessageBasePkg's equals to skip duplicates.
		if (isReFresh) {
			MessageBiz.getInstance().clearNewMessage();
			for (int i = data.size() - 1; i >= 0; i--) {
				final MessageBasePkg tempPkg = data.get(i);
				if (!msgCenterList.contains(tempPkg)) {
					msgCenterList.add(0, tempPkg);
				}
			}
		} else {
			// Later pages are appended, skipping items already present.
			for (int i = 0; i < data.size(); i++) {
				if (!msgCenterList.contains(data.get(i))) {
					msgCenterList.add(data.get(i));
				}
			}
		}

		// Pull-up loading is enabled once a full page is held. Nothing here turns it off again;
		// onLoadMore handles the end of the data.
		if (msgCenterList.size() >= 10) {
			msgCenterListView.setPullLoadEnable(true);
		}
		// Sorts by createTime, descending, so the newest message comes first no matter which
		// branch added it.
		Collections.sort(msgCenterList, new Comparator<MessageBasePkg>() {
			@Override
			public int compare(MessageBasePkg lhs, MessageBasePkg rhs) {
				int flag = 0;
				if (lhs.getCreateTime() > rhs.getCreateTime()) {
					flag = -1;
				} else if (lhs.getCreateTime() < rhs.getCreateTime()) {
					flag = 1;
				} else {
					flag = 0;
				}
				return flag;
			}
		});

		if (msgCenterList == null || msgCenterList.isEmpty()) {
			ToastUtils.show(context, "没有更多消息");
		}
		// Every load clears any selection, because positions may have moved after the merge and
		// sort.
		mSelectedMap = new HashMap<Integer, Boolean>();
		for (int i = 0; i < msgCenterList.size(); i++) {
			mSelectedMap.put(i, false);
		}
		msgCenterAdapter.changeData(msgCenterList, mSelectedMap, itemStatus);

	}

	private void setupView() {
		confirmDialog = new CommonConfirmDialog(context);
		msgCenterListView = (XListView) findViewById(R.id.msg_center_listview);
		msgCenterRightBtn = (TextView) findViewById(R.id.title_right_tv_btn);
		msgCenterBottomMenuLine = findViewById(R.id.msg_center_bottom_line);
		msgCenterBottomMenuLayout = (LinearLayout) findViewById(R.id.msg_center_bottom_menu_layout);
		msgCenterBottomMenuFullSelectBtn = (LinearLayout) findViewById(R.id.msg_center_bottom_menu_full_select_btn);
		msgCenterBottomMenuFullSelectIv = (ImageView) findViewById(R.id.msg_center_bottom_menu_full_select_iv);
		msgCenterBottomMenuDeleteBtn = (TextView) findViewById(R.id.msg_center_bottom_menu_delete_btn);
		msgCenterListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		msgCenterListView.setXListViewListener(this);
		msgCenterListView.setPullLoadEnable(false);
		msgCenterListView.setPullRefreshEnable(true);
		msgCenterAdapter = new MsgCenterAdapter(this, null, null, itemStatus);
		msgCenterListView.setAdapter(msgCenterAdapter);
		msgCenterBottomMenuFullSelectIv.setImageResource(R.drawable.radio_normal);
		// At this point the list is still null, so the adapter gets null data and view-mode
		// buttons.
		updateViewWithStatus();
	}

	/**
	 * Runs on every mode switch. Any selection is cleared first, so entering or leaving edit mode
	 * always starts with nothing selected.
	 */
	private void updateViewWithStatus() {
		// 当前item状态变化时，联动改变一些按钮的联动，比如全选按钮的状态，右上角按钮根据当前状态来取反提示，底部栏的显示和隐藏状态
		disFullSelectMap();// 重置选择状态
		isFullSelected = false;
		msgCenterBottomMenuFullSelectIv.setImageResource(R.drawable.radio_normal);// 重置全选图标
		msgCenterAdapter.changeData(msgCenterList, mSelectedMap, itemStatus);// 刷新列表状态
		// 当处于查看状态时,右上角显示删除，隐藏底部栏，列表可以上拉，下拉
		if (itemStatus == 1) {
			msgCenterRightBtn.setText("删除");
			msgCenterBottomMenuLayout.setVisibility(View.GONE);
			msgCenterBottomMenuLine.setVisibility(View.GONE);
			msgCenterListView.setPullRefreshEnable(true);
			if (msgCenterList != null
					&& msgCenterList.size() >= 10) {
				msgCenterListView.setPullLoadEnable(true);
			}
		} else {// 当处于编辑状态时，右上角显示取消，显示底部栏，禁止上拉，下拉
			// While editing, refresh and load-more are off so the list and its position keys stay
			// fixed.
			msgCenterListView.setPullLoadEnable(false);
			msgCenterListView.setPullRefreshEnable(false);
			msgCenterRightBtn.setText("取消");
			msgCenterBottomMenuLayout.setVisibility(View.VISIBLE);
			msgCenterBottomMenuLine.setVisibility(View.VISIBLE);
		}
	}

	// 全选选择map
	private boolean fullSelectMap() {
		if (mSelectedMap == null || mSelectedMap.isEmpty()) {
			return false;
		}

		Iterator<Map.Entry<Integer, Boolean>> iterator = mSelectedMap.entrySet()
				.iterator();
		while (iterator.hasNext()) {
			Map.Entry<Integer, Boolean> entry = iterator.next();
			entry.setValue(true);
		}
		return true;
	}

	// 取消全选
	private void disFullSelectMap() {
		if (mSelectedMap == null) {
			return;
		}
		Iterator<Map.Entry<Integer, Boolean>> iterator = mSelectedMap.entrySet()
				.iterator();
		while (iterator.hasNext()) {
			Map.Entry<Integer, Boolean> entry = iterator.next();
			entry.setValue(false);
		}
	}

	private void addListeners() {
		// The activity's onClick handles these buttons by view id.
		msgCenterRightBtn.setOnClickListener(this);
		msgCenterBottomMenuDeleteBtn.setOnClickListener(this);

		msgCenterBottomMenuFullSelectBtn.setOnClickListener(this);

		msgCenterListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 列表有下拉刷新头部，位置需要减一
				position = position - 1;
				// In view mode a tap opens the detail screen with the message as a Serializable
				// extra. In edit mode it toggles that position's selection.
				if (itemStatus == 1) {
					// 默认情况下，列表点击之后，跳转到详情页面
					startActivity(new Intent(context,
							MsgCenterDetailActivity.class).putExtra(
							"EXTRA_KEY_MSG_PGK_MessageBasePkg",
							(Serializable) msgCenterList.get(position)));
				} else {
					// 选中或取消选中
					selectOrDisSelectItem(position);
				}
			}
		});

	}

	// 选择或者取消选择
	protected void selectOrDisSelectItem(int position) {

		// 选中或者取消选中
		if (mSelectedMap == null) {
			return;
		}
		// Finds the entry whose key equals the tapped position and flips its value. A position not
		// in the map changes nothing.
		Iterator<Map.Entry<Integer, Boolean>> iterator = mSelectedMap.entrySet()
				.iterator();
		while (iterator.hasNext()) {
			Map.Entry<Integer, Boolean> entry = iterator.next();
			if (entry.getKey().equals(position)) {
				if (entry.getValue()) {
					entry.setValue(false);
				} else {
					entry.setValue(true);
				}
				break;
			}
		}
		// 选中或者取消选中后判断是否全选
		if (isFullSelected()) {
			isFullSelected = true;
			msgCenterBottomMenuFullSelectIv
					.setImageResource(R.drawable.radio_pressed);
		} else {
			isFullSelected = false;
			msgCenterBottomMenuFullSelectIv
					.setImageResource(R.drawable.radio_normal);
		}
		// 更新适配器，用于刷新列表
		msgCenterAdapter.changeData(msgCenterList, mSelectedMap, itemStatus);
		return;
	}

	// 判断是否全选
	private boolean isFullSelected() {
		// An empty map counts as not all selected. Otherwise the result is true only when every
		// value is true.
		if (mSelectedMap == null || mSelectedMap.isEmpty()) {
			return false;
		}
		try {
			Iterator<Map.Entry<Integer, Boolean>> iterator = mSelectedMap
					.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<Integer, Boolean> entry = iterator.next();
				if (!entry.getValue()) {
					// 当发现map里面的value有一个false，那么判定过程结束，判定没有全选
					return false;
				}

			}

		} catch (Exception e) {
			return false;
		}

		return true;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The confirm dialog's button ids are handled here along with the activity's own buttons.
		// Confirm starts deletion of the stored positions; cancel only closes the dialog.
		if (id == R.id.dialog_common_confirm_btn) {
			if (confirmDialog != null && !isFinishing()) {
				confirmDialog.dismiss();
			}
			deleteWithPositions(mDeletePositions);
		} else if (id == R.id.dialog_common_cancel_btn) {
			if (confirmDialog != null && !isFinishing()) {
				confirmDialog.dismiss();
			}
		// 顶部左上角返回按钮
		} else if (id == R.id.title_left_btn) {
			finish();

		// 顶部右上角按钮，用来在查看状态和编辑状态中切换
		} else if (id == R.id.title_right_tv_btn) {
			if (itemStatus == 1) {
				itemStatus = 2;
			} else {
				itemStatus = 1;
			}
			// 当按钮触发条件时，更新界面状态
			updateViewWithStatus();
			// A push that arrived during edit mode is applied once the list is back in view mode.
			if (itemStatus == 1 && mPendingPushRefresh) {
				mPendingPushRefresh = false;
				initData(true);
			}

		// 在编辑状态时，底部删除按钮
		} else if (id == R.id.msg_center_bottom_menu_delete_btn) {
			// 删除列表中被选中的内容，当没有选中任何数据的时候，不弹出确认框，提醒用户选中相关信息
			ArrayList<Integer> pos = getSelectPositon();
			// getSelectPositon returns null for a missing or empty map and an empty list when
			// nothing is chosen, so both cases show the toast instead of the dialog.
			if (pos == null || pos.isEmpty()) {
				ToastUtils.show(context, "你没有选择任何项");
			} else {
				mDeletePositions = pos;
				confirmDialog.show("删除消息", "确定要删除消息吗？");
			}
		// 在编辑状态时，底部全选按钮
		} else if (id == R.id.msg_center_bottom_menu_full_select_btn) {
			// 当当前全选时，全部变成反选，并且更新当前列表
			if (isFullSelected) {
				disFullSelectMap();
				isFullSelected = false;
				msgCenterBottomMenuFullSelectIv
						.setImageResource(R.drawable.radio_normal);
			} else {
				// 当当前是反选时，变成全选，更新当前列表
				boolean OperateSuccess = fullSelectMap();
				if (OperateSuccess) {// 当mSeletedMap是空的，那么不需要更新界面
					isFullSelected = true;
					msgCenterBottomMenuFullSelectIv
							.setImageResource(R.drawable.radio_pressed);
				}
			}
			msgCenterAdapter.changeData(msgCenterList, mSelectedMap, itemStatus);
		}

	}

	// 根据pos删除列表中的选中item
	private void deleteWithPositions(final ArrayList<Integer> pos) {
		LogMgr.getInstance().i("[MsgCenterActivity]",
				"==>MsgCenterActivity::deleteWithPositions:: pos:" + pos);
		// Positions are turned into message objects now, so the success callback can remove by
		// object and not by possibly stale positions.
		final ArrayList<MessageBasePkg> selectList = new ArrayList<MessageBasePkg>();
		try {
			for (int i = 0; i < pos.size(); i++) {
				selectList.add(msgCenterList.get(pos.get(i)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < selectList.size(); i++) {
			// Ids are joined with "#@" separators: ids 5 and 9 give "5#@9#@", and the two
			// deleteCharAt calls strip the trailing pair to give "5#@9".
			sb.append(selectList.get(i).getId()).append("#@");
		}
		if (sb.length() != 0) {
			sb.deleteCharAt(sb.length() - 1);
			sb.deleteCharAt(sb.length() - 1);
		}
		String ids = null;
		if (sb.length() > 0) {
			ids = sb.toString();

		}

		// With no ids, no request is sent and no progress dialog is shown.
		if (ids != null) {
			LogMgr.getInstance().i("[MsgCenterActivity]",
					"==>MsgCenterActivity::deleteWithPositions:: ids:" + ids);
			showProgressDialogCanCancel(R.string.common_setting_toast);
			MessageBiz.getInstance().deleteMessage(ids,
					new MessageBiz.IMessageNotifyCallbk() {

						@Override
						public void onEvent(int type, Object param) {
							dismissProgressDialog();
							switch (type) {
							case DELETE_MESSAGE_RESULT:// 删除消息成功
								ToastUtils.show(getApplicationContext(), "删除成功");
								// The list is only changed after the server reports success. On
								// failure the list and selection stay as they were.
								removeFromList(selectList);
								break;
							case DELETE_MESSAGE_EXCEPTION:// 删除消息失败
								String text = getString(R.string.common_network_exception);
								Exception e = (Exception) param;
								if (e instanceof BaseException) {
									text = "获取数据失败";
								}
								ToastUtils.show(getApplicationContext(), text);
								break;
							}
						}
					});
		}

	}

	// 从列表中移除选中项
	protected void removeFromList(ArrayList<MessageBasePkg> selectList) {
		// Removes by equals on the captured objects, then builds a new all-false map sized to the
		// shorter list, so the earlier removal of selected entries does not affect the result.
		msgCenterList.removeAll(selectList);
		if (mSelectedMap != null && !mSelectedMap.isEmpty()) {
			Iterator<Map.Entry<Integer, Boolean>> iterator = mSelectedMap
					.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<Integer, Boolean> entry = iterator.next();
				if (entry.getValue()) {
					iterator.remove();
				}
			}
		}

		mSelectedMap = new HashMap<Integer, Boolean>();
		for (int i = 0; i < msgCenterList.size(); i++) {
			mSelectedMap.put(i, false);
		}
		isFullSelected = false;
		msgCenterBottomMenuFullSelectIv.setImageResource(R.drawable.radio_normal);
		msgCenterAdapter.changeData(msgCenterList, mSelectedMap, itemStatus);

	}

	// 获取被选中的item
	private ArrayList<Integer> getSelectPositon() {
		// Positions come out in HashMap iteration order, not list order.
		ArrayList<Integer> pos = null;
		if (mSelectedMap != null && !mSelectedMap.isEmpty()) {
			pos = new ArrayList<Integer>();
			Iterator<Map.Entry<Integer, Boolean>> iterator = mSelectedMap
					.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<Integer, Boolean> entry = iterator.next();
				if (entry.getValue()) {
					pos.add(entry.getKey());
				}
			}
		}

		return pos;
	}

	@Override
	public void onRefresh() {
		// 下拉刷新时，重新加载第一页数据
		initData(true);
	}

	@Override
	public void onLoadMore() {
		// Stops paging once the list holds at least the server's total, e.g. 30 items with total
		// 30. Before any success mTotalCount is -1 and loading continues.
		if (msgCenterList != null && !msgCenterList.isEmpty()
				&& mTotalCount != -1 && msgCenterList.size() >= mTotalCount) {
			msgCenterListView.stopLoadMore();
			ToastUtils.show(context, "没有更多数据");
			return;
		}
		initData(false);
	}
}
