/*
 * Makes a ListView whose rows slide left to reveal buttons. setAdapter wraps the caller's adapter
 * in MenuAdapter, which puts each row view into a SwipeRow with the menu laid out past the right
 * edge; swiping scrolls that row sideways. onInterceptTouchEvent takes over a gesture once a
 * horizontal drag passes the touch slop, or when a down lands outside the open menu. onTouchEvent
 * then drags the row, snaps it open or shut on release, and keeps mOpenRow pointing at the single
 * open row. getView resets recycled rows, so an open state never carries over to another position.
 */
package com.callator.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

/**
 * A ListView whose rows can be swiped to the left to show a menu of buttons (built per row by the
 * {@link SwipeMenuCreator}). Only one row is open at a time; a tap elsewhere closes it. A menu
 * button reports (position, menu, index) to the {@link OnMenuItemClickListener}; when that returns
 * false the menu closes.
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    public interface OnSwipeListener {
        void onSwipeStart(int position);

        void onSwipeEnd(int position);
    }

    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    private OnSwipeListener mOnSwipeListener;

    /**
     * The platform's minimum move in pixels before a drag counts as a swipe.
     */
    private int mTouchSlop;
    private float mDownX;
    private float mDownY;
    /**
     * The row's scrollX at the down, so dragging an already open row continues from the menu width
     * instead of jumping to 0.
     */
    private int mStartScroll;
    private boolean mSwiping;
    /**
     * Set when a down only closed the open menu; the rest of that gesture is consumed until up or
     * cancel.
     */
    private boolean mIgnoreGesture;
    private SwipeRow mTouchRow;
    /**
     * At most one row scrolled fully open; null when none is.
     */
    private SwipeRow mOpenRow;

    public SwipeMenuListView(Context context) {
        super(context);
        init(context);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Rows from the previous adapter are discarded, so no open row survives.
        mOpenRow = null;
        // getAdapter then returns the wrapper; getWrappedAdapter gives back the caller's adapter.
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        mMenuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        mOnSwipeListener = listener;
    }

    /** Closes the open menu, if any. */
    public void closeMenu() {
        if (mOpenRow != null) {
            // Scrolling back to 0 pushes the menu out past the right edge again.
            mOpenRow.scrollTo(0, 0);
            mOpenRow = null;
        }
    }

    private SwipeRow rowAt(float x, float y) {
        // pointToPosition works in list coordinates; the child index is relative to the first
        // visible row, e.g. position 12 with 10 first visible is child 2. Headers, footers and
        // other children that are not SwipeRows give null.
        int position = pointToPosition((int) x, (int) y);
        if (position == INVALID_POSITION) {
            return null;
        }
        View child = getChildAt(position - getFirstVisiblePosition());
        return child instanceof SwipeRow ? (SwipeRow) child : null;
    }

    /** True when (x, y) lies on the visible menu of the open row. */
    private boolean onOpenMenu(float x, float y) {
        SwipeRow row = mOpenRow;
        // The visible menu spans from right minus scrollX to the right edge, e.g. right 1080 with
        // scrollX 300 covers x from 780 on.
        return row != null && y >= row.getTop() && y < row.getBottom()
                && x >= row.getRight() - row.getScrollX();
    }

    private void onDown(MotionEvent ev) {
        mDownX = ev.getX();
        mDownY = ev.getY();
        mSwiping = false;
        mIgnoreGesture = false;
        // Looked up on every down, so each gesture drags only the row it started on.
        mTouchRow = rowAt(mDownX, mDownY);
        mStartScroll = mTouchRow == null ? 0 : mTouchRow.getScrollX();
        if (mOpenRow != null && !onOpenMenu(mDownX, mDownY)) {
            // A touch outside the open menu only closes it.
            closeMenu();
            mIgnoreGesture = true;
        }
    }

    private boolean startsSwipe(MotionEvent ev) {
        float dx = ev.getX() - mDownX;
        float dy = ev.getY() - mDownY;
        // Example with slop 8: dx -20, dy 5 starts a swipe; dx -20, dy 30 stays a list scroll. A
        // row with no menu width never swipes.
        return mTouchRow != null && mTouchRow.mMenuWidth > 0
                && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown(ev);
                if (mIgnoreGesture) {
                    // Taking the whole gesture keeps the row under the finger from getting a press
                    // or click.
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Returning true here sends later events to onTouchEvent and a cancel to the child
                // that had the down.
                if (!mSwiping && startsSwipe(ev)) {
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // Skipped when the intercept already set mIgnoreGesture: the menu is closed by then, so a
        // second onDown would clear the flag and let the gesture through.
        if (action == MotionEvent.ACTION_DOWN && !mIgnoreGesture) {
            onDown(ev);
        }
        if (mIgnoreGesture) {
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                mIgnoreGesture = false;
            }
            return true;
        }
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                if (!mSwiping && startsSwipe(ev)) {
                    mSwiping = true;
                    // Opening a second row first closes the other, keeping at most one open.
                    if (mOpenRow != null && mOpenRow != mTouchRow) {
                        closeMenu();
                    }
                    // ListView drops its pending press and scroll handling, so the drag neither
                    // scrolls the list nor clicks the row.
                    cancelSuper(ev);
                    if (mOnSwipeListener != null) {
                        mOnSwipeListener.onSwipeStart(mTouchRow.mPosition);
                    }
                }
                if (mSwiping) {
                    // Example: start 0, down at x 500, finger at 380 gives 120. Dragging an open
                    // row of width 300 right by 100 gives 200. The result is clamped to 0 through
                    // the menu width.
                    int scroll = mStartScroll + (int) (mDownX - ev.getX());
                    mTouchRow.scrollTo(Math.max(0, Math.min(scroll, mTouchRow.mMenuWidth)), 0);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mSwiping) {
                    mSwiping = false;
                    SwipeRow row = mTouchRow;
                    // The row snaps open past half the menu width: with width 300, scrollX 160
                    // opens it and 150 closes it. A cancel always closes.
                    if (action == MotionEvent.ACTION_UP && row.getScrollX() > row.mMenuWidth / 2) {
                        row.scrollTo(row.mMenuWidth, 0);
                        mOpenRow = row;
                    } else {
                        row.scrollTo(0, 0);
                        if (mOpenRow == row) {
                            mOpenRow = null;
                        }
                    }
                    if (mOnSwipeListener != null) {
                        mOnSwipeListener.onSwipeEnd(row.mPosition);
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void cancelSuper(MotionEvent ev) {
        // A copy is sent, so the caller's event keeps its action; the copy is recycled after use.
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
    }

    private void onMenuItemClick(SwipeRow row, int index) {
        // The listener returns true to keep the menu open. With no listener the menu always
        // closes.
        boolean keepOpen = mOnMenuItemClickListener != null
                && mOnMenuItemClickListener.onMenuItemClick(row.mPosition, row.mMenu, index);
        if (!keepOpen) {
            row.scrollTo(0, 0);
            if (mOpenRow == row) {
                mOpenRow = null;
            }
        }
    }

    /** A list row: the adapter's view, with the menu laid out just beyond its right edge. */
    private class SwipeRow extends ViewGroup {

        private View mContent;
        private final SwipeMenu mMenu;
        private final LinearLayout mMenuView;
        /**
         * Sum of the item widths, fixed when the row is built.
         */
        private int mMenuWidth;
        /**
         * Adapter position last bound in getView; reported to listeners.
         */
        private int mPosition;

        /**
         * ListView only hands back a convertView of the same view type, so the menu built here
         * still fits the rows it is reused for.
         */
        SwipeRow(View content, SwipeMenu menu) {
            super(SwipeMenuListView.this.getContext());
            mMenu = menu;
            mMenuView = new LinearLayout(getContext());
            mMenuView.setOrientation(LinearLayout.HORIZONTAL);
            for (int i = 0; i < menu.getMenuItems().size(); i++) {
                SwipeMenuItem item = menu.getMenuItem(i);
                TextView button = new TextView(getContext());
                button.setGravity(Gravity.CENTER);
                button.setText(item.getTitle());
                button.setTextColor(item.getTitleColor());
                button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
                if (item.getBackground() != null) {
                    button.setBackgroundDrawable(item.getBackground());
                }
                // Copied into a final local so each button's listener reports its own index.
                final int index = i;
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onMenuItemClick(SwipeRow.this, index);
                    }
                });
                mMenuView.addView(button, new LinearLayout.LayoutParams(item.getWidth(),
                        LinearLayout.LayoutParams.MATCH_PARENT));
                mMenuWidth += item.getWidth();
            }
            setContentView(content);
            addView(mMenuView);
            // AbsListView params are needed because the row is a direct child of the ListView.
            setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT));
        }

        View getContentView() {
            return mContent;
        }

        void setContentView(View content) {
            if (mContent != null) {
                removeView(mContent);
            }
            mContent = content;
            // A view can have only one parent, so the content is detached from any previous one
            // first.
            if (content.getParent() instanceof ViewGroup) {
                ((ViewGroup) content.getParent()).removeView(content);
            }
            if (content.getLayoutParams() == null) {
                content.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT));
            }
            // Index 0 keeps the content before the menu.
            addView(content, 0);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int lpHeight = mContent.getLayoutParams().height;
            // Content gets exactly the list width; its height comes from its own layout params.
            mContent.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    getChildMeasureSpec(heightMeasureSpec, 0, lpHeight));
            int height = mContent.getMeasuredHeight();
            // The menu is stretched to the content's height, so the buttons fill the row.
            mMenuView.measure(MeasureSpec.makeMeasureSpec(mMenuWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            // The row is only as wide as the list, so the menu sits outside its bounds until the
            // row is scrolled.
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int width = r - l;
            int height = b - t;
            mContent.layout(0, 0, width, height);
            // The menu starts at the row's right edge; scrolling by mMenuWidth brings it fully
            // into view.
            mMenuView.layout(width, 0, width + mMenuWidth, height);
        }
    }

    /** Wraps the caller's adapter so that every row view becomes a {@link SwipeRow}. */
    private class MenuAdapter implements WrapperListAdapter {

        private final ListAdapter mAdapter;

        MenuAdapter(ListAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SwipeRow row;
            if (convertView instanceof SwipeRow) {
                row = (SwipeRow) convertView;
                View content = mAdapter.getView(position, row.getContentView(), parent);
                // The wrapped adapter may return a different view than the one offered; that view
                // is swapped into the row.
                if (content != row.getContentView()) {
                    row.setContentView(content);
                }
            } else {
                View content = mAdapter.getView(position, null, parent);
                // Each new row gets its own menu, built for its view type.
                SwipeMenu menu = new SwipeMenu(getContext());
                menu.setViewType(mAdapter.getItemViewType(position));
                if (mMenuCreator != null) {
                    mMenuCreator.create(menu);
                }
                row = new SwipeRow(content, menu);
            }
            // A reused row is scrolled shut unless it is the open row still at the same position;
            // if it was the open row but now shows another position, it stops being the open row.
            if (row.mPosition != position || row != mOpenRow) {
                row.scrollTo(0, 0);
                if (row == mOpenRow) {
                    mOpenRow = null;
                }
            }
            row.mPosition = position;
            return row;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return mAdapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mAdapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return mAdapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mAdapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mAdapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return mAdapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return mAdapter.isEmpty();
        }
    }
}
