/*
 * Places tag TextViews in rows that wrap, styling each tag by its position in the group, so
 * colours and sizes repeat in cycles. add builds the tags. onMeasure runs a row-wrapping pass to
 * find the height, and the width when it is not exact. onLayout repeats the same pass to place the
 * tags. Both passes must break rows the same way, or tags would overlap or be clipped. Tapping a
 * tag hands its trimmed text to the listener.
 */
package com.callator.smart360.assistant.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A cloud of text tags (e.g. the search history) flowing left to right and wrapping to new rows.
 * Tags cycle through a few colours and sizes so that the cloud looks scattered. Tapping one
 * reports its text.
 */
public class GarbledTag extends ViewGroup {

	private static final int[] TAG_COLORS = { 0xffff6868, 0xff5a9bd5, 0xff70ad47, 0xffed7d31, 0xff7f6fb5 };
	private static final int[] TAG_SIZES_SP = { 14, 16, 13, 15 };

	private OnGarbledItemClickListener mListener;
	/**
	 * Gap in pixels between tags in a row and between rows, 8 dp.
	 */
	private final int mSpacing;

	public GarbledTag(Context context) {
		this(context, null);
	}

	public GarbledTag(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GarbledTag(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mSpacing = dp(8);
	}

	private int dp(int v) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v,
				getResources().getDisplayMetrics());
	}

	public void setOnGarbledItemClickListener(OnGarbledItemClickListener listener) {
		mListener = listener;
	}

	/** Adds the tags (empty ones skipped), after removing the old ones when clearFirst. */
	public void add(ArrayList<String> tags, boolean clearFirst) {
		if (clearFirst) {
			removeAllViews();
		}
		for (String tag : tags) {
			if (tag != null && tag.trim().length() > 0) {
				// getChildCount() before addView is the new tag's index, so the colour and size
				// cycle continues when tags are appended without clearing.
				addView(createTag(tag.trim(), getChildCount()));
			}
		}
	}

	public void clearItemTag() {
		removeAllViews();
	}

	private TextView createTag(final String text, int index) {
		TextView tv = new TextView(getContext());
		// Example: index 6 gives colour 6 % 5 = 1 and size 6 % 4 = 2.
		int color = TAG_COLORS[index % TAG_COLORS.length];
		tv.setText(text);
		tv.setSingleLine(true);
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(color);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, TAG_SIZES_SP[index % TAG_SIZES_SP.length]);
		tv.setPadding(dp(10), dp(4), dp(10), dp(4));
		GradientDrawable bg = new GradientDrawable();
		bg.setCornerRadius(dp(14));
		bg.setStroke(dp(1), color);
		bg.setColor(Color.TRANSPARENT);
		tv.setBackgroundDrawable(bg);
		// The listener receives the trimmed text captured when the tag was built.
		tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onGarbledItemClick(text);
				}
			}
		});
		return tv;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
		// An UNSPECIFIED width sets no limit, so every tag goes on one row.
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			maxWidth = Integer.MAX_VALUE;
		}
		int innerWidth = maxWidth - getPaddingLeft() - getPaddingRight();
		int x = 0;
		int rowHeight = 0;
		int height = 0;
		int widest = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// A tag may be at most the inner width wide, so an overlong tag takes a row of its
			// own.
			child.measure(MeasureSpec.makeMeasureSpec(Math.max(0, innerWidth), MeasureSpec.AT_MOST),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			int w = child.getMeasuredWidth();
			// The check x > 0 keeps the first tag of a row on that row even when it is too wide.
			// Example: inner width 100, spacing 8, tags of 60 and 50. After the first tag x is 68,
			// and 68 + 50 > 100, so the second tag wraps.
			if (x > 0 && x + w > innerWidth) {
				height += rowHeight + mSpacing;
				x = 0;
				rowHeight = 0;
			}
			x += w + mSpacing;
			// widest leaves out the spacing added after the row's last tag.
			widest = Math.max(widest, x - mSpacing);
			rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
		}
		// Adds the last row's height plus padding; spacing is added only between rows.
		height += rowHeight + getPaddingTop() + getPaddingBottom();
		// An exact width is used as given; otherwise the view shrinks to its widest row, limited
		// by the available width.
		int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY ? maxWidth
				: Math.min(maxWidth, widest + getPaddingLeft() + getPaddingRight());
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int innerRight = r - l - getPaddingRight();
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			// Same wrap rule as onMeasure, but counted from the left padding edge against the
			// laid-out inner right edge.
			if (x > getPaddingLeft() && x + w > innerRight) {
				y += rowHeight + mSpacing;
				x = getPaddingLeft();
				rowHeight = 0;
			}
			child.layout(x, y, x + w, y + h);
			x += w + mSpacing;
			rowHeight = Math.max(rowHeight, h);
		}
	}

	public interface OnGarbledItemClickListener {
		void onGarbledItemClick(String itemContent);
	}
}
