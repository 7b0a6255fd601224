/*
 * Base for chat bubble views. It wraps an inflated view, keeps the message id, package, direction
 * and a status value, and forwards taps on the failed-status icon to the talk handler as resend
 * requests. When the layout has that icon, a timer fires once within ten seconds of the package's
 * send time. If the sending indicator is then still shown and the failed one is not, the message
 * is stored as send-failed and the handler is told. Subclasses supply resizeBackground.
 */
package com.callator.smart360.view.talk;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.callator.smart360.model.session.NormalXMPPPackage;
import com.briroto.R;

import java.util.Timer;
import java.util.TimerTask;

public abstract class TalkImpView implements View.OnClickListener {

	public enum TalkDirection {
		DIRECTION_LEFT, DIRECTION_RIGHT
	}

	protected Handler talkHandler;

	private View mMainView = null;
	private ImageView mIcon = null;

	private TalkDirection mDirection;

	private String id = "";

	private NormalXMPPPackage mPkg = null;
	private int status = 0;

	public TalkImpView(View view, TalkDirection direction, String id,
			NormalXMPPPackage pkg, Handler handler) {
		mMainView = view;
		// The id is the view's plain tag and the package goes under a keyed tag, so either can be
		// read back from the view itself.
		mMainView.setTag(id);
		if (pkg != null)
			mMainView.setTag(R.id.talk_tag_xmpppkg, pkg);

		mIcon = (ImageView) view.findViewById(R.id.talk_icon);
		mDirection = direction;
		this.id = id;
		this.mPkg = pkg;
		talkHandler = handler;

		View resend = mMainView.findViewById(R.id.talk_status_failed);
		if (resend != null) {
			resend.setOnClickListener(this);
			this.initTimer();
		}
	}

	private Timer mTimer;

	private void initTimer() {
		if (this.mPkg == null
				&& this.getView().findViewById(R.id.talk_status_failed) == null) {
			return;
		}
		// time left until the send timeout, counted from the first send
		long lastTime = 10 * 1000;
		if (this.mPkg != null) {
			long sendTime = mPkg.getSendTime();
			long currentTime = System.currentTimeMillis();
			// E.g. a package sent 3 s ago waits 7 s. One sent 12 s ago gives -2000, and one with a
			// future send time gives more than 10000; both are reset to the full 10 s below.
			lastTime = 10 * 1000 - currentTime + sendTime;
		}
		if (lastTime < 0 || lastTime > 10 * 1000) {
			lastTime = 10 * 1000;
		}
		final Timer timer = new Timer();
		mTimer = timer;
		// The task cancels its own timer, so the timer thread ends after the single run;
		// onSchedule therefore runs on that thread, not the UI thread.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				timer.cancel();
				onSchedule();
			}
		}, lastTime);
	}

	/**
	 * Restarts the full ten-second timeout and cancels any pending one, so only the newest timer
	 * can report a failure.
	 */
	public void setTimer() {
		if (mTimer != null)
			mTimer.cancel();
		final Timer timer = new Timer();
		mTimer = timer;
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				timer.cancel();
				onSchedule();
			}
		}, 10 * 1000);
	}

	private void onSchedule() {
		View sendfail = this.getView().findViewById(R.id.talk_status_failed);
		View sending = this.getView().findViewById(R.id.talk_status_sending);
		if (sendfail != null && sending != null && id != null
				&& !id.equals("")) {
			if (sendfail.getVisibility() != View.VISIBLE
					&& sending.getVisibility() == View.VISIBLE) {
				// still sending after the timeout: mark the message as failed
				AllInformation.getInstance().updateMessageStatus(id,
						HistoryPkg.MESSAGE_STATUS_SEND_FAILED, null);
				Message msg = new Message();
				msg.what = TalkFragment.MESSAGE_ON_MSG_SEND_FAILED;
				msg.obj = id;
				talkHandler.sendMessage(msg);
			}
		}
	}

	public void setIcon(int resId) {
		mIcon.setImageResource(resId);
	}

	public void setIconBitmap(Bitmap bm) {
		mIcon.setImageBitmap(bm);
	}

	public TalkDirection getDirection() {
		return mDirection;
	}

	public View getView() {
		return mMainView;
	}

	public String getId() {
		return id;
	}

	public void setPkg(NormalXMPPPackage pkg) {
		mPkg = pkg;
	}

	public NormalXMPPPackage getPkg() {
		return mPkg;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getStatus() {
		return this.status;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.talk_status_failed) {
			Message message = new Message();
			message.what = TalkFragment.MESSAGE_ON_MSG_RESEND;
			message.obj = this;
			talkHandler.sendMessage(message);
		}
	}

	protected abstract void resizeBackground();
}
