/*
 * Renders an image chat bubble, sent or received, that can show a resource, a bitmap or a URL
 * image, toggle a sending indicator and open the picture full screen on tap. A bitmap is kept for
 * the full-screen view, cut to at most 4000 rows, while a separately cropped copy is shown in the
 * bubble. Clicks on the failed-status icon, registered by the base constructor, are turned into
 * resend requests for the talk handler. localPath is only stored and returned here.
 */
package com.callator.smart360.view.talk;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.callator.smart360.model.session.NormalXMPPPackage;
import com.briroto.R;
import com.nostra13.universalimageloader.core.ImageLoader;

public class TalkImageView extends TalkImpView implements View.OnClickListener {
	private ImageView mImage = null;

	private Context mContext = null;

	private View mBackground = null;

	private Bitmap mBitmap = null;

	private String localPath = "";

	public TalkImageView(View view, TalkDirection direction, Context context,
			Handler handler, String id, NormalXMPPPackage pkg) {
		super(view, direction, id, pkg, handler);
		mContext = context;
		mImage = (ImageView) view.findViewById(R.id.talk_image_right_image);
		mImage.setOnClickListener(this);
		mBackground = view.findViewById(R.id.talk_background);
	}

	public void setImage(int resId) {
		mImage.setImageResource(resId);
		mImage.setOnClickListener(this);
		this.resizeBackground();
	}

	public void setImageBitmap(Bitmap bp) {
		mBitmap = bp;
		// The kept copy is limited to the top 4000 rows, e.g. a 1000×6000 bitmap is kept as
		// 1000×4000.
		if (mBitmap.getHeight() > 4000) {
			mBitmap = Bitmap.createBitmap(bp, 0, 0, bp.getWidth(), 4000);
		}
		int width = bp.getWidth();
		int height = bp.getHeight();
		// The displayed copy is taken from the bitmap passed in and cut to at most 1.5 times its
		// width, e.g. 400×900 becomes 400×600.
		if (height > 1.5 * width) {
			height= (int) (width * 1.5);
		}
		Bitmap imageres = Bitmap.createBitmap(bp, 0, 0, width, height, null, false);
		
		mImage.setImageBitmap(imageres);
		mImage.setOnClickListener(this);

		ImageView animation = (ImageView) this.getView().findViewById(
				R.id.common_loading_animation);
		// Only layouts that contain the loading animation start it.
		if (animation != null) {
			AnimationDrawable animDrawable = (AnimationDrawable) animation
					.getBackground();
			animDrawable.start();
		}
	}
	
	public void setImageUrl(String url) {
		if (!TextUtils.isEmpty(url)) {
			ImageLoader.getInstance().displayImage(url, mImage);
		}
	}

	@Override
	public void onClick(View view) {
		// This sends the same resend request as the base class; this override replaces the base
		// onClick, so the failed icon must be handled here too.
		if (view.getId() == R.id.talk_status_failed) {
			Message message = new Message();
			message.what = TalkFragment.MESSAGE_ON_MSG_RESEND;
			message.obj = this;
			talkHandler.sendMessage(message);
		} else if (view.getId() == R.id.talk_image_right_image) {
			// The kept bitmap is preferred; URL or resource images have none, so a drawing-cache
			// snapshot of the ImageView is used instead.
			if (mBitmap != null) {
				ImageFloatActivity.setImageBitmap(mBitmap);
				Intent intent = new Intent(mContext, ImageFloatActivity.class);
				mContext.startActivity(intent);
			} else {
				view.setDrawingCacheEnabled(true);
				Bitmap bm = view.getDrawingCache();
				ImageFloatActivity.setImageBitmap(bm);
				Intent intent = new Intent(mContext, ImageFloatActivity.class);
				mContext.startActivity(intent);
			}
		}
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public String getLocalPath() {
		return this.localPath;
	}

	@Override
	protected void resizeBackground() {
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		this.getView().findViewById(R.id.talk_image_right_image)
				.measure(w, h);
		int height = this.getView().findViewById(R.id.talk_image_right_image)
				.getMeasuredHeight();
		int width = this.getView().findViewById(R.id.talk_image_right_image)
				.getMeasuredWidth();
		int actualwidth = 200;
		// The image is scaled to a fixed 200 px width, keeping its aspect ratio, e.g. a measured
		// 400×300 image gives 150 px. The background gets the 200 px width and 12 px of extra
		// height, so 162 px.
		int actualHeight = height * actualwidth / width;

		int backHeight = actualHeight + 12;
		ViewGroup.LayoutParams param = this.getView()
				.findViewById(R.id.talk_image_right_layout).getLayoutParams();
		param.height = actualHeight;
		this.getView().findViewById(R.id.talk_image_right_layout)
				.setLayoutParams(param);
		param = this.mBackground.getLayoutParams();
		param.width = actualwidth;
		param.height = backHeight;
		this.mBackground.setLayoutParams(param);
	}

	public void setLoading(boolean loading) {
		if (loading) {
			this.getView().findViewById(R.id.talk_status_sending)
					.setVisibility(View.VISIBLE);
		} else {
			this.getView().findViewById(R.id.talk_status_sending)
					.setVisibility(View.GONE);
		}
	}

}
