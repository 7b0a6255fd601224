/*
 * Runs a chat screen inside a parent fragment as a vertical list of message bubbles. The list is
 * filled from stored history, from typed text and recorded speech sent as JSON over HTTP, and from
 * incoming items passed in as Messages. Most work funnels through handleMessage on mHandler, which
 * SmackPostMan gets in onResume and bubble views get from mFactory; worker threads and network
 * callbacks post their results back to it. Each sent or received item is stored as a HistoryPkg in
 * AllInformation, and oldestHistory marks how far up the list history has been drawn. onCreateView
 * builds everything once and runs initToken before fetchOfflineMessage, since every request copies
 * the token fields into its headers.
 */
package com.callator.smart360.view.talk;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.callator.smart360.Smart360Application;
import com.callator.smart360.assistant.entity.BoxEntity;
import com.callator.smart360.base.FTPUploadClient;
import com.callator.smart360.base.HttpPostJsonRequest;
import com.callator.smart360.media.AmrInputStream;
import com.callator.smart360.model.db4o.Pattern;
import com.callator.smart360.model.db4o.PatternSerializableManager;
import com.callator.smart360.model.service.ServiceQuery;
import com.callator.smart360.model.session.AbsXMPPPackage;
import com.callator.smart360.model.session.FormXMPPPackage;
import com.callator.smart360.model.session.JsonAnalysiser;
import com.callator.smart360.model.session.NormalXMPPPackage;
import com.callator.smart360.model.session.PaymentFormXMPPPackage;
import com.callator.smart360.model.user.UserEntity;
import com.callator.smart360.o2o.talker.BaseTalker;
import com.callator.smart360.o2o.talker.ETalkerFactory;
import com.callator.smart360.o2o.talker.SmackHelper;
import com.callator.smart360.o2o.talker.SmackPostMan;
import com.callator.smart360.util.AccessTokenUtils;
import com.callator.smart360.util.LogMgr;
import com.callator.smart360.view.HomeActivity;
import com.callator.smart360.view.HomeFragment;
import com.callator.smart360.view.talk.widget.WidgetBase;
import com.briroto.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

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

/**
 * Implements four callbacks so one object serves them all. Handler.Callback makes handleMessage
 * the target of mHandler, and the editor listener handles the keyboard send action. The refresh
 * listener pages in older history. The click listener handles every bottom-bar button and
 * share-dialog button by comparing view ids.
 */
