/*
 * Renders wallet cash coupons as list rows, sized to the screen width and styled by one list-wide
 * mode: TYPE_NOT_USED gets the coloured look, and any other type gets the grey look plus a used or
 * expired stamp chosen by each coupon's status. The constructor computes one scale factor once,
 * and getView multiplies it into the row height, every text size and every margin, so rows stay
 * proportional across screens. The adapter keeps its own copy of the coupon list, and changeData
 * swaps in a new copy and asks the list to redraw.
 */
package com.callator.smart360.view.adapter;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callator.smart360.base.BaseActivity;
import com.callator.smart360.model.wallet.CouponPkg;
import com.briroto.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CashCouponAdapter extends BaseAdapter {
	/**
	 * The two mode constants are distinct bits, but getView only tests for equality with
	 * TYPE_NOT_USED, so every other value, TYPE_USELESS included, takes the grey branch.
	 */
	public static final int TYPE_NOT_USED = 1;
	public static final int TYPE_USELESS = 1 << 1;
	private BaseActivity mContext;
	private ArrayList<CouponPkg> mCashCouponItems;
	private int mType;
	private LayoutInflater mInflater;
	/**
	 * Pixels per layout unit, fixed for the adapter's lifetime; because it never changes, sizes
	 * applied once at inflation stay correct on recycled rows.
	 */
	private float mScale;
	private int itemHeight;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	private class ViewHolder {
		FrameLayout cashCouponItemLayout;
		ImageView cashCouponBgIv;
		ImageView cashCouponUselessTypeIv;
		TextView cashCouponAmountSignalTv;
		TextView cashCouponAmountTv;
		TextView cashCouponAbount1Tv;
		TextView cashCouponAbount2Tv;
		TextView cashCouponAbount3Tv;
	}

	public CashCouponAdapter(BaseActivity context, ArrayList<CouponPkg> cashCoupons, int type) {
		this.mType = type;
		this.mContext = context;
		mInflater = LayoutInflater.from(mContext);
		setmCashCoupons(cashCoupons);
		// Worked example: a 1080 px wide screen at density 3 gives (1080 - 90) / 658 ≈ 1.5046, so
		// itemHeight becomes (int)(160 * 1.5046) = 240 px.
		mScale = (float) (context.getScreenWidthPx() - ((int) (30 * context.getScreenDensity()))) / (float) 658;
		itemHeight = (int) (160 * mScale);
	}

	public void setmCashCoupons(ArrayList<CouponPkg> cashCoupons) {
		if (cashCoupons == null) {
			mCashCouponItems = new ArrayList<CouponPkg>();
		} else {
			// The list is copied, so later changes to the caller's list are not shown until
			// changeData is called; a null argument gives an empty list, so getCount returns 0
			// instead of throwing.
			mCashCouponItems = new ArrayList<CouponPkg>(cashCoupons);
		}
	}

	/**
	 * Replaces the copy before notifying, so the redraw reads the new data.
	 */
	public void changeData(ArrayList<CouponPkg> cashCoupons) {
		setmCashCoupons(cashCoupons);
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mCashCouponItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mCashCouponItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		ViewHolder vh;
		if (v == null) {
			vh = new ViewHolder();
			// All sizing below runs only when a row is first inflated; recycled rows keep it and
			// skip to the data binding.
			v = mInflater.inflate(R.layout.cash_coupon_list_item, null);
			v.setTag(vh);
			vh.cashCouponItemLayout = (FrameLayout) v.findViewById(R.id.cash_coupon_item_layout);

			// The cast requires the item layout's parent in cash_coupon_list_item to be a
			// LinearLayout; height is forced to the scaled itemHeight.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) vh.cashCouponItemLayout.getLayoutParams();
			params.height = itemHeight;
			vh.cashCouponItemLayout.setLayoutParams(params);

			vh.cashCouponBgIv = (ImageView) v.findViewById(R.id.cash_coupon_item_bg_iv);
			vh.cashCouponUselessTypeIv = (ImageView) v.findViewById(R.id.cash_coupon_item_useless_type_iv);
			vh.cashCouponAmountSignalTv = (TextView) v.findViewById(R.id.cash_coupon_item_amount_sign_tv);
			vh.cashCouponAmountTv = (TextView) v.findViewById(R.id.cash_coupon_item_amount_tv);
			vh.cashCouponAbount1Tv = (TextView) v.findViewById(R.id.cash_coupon_item_about1_tv);
			vh.cashCouponAbount2Tv = (TextView) v.findViewById(R.id.cash_coupon_item_about2_tv);
			vh.cashCouponAbount3Tv = (TextView) v.findViewById(R.id.cash_coupon_item_about3_tv);

			// Text sizes are set in raw pixels (COMPLEX_UNIT_PX) so they scale with mScale rather
			// than with the system font setting.
			vh.cashCouponAmountSignalTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mScale * 28);
			vh.cashCouponAmountTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mScale * 90);
			vh.cashCouponAbount1Tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mScale * 32);
			vh.cashCouponAbount2Tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mScale * 20);
			vh.cashCouponAbount3Tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mScale * 20);

			FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) vh.cashCouponUselessTypeIv.getLayoutParams();
			params2.width = (int) (100 * mScale);
			params2.height = (int) (100 * mScale);
			vh.cashCouponUselessTypeIv.setLayoutParams(params2);

			LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) vh.cashCouponAbount1Tv.getLayoutParams();
			params1.leftMargin = (int) (70 * mScale);
			params1.bottomMargin = (int) (10 * mScale);
			vh.cashCouponAbount1Tv.setLayoutParams(params1);

			LinearLayout.LayoutParams params3 = (LinearLayout.LayoutParams) vh.cashCouponAbount2Tv.getLayoutParams();
			params3.leftMargin = (int) (70 * mScale);
			vh.cashCouponAbount2Tv.setLayoutParams(params3);

			LinearLayout.LayoutParams params4 = (LinearLayout.LayoutParams) vh.cashCouponAbount3Tv.getLayoutParams();
			params4.leftMargin = (int) (70 * mScale);
			vh.cashCouponAbount3Tv.setLayoutParams(params4);

		} else {
			vh = (ViewHolder) v.getTag();
		}

		// The colours, background and stamp are set again on every bind, because a recycled row
		// may still carry the other mode's look.
		CouponPkg item = mCashCouponItems.get(position);

		if (mType == TYPE_NOT_USED) {
			// 未使用
			vh.cashCouponBgIv.setImageResource(R.drawable.cashconpon_not_used_bg);
			vh.cashCouponAmountSignalTv.setTextColor(Color.parseColor("#ff6868"));
			vh.cashCouponAmountTv.setTextColor(Color.parseColor("#ff6868"));
			vh.cashCouponAbount1Tv.setTextColor(Color.parseColor("#333333"));
			vh.cashCouponAbount2Tv.setTextColor(Color.parseColor("#999999"));
			vh.cashCouponAbount3Tv.setTextColor(Color.parseColor("#999999"));
			vh.cashCouponUselessTypeIv.setVisibility(View.GONE);
		} else {
			// 无用
			vh.cashCouponAmountSignalTv.setTextColor(Color.parseColor("#CBCBCB"));
			vh.cashCouponAmountTv.setTextColor(Color.parseColor("#CBCBCB"));
			vh.cashCouponAbount1Tv.setTextColor(Color.parseColor("#CBCBCB"));
			vh.cashCouponAbount2Tv.setTextColor(Color.parseColor("#CBCBCB"));
			vh.cashCouponAbount3Tv.setTextColor(Color.parseColor("#CBCBCB"));

			vh.cashCouponBgIv.setImageResource(R.drawable.cashconpon_useless_bg);
			vh.cashCouponUselessTypeIv.setVisibility(View.VISIBLE);
			// Status "1" shows the used stamp and "0" shows the expired stamp; any other value
			// hides the stamp, so no wrong label appears.
			if (item.getStatus().equals("1")) {
				// 已使用：status为1
				vh.cashCouponUselessTypeIv.setImageResource(R.drawable.cashconpon_used);
			} else if (item.getStatus().equals("0")) {
				// 过期：status为0
				vh.cashCouponUselessTypeIv.setImageResource(R.drawable.cashconpon_expired);
			} else {
				// 其他情况不显示 预防
				vh.cashCouponUselessTypeIv.setVisibility(View.GONE);
			}
		}

		// 设置金额
		double account = 0;
		// If reading the amount throws, the row shows 0.00 instead of failing the whole list.
		try {
			account = item.getCouponAccount();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Amounts are capped so the text fits the row: 1234.5 becomes 999.99 and is shown as
		// "999.99".
		if (account > 999.99) {
			account = 999.99;
		}
		DecimalFormat df = new DecimalFormat("0.00");// 格式化小数
		String accountStr = df.format(account);// 返回的是String类型
		Spannable WordtoSpan = new SpannableString(accountStr);
		// The "0.00" pattern always ends in a point and two digits, so the last three characters
		// are the fraction: "999.99" gets "999" at 90*mScale px and ".99" at 28*mScale px.
		WordtoSpan.setSpan(new AbsoluteSizeSpan((int) (90 * mScale)), 0, accountStr.length() - 3,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		WordtoSpan.setSpan(new AbsoluteSizeSpan((int) (28 * mScale)), accountStr.length() - 3, accountStr.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		vh.cashCouponAmountTv.setText(WordtoSpan);

		// 设置标题 商家名
		vh.cashCouponAbount1Tv.setText("" + item.getServiceProviderMerchantName());

		// 设置使用条件
		vh.cashCouponAbount2Tv.setText("• " + item.getCouponUsableRange());

		// 设置有效期
		vh.cashCouponAbount3Tv.setText("• 有效期至" + dateFormat.format(new Date(item.getDeadTime())));
		// Returns the reused or newly inflated row.
		return v;
	}
}
