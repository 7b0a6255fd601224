/*
 * Lets the user rate a service with one to five stars and an optional text of at most 300
 * characters, then sends the rating for one order. The order id, merchant id and name, and list
 * position come from intent extras and are read before the views are bound. Listeners are attached
 * last because they need those views. Star taps pass through the shared click handler to
 * changeView, which keeps mScore and the star images in step. A successful send returns RESULT_OK
 * with the list position it was given.
 */
package com.callator.smart360.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briroto.R;

import com.callator.smart360.base.BaseActivity;
import com.callator.smart360.exception.BaseException;
import com.callator.smart360.model.order.EvaluateDetail;
import com.callator.smart360.model.order.OrderMgr;
import com.callator.smart360.util.LogMgr;
import com.callator.smart360.util.ToastUtils;

public class EvaluateServiceActivity extends BaseActivity{

	private static final String LOGTAG = "[EvaluateServiceActivity]";
	private LinearLayout back;
	private TextView mEvaluateScoreDescTv;
	private TextView mEvaluateTextLengthTv;
	private EditText mEvaluateTextEt;
	private LinearLayout mEvaluateSendBtn;
	private int merchantId;
	/**
	 * From 1 to 5, always one more than the index of the last tapped star.
	 */
	private int mScore;
	/**
	 * -1 when the extra is absent; handed back unchanged in the result intent.
	 */
	private int mPosition;
	private String mOrderId;
	private String merchantName;

	private ImageView[] mEvaluateScoreIvs;
	private LogMgr mLogMgr=LogMgr.getInstance();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_evaluate_service);
		getintentData();
		setupView();
		addListeners();
	}

	private void getintentData() {
		mOrderId=getIntent().getStringExtra("EXTRA_KEY_ORDER_ID_STRING");
		merchantId=getIntent().getIntExtra("EXTRA_KEY_MERCHANTID_INT", 0);
		merchantName=getIntent().getStringExtra("EXTRA_KEY_MERCHANTNAME_STRING");
		mPosition=getIntent().getIntExtra("EXTRA_KEY_ORDER_LIST_POSITION_INT", -1);
		mLogMgr.i(LOGTAG, "==>EvaluateServiceActivity::getintentData()::mOrderId:"+mOrderId+";merchantId:"+merchantId+";merchantName:"+merchantName);
	}

	private void setupView() {
		back=(LinearLayout) findViewById(com.briroto.R.id.title_left_iv);
		back.setOnClickListener(this);
		mEvaluateScoreDescTv=(TextView) findViewById(com.briroto.R.id.evaluate_service_score_desc_tv);
		mEvaluateTextLengthTv=(TextView) findViewById(com.briroto.R.id.evaluate_service_text_length_tv);
		mEvaluateTextEt=(EditText) findViewById(com.briroto.R.id.evaluate_service_text_et);
		mEvaluateSendBtn=(LinearLayout) findViewById(com.briroto.R.id.evaluate_service_send_btn);
		
		mEvaluateScoreIvs	=	new ImageView[5];
		mEvaluateScoreIvs[0]=(ImageView) findViewById(com.briroto.R.id.evaluate_service_1_score_iv);
		mEvaluateScoreIvs[1]=(ImageView) findViewById(com.briroto.R.id.evaluate_service_2_score_iv);
		mEvaluateScoreIvs[2]=(ImageView) findViewById(com.briroto.R.id.evaluate_service_3_score_iv);
		mEvaluateScoreIvs[3]=(ImageView) findViewById(com.briroto.R.id.evaluate_service_4_score_iv);
		mEvaluateScoreIvs[4]=(ImageView) findViewById(com.briroto.R.id.evaluate_service_5_score_iv);
		// Preselects the fifth star, so a form the user never touches sends a score of 5.
		changeView(4);
	}

	private void addListeners() {
		mEvaluateSendBtn.setOnClickListener(this);
		for(int i=0;i<mEvaluateScoreIvs.length;i++){
			mEvaluateScoreIvs[i].setOnClickListener(this);
			// Encodes the star index, e.g. "score@@@2" for the third star, so onClick can tell
			// which star was tapped.
			mEvaluateScoreIvs[i].setTag("score@@@"+i);
		}
		
		mEvaluateTextEt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String temp=s.toString();
				// Shows the raw length, while the send check counts only trimmed text, so spaces
				// at the ends can push this count past 300 without blocking a send.
				mEvaluateTextLengthTv.setText(temp.length()+"");
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		int id=v.getId();
		if(id==com.briroto.R.id.title_left_iv){
			this.finish();
		}else if(id==com.briroto.R.id.evaluate_service_send_btn){
			String text=mEvaluateTextEt.getText().toString().trim();
			// Exactly 300 characters is accepted; anything longer shows a toast and sends nothing.
			if(text.length()>300){
				ToastUtils.show(context, "输入不能大于300个字符");
				return;
			}
			sendEvaluate(text);
		}else{
			Object obj=v.getTag();
			// Only tags with "score" before "@@@" count as stars; "score@@@3" splits to
			// {"score","3"} and changeView(3) sets a score of 4.
			if(obj!=null&&obj instanceof String&&((String) obj).contains("@@@")){
				String[] temp=((String) obj).split("@@@");
				if(temp[0].equals("score")){
					int position=Integer.parseInt(temp[1]);
					changeView(position);
				}
			}
		}
	}

	private void sendEvaluate(String text) {
		EvaluateDetail ed=new EvaluateDetail();
		ed.setEvaluateContent(text);
		ed.setEvaluateScore(mScore);
		ed.setOrderId(mOrderId);
		ed.setServiceProviderMerchantId(merchantId);
		ed.setServiceProviderMerchantName(merchantName);
		
		this.showProgressDialogCanCancel(com.briroto.R.string.common_setting_toast);
		
		OrderMgr.getInstance().sendEvaluate(ed, new OrderMgr.IOrderNotifyCallbk() {
			
			@Override
			public void onEvent(int type, Object param) {
				switch(type){
				case SEND_EVALUATE_RESULT:
					Intent data =new Intent();
					data.putExtra("EXTRA_KEY_ORDER_LIST_POSITION_INT", mPosition);
					EvaluateServiceActivity.this.setResult(Activity.RESULT_OK, data);
					EvaluateServiceActivity.this.finish();
					break;
				case SEND_EVALUATE_EXCEPTION:
					EvaluateServiceActivity.this.dismissProgressDialog();
					String text=EvaluateServiceActivity.this.getString(com.briroto.R.string.common_network_exception);
					// A BaseException replaces the network message with a generic failure message;
					// any other exception keeps the network text.
					Exception e=(Exception) param;
					if(e instanceof BaseException){
						text="操作失败";
					}
					ToastUtils.show(getApplicationContext(), text);
					break;
				default:
					break;
				}
			}
		});
	}
	
	private void changeView(int position){
		// position must be 0 to 4, and the description array needs an entry at that index;
		// position 1 gives mScore 2, paints stars 0 and 1 red and 2 to 4 grey.
		mScore=position+1;
		mEvaluateScoreDescTv.setText(getResources().getStringArray(com.briroto.R.array.order_evaluate_score_desc_arr)[mScore-1]);
		
		int i=0;
		
		for(;i<=position;i++){
			mEvaluateScoreIvs[i].setImageResource(com.briroto.R.drawable.big_star_red);
		}
		for(i=position+1;i<mEvaluateScoreIvs.length;i++){
			mEvaluateScoreIvs[i].setImageResource(com.briroto.R.drawable.big_star_grey);
		}
		
	}
	
}
