/*
 * Lets the user choose how they are related to the child, or enter a custom name, and returns that
 * choice to the calling activity. Twelve preset views form a single-choice group: a tap first
 * resets all twelve to the normal style, then highlights the tapped one and stores its label in
 * mIdentifyType. The "next" view returns the stored label as extra "identifyType" with result code
 * 1. The "custom" view opens a dialog whose non-empty text is returned the same way at once. Back
 * finishes without setting a result.
 */
package com.callator.smart360.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briroto.R;

public class ChatIdentifyActivity extends Activity implements View.OnClickListener {
    private final String TAG = "[ChatIdentify]";

    private Context mContext;

    private RelativeLayout mBackBtn;

    private TextView mMotherTxt;
    private TextView mFatherTxt;
    private TextView mMotherFTxt;
    private TextView mFatherFTxt;
    private TextView mMotherMTxt;
    private TextView mFatherMTxt;
    private TextView mMotherBTxt;
    private TextView mFatherBTxt;
    private TextView mMotherSTxt;
    private TextView mFatherSTxt;
    private TextView mBrotherTxt;
    private TextView mSisterTxt;
    private TextView mCustomTxt;
    private TextView mNextBtn;

    /**
     * Holds the label that "next" returns. It starts as the mother label, so pressing next without
     * tapping any preset returns that value.
     */
    private String mIdentifyType = "妈妈";
    private String mEditString = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_identify_activity);

        mContext = this;

        initView();
    }

    /**
     * Binds the back view, the twelve preset views, custom and next, and points every click at
     * onClick. Each of these ids must exist in chat_identify_activity, or the setOnClickListener
     * call after its lookup fails.
     */
    private void initView() {
        mBackBtn = (RelativeLayout) findViewById(R.id.back_btn);
        mBackBtn.setOnClickListener(this);

        mMotherTxt  = (TextView) findViewById(R.id.mother);
        mMotherTxt.setOnClickListener(this);

        mFatherTxt = (TextView) findViewById(R.id.father);
        mFatherTxt.setOnClickListener(this);

        mMotherFTxt = (TextView) findViewById(R.id.mother_f);
        mMotherFTxt.setOnClickListener(this);

        mFatherFTxt = (TextView) findViewById(R.id.father_f);
        mFatherFTxt.setOnClickListener(this);

        mMotherMTxt = (TextView) findViewById(R.id.mother_m);
        mMotherMTxt.setOnClickListener(this);

        mFatherMTxt = (TextView) findViewById(R.id.father_m);
        mFatherMTxt.setOnClickListener(this);

        mMotherBTxt = (TextView) findViewById(R.id.mother_b);
        mMotherBTxt.setOnClickListener(this);

        mFatherBTxt = (TextView) findViewById(R.id.father_b);
        mFatherBTxt.setOnClickListener(this);

        mMotherSTxt = (TextView) findViewById(R.id.mother_s);
        mMotherSTxt.setOnClickListener(this);

        mFatherSTxt = (TextView) findViewById(R.id.father_s);
        mFatherSTxt.setOnClickListener(this);

        mBrotherTxt = (TextView) findViewById(R.id.brother);
        mBrotherTxt.setOnClickListener(this);

        mSisterTxt = (TextView) findViewById(R.id.sister);
        mSisterTxt.setOnClickListener(this);

        mCustomTxt = (TextView) findViewById(R.id.custom);
        mCustomTxt.setOnClickListener(this);

        mNextBtn = (TextView) findViewById(R.id.next);
        mNextBtn.setOnClickListener(this);
    }

    /**
     * The twelve preset branches differ only in the view they highlight and the label they store.
     * Custom and next both end the activity with result code 1; back ends it with no result set.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.back_btn) {
            // No setResult is called on this path, so the caller sees the activity's default
            // cancelled result.
            finish();
        } else if (id == R.id.mother) {
            // The reset must come before the highlight. Otherwise the earlier choice would stay
            // highlighted next to the new one, because recoverAllBtn is the only place that clears
            // a selection.
            recoverAllBtn();
            mMotherTxt.setTextColor(getResources().getColor(R.color.white));
            mMotherTxt.setBackgroundResource(R.drawable.identify_select);
            mIdentifyType = "妈妈";
        } else if (id == R.id.father) {
            recoverAllBtn();
            mFatherTxt.setTextColor(getResources().getColor(R.color.white));
            mFatherTxt.setBackgroundResource(R.drawable.identify_select);
            mIdentifyType = "爸爸";
        } else if (id == R.id.mother_f) {
            recoverAllBtn();
            mMotherFTxt.setTextColor(getResources().getColor(R.color.white));
            mMotherFTxt.setBackgroundResource(R.drawable.identify_select);
            mIdentifyType = "外公";
        } else if (id == R.id.father_f) {
            recoverAllBtn();
            mFatherFTxt.setTextColor(getResources().getColor(R.color.white));
            mFatherFTxt.setBackgroundResource(R.drawable.identify_select);
            mIdentifyType = "爷爷";
        } else if (id == R.id.mother_m) {
            recoverAllBtn();
            mMotherMTxt.setTextColor(getResources().getColor(R.color.white));
            mMotherMTxt.setBackgroundResource(R.drawable.identify_select);
            mIdentifyType = "外婆";
        } else if (id == R.id.father_m) {
            recoverAllBtn();
            mFatherMTxt.setTextColor(getResources().getColor(R.color.white));
            mFatherMTxt.setBackgroundResource(R.drawable.identify_select);
            mIdentifyType = "奶奶";
        } else if (id == R.id.mother_b) {
            recoverAllBtn();
            mMotherBTxt.setTextColor(getResources().getColor(R.color.white));
            mMotherBTxt.setBackgroundResource(R.drawable.identify_select);
            mIdentifyType = "舅舅";
        } else if (id == R.id.father_b) {
            recoverAllBtn();
            mFatherBTxt.setTextColor(getResources().getColor(R.color.white));
            mFatherBTxt.setBackgroundResource(R.drawable.identify_select);
            mIdentifyType = "叔叔";
        } else if (id == R.id.mother_s) {
            recoverAllBtn();
            mMotherSTxt.setTextColor(getResources().getColor(R.color.white));
            mMotherSTxt.setBackgroundResource(R.drawable.identify_select);
            mIdentifyType = "阿姨";
        } else if (id == R.id.father_s) {
            recoverAllBtn();
            mFatherSTxt.setTextColor(getResources().getColor(R.color.white));
            mFatherSTxt.setBackgroundResource(R.drawable.identify_select);
            mIdentifyType = "姑姑";
        } else if (id == R.id.brother) {
            recoverAllBtn();
            mBrotherTxt.setTextColor(getResources().getColor(R.color.white));
            mBrotherTxt.setBackgroundResource(R.drawable.identify_select);
            mIdentifyType = "哥哥";
        } else if (id == R.id.sister) {
            recoverAllBtn();
            mSisterTxt.setTextColor(getResources().getColor(R.color.white));
            mSisterTxt.setBackgroundResource(R.drawable.identify_select);
            mIdentifyType = "姐姐";
        } else if (id == R.id.custom) {
            final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
            final EditText editText = new EditText(this);
            // LengthFilter(5) stops typing past five characters, so the returned custom label is
            // at most five chars long.
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
            builder.setView(editText);
            // A null listener on the negative button still closes the dialog, leaving
            // mIdentifyType and the screen unchanged.
            builder.setNegativeButton("取消", null);
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Empty input is ignored: the dialog closes but the activity stays open with
                    // the earlier selection. Text of only spaces is not empty here and is returned
                    // as typed.
                    boolean isEmpty = editText.getText().toString().isEmpty();
                    if (!isEmpty)
                    {
                        mIdentifyType = editText.getText().toString();
                        Intent intent = new Intent();
                        intent.putExtra("identifyType", mIdentifyType);
                        // Uses the same extra key and result code as next, so the caller handles a
                        // custom label and a preset label the same way.
                        setResult(1, intent);

                        finish();
                    }
                }
            });
            builder.show();
        } else if (id == R.id.next) {
            // Returns the last preset label tapped, or the initial mother label, even if a custom
            // dialog was opened and cancelled.
            Intent intent = new Intent();
            intent.putExtra("identifyType", mIdentifyType);
            setResult(1, intent);

            finish();
        }
    }

    /**
     * Sets every one of the twelve preset views back to black text and the normal background. The
     * custom and next views are not touched, because they are never highlighted.
     */
    private void recoverAllBtn() {
        mMotherTxt.setTextColor(getResources().getColor(R.color.black));
        mMotherTxt.setBackgroundResource(R.drawable.identify_normal);
        mFatherTxt.setTextColor(getResources().getColor(R.color.black));
        mFatherTxt.setBackgroundResource(R.drawable.identify_normal);
        mMotherFTxt.setTextColor(getResources().getColor(R.color.black));
        mMotherFTxt.setBackgroundResource(R.drawable.identify_normal);
        mFatherFTxt.setTextColor(getResources().getColor(R.color.black));
        mFatherFTxt.setBackgroundResource(R.drawable.identify_normal);
        mMotherMTxt.setTextColor(getResources().getColor(R.color.black));
        mMotherMTxt.setBackgroundResource(R.drawable.identify_normal);
        mFatherMTxt.setTextColor(getResources().getColor(R.color.black));
        mFatherMTxt.setBackgroundResource(R.drawable.identify_normal);
        mMotherBTxt.setTextColor(getResources().getColor(R.color.black));
        mMotherBTxt.setBackgroundResource(R.drawable.identify_normal);
        mFatherBTxt.setTextColor(getResources().getColor(R.color.black));
        mFatherBTxt.setBackgroundResource(R.drawable.identify_normal);
        mMotherSTxt.setTextColor(getResources().getColor(R.color.black));
        mMotherSTxt.setBackgroundResource(R.drawable.identify_normal);
        mFatherSTxt.setTextColor(getResources().getColor(R.color.black));
        mFatherSTxt.setBackgroundResource(R.drawable.identify_normal);
        mBrotherTxt.setTextColor(getResources().getColor(R.color.black));
        mBrotherTxt.setBackgroundResource(R.drawable.identify_normal);
        mSisterTxt.setTextColor(getResources().getColor(R.color.black));
        mSisterTxt.setBackgroundResource(R.drawable.identify_normal);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
