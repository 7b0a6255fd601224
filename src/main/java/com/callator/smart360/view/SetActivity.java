/*
 * Builds a settings screen whose list of seven entries opens bottom-anchored dialogs: a picker
 * that stores the chosen customer-service mode in the UserEntity singleton, a share sheet, and a
 * phone sheet that hands the contact number to the dialer. onCreate registers a receiver for three
 * share-result broadcast actions, which shows a toast for each result, and onDestroy unregisters
 * it. setupView must run before addListeners, because it creates the list view, the dialogs and
 * the inflater that the item-click handler and fillCustomServiceViewPager use. Clicks from the
 * title bar, the dialog buttons and the picker buttons all reach the single onClick, which tells
 * them apart by view id or by a string tag.
 */
package com.callator.smart360.view;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callator.smart360.base.BaseActivity;
import com.callator.smart360.model.user.UserEntity;
import com.callator.smart360.util.ToastUtils;
import com.callator.smart360.view.adapter.MyPagerAdapter;
import com.callator.smart360.view.adapter.SetItemAdapter;
import com.callator.smart360.view.customview.XListView;
import com.briroto.R;

import java.util.ArrayList;

public class SetActivity extends BaseActivity implements XListView.IXListViewListener {
	
	private XListView mSetItemListView;
	private SetItemAdapter mSetItemAdapter;
	private String[] itemNames;
	
	private Dialog mServiceViewDialog;
	private ViewPager mCutomServiceViewPager;
	private LayoutInflater mInflater;
	private String[] customServiceArray;
	
