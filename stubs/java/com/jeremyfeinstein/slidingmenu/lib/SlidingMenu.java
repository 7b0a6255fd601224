/*
 * Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib, not served by any registry):
 * only what HomeActivity calls. The menu ("behind" view) lies over the right or left edge of the content
 * and is shown or hidden by showMenu()/showContent(); a swipe from the edge opens it when the touch mode allows.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Opens the menu by making it visible over the content, with a black overlay at the fade alpha
 * that closes it on tap. Unlike the SlidingMenu library, nothing slides or animates, and an edge
 * swipe opens the menu at once.
 */
public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	private final FrameLayout mAbove;
	private final FrameLayout mBehind;
	private final View mFade;
	private int mMode = LEFT;
	private int mTouchModeAbove = TOUCHMODE_MARGIN;
	private int mBehindOffset;
	private float mFadeDegree;
	private float mDownX = -1;

	public SlidingMenu(Context context) {
		super(context);
		mAbove = new FrameLayout(context);
		mFade = new View(context);
		mFade.setBackgroundColor(Color.BLACK);
		mFade.setVisibility(View.GONE);
		mFade.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showContent();
			}
		});
		mBehind = new FrameLayout(context);
		mBehind.setVisibility(View.GONE);
		addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mFade, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setContent(View v) {
		mAbove.removeAllViews();
		mAbove.addView(v, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(View v) {
		mBehind.removeAllViews();
		mBehind.addView(v, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMode(int mode) {
		mMode = mode;
		layoutBehind();
	}

	/**
	 * The shadow and scroll-scale setters are ignored here, though the library draws a shadow
	 * beside the content and scrolls the menu at that scale.
	 */
	public void setShadowWidthRes(int resId) {
	}

	public void setShadowDrawable(int resId) {
	}

	public void setBehindOffsetRes(int resId) {
		mBehindOffset = getResources().getDimensionPixelSize(resId);
		layoutBehind();
	}

	public void setBehindScrollScale(float scale) {
	}

	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
		mFade.setAlpha(degree);
	}

	public void setTouchModeAbove(int mode) {
		mTouchModeAbove = mode;
	}

	public boolean isMenuShowing() {
		return mBehind.getVisibility() == View.VISIBLE;
	}

	public void showMenu() {
		mBehind.setVisibility(View.VISIBLE);
		mFade.setVisibility(mFadeDegree > 0 ? View.VISIBLE : View.GONE);
	}

	public void showContent() {
		mBehind.setVisibility(View.GONE);
		mFade.setVisibility(View.GONE);
	}

	public void toggle() {
		if (isMenuShowing()) {
			showContent();
		} else {
			showMenu();
		}
	}

	private void layoutBehind() {
		LayoutParams lp = (LayoutParams) mBehind.getLayoutParams();
		lp.gravity = mMode == RIGHT ? Gravity.RIGHT : Gravity.LEFT;
		lp.leftMargin = mMode == RIGHT ? mBehindOffset : 0;
		lp.rightMargin = mMode == RIGHT ? 0 : mBehindOffset;
		mBehind.setLayoutParams(lp);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (isMenuShowing() || mTouchModeAbove == TOUCHMODE_NONE) {
			return super.onInterceptTouchEvent(ev);
		}
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			int edge = getWidth() / 10;
			boolean atEdge = mMode == RIGHT ? ev.getX() > getWidth() - edge : ev.getX() < edge;
			mDownX = (mTouchModeAbove == TOUCHMODE_FULLSCREEN || atEdge) ? ev.getX() : -1;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && mDownX >= 0) {
			float dx = ev.getX() - mDownX;
			if (mMode == RIGHT ? dx < -getWidth() / 5f : dx > getWidth() / 5f) {
				mDownX = -1;
				showMenu();
				return true;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}
}
