/*
 * Lets the signed-in user view and edit their own profile and the first child's profile, and log
 * out. onCreate builds the views and dialogs. loadUserInfo then posts a JSON fetch whose OkHttp
 * callback fills the string fields off the main thread and sends message 61, so mHandler redraws
 * them on the UI thread. Each edit ends in upLoadUserInfo or upLoadChildInfo: a nickname screen
 * result, a sex or age wheel choice, or a camera or album picture that is cropped, scaled, saved
 * and uploaded. Their callbacks send mHandler a code that carries the new value, plus a success or
 * failure code. mTakePictureFlag, mTakePictrueDir and mUriTempFile carry state between the
 * startActivityForResult steps of the picture flow.
 */
package com.callator.smart360.view;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briroto.R;

import com.callator.smart360.assistant.entity.BoxEntity;
import com.callator.smart360.assistant.model.service.AssistantServiceUtils;
import com.callator.smart360.base.BaseActivity;
import com.callator.smart360.base.BasePreferences;
import com.callator.smart360.base.HttpPostJsonRequest;
import com.callator.smart360.exception.BaseException;
import com.callator.smart360.model.user.UserEntity;
import com.callator.smart360.util.FileSizeUtil;
import com.callator.smart360.util.LogMgr;
import com.callator.smart360.util.ToastUtils;
import com.callator.smart360.view.customview.CircleImageView;
import com.callator.smart360.view.customview.CommonConfirmDialog;
import com.callator.smart360.view.talk.AllInformation;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * setOnClickListener(this) shows the activity is the View.OnClickListener for its rows and the
 * picture dialog buttons, so every such click arrives in onClick. The progress dialogs,
 * getScreenDensity and RunTaskInMainThreadDelayed are not declared here and come from
 * BaseActivity.
 */
public class EditUserInfoActivity extends BaseActivity {

	private static final String TAG = "EditUserInfoActivity";
	/**
	 * Request codes handed to startActivityForResult and matched in onActivityResult, so each of
	 * the five must stay distinct.
	 */
	private static final int REQUEST_CODE_NICKNAME = 1;
	private static final int REQUEST_CODE_TAKE_PICTURE = 2;
	private static final int REQUEST_CODE_PHOTO_ALBUM = 3;
	private static final int CROP_PHOTO_REQUEST_CODE = 4;
	private static final int REQUEST_CODE_CHILD_NICKNAME = 5;

	private LinearLayout mBack;

	private LinearLayout mUserImgLayout;
	private CircleImageView mUserImage;

	private LinearLayout mUserNickNameLayout;
	private TextView mUserNickNameText;

	private LinearLayout mUserPhoneLayout;
	private TextView mUserPhoneText;

	private LinearLayout mChildImgLayout;
	private CircleImageView mChildImage;

	private LinearLayout mChildNickNameLayout;
	private TextView mChildNickNameText;

	private LinearLayout mChildSexLayout;
	private TextView mChildSexText;

	private LinearLayout mChildAgeLayout;
	private TextView mChildAgeText;

	private Button mLogoutBtn;

	private DisplayImageOptions options;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Directory chosen by createPicFileDir. The camera output file and the final scaled PNG that
	 * gets uploaded are both written here.
	 */
	private File mTakePictrueDir;
	/**
	 * Camera output path, named by the current millis. After the camera returns, its URI is the
	 * input to cropPhoto.
	 */
	private File mTakePictrueFile;
	/**
	 * Bottom sheet with a camera button and an album button, shared by the user image row and the
	 * child image row.
	 */
	private Dialog mImgDialog;

	private CommonConfirmDialog confirmDialog;

	/**
	 * Location the crop screen is told to write to. It is set in cropPhoto and read back in the
	 * crop branch of onActivityResult.
	 */
	private Uri mUriTempFile;

	/**
	 * 0 when the user image row opened the picture dialog, 1 for the child row. It is read only
	 * when the upload response arrives, to choose which profile receives the new image URL.
	 */
	private int mTakePictureFlag = 0;

	private WheelView mSexWheelView;
	private Dialog mSexDialog;
	/**
	 * Wheel items for the child's sex. The chosen string itself, not its index, is sent to the
	 * server and shown in the row.
	 */
	private static final String[] mSexList = new String[] {"男宝宝", "女宝宝"};
	
	private WheelView mAgeWheelView;
	private Dialog mAgeDialog;
	/**
	 * Wheel items for the child's age. As with sex, the item text is what gets uploaded.
	 */
	private static final String[] mAgeList = new String[] {"0-1岁", "2-3岁", "4-6岁", "7-9岁",
			"10-12岁", "12岁以上"};

	/**
	 * Filled by the fetch callback on an OkHttp thread and shown by refreshLoadInfo. They stay
	 * empty strings until a successful fetch.
	 */
	private String mUserImgUrl = "";
	private String mUserNickName = "";
	private String mMobile = "";

	/**
	 * Only the first element of the children array fills these. With an empty array they stay
	 * empty, and the image loader then shows the default avatar.
	 */
	private String mChildImgUrl = "";
	private String mChildNickName = "";
	private String mChildSex = "";
	private String mChildAge = "";

	/**
	 * Last item chosen on each wheel. Each starts equal to the first list entry, so confirming
	 * before any onSelected callback sends that entry, and the value carries over between openings
	 * of the dialog.
	 */
	private String mSexStr = "男宝宝";
	private String mAgeStr = "0-1岁";

