package com.callator.smart360.assistant.view;

import android.content.Context;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.callator.smart360.assistant.devicemanager.SBDevice;
import com.briroto.R;

/**
 * The assistant's shared dialog. One instance shows one of several contents, each through its
 * show* method: a confirm dialog (title, message, ok/cancel), a spinner with a message, a bare
 * loading spinner, the box environment picker and the "add device" chooser of a room.
 */
public class NormalDialog extends AssiBaseDialog implements View.OnClickListener {

	/** The environments offered by the box environment picker, by item id. */
	private static final int[] AREA_ITEM_IDS = { R.id.dialog_list_area_myHome, R.id.dialog_list_area_company,
			R.id.dialog_list_area_ParentHome, R.id.dialog_list_area_WifeHome };
	private static final String[] AREA_NAMES = { "我家", "公司", "父母家", "岳父母家" };

	private String mTitle;
	private String mMessage;
	private String mOkText = "确定";
	private String mCancelText = "取消";

	private OnButtonOkListener mOkListener;
	private onButtonItemSelectListener mItemListener;
	private OnButtonAddSmartDeviceListener mAddSmartDeviceListener;
	private OnButtonAddInfraredDeviceListener mAddInfraredDeviceListener;
	private OnButtonAddRFDeviceListener mAddRfDeviceListener;

	private SBDevice mDevice;
	private String mControllerId;

	public NormalDialog(Context context) {
		super(context, R.style.MyDialog);
	}

	public NormalDialog(Context context, String title, String msg) {
		this(context);
		mTitle = title;
		mMessage = msg;
	}

	public NormalDialog(Context context, String title, String msg, String ok, String cancel) {
		this(context, title, msg);
		mOkText = ok;
		mCancelText = cancel;
	}

	public void setOnButtonOkListener(OnButtonOkListener listener) {
		mOkListener = listener;
	}

	public void setOnButtonItemListener(onButtonItemSelectListener listener) {
		mItemListener = listener;
	}

	public void setOnAddSmartDeviceListener(OnButtonAddSmartDeviceListener listener) {
		mAddSmartDeviceListener = listener;
	}

	public void setOnAddInfraredDeviceListener(OnButtonAddInfraredDeviceListener listener) {
		mAddInfraredDeviceListener = listener;
	}

	public void setOnAddRfDeviceListener(OnButtonAddRFDeviceListener listener) {
		mAddRfDeviceListener = listener;
	}

	/** The confirm dialog: title, message, ok and cancel. Ok closes it and calls the ok listener. */
	public void showNormalDialog() {
		setContentView(R.layout.assi_dialog_normal);
		setText(R.id.dialog_normal_title, mTitle);
		setText(R.id.dialog_normal_content, mMessage);
		setText(R.id.dialog_normal_btnSave, mOkText);
		setText(R.id.dialog_normal_btnCancel, mCancelText);
		findViewById(R.id.dialog_normal_btnSave).setOnClickListener(this);
		findViewById(R.id.dialog_normal_btnCancel).setOnClickListener(this);
		setCanceledOnTouchOutside(true);
		show();
	}

	/** A spinner with a message that a touch outside does not close (back still cancels it). */
	public void showCircleProgressDialog(String msg) {
		setContentView(R.layout.assi_dialog_circle_progress);
		setText(R.id.circle_dialog_title, msg);
		spin(R.id.circle_dialog_img);
		setCanceledOnTouchOutside(false);
		show();
	}

	/** A bare loading spinner. */
	public void showLoadingDialog() {
		setContentView(R.layout.assi_dialog_loading);
		spin(R.id.common_loading_animation);
		setCanceledOnTouchOutside(false);
		show();
	}

	/**
	 * The environment picker. A named environment goes to the item listener; "custom" cancels
	 * the dialog so that the caller lets the user type one.
	 */
	public void showConfigBoxAreaDialog() {
		setContentView(R.layout.assi_dialog_list_area);
		for (int i = 0; i < AREA_ITEM_IDS.length; i++) {
			findViewById(AREA_ITEM_IDS[i]).setOnClickListener(this);
		}
		findViewById(R.id.dialog_list_area_custom).setOnClickListener(this);
		findViewById(R.id.dialog_list_area_cancel).setOnClickListener(this);
		show();
	}

	/**
	 * The chooser of what to add to the room of dev: a smart (Wi-Fi) device, an infrared device
	 * through the room's controller (controllerId, null when the room has none) or, when hasRf,
	 * an RF device.
	 */
	public void showAddDeivceDialog(SBDevice dev, String controllerId, boolean hasRf) {
		mDevice = dev;
		mControllerId = controllerId;
		setContentView(R.layout.assi_dialog_add_device);
		findViewById(R.id.add_device_smart).setOnClickListener(this);
		findViewById(R.id.add_device_infrared).setOnClickListener(this);
		View rf = findViewById(R.id.add_device_rf);
		rf.setOnClickListener(this);
		rf.setVisibility(hasRf ? View.VISIBLE : View.GONE);
		setCanceledOnTouchOutside(true);
		show();
	}

	private void setText(int id, String text) {
		TextView tv = (TextView) findViewById(id);
		if (tv != null && text != null) {
			tv.setText(text);
		}
	}

	private void spin(int imageId) {
		ImageView iv = (ImageView) findViewById(imageId);
		if (iv != null) {
			iv.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.load_animation));
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		String roomId = mDevice == null ? null : mDevice.mRoomID;
		if (id == R.id.dialog_normal_btnSave) {
			dismiss();
			if (mOkListener != null) {
				mOkListener.onClick();
			}
		} else if (id == R.id.dialog_normal_btnCancel || id == R.id.dialog_list_area_custom
				|| id == R.id.dialog_list_area_cancel) {
			cancel();
		} else if (id == R.id.add_device_smart) {
			dismiss();
			if (mAddSmartDeviceListener != null) {
				mAddSmartDeviceListener.onButtonAddDevivceClick(roomId);
			}
		} else if (id == R.id.add_device_infrared) {
			dismiss();
			if (mAddInfraredDeviceListener != null) {
				mAddInfraredDeviceListener.onButtonAddDeviceClick(mDevice, mControllerId);
			}
		} else if (id == R.id.add_device_rf) {
			dismiss();
			if (mAddRfDeviceListener != null) {
				mAddRfDeviceListener.onButtonAddDeviceClick(roomId);
			}
		} else {
			for (int i = 0; i < AREA_ITEM_IDS.length; i++) {
				if (id == AREA_ITEM_IDS[i]) {
					if (mItemListener != null) {
						mItemListener.onButtonItemClick(AREA_NAMES[i]);
					} else {
						dismiss();
					}
				}
			}
		}
	}

	public interface OnButtonOkListener {
		void onClick();
	}

	public interface onButtonItemSelectListener {
		void onButtonItemClick(String value);
	}

	public interface OnButtonAddSmartDeviceListener {
		void onButtonAddDevivceClick(String roomID);
	}

	public interface OnButtonAddInfraredDeviceListener {
		void onButtonAddDeviceClick(SBDevice dev, String controllerId);
	}

	public interface OnButtonAddRFDeviceListener {
		void onButtonAddDeviceClick(String roomID);
	}
}
