/*
 * Lets the user pick a remote-control key of one appliance so the box can learn its infrared code.
 * The appliance arrives as the serializable "device" extra. onResume asks StudyMgr for all keys of
 * that appliance, and on the result it fills the grid's list and prepares the shared cbskRequest
 * with the appliance's details. Tapping a grid item sets only the function name on that request
 * and passes it to callStudy. Each StudyMgr request id goes into requestIds, and onDestroy cancels
 * them together.
 */
package com.callator.smart360.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.callator.smart360.exception.BaseException;
import com.callator.smart360.model.study.Appliances;
import com.callator.smart360.model.study.CallBoxStudyKeys;
import com.callator.smart360.model.study.DeviceAllKeysInfo;
import com.callator.smart360.model.study.DeviceKeys;
import com.callator.smart360.model.study.StudyMgr;
import com.callator.smart360.util.GlobalConst;
import com.callator.smart360.view.adapter.LearnGridViewAdapter;
import com.callator.smart360.view.fragment.util.BaseActivity;
import com.briroto.R;

import java.util.ArrayList;
import java.util.List;

public class DeviceInfraredlearnActivity extends BaseActivity {
	private ImageButton backBtn;
	private TextView saveBtn;
	private TextView titleTv;
	private TextView devname1;
	private TextView devname2;
	private TextView devname3;
	private GridView gridView;
	private LearnGridViewAdapter adapter;
	private Context mContext;
	private ArrayList<Integer> requestIds;
	private List<DeviceKeys> klists;
	private StudyMgr mStudyMgr;
	private CallBoxStudyKeys cbsyResult;
	private CallBoxStudyKeys cbskRequest;
	private DeviceAllKeysInfo info;
	private String deviceName = "";
	private String deviceId = "";
	private Appliances appliances;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_infraredlearn_layout);
		initElements();
		initObject();
		initInterFace();
		initData();
		initEvent();
	}

	private void initElements() {
		backBtn = (ImageButton) findViewById(R.id.back_btn);
		saveBtn = (TextView) findViewById(R.id.infrare_learn_save_btn);
		titleTv = (TextView) findViewById(R.id.infrare_learn_title_tv);
		devname1 = (TextView) findViewById(R.id.device_name_tv);
		devname2 = (TextView) findViewById(R.id.device_name_tv1);
		devname3 = (TextView) findViewById(R.id.device_name_tv2);
		gridView = (GridView) findViewById(R.id.device_button_gridview);
		
	}

	private void initObject() {
		mContext = this;
		// The "device" extra is required: without it appliances is null and the next line throws.
		appliances = (Appliances) getIntent().getSerializableExtra("device");
		deviceName = appliances.getName();
		deviceId = appliances.getId();
		devname1.setText("\t\t\t\t\t"+"点击下方"+deviceName+"控制按键");
		devname2.setText("\t\t\t\t\t"+"当按键处于高亮状态时，将"+deviceName+"遥控器对准博联智能遥控器");
		devname3.setText("\t\t\t\t\t"+"按下"+deviceName+"遥控器上对应的按钮");
		titleTv.setText(deviceName);
		// The adapter wraps this same list, so clear and addAll on klists followed by
		// notifyDataSetChanged redraw the grid.
		klists = new ArrayList<>(); 
		adapter = new LearnGridViewAdapter(mContext, klists);
		adapter.setmGridView(gridView);
		gridView.setAdapter(adapter);
		requestIds = new ArrayList<>();
		mStudyMgr = StudyMgr.getInstance();
		cbskRequest = new CallBoxStudyKeys();
		cbsyResult = new CallBoxStudyKeys();
		info = new DeviceAllKeysInfo();
	}

	private void initInterFace() {

	}

	private void initData() {
		// info is the query sent in onResume: this command type plus the appliance id.
		info.setCommandType("queryDevStudyedResult");
		info.setId(deviceId);
	}

	private void initEvent() {
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
			}
		});
		
		saveBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
			}
		});
		adapter.setCallBack(new LearnGridViewAdapter.AttentionClickListener() {
			@Override
			public void clickCallBack(int position, int state) {
				// position indexes klists, which the grid shows directly, so the tapped item's key
				// is the one put on the request.
				DeviceKeys key = klists.get(position);
				// Only the function name changes per tap. The other request fields come from the
				// key query result, so one request object is reused across taps.
				cbskRequest.setFunctionName(key.getFunctionName());
				callStudy(position, cbskRequest);
			}
		});
	}

	@Override
	public void onClick(View arg0) {
	}
	@Override
	protected void onResume() {
		super.onResume();
		showProgressDialogCanCancel(
				"正在查询"+deviceName+"所有按键");
		// Runs on every resume, so returning to the screen queries again and adds another id to
		// requestIds.
		int requestId = StudyMgr.getInstance().getDeviceAllKeysInfo(info, new StudyMgr.IStudyCallBack() {

			@Override
			public void onEvent(int type, Object param) {
				// Dismissed before the switch, so the dialog closes for any callback type,
				// including types not handled below.
				dismissProgressDialog();
				switch (type) {
				case CALLBACK_TYPE_GET_ALLKEYS_RESULT: // keys loaded
					DeviceAllKeysInfo object = (DeviceAllKeysInfo) param;
					klists.clear();
					klists.addAll(object.getFunction());
					adapter.notifyDataSetChanged();
					cbskRequest.setCommandType("assistantProDevStudyStartCmd");
					cbskRequest.setBrand(appliances.getBrand());
					cbskRequest.setBrandId(appliances.getBrandId());
					cbskRequest.setApplianceId("SZB0B3300001F");
					cbskRequest.setApplianceType(appliances.getProApplianceId());
					cbskRequest.setType(appliances.getType());
					cbskRequest.setDevName(appliances.getName());
					cbskRequest.setDevNameType("");
					cbskRequest.setId(appliances.getId());
					break;
				case CALLBACK_TYPE_GET_ALLKEYS_EXCEPTION: // query failed
					// The network-exception text is the default. A BaseException switches it to
					// the operation-failed text, and any other exception keeps the network text.
					String textres = mContext.getResources().getString(R.string.common_network_exception);
					Exception e = (Exception) param;
					if (e instanceof BaseException) {
						textres = mContext.getResources().getString(R.string.common_operate_fail);
					}
					showToast(mContext, textres);
					break;
				}
			}
		});
		requestIds.add(requestId);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Resets the study flag and position held in GlobalConst whenever the screen leaves the
		// foreground.
		GlobalConst.current_has_study = false;
		GlobalConst.current_study_postion = -1;
	}

	/**
	 * position is final because the failure callback reads klists at that index after the request
	 * completes.
	 */
	private void callStudy(final int position, CallBoxStudyKeys mCallBoxStudyKeys) {
		showProgressDialogCanCancel(
				"正在通知Box端学习按键");
		int requestId = StudyMgr.getInstance().callStudy(mCallBoxStudyKeys, new StudyMgr.IStudyCallBack() {

			@Override
			public void onEvent(int type, Object param) {
				dismissProgressDialog();
				switch (type) {
				case CALLBACK_TYPE_CALL_STUDY_RESULT: // study started
					// On success the returned object is stored in cbsyResult and the key list is
					// left unchanged.
					cbsyResult = (CallBoxStudyKeys) param;
					break;
				case CALLBACK_TYPE_CALL_STUDY_EXCEPTION: // study failed
					DeviceKeys key = klists.get(position);
					// On failure the key at the tapped position is passed to the adapter's
					// undateItemData before the error toast, which follows the same text rule as
					// the key query.
					adapter.undateItemData(key);
					String textres = mContext.getResources().getString(R.string.common_network_exception);
					Exception e = (Exception) param;
					if (e instanceof BaseException) {
						textres = mContext.getResources().getString(R.string.common_operate_fail);
					}
					showToast(mContext, textres);
					break;
				}
			}
		});
		requestIds.add(requestId);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Passes all ids recorded by onResume and callStudy to StudyMgr.cancelRequest, then
		// empties the list.
		mStudyMgr.cancelRequest(requestIds);
		requestIds.clear();
	}
}
