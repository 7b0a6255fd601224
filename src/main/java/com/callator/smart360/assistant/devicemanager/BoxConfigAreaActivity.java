/*
 * Lets the user name a robot and choose its usage environment. It works either for a newly added
 * robot or, when the bundle's isModify flag is set, for an existing robot passed as a serialized
 * SBBoxInfo. onCreate reads the bundle, then initView binds the views, registers an observer for
 * the set-parameter reply and builds the area picker dialog. Save posts the name and environment
 * as JSON over OkHttp. On success it requests a fresh robot list, updates
 * BoxInfoDetailActivity.selectBoxInfo and closes the screen, with result code 2 in add mode or a
 * plain finish in modify mode.
 */
package com.callator.smart360.assistant.devicemanager;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callator.smart360.assistant.AssiBaseActivity;
import com.callator.smart360.assistant.common.AssiContacts;
import com.callator.smart360.assistant.model.observer.IEngineObserver;
import com.callator.smart360.assistant.model.observer.ObserverFactory;
import com.callator.smart360.assistant.model.service.AssistantServiceUtils;
import com.callator.smart360.assistant.view.NormalDialog;
import com.callator.smart360.base.HttpPostJsonRequest;
import com.callator.smart360.model.user.UserEntity;
import com.callator.smart360.util.LogMgr;
import com.callator.smart360.util.ToastUtils;
import com.callator.smart360.view.HomeActivity;
import com.briroto.R;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class BoxConfigAreaActivity extends AssiBaseActivity implements NormalDialog.onButtonItemSelectListener,
		DialogInterface.OnCancelListener {

	private final String TAG = BoxConfigAreaActivity.class.getSimpleName();
	private Context mContext;
	private TextView hintTxv = null;
	private NormalDialog dialog = null;
	private EditText boxName = null;
	private EditText boxArea = null;
	private ImageView selectAreaImg = null;
	private Button save = null;
	/**
	 * This comes only from the bundle's KEY_BOX_INFO_SN, and both save paths stop with a toast
	 * while it is null or empty.
	 */
	private String boxSN = null;
	/**
	 * This is set only in modify mode; isModifyBoxInfo compares new input against it.
	 */
	private SBBoxInfo mBoxInfo = null;
	// 查看 or 修改机器人信息
	private boolean isModify = false;

	private LinearLayout back;
	/**
	 * Guards unregistering in onDestroy, which can run without regObserver when the modify-mode
	 * check below finishes early.
	 */
	private boolean isRegister = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.assi_activity_box_area);
		getDataFromIntent();
	}

	private void getDataFromIntent() {
		mContext = this;
		Intent selectAreaIntent = this.getIntent();
		Bundle bundle = selectAreaIntent.getBundleExtra("KEY_BUNDLE");
		if (bundle != null) {
			boxSN = bundle.getString("KEY_BOX_INFO_SN");
			isModify = bundle.getBoolean("isModify", false);
			LogMgr.getInstance().i(TAG, "isModify = " + isModify);
		}

		// isModify can only be true if the bundle was present, so bundle is non-null here.
		if (isModify) {
			mBoxInfo = (SBBoxInfo) bundle.getSerializable("KEY_BOX_INFO");

			if (null == mBoxInfo || null == mBoxInfo.mSn) {
				ToastUtils.show(mContext, "选择的米奇机器人错误");
				finish();
				// Returning here skips initView, so no views are bound and no observer is
				// registered.
				return;
			}

			setCurrBoxSN(mBoxInfo.mSn);
		}
		initView();
	}

	private void initView() {
		mContext = this;
		back = (LinearLayout) findViewById(R.id.title_left_iv);
		back.setOnClickListener(this);
		hintTxv = (TextView) findViewById(R.id.config_box_hint_txv);
		// 加载Html文本
		String boxAreaHint = String.format(getResources().getString(R.string.box_area_hint),
				"<font color='#ff6868'>说明：</font>");
		hintTxv.setText(Html.fromHtml(boxAreaHint));

		boxName = (EditText) findViewById(R.id.config_box_name_edt);
		boxArea = (EditText) findViewById(R.id.config_box_area_edt);
		selectAreaImg = (ImageView) findViewById(R.id.config_box_select_img);
		selectAreaImg.setOnClickListener(this);
		save = (Button) findViewById(R.id.config_box_save_btn);
		save.setOnClickListener(this);

		// Pre-fills the fields so that an unchanged save is rejected by isModifyBoxInfo.
		if (isModify) {
			boxName.setText(mBoxInfo.mName);
			boxArea.setText(mBoxInfo.mEnvironment);
		}
		regObserver();
		initAreaDialog();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.title_left_iv) {
			// In add mode, back reports result code 2 to the caller instead of a plain finish.
			if (!isModify) {
				setBoxParamResult();
			} else {
				finish();
			}
		} else if (id == R.id.config_box_select_img) {
			showAreaDialog();
		} else if (id == R.id.config_box_save_btn) {
			saveAreaName();
		}
	}

	private void setBoxParam() {
		final String name = boxName.getText().toString().trim();
		final String area = boxArea.getText().toString().trim();

		if (this.boxSN != null && !this.boxSN.equals("")) {
			if (!isModifyBoxInfo(name, area)) {
				ToastUtils.show(mContext, "请检测是否已输入环境信息，或检测环境信息是否变更");
				return;
			}

			// Sends the change through AssistantServiceUtils instead of HTTP; the reply arrives as
			// RET_ASK_BOX_SET_PARAM at the observer below.
			AssistantServiceUtils.BoxEngineSetBoxPrpperty(boxSN, name, false, "米奇", area);
			showCannotCancelProgressDialog("正在保存...");
		} else {
			ToastUtils.show(mContext, "米奇机器人的SN错误");
		}
	}

	// 名称和环境均不为空，且与原有信息不同时才需要保存
	private boolean isModifyBoxInfo(String newName, String newEnv) {
		// Both values must be non-empty, and then any input passes in add mode, where mBoxInfo is
		// null; in modify mode at least one value must differ, so an unchanged name with the
		// environment changed from A to B returns true.
		return (newName != null && newEnv != null && !"".equals(newName) && !"".equals(newEnv) && (mBoxInfo == null
				|| !newName.equals(mBoxInfo.mName) || !newEnv.equals(mBoxInfo.mEnvironment)));
	}

	private void initAreaDialog() {
		dialog = new NormalDialog(mContext);
		dialog.setOnButtonItemListener(this);
		dialog.setOnCancelListener(this);
	}

	private void showAreaDialog() {
		dialog.showConfigBoxAreaDialog();
		dialog.setCanceledOnTouchOutside(true);
	}

	@Override
	public void onButtonItemClick(String selectValue) {
		// A null selection leaves the dialog open and the field unchanged.
		if (selectValue != null) {
			if (dialog != null) {
				dialog.dismiss();
			}
			boxArea.setText(selectValue);
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Returns focus to the environment field so the user can type a value instead.
		boxArea.requestFocus();
	}

	private void setBoxParamResult() {
		Intent intent = new Intent();
		// Result code 2 with an empty intent is what the caller gets in add mode, both on back and
		// after a successful save.
		setResult(2, intent);
		finish();
	}

	/**
	 * Holds the activity through a weak reference and reacts only to the set-parameter reply; any
	 * result other than KEY_RESULT_SUCC leaves the screen open with a failure toast.
	 */
	private IEngineObserver observer = new IEngineObserver(new WeakReference<Object>(this)) {
		@Override
		protected void onChanged(Object data) {
			Intent intent = (Intent) data;
			if (intent.getAction().equals(AssiContacts.BoxAction.RET_ASK_BOX_SET_PARAM)) {
				dismissProgressDialog();
				String msg = intent.getStringExtra("KEY_RESULT");
				if (msg != null && msg.equals("KEY_RESULT_SUCC")) {
					AssistantServiceUtils.BoxEngineGetBoxList();
					if (!isModify) {
						setBoxParamResult();
					} else {
						finish();
					}
					return;
				}
				ToastUtils.show(mContext, "米奇机器人使用环境配置失败");
			}
		}
	};

	private void regObserver() {
		List<String> actions = new ArrayList<String>();
		actions.add(AssiContacts.BoxAction.RET_ASK_BOX_SET_PARAM);
		ObserverFactory.objectSubject().registerObserver(observer, actions);
		isRegister = true;
	}

	@Override
	protected void onDestroy() {
		if (isRegister) {
			ObserverFactory.objectSubject().unregisterObserver(observer);
		}
		super.onDestroy();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the ACTION_DOWN of Back sends the add-mode result, and the event is still passed on
		// to the superclass.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				if (!isModify) {
					setBoxParamResult();
				}
			}
		}
		return super.dispatchKeyEvent(event);
	}

	private void saveAreaName() {
		if (boxSN == null || boxSN.equals("")) {
			ToastUtils.show(mContext, "米奇机器人的SN错误");
			return;
		}

		String newName = boxName.getText().toString().trim();
		String newEnv = boxArea.getText().toString().trim();
		if (!isModifyBoxInfo(newName, newEnv)) {
			ToastUtils.show(mContext, "请检测是否已输入环境信息，或检测环境信息是否变更");
			return;
		}

		// Unlike setBoxParam, this uses a progress dialog the user can cancel.
		showCanCancelProgressDialog("正在保存...");
		JSONObject queryObject = new JSONObject();
		try {
			queryObject.put("protocolVersion", "2.0.0.0");
			queryObject.put("appId", HttpPostJsonRequest.REQUEST_HEAD_APPID_VALUE);
			queryObject.put("robotId", HttpPostJsonRequest.REQUEST_HEAD_ROOTID_VALUE);
			queryObject.put("userId", UserEntity.getInstance().getUserPhone());
			queryObject.put("sn", boxSN);
			queryObject.put("boxVersion", "1.0.1.51");
			queryObject.put("appVersion", "1.9");
			queryObject.put("osType", "android");

			JSONObject contentObject = new JSONObject();
			contentObject.put("commandType", "assistantSetBoxParmCmd");
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("bluetoothEnable", true);
			jsonObject.put("boxSN", boxSN);
			// The fields are read again here instead of using newName and newEnv, but both are
			// trimmed the same way, so the values match.
			jsonObject.put("environment", String.valueOf(boxArea.getText().toString().trim()));
			jsonObject.put("nickName", String.valueOf(boxName.getText().toString().trim()));
			jsonObject.put("wakeupName", "米奇");
			contentObject.put("BoxPram", jsonObject);
			queryObject.put("content", contentObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.d(TAG, "saveAreaName() : queryObject.toString() = " + queryObject.toString());
		
		OkHttpClient client = new OkHttpClient();
		MediaType JSON = MediaType.parse("application/json; charset=utf-8");
		RequestBody body = RequestBody.create(JSON, queryObject.toString());
		// The request headers are taken from static fields of HomeActivity.
		Request request = new Request.Builder().url("http://device.example:8680/DeviceServer/app")
				.addHeader("nonce", HomeActivity.mNonce)
				.addHeader("createdTime", HomeActivity.mCreatedTime).addHeader("key", HomeActivity.mKey)
				.addHeader("privateKey", HomeActivity.mPrivateKey).post(body).build();
		
		// enqueue is asynchronous, so saveAreaName returns before either callback runs.
		client.newCall(request).enqueue(new Callback() {

			@Override
			public void onFailure(Call call, IOException e) {
				Log.d(TAG, "saveAreaName().onFailure() : exception = " + e.toString());
				e.printStackTrace();
				dismissProgressDialog();
				ToastUtils.show(mContext, "米奇机器人使用环境配置失败");
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				dismissProgressDialog();
				// The reply must be JSON with a boolean success field; a non-JSON body or a
				// missing field goes to the JSONException branch with the same failure toast.
				String res = response.body().string();
				Log.d(TAG, "saveAreaName().onResponse() : res = " + res);

				try {
					JSONObject object = new JSONObject(res);
					boolean result = object.getBoolean("success");
					Log.d(TAG, "saveAreaName().onResponse() : result = " + result);

					if (result) {
						AssistantServiceUtils.BoxEngineGetBoxList();
						Log.d(TAG, "saveAreaName().onResponse() : isModify = " + isModify
								+ ", selectBoxInfo = " + BoxInfoDetailActivity.selectBoxInfo);
						// Updates the shared detail record in place, so that screen shows the new
						// values before the refreshed list arrives.
						if (BoxInfoDetailActivity.selectBoxInfo != null) {
							BoxInfoDetailActivity.selectBoxInfo.mName = boxName.getText().toString().trim();
							BoxInfoDetailActivity.selectBoxInfo.mEnvironment = boxArea.getText().toString().trim();
						}
						if (!isModify) {
							setBoxParamResult();
						} else {
							finish();
						}
					} else {
						ToastUtils.show(mContext, "米奇机器人使用环境配置失败");
					}
				} catch (JSONException e) {
					Log.d(TAG, "saveAreaName().onResponse() : exception = " + e);
					ToastUtils.show(mContext, "米奇机器人使用环境配置失败");
				}
			}
		});
	}
}
