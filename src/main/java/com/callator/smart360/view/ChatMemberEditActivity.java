/*
 * Shows one bound member's details from Intent extras, lets the user edit relation, remark, phone
 * and photo, and posts the changes as JSON commands to a device server. Save either creates a
 * binding (doQuickBind) or updates one (updateBindInfo), and the delete button sends an unbind. A
 * photo goes from the bottom dialog to the camera or gallery, then to a crop activity, and is then
 * scaled, written as PNG into the directory chosen by createPicFileDir, and uploaded as Base64.
 * All edits live in mItemStruct until save. Network callbacks run off the main thread and report
 * back through mHandler message codes.
 */
package com.callator.smart360.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callator.smart360.assistant.entity.BoxEntity;
import com.callator.smart360.base.HttpPostJsonRequest;
import com.callator.smart360.model.user.UserEntity;
import com.callator.smart360.struct.MemberStruct;
import com.callator.smart360.util.FileSizeUtil;
import com.callator.smart360.util.ToastUtils;
import com.callator.smart360.view.customview.CircleImageView;
import com.briroto.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatMemberEditActivity extends Activity implements View.OnClickListener {

    /**
     * Request codes for the photo flow; the relation picker uses the literal 502 instead, and its
     * result is matched on result code 1 rather than RESULT_OK.
     */
    private static final int REQUEST_CODE_TAKE_PICTURE = 2;
    private static final int REQUEST_CODE_PHOTO_ALBUM = 3;
    private static final int CROP_PHOTO_REQUEST_CODE = 4;
    private static final String TAG = "ChatMemberEditActivity";

    private RelativeLayout mBackBtn, mSaveLayout;

    private DisplayImageOptions options;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private CircleImageView mPhoto;

    private TextView mIdentifyType, mIdentifyTxt, mCommentTxt, mMobileTxt, mAuthorityTxt;
    private Button mDeleteMember;

    /**
     * Holds the member being edited; dialogs and the relation picker write into it, and the save
     * and unbind requests read from it.
     */
    private MemberStruct mItemStruct = new MemberStruct();

    /**
     * List position of the member, handed back unchanged in the result of a successful update so
     * the caller can find the row.
     */
    private int mPosition = 0;

    private RelativeLayout mIdentifyLayout;
    private RelativeLayout mCommentLayout;
    private RelativeLayout mMobileLayout;
    private RelativeLayout mAuthorityLayout;
    private ImageView mIdentifyArrow, mCommentArrow, mMobileArrow, mAuthorityArrow;

    /**
     * Bottom dialog offering camera or gallery; built once in initImgDialog and reused on every
     * tap of the photo.
     */
    private Dialog mImgDialog;
    /**
     * Set by createPicFileDir; the cropped PNG is later written here, so that method must have run
     * before a crop result arrives.
     */
    private File mTakePictrueDir;
    /**
     * Crop output location set in cropPhoto and read back when the crop request returns.
     */
    private Uri mUriTempFile;

    private int screenWidth = -1;
    private int screenHeight = -1;
    /**
     * A value of -1 means not yet measured; getScreenDensity fills it on first use.
     */
    private float screenDensity = -1;

    private Context mContext;
    /**
     * Timestamped file the camera writes into through EXTRA_OUTPUT; created fresh by each
     * successful createPicFileDir call.
     */
    private File mTakePictrueFile;
    /**
     * mIsSelf and mIsQuickBind decide which rows react to taps; mBoxSn is the device serial sent
     * as "sn" and "deviceSN".
     */
    private boolean mIsSelf = false;
    private boolean mIsQuickBind = false;
    private String mBoxSn = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_member_edit_activity);

        mContext = this;

        // Must run before the arrow views are hidden below, because initView is where they are
        // looked up.
        initView();

        // Recreated so that each launch starts only from the extras; any string extra that is
        // absent leaves its field null.
        mItemStruct = new MemberStruct();
        Intent intent = getIntent();
        mPosition = intent.getIntExtra("position", 0);
        mItemStruct.photoUrl = intent.getStringExtra("photoUrl");
        mItemStruct.identifyType = intent.getStringExtra("identifyType");
        mItemStruct.mobile = intent.getStringExtra("mobile");
        mItemStruct.isAdmin = intent.getBooleanExtra("isAdmin", false);
        mItemStruct.comment = intent.getStringExtra("comment");
        mIsSelf = intent.getBooleanExtra("isSelf", false);
        mIsQuickBind = intent.getBooleanExtra("isQuickBind", false);
        // Replaces the empty default with null when the caller sends no "sn" extra.
        mBoxSn = intent.getStringExtra("sn");

        Log.i(TAG, "onCreate() : mIsQuickBind = " + mIsQuickBind + ", mBoxSn = " + mBoxSn);

        // When viewing another member outside quick bind, the arrows are hidden to match onClick,
        // which ignores taps on these rows in that mode; the authority arrow stays because that
        // row never reacts.
        if (!mIsQuickBind && !mIsSelf) {
            mIdentifyArrow.setVisibility(View.GONE);
            mCommentArrow.setVisibility(View.GONE);
            mMobileArrow.setVisibility(View.GONE);
        }

        options = new DisplayImageOptions.Builder().showStubImage(R.drawable.user_img_default) // 设置图片下载期间显示的图片
                .showImageForEmptyUri(R.drawable.user_img_default) // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.user_img_default) // 设置图片加载或解码过程中发生错误显示的图片
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .resetViewBeforeLoading(true)// 设置图片在下载前是否重置，复位
                .cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
                .build(); // 构建完成

        mIdentifyType.setText(mItemStruct.identifyType);
        imageLoader.displayImage(mItemStruct.photoUrl, mPhoto, options);
        mIdentifyTxt.setText(mItemStruct.identifyType);
        mCommentTxt.setText(mItemStruct.comment);
        mMobileTxt.setText(mItemStruct.mobile);
        // The authority row shows the administrator label or the ordinary-user label from the
        // isAdmin extra.
        if (mItemStruct.isAdmin) {
            mAuthorityTxt.setText("管理员");
        } else {
            mAuthorityTxt.setText("普通用户");
        }

        // Delete is offered only when the list screen's static flag allows removing others and
        // this is not a new quick binding; otherwise the button keeps the visibility the layout
        // gives it.
        if (ChatMemberListActivity.mCanDeleteOthers && !mIsQuickBind) {
            mDeleteMember.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Looks up every view and registers this activity as their click listener, so all taps are
     * routed by view id through onClick.
     */
    private void initView() {

        mBackBtn = (RelativeLayout) findViewById(R.id.back_btn);
        mBackBtn.setOnClickListener(this);

        mIdentifyType = (TextView) findViewById(R.id.identify_type);

        mSaveLayout = (RelativeLayout) findViewById(R.id.save);
        mSaveLayout.setOnClickListener(this);

        mPhoto = (CircleImageView) findViewById(R.id.photo);
        mPhoto.setOnClickListener(this);

        mIdentifyLayout = (RelativeLayout) findViewById(R.id.identify_layout);
        mIdentifyLayout.setOnClickListener(this);
        mIdentifyTxt = (TextView) findViewById(R.id.identify_txt);
        mIdentifyArrow = (ImageView) findViewById(R.id.identify_arrow);

        mCommentLayout = (RelativeLayout) findViewById(R.id.comment_layout);
        mCommentLayout.setOnClickListener(this);
        mCommentTxt = (TextView) findViewById(R.id.comment);
        mCommentArrow = (ImageView) findViewById(R.id.comment_arrow);

        mMobileLayout = (RelativeLayout) findViewById(R.id.mobile_layout);
        mMobileLayout.setOnClickListener(this);
        mMobileTxt = (TextView) findViewById(R.id.mobile);
        mMobileArrow = (ImageView) findViewById(R.id.mobile_arrow);

        mAuthorityLayout = (RelativeLayout) findViewById(R.id.authority_layout);
        mAuthorityLayout.setOnClickListener(this);
        mAuthorityTxt = (TextView) findViewById(R.id.authority);
        mAuthorityArrow = (ImageView) findViewById(R.id.authority_arrow);

        mDeleteMember = (Button) findViewById(R.id.delete_member);
        mDeleteMember.setOnClickListener(this);

        // The dialog's two buttons also route to onClick, as dialog_bottom_list_btn1 (camera) and
        // dialog_bottom_list_btn2 (gallery).
        initImgDialog();
    }

    private void initImgDialog() {
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_bottom_list, null);
        dialogView.findViewById(R.id.dialog_bottom_list_btn1).setOnClickListener(this);
        dialogView.findViewById(R.id.dialog_bottom_list_btn2).setOnClickListener(this);

        mImgDialog = new Dialog(this, R.style.transparentFrameWindowStyle);
        mImgDialog.setContentView(dialogView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // Uses the display height as the window's y offset and gives it full width, then applies
        // the changed attributes to the dialog.
        Window w = mImgDialog.getWindow();
        w.setWindowAnimations(R.style.bottom_menu_animstyle);
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.x = 0;
        lp.y = getWindowManager().getDefaultDisplay().getHeight();
        lp.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
        mImgDialog.onWindowAttributesChanged(lp);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_btn) {
            finish();
        } else if (id == R.id.save) {
            // Quick bind posts a new binding with assistantQRBindCmd; any other case updates the
            // existing one with assistantUpdateBindCmd.
            if (mIsQuickBind) {
                doQuickBind();
            } else {
                updateBindInfo();
            }
        } else if (id == R.id.photo) {
            mImgDialog.show();
        } else if (id == R.id.identify_layout) {
            // Relation can be changed only for oneself or during quick bind; the picker's answer
            // comes back in onActivityResult under request code 502.
            if (mIsSelf || mIsQuickBind) {
                Intent intent = new Intent(this, ChatIdentifyActivity.class);
                startActivityForResult(intent, 502);
            }
        } else if (id == R.id.comment_layout) {
            if (mIsSelf || mIsQuickBind) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                final EditText editText = new EditText(this);

                // Preloads the current remark with the cursor at its end; a null remark leaves the
                // box empty.
                if (mItemStruct.comment != null) {
                    editText.setText(mItemStruct.comment);
                    editText.setSelection(mItemStruct.comment.length());
                }

                builder.setTitle("备注").setView(editText);
                builder.setNegativeButton("取消", null);
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming updates both the label and mItemStruct; nothing reaches the
                        // server until save is tapped.
                        mCommentTxt.setText(editText.getText().toString());
                        mItemStruct.comment = editText.getText().toString();
                    }
                });
                builder.show();
            }
        } else if (id == R.id.mobile_layout) {
            // Phone is editable only during quick bind; it becomes the userId, phoneNumber and
            // userName of the new binding.
            if (mIsQuickBind) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                final EditText editText = new EditText(this);
                // Digits-only keyboard, and the filter cuts input at 11 characters, so pasted
                // longer text is truncated.
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
                if (mItemStruct.mobile != null) {
                    editText.setText(mItemStruct.mobile);
                    editText.setSelection(mItemStruct.mobile.length());
                }

                builder.setTitle("电话").setView(editText);
                builder.setNegativeButton("取消", null);
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mMobileTxt.setText(editText.getText().toString());
                        mItemStruct.mobile = editText.getText().toString();
                    }
                });
                builder.show();
            }
        } else if (id == R.id.authority_layout) {
            // 权限项点击无操作
        } else if (id == R.id.delete_member) {
            unBindUser();
        } else if (id == R.id.dialog_bottom_list_btn1) {
            mImgDialog.dismiss();
            // Passing true keeps the internal files directory out of the candidates, so camera
            // output always goes to external storage or the camera option is refused.
            boolean isSdAvailable = createPicFileDir(true);
            if (!isSdAvailable) {
                ToastUtils.show(getApplicationContext(), "SD卡不存在或内存不可用");
                // 没有存储空间，无法使用拍照功能
            } else {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera writes the full photo into mTakePictrueFile, and onActivityResult
                // then crops that same file.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mTakePictrueFile));
                startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
            }
        } else if (id == R.id.dialog_bottom_list_btn2) {
            mImgDialog.dismiss();
            // The gallery path may fall back to internal storage; the call is still needed because
            // it sets mTakePictrueDir, where the cropped PNG is saved.
            boolean isSdAvailable = createPicFileDir(false);
            if (!isSdAvailable) {
                ToastUtils.show(getApplicationContext(), "SD卡不存在或内存不可用");
            } else {
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setType("image/*");
                intent.putExtra("return-data", true);
                startActivityForResult(intent, REQUEST_CODE_PHOTO_ALBUM);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult() : requestCode = " + requestCode + ", resultCode = " + resultCode);
        // The relation picker reports success with result code 1 and the chosen text in the
        // "identifyType" extra.
        if (requestCode == 502 && resultCode == 1) {
            String identifyType = data.getStringExtra("identifyType");
            Log.i(TAG, "onActivityResult() : identifyType = " + identifyType);
            mItemStruct.identifyType = identifyType;
            mIdentifyType.setText(identifyType);
            mIdentifyTxt.setText(identifyType);
        } else if (requestCode == REQUEST_CODE_TAKE_PICTURE && resultCode == RESULT_OK) {
            // Only a confirmed capture is cropped; a cancelled camera leaves everything unchanged.
            cropPhoto(Uri.fromFile(mTakePictrueFile));
        } else if (requestCode == REQUEST_CODE_PHOTO_ALBUM) {
            // If the picker returns no Intent, as on cancel, the resulting exception is caught and
            // printed and no crop starts.
            try {
                cropPhoto(data.getData());
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else if (requestCode == CROP_PHOTO_REQUEST_CODE) { // 处理裁剪照片数据
            try {
                Bitmap resizedbitmap = null;
                Bitmap bitmap;
                // Reads the crop activity's output from the fixed temp URI set in cropPhoto.
                InputStream in = getContentResolver().openInputStream(mUriTempFile);
                try {
                    bitmap = BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
                // Scales to a 100 dp square in pixels, for example density 2.0 gives 200 x 200 and
                // density 1.5 gives 150 x 150.
                resizedbitmap = Bitmap.createScaledBitmap(bitmap, (int) (100 * getScreenDensity()),
                        (int) (100 * getScreenDensity()), true);

                FileOutputStream fOut = null;
                // The name combines the logged-in user's id with the current millis, so repeated
                // uploads never overwrite each other.
                File file = new File(mTakePictrueDir, "user_img_" + UserEntity.getInstance().getUserId() + "_"
                        + System.currentTimeMillis() + ".png");
                try {
                    fOut = new FileOutputStream(file);
                    // PNG is lossless, so the quality argument of 100 has no effect on the output.
                    resizedbitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                    // The new avatar is shown at once, before the upload result is known.
                    mPhoto.setImageBitmap(resizedbitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        fOut.close();
                    } catch (Exception e) {
                    }
                    // createScaledBitmap can return the same instance when the size already
                    // matches, so the source is recycled only when a new bitmap was made.
                    if (bitmap != resizedbitmap) {
                        bitmap.recycle();
                    }
                }
                // Upload starts only after the stream is closed; upLoadImg skips it if no file was
                // written.
                upLoadImg(file);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sends the file only if it exists and is a regular file; null or missing input does nothing.
     */
    private void upLoadImg(File file) {
        Log.i(TAG, "upLoadImg() : file = " + file);
        if (file != null) {
            if (file.exists() && file.isFile()) {
                uploadUserImg(file.getAbsolutePath());
            }
        }
    }

    /**
     * Runs on a new thread because the whole image is read and Base64-encoded before the request
     * is built.
     */
    public void uploadUserImg(final String filePath) {
        new Thread() {
            @Override
            public void run() {
                JSONObject object = new JSONObject();
                try {
                    object.put("osType", "android");
                    object.put("protocolVersion", "2.0.0.0");
                    object.put("appVersion", "2.6.7");
                    object.put("boxVersion", "");
                    object.put("appId", HttpPostJsonRequest.REQUEST_HEAD_APPID_VALUE);
                    object.put("robotId", HttpPostJsonRequest.REQUEST_HEAD_ROOTID_VALUE);
                    // The picture is filed under the member's phone and the globally selected box
                    // serial from BoxEntity, not under mBoxSn.
                    object.put("userId", mItemStruct.mobile);
                    object.put("sn", BoxEntity.getInstance().getSelBoxSN());

                    JSONObject contentObj = new JSONObject();
                    String fileData = encodeBase64File(filePath);
                    contentObj.put("pic", fileData);
                    contentObj.put("type", "png");

                    object.put("content", contentObj);
                } catch (JSONException e) {
                    Log.e(TAG, "uploadUserImg() : JSONException = " + e);
                } catch (Exception e) {
                    Log.e(TAG, "uploadUserImg() : Exception = " + e);
                    ToastUtils.show(mContext, "上传失败");
                    return;
                }
                Log.i(TAG, "uploadUserImg() : object.toString() = " + object.toString());

                // Longer timeouts than the command calls (60 s read and connect, 100 s write),
                // which use a default client.
                OkHttpClient okHttpClient = new OkHttpClient.Builder().readTimeout(60, TimeUnit.SECONDS)
                        .writeTimeout(100, TimeUnit.SECONDS).connectTimeout(60, TimeUnit.SECONDS).build();
                MediaType JSON = MediaType.parse("application/json; charset=utf-8");
                RequestBody requestBody = RequestBody.create(JSON, object.toString());
                // Goes to the uploadPic path rather than the command path, with the same four
                // headers read from HomeActivity's static fields at call time.
                Request request = new Request.Builder()
                        .url("http://device-server.example:8680/DeviceServer/app/uploadPic")
                        .addHeader("nonce", HomeActivity.mNonce).addHeader("createdTime", HomeActivity.mCreatedTime)
                        .addHeader("key", HomeActivity.mKey).addHeader("privateKey", HomeActivity.mPrivateKey)
                        .post(requestBody).build();

                // enqueue runs the callbacks on an OkHttp worker thread, so the new URL is passed
                // to the main thread through mHandler.
                okHttpClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.i(TAG, "uploadUserImg().onFailure() : exception = " + e.toString());
                        ToastUtils.show(mContext, "上传失败");
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String res = response.body().string();
                        Log.i(TAG, "uploadUserImg().onResponse() : res = " + res);

                        try {
                            JSONObject object = new JSONObject(res);
                            boolean isSuccess = object.getBoolean("success");
                            Log.i(TAG, "uploadUserImg().onResponse() : isSuccess = " + isSuccess);
                            if (isSuccess) {
                                ToastUtils.show(mContext, "上传成功");
                                // "content" is read as a string and parsed again, which works
                                // whether the server sends a nested object or a string holding
                                // JSON.
                                JSONObject contentObject = new JSONObject(object.getString("content"));
                                String imgUrl = contentObject.getString("imgUrl");
                                Log.i(TAG, "uploadUserImg().onResponse() : imgUrl = " + imgUrl);

                                // Code 56 stores the URL in mItemStruct.photoUrl; it reaches the
                                // caller only through the result of a later successful update.
                                Message msg = mHandler.obtainMessage();
                                msg.what = 56;
                                msg.obj = imgUrl;
                                mHandler.sendMessage(msg);
                            } else {
                                ToastUtils.show(mContext, "上传失败");
                            }
                        } catch (Exception e) {
                            Log.i(TAG, "uploadUserImg().onResponse() : Exception = " + e);
                            ToastUtils.show(mContext, "上传失败");
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Created during field initialisation on the main thread, so handleMessage runs there. Codes:
     * 51 and 52 are save success and failure, 53 and 54 are unbind success and failure, and 56
     * carries an uploaded photo URL.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.i(TAG, "mHandler.handleMessage() : msg.what = " + msg.what);
            switch (msg.what) {
                case 51:
                    ToastUtils.show(getApplicationContext(), "信息保存成功");
                    break;
                case 52:
                    ToastUtils.show(getApplicationContext(), "信息保存失败");
                    break;
                case 53:
                    ToastUtils.show(getApplicationContext(), "用户解绑成功");
                    break;
                case 54:
                    ToastUtils.show(getApplicationContext(), "用户解绑失败");
                    break;
                case 56:
                    mItemStruct.photoUrl = (String) msg.obj;
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Reads the whole file into a buffer sized to its length and encodes it; Base64.DEFAULT adds
     * line breaks, so a 30,000-byte file becomes 40,000 characters plus newlines.
     */
    public static String encodeBase64File(String path) throws Exception {
        Log.i(TAG, "encodeBase64File() : path = " + path);
        File file = new File(path);
        FileInputStream inputFile = new FileInputStream(file);
        byte[] buffer = new byte[(int) file.length()];
        inputFile.read(buffer);
        inputFile.close();
        return Base64.encodeToString(buffer, Base64.DEFAULT);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Picks a writable directory in order: the app's external Pictures directory, then the
     * external storage root, then the internal files directory, but only when isTake is false. It
     * returns false at once if FileSizeUtil reports no external memory, so the internal fallback
     * is not reached in that case. On success it also sets a fresh mTakePictrueFile.
     */
    private boolean createPicFileDir(boolean isTake) {
        boolean isSdAvailable = false;
        if (!FileSizeUtil.externalMemoryAvailable()) {
            return isSdAvailable;
        }
        // getExternalFilesDir can return null; the resulting exception is caught, and control
        // falls through to the next candidate.
        mTakePictrueDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        try {
            if (!mTakePictrueDir.exists()) {
                if (mTakePictrueDir.mkdirs()) {
                    isSdAvailable = true;
                }
            } else {
                isSdAvailable = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!isSdAvailable) {
            mTakePictrueDir = Environment.getExternalStorageDirectory();
            try {
                if (!mTakePictrueDir.exists()) {
                    if (mTakePictrueDir.mkdirs()) {
                        isSdAvailable = true;
                    }
                } else {
                    isSdAvailable = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Only the gallery path may use internal storage; camera capture never does.
        if (!isSdAvailable && !isTake) {
            // 内部存储
            mTakePictrueDir = getFilesDir();
            try {
                if (!mTakePictrueDir.exists()) {
                    if (mTakePictrueDir.mkdirs()) {
                        isSdAvailable = true;
                    }
                } else {
                    isSdAvailable = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (isSdAvailable) {
            // Each call names a new file after the current millis, for example "<millis>.png"
            // inside the chosen directory.
            mTakePictrueFile = new File(mTakePictrueDir, System.currentTimeMillis() + ".png");
            Log.i(TAG, "createPicFileDir() : getAbsolutePath = " + mTakePictrueFile.getAbsolutePath());
        }
        return isSdAvailable;
    }

    /**
     * Asks a system crop activity for a square crop of the given image, sized 100 dp in pixels
     * (density 3.0 gives 300 x 300), and handles the result under CROP_PHOTO_REQUEST_CODE.
     */
    public void cropPhoto(Uri uri) {
        Log.i(TAG, "cropPhoto() : start");
        int photoSize = (int) (100 * getScreenDensity());
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("outputX", photoSize); // 输出图片大小
        intent.putExtra("outputY", photoSize);
        intent.putExtra("aspectX", 1); // 裁剪的宽高的比例
        intent.putExtra("aspectY", 1);
        intent.putExtra("scale", true);
        // The crop output always goes to the same small.jpg at the external storage root,
        // overwriting the previous crop; the result handler reads it back from here.
        mUriTempFile = Uri.parse("file:///" + Environment.getExternalStorageDirectory().getPath() + "/" + "small"
                + ".jpg");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mUriTempFile);
        // The crop is requested as JPEG, and the result handler re-encodes the scaled bitmap as
        // PNG for the upload.
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, CROP_PHOTO_REQUEST_CODE);
        Log.i(TAG, "cropPhoto() : end");
    }

    /**
     * Reads the display density once and caches it; the <= 0 test matches the -1 start value, and
     * synchronized keeps concurrent first calls consistent.
     */
    public synchronized float getScreenDensity() {
        if (screenDensity <= 0) {
            WindowManager manager = (WindowManager) getSystemService(Activity.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            manager.getDefaultDisplay().getMetrics(dm);
            screenDensity = dm.density;
        }
        return screenDensity;
    }

    /**
     * Creates a new binding for the typed phone on mBoxSn. An empty or null phone only shows a
     * prompt and sends nothing.
     */
    private void doQuickBind() {
        if (TextUtils.isEmpty(mItemStruct.mobile)) {
            ToastUtils.show(getApplicationContext(), "请输入手机号");
            return;
        }

        JSONObject queryObject = new JSONObject();
        try {
            queryObject.put("appId", HttpPostJsonRequest.REQUEST_HEAD_APPID_VALUE);
            queryObject.put("robotId", HttpPostJsonRequest.REQUEST_HEAD_ROOTID_VALUE);
            queryObject.put("appVersion", "1.9");
            queryObject.put("boxVersion", "1.0.1.51");
            queryObject.put("protocolVersion", "2.0.0.0");
            queryObject.put("osType", "android");
            // The typed phone fills userId, phoneNumber and userName; the role is always COMMON
            // whatever isAdmin holds.
            queryObject.put("userId", mItemStruct.mobile);
            queryObject.put("sn", mBoxSn);

            JSONObject contentObject = new JSONObject();
            contentObject.put("commandType", "assistantQRBindCmd");

            JSONObject userObject = new JSONObject();
            userObject.put("deviceSN", mBoxSn);
            userObject.put("deviceType", "app");
            userObject.put("phoneNumber", mItemStruct.mobile);
            userObject.put("userName", mItemStruct.mobile);
            userObject.put("bindRole", "COMMON");
            userObject.put("bindRelation", mItemStruct.identifyType);
            userObject.put("remark", mItemStruct.comment);

            contentObject.put("UserInfo", userObject);
            queryObject.put("content", contentObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i(TAG, "doQuickBind() : queryObject.toString() = " + queryObject.toString());
        OkHttpClient okHttpClient = new OkHttpClient();
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody requestBody = RequestBody.create(JSON, queryObject.toString());
        // Command requests post to the app path with the same four headers taken from
        // HomeActivity's static fields when this line runs.
        Request request = new Request.Builder().url("http://device-server.example:8680/DeviceServer/app")
                .addHeader("nonce", HomeActivity.mNonce).addHeader("createdTime", HomeActivity.mCreatedTime)
                .addHeader("key", HomeActivity.mKey).addHeader("privateKey", HomeActivity.mPrivateKey)
                .post(requestBody).build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i(TAG, "doQuickBind().onFailure() : exception = " + e.toString());
                e.printStackTrace();
                // Network failure, a false "success" and unparsable JSON all end in code 52.
                mHandler.sendEmptyMessage(52);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res = response.body().string();
                Log.i(TAG, "doQuickBind().onResponse() : res = " + res);

                try {
                    JSONObject object = new JSONObject(res);
                    boolean result = object.getBoolean("success");
                    Log.i(TAG, "doQuickBind().onResponse() : result = " + result);
                    if (result) {
                        mHandler.sendEmptyMessage(51);

                        // Result code 1 with no data tells the caller a binding was added; finish
                        // is called from the callback thread.
                        setResult(1, null);
                        finish();
                    } else {
                        mHandler.sendEmptyMessage(52);
                    }
                } catch (JSONException e) {
                    Log.i(TAG, "doQuickBind().onResponse() : exception = " + e);
                    mHandler.sendEmptyMessage(52);
                }
            }
        });
    }

    /**
     * Sends the edited relation, remark and role for the member on mBoxSn. If the phone is empty,
     * the logged-in user's phone is used as userId, phoneNumber and userName.
     */
    private void updateBindInfo() {
        JSONObject queryObject = new JSONObject();
        try {
            queryObject.put("appId", HttpPostJsonRequest.REQUEST_HEAD_APPID_VALUE);
            queryObject.put("robotId", HttpPostJsonRequest.REQUEST_HEAD_ROOTID_VALUE);
            queryObject.put("appVersion", "1.9");
            queryObject.put("boxVersion", "1.0.1.51");
            queryObject.put("protocolVersion", "2.0.0.0");
            queryObject.put("osType", "android");
            queryObject.put("userId", TextUtils.isEmpty(mItemStruct.mobile) ? UserEntity.getInstance().getUserPhone()
                    : mItemStruct.mobile);
            queryObject.put("sn", mBoxSn);

            JSONObject contentObject = new JSONObject();
            contentObject.put("commandType", "assistantUpdateBindCmd");

            JSONObject userObject = new JSONObject();
            userObject.put("deviceSN", mBoxSn);
            userObject.put("deviceType", "app");
            userObject.put("phoneNumber",
                    TextUtils.isEmpty(mItemStruct.mobile) ? UserEntity.getInstance().getUserPhone() : mItemStruct.mobile);
            userObject.put("userName",
                    TextUtils.isEmpty(mItemStruct.mobile) ? UserEntity.getInstance().getUserPhone() : mItemStruct.mobile);
            // isAdmin only chooses ADMIN or COMMON here; this screen has no control that changes
            // it.
            if (mItemStruct.isAdmin) {
                userObject.put("bindRole", "ADMIN");
            } else {
                userObject.put("bindRole", "COMMON");
            }
            userObject.put("bindRelation", mItemStruct.identifyType);
            userObject.put("remark", mItemStruct.comment);

            contentObject.put("UserInfo", userObject);
            queryObject.put("content", contentObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i(TAG, "updateBindInfo() : queryObject.toString() = " + queryObject.toString());
        OkHttpClient okHttpClient = new OkHttpClient();
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody requestBody = RequestBody.create(JSON, queryObject.toString());
        Request request = new Request.Builder().url("http://device-server.example:8680/DeviceServer/app")
                .addHeader("nonce", HomeActivity.mNonce).addHeader("createdTime", HomeActivity.mCreatedTime)
                .addHeader("key", HomeActivity.mKey).addHeader("privateKey", HomeActivity.mPrivateKey)
                .post(requestBody).build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i(TAG, "updateBindInfo().onFailure() : exception = " + e.toString());
                e.printStackTrace();
                mHandler.sendEmptyMessage(52);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res = response.body().string();
                Log.i(TAG, "updateBindInfo().onResponse() : res = " + res);

                try {
                    JSONObject object = new JSONObject(res);
                    boolean result = object.getBoolean("success");
                    Log.i(TAG, "updateBindInfo().onResponse() : result = " + result);
                    if (result) {
                        mHandler.sendEmptyMessage(51);

                        // Returns the edited fields and the original position with result code 1.
                        // The returned "mobile" is mItemStruct.mobile, which is still empty when
                        // the fallback phone was sent.
                        Intent intent = new Intent();
                        intent.putExtra("position", mPosition);
                        intent.putExtra("photoUrl", mItemStruct.photoUrl);
                        intent.putExtra("identifyType", mItemStruct.identifyType);
                        intent.putExtra("mobile", mItemStruct.mobile);
                        intent.putExtra("isAdmin", mItemStruct.isAdmin);
                        intent.putExtra("comment", mItemStruct.comment);
                        setResult(1, intent);
                        finish();
                    } else {
                        mHandler.sendEmptyMessage(52);
                    }
                } catch (JSONException e) {
                    Log.i(TAG, "updateBindInfo().onResponse() : exception = " + e);
                    mHandler.sendEmptyMessage(52);
                }
            }
        });
    }

    /**
     * Removes the member's phone from mBoxSn using only deviceSN and phoneNumber. Success sends
     * code 53 and finishes without setResult, so the caller receives RESULT_CANCELED; any failure
     * sends code 54.
     */
    private void unBindUser() {
        JSONObject queryObject = new JSONObject();
        try {
            queryObject.put("appId", HttpPostJsonRequest.REQUEST_HEAD_APPID_VALUE);
            queryObject.put("robotId", HttpPostJsonRequest.REQUEST_HEAD_ROOTID_VALUE);
            queryObject.put("appVersion", "1.9");
            queryObject.put("boxVersion", "1.0.1.51");
            queryObject.put("protocolVersion", "2.0.0.0");
            queryObject.put("osType", "android");
            // Unlike updateBindInfo, there is no fallback phone here, so a null mobile is sent as
            // is.
            queryObject.put("userId", mItemStruct.mobile);
            queryObject.put("sn", mBoxSn);

            JSONObject contentObject = new JSONObject();
            contentObject.put("commandType", "assistantUnbindCmd");

            JSONObject userObject = new JSONObject();
            userObject.put("deviceSN", mBoxSn);
            userObject.put("phoneNumber", mItemStruct.mobile);

            contentObject.put("UserInfo", userObject);
            queryObject.put("content", contentObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i(TAG, "unBindUser() : queryObject.toString() = " + queryObject.toString());
        OkHttpClient okHttpClient = new OkHttpClient();
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody requestBody = RequestBody.create(JSON, queryObject.toString());
        Request request = new Request.Builder().url("http://device-server.example:8680/DeviceServer/app")
                .addHeader("nonce", HomeActivity.mNonce).addHeader("createdTime", HomeActivity.mCreatedTime)
                .addHeader("key", HomeActivity.mKey).addHeader("privateKey", HomeActivity.mPrivateKey)
                .post(requestBody).build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i(TAG, "unBindUser().onFailure() : exception = " + e.toString());
                e.printStackTrace();
                mHandler.sendEmptyMessage(54);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res = response.body().string();
                Log.i(TAG, "unBindUser().onResponse() : res = " + res);

                try {
                    JSONObject object = new JSONObject(res);
                    boolean result = object.getBoolean("success");
                    Log.i(TAG, "unBindUser().onResponse() : result = " + result);
                    if (result) {
                        mHandler.sendEmptyMessage(53);
                        finish();
                    } else {
                        mHandler.sendEmptyMessage(54);
                    }
                } catch (JSONException e) {
                    Log.i(TAG, "unBindUser().onResponse() : exception = " + e);
                    mHandler.sendEmptyMessage(54);
                }
            }
        });
    }
}
