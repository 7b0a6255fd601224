/*
 * Shows a fixed list of three sharing ways in an XListView with pulling disabled. Tapping a row
 * shows a toast with that way's name, and the title bar's left button closes the screen.
 */
package com.callator.smart360.view;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.callator.smart360.base.BaseActivity;
import com.callator.smart360.util.ToastUtils;
import com.callator.smart360.view.adapter.TellFriendWayAdapter;
import com.callator.smart360.view.customview.XListView;
import com.briroto.R;

public class TellFriendActivity extends BaseActivity implements XListView.IXListViewListener {
	
	private String[] mTellFriendWays;
	private XListView mTellFriendListView;
	private TellFriendWayAdapter mTellFriendWayAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tell_friend);
		
		//initTitleBar
		initTitle("返回", "告诉朋友");
		//setupView
		setupView();
		//add listeners
		addListeners();
	}

	@Override
	public void onRefresh() {
		
	}

	@Override
	public void onLoadMore() {
		
	}
	
	private void setupView() {
		mTellFriendWays = new String[]{"微信", "朋友圈", "微博"};
		
		mTellFriendListView = (XListView) findViewById(R.id.tell_friend_listview);
		mTellFriendListView.setXListViewListener(this);
		mTellFriendListView.setPullLoadEnable(false);
		mTellFriendListView.setPullRefreshEnable(false);
		
		mTellFriendWayAdapter = new TellFriendWayAdapter(null, this);
		mTellFriendListView.setAdapter(mTellFriendWayAdapter);
		
		// The data is supplied through changeData after the adapter is attached, not through the
		// constructor.
		mTellFriendWayAdapter.changeData(mTellFriendWays);
	}
	
	private void addListeners() {
		mTellFriendListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String way = "";
				// The click position is one ahead of the array index, so position 1 shows a toast
				// for mTellFriendWays[0].
				way += mTellFriendWays[position - 1];
				ToastUtils.show(getApplicationContext(), way);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn:
			finish();
			break;

		default:
			break;
		}
	}
}
