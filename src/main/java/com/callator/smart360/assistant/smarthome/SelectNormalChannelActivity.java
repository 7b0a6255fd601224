/*
 * Shows the preset channel names that the calling screen has not used yet and returns the one the
 * user taps. Setup reads a slot index and the names already in use from the launching Intent. If
 * no index is given, the screen finishes at once. Otherwise it builds the list and filters the
 * preset array through delSelectChannel into the adapter. A tap in onItemClick looks up the name
 * in mChannels at the adapter position, and setIntentResult sends it back with the original index
 * before closing.
 */
package com.callator.smart360.assistant.smarthome;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.callator.smart360.assistant.AssiBaseActivity;
import com.callator.smart360.assistant.common.AssiContacts;
import com.callator.smart360.base.BaseActivity;
import com.callator.smart360.util.LogMgr;
import com.briroto.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 选择常用频道Activity
 * 
 */
public class SelectNormalChannelActivity extends AssiBaseActivity implements AdapterView.OnItemClickListener {

	private final String TAG = SelectNormalChannelActivity.class.getSimpleName();
	
	private Context mContext = null;
	private ListView mListView = null;
	private MyChannelAdapter mChannelAdapter = null;
	
	/**
	 * Slot of the calling screen being filled; -1 means the launcher passed none. It is echoed
	 * back unchanged so the caller knows which slot gets the name.
	 */
	private int mSelectIndex = -1;
	/**
	 * Names already used in other slots and hidden from the list; stays null when the extra is
	 * absent.
	 */
	private ArrayList<String> mSelChannels = null;
	/**
	 * Filtered list shown on screen. onItemClick indexes it by adapter position, so it must keep
	 * the same order as the adapter's copy.
	 */
	private ArrayList<String> mChannels = null;
	
	/*****************************
	 * acitivity生命周期
	 *****************************/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.assi_layout_title_list);
		
		getDataFromParent();
	}
	
	/**
	 * 从父类中得到数据
	 */
	private void getDataFromParent() {
		mContext = this;
		
		Intent data = getIntent();
		mSelectIndex = data.getIntExtra("index", -1);
		if (mSelectIndex == -1) {
			LogMgr.getInstance().i(TAG, "The select index is error.");
			// Finishing here skips initView, so the list view and adapter are never created when
			// the index is missing.
			finish();
		} else {
			mSelChannels = data.getStringArrayListExtra("selectNames");
			initView();
		}
	}
	
	/*****************************
	 * init View && operate
	 *****************************/
	/**
	 * 初始化View
	 */
	private void initView () {
		initTitle("返回", "选择频道");
		mListView = (ListView) findViewById(R.id.layout_list);
		// Starts empty; initData fills it right after the click listener is attached.
		mChannelAdapter = new MyChannelAdapter(null);
		mListView.setAdapter(mChannelAdapter);
		mListView.setOnItemClickListener(this);
		initData();
	}
	
	/**
	 * 常用频道
	 */
	private void initData() {
		// Copies the fixed preset array into a modifiable list so filtering never touches the
		// shared constant.
		ArrayList<String> allChannels = new ArrayList<String>(Arrays.asList(AssiContacts.KeyList.NORMAL_CHANNEL_ARRAY));
		mChannels = delSelectChannel(allChannels);
		mChannelAdapter.setData(mChannels);
	}
	
	/**
	 * 删除已选频道名称
	 * @param allChannelNames
	 * @return
	 */
	private ArrayList<String> delSelectChannel (ArrayList<String> allChannelNames) {
		// Returns the input list itself when nothing is selected, otherwise a new list of the
		// names not in mSelChannels in their original order. For example, presets [A, B, C] with
		// [B] selected give [A, C].
		ArrayList<String> list = null;
		if (allChannelNames == null) {
			list = null;
		} else if(mSelChannels == null || mSelChannels.size() <= 0){
			list = allChannelNames;
		} else {
			list = new ArrayList<String>();
			//去除已经选择的频道
			for (String name : allChannelNames) {
				if (!mSelChannels.contains(name)) {
					list.add(name);
				}
			}
		}
		return list;
	}
	
	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.title_left_btn) {//返回
			finish();
		}
	}

	/*****************************
	 * listener interface
	 *****************************/
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter holds a copy of mChannels in the same order, so the clicked position picks
		// the tapped name.
		if (mChannels != null) {
			String channelName = mChannels.get(position);
			if (channelName != null) {
				setIntentResult(channelName);
			}
		}
	}
	
	/**
	 * 保存选择的频道名称
	 * @param channelName
	 */
	private void setIntentResult(String channelName) {
		LogMgr.getInstance().i(TAG, " select channel name is " + channelName + ".");
		Intent intent = new Intent();
		intent.putExtra("index", mSelectIndex);
		intent.putExtra("channelName", channelName);
		// The shared constant travels as the result code, not the request code. SetChannelActvity
		// tests resultCode against it, so both sides must use the same value.
		setResult(SetChannelActvity.TO_SELECT_NORMAL_CHANNEL_GET_CHANNEL_NAME, intent);
		finish();
	}
	
	/**
	 * 频道列表适配器
	 */
	private class MyChannelAdapter extends BaseAdapter {
		
		/**
		 * Private copy of the names. setChannelList always builds a new list, so later changes to
		 * the passed list don't reach the adapter, and null becomes an empty list so getCount
		 * never fails.
		 */
		private List<String> mChannelData = null;
		
		public MyChannelAdapter(List<String > list) {
			setChannelList(list);
		}
		
		private void setChannelList(List<String > list){
			if (list == null) {
				this.mChannelData = new ArrayList<String>();
			} else {
				this.mChannelData = new ArrayList<String>(list);
			}
		}
		
		public void setData(List<String > modelList){
			setChannelList(modelList);
			// Needed so the ListView redraws after the data is replaced.
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			return this.mChannelData.size();
		}

		@Override
		public Object getItem(int position) {
			return this.mChannelData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(mContext, R.layout.assi_layout_list_item, null);
				holder.mModelTxv = (TextView) convertView.findViewById(R.id.item_title);
				holder.belowDividerView = convertView.findViewById(R.id.item_divider);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.mModelTxv.setText(this.mChannelData.get(position));
			// Converts 15 density-independent units to pixels, e.g. 30 px at density 2.0. The cast
			// relies on mContext being this activity, set in getDataFromParent.
			int marginleft = (int) (15 * ((BaseActivity) mContext).getScreenDensity());
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.belowDividerView
					.getLayoutParams();
			// The last row's divider spans the full width while all others are indented. Both
			// branches set the margin because recycled views keep the previous row's value.
			if (position == this.mChannelData.size()-1) {
				layoutParams.leftMargin = 0;
			} else {
				layoutParams.leftMargin = marginleft;
			}
			return convertView;
		}
		
		/**
		 * Cached in the row's tag so recycled rows skip the findViewById lookups.
		 */
		class ViewHolder {
			TextView mModelTxv;
			View belowDividerView;
		}
	}
}
