/*
 * Draws a column of item texts around the current index and turns vertical drags into index
 * changes. Its state is mCurrentItem plus mOffset, the part of an item the wheel has been dragged,
 * in pixels. onTouchEvent adds finger movement to mOffset. applyOffset turns each move past half
 * an item into a one-step index change. onDraw shifts every row by the offset left over. On
 * release the offset resets to zero, so the wheel snaps to the current item. Scroll listeners hear
 * when each drag or tap change starts and ends.
 */
package com.callator.smart360.assistant.view.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker wheel. The current item sits in the middle between two lines, with its
 * neighbours fading above and below. Dragging turns the wheel item by item and it settles on the
 * nearest one when released; tapping a neighbour selects it. A cyclic wheel wraps around.
 */
public class WheelView extends View {

    private static final int COLOR_CURRENT = 0xff333333;
    private static final int COLOR_OTHER = 0xff999999;
    private static final int COLOR_LINE = 0xffff6868;

    private WheelItemAdapter mAdapter;
    private int mCurrentItem;
    private boolean mCyclic;
    private int mVisibleItems = 5;
    private final List<OnWheelScrollListener> mScrollingListeners = new ArrayList<OnWheelScrollListener>();

    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint();
    /**
     * Row height is 2.2 times the text size. At 18 sp and density 2 the text is 36 px, so rows are
     * 79 px.
     */
    private final int mItemHeight;
    private final int mTouchSlop;
    /**
     * Drag offset in pixels, positive when dragged down. After applyOffset it is normally within
     * half an item.
     */
    private float mOffset;
    private float mDownY;
    private float mLastY;
    private boolean mScrolling;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                getResources().getDisplayMetrics());
        mTextPaint.setTextSize(textSize);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mLinePaint.setColor(COLOR_LINE);
        mLinePaint.setStrokeWidth(Math.max(1, textSize / 16));
        mItemHeight = (int) (textSize * 2.2f);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setViewAdapter(WheelItemAdapter adapter) {
        mAdapter = adapter;
        // Re-clamps the current index to the new adapter's count.
        setCurrentItem(mCurrentItem);
        requestLayout();
        invalidate();
    }

    public WheelItemAdapter getViewAdapter() {
        return mAdapter;
    }

    private int count() {
        return mAdapter == null ? 0 : mAdapter.getItemsCount();
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    /** Selects item index (wrapped on a cyclic wheel, clamped otherwise). */
    public void setCurrentItem(int index) {
        int n = count();
        if (n == 0) {
            mCurrentItem = 0;
        } else if (mCyclic) {
            // The double modulo also wraps negative indexes: -1 with 10 items gives ((-1 % 10) +
            // 10) % 10 = 9.
            mCurrentItem = ((index % n) + n) % n;
        } else {
            // Example: index 12 with 10 items becomes 9, and -3 becomes 0.
            mCurrentItem = Math.max(0, Math.min(index, n - 1));
        }
        invalidate();
    }

    public boolean isCyclic() {
        return mCyclic;
    }

    public void setCyclic(boolean cyclic) {
        mCyclic = cyclic;
        invalidate();
    }

    public void setVisibleItems(int count) {
        // count | 1 makes the count odd, so the current item sits in the middle: 4 becomes 5 and 0
        // becomes 1.
        mVisibleItems = Math.max(1, count | 1);
        requestLayout();
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        mScrollingListeners.add(listener);
    }

    public void removeScrollingListener(OnWheelScrollListener listener) {
        mScrollingListeners.remove(listener);
    }

    private void notifyStarted() {
        // Iterates over a copy, so a listener can remove itself during the callback without
        // disturbing the loop.
        for (OnWheelScrollListener l : new ArrayList<OnWheelScrollListener>(mScrollingListeners)) {
            l.onScrollingStarted(this);
        }
    }

    private void notifyFinished() {
        for (OnWheelScrollListener l : new ArrayList<OnWheelScrollListener>(mScrollingListeners)) {
            l.onScrollingFinished(this);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for room for about four characters at the text size.
        int wantedWidth = (int) (mTextPaint.getTextSize() * 4) + getPaddingLeft() + getPaddingRight();
        // Asks for mVisibleItems rows plus padding.
        int wantedHeight = mItemHeight * mVisibleItems + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(wantedWidth, widthMeasureSpec), resolveSize(wantedHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int n = count();
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        // The two selection lines are drawn even when there are no items.
        canvas.drawLine(0, centerY - mItemHeight / 2f, getWidth(), centerY - mItemHeight / 2f, mLinePaint);
        canvas.drawLine(0, centerY + mItemHeight / 2f, getWidth(), centerY + mItemHeight / 2f, mLinePaint);
        if (n == 0) {
            return;
        }
        // One extra row on each side, so a row sliding in during a drag is drawn. With 5 visible
        // items half is 3, so k runs from -3 to 3.
        int half = mVisibleItems / 2 + 1;
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        // Moves the baseline so the text is centred vertically on y.
        float baselineShift = -(fm.ascent + fm.descent) / 2f;
        for (int k = -half; k <= half; k++) {
            int index = mCurrentItem + k;
            if (mCyclic) {
                // A cyclic wheel wraps neighbours around the ends; otherwise rows past the ends
                // are left blank.
                index = ((index % n) + n) % n;
            } else if (index < 0 || index >= n) {
                continue;
            }
            float y = centerY + k * mItemHeight + mOffset;
            // distance runs from 0 at the centre to 1 at half + 0.5 rows away. Alpha therefore
            // falls from 255 to 255 × 0.3, which is 76.
            float distance = Math.min(1f, Math.abs(y - centerY) / (mItemHeight * (half + 0.5f)));
            // The centre row is drawn dark only while the offset is under half an item.
            mTextPaint.setColor(k == 0 && Math.abs(mOffset) < mItemHeight / 2f ? COLOR_CURRENT : COLOR_OTHER);
            mTextPaint.setAlpha((int) (255 * (1f - 0.7f * distance)));
            canvas.drawText(mAdapter.getItemText(index), centerX, y + baselineShift, mTextPaint);
        }
    }

    /** Moves the current item by the whole items dragged past, keeping the rest as offset. */
    private void applyOffset() {
        int n = count();
        // Dragging down more than half an item moves to the previous item and takes one row height
        // off the offset. With 79 px rows, an offset of 50 becomes the previous index with an
        // offset of -29.
        while (mOffset > mItemHeight / 2f) {
            // At the ends of a non-cyclic wheel the offset is capped at half an item, so the wheel
            // cannot move past the first or last item.
            if (!mCyclic && mCurrentItem == 0) {
                mOffset = Math.min(mOffset, mItemHeight / 2f);
                break;
            }
            setCurrentItem(mCurrentItem - 1);
            mOffset -= mItemHeight;
        }
        while (mOffset < -mItemHeight / 2f) {
            if (!mCyclic && mCurrentItem >= n - 1) {
                mOffset = Math.max(mOffset, -mItemHeight / 2f);
                break;
            }
            setCurrentItem(mCurrentItem + 1);
            mOffset += mItemHeight;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled or empty wheel ignores touches, so a parent view can handle them instead.
        if (!isEnabled() || count() == 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getY();
                mLastY = mDownY;
                mScrolling = false;
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the vertical drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // Movement counts as a drag only after it passes the touch slop, so small jitter
                // still counts as a tap.
                if (!mScrolling && Math.abs(event.getY() - mDownY) > mTouchSlop) {
                    mScrolling = true;
                    notifyStarted();
                }
                if (mScrolling) {
                    mOffset += event.getY() - mLastY;
                    applyOffset();
                    invalidate();
                }
                // mLastY follows the finger even before the slop is passed, so the slop distance
                // itself is not added to the offset.
                mLastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mScrolling) {
                    mScrolling = false;
                    // Any leftover offset is dropped, which snaps the wheel to the current item.
                    mOffset = 0;
                    invalidate();
                    notifyFinished();
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    // A tap selects by distance from the centre in whole rows. With 79 px rows, a
                    // tap 100 px below the centre rounds 1.27 to 1 and selects the next item. A
                    // tap within half a row of the centre changes nothing.
                    int rows = Math.round((event.getY() - getHeight() / 2f) / mItemHeight);
                    if (rows != 0) {
                        notifyStarted();
                        setCurrentItem(mCurrentItem + rows);
                        notifyFinished();
                    }
                    // performClick is called on every tap, so click listeners and accessibility
                    // services see it.
                    performClick();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
