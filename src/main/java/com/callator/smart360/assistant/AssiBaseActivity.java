package com.callator.smart360.assistant;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callator.smart360.assistant.common.AssiContacts;
import com.callator.smart360.assistant.model.observer.IEngineObserver;
import com.callator.smart360.assistant.model.observer.ObserverFactory;
import com.callator.smart360.base.BaseActivity;
import com.callator.smart360.util.LogMgr;
import com.briroto.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Base for assistant screens. It listens for the self-unbind notice from creation to destruction
 * and finishes itself when the unbound box's serial number matches the one set through
 * setCurrBoxSN.
 */
public abstract class AssiBaseActivity extends BaseActivity {
	/**
	 * Stays null until setCurrBoxSN is called, and while it is null unbind notices never close
	 * this activity.
	 */
	private String mCurrBoxSN;

	/**
	 * The ImageView which in the right of title.
	 */
	protected ImageView titleRightBtn = null;
	/**
	 * The id of ImageView which in the right of title.
	 */
	final static protected int TITLE_RIGHT_IMG_ID = R.id.title_right_img;
	/**
	 * The TextView which in the right of title.
	 */
	protected TextView mTitleRightTxv = null;
	/**
	 * The id of TextView which in the right of title.
	 */
	final static protected int TITLE_RIGHT_TXV_ID = R.id.title_right_tv_btn;
	/**
	 * The LinearLayout which in the right of title.
	 */
	protected LinearLayout mTitleRightParent = null;
	/**
	 * The id of LinearLayout which in the right of title.
	 */
	final static protected int TITLE_RIGHT_PARENT_ID = R.id.title_right_parent;

	/**
	 * Set only by regFilter, so onDestroy unregisters only an observer that was actually
	 * registered.
	 */
	private boolean isRegister = false;
	/** The value of whether show progress dialog. The default value is true .*/
	private boolean isShowDialog = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Field initializers run before onCreate, so the observer passed here is already built.
		regFilter();
	}

	/**
	 * If do you want close current activity when you have to unbind the box, Please set current box sn for it.
	 * @param currBoxSN
	 */
	protected void setCurrBoxSN(String currBoxSN){
		this.mCurrBoxSN = currBoxSN;
	}

	/**
	 * Initialize the Titlebar with the right button.
	 * <p/>
	 * title_right_img is used as the right button, this method only sets its click listener.
	 *
	 * @param leftTitle  Left title.
	 * @param mainTitle  Main title.
	 */
	public void initTitleView(String leftTitle, String mainTitle) {
		initTitle(leftTitle, mainTitle);
		titleRightBtn = (ImageView) findViewById(R.id.title_right_img);
		// The listener is this activity, so its own click handler must tell title buttons apart by
		// view id. Visibility is left as the layout defines it.
		titleRightBtn.setOnClickListener(this);
	}

	/**
	 * Initialize the Titlebar with the right image button.
	 * <p/>
	 * title_right_img is used as the right button, it is shown with the given image.
	 *
	 * @param leftTitle  Left title.
	 * @param mainTitle  Main title.
	 * @param rightImg   Right image resource id.
	 */
	public void initTitleView(String leftTitle, String mainTitle, int rightImg) {
		initTitle(leftTitle, mainTitle);
		titleRightBtn = (ImageView) findViewById(R.id.title_right_img);
		titleRightBtn.setVisibility(View.VISIBLE);
		titleRightBtn.setImageResource(rightImg);
		titleRightBtn.setOnClickListener(this);
	}

	/**
	 * Initialize the Titlebar with the right TextView.
	 * <p/>
	 * title_right_tv_btn is used as the right button, it is shown with the given text.
	 *
	 * @param leftTitle  Left title.
	 * @param mainTitle  Main title.
	 * @param rightStr   Right string.
	 */
	public void initTitleView(String leftTitle, String mainTitle, String rightStr) {
		initTitle(leftTitle, mainTitle);
		mTitleRightTxv = (TextView) findViewById(R.id.title_right_tv_btn);
		mTitleRightTxv.setVisibility(View.VISIBLE);
		mTitleRightTxv.setText(rightStr);
		mTitleRightTxv.setOnClickListener(this);
	}

	/**
	 * Initialize the Titlebar with the right TextView and the right ImageView.
	 * <p/>
	 * title_right_parent is used as the right button, both the image and the text are shown.
	 *
	 * @param leftTitle     Left title.
	 * @param mainTitle     Main title.
	 * @param rightStr      Right string.
	 * @param rightImgResId Right ImageView's resource id.
	 */
	public void initTitleView(String leftTitle, String mainTitle, String rightStr, int rightImgResId) {
		initTitle(leftTitle, mainTitle);
		mTitleRightParent = (LinearLayout) findViewById(R.id.title_right_parent);
		// Only the parent gets the click listener, so the image and text act as one button.
		mTitleRightParent.setOnClickListener(this);

		titleRightBtn = (ImageView) findViewById(R.id.title_right_img);
		titleRightBtn.setVisibility(View.VISIBLE);
		// Sets the background, unlike the three-argument overload, which sets the image source.
		titleRightBtn.setBackgroundResource(rightImgResId);

		mTitleRightTxv = (TextView) findViewById(R.id.title_right_tv_btn);
		mTitleRightTxv.setVisibility(View.VISIBLE);
		mTitleRightTxv.setText(rightStr);
	}

	/** Show a progress dialog which only cannot cancel. */
	public void showCannotCancelProgressDialog(String str) {
		if (isShowDialog) {
			showProgressDialogCannotCancel(str);
		}
	}

	/** Show a progress dialog which only cannot cancel. */
	public void showCannotCancelProgressDialog(int resource) {
		if (isShowDialog) {
			showProgressDialogCannotCancel(resource);
		}
	}

	/** Show a progress dialog which only can cancel. */
	public void showCanCancelProgressDialog(String str) {
		if (isShowDialog) {
			showProgressDialogCanCancel(str);
		}
	}


	/** Show a progress dialog which only can cancel. */
	public void showCanCancelProgressDialog(int resource) {
		if (isShowDialog) {
			showProgressDialogCanCancel(resource);
		}
	}

	/**
	 * Subscribes to the self-unbind action only.
	 */
	private void regFilter() {
		List<String> actions = new ArrayList<String>();
		actions.add(AssiContacts.BoxAction.RET_ASK_SELF_UNBUNDED);
		ObserverFactory.objectSubject().registerObserver(
				observer, actions);
		isRegister = true;
	}

	@Override
	protected void onDestroy() {
		if (isRegister) {
			// Unregistered before super.onDestroy(), while the activity is still valid.
			ObserverFactory.objectSubject().unregisterObserver(observer);
		}
		super.onDestroy();
	}

	private IEngineObserver observer = new IEngineObserver(
			new WeakReference<Object>(this)) {
		@Override
		protected void onChanged(Object object) {
			// The subject must deliver an Intent here; any other object throws ClassCastException.
			Intent intent = (Intent) object;
			LogMgr.getInstance().i("AssiBaseActivity", "action = " + intent.getAction());
			if (intent.getAction().equals(AssiContacts.BoxAction.RET_ASK_SELF_UNBUNDED)) {
				String boxSN = intent.getStringExtra("KEY_BOX_INFO_SN");
				// Case-insensitive match. A missing serial-number extra, or an unset mCurrBoxSN,
				// never finishes the activity.
				if (boxSN != null && boxSN.equalsIgnoreCase(mCurrBoxSN)) {
					AssiBaseActivity.this.finish();
				}
			}
		}
	};

}
