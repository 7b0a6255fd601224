/*
 * Vertical wheel picker built on a ScrollView that holds one LinearLayout of equally tall TextView
 * rows. mOffset blank rows pad each end, so scrolling to index * mItemHeight puts item index in
 * the middle row. onMeasure fixes the height at 2 * mOffset + 1 rows, and onScrollChanged
 * recolours the row nearest the middle. After a touch ends, mCheckStopTask polls the scroll
 * position until it settles, snaps to the nearest row and reports the clamped index to the
 * listener. setOffset must be called before setItems, because setItems builds the padding rows
 * from the current offset.
 */
package com.callator.smart360.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖向滚轮选择器：显示 offset*2+1 行，中间一行为选中项，停止滚动后对齐到最近的一项。
 */
public class WheelView extends ScrollView {
    private static final int COLOR_SELECTED = Color.parseColor("#333333");
    private static final int COLOR_NORMAL = Color.parseColor("#bbbbbb");
    /**
     * Polling interval in milliseconds while waiting for a fling to come to rest after the finger
     * lifts.
     */
    private static final long CHECK_STOP_DELAY = 50;

    private LinearLayout mContainer;
    private final List<String> mItems = new ArrayList<String>();
    private int mOffset = 1;
    /**
     * Height in pixels of one row, measured once from the first row created; it is 0 until then.
     */
    private int mItemHeight = 0;
    private int mSelectedIndex = 0;
    /**
     * Scroll position read by the previous poll; the wheel counts as stopped when two polls 50 ms
     * apart read the same value.
     */
    private int mLastScrollY;
    private OnWheelViewListener mListener;

    /**
     * Reposts itself while the scroll position is still changing, then rounds to the nearest row.
     * With mItemHeight 48, scrollY 70 gives index 1 and remainder 22, which is not above 24, so it
     * snaps to 48. scrollY 75 leaves remainder 27 and snaps to 96 as index 2.
     */
    private final Runnable mCheckStopTask = new Runnable() {
        @Override
        public void run() {
            int scrollY = getScrollY();
            if (scrollY != mLastScrollY) {
                mLastScrollY = scrollY;
                postDelayed(this, CHECK_STOP_DELAY);
                return;
            }
            // No row has been measured yet, so there is no row size to snap to.
            if (mItemHeight == 0) {
                return;
            }
            int remainder = scrollY % mItemHeight;
            int index = scrollY / mItemHeight;
            if (remainder > mItemHeight / 2) {
                index++;
            }
            smoothScrollTo(0, index * mItemHeight);
            // select clamps the index to the item range, so snapping into the padding rows never
            // reports an out-of-range item.
            select(index);
        }
    };

    public WheelView(Context context) {
        super(context);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        setVerticalScrollBarEnabled(false);
        mContainer = new LinearLayout(context);
        mContainer.setOrientation(LinearLayout.VERTICAL);
        addView(mContainer);
    }

    /**
     * @param offset 选中项上下各显示的行数
     */
    public void setOffset(int offset) {
        mOffset = offset;
    }

    /**
     * Copies the items and rebuilds the rows as mOffset blank rows, then the items, then mOffset
     * blank rows. It returns to the top with item 0 selected and does not notify the listener.
     */
    public void setItems(List<String> items) {
        mItems.clear();
        mItems.addAll(items);
        mContainer.removeAllViews();
        for (int i = 0; i < mOffset; i++) {
            mContainer.addView(createItemView(""));
        }
        for (String item : items) {
            mContainer.addView(createItemView(item));
        }
        for (int i = 0; i < mOffset; i++) {
            mContainer.addView(createItemView(""));
        }
        mSelectedIndex = 0;
        scrollTo(0, 0);
        refreshItemColors();
    }

    public void setOnWheelViewListener(OnWheelViewListener listener) {
        mListener = listener;
    }

    private TextView createItemView(String text) {
        TextView tv = new TextView(getContext());
        tv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        tv.setSingleLine(true);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        tv.setGravity(Gravity.CENTER);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        tv.setPadding(padding, padding, padding, padding);
        tv.setText(text);
        // All rows are taken to be the same height, so the first row measured sets it for all of
        // them. When mOffset is above 0, that first row is a blank padding row.
        if (mItemHeight == 0) {
            tv.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            mItemHeight = tv.getMeasuredHeight();
        }
        return tv;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: mOffset 1 and mItemHeight 48 give an exact height of 144, three rows; before
        // any row is measured the parent's spec is used unchanged.
        if (mItemHeight > 0) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(mItemHeight * (mOffset * 2 + 1), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        refreshItemColors();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Only the end of a gesture starts polling, and removing any queued check first keeps a
        // single poll chain running. The event is still passed on so ScrollView scrolls and flings
        // as usual.
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            mLastScrollY = getScrollY();
            removeCallbacks(mCheckStopTask);
            postDelayed(mCheckStopTask, CHECK_STOP_DELAY);
        }
        return super.onTouchEvent(ev);
    }

    private void select(int index) {
        if (mItems.isEmpty()) {
            return;
        }
        index = Math.max(0, Math.min(index, mItems.size() - 1));
        mSelectedIndex = index;
        if (mListener != null) {
            mListener.onSelected(mSelectedIndex, mItems.get(mSelectedIndex));
        }
    }

    private void refreshItemColors() {
        // Index of the row whose top is nearest the scroll position, rounded by adding half a row.
        // Child i shows item i - mOffset, so the padding rows never match and stay grey.
        int center = mItemHeight == 0 ? 0 : (getScrollY() + mItemHeight / 2) / mItemHeight;
        for (int i = 0; i < mContainer.getChildCount(); i++) {
            TextView tv = (TextView) mContainer.getChildAt(i);
            tv.setTextColor(i - mOffset == center ? COLOR_SELECTED : COLOR_NORMAL);
        }
    }

    /**
     * 选中项变化的回调；selectedIndex为选项在setItems列表中的下标
     */
    public static class OnWheelViewListener {
        public void onSelected(int selectedIndex, String item) {
        }
    }
}
