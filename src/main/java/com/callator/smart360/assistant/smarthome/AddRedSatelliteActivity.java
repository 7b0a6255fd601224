/*
 * Runs a two-step flow for adding a red satellite to a room. The room id comes from the launching
 * intent. Step one starts a QR scan, and the scanned id moves the screen to step two, whose
 * confirm button asks the assistant service to add the satellite. The result comes back later
 * through an engine observer, which is registered in initView and removed in onDestroy. On success
 * the screen closes; on failure only a toast appears. mCurrStep is assigned only in setCurrStep,
 * which also switches the step indicators, button texts, retry button and hints, and the step
 * decides what the confirm button and back key do.
 */
package com.callator.smart360.assistant.smarthome;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callator.smart360.assistant.AssiBaseActivity;
import com.callator.smart360.assistant.common.AssiContacts;
import com.callator.smart360.assistant.common.SharedPrefrenceUtils;
import com.callator.smart360.assistant.model.observer.IEngineObserver;
import com.callator.smart360.assistant.model.observer.ObserverFactory;
import com.callator.smart360.assistant.model.service.AssistantServiceUtils;
import com.callator.smart360.assistant.scan.CaptureActivity;
import com.callator.smart360.util.LogMgr;
import com.callator.smart360.util.ToastUtils;
import com.briroto.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 添加红卫星
 * 
 */
public class AddRedSatelliteActivity extends AssiBaseActivity {

	private final String TAG = "AddRedSatelliteActivity";
	private Context mContext;
	private LinearLayout back;
	/** 添加房间ID */
	private String mRoomId = null;
	/** 扫描下一步和确定按钮 */
	private Button mConfignBtn = null;
	/** 重试按钮 */
	private Button mRetryBtn = null;
	/**
	 * Upper hint line, rendered from HTML so the red asterisk prefix shows; mHintTxv2 holds the
	 * plain follow-up text for the same step.
	 */
	private TextView mHintTxv = null;
	private TextView mHintTxv2 = null;