	private Dialog mPhoneDialog;
	private Dialog mShareDialog;
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
	//broadcast receiver for wx share result
	private BroadcastReceiver wxShareResultReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the three actions added to the filter in onCreate arrive here. An action that
			// matches none of the branches shows nothing.
			String action = intent.getAction();
			if("BROADCAST_ACTION_WX_SHARE_SUCCESS".equals(action)) {
				ToastUtils.show(context, R.string.toast_share_success);
			} else if("BROADCAST_ACTION_WX_SHARE_FAIL".equals(action)) {
				ToastUtils.show(context, R.string.toast_share_failed);
			} else if("BROADCAST_ACTION_WX_SHARE_CANCEL".equals(action)) {
				ToastUtils.show(context, R.string.toast_share_canceled);
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set);
		//initTitleBar
		initTitle("返回", "设置");
		//register the broadcast receiver
		IntentFilter intentFilter = new IntentFilter();
		// These action strings must match the ones tested in onReceive exactly. Otherwise a result
		// is either never delivered or delivered without a toast.
		intentFilter.addAction("BROADCAST_ACTION_WX_SHARE_SUCCESS");
		intentFilter.addAction("BROADCAST_ACTION_WX_SHARE_FAIL");
		intentFilter.addAction("BROADCAST_ACTION_WX_SHARE_CANCEL");
		registerReceiver(wxShareResultReceiver, intentFilter);
		//setup view
		setupView();
		//add listeners
		addListeners();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Redraws the list when the user comes back from another activity, such as
		// AboutUsActivity, so the rows reflect any state changed in the meantime.
		mSetItemAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate, so removing either call unbalances the
		// receiver registration for this activity.
		unregisterReceiver(wxShareResultReceiver);
	}

	@Override
	public void onRefresh() {
		
	}

	@Override
	public void onLoadMore() {
		
	}

	/**
	 * Picker buttons have no fixed id, so they are matched last, by their tag. The id checks come
	 * first, and a view that matches none of the branches is ignored.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		Object tag = v.getTag();
		if (id == R.id.title_left_btn) {
			finish();
		} else if (id == R.id.dialog_bottom_phone_btn) {
			mPhoneDialog.dismiss();
			try {
				// The dial intent only prefills the number. The catch keeps the activity running
				// if no app can handle ACTION_DIAL.
				startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getString(R.string.common_contact_us_phone))));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (id == R.id.dialog_bottom_phone_cancel_btn) {
			mPhoneDialog.dismiss();
		} else if (id == R.id.dialog_bottom_share_cancel_btn) {
			mShareDialog.dismiss();
		} else if (tag instanceof String && ((String) tag).startsWith("customservice@@@")) {
			// The text after the prefix is the button's index. For example, the tag
			// "customservice@@@2" gives n = 2 and selects the third entry of customServiceArray.
			// The prefix and the indexes are set in fillCustomServiceViewPager.
			int n = Integer.parseInt(((String) tag).substring("customservice@@@".length()));
			UserEntity.getInstance().setCurrentCustomService(customServiceArray[n]);
			mServiceViewDialog.dismiss();
			mSetItemAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * The dialogs are built before customServiceArray is assigned. This works because the array is
	 * read only when the picker is filled, after a click.
	 */
	private void setupView() {
		mInflater = LayoutInflater.from(context);
		
		initCustomServiceDialog();
		initPhoneDialog();
		initShareDialog();
		
		customServiceArray = new String[]{"听男声", "听女声", "看文字"};
		
		mSetItemListView = (XListView)findViewById(R.id.set_item_listview);
		mSetItemListView.setXListViewListener(this);
		// Pull-to-load and pull-to-refresh are both turned off, so the empty onRefresh and
		// onLoadMore callbacks have no work to do.
		mSetItemListView.setPullLoadEnable(false);
		mSetItemListView.setPullRefreshEnable(false);
		
		itemNames =  new String[]{"客服服务", "使用帮助", "投诉建议", "告诉朋友", "使用条款", "关于我们", "商务合作"};
		// The order of itemNames must match the case numbers in addListeners, because clicks are
		// routed by index rather than by text.
		mSetItemAdapter = new SetItemAdapter(this, itemNames);
		mSetItemListView.setAdapter(mSetItemAdapter);
		
	}
	
	private void addListeners() {
		mSetItemListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The click position is one ahead of the itemNames index, so position 1 lands on
				// case 0 and opens the picker. Cases 1, 2 and 4 do nothing.
				switch (position - 1) {
				case 0:
					// The picker is refilled on every opening so that the highlighted button
					// matches the service stored at that moment.
					fillCustomServiceViewPager(mCutomServiceViewPager);
					mServiceViewDialog.show();
					break;
				case 1:
					break;
				case 2:
					break;
				case 3:
					mShareDialog.show();
					break;
				case 4:
					break;
				case 5:
					//查看关于我们
					startActivity(new Intent(getApplicationContext(), AboutUsActivity.class));
					break;
				case 6:
					//拨打电话
					mPhoneDialog.show();
					break;
				}
			}
		});
	}
	
	/**
	 * Inflates the shared bottom-dialog layout, hides its confirm button and clears its
	 * page-indicator dots, which leaves only the pager that fillCustomServiceViewPager later
	 * fills. initPhoneDialog and initShareDialog repeat the same window setup.
	 */
	private void initCustomServiceDialog() {
		View layout = getLayoutInflater().inflate(R.layout.dialog_bottom_gridview, null);
		
		mCutomServiceViewPager = (ViewPager) layout.findViewById(R.id.dialog_bottom_viewpager); 
		layout.findViewById(R.id.dialog_bottom_confirm_btn).setVisibility(View.GONE);
		((LinearLayout)layout.findViewById(R.id.dialog_bottom_point_layout)).removeAllViews();
		
		mServiceViewDialog = new Dialog(SetActivity.this, R.style.transparentFrameWindowStyle);
		mServiceViewDialog.setContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		Window window = mServiceViewDialog.getWindow();
		window.setWindowAnimations(R.style.bottom_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();

		wl.x = 0;
		// With x at 0, full width and y set to the display height, the window is pushed to the
		// bottom edge of the screen, where the bottom slide animation style applies.
		wl.y = getWindowManager().getDefaultDisplay().getHeight();

		wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;

		// Pushes the edited attributes to the dialog window so the new size and position take
		// effect.
		mServiceViewDialog.onWindowAttributesChanged(wl);
		
	}
	
	@SuppressWarnings("deprecation")
	private void initPhoneDialog() {
		View layout = getLayoutInflater().inflate(R.layout.dialog_bottom_phone, null);
		layout.findViewById(R.id.dialog_bottom_phone_btn).setOnClickListener(this);
		layout.findViewById(R.id.dialog_bottom_phone_cancel_btn).setOnClickListener(this);
		
		((TextView)layout.findViewById(R.id.dialog_bottom_phone_tv)).setText(R.string.common_contact_us_phone);
		
		mPhoneDialog = new Dialog(SetActivity.this, R.style.transparentFrameWindowStyle);
		mPhoneDialog.setContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		Window window = mPhoneDialog.getWindow();
		window.setWindowAnimations(R.style.bottom_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();

		wl.x = 0;
		wl.y = getWindowManager().getDefaultDisplay().getHeight();

		wl.width = ViewGroup.LayoutParams.FILL_PARENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;

		mPhoneDialog.onWindowAttributesChanged(wl);
	}
	
	@SuppressWarnings("deprecation")
	private void initShareDialog() {
		View layout = getLayoutInflater().inflate(R.layout.dialog_bottom_share, null);
		layout.findViewById(R.id.dialog_bottom_share_cancel_btn).setOnClickListener(this);
		layout.findViewById(R.id.dialog_bottom_share_circle_btn).setOnClickListener(this);
		layout.findViewById(R.id.dialog_bottom_share_weibo_btn).setOnClickListener(this);
		layout.findViewById(R.id.dialog_bottom_share_weixin_btn).setOnClickListener(this);
		
		mShareDialog = new Dialog(SetActivity.this, R.style.transparentFrameWindowStyle);
		mShareDialog.setContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		Window window = mShareDialog.getWindow();
		window.setWindowAnimations(R.style.bottom_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();

		wl.x = 0;
		wl.y = getWindowManager().getDefaultDisplay().getHeight();

		wl.width = ViewGroup.LayoutParams.FILL_PARENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;

		mShareDialog.onWindowAttributesChanged(wl);
	}
	
	/** 填充客服选择dialog */
	private void fillCustomServiceViewPager(ViewPager viewPager) {
		// Builds exactly one page: a single inflated layout whose first child is a row holding the
		// option buttons.
		ArrayList<View> views = new ArrayList<View>();
		
			LinearLayout view = (LinearLayout) mInflater.inflate(R.layout.dialog_item_layout, null);
			LinearLayout aLineLayout = (LinearLayout)view.getChildAt(0);
			
			String serviceName = UserEntity.getInstance().getCurrentCustomService();
			int defaultRes = R.drawable.city_item_shape;
			int clickRes = R.drawable.item_shape_red_border;
			int clickTextColor = Color.parseColor("#F9686D");
			int defaultTextColor = Color.parseColor("#686868");
			
			// The row must have at least customServiceArray.length children, because button i is
			// fetched with the same index as service name i.
			for(int i = 0; i < customServiceArray.length; i++) {
				LinearLayout button = (LinearLayout) aLineLayout.getChildAt(i); 
				
				// The button whose name equals the stored current service gets the red border and
				// red text. Every other button is reset to the default look, so an earlier
				// highlight never lingers.
				if(serviceName.equals(customServiceArray[i])) {
					button.setBackgroundResource(clickRes);
					((TextView)button.getChildAt(0)).setTextColor(clickTextColor);
				}else {
					button.setBackgroundResource(defaultRes);
					((TextView)button.getChildAt(0)).setTextColor(defaultTextColor);
				}
				
				button.setVisibility(View.VISIBLE);
				((TextView)button.getChildAt(0)).setText(customServiceArray[i]);
				// customservice@@@n , where n=0,1,2...
				button.setTag("customservice@@@" + i);
				button.setOnClickListener(SetActivity.this);
			}
			
			views.add(view);
		

		// Setting a new adapter each time replaces the page built for any earlier opening of the
		// dialog.
		MyPagerAdapter pagerAdapter = new MyPagerAdapter(views);
		
		viewPager.setAdapter(pagerAdapter);
	}
}
