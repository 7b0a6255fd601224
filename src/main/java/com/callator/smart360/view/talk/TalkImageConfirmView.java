/*
 * Renders a chat bubble showing an image with a title and yes/no buttons, and sends the answer
 * back to the talk handler as a bare message code. The image can be set from a resource, a bitmap
 * or a URL, and each of these paths ends in resizeBackground, which stretches the background to
 * the measured height of the bubble body. URL loads through the image loader resize again when the
 * download completes. Tapping the image opens it full screen in ImageFloatActivity, and answering
 * hides both buttons.
 */
package com.callator.smart360.view.talk;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.callator.smart360.model.session.NormalXMPPPackage;
import com.briroto.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

public class TalkImageConfirmView extends TalkImpView implements
		View.OnClickListener, ImageLoadingListener {

	/**
	 * Chooses how loadImageUrl shows a remote image: into the ImageView through the image loader,
	 * or in the embedded WebView.
	 */
	public enum ImageLoadWay {
		IMAGE_LOADER, WEB_VIEW
	}

	private ImageView mImage = null;

	private Context mContext = null;
	private ImageView mBackground = null;

	public TalkImageConfirmView(View view, TalkDirection direction,
			Context context, Handler handler, String id, NormalXMPPPackage pkg) {
		super(view, direction, id, pkg, handler);
		mContext = context;
		mImage = (ImageView) view.findViewById(R.id.talk_image_confirm_image);
		mBackground = (ImageView) view.findViewById(R.id.talk_background);
		mImage.setOnClickListener(this);

		TextView title = (TextView) view
				.findViewById(R.id.talk_image_confirm_title);
		title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

		view.findViewById(R.id.talk_image_confirm_yes).setOnClickListener(this);
		view.findViewById(R.id.talk_image_confirm_no).setOnClickListener(this);
	}

	public void setImage(int resId) {
		mImage.setImageResource(resId);
		mImage.setOnClickListener(this);
		this.resizeBackground();
	}

	public void setImageBitmap(Bitmap bp) {
		mImage.setImageBitmap(bp);
		mImage.setOnClickListener(this);
		this.resizeBackground();
	}

	public void loadImageUrl(String url, ImageLoadWay way) {
		switch (way) {
		case IMAGE_LOADER:
			// The WebView is made invisible rather than gone, so it still takes its space in the
			// layout.
			this.getView().findViewById(R.id.talk_image_confirm_webview)
					.setVisibility(View.INVISIBLE);
			ImageLoader loader = ImageLoader.getInstance();
			// This view is the loading listener, so onLoadingComplete resizes the background once
			// the real image size is known.
			loader.displayImage(url, mImage, this);
			break;
		case WEB_VIEW:
			this.getView().findViewById(R.id.talk_image_confirm_webview)
					.setVisibility(View.VISIBLE);
			WebView wv = (WebView) this.getView().findViewById(
					R.id.talk_image_confirm_webview);
			wv.loadUrl(url);
			wv.setWebViewClient(new WebViewClient());
		}

		this.resizeBackground();
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.talk_image_confirm_image) {
			view.setDrawingCacheEnabled(true);
			// The full-screen view gets a snapshot of what the ImageView currently draws, handed
			// over through a static setter rather than the intent.
			Bitmap bm = view.getDrawingCache();
			ImageFloatActivity.setImageBitmap(bm);
			Intent intent = new Intent(mContext, ImageFloatActivity.class);
			mContext.startActivity(intent);
		} else if (view.getId() == R.id.talk_image_confirm_yes) {
			talkHandler
					.sendEmptyMessage(10006);
			// Hiding the buttons after the first answer means each bubble can send only one of the
			// two codes.
			this.disableButtons();
		} else if (view.getId() == R.id.talk_image_confirm_no) {
			talkHandler
					.sendEmptyMessage(10007);
			this.disableButtons();
		}
	}

	@Override
	protected void resizeBackground() {
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		this.getView().findViewById(R.id.talk_body_main).measure(w, h);
		int height = this.getView().findViewById(R.id.talk_body_main)
				.getMeasuredHeight();
		// The background is the unconstrained measured body height plus 20 px, e.g. a 180 px body
		// gives a 200 px background.
		int backHeight = height + 20;
		ViewGroup.LayoutParams param = this.mBackground.getLayoutParams();
		param.height = backHeight;
		this.mBackground.setLayoutParams(param);
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {

	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		this.resizeBackground();
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {

	}

	public void disableButtons() {
		this.getView().findViewById(R.id.talk_image_confirm_yes)
				.setVisibility(View.GONE);
		this.getView().findViewById(R.id.talk_image_confirm_no)
				.setVisibility(View.GONE);
		resizeBackground();
	}

}
