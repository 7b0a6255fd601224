/*
 * Shows one message-center entry in detail. onCreate reads a summary MessageBasePkg from the
 * launching intent, titles the screen by its numeric type and sizes the voucher area from the
 * screen width. initData then asks MessageBiz for the full message by id. The callback stores the
 * detail in messageDetailPkg, and inputView fills the shared views and dispatches on type: push
 * messages load an image and become clickable, types 2 to 4 hide the voucher area, and coupons
 * draw the amount and a status badge. setupView must run before the callback, because inputView
 * writes into the views it binds and showCouponMessageView reads the screenScale it computes.
 */
package com.callator.smart360.view;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callator.smart360.base.BaseActivity;
import com.callator.smart360.exception.BaseException;
import com.callator.smart360.model.msg.CouponMessagePkg;
import com.callator.smart360.model.msg.MessageBasePkg;
import com.callator.smart360.model.msg.MessageBiz;
import com.callator.smart360.model.msg.OtherMessagePkg;
import com.callator.smart360.model.msg.PushMessagePkg;
import com.callator.smart360.model.user.UserEntity;
import com.callator.smart360.util.ToastUtils;
import com.briroto.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MsgCenterDetailActivity extends BaseActivity{
	private LinearLayout msgCenterDetailMainLayout;
	private DisplayImageOptions options;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Summary passed in by the launcher; only its id and type are read here.
	 */
	private MessageBasePkg messageBasePkg;
	/**
	 * Detail returned by the server, set in the success callback; onClick reads it and casts it to
	 * PushMessagePkg.
	 */
	private MessageBasePkg messageDetailPkg;
	private FrameLayout msgCenterDetailVouchersLayout;
	private LinearLayout msgCenterDetailContentlayout;

	private TextView msgCenterDetailVouchersAmountSignTv;
	private TextView msgCenterDetailVouchersAmountTv;
	private TextView msgCenterDetailVouchersAbout1Tv;
	private TextView msgCenterDetailVouchersAbout2Tv;
	private TextView msgCenterDetailVouchersAbout3Tv;
	
	private ImageView msgCenterDetailUserLessTypeIv;

	private TextView msgCenterDetailTitleTimeTv;
	private TextView msgCenterDetailContentTimeTv;
	private TextView msgCenterDetailContentTextTv;
	private TextView msgCenterDetailContentTitleTv;
	
	private ImageView msgCenterDetailContentIv;
	
	/**
	 * Pixels per unit of the reference width, computed in setupView; every voucher text size,
	 * margin and height is a multiple of it.
	 */
	private float screenScale;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg_detail);
		// Must come first: the title switch below and setupView both read messageBasePkg.
		getIntentData();
		// Without the intent extra the title text stays empty.
		if(messageBasePkg != null){
			int type = Integer.parseInt(messageBasePkg.getType());
			switch(type){
				case 1:
					initTitle("返回", "推送信息详情");
					break;
				case 2:
					initTitle("返回", "余额信息详情");
					break;
				case 3:
					initTitle("返回", "订单信息详情");
					break;
				case 4:
					initTitle("返回", "积分信息详情");
					break;
				case 5:
					initTitle("返回", "代金劵信息详情");
					break;
				default:
					initTitle("返回", "信息详情");
					break;
			}
		}else{
			initTitle("返回", "");
		}
		setupView();
		addListeners();
		initData();
	}
	
	private void initData(){
		// The dialog is cancellable and is dismissed first in the callback, whatever the result.
		showProgressDialogCanCancel(R.string.common_update_data);
		MessageBiz.getInstance().getMessageDetail(messageBasePkg.getId(), new MessageBiz.IMessageNotifyCallbk() {
			@Override
			public void onEvent(int result, Object bizParam) {
				dismissProgressDialog();
				// Result 3 is the success path and 4 the failure path; any other code only closes
				// the dialog.
				switch (result) {
				case 3: {
						MessageBasePkg messageDetailPkg = (MessageBasePkg) bizParam;
						// Kept in the field so that a later tap on push content can read its link.
						MsgCenterDetailActivity.this.messageDetailPkg = messageDetailPkg;
						inputView(messageDetailPkg);
					}
					break;
				case 4: {
						String msg = getString(R.string.common_network_exception);
						// A BaseException gives the data-fetch failure text; any other payload,
						// including null, keeps the network message.
						if(bizParam instanceof BaseException){
							msg = getString(R.string.common_get_data_fail);
						}
						ToastUtils.show(context, msg);
					}
					break;
				default:
					break;
				}
			}
		});
	}
	
	protected void inputView(MessageBasePkg messageBasePkg) {
		// Both formats use the default locale and time zone, and createTime is read as epoch
		// milliseconds; the title shows only the date, the content shows the date with hours and
		// minutes.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat sdfContent = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		msgCenterDetailContentTimeTv.setText(sdfContent.format(new Date(messageBasePkg.getCreateTime())));
		msgCenterDetailTitleTimeTv.setText(sdf.format(new Date(messageBasePkg.getCreateTime())));
		msgCenterDetailContentTitleTv.setText(messageBasePkg.getTitle());
		msgCenterDetailContentTextTv.setText(messageBasePkg.getContentIntro());
		// The main layout was hidden in setupView and appears only once the detail arrives, so a
		// failed fetch leaves the screen blank under the title.
		msgCenterDetailMainLayout.setVisibility(View.VISIBLE);
		// The type is read from the detail, not the summary, and each cast assumes the detail
		// object is the subclass for its type; types outside 1 to 5 fill only the common text and
		// leave the voucher layout as setupView left it.
		int type = Integer.parseInt(messageBasePkg.getType());
		switch(type){
			case 1:showPushMessageView((PushMessagePkg) messageBasePkg);break;
			case 2:
			case 3:
			case 4:showNormalMessageView((OtherMessagePkg) messageBasePkg);break;
			case 5:showCouponMessageView((CouponMessagePkg) messageBasePkg);break;
		}
	}

	private void showNormalMessageView(OtherMessagePkg otherMessagePkg) {
		msgCenterDetailVouchersLayout.setVisibility(View.GONE);
	}

	private void showCouponMessageView(CouponMessagePkg couponMessagePkg) {
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			// If reading the amount throws, it stays 0 and the coupon is still drawn as 0.00.
			double amount = 0;
			try {
				amount = couponMessagePkg.getContent().getCouponAccount();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			long endTime = couponMessagePkg.getContent().getDeadTime();
			boolean isExpired = false;
			// -1 marks an unparsable status and falls into the hide-and-return branch below.
			int couponStatus = -1;
			try {
				couponStatus = Integer.parseInt(couponMessagePkg.getContent().getStatus());
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Status 0 is judged by the clock with >=, so with deadTime 1000 and a current time of
			// 1000 the coupon already counts as expired.
			if(couponStatus == 0){
				long currentDate = System.currentTimeMillis();
				if (currentDate >= endTime) {
					isExpired = true;
					msgCenterDetailContentIv.setImageResource(R.drawable.msg_center_detail_vouchers_grey_bg);
					msgCenterDetailUserLessTypeIv.setImageResource(R.drawable.cashconpon_expired);
				}else{
					msgCenterDetailContentIv.setImageResource(R.drawable.msg_center_detail_vouchers_bg);
					msgCenterDetailUserLessTypeIv.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
				}
			}else{
				if(couponStatus == 1){
					isExpired = true;
					msgCenterDetailContentIv.setImageResource(R.drawable.msg_center_detail_vouchers_grey_bg);
					msgCenterDetailUserLessTypeIv.setImageResource(R.drawable.cashconpon_used);
				}else{
					// Any status other than 0 or 1 hides the whole voucher area and skips the
					// amount and detail text.
					msgCenterDetailVouchersLayout.setVisibility(View.GONE);
					return;
				}
			}
			// The cap keeps at most three integer digits: 1234.5 is shown as 999.99.
			if(amount > 999.99){
				amount = 999.99;
			}
			// There are always two decimals, so the last three characters are the point and the
			// cents: 12.5 becomes "12.50", with "12" at 90 and ".50" at 28 units of screenScale.
			String amoStr = new DecimalFormat("0.00").format(amount);
			Spannable WordtoSpan = new SpannableString(amoStr);
			WordtoSpan.setSpan(new AbsoluteSizeSpan((int) (90 * screenScale)), 0, amoStr.length() - 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			WordtoSpan.setSpan(new AbsoluteSizeSpan((int) (28 * screenScale)),  amoStr.length() - 3, amoStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		    msgCenterDetailVouchersAmountTv.setText(WordtoSpan);
		    msgCenterDetailVouchersAbout1Tv.setText(couponMessagePkg.getContent().getServiceProviderMerchantName()+"");
		    msgCenterDetailVouchersAbout2Tv.setText("• " + couponMessagePkg.getContent().getCouponUsableRange());
		    msgCenterDetailVouchersAbout3Tv.setText("• 有效期至"+sdf.format(new Date(couponMessagePkg.getContent().getDeadTime())));
		    // Expired and used coupons both grey out the sign, the amount and the three detail
		    // lines.
		    if(isExpired){
		    	msgCenterDetailVouchersAmountSignTv.setTextColor(Color.parseColor("#CBCBCB"));
		    	msgCenterDetailVouchersAmountTv.setTextColor(Color.parseColor("#CBCBCB"));
		    	msgCenterDetailVouchersAbout1Tv.setTextColor(Color.parseColor("#CBCBCB"));
		    	msgCenterDetailVouchersAbout2Tv.setTextColor(Color.parseColor("#CBCBCB"));
		    	msgCenterDetailVouchersAbout3Tv.setTextColor(Color.parseColor("#CBCBCB"));
		    }
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	private void showPushMessageView(PushMessagePkg pushMessagePkg) {
		String url = pushMessagePkg.getContent().getContentImgUrl();
		// A null or empty image URL hides the voucher frame instead of showing the default image.
		if(TextUtils.isEmpty(url)){
			msgCenterDetailVouchersLayout.setVisibility(View.GONE);
		}else{
			// The options show the default drawable while loading, for an empty URI and on
			// failure, and cache in memory and on disc.
			imageLoader.displayImage(url, msgCenterDetailContentIv, options);
		}
		// The listener is registered only here, so onClick's content branch and its cast to
		// PushMessagePkg are reached only for push messages.
		findViewById(R.id.msg_center_detail_content_main_layout).setOnClickListener(this);
	}

	private void getIntentData() {
		// If the extra is missing, messageBasePkg is left null.
		messageBasePkg = (MessageBasePkg) getIntent().getSerializableExtra("EXTRA_KEY_MSG_PGK_MessageBasePkg");
	}

	private void addListeners() {
		
	}
	private void setupView() {
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.pushmessage_img_default)
				.showImageForEmptyUri(R.drawable.pushmessage_img_default)
				.showImageOnFail(R.drawable.pushmessage_img_default)
				.cacheInMemory(true).resetViewBeforeLoading(true)
				.cacheOnDisc(true).build();
		//整体界面
		msgCenterDetailVouchersLayout = (FrameLayout) findViewById(R.id.msg_center_detail_vouchers_layout);
		msgCenterDetailMainLayout = (LinearLayout) findViewById(R.id.msg_center_detail_main_layout);
		msgCenterDetailMainLayout.setVisibility(View.GONE);
		
		//图片内容
		msgCenterDetailContentIv = (ImageView) findViewById(R.id.msg_center_detail_content_iv);
		
		//Vouchers内容
		msgCenterDetailContentlayout = (LinearLayout) findViewById(R.id.msg_center_detail_content_layout);
		msgCenterDetailVouchersAmountSignTv = (TextView) findViewById(R.id.msg_center_detail_vouchers_amount_sign_tv);
		msgCenterDetailVouchersAmountTv = (TextView) findViewById(R.id.msg_center_detail_vouchers_amount_tv);
		msgCenterDetailVouchersAbout1Tv = (TextView) findViewById(R.id.msg_center_detail_vouchers_about1_tv);
		msgCenterDetailVouchersAbout2Tv = (TextView) findViewById(R.id.msg_center_detail_vouchers_about2_tv);
		msgCenterDetailVouchersAbout3Tv = (TextView) findViewById(R.id.msg_center_detail_vouchers_about3_tv);
		
		msgCenterDetailUserLessTypeIv = (ImageView) findViewById(R.id.msg_center_detail_useless_type_iv);
		
		//时间和内容
		msgCenterDetailTitleTimeTv = (TextView) findViewById(R.id.msg_center_detail_title_time_tv);
		msgCenterDetailContentTimeTv = (TextView) findViewById(R.id.msg_center_detail_content_time_tv);
		msgCenterDetailContentTextTv = (TextView) findViewById(R.id.msg_center_detail_content_text_tv);
		msgCenterDetailContentTitleTv = (TextView) findViewById(R.id.msg_center_detail_content_title_tv);		
		
		//对界面进行初始化
		msgCenterDetailVouchersAbout1Tv.setSelected(true);
		msgCenterDetailVouchersAbout2Tv.setSelected(true);
		msgCenterDetailVouchersAbout3Tv.setSelected(true);
		// The available width is the screen width less 60 dp.
		int showWidth = getScreenWidthPx() - (int)(60 * getScreenDensity());
		int simpleWidth = 592;
		int simpleHeight = 160;
		// Type "1" hides the content layout and switches to the other reference size.
		if("1".equals(messageBasePkg.getType())){
			msgCenterDetailContentlayout.setVisibility(View.GONE);
			simpleWidth = 590;
			simpleHeight = 278;
		}
		// Example: a 1080 px screen at density 3 gives showWidth 900, so the scale is 900/592 ≈
		// 1.52 and the frame height is int(160 × 1.52) = 243 px; for type "1" the scale is 900/590
		// ≈ 1.53 and the height 424 px.
		screenScale = 1f * showWidth / simpleWidth;
		android.widget.LinearLayout.LayoutParams sdLp = (LinearLayout.LayoutParams) msgCenterDetailVouchersLayout.getLayoutParams();
		sdLp.height = (int) (simpleHeight * screenScale);
		msgCenterDetailVouchersLayout.setLayoutParams(sdLp);
		
		// Sizes are set in raw pixels so they follow screenScale and not the user's font scale; 90
		// and 28 match the spans set in showCouponMessageView.
		msgCenterDetailVouchersAmountSignTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 28 * screenScale);
		msgCenterDetailVouchersAmountTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 90 * screenScale);
		msgCenterDetailVouchersAbout1Tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 32 * screenScale);
		msgCenterDetailVouchersAbout2Tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20 * screenScale);
		msgCenterDetailVouchersAbout3Tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20 * screenScale);
		
		LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) msgCenterDetailVouchersAbout1Tv.getLayoutParams();
		lp1.leftMargin = (int) (50 * screenScale);
		lp1.bottomMargin = (int) (10 * screenScale);
		msgCenterDetailVouchersAbout1Tv.setLayoutParams(lp1);
		
		LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) msgCenterDetailVouchersAbout2Tv.getLayoutParams();
		lp2.leftMargin = (int) (50 * screenScale);
		msgCenterDetailVouchersAbout2Tv.setLayoutParams(lp2);
		
		LinearLayout.LayoutParams lp3 = (LinearLayout.LayoutParams) msgCenterDetailVouchersAbout3Tv.getLayoutParams();
		lp3.leftMargin = (int) (50 * screenScale);
		msgCenterDetailVouchersAbout3Tv.setLayoutParams(lp3);
		
		// The badge is square, 100 units a side, and its params are FrameLayout params because it
		// sits in a FrameLayout.
		FrameLayout.LayoutParams fp3 = (FrameLayout.LayoutParams) msgCenterDetailUserLessTypeIv.getLayoutParams();
		fp3.width = (int) (100 * screenScale);
		fp3.height = (int) (100 * screenScale);
		msgCenterDetailUserLessTypeIv.setLayoutParams(fp3);
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.title_left_btn) {
			finish();
		} else if (id == R.id.msg_center_detail_content_main_layout) {
			// This branch is reached only through the listener set in showPushMessageView, which
			// runs only after the push detail has been stored in messageDetailPkg.
			PushMessagePkg pushMessagePkg = (PushMessagePkg) messageDetailPkg;
			String url = pushMessagePkg.getContent().getContentUrl();
			if(!TextUtils.isEmpty(url)){
				// A link containing toReceiveCoupon gets the current user id appended as the
				// smartUid parameter; an empty link opens nothing.
				if(url.contains("toReceiveCoupon")){
					url = url + "&smartUid=" + UserEntity.getInstance().getUserId();
				}
				context.startActivity(new Intent(context, Html5Activity.class)
				.putExtra("EXTRA_KEY_HTML5_URL_STRING", url));
			}
		}
	}
}