	/** 显示添加步骤的IG */
	private ImageView mStepImg = null;
	/** 显示添加步骤的TextView */
	private TextView mStepTxv = null;
	/**
	 * Large illustration that setCurrStep swaps between the step-one and step-two drawables.
	 */
	private ImageView mStepIcon = null;
	/** 出现提示界面点击的按钮 */
	private ImageView viewImg;
	/** 红卫星添加所有的步骤 */
	private final static int ADD_RED_SATELLITE_STEP_ONE = 0;
	/**
	 * Step values double as indexes into mStepImgList and mStepTxvList, so step one is list
	 * element 0 and step two is element 1.
	 */
	private final static int ADD_RED_SATELLITE_STEP_TWO = 1;
	/** 当前的添加步骤 */
	private int mCurrStep = -1;
	/** 每一个步骤IG */
	private List<ImageView> mStepImgList = null;
	/** 每一个步骤的文字描述 */
	private List<TextView> mStepTxvList = null;
	/** 判断是否显示提示信息 */
	private boolean isShowHint = false;
	/**
	 * Container of the hint overlay; it stays null until isShowHintView inflates it, and while it
	 * is visible isClickAble blocks the confirm button.
	 */
	private LinearLayout parentView;
	/**
	 * Set once regObserver has run, so onDestroy only unregisters a registered observer; it stays
	 * false when the activity finishes early for a missing room id.
	 */
	private boolean isRegister = false;
	/**
	 * Id read from the scan result before the screen moves to step two, then passed to
	 * addRedSatellite on confirm.
	 */
	private String mRedStlId = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.assi_activity_add_red_satellite);
		// View setup and observer registration both depend on a valid room id, so they run through
		// getDataFromParent.
		getDataFromParent();
	}

	/**
	 * 获取父Activity传递的参数
	 */
	private void getDataFromParent() {
		mContext = this;
		Intent intent = getIntent();
		mRoomId = intent.getStringExtra("roomID");
		// A null or empty room id, e.g. an intent without the roomID extra, shows a toast and
		// finishes without building any views.
		if (mRoomId != null && mRoomId.length() > 0) {
			initView();
		} else {
			ToastUtils.show(mContext, "The room's id null.");
			finish();
		}
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		back = (LinearLayout) findViewById(R.id.title_left_iv);
		back.setOnClickListener(this);

		mHintTxv = (TextView) findViewById(R.id.add_red_satellite_hint);
		mHintTxv2 = (TextView) findViewById(R.id.add_red_satellite_hint_txt);

		// The step views are added in order, step1 then step2, which keeps each list index equal
		// to its step constant.
		mStepImgList = new ArrayList<ImageView>();
		mStepTxvList = new ArrayList<TextView>();

		/** 显示添加红卫星步骤的IG */
		mStepIcon = (ImageView) findViewById(R.id.add_red_satellite_img);

		mStepImg = (ImageView) findViewById(R.id.add_red_satellite_step1_img);
		mStepImgList.add(mStepImg);
		mStepTxv = (TextView) findViewById(R.id.add_red_satellite_step1_txv);
		mStepTxvList.add(mStepTxv);

		mStepImg = (ImageView) findViewById(R.id.add_red_satellite_step2_img);
		mStepImgList.add(mStepImg);
		mStepTxv = (TextView) findViewById(R.id.add_red_satellite_step2_txv);
		mStepTxvList.add(mStepTxv);

		mConfignBtn = (Button) findViewById(R.id.add_red_satellite_sure_btn);
		mConfignBtn.setOnClickListener(this);
		mRetryBtn = (Button) findViewById(R.id.add_red_satellite_retry_btn);
		mRetryBtn.setOnClickListener(this);

		// Starting at step one also sets the scan button text, hides retry and fills the hint
		// texts.
		setCurrStep(ADD_RED_SATELLITE_STEP_ONE);
		regObserver();
	}

	/**
	 * 是否显示提示信息
	 */
	private void isShowHintView() {
		// Reads the flag saved when the overlay was last dismissed, which is the checkbox state;
		// the overlay is built only when it is false.
		isShowHint = SharedPrefrenceUtils.getInstance().getIsFirstEntry(
				mContext, "IS_SHOW_RED_SATELLITE_HINT");
		if (!isShowHint) {
			// 获取屏幕分辨率
			float scale = 1.0f * getScreenHeightPx() / 1280;
			ViewStub stub = (ViewStub) findViewById(R.id.add_red_satellite_hint_layout);
			// Inflating replaces the stub in the hierarchy, so a second pass through this block
			// would find no stub.
			stub.inflate();
			parentView = (LinearLayout) findViewById(R.id.red_satellite_hint_layout_parent);
			LinearLayout mHintLayout = new LinearLayout(mContext);
			mHintLayout.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout view1 = (LinearLayout) View.inflate(mContext,
					R.layout.red_satellite_hint_sun_layout, null);
			viewImg = (ImageView) view1
					.findViewById(R.id.red_satellite_hint_layout_img);
			viewImg.setOnClickListener(this);
			LinearLayout.LayoutParams paramsL = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			int marginTop = (int) (622 * scale);
			paramsL.topMargin = marginTop;
			view1.setLayoutParams(paramsL);
			parentView.addView(view1);
			/** 知道了按钮 */
			Button btn = new Button(mContext);
			btn.setText("知道了");
			LinearLayout.LayoutParams paramsB = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			int marginTopBtn = (int) (180 * scale);
			LogMgr.getInstance().i(TAG, "margin top button = " + marginTopBtn);
			paramsB.topMargin = marginTopBtn;
			paramsB.gravity = Gravity.CENTER_HORIZONTAL;
			btn.setBackgroundResource(R.drawable.dialog_add_box_item);
			btn.setPadding((int) (30 * scale), 0, (int) (30 * scale), 0);
			btn.setLayoutParams(paramsB);
			// This fixed id lets onClick recognise the code-built button and dismiss the overlay.
			btn.setId(R.id.my_id);
			btn.setOnClickListener(this);
			btn.setTextColor(getResources().getColor(R.color.white_f4));
			float btnSize = getResources().getDimension(
					R.dimen.content_textview_size_16);
			LogMgr.getInstance().i(TAG, "btnSize" + btnSize);
			// The size is given in pixels because getDimension already returns the dimension
			// resource converted to pixels.
			btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnSize);
			parentView.addView(btn);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.title_left_iv) {
			finish();
		} else if (id == R.id.add_red_satellite_sure_btn) {
			// While the hint overlay is visible the confirm button does nothing; otherwise it
			// starts the scan in step one and submits the scanned id in step two.
			if (isClickAble()) {
				if (mCurrStep != ADD_RED_SATELLITE_STEP_TWO) {
					scanRedSatellite();
				} else {
					addRedSatellite(mRedStlId);
				}
			}
		} else if (id == R.id.add_red_satellite_retry_btn) {
			// Retry goes back to step one without clearing mRedStlId; a new successful scan
			// overwrites it.
			setCurrStep(ADD_RED_SATELLITE_STEP_ONE);
		} else if (id == R.id.red_satellite_hint_layout_img) {
			// Toggles the checkbox state; the value is saved only when the overlay's button is
			// pressed.
			isShowHint = !isShowHint ? true : false;
			if (isShowHint) {
				viewImg.setImageResource(R.drawable.red_satellite_checkbox_press);
			} else {
				viewImg.setImageResource(R.drawable.red_satellite_checkbox);
			}
		} else if (id == R.id.my_id) {
			if (parentView != null) {
				parentView.setVisibility(View.GONE);
				LogMgr.getInstance().i(TAG, "isShowHint = " + isShowHint);
				SharedPrefrenceUtils.getInstance().putIsFirstEntry(mContext,
						"IS_SHOW_RED_SATELLITE_HINT", isShowHint);
			}
		}
	}

	/**
	 * 添加红卫星
	 */
	private void addRedSatellite(String redStlId) {
		// The dialog cannot be cancelled and normally closes when the observer gets the add
		// result; if the service call returns false, it is dismissed here instead.
		showCannotCancelProgressDialog("正在添加...");
		boolean result = AssistantServiceUtils.AppEngineAddRedSatellite(mRoomId,
				redStlId, "红卫星", "红卫星");
		if (!result) {
			dismissProgressDialog();
		}
	}
	
	private void testAddRedSatellite() {
		Intent intent = new Intent();
		intent.putExtra("roomID", mRoomId);
		intent.setAction(AssiContacts.AppAction.REFRESH_SMART_ROOM);
		ObserverFactory.objectSubject().notifyChanged(intent,
				AssiContacts.AppAction.REFRESH_SMART_ROOM);
		finish();
	}

	/**
	 * 设置当前的步骤
	 * 
	 * @param step
	 *            --0表示第一步、--1表示第二步
	 */
	private void setCurrStep(int step) {
		// Selects only the image whose index equals step; any other value, e.g. -1, deselects all
		// of them.
		for (int i = 0; i < mStepImgList.size(); i++) {
			if (step == i) {
				mStepImgList.get(i).setSelected(true);
			} else {
				mStepImgList.get(i).setSelected(false);
			}
		}

		for (int i = 0; i < mStepTxvList.size(); i++) {
			if (step == i) {
				mStepTxvList.get(i).setTextColor(
						getResources().getColor(R.color.talk_text_red));
			} else {
				mStepTxvList.get(i).setTextColor(
						getResources().getColor(R.color.talk_title));
			}
		}
		mCurrStep = step;

		// Step two turns the main button into the confirm action and shows retry; any other value
		// shows the scan action and hides retry.
		if (mCurrStep == ADD_RED_SATELLITE_STEP_TWO) {
			mConfignBtn.setText("确定");
			mRetryBtn.setVisibility(View.VISIBLE);
			mStepIcon.setImageResource(R.drawable.config_red_satellite_step2);
		} else {
			mConfignBtn.setText("扫描二维码");
			mRetryBtn.setVisibility(View.GONE);
			mStepIcon.setImageResource(R.drawable.config_red_satellite_step1);
		}

		setHintText(mCurrStep);
	}

	/**
	 * 扫描红卫星
	 */
	private void scanRedSatellite() {
		Intent intent = new Intent(mContext, CaptureActivity.class);
		intent.putExtra("KEY_SCAN_TAG", "KEY_SCAN_RED_SATELLITE");
		// Request code 6 is the one onActivityResult checks for.
		startActivityForResult(intent, 6);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		LogMgr.getInstance().i(TAG,
				"requestCode = " + requestCode + " >>> resultCode = " + resultCode);
		// Only this scan request with the red-satellite result code is handled; a missing or empty
		// id returns early and leaves the step unchanged.
		if (requestCode == 6 && resultCode == CaptureActivity.RESULT_RED_SATELLITE) {
			mRedStlId = data.getStringExtra("redStlId");
			if (mRedStlId == null || mRedStlId.length() <= 0) {
				return;
			}
			setCurrStep(ADD_RED_SATELLITE_STEP_TWO);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 注册引擎事件监听
	 */
	private void regObserver() {
		List<String> events = new ArrayList<String>();
		events.add(AssiContacts.AppAction.RET_ASK_ADD_RED_STAR);
		ObserverFactory.objectSubject().registerObserver(observer, events);
		isRegister = true;
	}

	/**
	 * Holds this activity through a WeakReference. It treats only a KEY_RESULT of KEY_RESULT_SUCC
	 * as success and closes the screen. Any other value, including a missing extra, shows a
	 * failure toast and keeps the activity open for another try.
	 */
	private IEngineObserver observer = new IEngineObserver(
			new WeakReference<Object>(this)) {
		@Override
		protected void onChanged(Object object) {
			Intent intent = (Intent) object;
			if (AssiContacts.AppAction.RET_ASK_ADD_RED_STAR.equals(intent.getAction())) {
				/** 显示添加结果 */
				dismissProgressDialog();
				if (!"KEY_RESULT_SUCC".equals(intent.getStringExtra("KEY_RESULT"))) {
					ToastUtils.show(mContext, "添加红卫星失败");
				} else {
					ToastUtils.show(mContext, "添加红卫星成功");
					finish();
				}
			}
		}
	};

	/** 设置每一步的提示信息 */
	private void setHintText(int Step) {
		// Each step's string resource takes one format argument, filled with an HTML red asterisk
		// before Html.fromHtml renders it; step one uses the step1 strings and every other value
		// uses the step2 strings.
		if (Step == ADD_RED_SATELLITE_STEP_ONE) {
			String hintStr = String.format(
					getResources()
							.getString(R.string.add_red_satellite_hint_step1),
					"<font color='#ff6868'>* </font>");
			mHintTxv.setText(Html.fromHtml(hintStr));

			hintStr = getString(R.string.add_red_satellite_hint_step1_text);
			mHintTxv2.setText(hintStr);
		} else {
			String hintStr = String.format(
					getResources()
							.getString(R.string.add_red_satellite_hint_step2),
					"<font color='#ff6868'>* </font>");
			mHintTxv.setText(Html.fromHtml(hintStr));

			hintStr = getString(R.string.add_red_satellite_hint_step2_text);
			mHintTxv2.setText(hintStr);
		}
	}

	/**
	 * 判断后面的View是否可见
	 * @return
	 */
	private boolean isClickAble() {
		// Returns false only while the hint overlay exists and is visible.
		if (parentView != null
				&& parentView.getVisibility() == View.VISIBLE) {
			return false;
		} else {
			LogMgr.getInstance().i(TAG, "The view behind the invisible.");
			return true;
		}
	}
	
	/**
	 * 判断当前是否在第二步、如果存在则回第一步
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// In step two, the back key-down returns to step one and is consumed; in every other case
		// the event goes to the default handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& mCurrStep == ADD_RED_SATELLITE_STEP_TWO) {
			setCurrStep(ADD_RED_SATELLITE_STEP_ONE);
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
	
	@Override
	protected void onDestroy() {
		// Unregisters only when regObserver ran, matching the registration done in initView.
		if (isRegister) {
			ObserverFactory.objectSubject().unregisterObserver(observer);
		}
		super.onDestroy();
	}
}
