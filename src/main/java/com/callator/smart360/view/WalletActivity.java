/*
 * Shows the wallet balance and a fixed five-item menu whose positions pick the action in
 * onItemClick. Every resume refreshes, on a worker thread, the balance, a list of unused coupons
 * and whether a pay password is set; only the balance reaches the UI, while mCoupons and
 * mIsSetPayPwd are kept for later menu clicks.
 */
package com.callator.smart360.view;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.briroto.R;
import com.callator.smart360.base.BaseActivity;
import com.callator.smart360.model.user.UserEntity;
import com.callator.smart360.model.wallet.CouponPkg;
import com.callator.smart360.model.wallet.Wallet;
import com.callator.smart360.model.wallet.WalletDao;
import com.callator.smart360.util.ToastUtils;
import com.callator.smart360.view.adapter.CashCouponAdapter;
import com.callator.smart360.view.adapter.WalletItemAdapter;

import java.util.ArrayList;

/**
 * 我的钱包：余额，及充值、代金券、支付密码、免密支付、积分规则菜单
 */
public class WalletActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private TextView mBalanceTv;
	private ArrayList<CouponPkg> mCoupons;
	private boolean mIsSetPayPwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wallet);
		initTitle("返回", "我的钱包");
		mBalanceTv = (TextView) findViewById(R.id.wallet_balance_tv);
		ListView listView = (ListView) findViewById(R.id.list_view);
		// The label order here must match the case numbers in onItemClick.
		listView.setAdapter(new WalletItemAdapter(context, new String[] {"充值", "代金券", "支付密码", "免密支付", "积分规则"}));
		listView.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 余额、可用代金券、是否已设置支付密码
		new Thread() {
			@Override
			public void run() {
				try {
					int userId = UserEntity.getInstance().getUserId();
					WalletDao walletDao = new WalletDao();
					final Wallet wallet = walletDao.findWallet(userId);
					// The coupon list is stored for the coupon dialog rather than shown now.
					mCoupons = walletDao.findNotUsedCouponList(userId, 20, 1, null).getData();
					// "1" means a pay password exists; any other reply, including null, counts as
					// not set.
					mIsSetPayPwd = "1".equals(walletDao.isSetPayPwd(userId).getPayPassword());
					RunTaskInMainThread(new Runnable() {
						@Override
						public void run() {
							// Two decimals, e.g. a balance of 8.5 shows as "余额：8.50元".
							mBalanceTv.setText(String.format("余额：%.2f元", wallet.getBalance()));
						}
					});
				} catch (Exception e) {
					// If one of the three calls fails, fields set before it keep their new values
					// and the balance text stays unchanged.
					ToastUtils.show(context, R.string.common_get_data_fail);
				}
			}
		}.start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (position) {
		case 0:
			startActivity(new Intent(context, RechargeAmountsInputActivity.class));
			break;
		case 1:
			Dialog dialog = new Dialog(context);
			// The dialog lists whatever mCoupons held after the latest refresh.
			dialog.setContentView(R.layout.cash_coupon_layout);
			((ListView) dialog.findViewById(R.id.cash_coupon_listview)).setAdapter(
					new CashCouponAdapter(context, mCoupons, CashCouponAdapter.TYPE_NOT_USED));
			dialog.show();
			break;
		case 2:
			// 未设置支付密码时，先绑定身份证再设定
			startActivity(mIsSetPayPwd ? new Intent(context, PayPasswordActivity.class)
					: new Intent(context, PersonCardInputActivity.class).putExtra("type", "set"));
			break;
		case 3:
			startActivity(new Intent(context, FreePaymentActivity.class));
			break;
		case 4:
			startActivity(new Intent(context, PointsRuleActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.title_left_btn) {
			finish();
		}
	}
}
