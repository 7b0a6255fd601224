/*
 * Walks the user through matching an infrared remote code for a device, then adds that device. The
 * device, room and the first step's action and index come in through the launching Intent's
 * bundle. Each button press calls an engine request in AssistantServiceUtils, and the answers come
 * back as Intents to one registered observer. That observer moves the flow along: it shows the
 * right/wrong buttons, advances to the next step, downloads the remote, adds the device, and then
 * finishes or moves on to channel setup.
 */
package com.callator.smart360.assistant.smarthome;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callator.smart360.assistant.AssiBaseActivity;
import com.callator.smart360.assistant.common.AssiContacts.AppAction;
import com.callator.smart360.assistant.devicemanager.SBDevice;
import com.callator.smart360.assistant.devicemanager.SBDeviceInfo;
import com.callator.smart360.assistant.model.observer.IEngineObserver;
import com.callator.smart360.assistant.model.observer.ObserverFactory;
import com.callator.smart360.assistant.model.service.AssistantServiceUtils;
import com.callator.smart360.util.LogMgr;
import com.callator.smart360.util.ToastUtils;
import com.briroto.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MatchInfraredCodeActivity extends AssiBaseActivity{

	private final String TAG=MatchInfraredCodeActivity.class.getSimpleName();
	private Context mContext=null;
	private Button mSendCmdBtn=null;
	private LinearLayout mResResultParent=null;
	private Button mResRightBtn=null;
	private Button mResWrongBtn=null;
	private TextView mCmdIndexTxv=null;
	private TextView mCmdTotalTxv=null;

	/**
	 * Set only by regFilter, so onDestroy unregisters the observer only if initView actually ran.
	 */
	private boolean isRegister=false;

	private SBDeviceInfo mDevInfo=null;
	private String mSelRoomId=null;
	private String mRoomControllerId=null;
	private String mAction=null;
	/**
	 * Zero-based position of the current step; -1 when the bundle has no value.
	 */
	private int mCurrIndex=-1;
	private int mTotalIndex=-1;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);

		setContentView(R.layout.assi_activity_match_infrared_code);

		getDataFromParent();
	}

	/**
	 * Any missing input ends the activity before initView runs: no bundle, no device info, or no
	 * action. In that case the views stay null and no observer is registered. finish() does not
	 * stop onCreate from returning, so the nested else branches are what keep initView from
	 * running.
	 */
	private void getDataFromParent(){
		mContext=this;
		Intent intent=this.getIntent();
		Bundle bundle=intent.getBundleExtra("KEY_BUNDLE");
		if(bundle==null){
			ToastUtils.show(mContext, "bundle is null.");
			this.finish();
		}else{
			mDevInfo = bundle.getParcelable("KEY_APP_DEV_INFO");
			if(mDevInfo==null){
				LogMgr.getInstance().i(TAG, "The select device is null.");
				this.finish();
			}else{
				mSelRoomId=bundle.getString("roomID");
				mRoomControllerId = bundle.getString("ROOM_CONTROLLER_ID");
				mAction=bundle.getString("KEY_APP_INFRARED_ACTION");
				mCurrIndex=bundle.getInt("currIndex", -1);
				mTotalIndex=bundle.getInt("totalIndex", -1);
				if(mAction==null){
					this.finish();
				}else{
					LogMgr.getInstance().i(TAG, "mSelRoomId = "+mSelRoomId+" mRoomRedSatelliteId = "+mRoomControllerId+
							" mAction = "+mAction+" mCurrIndex = "+mCurrIndex+" mTotalIndex = "+mTotalIndex);

					initView();
				}
			}
		}
	}

	/**
	 * The title is device name plus brand in parentheses, for example "Fan(Acme)".
	 */
	private void initView() {
		String title = mDevInfo.mDevName + "("
				+ mDevInfo.mBrandName + ")";
		this.initTitle("返回", title);

		mSendCmdBtn=(Button)findViewById(R.id.send_cmd_btn);
		mSendCmdBtn.setOnClickListener(this);

		mResResultParent=(LinearLayout)findViewById(R.id.res_result_parent);

		mResRightBtn=(Button)findViewById(R.id.res_right_btn);
		mResRightBtn.setOnClickListener(this);

		mResWrongBtn=(Button)findViewById(R.id.res_wrong_btn);
		mResWrongBtn.setOnClickListener(this);

		mCmdIndexTxv=(TextView)findViewById(R.id.send_cmd_index_txv);
		mCmdTotalTxv=(TextView)findViewById(R.id.send_cmd_total_txv);

		// Registration comes after the result buttons and text views are bound, because observer
		// callbacks write to them.
		this.regFilter();
		setinitView();
		setOperationStep(mAction, mCurrIndex, mTotalIndex);

	}

	private void setinitView(){
        TextView mTextView = (TextView)findViewById(R.id.match_infrared_code_step_one);
        String 	tempStr = String.format(getResources().getString(R.string.infrared_dev_hint_1),mDevInfo.mDevName);
        mTextView.setText(Html.fromHtml(tempStr));

        mTextView = (TextView)findViewById(R.id.match_infrared_code_step_two);
        tempStr = String.format(getResources().getString(R.string.infrared_dev_hint_2),mDevInfo.mDevName);
        mTextView.setText(Html.fromHtml(tempStr));
	}

	/**
	 * Puts the action on the send button and renders both hint strings as HTML.
	 */
	private void setOperationStep(String action,int index,int total){
		mSendCmdBtn.setText(action);

		// The step index is zero-based but shown one-based. With index 0 and total 5, "1" appears
		// in red and 5 is the total.
		String indexStr=""+(index+1);
		String indexHint=String.format(getResources().getString(R.string.infrared_index_hint), "<font color='#ff6868'>"+indexStr+"</font>"+"",""+total+"");
		mCmdIndexTxv.setText(Html.fromHtml(indexHint));
		String totalHint=String.format(getResources().getString(R.string.infrared_total_hint), ""+total+"",action);
		mCmdTotalTxv.setText(Html.fromHtml(totalHint));
	}

	@Override
	public void onClick(View v) {
		int id=v.getId();
		if(id==R.id.title_left_btn){
			finish();
		}else if(id==R.id.send_cmd_btn){
			this.exactMatch();
		}else if(id==R.id.res_right_btn){
			this.exactMatchRight();
		}else if(id==R.id.res_wrong_btn){
			this.exactMatchWrong();
		}
	}

	/**
	 * Each of the three engine calls passes the same brand, room controller and device type. The
	 * result arrives later through the observer, not as a return value.
	 */
	private void exactMatch(){
		AssistantServiceUtils.AppEngineExactMatch(mDevInfo.mBrandName,mRoomControllerId,mDevInfo.mDevType);
	}

	/**
	 * Pressing "right" or "wrong" gets its answer as RET_ASK_EXACT_MATCH_RESULT in the observer.
	 */
	private void exactMatchRight(){
		AssistantServiceUtils.AppEngineExactMatchRight(mDevInfo.mBrandName,mRoomControllerId,mDevInfo.mDevType);
	}

	private void exactMatchWrong(){
		AssistantServiceUtils.AppEngineExactMatchWrong(mDevInfo.mBrandName,mRoomControllerId,mDevInfo.mDevType);
	}

	/**
	 * Runs only after the remote download reports success. Its answer arrives as
	 * RET_ASK_ADD_INFRARED_DEV.
	 */
	private void addInfraredDev(){
		AssistantServiceUtils.AppEngineAddInfraredDevice(mSelRoomId, mDevInfo.mBrandName, mDevInfo.mDevName, mDevInfo.mDevName, mDevInfo.mDevType);
	}

	/**
	 * The type test is a substring check against one joined string, not a comparison against a
	 * list. Any type text that appears inside that string goes to SetChannelActvity; every other
	 * type shows a completion toast and finishes.
	 */
	private void setNormalChannel(SBDevice device){
		// TV-like device types continue to channel setup
		if(!"电视_机顶盒_IPTV_电视机".contains(device.mDevInfo.mDevType)){
			ToastUtils.show(mContext, "设备添加完成.");
			addInfraredDevSucc();
			this.finish();
		}else {
			Intent intent = new Intent(mContext, SetChannelActvity.class);
			Bundle bundle = new Bundle();
			bundle.putParcelable("KEY_APP_DEV", device);
			bundle.putString("roomID", mSelRoomId);
			bundle.putString("ROOM_CONTROLLER_ID", mRoomControllerId);
			bundle.putBoolean("isModify", false);
			intent.putExtra("KEY_BUNDLE", bundle);
			mContext.startActivity(intent);
			addInfraredDevSucc();
		}
	}

	/**
	 * Broadcasts RET_ASK_ADD_INFRARED_DEV_SUCC through the shared subject. This activity also
	 * registers for that action, and the observer's last branch finishes on it. That is how the
	 * channel-setup branch, which never calls finish() itself, closes this screen.
	 */
	private void addInfraredDevSucc(){
		Intent intent=new Intent();
		intent.setAction(AppAction.RET_ASK_ADD_INFRARED_DEV_SUCC);
		ObserverFactory.objectSubject().notifyChanged(intent,AppAction.RET_ASK_ADD_INFRARED_DEV_SUCC);
	}

	/**
	 * Built when the field is initialised, so it already exists when regFilter registers it in
	 * onCreate. It keeps only a WeakReference to the activity.
	 */
	private IEngineObserver observer=new IEngineObserver(new WeakReference<MatchInfraredCodeActivity>(this)) {
		@Override
		protected void onChanged(Object data) {
			Intent intent=(Intent)data;
			LogMgr.getInstance().i(TAG, "action = "+intent.getAction());
			// A successful send shows the right/wrong buttons. The action and indices read here
			// are only logged.
			if(AppAction.RET_ASK_EXACT_MATCH.equals(intent.getAction())){
				String result=intent.getStringExtra("KEY_RESULT");
				if("KEY_RESULT_SUCC".equals(result)){
					String action=intent.getStringExtra("KEY_APP_INFRARED_ACTION");
					int currIndex=intent.getIntExtra("currIndex", -1);
					int totalIndex=intent.getIntExtra("totalIndex", -1);
					LogMgr.getInstance().i(TAG, "action = "+action+" currIndex = "+currIndex+" totalIndex = "+totalIndex);
					
					// From this point the user can confirm or reject whether the device responded.
					mResResultParent.setVisibility(View.VISIBLE);
				}
			} else if(AppAction.RET_ASK_EXACT_MATCH_RESULT.equals(intent.getAction())){
				String result=intent.getStringExtra("KEY_RESULT");
				if("KEY_RESULT_SUCC".equals(result)){
					String matchResult=intent.getStringExtra("matchResult");
					LogMgr.getInstance().i(TAG, "matchResult = "+matchResult);
					// "done" means a code matched; the dialog stays up until RET_ASK_DOWNLOAD_REST
					// arrives. "error" means no remote was found, and any other value means the
					// next step.
					if("done".equals(matchResult)){
						showCannotCancelProgressDialog("正在下载遥控器");
					}else if("error".equals(matchResult)){
						ToastUtils.show(mContext, "匹配失败,没找到该设备的遥控器！请重新选择设备！");
						finish();
					}else{
						// The next step's action and indices replace the current ones. The
						// right/wrong buttons are hidden again until the new command is sent.
						boolean isCurrSucc=intent.getBooleanExtra("isCurrSucc", false);
						String action=intent.getStringExtra("KEY_APP_INFRARED_ACTION");
						int currIndex=intent.getIntExtra("currIndex", -1);
						int totalIndex=intent.getIntExtra("totalIndex", -1);
						LogMgr.getInstance().i(TAG, "isCurrSucc = "+isCurrSucc+" action = "+action+" currIndex = "+currIndex+" totalIndex = "+totalIndex);

						setOperationStep(action, currIndex, totalIndex);
						mResResultParent.setVisibility(View.INVISIBLE);
					}
				}else{
					ToastUtils.show(mContext, "响应失败！");
				}
			} else if(AppAction.RET_ASK_DOWNLOAD_REST.equals(intent.getAction())){
				// Dismisses the dialog shown on "done" whether the download worked or not.
				dismissProgressDialog();
				String result=intent.getStringExtra("KEY_RESULT");
				if("KEY_RESULT_SUCC".equals(result)){
					LogMgr.getInstance().i(TAG, "The step is success of download remote, then add infrared device.");
					addInfraredDev();
				}else{
					ToastUtils.show(mContext, "下载遥控器失败");
					finish();
				}
			} else if(AppAction.RET_ASK_ADD_INFRARED_DEV.equals(intent.getAction())){
				String result=intent.getStringExtra("KEY_RESULT");
				if("KEY_RESULT_SUCC".equals(result)){
					LogMgr.getInstance().i(TAG, "Is success of add infrared device.");
					Bundle bundle=intent.getBundleExtra("KEY_BUNDLE");
					if(bundle==null){
						ToastUtils.show(mContext, "添加红外设备失败，返回数据为null.");
						finish();
					}else{
						SBDevice device=bundle.getParcelable("KEY_APP_DEV");
						if(device == null){
							ToastUtils.show(mContext, "添加红外设备失败，返回数据中的值为null.");
							finish();
						}else{
							setNormalChannel(device);
						}
					}
				}else{
					ToastUtils.show(mContext, "添加红外设备失败");
					finish();
				}
			} else if(AppAction.RET_ASK_ADD_INFRARED_DEV_SUCC.equals(intent.getAction())){
				finish();
			}
		}
	};

	/**
	 * Every engine answer handled in the observer must be listed here, or it never reaches
	 * onChanged.
	 */
	private void regFilter(){
		List<String> events=new ArrayList<String>();
		events.add(AppAction.RET_ASK_EXACT_MATCH);
		events.add(AppAction.RET_ASK_EXACT_MATCH_RESULT);
		events.add(AppAction.RET_ASK_DOWNLOAD_REST);
		events.add(AppAction.RET_ASK_ADD_INFRARED_DEV);
		events.add(AppAction.RET_ASK_ADD_INFRARED_DEV_SUCC);
		ObserverFactory.objectSubject().registerObserver(observer, events);
		isRegister=true;
	}

	@Override
	protected void onDestroy() {
		// Skipped when getDataFromParent finished early and regFilter never ran.
		if(isRegister){
			ObserverFactory.objectSubject().unregisterObserver(observer);
		}
		super.onDestroy();
	}
}
