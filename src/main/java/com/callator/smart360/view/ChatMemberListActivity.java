/*
 * Shows the members bound to one device, identified by the serial passed in the "sn" intent extra,
 * in a list backed by mMemberList and MemberAdapter. Every onResume clears the list and calls
 * getMemberList, which posts a JSON query with OkHttp. The response is parsed on OkHttp's callback
 * thread and handed to mHandler as messages, so the list and adapter are changed only on the main
 * thread. onActivityResult patches one item in place after the screen opened with request code 501
 * returns, and the back button finishes the activity.
 */
package com.callator.smart360.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.callator.smart360.base.HttpPostJsonRequest;
import com.callator.smart360.model.user.UserEntity;
import com.callator.smart360.struct.MemberStruct;
import com.callator.smart360.util.ToastUtils;
import com.callator.smart360.view.adapter.MemberAdapter;
import com.briroto.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatMemberListActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "[ChatMemberList]";
	/**
	 * Static, so the serial is shared by every instance and outlives this activity; onCreate
	 * overwrites it from the "sn" extra, which leaves null when the extra is absent.
	 */
	public static String mBoxSn = "";
	/**
	 * Cleared on each refresh message; nothing in this file sets it to true.
	 */
	public static boolean mCanDeleteOthers = false;

	private RelativeLayout mBackBtn;
	private ListView mListView;
	private MemberAdapter mMemberAdapter;
	/**
	 * The adapter holds this same list instance, so the screen is updated by clearing or filling
	 * this list and then calling notifyDataSetChanged.
	 */
	private List<MemberStruct> mMemberList = new ArrayList<MemberStruct>();
	private ProgressDialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.chat_member_list_activity);

		mBackBtn = (RelativeLayout)this.findViewById(R.id.back_btn);
		mBackBtn.setOnClickListener(this);

		mListView = (ListView)this.findViewById(R.id.list_view);
		mMemberAdapter = new MemberAdapter(this, mMemberList);
		mListView.setAdapter(mMemberAdapter);

		initDialog();

		mBoxSn = getIntent().getStringExtra("sn");
		Log.i(TAG, "onCreate() : mBoxSn = " + mBoxSn);
	}

	private void testUI() {
		for (int i = 0; i < 9; i++) {
			MemberStruct memberItem = new MemberStruct();
			memberItem.identifyType = "爸爸" + i;
			memberItem.isAdmin = true;
			memberItem.mobile = "1581234567" + i;
			memberItem.comment = "我是你的小可爱";
			mMemberList.add(memberItem);
		}
		mMemberAdapter.notifyDataSetChanged();
	}

	// 51: list loaded, 52: loading failed, 53: refresh the list (with the loaded members when it carries them)
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.i(TAG, "mHandler.handleMessage() : msg.what = " + msg.what);
			switch(msg.what) {
			case 51:
				ToastUtils.show(getApplicationContext(), "用户列表获取成功");
				break;

			case 52:
				ToastUtils.show(getApplicationContext(), "用户列表获取失败");
				break;

			case 53:
				mCanDeleteOthers = false;
				// A refresh without an object, as sent from onActivityResult, only redraws the
				// current items. A refresh with an object replaces the whole list.
				if (msg.obj != null) {
					mMemberList.clear();
					mMemberList.addAll((List<MemberStruct>) msg.obj);
				}
				mMemberAdapter.notifyDataSetChanged();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Sends the member query asynchronously and returns at once; results arrive only as messages
	 * to mHandler.
	 */
	private void getMemberList() {
		JSONObject object = new JSONObject();
		// A JSONException here is only printed, so the request is still sent with whichever fields
		// were added before it.
		try {
			object.put("appId", HttpPostJsonRequest.REQUEST_HEAD_APPID_VALUE);
			object.put("robotId", HttpPostJsonRequest.REQUEST_HEAD_ROOTID_VALUE);
			object.put("appVersion", "1.9");
			object.put("boxVersion", "1.0.1.51");
			object.put("protocolVersion", "2.0.0.0");
			object.put("osType", "android");
			object.put("userId", UserEntity.getInstance().getUserPhone());
			object.put("sn", mBoxSn);

			JSONObject contentObj = new JSONObject();
			contentObj.put("commandType", "assistantQueryBindUserCmd");
			contentObj.put("deviceSN", mBoxSn);
			object.put("content", contentObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Log.i(TAG, "getMemberList() : queryObject.toString() = " + object.toString());

		OkHttpClient okHttpClient = new OkHttpClient();
		MediaType JSON = MediaType.parse("application/json; charset=utf-8");
		RequestBody requestBody = null;
		requestBody = RequestBody.create(JSON, object.toString());
		// The four headers take HomeActivity's static values as they are at the moment of this
		// call.
		Request request = new Request.Builder()
		.url("http://device-server.example:8680/DeviceServer/app")
		.addHeader("nonce", HomeActivity.mNonce)
		.addHeader("createdTime", HomeActivity.mCreatedTime)
		.addHeader("key", HomeActivity.mKey)
		.addHeader("privateKey", HomeActivity.mPrivateKey)
		.post(requestBody)
		.build();

		Call call = okHttpClient.newCall(request);
		call.enqueue(new Callback() {
			@Override public void onFailure(Call call, IOException e) {
				Log.i(TAG, "getMemberList().onFailure() : exception = " + e.toString());
				e.printStackTrace();
				// A transport failure shows the failure toast and leaves the list as onResume
				// cleared it.
				mHandler.sendEmptyMessage(52);
			}

			@Override public void onResponse(Call call, Response response) throws IOException {
				String res = response.body().string();
				Log.i(TAG, "getMemberList().onResponse() : res = " + res);
				try {
					JSONObject object = new JSONObject(res);

					// A missing "success" or "content" key throws JSONException, which the catch
					// below reports as a failure.
					boolean result = object.getBoolean("success");
					Log.i(TAG, "getMemberList().onResponse() : result = " + result);

					JSONArray contentArray = object.getJSONArray("content");
					int arraySize = contentArray.length();
					Log.i(TAG, "getMemberList().onResponse() : arraySize = " + arraySize);
					// An empty content array sends no refresh, so the list stays empty, but a true
					// success flag still shows the success toast.
					if (arraySize > 0) {
						List<MemberStruct> members = new ArrayList<MemberStruct>();
						for (int index = 0; index < arraySize; index++) {
							JSONObject obj = contentArray.getJSONObject(index);

							MemberStruct memberItem = new MemberStruct();
							memberItem.photoUrl = obj.getString("imgUrl");
							Log.i(TAG, "getMemberList().onResponse() : bindRelation = " + obj.getString("bindRelation"));
							String bindRelation = obj.getString("bindRelation");
							// A literal "null" string in any case, or an empty value, is stored as
							// "", so the adapter gets an empty relation instead of the word
							// "null".
							if (bindRelation.equalsIgnoreCase("null") || bindRelation.equalsIgnoreCase(null) || TextUtils.isEmpty(bindRelation)) {
								bindRelation = "";
							}
							memberItem.identifyType = bindRelation;
							// Any role other than "COMMON", compared ignoring case, counts as
							// admin: "common" gives false and "OWNER" gives true.
							memberItem.isAdmin = !obj.getString("bindRole").equalsIgnoreCase("COMMON");
							memberItem.mobile = obj.getString("phoneNumber");
							memberItem.comment = obj.getString("remark");
							members.add(memberItem);
						}
						// Posted before the success message, so the list is refreshed before the
						// toast. members is a new list and is copied into mMemberList only on the
						// main thread.
						mHandler.obtainMessage(53, members).sendToTarget();
					}

					if (result) {
						mHandler.sendEmptyMessage(51);
					}
				} catch (JSONException e) {
					Log.i(TAG, "getMemberList().onResponse() : exception = " + e);
					mHandler.sendEmptyMessage(52);
				}
			}
		});
	}

	private void initDialog() {
		mDialog = new ProgressDialog(this);
		mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mDialog.setCancelable(true);
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.setMessage("正在刷新列表...");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "onActivityResult() : requestCode = " + requestCode + ", resultCode = " + resultCode);
		// position falls back to 0 when its extra is missing. The other extras overwrite the
		// item's fields even when absent, giving null, or true for isAdmin.
		if (requestCode == 501 && resultCode == 1) {
			int position = data.getIntExtra("position", 0);
			String photoUrl = data.getStringExtra("photoUrl");
			String identifyType = data.getStringExtra("identifyType");
			String mobile = data.getStringExtra("mobile");
			boolean isAdmin = data.getBooleanExtra("isAdmin", true);
			String comment = data.getStringExtra("comment");

			mMemberList.get(position).photoUrl = photoUrl;
			mMemberList.get(position).identifyType = identifyType;
			mMemberList.get(position).mobile = mobile;
			mMemberList.get(position).isAdmin = isAdmin;
			mMemberList.get(position).comment = comment;

			// Without an object the handler only redraws and resets mCanDeleteOthers. onResume
			// runs after this callback, so the reload it starts replaces these local edits with
			// the server's list.
			mHandler.sendEmptyMessage(53);
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Clearing first removes the old members from the screen while the new query is in flight.
		mMemberList.clear();
		mMemberAdapter.notifyDataSetChanged();
		getMemberList();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn: {
			this.finish();
			break;
		}

		default:
			break;
		}
	}
}
