/*
 * Lists the user's orders, reloading them on every resume on a worker thread and binding the
 * result on the main thread. Each row shows the merchant name, the amount and a status text looked
 * up through the parallel STATUS and STATUS_TEXT arrays. Clicking a row opens the evaluation
 * screen with the order id, merchant id and merchant name as extras.
 */
package com.callator.smart360.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.briroto.R;
import com.callator.smart360.base.BaseActivity;
import com.callator.smart360.model.order.OrderAndEvaluateDetail;
import com.callator.smart360.model.order.OrderDao;
import com.callator.smart360.model.user.UserEntity;
import com.callator.smart360.util.ToastUtils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 我的订单：订单列表，点击订单评价服务
 */
public class OrderListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	/**
	 * Status codes in the same order as STATUS_TEXT; a code's position here selects its string
	 * there.
	 */
	private static final String[] STATUS = {"unpaid", "paid", "confirmed", "canceled", "timeout", "wait_refund", "refund"};
	private static final int[] STATUS_TEXT = {R.string.order_status_unpaid, R.string.order_status_paid,
			R.string.order_status_confirmed, R.string.order_status_canceled, R.string.order_status_timeout,
			R.string.order_status_wait_refund, R.string.order_status_refund};
	private ListView mListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_order);
		initTitle("返回", getString(R.string.order_my_order));
		mListView = (ListView) findViewById(R.id.list_view);
		mListView.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The query runs off the main thread and repeats on each resume, so coming back from an
		// evaluation shows fresh data.
		new Thread() {
			@Override
			public void run() {
				try {
					final ArrayList<OrderAndEvaluateDetail> orders = new OrderDao()
							.findUserOrderByUserId(UserEntity.getInstance().getUserId(), 1, 20).getData();
					// The adapter is set on the main thread, where views may be touched.
					RunTaskInMainThread(new Runnable() {
						@Override
						public void run() {
							mListView.setAdapter(new OrderAdapter(orders));
						}
					});
				} catch (Exception e) {
					// ToastUtils moves the toast to the main thread itself, so it can be called
					// from this worker thread.
					ToastUtils.show(context, R.string.common_get_data_fail);
				}
			}
		}.start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// getItemAtPosition returns the tapped row's order from the adapter.
		OrderAndEvaluateDetail order = (OrderAndEvaluateDetail) parent.getItemAtPosition(position);
		// Extra keys are plain strings, so the evaluation screen must read exactly these names.
		startActivity(new Intent(context, EvaluateServiceActivity.class)
				.putExtra("EXTRA_KEY_ORDER_ID_STRING", order.getOrderId())
				.putExtra("EXTRA_KEY_MERCHANTID_INT", order.getServiceProviderMerchantId())
				.putExtra("EXTRA_KEY_MERCHANTNAME_STRING", order.getServiceProviderMerchantName()));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.title_left_btn) {
			finish();
		}
	}

	/** 订单行：商家、金额及状态 */
	private class OrderAdapter extends ArrayAdapter<OrderAndEvaluateDetail> {
		OrderAdapter(ArrayList<OrderAndEvaluateDetail> orders) {
			// The given list becomes the adapter's backing list.
			super(context, R.layout.order_list_item, orders);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// A row is inflated only when no recycled view is offered.
				convertView = getLayoutInflater().inflate(R.layout.order_list_item, parent, false);
			}
			// The amount shows two decimals and indexOf maps the status code to its position, e.g.
			// amount 12.5 with "paid" gives "12.50元" followed by the order_status_paid text.
			OrderAndEvaluateDetail order = getItem(position);
			((TextView) convertView.findViewById(R.id.item_title)).setText(order.getServiceProviderMerchantName());
			((TextView) convertView.findViewById(R.id.item_content)).setText(String.format("%.2f元  %s", order.getAmount(),
					getString(STATUS_TEXT[Arrays.asList(STATUS).indexOf(order.getStatus())])));
			return convertView;
		}
	}
}