public class TalkFragment extends Fragment implements TextView.OnEditorActionListener, Handler.Callback,
        SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    /**
     * These public codes are the Message contract for mHandler. handleMessage compares msg.what
     * against them and also against the literal codes 9, 100, 101 and 102, so a new code must not
     * reuse any of those values.
     */
    public static final int MESSAGE_ON_MSG_POSITIONING_CLICKED = 11130;
    public static final int MESSAGE_SEND_POSITION = 11131;
    public static final int MESSAGE_ON_XMPP_MSG = 11111;
    public static final int MESSAGE_ON_XMPP_MSG_TEXT = 11112;
    public static final int MESSAGE_ON_XMPP_MSG_URL = 11113;
    public static final int MESSAGE_ON_XMPP_MSG_IMAGE = 11114;
    public static final int MESSAGE_ON_XMPP_MSG_MIX = 11115;
    public static final int MESSAGE_ON_XMPP_MSG_FORM = 11116;
    public static final int MESSAGE_ON_XMPP_MSG_ORDERFORM = 11117;
    public static final int MESSAGE_ON_XMPP_BLOCK_POSITION = 11118;
    public static final int MESSAGE_ON_XMPP_MSG_RECEIPT = 11120;
    public static final int MESSAGE_ON_MSG_SEND_FAILED = 11121;
    public static final int MESSAGE_ON_MSG_RESEND = 11122;
    public static final int MESSAGE_ON_MSG_RESEND_CONFIRMED = 11123;
    public static final int MESSAGE_ON_XMPP_SPEEPCH = 11134;
    public static final int MESSAGE_ON_SPEEPCH_DOWNLOAD_SUCCESS = 11132;
    public static final int MESSAGE_ON_SPEEPCH_DOWNLOAD_FAILD = 11133;
    public static final int MESSAGE_UPLOAD_IMAGE_SUCCESS = 10003;
    public static final int MESSAGE_UPLOAD_IMAGE_FAIL = 10004;
    public static final int MESSAGE_CAPTURE_IMAGE_SUCCESS = 10005;
    public static final int MESSAGE_IMAGE_CONFIRM_YES = 10006;
    public static final int MESSAGE_IMAGE_CONFIRM_NO = 10007;
    public static final int MESSAGE_ON_H5_MARK = 10008;
    public static final int MESSAGE_ON_TIP = 10009;
    public static final int MESSAGE_ON_WEBVIEW_LOAD = 10010;
    public static final int MESSAGE_ON_PAYMENT_SUCCEED = 10011;
    /**
     * These two codes are posted only by the speech resend thread inside handleMessage and are
     * read back there on the main looper.
     */
    private static final int MESSAGE_UPLOAD_SPEECH_SUCCESS = 10001;
    private static final int MESSAGE_UPLOAD_SPEECH_FAIL = 10002;
    public static final int TYPE_TEXT = 0;
    public static final int TYPE_HYLINK = 1;
    public static final int TYPE_CMD = 2;
    public static final int TYPE_FILE = 3;
    private static final int REQUEST_CODE_GET_PHOTO = 1;
    private static final String TAG = "TalkFragment";
    private static final int TIMELINE_SUPPORTED_VERSION = 553779201;
    /**
     * A shared client with a 100-second write timeout and 60-second read and connect timeouts.
     * Only sendTalkMessage uses it, and its request body holds a whole Base64 audio file; the
     * other requests build a fresh default client per call.
     */
    public static OkHttpClient mOkHttpClient = new OkHttpClient.Builder().readTimeout(60L, TimeUnit.SECONDS)
            .writeTimeout(100L, TimeUnit.SECONDS).connectTimeout(60L, TimeUnit.SECONDS).build();


    private SmackHelper mHelper = SmackHelper.getHelper();
    /**
     * Sends XMPP-serialized packages for info texts, form confirmations, resends and uploaded
     * media, as opposed to the plain text and speech that go out over HTTP.
     */
    private BaseTalker mTalker = ETalkerFactory.getTalker();
    private EditText et;
    private View mBottom1;
    private View mBottom2;
    private ScrollView mScrollView;
    private SwipeRefreshLayout mSwipeLayout;
    /**
     * Created in onCreateView with this fragment as its callback, so every Message sent to it runs
     * handleMessage on the main looper. It is also handed to SmackPostMan, to each bubble built by
     * mFactory and to ResendMsgDialog.
     */
    private Handler mHandler;
    private TalkListViewFactory mFactory;
    private boolean fromNotification = false;
    private Dialog mShareDialog;
    private ResendMsgDialog mResendMsgDialog;
    private JsonAnalysiser mAnalysiser;
    /**
     * Times of the newest and oldest time tips shown, in epoch milliseconds, where zero means no
     * tip yet. onMessageRecvTime uses the first for live messages and the second for history, in
     * each case to keep tips at least three minutes apart.
     */
    private long mLastMsgTime = 0;
    private long mFirstMsgTime = 0;
    private HomeFragment homeFragment;
    private boolean keyIsShow = false;
    /**
     * True while the add panel is meant to be open. The add button toggles it, and losing input
     * focus clears it and hides the bottom body.
     */
    private boolean addIsShow = false;
    private View rootView;
    private Smart360MediaPlayer mPlayer;
    /**
     * Non-null only between the two clicks of the speech button, so onClick uses it as the
     * record-or-stop toggle. mRecordPath keeps the file name across those two clicks for the
     * broadcast.
     */
    private MediaRecorder mRecorder;
    private String mRecordPath;
    /**
     * The topmost history record drawn so far, located in the AllInformation list with indexOf. It
     * stays null until the first record is drawn. That moment is also when loadHistory appends the
     * history-above tip and when loadMoreHistory stops taking its fallback branches.
     */
    private HistoryPkg oldestHistory;
    private View mView;
    private BroadcastReceiver myReceiver;
    /**
     * onDestroy unregisters every non-null receiver held here and then empties the list.
     */
    private ArrayList<BroadcastReceiver> wxPayResultReceivers = new ArrayList<BroadcastReceiver>();
    private HomeActivity.MyTouchListener myTouchListener;
    private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener;
    /**
     * Registered in onCreateView for the connection-status action and unregistered in onDestroy;
     * it reads the status flag from the intent, defaulting to false.
     */
    private BroadcastReceiver xmppStatusReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            boolean connectionStatus = intent.getBooleanExtra("BROADCAST_ACTION_XMPP_CONNECTION_STATUS_CHANGE", false);

        }
    };
    private Button mTestBtn;
    //  发送消息相关
    private String mNonce = "";
    private String mCreatedTime = "";
    private String mKey = "";
    private String mPrivateKey = "";
    //获取消息相关
    private Handler mTalkHandler = new Handler() {
        // Built with the no-argument Handler constructor, so it runs on the looper of the thread
        // that created the fragment. fetchOfflineMessage posts to it from the network callback
        // thread, and code 51 carries one pushed message string to getPushMessage.
        @Override
        public void handleMessage(Message msg) {
            Log.i(TAG, "mTalkHandler.handleMessage() : msg.what = " + msg.what);
            switch (msg.what) {
                case 51:
                    String pushMsgStr = (String) msg.obj;
                    getPushMessage(pushMsgStr);
                    break;
            }
        }
    };

    /**
     * Returns the cached mView on later calls, so views, receivers and listeners are set up once
     * per fragment instance. On the first call the order matters. homeFragment is set before
     * initEven's keyboard listener can use it. mHandler exists before initController, because the
     * resend dialog takes it, and before loadLatestHistory, because bubbles take it. initToken
     * runs before fetchOfflineMessage reads the token fields.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "TalkFragment.onCreateView() : mView = " + mView);
        if (mView != null) {
            return mView;
        } else {
            mView = inflater.inflate(R.layout.activity_talk, container, false);
            homeFragment = (HomeFragment) getParentFragment();
            //解决光标和弹出键盘问题事件
            initEven();
            mPlayer = new Smart360MediaPlayer();
            mFactory = new TalkListViewFactory(getActivity(), mPlayer);

            mScrollView = (ScrollView) mView.findViewById(R.id.activity_talk_messagelist);
            mSwipeLayout = (SwipeRefreshLayout) mView.findViewById(R.id.activity_talk_message_swipe);
            mBottom1 = mView.findViewById(R.id.activity_talk_bottom_body);
            mHandler = new Handler(TalkFragment.this);
            mAnalysiser = new JsonAnalysiser();

            mTestBtn = (Button) mView.findViewById(R.id.test_btn);
            mTestBtn.setOnClickListener(this);


            IntentFilter speechFilter = new IntentFilter();
            speechFilter.addAction("COM.ACTION.SENDSPEECH");
            // Expects an extra shaped as speech text, the separator #@, then a file path. The stop
            // branch of the speech button sends #@ followed by the path, so split yields an empty
            // first element and the path.
            myReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent != null && intent.getAction().equals("COM.ACTION.SENDSPEECH")) {
                        String speech = intent.getStringExtra("EXTRA_KEY_SEND_SPEECH");
                        sendSpeech(speech.split("#@")[0], speech.split("#@")[1]);
                    }
                }
            };
            // Registered on the activity so that the broadcast the speech button sends after
            // recording reaches sendSpeech; onDestroy unregisters it.
            getParentFragment().getActivity().registerReceiver(myReceiver, speechFilter);

            IntentFilter xmppFilter = new IntentFilter();
            xmppFilter.addAction("BROADCAST_ACTION_XMPP_CONNECTION_STATUS_CHANGE");
            getActivity().registerReceiver(xmppStatusReceiver, xmppFilter);

            if (!mHelper.isConnectionWoring()) {
            }

            initController();
            loadLatestHistory();
            initToken();
            fetchOfflineMessage();
            // Posts a delayed scroll instead of scrolling now, so the history and bubbles just
            // added are laid out before the scroll view jumps to its end.
            scrollToBottom(false);
            return mView;
        }
    }

    /**
     * Computes the request token from four parts: a 32-character nonce, a created time from the
     * current date, the user's phone as key, and a digest of those three as privateKey. Any
     * exception is only logged, which leaves the fields with their earlier values.
     */
    private void initToken() {
        try {
            mNonce = AccessTokenUtils.generateNonceStr(32);  //32位
            mCreatedTime = AccessTokenUtils.getCreated(new Date());
            mKey = UserEntity.getInstance().getUserPhone();
            mPrivateKey = AccessTokenUtils.doPasswordDigest(mNonce, mCreatedTime, mKey);
            Log.i(TAG, "initToken() : mNonce = " + mNonce + ", mCreatedTime = " + mCreatedTime + ", mUserId = " + mKey);
        } catch (Exception e) {
            Log.i(TAG, "initToken() : Exception = " + e);
        }
    }

    /**
     * Installs two listeners that keep the keyboard and the surrounding UI in step. A global
     * layout listener reacts to the keyboard opening or closing. A touch listener on HomeActivity
     * hides the keyboard when the user taps outside the focused EditText. onDestroy removes both.
     */
    private void initEven() {
        // 从该Activity中获取到decorView再拿它的rootView
        rootView = getActivity().getWindow().getDecorView();
        // The keyboard counts as open when the root view's height exceeds the bottom of the
        // visible window frame by more than 100 pixels. Example: a 1920-pixel root with the frame
        // ending at 1100 gives 820, so the parent's views and the bottom body are hidden. A frame
        // ending at 1920 gives 0, so the parent's views are shown again. The check runs on every
        // layout pass.
        mGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //r得到当前activity的区域
                Rect r = new Rect();
                rootView.getWindowVisibleDisplayFrame(r);
                //屏幕高度
                int screenHeight = rootView.getRootView().getHeight();
                // 计算键盘高度
                int heightDifference = screenHeight - r.bottom;
                if (heightDifference > 100) {
                    // 键盘弹出
                    homeFragment.hiddenView();
                    mView.findViewById(R.id.activity_talk_bottom_body).setVisibility(View.GONE);
                } else {
                    // 键盘关闭
                    homeFragment.showView();

                }
            }
        };
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener);

        // Acts only on ACTION_DOWN, before the tap reaches its target, and asks isShouldHideInput
        // whether the focused view is an EditText that the tap missed.
        myTouchListener = new HomeActivity.MyTouchListener() {

            @Override
            public void onTouchEvent(MotionEvent ev) {
                if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                    View v = getActivity().getCurrentFocus();
                    if (isShouldHideInput(v, ev)) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        }
                    }
                }

            }
        };
        ((HomeActivity) getActivity()).registerMyTouchListener(myTouchListener);
    }

    /**
     * Returns true only for a non-null EditText whose on-window box does not strictly contain the
     * event point, so edges count as outside. Example: a field at left 0 and top 1700, sized 800
     * by 100 pixels, gives the box 0..800 by 1700..1800. A tap at (400, 1750) then returns false
     * and one at (400, 1000) returns true. The event coordinates are used as delivered.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Must run after mView and mSwipeLayout are set, since it looks up controls in mView and
     * registers the refresh listener. It ends by building the dialogs.
     */
    private void initController() {
        mView.findViewById(R.id.activity_talk_bottom_speech).setOnClickListener(this);
        mView.findViewById(R.id.activity_talk_bottom_add).setOnClickListener(this);
        mView.findViewById(R.id.activity_talk_bottom_send).setOnClickListener(this);
        mView.findViewById(R.id.activity_talk_bottom_add_photo_button).setOnClickListener(this);

        //手机失去和得到的事件判断
        et = (EditText) mView.findViewById(R.id.activity_talk_bottom_edit);

        et.setOnEditorActionListener(this);
        et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The text is read before branching so that, on focus loss, an empty box brings
                // back the add button. Losing focus also hides the keyboard and closes the add
                // panel if it was open, which keeps addIsShow in step with the hidden bottom body.
                String content = et.getText().toString().trim();
                if (hasFocus) {
                    keyIsShow = true;
                } else {
                    keyIsShow = false;
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    if (addIsShow) {
                        addIsShow = false;
                        mView.findViewById(R.id.activity_talk_bottom_body).setVisibility(View.GONE);
                    }
                    if (content == null || content.equals("")) {
                        showAddButton();
                    }
                }

            }
        });
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Runs on every edit and uses the raw, untrimmed text. Empty text shows the add button
            // and anything else shows the send button. So three spaces show send, but the send
            // handler then trims them away and shows a toast.
            @Override
            public void afterTextChanged(Editable s) {
                String currentText = s.toString();
                if (TextUtils.isEmpty(currentText)) {
                    showAddButton();
                } else {
                    showSendButton();
                }
            }
        });
        mSwipeLayout.setOnRefreshListener(this);
        initDialog();
    }

    /**
     * The send and add buttons swap between VISIBLE and INVISIBLE, and INVISIBLE keeps both of
     * them in the layout.
     */
    private void showAddButton() {
        mView.findViewById(R.id.activity_talk_bottom_send).setVisibility(View.INVISIBLE); //隐藏发送Button
        mView.findViewById(R.id.activity_talk_bottom_add).setVisibility(View.VISIBLE); //显示
    }

    private void showSendButton() {
        mView.findViewById(R.id.activity_talk_bottom_send).setVisibility(View.VISIBLE);
        mView.findViewById(R.id.activity_talk_bottom_add).setVisibility(View.INVISIBLE);
    }


    /**
     * Builds the bottom share dialog and the resend dialog once per view. The share dialog's
     * buttons report to onClick. Its window gets x 0, y set to the display height, full width and
     * wrapped height, and onWindowAttributesChanged applies those values.
     */
    private void initDialog() {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_bottom_share, null);
        view.findViewById(R.id.dialog_bottom_share_cancel_btn).setOnClickListener(this);
        view.findViewById(R.id.dialog_bottom_share_circle_btn).setOnClickListener(this);
        view.findViewById(R.id.dialog_bottom_share_weibo_btn).setOnClickListener(this);
        view.findViewById(R.id.dialog_bottom_share_weixin_btn).setOnClickListener(this);

        mShareDialog = new Dialog(getActivity(), R.style.transparentFrameWindowStyle);
        mShareDialog.setContentView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        Window window = mShareDialog.getWindow();
        window.setWindowAnimations(R.style.bottom_menu_animstyle);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        wl.y = getActivity().getWindowManager().getDefaultDisplay().getHeight();
        // Dialog宽度
        wl.width = LinearLayout.LayoutParams.MATCH_PARENT;
        // Dialog高度
        wl.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        // 设置显示位置
        mShareDialog.onWindowAttributesChanged(wl);

        // 设置重发对话框
        mResendMsgDialog = new ResendMsgDialog(getActivity(), mHandler);
    }

    /**
     * Rebuilds one stored record as a bubble inserted at the top of the list, then calls
     * onMessageRecvTime with isHistory true. That call inserts any time tip at the top as well, so
     * the tip ends up above its bubble. The record type picks the view: 0 text, 1 image, 2 sent
     * speech, 3 mixed, 4 form, 5 payment form, 6 link, 7 position, 22 received speech; other types
     * draw nothing.
     */
    private void loadHistory(HistoryPkg pkg) {
        if (pkg != null) {
            int direction = pkg.getDirection();
            String id = pkg.getId();
            Log.i(TAG, "loadHistory() : pkg.getType() = " + pkg.getType());
            switch (pkg.getType()) {
                case 0: {
                    TalkTextView text;
                    // For text, direction 0 draws a right-side bubble and any other direction a
                    // left-side one.
                    if (direction == 0) {
                        text = (TalkTextView) mFactory.getView(TalkListViewFactory.TalkType.TALK_TEXT_RIGHT, mHandler, id, null);
                    } else {
                        text = (TalkTextView) mFactory.getView(TalkListViewFactory.TalkType.TALK_TEXT_LEFT, mHandler, id, null);
                    }
                    text.setTextContent(pkg.getContent());
                    addMessageToTop(text.getView());
                    onMessageRecvTime(pkg.getTime(), true);
                    int textstatus = pkg.getStatus();
                    text.setStatus(textstatus);

                    // Status 12 leaves the bubble as built. Status 14 shows the failed mark, and
                    // status 11 hides both the status icon and the sending indicator.
                    if (textstatus == 12) {

                    } else if (textstatus == 14) {
                        text.getView().findViewById(R.id.talk_status_failed).setVisibility(View.VISIBLE);

                    } else if (textstatus == 11) {
                        text.getView().findViewById(R.id.talk_status_icon).setVisibility(View.INVISIBLE);
                        text.getView().findViewById(R.id.talk_status_sending).setVisibility(View.INVISIBLE);
                    }
                    // The stored package JSON is restored onto the view so that a resend can send
                    // the same package again.
                    String textPkgContent = pkg.getPkgContent();
                    if (textPkgContent != null && !textPkgContent.equals("")) {
                        Gson gson = new Gson();
                        NormalXMPPPackage xmppPkg = gson.fromJson(textPkgContent, NormalXMPPPackage.class);
                        text.setPkg(xmppPkg);
                    }
                }
                break;
                case 1: {
                    // Direction 1 is a received image, shown as a confirm view with its buttons
                    // disabled. Otherwise the content is the local path, then #@, then an optional
                    // remote path. The bubble shows the local file if it decodes, else the remote
                    // URL, else a waiting image.
                    if (direction == 1) {
                        onImageHistory(pkg.getContent(), id);
                        onMessageRecvTime(pkg.getTime(), true);
                    } else {
                        String content = pkg.getContent();
                        String[] contents = content.split("#@");
                        String localPath = contents[0];
                        String remotePath = "";
                        if (contents.length > 1) {
                            remotePath = contents[1];
                        }

                        TalkImageView image = (TalkImageView) mFactory.getView(TalkListViewFactory.TalkType.TALK_IMAGE_RIGHT, mHandler, id, null);
                        Bitmap bitmap = null;
                        try {
                            FileInputStream fis = new FileInputStream(localPath);
                            bitmap = BitmapFactory.decodeStream(fis);
                            fis.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        if (bitmap != null) {
                            image.setImageBitmap(bitmap);
                        } else if (!TextUtils.isEmpty(remotePath)) {
                            image.setImageUrl(remotePath);
                        } else {
                            image.setImage(R.drawable.waiting);
                        }

                        int imageStatus = pkg.getStatus();
                        image.setStatus(imageStatus);
                        image.setLocalPath(localPath);
                        // Statuses 14, 15 and 16 show both the failed mark and the sending
                        // indicator, while status 11 hides both.
                        if (imageStatus == 12) {

                        } else if (imageStatus == 14 || imageStatus == 15 || imageStatus == 16) {
                            image.getView().findViewById(R.id.talk_status_failed).setVisibility(View.VISIBLE);
                            image.getView().findViewById(R.id.talk_status_sending).setVisibility(View.VISIBLE);
                        } else if (imageStatus == 11) {
                            image.getView().findViewById(R.id.talk_status_failed).setVisibility(View.INVISIBLE);
                            image.getView().findViewById(R.id.talk_status_sending).setVisibility(View.INVISIBLE);
                        }

                        String imagePkgContent = pkg.getPkgContent();
                        if (imagePkgContent != null && !imagePkgContent.equals("")) {
                            Gson gson = new Gson();
                            NormalXMPPPackage xmppPkg = gson.fromJson(imagePkgContent, NormalXMPPPackage.class);
                            image.setPkg(xmppPkg);
                        }
                        addMessageToTop(image.getView());
                        onMessageRecvTime(pkg.getTime(), true);
                    }
                }
                break;
                case 3:
                    onMix(pkg.getContent(), true, id);
                    onMessageRecvTime(pkg.getTime(), true);
                    break;
                case 4:
                    // Form and payment-form records need a Pattern that matches the card id and
                    // version. If none is stored locally, the pattern is queried by card id with
                    // version 0. The bubble is then inserted only when the callback reports type
                    // 103 with a non-null pattern, at whatever is the top of the list by then.
                    FormXMPPPackage form = (FormXMPPPackage) mAnalysiser.Analysis(pkg.getContent());
                    String cardId = form.getContent().getCardId();
                    int version = form.getContent().getVersion();
                    Pattern pattern = getPatternById(cardId, version);
                    if (pattern != null) {
                        onForm(form, pattern, pkg.getStatus(), true);
                        onMessageRecvTime(pkg.getTime(), true);
                    } else {
                        ServiceQuery.getInstance().queryPattern(cardId, 0, new ServiceQuery.ISrvQueryNotifyCallbk() {
                            @Override
                            public void onEvent(int type, Object param) {
                                if (type == 103) {
                                    Pattern p = (Pattern) param;
                                    if (p != null) {
                                        onForm(form, p, pkg.getStatus(), true);
                                        onMessageRecvTime(pkg.getTime(), true);
                                    }
                                } else {
                                    LogMgr.getInstance().e(TAG, "No pattern found.");
                                }
                            }
                        });
                    }
                    break;
                case 5:
                    PaymentFormXMPPPackage paymentform = (PaymentFormXMPPPackage) mAnalysiser.Analysis(pkg.getContent());
                    String paymentId = paymentform.getContent().getCardId();
                    int paymentVersion = paymentform.getContent().getVersion();
                    Pattern paymentPattern = getPatternById(paymentId, paymentVersion);
                    if (paymentPattern != null) {
                        onOrderForm(paymentform, paymentPattern, pkg.getStatus(), true);
                        onMessageRecvTime(pkg.getTime(), true);
                    } else {
                        ServiceQuery.getInstance().queryPattern(paymentId, 0, new ServiceQuery.ISrvQueryNotifyCallbk() {
                            @Override
                            public void onEvent(int type, Object param) {
                                if (type == 103) {
                                    Pattern p = (Pattern) param;
                                    if (p != null) {
                                        onOrderForm(paymentform, p, pkg.getStatus(), true);
                                        onMessageRecvTime(pkg.getTime(), true);
                                    }
                                } else {
                                    LogMgr.getInstance().e(TAG, "No pattern found.");
                                }
                            }
                        });
                    }
                    break;
                case 6:
                    onUrlHistory(pkg.getContent(), id);
                    onMessageRecvTime(pkg.getTime(), true);
                    break;
                case 7:
                    String content = pkg.getContent();
                    onPosition(content, true);
                    onMessageRecvTime(pkg.getTime(), true);
                    break;
                case 2:
                    // Sent speech keeps its local file path as content; no spoken text is stored
                    // with it, so the text is set empty.
                    TalkSpeechView view = (TalkSpeechView) mFactory.getView(TalkListViewFactory.TalkType.TALK_SPEECH_RIGHT, mHandler, id, null);
                    view.setSpeechContent("");
                    view.setSpeechPath(pkg.getContent());

                    int speechStatus = pkg.getStatus();
                    view.setStatus(speechStatus);
                    if (speechStatus == 12) {

                    } else if (speechStatus == 14 || speechStatus == 15 || speechStatus == 16) {
                        view.getView().findViewById(R.id.talk_status_failed).setVisibility(View.VISIBLE);
                    } else if (speechStatus == 11) {
                        view.getView().findViewById(R.id.talk_status_icon).setVisibility(View.INVISIBLE);
                        view.getView().findViewById(R.id.talk_status_sending).setVisibility(View.INVISIBLE);
                    }

                    String speechPkgContent = pkg.getPkgContent();
                    if (speechPkgContent != null && !speechPkgContent.equals("")) {
                        Gson gson = new Gson();
                        NormalXMPPPackage xmppPkg = gson.fromJson(speechPkgContent, NormalXMPPPackage.class);
                        view.setPkg(xmppPkg);
                    }

                    addMessageToTop(view.getView());
                    onMessageRecvTime(pkg.getTime(), true);
                    break;
                // Received speech uses status 9 for played and 10 for not yet played.
                // handleMessage writes 9 when code 9 arrives, and newly received speech is saved
                // with 10.
                case 22:
                    TalkXmppSpeechView xview = (TalkXmppSpeechView) mFactory.getView(TalkListViewFactory.TalkType.TALK_SPEECH_LEFT, mHandler, id, null);
                    xview.setSpeechPath(pkg.getContent());
                    int xspeechstate = pkg.getStatus();
                    Log.i(TAG, "loadhistory(TYPE_XMPP_SPEECH) : xspeechstate = " + xspeechstate);
                    xview.setStatus(xspeechstate);
                    if (xspeechstate == 9) {
                        xview.setSpeechHasPlayed(true);
                    } else if (xspeechstate == 10) {
                        xview.setSpeechHasPlayed(false);
                    }

                    addMessageToTop(xview.getView());
                    onMessageRecvTime(pkg.getTime(), true);
                    break;
                default:
                    break;
            }
        }
        // Appends the history-above tip only while nothing has been drawn yet. loadLatestHistory
        // and loadMoreHistory set oldestHistory after calling here, so the tip fires for the first
        // record drawn.
        if (oldestHistory == null) {
            onTip("以上是历史记录");
        }
    }

    /**
     * Draws up to five records older than oldestHistory, each at the top, so the oldest of the
     * batch ends up highest. Example: oldestHistory at index 12 draws 11, 10, 9, 8 and 7, and 7
     * becomes the new oldestHistory. At index 0 it asks AllInformation for more; if that succeeds,
     * it calls itself to recompute the index. The loop after that call sees only negative indices
     * and adds nothing.
     */
    private void loadMoreHistory() {
        ArrayList<HistoryPkg> history = AllInformation.getInstance().getHistory();
        if (oldestHistory != null) {
            int oldestId = history.indexOf(oldestHistory);
            if (oldestId == 0) {
                boolean result = AllInformation.getInstance().loadMoreHistory();
                if (!result)
                    return;
                else {
                    loadMoreHistory();
                }
            }
            for (int i = 1; i < 6; i++) {
                int id = oldestId - i;
                if (id >= 0) {
                    HistoryPkg pkg = history.get(id);
                    if (pkg != null) {
                        loadHistory(pkg);
                        oldestHistory = pkg;
                    }
                } else {
                    continue;
                }
            }
        } else {
            // With nothing drawn yet but a non-empty list, the store is asked for more. Indices
            // from (new size minus old size minus one) down to 0 are then drawn. Example: 20
            // records growing to 26 draws indices 5 down to 0.
            if (history.size() > 0) {
                int currentSize = history.size();
                boolean result = AllInformation.getInstance().loadMoreHistory();
                if (result) {
                    int index = history.size() - currentSize - 1;
                    for (int i = 0; i <= index; i++) {
                        HistoryPkg pkg = history.get(index - i);
                        if (pkg != null) {
                            loadHistory(pkg);
                            oldestHistory = pkg;
                        }
                    }
                }
            } else {
                // With an empty list, the store is asked for more, and at most the last five
                // indices are drawn from newest to oldest. Example: 8 records draw indices 7 down
                // to 3, and 3 records draw 2 down to 0.
                boolean result = AllInformation.getInstance().loadMoreHistory();
                if (result) {
                    int maxIndex = history.size() - 1;
                    int minIndex = history.size() - 5;
                    if (minIndex < 0)
                        minIndex = 0;
                    for (int i = maxIndex; i >= minIndex; i--) {
                        HistoryPkg pkg = history.get(i);
                        if (pkg != null) {
                            loadHistory(pkg);
                            oldestHistory = pkg;
                        }
                    }
                }
            }
        }
    }

    /**
     * Draws just one record: the newest one that comes before the pending offline messages.
     * Example: 10 records with 3 offline messages draws index 6. If the offline count reaches the
     * list size, nothing is drawn and oldestHistory stays null, so the next refresh takes one of
     * loadMoreHistory's fallback branches.
     */
    private void loadLatestHistory() {
        ArrayList<HistoryPkg> history = AllInformation.getInstance().getHistory();
        if (history != null && history.size() != 0) {
            int offlineNum = SmackPostMan.getInstance().getTalkOfflineMsgNum();
            int id = history.size() - 1 - offlineNum;
            if (id >= 0) {
                HistoryPkg pkg = history.get(id);
                Log.i(TAG, "path" + pkg.getContent());
                loadHistory(pkg);
                oldestHistory = pkg;
            }
        }
    }

    /**
     * Appends a bubble with a 30-pixel top margin and schedules a scroll to the end; every live
     * bubble and tip goes through here.
     */
    public void addMessage(View view) {
        LinearLayout main = (LinearLayout) mView.findViewById(R.id.activity_talk_messages);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 30, 0, 0);
        main.addView(view, params);
        scrollToBottom(false);
        Log.i("__POST_MAN__", "addView");
    }

    /**
     * Inserts at index 0 with the same margin and schedules a scroll to the top, so paging history
     * keeps the newly drawn older records in view.
     */
    public void addMessageToTop(View view) {
        LinearLayout main = (LinearLayout) mView.findViewById(R.id.activity_talk_messages);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 30, 0, 0);
        main.addView(view, 0, params);
        scrollToTop();
    }

    /**
     * Returns the first child of the activity's content frame, cast to RelativeLayout. The
     * bottom-panel switches bring a panel in front of its siblings there.
     */
    private RelativeLayout getRoot() {
        RelativeLayout layout = (RelativeLayout) ((ViewGroup) getActivity().findViewById(android.R.id.content)).getChildAt(0);
        return layout;
    }

    private void changeBottomToSpeech() {
        int speechHeight = (int) getResources().getDimension(R.dimen.talk_bottom2_height);
        adjustBottomHeight(speechHeight);
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mView.findViewById(R.id.activity_talk_bottom_edit).getWindowToken(), 0);
        mBottom2.setVisibility(View.VISIBLE);
        mBottom1.setVisibility(View.INVISIBLE);
        getRoot().bringChildToFront(mBottom2);
        scrollToBottom(false);
    }

    private void changeBottomToEdit() {
        adjustBottomHeight(mBottom1.getHeight());
        mBottom1.setVisibility(View.VISIBLE);
        getRoot().bringChildToFront(mBottom1);
        EditText et = (EditText) mView.findViewById(R.id.activity_talk_bottom_edit);
        et.requestFocus();

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(et, InputMethodManager.SHOW_FORCED);
    }

    private void changeBottomToAdd() {
        int speechHeight = (int) getResources().getDimension(R.dimen.talk_bottom2_height);
        adjustBottomHeight(speechHeight);
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mView.findViewById(R.id.activity_talk_bottom_edit).getWindowToken(), 0);
        mBottom1.setVisibility(View.INVISIBLE);
        getRoot().bringChildToFront(mBottom2);
        scrollToBottom(false);
    }

    /**
     * Sets the height of the bottom container in pixels through its layout params, and
     * setLayoutParams requests a new layout pass.
     */
    private void adjustBottomHeight(int height) {
        View bottom = mView.findViewById(R.id.activity_talk_bottom);
        ViewGroup.LayoutParams param = bottom.getLayoutParams();
        param.height = height;
        bottom.setLayoutParams(param);
    }

    /**
     * Both codes make handleMessage scroll fully down. The 100 ms delay lets the layout of a
     * just-added child run first, so the scroll reaches the new end.
     */
    private void scrollToBottom(boolean fromBottomEdit) {
        if (fromBottomEdit) {
            mHandler.sendEmptyMessageDelayed(102, 100);
        } else {
            mHandler.sendEmptyMessageDelayed(100, 100);
        }
    }

    private void scrollToTop() {
        mHandler.sendEmptyMessageDelayed(101, 100);
    }

    /**
     * Dispatches by view id. The send button trims the text and shows a toast when it is empty.
     * Otherwise it sends the text and clears the box, which brings back the add button through the
     * text watcher. The add button flips addIsShow and shows or hides the keyboard to match.
     */
    @Override
    public void onClick(View v) {
        int i = v.getId();
        Log.i(TAG, "onClick() : i = " + i + ", view = " + v);
        if (i == R.id.activity_talk_bottom_edit) {
            scrollToBottom(true);

        } else if (i == R.id.activity_talk_bottom_add) {
            if (addIsShow) {
                addIsShow = false;
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInputFromInputMethod(v.getWindowToken(), 1);
                }
            } else {
                addIsShow = true;
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        } else if (i == R.id.activity_talk_bottom_send) {
            EditText et = (EditText) mView.findViewById(R.id.activity_talk_bottom_edit);
            String str = et.getText().toString().trim();
            if (str == null || str.equals("")) {
                Toast.makeText(getActivity(), "请输入文字", Toast.LENGTH_SHORT).show();
            } else {
                sendText(str);
                et.setText("");

            }
        } else if (i == R.id.activity_talk_bottom_add_photo_button) {
            // The photo button sends a fixed text through the same path as typed text.
            sendText("留言");
        } else if (i == R.id.activity_talk_bottom_speech) {
            // The speech button toggles recording. The first click creates an AMR-NB file fed from
            // the microphone and starts recording; if prepare fails, the recorder is released and
            // cleared so the next click starts over. The second click stops, releases and clears
            // the recorder, and broadcasts the file path only when stop succeeded.
            if (mRecorder == null) {
                // 点击开始录音，再次点击结束并发送
                mRecordPath = FTPUploadClient.getInstance().createPcmFile(getActivity(), "/voice/voice_" + System.currentTimeMillis() + ".amr");
                mRecorder = new MediaRecorder();
                mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
                mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                mRecorder.setOutputFile(mRecordPath);
                try {
                    mRecorder.prepare();
                    mRecorder.start();
                    ((TextView) v).setText("结束");
                } catch (IOException e) {
                    e.printStackTrace();
                    mRecorder.release();
                    mRecorder = null;
                }
            } else {
                boolean recorded = true;
                try {
                    // MediaRecorder.stop throws a RuntimeException when it follows start too
                    // quickly to have captured valid audio; the file is then not sent.
                    mRecorder.stop();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    recorded = false;
                }
                mRecorder.release();
                mRecorder = null;
                ((TextView) v).setText("语音");
                if (recorded) {
                    getActivity().sendBroadcast(new Intent("COM.ACTION.SENDSPEECH").putExtra("EXTRA_KEY_SEND_SPEECH", "#@" + mRecordPath));
                }
            }
        } else if (i == R.id.test_btn) {
            sendTest();
        }
    }


    /**
     * While the fragment is resumed, SmackPostMan holds mHandler as both its talk and its robot
     * handler, so incoming items reach handleMessage. onStop clears both, so from then on those
     * items are not delivered here.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "TalkFragment.onResume()");
        SmackPostMan.getInstance().setTalkHanlder(mHandler);
        SmackPostMan.getInstance().setRobotHanlder(mHandler);
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i(TAG, "TalkFragment.onStop()");
        SmackPostMan.getInstance().clearTalkHandler();
        SmackPostMan.getInstance().clearRobotHandler();
    }

    /**
     * Undoes what onCreateView and initEven set up: the touch and layout listeners, the cached
     * history in AllInformation, the receivers and the media player. The first two receiver
     * unregisters are each wrapped, so a failure there is only logged.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "TalkFragment.onDestroy()");
        ((HomeActivity) getActivity()).unRegisterMyTouchListener(myTouchListener);
        if (rootView != null && mGlobalLayoutListener != null) {
            rootView.getViewTreeObserver().removeGlobalOnLayoutListener(mGlobalLayoutListener);
        }
        AllInformation.getInstance().clearHistory();
        try {
            getActivity().unregisterReceiver(myReceiver);
        } catch (Exception ee) {
            Log.e(TAG, "onDestroy() : myReceiver.Exception = " + ee);
        }
        try {
            getActivity().unregisterReceiver(xmppStatusReceiver);
        } catch (Exception e) {
            Log.e(TAG, "onDestroy() : xmppStatusReceiver.Exception = " + e);
        }
        for (BroadcastReceiver receiver : wxPayResultReceivers) {
            if (receiver != null) {
                getActivity().unregisterReceiver(receiver);
            }
        }
        wxPayResultReceivers.clear();
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    /**
     * Sends on the IME send action or on any Enter key event. An empty box gives a toast only for
     * the IME action; Enter with empty text does nothing. Once a send clears the box, a repeat
     * call finds it empty. Returns false so the default editor handling still runs.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        String str = v.getText().toString().trim();
        if (actionId == EditorInfo.IME_ACTION_SEND || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            if (str == null || str.equals("")) {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    Toast.makeText(getActivity(), "请输入文字", Toast.LENGTH_SHORT).show();
                }
            } else {
                sendText(str);
                v.setText("");
            }
        }
        return false;
    }

    // 获取离线消息
    public void fetchOfflineMessage() {
        // 参数JsonObject
        JSONObject object = new JSONObject();
        // Asks the server for messages that arrived while offline. The envelope carries the OS
        // type, protocol version, a millisecond request id, the user, app and robot ids, and a
        // content object holding the user id. On an OK status the content string is parsed again
        // as JSON. Each data entry's data string is then posted in order to mTalkHandler with code
        // 51, and msgType is only logged. A parse error is logged and stops the remaining entries.
        try {
            object.put("osType", "android");
            object.put("protocolVersion", "2.0.0.0");
            object.put("requestId", "" + System.currentTimeMillis());
            object.put("userId", UserEntity.getInstance().getUserPhone());
            object.put("appId", HttpPostJsonRequest.REQUEST_HEAD_APPID_VALUE);
            object.put("robotId", HttpPostJsonRequest.REQUEST_HEAD_ROOTID_VALUE);

            JSONObject contentObj = new JSONObject();
            contentObj.put("userId", UserEntity.getInstance().getUserPhone());
            object.put("content", contentObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i(TAG, "fetchOfflineMessage() : object.toString() = " + object.toString());

        // A fresh client with OkHttp's default timeouts. Its callback runs on an OkHttp thread,
        // which is why results are handed to mTalkHandler instead of touching views here.
        OkHttpClient okHttpClient = new OkHttpClient();
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody requestBody = RequestBody.create(JSON, object.toString());
        Log.i(TAG, "fetchOfflineMessage() : mNonce = " + mNonce + ", mCreatedTime = " + mCreatedTime + ", mKey = " + mKey);
        Request request = new Request.Builder()
                .url("http://message.example:9134/open-api/fetchOfflineMessage")
                .addHeader("nonce", mNonce)
                .addHeader("createdTime", mCreatedTime)
                .addHeader("key", mKey)
                .addHeader("privateKey", mPrivateKey)
                .post(requestBody)
                .build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i(TAG, "fetchOfflineMessage().onFailure() : exception = " + e.toString());
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res = response.body().string();
                Log.i(TAG, "fetchOfflineMessage().onResponse() : res = " + res);
                try {
                    JSONObject object = new JSONObject(res);
                    String statusCode = object.getString("statusCode");
                    Log.i(TAG, "fetchOfflineMessage().onResponse() : statusCode = " + statusCode);
                    // statusCode is compared case-insensitively with OK. Other codes, failures and
                    // malformed bodies end with a log line only.
                    if ("OK".equalsIgnoreCase(statusCode)) {
                        JSONObject contentObj = new JSONObject(object.getString("content"));
                        JSONArray dataArray = contentObj.getJSONArray("data");
                        Log.i(TAG, "fetchOfflineMessage().onResponse() : dataArray.length() = " + dataArray.length());
                        if (dataArray.length() > 0) {
                            for (int i = 0; i < dataArray.length(); i++) {
                                JSONObject dataObject = dataArray.getJSONObject(i);
                                String msgType = dataObject.getString("msgType");
                                String data = dataObject.getString("data");
                                Log.i(TAG, "fetchOfflineMessage().onResponse() : msgType = " + msgType + ", data = " + data);
                                Message msg = mTalkHandler.obtainMessage();
                                msg.what = 51;
                                msg.obj = data;
                                mTalkHandler.sendMessage(msg);
                            }
                        }
                    }
                } catch (JSONException jse) {
                    Log.i(TAG, "fetchOfflineMessage().onResponse() : JSONException = " + jse);
                } catch (Exception e) {
                    Log.i(TAG, "fetchOfflineMessage().onResponse() : Exception = " + e);
                }
            }
        });
    }

    /**
     * Sends a typed text over HTTP. It first stores a not-sent history record holding the
     * serialized package, so a resend can rebuild it, and then starts the request. Last it appends
     * a time tip and the right-side bubble keyed by the package sequence id; the tip must come
     * first because both are appended.
     */
    private void sendText(String str) {
        Log.i(TAG, "sendText() : str = " + str);
        NormalXMPPPackage textpkg = ClientPkgManager.getClientNormalPkg("[SESSION]TxtReq");
        textpkg.setContent(str);
        AllInformation.getInstance().onHistory(new HistoryPkg(textpkg.getSendTime(), HistoryPkg.TYPE_TEXT,
                HistoryPkg.DIRECTION_SENT, str, HistoryPkg.MESSAGE_STATUS_NOT_SENT, textpkg.getPkgSeqId(), mAnalysiser.NormalToString(textpkg)));
        sendTextMessage(str, textpkg.getPkgSeqId());
        onMessageRecvTime(System.currentTimeMillis(), false);

        TalkTextView text = (TalkTextView) mFactory.getView(TalkListViewFactory.TalkType.TALK_TEXT_RIGHT, mHandler, textpkg.getPkgSeqId(), textpkg);
        text.setTextContent(str);
        addMessage(text.getView());
    }

    /*
     * 发送文本消息
     */
    public void sendTextMessage(final String str, final String id) {
        // Builds and sends the request on a new thread. The content marks the message as plain,
        // unencrypted text addressed to the selected box serial number, and saveFile writes the
        // body before sending. When the server answers OK, SmackPostMan.onReceipt gets this
        // sequence id. If building the JSON throws, the error is logged and whatever fields were
        // already set are still sent.
        new Thread() {
            public void run() {
                // 参数JsonObject
                JSONObject object = new JSONObject();
                try {
                    object.put("osType", "android");
                    object.put("protocolVersion", "2.0.0.0");
                    object.put("requestId", "" + System.currentTimeMillis());
                    object.put("userId", UserEntity.getInstance().getUserPhone());
                    object.put("appId", HttpPostJsonRequest.REQUEST_HEAD_APPID_VALUE);
                    object.put("robotId", HttpPostJsonRequest.REQUEST_HEAD_ROOTID_VALUE);
                    JSONObject contentObj = new JSONObject();
                    contentObj.put("data", str);
                    contentObj.put("encrypt", false);
                    contentObj.put("inputTxt", "");
                    contentObj.put("msgType", "text");
                    contentObj.put("toUserId", BoxEntity.getInstance().getSelBoxSN());
                    contentObj.put("userId", UserEntity.getInstance().getUserPhone());
                    contentObj.put("userName", "");
                    object.put("content", contentObj);
                } catch (JSONException jse) {
                    Log.e(TAG, "sendTextMessage() : JSONException = " + jse);
                } catch (Exception e) {
                    Log.e(TAG, "sendTextMessage() : Exception = " + e);
                }
                Log.i(TAG, "sendTextMessage() : object.toString() = " + object.toString());
                saveFile(object.toString());
                OkHttpClient okHttpClient = new OkHttpClient();
                MediaType JSON = MediaType.parse("application/json; charset=utf-8");
                RequestBody requestBody = RequestBody.create(JSON, object.toString());
                Request request = new Request.Builder()
                        .url("http://message.example:9134/open-api/testSendMessage")
                        .addHeader("nonce", mNonce)
                        .addHeader("createdTime", mCreatedTime)
                        .addHeader("key", mKey)
                        .addHeader("privateKey", mPrivateKey)
                        .post(requestBody)
                        .build();
                Call call = okHttpClient.newCall(request);
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.i(TAG, "sendTextMessage().onFailure() : exception = " + e.toString());
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String res = response.body().string();
                        Log.i(TAG, "sendTextMessage().onResponse() : res = " + res);
                        try {
                            JSONObject object = new JSONObject(res);
                            String statusCode = object.getString("statusCode");
                            Log.i(TAG, "sendTextMessage().onResponse() : statusCode = " + statusCode);
                            if ("OK".equalsIgnoreCase(statusCode)) {
                                SmackPostMan.getInstance().onReceipt(id);

                            }
                        } catch (JSONException jse) {
                            Log.i(TAG, "sendTextMessage().onResponse() : JSONException = " + jse);
                        } catch (Exception e) {
                            Log.i(TAG, "sendTextMessage().onResponse() : Exception = " + e);
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Same flow as sendText, but with a TxtInfoReq package sent through mTalker instead of HTTP;
     * used for image ratings and H5 marks.
     */
    private void sendTextInfo(String str) {
        Log.i(TAG, "sendTextInfo() : str = " + str);
        NormalXMPPPackage textpkg = ClientPkgManager.getClientNormalPkg("[SESSION]TxtInfoReq");
        textpkg.setContent(str);
        AllInformation.getInstance().onHistory(new HistoryPkg(textpkg.getSendTime(), HistoryPkg.TYPE_TEXT,
                HistoryPkg.DIRECTION_SENT, str, HistoryPkg.MESSAGE_STATUS_NOT_SENT, textpkg.getPkgSeqId(), mAnalysiser.NormalToString(textpkg)));
        mTalker.sendMessage(mAnalysiser.NormalToString(textpkg), textpkg.getPkgSeqId());
        onMessageRecvTime(System.currentTimeMillis(), false);

        TalkTextView text = (TalkTextView) mFactory.getView(TalkListViewFactory.TalkType.TALK_TEXT_RIGHT, mHandler, textpkg.getPkgSeqId(), textpkg);
        text.setTextContent(str);
        addMessage(text.getView());
    }

    /**
     * Sends an info package through mTalker without a bubble or a history record, so nothing shows
     * here; used for payment success.
     */
    private void sendServerSeeOnlyTip(String str) {
        NormalXMPPPackage textpkg = ClientPkgManager.getClientNormalPkg("[SESSION]TxtInfoReq");
        textpkg.setContent(str);
        mTalker.sendMessage(mAnalysiser.NormalToString(textpkg), textpkg.getPkgSeqId());
    }


    /**
     * Shows and sends a recorded clip. The right-side speech bubble is tagged with the sequence id
     * so later status codes can find it with findViewWithTag. The history record keeps the local
     * path and the serialized package, and the upload starts last.
     */
    private void sendSpeech(String speech, String path) {
        Log.i(TAG, "sendSpeech() : enter");
        NormalXMPPPackage speechpkg = ClientPkgManager.getClientNormalPkg("[SESSION]VoiceReq");

        onMessageRecvTime(System.currentTimeMillis(), false);

        // 将发送的语音显示到界面
        TalkSpeechView view = (TalkSpeechView) mFactory.getView(TalkListViewFactory.TalkType.TALK_SPEECH_RIGHT, mHandler, speechpkg.getPkgSeqId(), speechpkg);
        view.setSpeechContent(speech);
        view.setSpeechPath(path);
        view.getView().setTag(speechpkg.getPkgSeqId());
        addMessage(view.getView());
        AllInformation.getInstance().onHistory(
                new HistoryPkg(System.currentTimeMillis(), HistoryPkg.TYPE_SPEECH, HistoryPkg.DIRECTION_SENT, path, HistoryPkg.MESSAGE_STATUS_NOT_SENT, speechpkg.getPkgSeqId(), mAnalysiser.NormalToString(speechpkg)));
        // 发送语音
        sendTalkMessage(path, speechpkg.getPkgSeqId());
    }

    // 聊天界面发送消息
    public void sendTalkMessage(final String filePath, final String id) {
        // Sends a recorded clip as an AMR file message. The whole file is read and Base64-encoded
        // on this thread. If reading fails, the exception skips the remaining puts, so the body
        // goes out without a content object. Uses the shared long-timeout client, and an OK answer
        // passes the sequence id to SmackPostMan.onReceipt.
        new Thread() {
            public void run() {
                // 参数JsonObject
                JSONObject object = new JSONObject();
                try {
                    object.put("osType", "android");
                    object.put("protocolVersion", "2.0.0.0");
                    object.put("requestId", "" + System.currentTimeMillis());
                    object.put("userId", UserEntity.getInstance().getUserPhone());
                    object.put("appId", HttpPostJsonRequest.REQUEST_HEAD_APPID_VALUE);
                    object.put("robotId", HttpPostJsonRequest.REQUEST_HEAD_ROOTID_VALUE);

                    JSONObject contentObj = new JSONObject();
                    String fileData = encodeBase64File(filePath);
                    contentObj.put("data", fileData);
                    contentObj.put("encrypt", false);
                    contentObj.put("fileType", "amr");
                    contentObj.put("inputTxt", "");
                    contentObj.put("msgType", "file");
                    contentObj.put("toUserId", BoxEntity.getInstance().getSelBoxSN());
                    contentObj.put("userId", UserEntity.getInstance().getUserPhone());
                    contentObj.put("userName", "");
                    object.put("content", contentObj);
                } catch (JSONException jse) {
                    Log.e(TAG, "sendTalkMessage() : JSONException = " + jse);
                } catch (Exception e) {
                    Log.e(TAG, "sendTalkMessage() : Exception = " + e);
                }
                Log.i(TAG, "sendTalkMessage() : object.toString() = " + object.toString());
                saveFile(object.toString());
                OkHttpClient okHttpClient = new OkHttpClient();
                MediaType JSON = MediaType.parse("application/json; charset=utf-8");
                RequestBody requestBody = RequestBody.create(JSON, object.toString());
                Request request = new Request.Builder()
                        .url("http://message.example:9134/open-api/testSendMessage")
                        .addHeader("nonce", mNonce)
                        .addHeader("createdTime", mCreatedTime)
                        .addHeader("key", mKey)
                        .addHeader("privateKey", mPrivateKey)
                        .post(requestBody)
                        .build();
                Call call = mOkHttpClient.newCall(request);
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.i(TAG, "sendTalkMessage().onFailure() : exception = " + e.toString());
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String res = response.body().string();
                        Log.i(TAG, "sendTalkMessage().onResponse() : res = " + res);

                        try {
                            JSONObject object = new JSONObject(res);
                            String statusCode = object.getString("statusCode");
                            Log.i(TAG, "sendTalkMessage().onResponse() : statusCode = " + statusCode);
                            if ("OK".equalsIgnoreCase(statusCode)) {
                                SmackPostMan.getInstance().onReceipt(id);

                            }
                        } catch (JSONException jse) {
                            Log.i(TAG, "sendTalkMessage().onResponse() : JSONException = " + jse);
                        } catch (Exception e) {
                            Log.i(TAG, "sendTalkMessage().onResponse() : Exception = " + e);
                        }
                    }
                });
            }
        }.start();
    }


    // 将文件转换为base64
    public static String encodeBase64File(String path) throws Exception {
        // Reads the file with a single read into a buffer of its full length and encodes it with
        // Base64.DEFAULT, which breaks lines every 76 characters. Example: a 12,000-byte clip
        // becomes 16,000 Base64 characters plus line breaks. A missing file throws
        // FileNotFoundException to the caller.
        Log.i(TAG, "encodeBase64File() : path = " + path);
        File file = new File(path);
        FileInputStream inputFile = new FileInputStream(file);
        byte[] buffer = new byte[(int) file.length()];
        inputFile.read(buffer);
        inputFile.close();
        return Base64.encodeToString(buffer, Base64.DEFAULT);
    }

    // 将base64转换为文件
    public static void decoderBase64File(String base64Code, String savePath) throws Exception {
        // Decodes with the same flag, so line breaks from encodeBase64File are accepted, and
        // overwrites any file already at savePath.
        byte[] buffer = Base64.decode(base64Code, Base64.DEFAULT);
        FileOutputStream out = new FileOutputStream(savePath);
        out.write(buffer);
        out.close();
    }

    /**
     * Converts a WAV file through AmrInputStream into a file named after it with .amr appended,
     * for example clip.wav becoming clip.wav.amr. The six bytes written first are the AMR-NB file
     * header. The encoded data is then copied in 1024-byte chunks until read returns zero or less.
     */
    public void wav2amr(String wavFileName) throws IOException {
        InputStream inStream = new FileInputStream(wavFileName);
        AmrInputStream aStream = new AmrInputStream(inStream);

        File file = new File(wavFileName + ".amr");
        file.createNewFile();

        OutputStream out = new FileOutputStream(file);
        byte[] x = new byte[1024];
        // amr流的头，固定值
        out.write('#');
        out.write('!');
        out.write('A');
        out.write('M');
        out.write('R');
        out.write('\n');
        int len;
        while ((len = aStream.read(x)) > 0) {
            out.write(x, 0, len);
        }

        out.close();
        aStream.close();
    }


    /**
     * Writes the string to one fixed file in the app's private files directory, using the platform
     * default charset. FileOutputStream truncates, so only the latest request body is kept, and
     * any error is printed and otherwise ignored.
     */
    public static void saveFile(String str) {
        // 应用私有目录
        String filePath = Smart360Application.instance.getFilesDir().toString() + File.separator + "dump0111.txt";
        Log.i(TAG, "saveFile() : filePath = " + filePath);
        try {
            File file = new File(filePath);
            if (!file.exists()) {
                File dir = new File(file.getParent());
                dir.mkdirs();
                file.createNewFile();
            }
            FileOutputStream outStream = new FileOutputStream(file);
            outStream.write(str.getBytes());
            outStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Sends the package as it stands, including fields the caller set, such as a refreshed send
     * time.
     */
    private void sendPkg(NormalXMPPPackage pkg) {
        mTalker.sendMessage(mAnalysiser.NormalToString(pkg), pkg.getPkgSeqId());
    }


    /**
     * A null package is skipped.
     */
    private void onSpeechUploadSucceed(NormalXMPPPackage speechpkg) {
        if (speechpkg != null) {
            mTalker.sendMessage(mAnalysiser.NormalToString(speechpkg), speechpkg.getPkgSeqId());
        }
    }

    /**
     * Shows a picked image as a right-side bubble and stores a not-sent history record with its
     * local path. The image is decoded from the file, falling back to a waiting picture when
     * decoding yields null or reading fails. The view is tagged with the sequence id so status
     * updates can find it, and is returned to the caller.
     */
    private TalkImageView sendImage(String localPath, boolean loading) {
        NormalXMPPPackage imgpkg = ClientPkgManager.getClientNormalPkg("[SESSION]ImgReq");

        onMessageRecvTime(System.currentTimeMillis(), false);

        TalkImageView view = (TalkImageView) mFactory.getView(TalkListViewFactory.TalkType.TALK_IMAGE_RIGHT, mHandler, imgpkg.getPkgSeqId(), imgpkg);
        view.setLocalPath(localPath);
        Bitmap bitmap = null;
        try {
            FileInputStream fis = new FileInputStream(localPath);
            bitmap = BitmapFactory.decodeStream(fis);
            fis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (bitmap != null) {
            view.setImageBitmap(bitmap);
        } else {
            view.setImage(R.drawable.waiting);
        }
        if (loading) {
            view.setLoading(true);
        }
        addMessage(view.getView());
        view.getView().setTag(imgpkg.getPkgSeqId());
        view.setPkg(imgpkg);
        AllInformation.getInstance().onHistory(
                new HistoryPkg(System.currentTimeMillis(), HistoryPkg.TYPE_IMAGE, HistoryPkg.DIRECTION_SENT, localPath, HistoryPkg.MESSAGE_STATUS_NOT_SENT, imgpkg.getPkgSeqId(), mAnalysiser.NormalToString(imgpkg)));
        return view;
    }

    /**
     * Called on the upload thread from the resend flow, so it touches no views. It puts the remote
     * path into the package, marks the record uploaded with the updated package, stores the remote
     * content and sends the package through mTalker.
     */
    private void onImageUploadSucceed(String content, TalkImageView imageView) {
        NormalXMPPPackage imgpkg = imageView.getPkg();
        imgpkg.setContent(content);
        AllInformation.getInstance().updateMessageStatus(imgpkg.getPkgSeqId(), HistoryPkg.MESSAGE_STATUS_UPLOADED, mAnalysiser.NormalToString(imgpkg));
        AllInformation.getInstance().updateHistoryPkgRemoteContent(imgpkg.getPkgSeqId(), content);
        mTalker.sendMessage(mAnalysiser.NormalToString(imgpkg), imgpkg.getPkgSeqId());
    }

    /**
     * Builds the left-side text bubble for received text and appends it at the bottom.
     */
    private void onText(String str, String id) {
        TalkTextView text = (TalkTextView) mFactory.getView(TalkListViewFactory.TalkType.TALK_TEXT_LEFT, mHandler, id, null);
        text.setTextContent(str);
        addMessage(text.getView());
    }

    // 语音控件
    private void onXmppSpeech(NormalXMPPPackage speechpkg) {
        // The package content is the local path after a successful download, or the remote path
        // when the download failed; the bubble starts as unplayed.
        TalkXmppSpeechView text = (TalkXmppSpeechView) mFactory.getView(TalkListViewFactory.TalkType.TALK_SPEECH_LEFT, mHandler, speechpkg.getPkgSeqId(), speechpkg);
        text.setSpeechHasPlayed(false);
        text.setSpeechPath(speechpkg.getContent());
        addMessage(text.getView());
    }

    /**
     * The link text is both shown and kept as the view tag, and setUrlMode switches the bubble to
     * link display.
     */
    private void onUrl(String str, String id) {
        TalkTextView text = (TalkTextView) mFactory.getView(TalkListViewFactory.TalkType.TALK_TEXT_LEFT, mHandler, id, null);
        text.setTextContent(str);
        text.getView().setTag(str);
        text.setUrlMode();
        addMessage(text.getView());
    }

    private void onUrlHistory(String str, String id) {
        TalkTextView text = (TalkTextView) mFactory.getView(TalkListViewFactory.TalkType.TALK_TEXT_LEFT, mHandler, id, null);
        text.setTextContent(str);
        text.getView().setTag(str);
        text.setUrlMode();
        addMessageToTop(text.getView());
    }

    private void onImage(String url, String id) {
        TalkImageConfirmView image = (TalkImageConfirmView) mFactory.getView(TalkListViewFactory.TalkType.TALK_IMAGE_CONFIRM, mHandler, id, null);
        image.loadImageUrl(url, TalkImageConfirmView.ImageLoadWay.IMAGE_LOADER);
        addMessage(image.getView());
    }

    /**
     * History images use the same confirm view as live ones, but with the buttons disabled so an
     * old image cannot be rated again.
     */
    private void onImageHistory(String url, String id) {
        TalkImageConfirmView image = (TalkImageConfirmView) mFactory.getView(TalkListViewFactory.TalkType.TALK_IMAGE_CONFIRM, mHandler, id, null);
        image.loadImageUrl(url, TalkImageConfirmView.ImageLoadWay.IMAGE_LOADER);
        image.disableButtons();
        addMessageToTop(image.getView());
    }

    /**
     * Splits the content on #@ and builds the bubble in that order. Each part that starts with
     * http becomes an image, and every other part becomes a text line. Example: a caption, then
     * #@, then a part beginning with http gives one text line followed by one image. isHistory
     * picks top or bottom insertion.
     */
    private void onMix(String mix, boolean isHistory, String id) {
        TalkMixView view = (TalkMixView) mFactory.getView(TalkListViewFactory.TalkType.TALK_MIX_LEFT, mHandler, id, null);
        String[] imps = mix.split("#@");
        for (String imp : imps) {
            if (imp.startsWith("http")) {
                view.newImage(imp);
            } else {
                view.newText(imp);
            }
        }

        if (isHistory) {
            addMessageToTop(view.getView());
        } else {
            addMessage(view.getView());
        }
    }

    /**
     * The position bubble takes no content and an empty id; isHistory picks top or bottom
     * insertion.
     */
    private void onPosition(String content, boolean isHistory) {
        TalkBlockPositionView view = (TalkBlockPositionView) mFactory.getView(TalkListViewFactory.TalkType.TALK_BLOCK_POSITION, mHandler, "", null);
        if (isHistory) {
            addMessageToTop(view.getView());
        } else {
            addMessage(view.getView());
        }
    }

    /**
     * Live form: drawn with status 13, so its submit button stays enabled, appended at the bottom,
     * and then stored as a received history record.
     */
    private void onForm(FormXMPPPackage fPkg, Pattern pattern) {
        onForm(fPkg, pattern, 13, false);
        AllInformation.getInstance().onHistory(new HistoryPkg(System.currentTimeMillis(), HistoryPkg.TYPE_NORMAL_FORM,
                HistoryPkg.DIRECTION_RECEIVED, mAnalysiser.FormToString(fPkg), HistoryPkg.MESSAGE_STATUS_RECEIVED, fPkg.getPkgSeqId()));
    }

    /**
     * readFromDB inserts the form at the top for history and appends it for live messages.
     */
    private void onForm(FormXMPPPackage fPkg, Pattern pattern, int status, boolean readFromDB) {
        View form = getFormView(fPkg, fPkg.getContent(), pattern, status);
        if (readFromDB) {
            addMessageToTop(form);
        } else {
            addMessage(form);
        }
    }

    /**
     * Live payment form: same as the form path, but the package is stored as Gson JSON.
     */
    private void onOrderForm(PaymentFormXMPPPackage pPkg, Pattern pattern) {
        onOrderForm(pPkg, pattern, 13, false);
        AllInformation.getInstance().onHistory(new HistoryPkg(System.currentTimeMillis(), HistoryPkg.TYPE_PAYMENT_FORM,
                HistoryPkg.DIRECTION_RECEIVED, new Gson().toJson(pPkg), HistoryPkg.MESSAGE_STATUS_RECEIVED, pPkg.getPkgSeqId()));
    }

    private void onOrderForm(PaymentFormXMPPPackage pPkg, Pattern pattern, int status, boolean readFromDB) {
        View form = getFormView(pPkg, pPkg.getContent(), pattern, status);
        if (readFromDB) {
            addMessageToTop(form);
        } else {
            addMessage(form);
        }
    }

    // 表单气泡：模板中每个组件的控件一行，值取自表单数据；选项控件打开选择页，提交后发送确认包（状态11为已提交）
    private View getFormView(final AbsXMPPPackage pkg, final FormXMPPPackage.Content content, Pattern pattern, int status) {
        // The view is tagged with the package sequence id. Pickers write their result into the
        // Data entry returned by getFormData, and the submit button sends the same content object.
        // Rows without buttons stay read-only. Values holding #@ are shown joined with 、, and once
        // the submit button is disabled, rows ignore clicks.
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.talk_form_left, null);
        view.setTag(pkg.getPkgSeqId());
        ((TextView) view.findViewById(R.id.talk_form_title)).setText(pattern.getCardName());
        LinearLayout body = (LinearLayout) view.findViewById(R.id.talk_form_body);
        final Button submit = (Button) view.findViewById(R.id.talk_form_status);
        for (Pattern.Component component : pattern.getComponents()) {
            for (final Pattern.Widget widget : component.getWidgets()) {
                final FormXMPPPackage.Content.Data data = getFormData(content, component.getComponentId(), widget.getWidgetId());
                final WidgetBase row = new WidgetBase(inflater.inflate(R.layout.widgetbase, body, false)) {
                };
                row.setTitle(widget.getName());
                row.setName(data.getValue().replace("#@", "、"));
                body.addView(row.getView());
                if (widget.getButtons() == null) {
                    continue;
                }
                row.getView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!submit.isEnabled()) {
                            return;
                        }
                        // The picker listener is registered through the picker class's static
                        // setter just before the activity starts, so the result lands on this
                        // row's data and label.
                        Class<?> picker = SingleSelectWidgetActivity.class;
                        if ("multiple".equals(widget.getType())) {
                            picker = MultipleSelectWidgetActivity.class;
                            MultipleSelectWidgetActivity.setOnSelected(new MultipleSelectWidgetActivity.OnMultipleSelected() {
                                @Override
                                public void onMultipleSelected(int componentId, int widgetId, String result) {
                                    data.setValue(result);
                                    row.setName(result.replace("#@", "、"));
                                }
                            });
                        } else {
                            SingleSelectWidgetActivity.setOnSelected(new SingleSelectWidgetActivity.OnSelected() {
                                @Override
                                public void onSelected(int componentId, int widgetId, String result) {
                                    data.setValue(result);
                                    row.setName(result);
                                }
                            });
                        }
                        startActivity(new Intent(getActivity(), picker).putExtra("buttons", widget.getButtons())
                                .putExtra("componentId", data.getComponentId()).putExtra("widgetId", data.getWidgetId()));
                    }
                });
            }
        }
        if (status == 11) {
            submit.setEnabled(false);
            submit.setText("已提交");
        }
        // Submitting sends a new form package that carries the same content object. It then stores
        // the original package's JSON with status 11 and disables the button.
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FormXMPPPackage confirm = ClientPkgManager.getClientFormPkg();
                confirm.setContent(content);
                mTalker.sendMessage(mAnalysiser.FormToString(confirm), confirm.getPkgSeqId());
                AllInformation.getInstance().updateHistoryContent(pkg.getPkgSeqId(), new Gson().toJson(pkg), 11);
                submit.setEnabled(false);
                submit.setText("已提交");
            }
        });
        return view;
    }

    // 表单中某控件的数据，没有时新建一项空值
    private FormXMPPPackage.Content.Data getFormData(FormXMPPPackage.Content content, int componentId, int widgetId) {
        // A missing entry is added through content.getData() before it is returned, so a later
        // submit includes it with its empty value unless a picker fills it.
        for (FormXMPPPackage.Content.Data data : content.getData()) {
            if (data.getComponentId() == componentId && data.getWidgetId() == widgetId) {
                return data;
            }
        }
        FormXMPPPackage.Content.Data data = new FormXMPPPackage.Content.Data();
        data.setComponentId(componentId);
        data.setWidgetId(widgetId);
        data.setValue("");
        content.getData().add(data);
        return data;
    }

    /**
     * TargetApi covers callOnClick, which needs API 15. Appends a tip bubble; for the exact
     * submitted-information text it also focuses the input box and performs its click.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    private void onTip(String content) {
        TalkTipView tip = new TalkTipView(content);
        addMessage(tip.getView());

        if (content.equals("信息已提交")) {//自动弹出输入框
            EditText et = (EditText) mView.findViewById(R.id.activity_talk_bottom_edit);
            et.requestFocus();
            et.callOnClick();
        }
    }

    /**
     * Adds a time tip only when the gap is large enough. A live time gets a tip if there is none
     * yet or it is at least three minutes after mLastMsgTime. A history time gets one if there is
     * none yet or it is at least three minutes before mFirstMsgTime. Example: with the last tip at
     * 10:00:00, a live message at 10:02:30 is 150,000 ms later, under 180,000, so no tip. One at
     * 10:03:00 gets a tip and becomes the new mLastMsgTime.
     */
    private void onMessageRecvTime(long time, boolean isHistory) {
        if (isHistory || mLastMsgTime <= 0 || time - mLastMsgTime >= 3 * 60 * 1000) {
            if (!isHistory || mFirstMsgTime <= 0 || mFirstMsgTime - time >= 3 * 60 * 1000) {
                if (isHistory)
                    mFirstMsgTime = time;
                else
                    mLastMsgTime = time;

                // The label keeps only what differs from today. An earlier year shows year, month
                // and day; another day this year shows month and day; today or a later year shows
                // neither. Hour and minute are zero-padded, so 9 hours 5 minutes gives 09:05.
                // Formatting uses the default time zone.
                Date date = new Date(time);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm");
                String[] times = sdf.format(date).split("-");
                int year = Integer.parseInt(times[0]);
                int month = Integer.parseInt(times[1]);
                int day = Integer.parseInt(times[2]);
                int hour = Integer.parseInt(times[3]);
                int minute = Integer.parseInt(times[4]);

                String[] currentTimes = sdf.format(new Date(System.currentTimeMillis())).split("-");
                int currentYear = Integer.parseInt(currentTimes[0]);
                int currentMonth = Integer.parseInt(currentTimes[1]);
                int currentDay = Integer.parseInt(currentTimes[2]);

                String msg = "";
                if (year < currentYear) {
                    msg += year + "年" + month + "月" + day + "日, ";
                } else if (year == currentYear) {
                    if (month != currentMonth || day != currentDay) {
                        msg += month + "月" + day + "日, ";
                    }
                }
                if (hour < 10) {
                    msg += 0;
                }
                msg += hour + ":";
                if (minute < 10) {
                    msg += 0;
                }
                msg += minute;

                TalkTipView tip = new TalkTipView(msg);
                if (isHistory) {
                    addMessageToTop(tip.getView());
                } else {
                    addMessage(tip.getView());
                }


            }
        }
    }

    /**
     * Runs every mHandler Message on the main looper. Codes 100 and 102 scroll fully down and 101
     * fully up; the rest build bubbles, update statuses or start sends. It returns true except
     * when a confirmed resend has no view or no package; there it returns false, which lets the
     * Handler's own handleMessage run.
     */
    @Override
    public boolean handleMessage(Message msg) {
        Log.i(TAG, "handleMessage+talk" + msg);
        if (msg.what == 100) {
            mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
        } else if (msg.what == 102) {     // 点击输入框触发
            mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
        } else if (msg.what == 101) {
            mScrollView.fullScroll(ScrollView.FOCUS_UP);
            return true;
        } else if (msg.what == MESSAGE_ON_XMPP_SPEEPCH) {
            Log.i("__POST_MAN__", "talkfragment_handmessage");
            NormalXMPPPackage pkg = (NormalXMPPPackage) msg.obj;
            String path = pkg.getContent();
            Log.d(TAG, "handleMessage(MESSAGE_ON_XMPP_SPEEPCH) : path = " + path);
            onXmppSpeechDownload(path.substring(path.lastIndexOf(":") + ":///".length(), path.length()), pkg);
            Log.i("__POST_MAN__", "talkfragment_handmessage" + pkg.getContent());
        } else if (msg.what == MESSAGE_ON_SPEEPCH_DOWNLOAD_SUCCESS || msg.what == MESSAGE_ON_SPEEPCH_DOWNLOAD_FAILD) {
            // 下载失败时 pkg 仍保留远程地址
            NormalXMPPPackage pkg = (NormalXMPPPackage) msg.obj;
            // Both outcomes append a time tip and the bubble, and store the record with status 10,
            // unplayed.
            onMessageRecvTime(System.currentTimeMillis(), false);

            onXmppSpeech(pkg);
            AllInformation.getInstance().onHistory(
                    new HistoryPkg(pkg.getReceiveTime(), HistoryPkg.TYPE_XMPP_SPEECH, HistoryPkg.DIRECTION_RECEIVED, pkg.getContent(), 10, pkg.getPkgSeqId()));
        } else if (msg.what == 9) {
            // Code 9 carries a received speech view. Its bubble and record are set to status 9,
            // which loadHistory restores as played.
            TalkXmppSpeechView impView = (TalkXmppSpeechView) msg.obj;
            impView.setStatus(9);
            AllInformation.getInstance().updateMessageStatus(impView.getId(), 9, null);
        } else if (msg.what == MESSAGE_UPLOAD_SPEECH_SUCCESS) {
            // The package content becomes #@, the remote path, #@, then the recognized text; the
            // remote path is empty when only the text could be sent. The record is marked uploaded
            // with the updated package before the package goes out through mTalker.
            NormalXMPPPackage speechpkg = (NormalXMPPPackage) msg.obj;
            Bundle bundle = msg.getData();
            String httpPath = bundle.getString("httpPath");
            String speech = bundle.getString("speech"); // 语言text
            String content = "#@" + httpPath + "#@" + speech;

            speechpkg.setContent(content);

            AllInformation.getInstance().updateMessageStatus(speechpkg.getPkgSeqId(), HistoryPkg.MESSAGE_STATUS_UPLOADED, mAnalysiser.NormalToString(speechpkg));
            onSpeechUploadSucceed(speechpkg);
            return true;
        } else if (msg.what == MESSAGE_UPLOAD_SPEECH_FAIL) {
            // The record is marked as upload failed, and the bubble tagged with this sequence id
            // shows the failed mark.
            NormalXMPPPackage speechpkg = (NormalXMPPPackage) msg.obj;
            AllInformation.getInstance().updateMessageStatus(speechpkg.getPkgSeqId(), HistoryPkg.MESSAGE_STATUS_UPLOAD_FAILED, null);

            View view = mView.findViewById(R.id.activity_talk_messages).findViewWithTag(speechpkg.getPkgSeqId());
            if (view != null) {
                handleMessageStatusChange(view, false);
            }
            return true;
        } else if (msg.what == MESSAGE_UPLOAD_IMAGE_SUCCESS) {
            return true;
        } else if (msg.what == MESSAGE_UPLOAD_IMAGE_FAIL) {
            // Marks the view and the record as upload failed, with empty package content, and
            // shows the failed mark on the bubble tagged with the sequence id.
            TalkImageView imageView = (TalkImageView) msg.obj;
            NormalXMPPPackage imgpkg = imageView.getPkg();

            imageView.setStatus(HistoryPkg.MESSAGE_STATUS_UPLOAD_FAILED);

            AllInformation.getInstance().updateMessageStatus(imgpkg.getPkgSeqId(), HistoryPkg.MESSAGE_STATUS_UPLOAD_FAILED, "");
            View view = mView.findViewById(R.id.activity_talk_messages).findViewWithTag(imgpkg.getPkgSeqId());
            if (view != null) {
                handleMessageStatusChange(view, false);
            }
            return true;
        } else if (msg.what == MESSAGE_CAPTURE_IMAGE_SUCCESS) {//成功捕获图片
            // The path is sent as a new image bubble without the loading state.
            String uri = (String) msg.obj;//该图片在相册中的URI
            sendImage(uri, false);
            return true;
        } else if (msg.what == MESSAGE_IMAGE_CONFIRM_YES) {
            // Ratings and H5 marks go out as info texts, each with a bubble and a history record.
            sendTextInfo("满意");
            return true;
        } else if (msg.what == MESSAGE_IMAGE_CONFIRM_NO) {
            sendTextInfo("不满意");
            return true;
        } else if (msg.what == MESSAGE_ON_H5_MARK) {
            String content = (String) msg.obj;
            sendTextInfo(content);
            return true;
        } else if (msg.what == MESSAGE_ON_TIP) {
            String content = (String) msg.obj;
            onTip(content);
            return true;
        } else if (msg.what == MESSAGE_ON_WEBVIEW_LOAD) {
            // The scroll offset is the list height minus the card height minus 168. Example: a
            // 3000-pixel list and a 400-pixel card give 2432. A zero or negative card height is
            // ignored.
            int cardHeight = msg.arg1;
            if (cardHeight <= 0)
                return true;
            int listHeight = mScrollView.getChildAt(0).getHeight();
            mScrollView.scrollTo(0, listHeight - cardHeight - 168);
            return true;
        } else if (msg.what == MESSAGE_ON_PAYMENT_SUCCEED) {
            // The order id is put into a fixed sentence and sent without a bubble.
            String orderId = "" + msg.obj;
            String toSent = "订单号为" + orderId + "的订单支付成功";
            sendServerSeeOnlyTip(toSent);
        } else if (msg.what == MESSAGE_ON_XMPP_MSG_TEXT) {
            // Live text, link, image, mixed and position items get a time tip and a bubble with an
            // empty id; these branches write no history record.
            onMessageRecvTime(System.currentTimeMillis(), false);
            String content = "" + msg.obj;
            onText(content, "");
        } else if (msg.what == MESSAGE_ON_XMPP_MSG_URL) {
            onMessageRecvTime(System.currentTimeMillis(), false);
            String content = "" + msg.obj;
            onUrl(content, "");
        } else if (msg.what == MESSAGE_ON_XMPP_MSG_IMAGE) {
            onMessageRecvTime(System.currentTimeMillis(), false);
            String content = "" + msg.obj;
            onImage(content, "");
        } else if (msg.what == MESSAGE_ON_XMPP_MSG_MIX) {
            onMessageRecvTime(System.currentTimeMillis(), false);
            String content = "" + msg.obj;
            onMix(content, false, "");
        } else if (msg.what == MESSAGE_ON_XMPP_MSG_FORM) {
            // Live forms are parsed and matched with a local Pattern, or the pattern is fetched by
            // card id with version 0. The time tip and bubble are added only once a pattern is
            // available, and onForm also stores the record.
            String content = "" + msg.obj;
            FormXMPPPackage fPkg = (FormXMPPPackage) mAnalysiser.Analysis(content);
            String cardId = fPkg.getContent().getCardId();
            int version = fPkg.getContent().getVersion();
            Pattern pattern = getPatternById(cardId, version);
            if (pattern != null) {
                onMessageRecvTime(System.currentTimeMillis(), false);
                onForm(fPkg, pattern);
            } else {
                ServiceQuery.getInstance().queryPattern(cardId, 0, new ServiceQuery.ISrvQueryNotifyCallbk() {
                    @Override
                    public void onEvent(int type, Object param) {
                        if (type == 103) {
                            Pattern p = (Pattern) param;
                            if (p != null) {
                                onMessageRecvTime(System.currentTimeMillis(), false);
                                onForm(fPkg, p);
                            }
                        } else {
                            LogMgr.getInstance().e(TAG, "No pattern found.");
                        }
                    }
                });
            }
        } else if (msg.what == MESSAGE_ON_XMPP_MSG_ORDERFORM) {
            // Same flow for payment forms, ending in onOrderForm.
            String content = "" + msg.obj;
            PaymentFormXMPPPackage pPkg = (PaymentFormXMPPPackage) mAnalysiser.Analysis(content);
            String cardId = pPkg.getContent().getCardId();
            int version = pPkg.getContent().getVersion();
            Pattern pattern = getPatternById(cardId, version);
            if (pattern != null) {
                onMessageRecvTime(System.currentTimeMillis(), false);
                onOrderForm(pPkg, pattern);
            } else {
                ServiceQuery.getInstance().queryPattern(cardId, 0, new ServiceQuery.ISrvQueryNotifyCallbk() {
                    @Override
                    public void onEvent(int type, Object param) {
                        if (type == 103) {
                            Pattern p = (Pattern) param;
                            if (p != null) {
                                onMessageRecvTime(System.currentTimeMillis(), false);
                                onOrderForm(pPkg, p);
                            }
                        } else {
                            LogMgr.getInstance().e(TAG, "No pattern found.");
                        }
                    }
                });
            }
        } else if (msg.what == MESSAGE_ON_MSG_POSITIONING_CLICKED) {
        } else if (msg.what == MESSAGE_SEND_POSITION) {
        } else if (msg.what == MESSAGE_ON_XMPP_BLOCK_POSITION) {
            onMessageRecvTime(System.currentTimeMillis(), false);
            String content = "" + msg.obj;
            onPosition(content, false);
        } else if (msg.what == MESSAGE_ON_XMPP_MSG_RECEIPT) {
            // A receipt clears both status indicators on the bubble tagged with this id, and a
            // failure shows its failed mark. An id with no tagged bubble is ignored.
            String id = "" + msg.obj;
            View view = mView.findViewById(R.id.activity_talk_messages).findViewWithTag(id);
            if (view != null) {
                handleMessageStatusChange(view, true);
            }
        } else if (msg.what == MESSAGE_ON_MSG_SEND_FAILED) {
            String id = "" + msg.obj;
            View view = mView.findViewById(R.id.activity_talk_messages).findViewWithTag(id);
            if (view != null) {
                handleMessageStatusChange(view, false);
            }
        } else if (msg.what == MESSAGE_ON_MSG_RESEND) {
            // Shows the resend dialog for the tapped bubble.
            TalkImpView impView = (TalkImpView) msg.obj;
            mResendMsgDialog.show(impView);
        } else if (msg.what == MESSAGE_ON_MSG_RESEND_CONFIRMED) {
            // Status 16 takes the re-upload path, where the file is uploaded again on a new
            // thread. Any other status resends the stored package at once with a fresh send time.
            // In both cases the failed mark is hidden first.
            TalkImpView impView = (TalkImpView) msg.obj;
            if (impView == null) {
                return false;
            }
            NormalXMPPPackage pkg = impView.getPkg();
            if (pkg == null) {
                Toast.makeText(getActivity(), "操作失败", Toast.LENGTH_SHORT).show();
                return false;
            }
            impView.setTimer();
            int status = impView.getStatus();
            if (status == 16) {
                // 隐藏叹号
                View failIcon = impView.getView().findViewById(R.id.talk_status_failed);
                if (failIcon != null) {
                    failIcon.setVisibility(View.INVISIBLE);
                }

                if (impView instanceof TalkSpeechView) {
                    new Thread() {
                        public void run() {
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                            try {
                                // Speech files go to a /voice/ directory named with the current
                                // yyyyMMdd date. Success is posted as
                                // MESSAGE_UPLOAD_SPEECH_SUCCESS with the remote path and the
                                // recognized text.
                                String path = ((TalkSpeechView) impView).getSpeechPath();
                                String speech = ((TalkSpeechView) impView).getSpeechContent();
                                // 上传到FTP
                                String httpPath = FTPUploadClient.getInstance().upload("/voice/" + sdf.format(new Date()), path);
                                Log.i("FTPUploadClient", httpPath + "path=" + path + "speech" + speech);

                                Message msg = new Message();
                                msg.what = MESSAGE_UPLOAD_SPEECH_SUCCESS;
                                msg.obj = impView.getPkg();

                                Bundle bundle = new Bundle();
                                bundle.putString("httpPath", httpPath);
                                bundle.putString("speech", speech);
                                msg.setData(bundle);

                                mHandler.sendMessage(msg);
                            } catch (Exception e) {
                                e.printStackTrace();
                                // 如果语音识别出来的内容不为空，则只发送识别出的文本
                                if (!TextUtils.isEmpty(((TalkSpeechView) impView).getSpeechContent())) {
                                    Message msg = new Message();

                                    msg.what = MESSAGE_UPLOAD_SPEECH_SUCCESS;
                                    msg.obj = impView.getPkg();

                                    Bundle bundle = new Bundle();
                                    bundle.putString("httpPath", ""); // 文件上传FTP失败，path给空值
                                    bundle.putString("speech", ((TalkSpeechView) impView).getSpeechContent());
                                    msg.setData(bundle);

                                    mHandler.sendMessage(msg);
                                } else {
                                    // Without recognized text, the view is marked failed here, and
                                    // MESSAGE_UPLOAD_SPEECH_FAIL then updates the record and shows
                                    // the failed mark.
                                    impView.setStatus(HistoryPkg.MESSAGE_STATUS_UPLOAD_FAILED);

                                    Message msg = new Message();
                                    msg.what = MESSAGE_UPLOAD_SPEECH_FAIL;
                                    msg.obj = impView.getPkg();
                                    mHandler.sendMessage(msg);
                                }
                            }
                        }
                    }.start();
                } else if (impView instanceof TalkImageView) {
                    new Thread() {
                        public void run() {
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                            try {
                                // Images go to the same dated /voice/ directory. Success sends the
                                // package straight from this thread through onImageUploadSucceed,
                                // and failure posts MESSAGE_UPLOAD_IMAGE_FAIL.
                                String path = ((TalkImageView) impView).getLocalPath();
                                // 上传到FTP
                                String httpPath = FTPUploadClient.getInstance().upload("/voice/" + sdf.format(new Date()), path);

                                onImageUploadSucceed(httpPath, (TalkImageView) impView);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Message msg = new Message();
                                msg.what = MESSAGE_UPLOAD_IMAGE_FAIL;
                                msg.obj = impView;
                                mHandler.sendMessage(msg);
                            }
                        }
                    }.start();
                }
            } else {
                // The package is resent as stored, with only its send time refreshed before
                // sendPkg.
                pkg.setSendTime(System.currentTimeMillis());

                View failIcon = impView.getView().findViewById(R.id.talk_status_failed);
                if (failIcon != null) {
                    failIcon.setVisibility(View.INVISIBLE);
                }

                sendPkg(pkg);
            }
        } else if (msg.what == MESSAGE_ON_XMPP_MSG) {
            // Parses an XMPP package and stamps its receive time. Text, link, image and mixed
            // responses each get a bubble and a received history record. Form responses return
            // here without drawing, and unknown types fall through to return true.
            String content = (String) msg.obj;
            AbsXMPPPackage pkg = mAnalysiser.Analysis(content);
            pkg.setReceiveTime(System.currentTimeMillis());
            LogMgr.getInstance().i(TAG, "OnMessage:" + pkg.getPkgType());
            if (pkg.getPkgType().equals("[SESSION]TxtRes")) {
                NormalXMPPPackage nPkg = (NormalXMPPPackage) pkg;
                LogMgr.getInstance().i(TAG, "OnText:" + nPkg.getContent());
                onText(nPkg.getContent(), nPkg.getPkgSeqId());

                AllInformation.getInstance().onHistory(new HistoryPkg(nPkg.getReceiveTime(), HistoryPkg.TYPE_TEXT,
                        HistoryPkg.DIRECTION_RECEIVED, nPkg.getContent(), HistoryPkg.MESSAGE_STATUS_RECEIVED, nPkg.getPkgSeqId()));
            } else if (pkg.getPkgType().equals("[SESSION]UrlRes")) {
                NormalXMPPPackage nPkg = (NormalXMPPPackage) pkg;
                LogMgr.getInstance().i(TAG, "OnUrl:" + nPkg.getContent());
                onUrl(nPkg.getContent(), nPkg.getPkgSeqId());

                AllInformation.getInstance().onHistory(new HistoryPkg(nPkg.getReceiveTime(), HistoryPkg.TYPE_URL,
                        HistoryPkg.DIRECTION_RECEIVED, nPkg.getContent(), HistoryPkg.MESSAGE_STATUS_RECEIVED, nPkg.getPkgSeqId()));
            } else if (pkg.getPkgType().equals("[SESSION]ImgRes")) {
                NormalXMPPPackage nPkg = (NormalXMPPPackage) pkg;
                LogMgr.getInstance().i(TAG, "OnImage:" + nPkg.getContent());
                onImage(nPkg.getContent(), nPkg.getPkgSeqId());

                AllInformation.getInstance().onHistory(new HistoryPkg(nPkg.getReceiveTime(), HistoryPkg.TYPE_IMAGE,
                        HistoryPkg.DIRECTION_RECEIVED, nPkg.getContent(), HistoryPkg.MESSAGE_STATUS_RECEIVED, nPkg.getPkgSeqId()));
            } else if (pkg.getPkgType().equals("[SESSION]TxtImgRes")) {
                NormalXMPPPackage nPkg = (NormalXMPPPackage) pkg;
                LogMgr.getInstance().i(TAG, "OnMix:" + nPkg.getContent());
                onMix(nPkg.getContent(), false, nPkg.getPkgSeqId());

                AllInformation.getInstance().onHistory(new HistoryPkg(nPkg.getReceiveTime(), HistoryPkg.TYPE_MIX,
                        HistoryPkg.DIRECTION_RECEIVED, nPkg.getContent(), HistoryPkg.MESSAGE_STATUS_RECEIVED, nPkg.getPkgSeqId()));
            } else if (pkg.getPkgType().equals("[SESSION]NormalFormRes")) {
                return true;
            } else if (pkg.getPkgType().equals("[SESSION]OrderFormRes")) {
                return true;
            }
        }
        return true;
    }

    /**
     * Downloads a received speech file on a new thread, into a file named with the current
     * milliseconds. On success the package content becomes the local path; on failure it keeps the
     * remote path. Both outcomes are posted to mHandler, so the bubble is drawn on the main
     * looper.
     */
    private void onXmppSpeechDownload(final String path, final NormalXMPPPackage pkg) {
        new Thread() {
            public void run() {
                super.run();
                try {
                    Log.d(TAG, "onXmppSpeechDownload() : path = " + path);
                    String filepath = FTPUploadClient.getInstance().downLoad(getActivity(), path, "/voice_" + System.currentTimeMillis());
                    Log.d(TAG, "onXmppSpeechDownload() : filepath = " + filepath);
                    pkg.setContent(filepath);
                    Message msg = new Message();
                    msg.what = MESSAGE_ON_SPEEPCH_DOWNLOAD_SUCCESS;
                    msg.obj = pkg;
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = MESSAGE_ON_SPEEPCH_DOWNLOAD_FAILD;
                    msg.obj = pkg;
                    mHandler.sendMessage(msg);
                }

            }

        }.start();
    }


    /**
     * Needs both indicators, so a bubble lacking either is left alone. Success hides both, while
     * failure shows the failed mark and leaves the sending indicator as it was.
     */
    private void handleMessageStatusChange(View view, boolean succeed) {
        View statusSending = view.findViewById(R.id.talk_status_sending);
        View statusFailed = view.findViewById(R.id.talk_status_failed);
        if (statusSending != null && statusFailed != null) {
            if (succeed) {
                statusSending.setVisibility(View.INVISIBLE);//已接收 图标
                statusFailed.setVisibility(View.INVISIBLE);
            } else {
                statusFailed.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Reads all stored patterns through a new manager and returns the first whose card id and
     * version both match. A failed read leaves the list empty, so the result is null and callers
     * fall back to a remote query.
     */
    private Pattern getPatternById(String cardId, int version) {
        PatternSerializableManager manager
                = new PatternSerializableManager(Smart360Application.instance);
        ArrayList<Pattern> patterns = new ArrayList<Pattern>();
        try {
            patterns = manager.queryPatterns();
        } catch (Exception e) {
            e.printStackTrace();
        }

        for (Pattern pattern : patterns) {
            if (pattern.getCardId().equals(cardId)
                    && pattern.getVersion() == version) {
                return pattern;
            }
        }

        return null;
    }

    /**
     * Stops the spinner at once, then draws more history synchronously on the main thread.
     */
    public void onRefresh() {
        mSwipeLayout.setRefreshing(false);
        Log.i(TAG, "onRefresh() : enter");

        loadMoreHistory();
    }

    //获取事务消息推送
    public void getPushMessage(final String message) {
        // Shows one pushed message. A message containing both http and ftp anywhere is treated as
        // a speech link. It gets a left speech bubble with a new package and a record with status
        // 10, but no time tip. Anything else becomes a left text bubble with the fixed id 1, with
        // a time tip appended after it. Its received text record takes its time and sequence id
        // from a client package built just for that.
        Log.i(TAG, "getPushMessage() : message = " + message);
        if (message.contains("http") && message.contains("ftp")) {
            Log.i(TAG, "getPushMessage() : tag 01");
            NormalXMPPPackage speechpkg = new NormalXMPPPackage();
            TalkXmppSpeechView text = (TalkXmppSpeechView) mFactory.getView(TalkListViewFactory.TalkType.TALK_SPEECH_LEFT, mHandler, speechpkg.getPkgSeqId(), speechpkg);
            text.setSpeechHasPlayed(false);
            text.setSpeechPath(message);
            addMessage(text.getView());
            text.setPkg(speechpkg);
            // 保存到历史
            AllInformation.getInstance().onHistory(
                    new HistoryPkg(System.currentTimeMillis(), HistoryPkg.TYPE_XMPP_SPEECH,
                            HistoryPkg.DIRECTION_RECEIVED, message, 10, speechpkg.getPkgSeqId()));
        } else {
            Log.i(TAG, "getPushMessage() : tag 02");
            NormalXMPPPackage textpkg = ClientPkgManager.getClientNormalPkg("[SESSION]TxtReq");
            textpkg.setContent(message);
            // 文本消息显示到界面
            TalkTextView text = (TalkTextView) mFactory.getView(TalkListViewFactory.TalkType.TALK_TEXT_LEFT, mHandler, "1", null);
            text.setTextContent(message);
            addMessage(text.getView());

            onMessageRecvTime(System.currentTimeMillis(), false);

            // 保存到历史
            AllInformation.getInstance().onHistory(new HistoryPkg(textpkg.getSendTime(), HistoryPkg.TYPE_TEXT,
                    HistoryPkg.DIRECTION_RECEIVED, message, HistoryPkg.MESSAGE_STATUS_RECEIVED, textpkg.getPkgSeqId(), mAnalysiser.NormalToString(textpkg)));

        }
    }

    /*
     * 发送测试消息
     */
    private void sendTest() {
        // Sends a fixed media-control stop command as a text message to the selected box, over the
        // same endpoint as sendTextMessage. It adds no bubble or history record, and an OK answer
        // triggers nothing further.
        new Thread() {
            public void run() {
                // 参数JsonObject
                JSONObject object = new JSONObject();
                try {
                    object.put("osType", "android");
                    object.put("protocolVersion", "2.0.0.0");
                    object.put("requestId", "" + System.currentTimeMillis());
                    object.put("userId", UserEntity.getInstance().getUserPhone());
                    object.put("appId", HttpPostJsonRequest.REQUEST_HEAD_APPID_VALUE);
                    object.put("robotId", HttpPostJsonRequest.REQUEST_HEAD_ROOTID_VALUE);
                    JSONObject contentObj = new JSONObject();

                    // 停止
                    contentObj.put("data", "<MediaControl>stop</MediaControl>");

                    contentObj.put("encrypt", false);
                    contentObj.put("inputTxt", "");
                    contentObj.put("msgType", "text");
                    contentObj.put("toUserId", BoxEntity.getInstance().getSelBoxSN());
                    contentObj.put("userId", UserEntity.getInstance().getUserPhone());
                    contentObj.put("userName", "");
                    object.put("content", contentObj);
                } catch (JSONException jse) {
                    Log.e(TAG, "sendTest() : JSONException = " + jse);
                } catch (Exception e) {
                    Log.e(TAG, "sendTest() : Exception = " + e);
                }
                Log.i(TAG, "sendTest() : object.toString() = " + object.toString());
                saveFile(object.toString());
                OkHttpClient okHttpClient = new OkHttpClient();
                MediaType JSON = MediaType.parse("application/json; charset=utf-8");
                RequestBody requestBody = RequestBody.create(JSON, object.toString());
                Request request = new Request.Builder()
                        .url("http://message.example:9134/open-api/testSendMessage")
                        .addHeader("nonce", mNonce)
                        .addHeader("createdTime", mCreatedTime)
                        .addHeader("key", mKey)
                        .addHeader("privateKey", mPrivateKey)
                        .post(requestBody)
                        .build();
                Call call = okHttpClient.newCall(request);
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.i(TAG, "sendTest().onFailure() : exception = " + e.toString());
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String res = response.body().string();
                        Log.i(TAG, "sendTest().onResponse() : res = " + res);
                        try {
                            JSONObject object = new JSONObject(res);
                            String statusCode = object.getString("statusCode");
                            Log.i(TAG, "sendTest().onResponse() : statusCode = " + statusCode);
                            if ("OK".equalsIgnoreCase(statusCode)) {

                            }
                        } catch (JSONException jse) {
                            Log.i(TAG, "sendTest().onResponse() : JSONException = " + jse);
                        } catch (Exception e) {
                            Log.i(TAG, "sendTest().onResponse() : Exception = " + e);
                        }
                    }
                });
            }
        }.start();
    }

}
