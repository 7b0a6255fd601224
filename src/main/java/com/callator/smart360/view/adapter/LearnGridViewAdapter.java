/*
 * Shows the learnable keys of a device as grid cells and runs one learning session at a time.
 * State is shared through the static GlobalConst.current_has_study and current_study_postion: a
 * click starts learning only when no session is active, calls the registered listener with type 1
 * (already learned, after a confirm dialog) or 2 (not learned), and marks that cell as learning.
 * When the result comes back, undateItemData replaces the key in the list and posts a message; the
 * handler redraws only the affected visible cell and clears the shared session state. setmGridView
 * must be called first, because updateItem only redraws and clears the session when a grid is set.
 */
package com.callator.smart360.view.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callator.smart360.model.study.DeviceKeys;
import com.callator.smart360.util.GlobalConst;
import com.callator.smart360.util.ToastUtils;
import com.callator.smart360.view.fragment.util.XConfirm;
import com.briroto.R;
import com.xuanit.zhy.autolayout.utils.AutoUtils;

import java.util.List;

public class LearnGridViewAdapter extends BaseAdapter {

	/**
	 * Not copied: undateItemData writes into the caller's list.
	 */
	private List<DeviceKeys> mList;
	private Context mContext;
	private LayoutInflater inflater;

	public interface AttentionClickListener {
		public void clickCallBack(int position, int type);
	}

	private AttentionClickListener mCallBack;
	private GridView mGridView;
	/**
	 * A no-argument Handler binds to the looper of the thread that builds the adapter, so
	 * updateItem runs there even if undateItemData is called from another thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			updateItem(msg.arg1);
		}
	};

	public void setCallBack(AttentionClickListener attentionClickListener) {
		mCallBack = attentionClickListener;
	}

	public void setmGridView(GridView gridView) {
		mGridView = gridView;
	}

	public LearnGridViewAdapter(Context context, List<DeviceKeys> list) {
		this.mContext = context;
		this.mList = list;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	static class ViewHolder {
		LinearLayout background;
		TextView name;
		TextView isGong;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.learn_button_gridview_item, parent, false);
			holder = new ViewHolder();
			holder.background = (LinearLayout) convertView.findViewById(R.id.text_background);
			holder.name = (TextView) convertView.findViewById(R.id.text_name);
			holder.isGong = (TextView) convertView.findViewById(R.id.text_gone);
			convertView.setTag(holder);
			AutoUtils.autoSize(convertView);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The learned or not-learned look is applied first, then overridden when this position is
		// the active learning session, so the learning cell stays marked after scrolling.
		final DeviceKeys dk = mList.get(position);
		if (dk.isStudyed()) {
			holder.background.setBackgroundResource(R.drawable.has_learn_icon);
			holder.name.setText(dk.getFunctionName());
			holder.isGong.setVisibility(View.VISIBLE);
		}
		if (!dk.isStudyed()) {
			holder.background.setBackgroundResource(R.drawable.no_learn_icon);
			holder.name.setText(dk.getFunctionName());
			holder.isGong.setVisibility(View.GONE);
		}
		if (GlobalConst.current_has_study && GlobalConst.current_study_postion != -1
				&& position == GlobalConst.current_study_postion) {
			holder.background.setBackgroundResource(R.drawable.learning_icon);
			holder.name.setText("学习中");
			holder.isGong.setVisibility(View.GONE);
		}

		// The listener is replaced on each bind so the captured position, item and holder match
		// the row currently shown in this recycled view.
		holder.background.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicks start a session only when none is active; during a session every click
				// just shows a toast.
				if (!GlobalConst.current_has_study) {
					if (dk.isStudyed()) {
						XConfirm xConfirm = new XConfirm(mContext, "该按键已学习，是否要重新学习？") {
							@Override
							public void onClickOK() {
								super.onClickOK();
								// 已学习 点击 1
								if (mCallBack != null) {
									// The shared state and the learning look change only when a
									// listener is registered, so without setCallBack clicks start
									// nothing.
									mCallBack.clickCallBack(position, 1);
									GlobalConst.current_has_study = true;
									GlobalConst.current_study_postion = position;
									holder.background.setBackgroundResource(R.drawable.learning_icon);
									holder.name.setText("学习中");
									holder.isGong.setVisibility(View.GONE);
								}
							}
						};
						xConfirm.showDialog();
					} else {
						// 未学习 点击 2
						if (mCallBack != null) {
							mCallBack.clickCallBack(position, 2);
							GlobalConst.current_has_study = true;
							GlobalConst.current_study_postion = position;
							holder.background.setBackgroundResource(R.drawable.learning_icon);
							holder.name.setText("学习中");
							holder.isGong.setVisibility(View.GONE);
							GlobalConst.current_study_postion = position;
						}
					}
				} else {
					// Another key's click names the key that is learning, read from the shared
					// position, in the toast.
					if (position == GlobalConst.current_study_postion) {
						ToastUtils.show(mContext, "学习中,不可取消");
					} else {
						com.callator.smart360.view.fragment.util.ToastUtils.show(mContext,
								mList.get(GlobalConst.current_study_postion).getFunctionName() + "学习中,请稍后");
					}
				}
			}
		});
		return convertView;
	}

	/**
	 * Finds the key by function name; if several keys share the name, the last matching index
	 * wins.
	 */
	public void undateItemData(DeviceKeys key) {
		Message msg = Message.obtain();
		int ids = -1;
		for (int i = 0; i < mList.size(); i++) {
			if (mList.get(i).getFunctionName().equals(key.getFunctionName())) {
				ids = i;
			}
		}
		msg.arg1 = ids;
		// The list is updated before the message is sent, so the handler's updateItem reads the
		// new key.
		mList.set(ids, key);
		mHandler.sendMessage(msg);
	}

	/**
	 * Redraws the one cell that changed instead of the whole grid, then ends the learning session.
	 */
	private void updateItem(int index) {
		if (mGridView != null) {
			int visiblePosition = mGridView.getFirstVisiblePosition();
			// Grid children cover only the visible range: index 10 with first visible position 8
			// is child 2.
			View convertView = mGridView.getChildAt(index - visiblePosition);

			// the item may be scrolled out of view; getView redraws it from the data later
			if (convertView != null) {
				LinearLayout background = (LinearLayout) convertView.findViewById(R.id.text_background);
				TextView name = (TextView) convertView.findViewById(R.id.text_name);
				TextView isGong = (TextView) convertView.findViewById(R.id.text_gone);

				final DeviceKeys dk = (DeviceKeys) getItem(index);
				if (dk.isStudyed()) {
					background.setBackgroundResource(R.drawable.has_learn_icon);
					name.setText(dk.getFunctionName());
					isGong.setVisibility(View.VISIBLE);
				}
				if (!dk.isStudyed()) {
					background.setBackgroundResource(R.drawable.no_learn_icon);
					name.setText(dk.getFunctionName());
					isGong.setVisibility(View.GONE);
				}
			}
			// The session is cleared whether or not the cell was visible, but only when mGridView
			// is set.
			GlobalConst.current_has_study = false;
			GlobalConst.current_study_postion = -1;
		}
	}
}