	/**
	 * Created while the activity is constructed on the main thread, so messages sent from OkHttp
	 * callbacks or the upload thread are handled on the UI thread. Codes 71-72 (user) and 81-84
	 * (child) carry the new string in obj. 51/52 report the fetch, 53/54 the picture upload, and
	 * 55/56 the profile update, which also close the progress dialog; 61 redraws everything.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			Log.i(TAG, "mHandler.handleMessage() : msg.what = " + msg.what);
			switch (msg.what) {
			case 71: // user image updated
				imageLoader.displayImage((String) msg.obj, mUserImage, options);
				break;
			case 72: // user nickname updated
				mUserNickNameText.setText((String) msg.obj);
				break;
			case 81: // child image updated
				imageLoader.displayImage((String) msg.obj, mChildImage, options);
				break;
			case 82: // child nickname updated
				mChildNickNameText.setText((String) msg.obj);
				break;
			case 83: // child sex updated
				mChildSexText.setText((String) msg.obj);
				break;
			case 84: // child age updated
				mChildAgeText.setText((String) msg.obj);
				break;
			case 52:
				ToastUtils.show(getApplicationContext(), "获取信息成功");
				break;
			case 51:
				ToastUtils.show(getApplicationContext(), "获取信息失败");
				break;
			case 55:
				ToastUtils.show(getApplicationContext(), "信息更新失败");
				dismissProgressDialog();
				break;
			case 56:
				ToastUtils.show(getApplicationContext(), "信息更新成功");
				dismissProgressDialog();
				break;
			case 61: // loaded info is ready to display
				refreshLoadInfo();
				break;
			case 53:
				ToastUtils.show(getApplicationContext(), "上传失败");
				dismissProgressDialog();
				break;
			// A successful picture upload leaves the progress dialog open, because the profile
			// update that follows sends 55 or 56 and those close it.
			case 54:
				ToastUtils.show(getApplicationContext(), "上传成功");
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_userinfo);

		// Stub, empty-URI and failure images are all the default avatar, so an empty URL from a
		// profile with no picture or no child still shows an image. Loaded images are cached in
		// memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showStubImage(com.briroto.R.drawable.user_img_default)
				.showImageForEmptyUri(com.briroto.R.drawable.user_img_default)
				.showImageOnFail(com.briroto.R.drawable.user_img_default)
				.cacheInMemory(true).resetViewBeforeLoading(true)
				.cacheOnDisc(true).build();

		// Views, dialogs and options must exist before loadUserInfo, because its response ends in
		// refreshLoadInfo writing into them.
		initView();

		loadUserInfo();
	}

	/**
	 * Builds the three bottom dialogs first, then binds each row. Each clickable row registers
	 * this activity as its listener, so onClick dispatches by view id.
	 */
	private void initView() {
		confirmDialog = new CommonConfirmDialog(this);

		initImgDialog();
		initSexDialog();
		initAgeDialog();

		mBack = (LinearLayout) findViewById(com.briroto.R.id.back);
		mBack.setOnClickListener(this);

		mUserImgLayout = (LinearLayout) findViewById(com.briroto.R.id.user_img_layout);
		mUserImgLayout.setOnClickListener(this);
		mUserImage = (CircleImageView) findViewById(com.briroto.R.id.user_image);

		mUserNickNameLayout = (LinearLayout) findViewById(com.briroto.R.id.user_nickname_layout);
		mUserNickNameLayout.setOnClickListener(this);
		mUserNickNameText = (TextView) findViewById(com.briroto.R.id.user_nickname_text);

		mUserPhoneLayout = (LinearLayout) findViewById(com.briroto.R.id.user_phone_layout);
		mUserPhoneLayout.setOnClickListener(this);
		mUserPhoneText = (TextView) findViewById(com.briroto.R.id.user_phone_text);

		mChildImgLayout = (LinearLayout) findViewById(com.briroto.R.id.child_img_layout);
		mChildImgLayout.setOnClickListener(this);
		mChildImage = (CircleImageView) findViewById(com.briroto.R.id.child_image);

		mChildNickNameLayout = (LinearLayout) findViewById(com.briroto.R.id.child_nickname_layout);
		mChildNickNameLayout.setOnClickListener(this);
		mChildNickNameText = (TextView) findViewById(com.briroto.R.id.child_nickname_text);
		
		mChildSexLayout = (LinearLayout) findViewById(com.briroto.R.id.child_sex_layout);
		mChildSexLayout.setOnClickListener(this);
		mChildSexText = (TextView) findViewById(com.briroto.R.id.child_sex_text);

		mChildAgeLayout = (LinearLayout) findViewById(com.briroto.R.id.child_age_layout);
		mChildAgeLayout.setOnClickListener(this);
		mChildAgeText = (TextView) findViewById(com.briroto.R.id.child_age_text);
		
		mLogoutBtn = (Button) findViewById(com.briroto.R.id.logout_btn);
		mLogoutBtn.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Fetches the user and children in one POST. The envelope carries fixed app, box and protocol
	 * versions, the user's phone as userId, and a content object holding that same phone. The auth
	 * headers are read from HomeActivity's static fields at call time.
	 */
	private void loadUserInfo() {

		JSONObject object = new JSONObject();
		try {
			object.put("appId",
					HttpPostJsonRequest.REQUEST_HEAD_APPID_VALUE);
			object.put("robotId",
					HttpPostJsonRequest.REQUEST_HEAD_ROOTID_VALUE);
			object.put("appVersion", "1.9");
			object.put("boxVersion", "1.0.1.51");
			object.put("protocolVersion", "2.0.0.0");
			object.put("osType", "android");
			object.put("userId", UserEntity.getInstance().getUserPhone());
			object.put("sn", "");
			JSONObject contentObj = new JSONObject();
			contentObj.put("mobile", UserEntity.getInstance().getUserPhone());
			object.put("content", contentObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.i(TAG,
				"loadUserInfo() : queryObject.toString() = "
						+ object.toString());

		OkHttpClient okHttpClient = new OkHttpClient();
		MediaType JSON = MediaType.parse("application/json; charset=utf-8");
		RequestBody requestBody = RequestBody.create(JSON, object.toString());
		Request request = new Request.Builder()
									.url("http://api.deviceserver.example:8680/DeviceServer/app/fetchUserAndChildren")
									.addHeader("nonce", HomeActivity.mNonce)
									.addHeader("createdTime", HomeActivity.mCreatedTime)
									.addHeader("key", HomeActivity.mKey)
									.addHeader("privateKey", HomeActivity.mPrivateKey)
									.post(requestBody).build();
		// enqueue returns at once and the callbacks run on an OkHttp worker thread, so they only
		// write fields and post codes to mHandler, never touching views.
		okHttpClient.newCall(request).enqueue(new Callback() {

			@Override
			public void onFailure(Call call, IOException e) {
				Log.i(TAG, "loadUserInfo().onFailure() : exception = " + e.toString());
				mHandler.sendEmptyMessage(51);
			}

			@Override
			public void onResponse(Call call, okhttp3.Response response) throws IOException {
				String res = response.body().string();
				Log.i(TAG, "loadUserInfo().onResponse() : res = " + res);
				try {
					JSONObject object = new JSONObject(res);
					boolean result = object.getBoolean("success");
					Log.i(TAG, "loadUserInfo().onResponse() : result = " + result);

					// 52 is sent before the content is parsed, so a missing key after this point
					// still reaches the catch and sends 51 as well.
					if (result) {
						mHandler.sendEmptyMessage(52);

						JSONObject contentObj = object.getJSONObject("content");
						JSONObject userObj = contentObj.getJSONObject("user");
						JSONArray childArray = contentObj.getJSONArray("children");

						// getString and getJSONObject throw on a missing key, which lands in the
						// catch below and reports 51.
						mUserImgUrl = userObj.getString("imgUrl");
						mUserNickName = userObj.getString("name");
						mMobile = userObj.getString("mobile");

						int childSize = childArray.length();
						Log.i(TAG, "loadUserInfo().onResponse() : childSize = " + childSize);
						if (childSize > 0) {
							JSONObject childObj = childArray.getJSONObject(0);
							mChildImgUrl = childObj.getString("imgUrl");
							mChildNickName = childObj.getString("nickName");
							mChildSex = childObj.getString("sex");
							mChildAge = childObj.getString("age");
						}

						// Sent only after every field is assigned, so refreshLoadInfo on the main
						// thread reads the complete set.
						mHandler.sendEmptyMessage(61);

					} else {
						mHandler.sendEmptyMessage(51);
					}

				} catch (Exception e) {
					Log.e(TAG, "loadUserInfo().onResponse() : exception = " + e);
					mHandler.sendEmptyMessage(51);
				}

			}
		});
	}

	/**
	 * Runs on the main thread through message 61 and pushes every cached value into its view.
	 * Empty strings for absent child data blank the text rows and show the default avatar.
	 */
	private void refreshLoadInfo() {
		Log.i(TAG, "refreshLoadInfo() : mUserImgUrl = " + mUserImgUrl
				+ ", mUserNickName = " + mUserNickName
				+ ", mMobile = " + mMobile
				+ ", mChildImgUrl = " + mChildImgUrl
				+ ", mChildNickName = " + mChildNickName
				+ ", mChildSex = " + mChildSex
				+ ", mChildAge = " + mChildAge);

		imageLoader.displayImage(mUserImgUrl, mUserImage, options);
		mUserNickNameText.setText(mUserNickName);
		mUserPhoneText.setText(mMobile);
		imageLoader.displayImage(mChildImgUrl, mChildImage, options);
		mChildNickNameText.setText(mChildNickName);
		mChildSexText.setText(mChildSex);
		mChildAgeText.setText(mChildAge);

	}

	@Override
	public void onClick(View v) {
		// Single dispatcher for the profile rows, the two picture dialog buttons and the logout
		// confirm dialog's buttons.
		int viewId = v.getId();
		if (viewId == com.briroto.R.id.back) {
			finish();
		} else if (viewId == com.briroto.R.id.user_img_layout) {
			// Records which profile the picture is for before the dialog opens. The flag survives
			// the camera, crop and upload steps until the upload response reads it.
			mTakePictureFlag = 0;
			mImgDialog.show();
		} else if (viewId == com.briroto.R.id.user_nickname_layout) {
			// The current text becomes EditNicknameActivity's starting value. Its result comes
			// back under the same extra key in onActivityResult.
			String nickname = mUserNickNameText.getText().toString().trim();
			Intent intent = new Intent(EditUserInfoActivity.this, EditNicknameActivity.class);
			intent.putExtra("EXTRA_KEY_NICKNAME_STRING", nickname);
			startActivityForResult(intent, REQUEST_CODE_NICKNAME);

		} else if (viewId == com.briroto.R.id.child_img_layout) {
			// Child image row: the same picture dialog and flow, with the flag set to 1 so the
			// resulting URL goes to upLoadChildInfo.
			mTakePictureFlag = 1;
			mImgDialog.show();
		} else if (viewId == com.briroto.R.id.child_nickname_layout) {
			String nickname = mChildNickNameText.getText().toString().trim();
			Intent intent = new Intent(EditUserInfoActivity.this, EditNicknameActivity.class);
			intent.putExtra("EXTRA_KEY_NICKNAME_STRING", nickname);
			startActivityForResult(intent, REQUEST_CODE_CHILD_NICKNAME);

		} else if (viewId == com.briroto.R.id.child_sex_layout) {
			mSexDialog.show();

		} else if (viewId == com.briroto.R.id.child_age_layout) {
			mAgeDialog.show();

		} else if (viewId == com.briroto.R.id.dialog_bottom_list_btn1) { // 拍照
			mImgDialog.dismiss();
			// true limits createPicFileDir to external locations. It also sets mTakePictrueFile,
			// which becomes the camera's EXTRA_OUTPUT target.
			boolean isAvailable = createPicFileDir(true);
			if (!isAvailable) {
				ToastUtils.show(getApplicationContext(), "SD卡不存在或内存不可用");
			} else {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(mTakePictrueFile));
				startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
			}
		} else if (viewId == com.briroto.R.id.dialog_bottom_list_btn2) { // 相册
			mImgDialog.dismiss();
			// Album picks need the directory too, because the scaled crop result is saved into
			// mTakePictrueDir later. The pick is refused when no directory can be made.
			boolean isAvailable = createPicFileDir(false);
			if (!isAvailable) {
				ToastUtils.show(getApplicationContext(), "SD卡不存在或内存不可用");
			} else {
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setType("image/*");
				// The album branch of onActivityResult only uses the returned URI from
				// data.getData(), not any inline image data.
				intent.putExtra("return-data", true);
				startActivityForResult(intent, REQUEST_CODE_PHOTO_ALBUM);
			}
		} else if (viewId == com.briroto.R.id.logout_btn) {

			// Only shows the dialog. The actual logout runs from the confirm button branch below.
			confirmDialog.show("退出登录", "确定要退出登录吗？");

		}else if (viewId == com.briroto.R.id.dialog_common_cancel_btn) {

			if (confirmDialog != null && !isFinishing()) {
				confirmDialog.dismiss();
			}

		} else if (viewId == com.briroto.R.id.dialog_common_confirm_btn) {

			if (confirmDialog != null && !isFinishing()) {
				confirmDialog.dismiss();
			}
			// Resets the home page index to 0 before logout starts.
			HomeFragment.getInstance().setCurrentPage(0);
			logout();

		}
	}

	/**
	 * Sets mTakePictrueDir from the first candidate that exists or can be created: the app's
	 * external pictures directory, then the external storage root, then internal files storage for
	 * album picks only. It then sets a fresh millis-named PNG path in mTakePictrueFile. When
	 * FileSizeUtil reports no external memory, it returns false at once without trying any
	 * candidate, even internal storage.
	 */
	private boolean createPicFileDir(boolean isTake) {
		boolean isAvailable = false;
		if (FileSizeUtil.externalMemoryAvailable() == false) {
			isAvailable = false;

		} else {
			isAvailable = false;
			mTakePictrueDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
			// A null directory or a security error lands in the catch and leaves isAvailable
			// false, so the next candidate is tried.
			try {
				if (!mTakePictrueDir.exists()) {
					if (mTakePictrueDir.mkdirs()) {
						isAvailable = true;
					}
				} else {
					isAvailable = true;
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}

			if (!isAvailable) {
				mTakePictrueDir = Environment.getExternalStorageDirectory();
				try {
					if (!mTakePictrueDir.exists()) {
						if (mTakePictrueDir.mkdirs()) {
							isAvailable = true;
						}
					} else {
						isAvailable = true;
					}

				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			if (!isAvailable) {
				if (!isTake) { // 如果是拍照创建失败了，就不再创建了
					mTakePictrueDir = getFilesDir();
					try {
						if (!mTakePictrueDir.exists()) {
							if (mTakePictrueDir.mkdirs()) {
								isAvailable = true;
							}
						} else {
							isAvailable = true;
						}

					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}

			// A new file path is made only when a directory was found. A false result leaves the
			// previous mTakePictrueFile in place.
			if (isAvailable) {
				mTakePictrueFile = new File(mTakePictrueDir,
						System.currentTimeMillis() + ".png");
				LogMgr.getInstance().i(
						TAG,
						"==>" + this.getClass().getSimpleName()
								+ "::createPicFileDir()" + "::picture path::"
								+ mTakePictrueFile.getAbsolutePath());
			}
		}

		return isAvailable;
	}

	/**
	 * Full-width, content-height sheet. Setting y to the display height keeps the window at the
	 * bottom of the screen.
	 */
	private void initImgDialog() {
		View view = getLayoutInflater().inflate(com.briroto.R.layout.dialog_bottom_list,null);
		view.findViewById(com.briroto.R.id.dialog_bottom_list_btn1).setOnClickListener(this);
		view.findViewById(com.briroto.R.id.dialog_bottom_list_btn2).setOnClickListener(this);

		mImgDialog = new Dialog(EditUserInfoActivity.this,com.briroto.R.style.transparentFrameWindowStyle);
		mImgDialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		Window window = mImgDialog.getWindow();
		window.setWindowAnimations(com.briroto.R.style.bottom_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		wl.y = getWindowManager().getDefaultDisplay().getHeight();
		wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		mImgDialog.onWindowAttributesChanged(wl);
	}

	/**
	 * Sex picker: the wheel listener stores the chosen item in mSexStr, cancel only dismisses, and
	 * confirm uploads the stored item as child field type 3.
	 */
	private void initSexDialog() {
		View view = getLayoutInflater().inflate(com.briroto.R.layout.dialog_wheelview,null);

		mSexWheelView = (WheelView) view.findViewById(com.briroto.R.id.wheelview);
		mSexWheelView.setOffset(1);
		mSexWheelView.setItems(Arrays.asList(mSexList));
		mSexWheelView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, String item) {
				Log.i(TAG, "mWheelView.onSelected() : selectedIndex = "
						+ selectedIndex + ", item = " + item);
				mSexStr = item;
			}
		});

		view.findViewById(com.briroto.R.id.cancel_button).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mSexDialog.dismiss();
					}
				});

		view.findViewById(com.briroto.R.id.confirm_button).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mSexDialog.dismiss();

						// The row text changes only after the server accepts the value, through
						// message 83.
						upLoadChildInfo(3, mSexStr);
					}
				});

