/*
 * Shows incoming talk messages in a floating debug overlay. init inflates the overlay, adds it to
 * the WindowManager as a system alert window and creates the Handler. onMessage posts non-empty
 * strings to that Handler, whose handleMessage calls startDebug to display the raw text and its
 * pkgType and content fields. init must run before onMessage or startDebug, because both use
 * fields it sets, and release removes the overlay.
 */
package com.callator.smart360.o2o.talker;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.callator.smart360.Smart360Application;
import com.callator.smart360.util.LogMgr;
import com.briroto.R;

import org.json.JSONException;
import org.json.JSONObject;

public class SmackDebugManager implements Handler.Callback {

    /**
     * Holds the single instance that getInstance creates on first use.
     */
    public static SmackDebugManager self;

    private Handler mHandler;

    private View mView;

    private WindowManager mWindowManager;

    public static SmackDebugManager getInstance() {
        if (self == null) {
            self = new SmackDebugManager();
        }

        return self;
    }

    private SmackDebugManager() {}

    public void init() {
        mView = LayoutInflater.from(Smart360Application.instance).inflate(R.layout.talk_debug, null);

        mWindowManager = (WindowManager) Smart360Application.instance.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

        // The Handler binds to the looper of the thread calling init, so handleMessage and all
        // view updates run on that thread, which must have a looper.
        mHandler = new Handler(this);


        WindowManager.LayoutParams params = new WindowManager.LayoutParams();

        // The system alert window type lets the overlay float above other windows, which requires
        // the overlay permission on Android.
        params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        //params中FLAG需要包含：WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE。

        params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        params.format = PixelFormat.TRANSLUCENT;

        params.width = WindowManager.LayoutParams.WRAP_CONTENT;

        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        params.gravity = Gravity.CENTER;

        mWindowManager.addView(mView, params);

        // The close button toggles only the main panel between visible and gone; the overlay
        // itself stays attached.
        mView.findViewById(R.id.talk_debug_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View main = mView.findViewById(R.id.talk_debug_main);
                int visi = main.getVisibility();
                if (visi == View.VISIBLE) {
                    main.setVisibility(View.GONE);
                } else {
                    main.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    public void release() {
        // Skips removal when init never ran and the fields are still null.
        if (mWindowManager != null && mView != null) {
            mWindowManager.removeView(mView);
        }
    }

    public void startDebug(final String str) {
        TextView text1 = (TextView) mView.findViewById(R.id.talk_debug_1);
        TextView text2 = (TextView) mView.findViewById(R.id.talk_debug_2);
        TextView text3 = (TextView) mView.findViewById(R.id.talk_debug_3);

        text1.setText("onMessage: \n" + str);

        // Both fields start empty, so a JSON failure leaves their views showing earlier text; for
        // {"pkgType":"x"} the type view updates, getString then throws on content, and the content
        // view stays unchanged.
        String type = "";
        String content = "";

        try {
            JSONObject jobj = new JSONObject(str);

            type = jobj.getString("pkgType");
            content = jobj.getString("content");

        } catch (JSONException e) {
            e.printStackTrace();

            LogMgr.getInstance().e("XMPPDebugManager", "Json analyse failed. Check the protocol.");
        }

        if (!type.equals("")) {
            text2.setText("type: \n" + type);
        }

        if (!content.equals("")) {
            text3.setText("content: \n" + content);
        }
    }

    public void stopDebug() {}

    public void onMessage(final String message) {
        // Null or empty messages are dropped before reaching the Handler.
        if (message != null && !message.equals("")) {
            Message msg = new Message();
            // This what value must match the check in handleMessage, which ignores every other
            // value.
            msg.what = 10000;
            msg.obj = message;
            mHandler.sendMessage(msg);
        }
    }

    public Handler getHandler() {
        return mHandler;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 10000) {
            // "" + msg.obj turns the object into a string; returning true marks every message as
            // handled, including ignored ones.
            startDebug("" + msg.obj);
        }
        return true;
    }
}
