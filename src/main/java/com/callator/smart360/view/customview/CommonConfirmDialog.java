/*
 * Shows a confirmation dialog with a title and a content text, sized to a fraction of the screen
 * width, and hands both button clicks to the hosting activity. The show(title, content) method
 * stores the texts, lets Dialog.show() run onCreate on the first show, and then writes the texts
 * onto the views. The constructor's context must be a BaseActivity, because onCreate casts it to
 * read the screen width and to act as the click listener.
 */
package com.callator.smart360.view.customview;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callator.smart360.base.BaseActivity;
import com.briroto.R;

/**
 * 确认对话框
 */

public class CommonConfirmDialog extends Dialog {
    /**
     * Holds the hosting activity, which onCreate casts to BaseActivity for both the width and the
     * click handling.
     */
    private Context mContext;

    private String title;
    private String content;

    public CommonConfirmDialog(Context context) {
        super(context, R.style.MyDialog);
        mContext = context;
    }

    /**
     * Set before super.show() because onCreate reads them on the first show; onCreate runs only
     * then, so the texts are set again after it for later shows.
     */
    public void show(String title, String content) {
        this.title = title;
        this.content = content;
        super.show();
        ((TextView) findViewById(R.id.dialog_common_confirm_title_tv)).setText("" + this.title);
        ((TextView) findViewById(R.id.dialog_common_confirm_content_tv)).setText("" + this.content);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_common_confirm);

        //调整mainLayout的layoutParams
        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.dialog_common_confirm_main_layout);
        ViewGroup.LayoutParams params = mainLayout.getLayoutParams();
        // Multiplying before dividing keeps the ratio from truncating to zero in integer
        // arithmetic. For example, a 1080 px screen gives 1080*504/720 = 756 px.
        params.width = ((BaseActivity) mContext).getScreenWidthPx() * 504/720;
        mainLayout.setLayoutParams(params);

        TextView titleTv = (TextView) findViewById(R.id.dialog_common_confirm_title_tv);
        TextView contentTv = (TextView) findViewById(R.id.dialog_common_confirm_content_tv);
        titleTv.setText("" + this.title);
        contentTv.setText("" + this.content);

        // Both buttons share the activity's listener, so the activity tells them apart by view id.
        // Nothing in this class dismisses the dialog.
        findViewById(R.id.dialog_common_confirm_btn).setOnClickListener((BaseActivity) mContext);
        findViewById(R.id.dialog_common_cancel_btn).setOnClickListener((BaseActivity) mContext);
    }
}