		mSexDialog = new Dialog(EditUserInfoActivity.this,com.briroto.R.style.transparentFrameWindowStyle);
		mSexDialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		Window window = mSexDialog.getWindow();
		window.setWindowAnimations(com.briroto.R.style.bottom_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		wl.y = getWindowManager().getDefaultDisplay().getHeight();
		wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		mSexDialog.onWindowAttributesChanged(wl);

	}

	/**
	 * Age picker built the same way as the sex picker. Confirm uploads mAgeStr as child field type
	 * 4, and the row updates through message 84.
	 */
	private void initAgeDialog() {
		View view = getLayoutInflater().inflate(com.briroto.R.layout.dialog_wheelview,null);

		mAgeWheelView = (WheelView) view.findViewById(com.briroto.R.id.wheelview);
		mAgeWheelView.setOffset(1);
		mAgeWheelView.setItems(Arrays.asList(mAgeList));
		mAgeWheelView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, String item) {
				Log.i(TAG, "mWheelView.onSelected() : selectedIndex = "
						+ selectedIndex + ", item = " + item);
				mAgeStr = item;
			}
		});

		view.findViewById(com.briroto.R.id.cancel_button).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mAgeDialog.dismiss();
					}
				});

		view.findViewById(com.briroto.R.id.confirm_button).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mAgeDialog.dismiss();

						upLoadChildInfo(4, mAgeStr);
					}
				});

		mAgeDialog = new Dialog(EditUserInfoActivity.this,com.briroto.R.style.transparentFrameWindowStyle);
		mAgeDialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		Window window = mAgeDialog.getWindow();
		window.setWindowAnimations(com.briroto.R.style.bottom_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		wl.y = getWindowManager().getDefaultDisplay().getHeight();
		wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		mAgeDialog.onWindowAttributesChanged(wl);

	}

	/**
	 * Only RESULT_OK results are handled, so a cancelled nickname, camera, album or crop screen
	 * leaves everything unchanged. super is called for every result after the switch.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "onActivityResult() : requestCode = " + requestCode
				+ ", resultCode = " + resultCode);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_NICKNAME:
				String name = data.getStringExtra("EXTRA_KEY_NICKNAME_STRING");
				// Nickname edits go straight to the server, and the label changes only when the
				// update succeeds (message 72).
				upLoadUserInfo(2, name);
				break;
			case REQUEST_CODE_CHILD_NICKNAME:
				String childName = data.getStringExtra("EXTRA_KEY_NICKNAME_STRING");
				upLoadChildInfo(2, childName);
				break;
			case REQUEST_CODE_TAKE_PICTURE:
				// The camera wrote to mTakePictrueFile, so that file's URI, not data, feeds the
				// crop screen.
				cropPhoto(Uri.fromFile(mTakePictrueFile));
				break;
			case REQUEST_CODE_PHOTO_ALBUM:
				try {
					// A missing intent or URI throws here and is only logged, which ends the
					// picture flow silently.
					cropPhoto(data.getData());
				} catch (Throwable e) {
					e.printStackTrace();
				}
				break;
			case CROP_PHOTO_REQUEST_CODE:
				Log.i(TAG, "onActivityResult() : CROP_PHOTO_REQUEST_CODE");
				try {
					// The crop screen wrote its output to the location in mUriTempFile, so the
					// bitmap is read from there rather than from data.
					InputStream cropInput = getContentResolver().openInputStream(mUriTempFile);
					Bitmap bmap;
					try {
						bmap = BitmapFactory.decodeStream(cropInput);
					} finally {
						cropInput.close();
					}
					// Scales to a square of 100 times the screen density. For example, a density
					// of 3.0 gives 300 by 300 pixels, the same size cropPhoto asked the crop
					// screen for.
					Bitmap bitmapTemp = Bitmap.createScaledBitmap(bmap,(int)(100.0F * getScreenDensity()),
									(int)(100.0F * getScreenDensity()),true); // 对裁剪的图片缩放

					Log.i(TAG, "onActivityResult() : mTakePictureFlag = " + mTakePictureFlag);
					Log.i(TAG, "onActivityResult() : bmap = " + bmap + ", bitmapTemp = " + bitmapTemp);
					// Saved under mTakePictrueDir with the user id and millis in the name, as a
					// PNG. This file, not the bitmap, is what upLoadImg reads.
					File file = new File(mTakePictrueDir, "user_img_" + UserEntity.getInstance().getUserId() +
							"_" + System.currentTimeMillis() + ".png");

					FileOutputStream foutput = null;
					try {
						foutput = new FileOutputStream(file);
						bitmapTemp.compress(Bitmap.CompressFormat.PNG, 100, foutput);
					} catch (Exception e) {
						Log.i(TAG, "onActivityResult() : CROP_PHOTO_REQUEST_CODE Exception 01 = " + e);
					} finally {
						if (foutput != null) {
							try {
								foutput.close();
							} catch (Exception e) {
								Log.i(TAG, "onActivityResult() : CROP_PHOTO_REQUEST_CODE Exception 02 = " + e);
							}
						}
						// Both bitmaps are recycled once the file has been written, whether or not
						// compress succeeded.
						if (bmap != null) {
							bmap.recycle();
						}
						if (bitmapTemp != null) {
							bitmapTemp.recycle();
						}
					}

					// An exception while opening, decoding or scaling skips the upload and shows
					// the upload-failure toast directly, without going through mHandler.
					upLoadImg(file.getAbsolutePath());
				} catch (Exception e1) {
					e1.printStackTrace();
					ToastUtils.show(getApplicationContext(), "上传失败");
				}
				break;
			default:
				break;
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Shows a cancelable progress dialog, then builds the request on a new thread because reading
	 * and Base64-encoding the file is disk work. The server answers with the stored image URL,
	 * which is then written to the user or the child profile according to mTakePictureFlag. That
	 * second call's 55 or 56 closes the dialog, and any failure before it sends 53.
	 */
	public void upLoadImg(final String filePath) {

		showProgressDialogCanCancel("信息更新中,请稍候...");
		new Thread() {
			public void run() {

				JSONObject object = new JSONObject();
				try {
					object.put("osType", "android");
					object.put("protocolVersion", "2.0.0.0");
					object.put("appVersion", "2.6.7");
					object.put("boxVersion", "");
					object.put("appId",	HttpPostJsonRequest.REQUEST_HEAD_APPID_VALUE);
					object.put("robotId", HttpPostJsonRequest.REQUEST_HEAD_ROOTID_VALUE);
					object.put("userId", UserEntity.getInstance().getUserPhone());
					object.put("sn", BoxEntity.getInstance().getSelBoxSN());
					JSONObject contentObj = new JSONObject();
					// The whole PNG goes into the JSON body. A read error here is caught below and
					// sends 53 before any request is made.
					String fileData = encodeBase64File(filePath);
					contentObj.put("pic", fileData);
					contentObj.put("type", "png");
					object.put("content", contentObj);

				} catch (JSONException e) {
					Log.e(TAG, "uploadUserImg() : JSONException = " + e);
					mHandler.sendEmptyMessage(53);
					return;
				} catch (Exception e1) {
					Log.e(TAG, "uploadUserImg() : Exception = " + e1);
					mHandler.sendEmptyMessage(53);
					return;
				}
				Log.i(TAG,"uploadUserImg() : object.toString() = " + object.toString());

				// Longer timeouts than the default client's, since the body carries the whole
				// encoded image: 60 s to connect and read, 100 s to write.
				OkHttpClient okHttpClient = new OkHttpClient.Builder().readTimeout(60, TimeUnit.SECONDS)//设置读取超时时间
				                .writeTimeout(100, TimeUnit.SECONDS)//设置写的超时时间
				                .connectTimeout(60, TimeUnit.SECONDS)//设置连接超时时间
				                .build();
				MediaType JSON = MediaType.parse("application/json; charset=utf-8");
				RequestBody requestBody = RequestBody.create(JSON, object.toString());
				Request request = new Request.Builder()
											.url("http://api.deviceserver.example:8680/DeviceServer/app/uploadFile")
											.addHeader("nonce", HomeActivity.mNonce)
											.addHeader("createdTime", HomeActivity.mCreatedTime)
											.addHeader("key", HomeActivity.mKey)
											.addHeader("privateKey", HomeActivity.mPrivateKey)
											.post(requestBody).build();
				okHttpClient.newCall(request).enqueue(new Callback() {

					@Override
					public void onFailure(Call call, IOException e) {
						Log.i(TAG, "uploadUserImg().onFailure() : exception = " + e.toString());
						mHandler.sendEmptyMessage(53);
					}

					@Override
					public void onResponse(Call call, okhttp3.Response response) throws IOException {
						String res = response.body().string();
						Log.i(TAG, "uploadUserImg().onResponse() : res = " + res);
						try {
							JSONObject object = new JSONObject(res);
							boolean isSuccess = object.getBoolean("success");
							Log.i(TAG, "uploadUserImg().onResponse() : isSuccess = " + isSuccess);
							if (isSuccess) {
								// Here content is a plain string, the URL of the stored image,
								// unlike the object returned by the fetch.
								String imgUrl = object.getString("content");
								Log.i(TAG, "uploadUserImg().onResponse() : imgUrl = " + imgUrl
										+ ", mTakePictureFlag = " + mTakePictureFlag);

								mHandler.sendEmptyMessage(54);

								// Runs on the OkHttp thread. The profile update it starts is
								// itself asynchronous and reports through mHandler.
								if (mTakePictureFlag == 0) {
									upLoadUserInfo(1, imgUrl);
								} else {
									upLoadChildInfo(1, imgUrl);
								}

							} else {
								mHandler.sendEmptyMessage(53);
							}
						} catch (Exception e) {
							Log.i(TAG, "uploadUserImg().onResponse() : Exception = " + e);
							mHandler.sendEmptyMessage(53);
						}

					}
				});
			}
		}.start();

	}

	/**
	 * Reads the file into one buffer sized by its length and returns it Base64-encoded with flag
	 * 0, Android's DEFAULT, which breaks the output into lines.
	 */
	public static String encodeBase64File(String path) throws Exception {
		Log.i(TAG, "encodeBase64File() : path = " + path);
		File file = new File(path);
		FileInputStream inputFile = new FileInputStream(file);
		byte[] buffer = new byte[(int) file.length()];
		inputFile.read(buffer);
		inputFile.close();
		return Base64.encodeToString(buffer, 0);
	}


	//更新用户信息 (type: 1 = image url, 2 = nickname)
	private void upLoadUserInfo(int type, final String info) {
		// Same envelope as loadUserInfo. Content carries the phone plus one field: imgUrl for type
		// 1 or name for type 2. Any other type sends only the phone and posts no view update on
		// success.
		JSONObject object = new JSONObject();
		try {
			object.put("appId",
					HttpPostJsonRequest.REQUEST_HEAD_APPID_VALUE);
			object.put("robotId",
					HttpPostJsonRequest.REQUEST_HEAD_ROOTID_VALUE);
			object.put("appVersion", "1.9");
			object.put("boxVersion", "1.0.1.51");
			object.put("protocolVersion", "2.0.0.0");
			object.put("osType", "android");
			object.put("userId", UserEntity.getInstance().getUserPhone());
			object.put("sn", "");
			JSONObject contentObj = new JSONObject();
			contentObj.put("mobile", UserEntity.getInstance().getUserPhone());
			if (type == 1) {
				contentObj.put("imgUrl", info);
			} else if (type == 2) {
				contentObj.put("name", info);
			}
			object.put("content", contentObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.i(TAG,
				"upLoadUserInfo() : queryObject.toString() = "
						+ object.toString());

		OkHttpClient okHttpClient = new OkHttpClient();
		MediaType JSON = MediaType.parse("application/json; charset=utf-8");
		RequestBody requestBody = RequestBody.create(JSON, object.toString());
		Request request = new Request.Builder()
									.url("http://api.deviceserver.example:8680/DeviceServer/app/modifyUser")
									.addHeader("nonce", HomeActivity.mNonce)
									.addHeader("createdTime", HomeActivity.mCreatedTime)
									.addHeader("key", HomeActivity.mKey)
									.addHeader("privateKey", HomeActivity.mPrivateKey)
									.post(requestBody).build();
		okHttpClient.newCall(request).enqueue(new Callback() {

			@Override
			public void onFailure(Call call, IOException e) {
				Log.i(TAG, "upLoadUserInfo().onFailure() : exception = " + e.toString());
				mHandler.sendEmptyMessage(55);
			}

			@Override
			public void onResponse(Call call, okhttp3.Response response) throws IOException {
				String res = response.body().string();
				Log.i(TAG, "upLoadUserInfo().onResponse() : res = " + res);

				try {
					JSONObject object = new JSONObject(res);
					boolean result = object.getBoolean("success");
					Log.i(TAG, "upLoadUserInfo().onResponse() : result = " + result);

					// On success the new value goes to the handler as 71 or 72 to update the view,
					// then 56 shows the toast and closes the progress dialog. A body that is not
					// JSON or lacks success sends 55.
					if (result) {
						Message msg = mHandler.obtainMessage();
						if (type == 1) {
							msg.what = 71;
							msg.obj = info;
							mHandler.sendMessage(msg);

						} else if (type == 2) {
							msg.what = 72;
							msg.obj = info;
							mHandler.sendMessage(msg);
						}

						mHandler.sendEmptyMessage(56);

					} else {
						mHandler.sendEmptyMessage(55);
					}

				} catch (JSONException e) {
					Log.e(TAG, "upLoadUserInfo().onResponse() : exception = " + e);
					mHandler.sendEmptyMessage(55);
				}
			}
		});

	}

	//更新小孩信息 (type: 1 = image url, 2 = nickname, 3 = sex, 4 = age)
	private void upLoadChildInfo(int type, final String info) {
		// Child version of upLoadUserInfo. The content field is imgUrl, nickName, sex or age for
		// types 1 to 4, and the child is identified only by the user's phone in content. Note that
		// the key is nickName here but name for the user.
		JSONObject object = new JSONObject();
		try {
			object.put("appId",
					HttpPostJsonRequest.REQUEST_HEAD_APPID_VALUE);
			object.put("robotId",
					HttpPostJsonRequest.REQUEST_HEAD_ROOTID_VALUE);
			object.put("appVersion", "1.9");
			object.put("boxVersion", "1.0.1.51");
			object.put("protocolVersion", "2.0.0.0");
			object.put("osType", "android");
			object.put("userId", UserEntity.getInstance().getUserPhone());
			object.put("sn", "");
			JSONObject contentObj = new JSONObject();
			contentObj.put("mobile", UserEntity.getInstance().getUserPhone());
			if (type == 1) {
				contentObj.put("imgUrl", info);
			} else if (type == 2) {
				contentObj.put("nickName", info);
			} else if (type == 3) {
				contentObj.put("sex", info);
			} else if (type == 4) {
				contentObj.put("age", info);
			}
			object.put("content", contentObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.i(TAG,
				"upLoadChildInfo() : queryObject.toString() = "
						+ object.toString());

		OkHttpClient okHttpClient = new OkHttpClient();
		MediaType JSON = MediaType.parse("application/json; charset=utf-8");
		RequestBody requestBody = RequestBody.create(JSON, object.toString());
		Request request = new Request.Builder()
									.url("http://api.deviceserver.example:8680/DeviceServer/app/modifyChildren")
									.addHeader("nonce", HomeActivity.mNonce)
									.addHeader("createdTime", HomeActivity.mCreatedTime)
									.addHeader("key", HomeActivity.mKey)
									.addHeader("privateKey", HomeActivity.mPrivateKey)
									.post(requestBody).build();
		okHttpClient.newCall(request).enqueue(new Callback() {

			@Override
			public void onFailure(Call call, IOException e) {
				Log.i(TAG, "upLoadChildInfo().onFailure() : exception = " + e.toString());
				mHandler.sendEmptyMessage(55);
			}

			@Override
			public void onResponse(Call call, okhttp3.Response response) throws IOException {
				String res = response.body().string();
				Log.i(TAG, "upLoadChildInfo().onResponse() : res = " + res);

				try {
					JSONObject object = new JSONObject(res);
					boolean result = object.getBoolean("success");
					Log.i(TAG, "upLoadChildInfo().onResponse() : result = " + result);

					if (result) {
						// Only the view text changes, through codes 81 to 84. Fields such as
						// mChildSex keep the values from the last fetch.
						Message msg = mHandler.obtainMessage();
						if (type == 1) {
							msg.what = 81;
							msg.obj = info;
							mHandler.sendMessage(msg);

						} else if (type == 2) {
							msg.what = 82;
							msg.obj = info;
							mHandler.sendMessage(msg);
						} else if (type == 3) {
							msg.what = 83;
							msg.obj = info;
							mHandler.sendMessage(msg);
						} else if (type == 4) {
							msg.what = 84;
							msg.obj = info;
							mHandler.sendMessage(msg);
						}

						mHandler.sendEmptyMessage(56);

					} else {
						mHandler.sendEmptyMessage(55);
					}

				} catch (JSONException e) {
					Log.e(TAG, "upLoadChildInfo().onResponse() : exception = " + e);
					mHandler.sendEmptyMessage(55);
				}
			}
		});

	}

	/**
	 * Starts the system crop action on uri with a 1:1 aspect and a square output of 100 times the
	 * screen density per side, written as JPEG to small.jpg at the external storage root. That
	 * location is kept in mUriTempFile because the crop branch of onActivityResult reads the image
	 * from it.
	 */
	public void cropPhoto(Uri uri) {
		Log.i(TAG, "cropPhoto() : start");
		int width = (int)(100.0F * getScreenDensity());
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("outputX", width);//上传图像的大小
        intent.putExtra("outputY", width);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("scale", true);
        mUriTempFile = Uri.parse("file:///" + Environment.getExternalStorageDirectory().getPath() + "/small.jpg");
        intent.putExtra("output", mUriTempFile);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, CROP_PHOTO_REQUEST_CODE);
        Log.i(TAG, "cropPhoto() : end");
    }

	/**
	 * Shows a non-cancelable progress dialog while UserEntity logs out, and the callback closes it
	 * first for every event type. Type 11 takes the box engine offline, clears AllInformation's
	 * history and the saved login flag, name and password, then opens LoginActivity after 200 ms.
	 * Type 12 shows an error toast.
	 */
	private void logout() {
		showProgressDialogCannotCancel(com.briroto.R.string.common_update_data);

		UserEntity.getInstance().logout(new UserEntity.IEntityNotifyCallbk() {
			@Override
			public void onEvent(int type, Object param) {
				dismissProgressDialog();
				switch (type) {
				case 11: { // logged out
					AssistantServiceUtils.BoxEngineOffline();
					AllInformation.getInstance().clearHistory();
					new BasePreferences(getBaseContext()).setPrefBoolean(
							"PRE_KEY_HASLOGIN", false);

					new BasePreferences(getBaseContext()).setPrefString(
							"PRE_KEY_LOGIN_USERNAME", "");
					new BasePreferences(getBaseContext()).setPrefString(
							"PRE_KEY_LOGIN_PASSWORD", "");

					RunTaskInMainThreadDelayed(new Runnable() {
						@Override
						public void run() {
							Intent intent = new Intent(
									EditUserInfoActivity.this,
									LoginActivity.class);
							// CLEAR_TOP with the exit flag hands control back to LoginActivity,
							// and finish removes this screen.
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.putExtra("flag", "exit");
							startActivity(intent);
							finish();
						}
					}, 200L);
				}
					break;
				case 12: { // logout error
					Exception e = (Exception) param;
					String text = getString(com.briroto.R.string.common_network_exception);
					// BaseException errors show a generic failure text, and any other exception
					// keeps the network error string.
					if (e instanceof BaseException) {
						text = "操作失败";
					}
					ToastUtils.show(getApplicationContext(), text);
				}
					break;
				default:
					break;
				}
			}
		});
	}
}
