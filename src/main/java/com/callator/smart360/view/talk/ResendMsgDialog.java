/*
 * Shows a confirm-or-cancel dialog for resending a failed chat message. show(view) records which
 * message view is concerned. A confirm tap posts that view to the talk handler as a
 * resend-confirmed message, while cancel only closes the dialog.
 */
package com.callator.smart360.view.talk;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.callator.smart360.view.HomeActivity;
import com.briroto.R;

public class ResendMsgDialog extends Dialog implements
		View.OnClickListener {
	private Context mContext;
	private TalkImpView impView;
	private Handler talkHandler;
	public ResendMsgDialog(Context context,Handler handler) {
		super(context,R.style.MyDialog);
		mContext = context;
		talkHandler = handler;
	}

	
	/**
	 * The view is stored after super.show(), but it is read only in onClick, so a tap sees the
	 * view of the latest show call.
	 */
	public void show(TalkImpView view){
		super.show();
		impView = view;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_resend_message);
		LinearLayout mainLayout = (LinearLayout) findViewById(R.id.dialog_resend_confirm_main_layout);
  		ViewGroup.LayoutParams params = mainLayout.getLayoutParams();
  		// Dialog width is 504/720 of the screen width, e.g. 504 px on a 720 px screen and 756 px
  		// on a 1080 px screen; the context must be a HomeActivity or this cast throws.
  		params.width = ((HomeActivity)mContext).getScreenWidthPx() * 504 / 720;
  		mainLayout.setLayoutParams(params);
		findViewById(R.id.dialog_resend_confirm_btn).setOnClickListener(this);
		findViewById(R.id.dialog_resend_cancel_btn).setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.dialog_resend_confirm_btn) {
			Message msg = new Message();
			// resend request for the failed message
			msg.what = TalkFragment.MESSAGE_ON_MSG_RESEND_CONFIRMED;
			msg.obj = impView;
			talkHandler.sendMessage(msg);
			dismiss();
		} else if (viewId == R.id.dialog_resend_cancel_btn) {
			dismiss();
		}

	}


}
