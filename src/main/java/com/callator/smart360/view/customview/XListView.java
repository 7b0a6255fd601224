/*
 * ListView with a pull-down header and a pull-up footer. Dragging down at the top grows the header
 * wrapper's layout height, and dragging up at the end grows the footer content's bottom padding,
 * each by finger travel divided by 1.8. Releasing past the header's natural height, or past 50 dp
 * of footer pull, starts refresh or load-more and calls the IXListViewListener. One Scroller,
 * driven from computeScroll, animates the released part back. The caller ends each operation with
 * stopRefresh or stopLoadMore.
 */
package com.callator.smart360.view.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;
import android.widget.TextView;

import com.briroto.R;

/**
 * 支持下拉刷新、上拉加载更多的ListView。
 * 头部（xlistview_header）始终是第0行，所以列表项位置需减1；
 * 底部（xlistview_footer）只在允许加载更多时显示。
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {
    private static final int SCROLL_DURATION = 300;
    /** 手指移动距离与头部/底部伸缩距离之比 */
    private static final float OFFSET_RATIO = 1.8f;
    /**
     * Upward pull, in dp, that arms load-more; init converts it to pixels in mPullLoadDelta,
     * giving 100 pixels at density 2.
     */
    private static final int PULL_LOAD_MORE_DELTA_DP = 50;

    /**
     * States shared by header and footer: NORMAL is idle, READY means a release would trigger, and
     * LOADING means the work is running.
     */
    private static final int STATE_NORMAL = 0;
    private static final int STATE_READY = 1;
    private static final int STATE_LOADING = 2;

    /**
     * Raw screen Y of the last touch event, or -1 when no gesture is being tracked.
     */
    private float mLastY = -1;
    private Scroller mScroller;
    /**
     * Tells computeScroll whether the shared Scroller is animating the header height (true) or the
     * footer padding (false).
     */
    private boolean mScrollBackHeader;
    private OnScrollListener mScrollListener;
    private IXListViewListener mListViewListener;

    private LinearLayout mHeaderView;
    private View mHeaderContent;
    private View mHeaderArrow;
    private View mHeaderProgress;
    private TextView mHeaderHint;
    /**
     * Natural height of the header content. Pulling the header taller than this arms a refresh,
     * and during a refresh the header rests open at this height.
     */
    private int mHeaderHeight;
    private boolean mEnablePullRefresh = true;
    private boolean mPullRefreshing = false;

    private LinearLayout mFooterView;
    private View mFooterContent;
    private View mFooterProgress;
    private TextView mFooterHint;
    private boolean mEnablePullLoad = false;
    private boolean mPullLoading = false;
    private boolean mIsFooterReady = false;
    private int mPullLoadDelta;

    /**
     * Item count from the last onScroll, with the header and footer rows included; it is used to
     * tell when the footer row is on screen.
     */
    private int mTotalItemCount;

    public XListView(Context context) {
        super(context);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mScroller = new Scroller(context);
        // The list always listens to its own scroll events. Callers' listeners are stored
        // separately by the overridden setOnScrollListener and forwarded.
        super.setOnScrollListener(this);
        mPullLoadDelta = (int) (PULL_LOAD_MORE_DELTA_DP * context.getResources().getDisplayMetrics().density);
        LayoutInflater inflater = LayoutInflater.from(context);

        mHeaderView = new LinearLayout(context);
        // The wrapper starts at zero height with bottom gravity, so as its height grows the
        // content is revealed from its bottom edge.
        mHeaderView.setGravity(Gravity.BOTTOM);
        mHeaderContent = inflater.inflate(R.layout.xlistview_header, mHeaderView, false);
        mHeaderView.addView(mHeaderContent);
        mHeaderView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        mHeaderArrow = mHeaderContent.findViewById(R.id.xlistview_header_arrow);
        mHeaderProgress = mHeaderContent.findViewById(R.id.xlistview_header_progressbar);
        mHeaderHint = (TextView) mHeaderContent.findViewById(R.id.xlistview_header_hint_textview);
        mHeaderContent.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        mHeaderHeight = mHeaderContent.getMeasuredHeight();
        // Falls back to 60 dp if the content measures as zero.
        if (mHeaderHeight <= 0) {
            mHeaderHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
        }
        // Not selectable, so taps on the header do nothing.
        addHeaderView(mHeaderView, null, false);
        setHeaderState(STATE_NORMAL);

        mFooterView = new LinearLayout(context);
        mFooterContent = inflater.inflate(R.layout.xlistview_footer, mFooterView, false);
        mFooterView.addView(mFooterContent);
        mFooterProgress = mFooterContent.findViewById(R.id.xlistview_footer_progressbar);
        mFooterHint = (TextView) mFooterContent.findViewById(R.id.xlistview_footer_hint_textview);
        mFooterContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        setFooterState(STATE_NORMAL);
        // The footer stays hidden until setPullLoadEnable(true).
        mFooterContent.setVisibility(View.GONE);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // 底部只添加一次，且需在设置adapter之前添加
        if (!mIsFooterReady) {
            mIsFooterReady = true;
            addFooterView(mFooterView, null, false);
        }
        super.setAdapter(adapter);
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        // INVISIBLE hides the arrow and text but keeps the header's space.
        mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
    }

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        // Clears any load in progress, so a later stopLoadMore does nothing.
        mPullLoading = false;
        if (!enable) {
            mFooterContent.setVisibility(View.GONE);
        } else {
            mFooterContent.setVisibility(View.VISIBLE);
            setFooterState(STATE_NORMAL);
        }
    }

    public void stopRefresh() {
        if (mPullRefreshing) {
            mPullRefreshing = false;
            setHeaderState(STATE_NORMAL);
            // With mPullRefreshing now false, the header animates back to zero height.
            resetHeaderHeight();
        }
    }

    public void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
            // Only the footer text changes; its padding was already animated back when the finger
            // lifted.
            setFooterState(STATE_NORMAL);
        }
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListViewListener = listener;
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        mScrollListener = l;
    }

    private int getHeaderVisibleHeight() {
        // The header's layout height is its only record of how far it is pulled out.
        return mHeaderView.getLayoutParams().height;
    }

    private void setHeaderVisibleHeight(int height) {
        ViewGroup.LayoutParams lp = mHeaderView.getLayoutParams();
        lp.height = Math.max(0, height);
        mHeaderView.setLayoutParams(lp);
    }

    private void setHeaderState(int state) {
        if (mHeaderArrow != null) {
            // The arrow is hidden while loading and flipped 180 degrees when ready; the progress
            // shows only while loading.
            mHeaderArrow.setVisibility(state == STATE_LOADING ? View.INVISIBLE : View.VISIBLE);
            mHeaderArrow.setRotation(state == STATE_READY ? 180 : 0);
        }
        if (mHeaderProgress != null) {
            mHeaderProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.INVISIBLE);
        }
        if (mHeaderHint != null) {
            mHeaderHint.setText(state == STATE_LOADING ? R.string.xlistview_header_hint_loading
                    : state == STATE_READY ? R.string.xlistview_header_hint_ready
                    : R.string.xlistview_header_hint_normal);
        }
    }

    private void setFooterState(int state) {
        if (mFooterProgress != null) {
            // While loading, the hint is hidden and the progress shown; the loading state reuses
            // the normal text behind it.
            mFooterProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
        }
        if (mFooterHint != null) {
            mFooterHint.setVisibility(state == STATE_LOADING ? View.INVISIBLE : View.VISIBLE);
            mFooterHint.setText(state == STATE_READY ? R.string.xlistview_footer_hint_ready
                    : R.string.xlistview_footer_hint_normal);
        }
    }

    private int getFooterPullHeight() {
        // The footer's bottom padding doubles as its pull distance.
        return mFooterContent.getPaddingBottom();
    }

    private void setFooterPullHeight(int height) {
        mFooterContent.setPadding(mFooterContent.getPaddingLeft(), mFooterContent.getPaddingTop(),
                mFooterContent.getPaddingRight(), Math.max(0, height));
    }

    private void updateHeaderHeight(float delta) {
        setHeaderVisibleHeight((int) delta + getHeaderVisibleHeight());
        // Arrow and text follow the height only while idle, so a refresh in progress keeps its
        // loading look. With a 120-pixel header, 50 pixels shows normal and 130 shows ready.
        if (mEnablePullRefresh && !mPullRefreshing) {
            setHeaderState(getHeaderVisibleHeight() > mHeaderHeight ? STATE_READY : STATE_NORMAL);
        }
        // Keeps the list on the top row so the growing header stays in view.
        setSelection(0);
    }

    private void resetHeaderHeight() {
        int height = getHeaderVisibleHeight();
        // Nothing to animate when the header is already closed, or when it is refreshing and
        // already resting at full height.
        if (height == 0 || (mPullRefreshing && height == mHeaderHeight)) {
            return;
        }
        // Example: a release at 180 pixels during a refresh animates down 60 pixels to 120 over
        // 300 ms; otherwise the header closes fully.
        int finalHeight = mPullRefreshing ? mHeaderHeight : 0;
        mScrollBackHeader = true;
        mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
        invalidate();
    }

    private void updateFooterHeight(float delta) {
        int height = getFooterPullHeight() + (int) delta;
        if (mEnablePullLoad && !mPullLoading) {
            // The footer text shows ready once the pull passes mPullLoadDelta.
            setFooterState(height > mPullLoadDelta ? STATE_READY : STATE_NORMAL);
        }
        setFooterPullHeight(height);
    }

    private void resetFooterHeight() {
        int height = getFooterPullHeight();
        if (height > 0) {
            mScrollBackHeader = false;
            // The footer always springs back to no extra padding. Starting this animation takes
            // the Scroller over from any header animation.
            mScroller.startScroll(0, height, 0, -height, SCROLL_DURATION);
            invalidate();
        }
    }

    private void startLoadMore() {
        // Ignored while disabled or already loading, so a click and a release cannot start two
        // loads.
        if (!mEnablePullLoad || mPullLoading) {
            return;
        }
        mPullLoading = true;
        setFooterState(STATE_LOADING);
        if (mListViewListener != null) {
            mListViewListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With no tracked point, the current one is used so the first delta is 0.
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // The header resizes when the first row, the header, is showing and it is either
                // already open or the finger is moving down. Moving up then shrinks it; a 90-pixel
                // drag adds 50 pixels.
                if (mEnablePullRefresh && getFirstVisiblePosition() == 0
                        && (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
                    updateHeaderHeight(deltaY / OFFSET_RATIO);
                } else if (mEnablePullLoad && getLastVisiblePosition() == mTotalItemCount - 1
                        && (getFooterPullHeight() > 0 || deltaY < 0)) {
                    // Otherwise the footer resizes when the last row is on screen and it is either
                    // already pulled or the finger is moving up. The sign is flipped because
                    // upward motion gives a negative delta.
                    updateFooterHeight(-deltaY / OFFSET_RATIO);
                }
                break;
            default:
                // Up, cancel and any other action end the gesture.
                mLastY = -1;
                if (getFirstVisiblePosition() == 0) {
                    // Releasing with the header past its natural height starts one refresh. The
                    // header then settles at full height, or closes if no refresh is running.
                    if (mEnablePullRefresh && !mPullRefreshing && getHeaderVisibleHeight() > mHeaderHeight) {
                        mPullRefreshing = true;
                        setHeaderState(STATE_LOADING);
                        if (mListViewListener != null) {
                            mListViewListener.onRefresh();
                        }
                    }
                    resetHeaderHeight();
                }
                if (getLastVisiblePosition() == mTotalItemCount - 1) {
                    // Releasing with the footer pulled past the threshold starts loading; the
                    // padding springs back either way.
                    if (mEnablePullLoad && getFooterPullHeight() > mPullLoadDelta) {
                        startLoadMore();
                    }
                    resetFooterHeight();
                }
                break;
        }
        // The event is always passed on, so ordinary scrolling and item clicks still work.
        return super.onTouchEvent(ev);
    }

    @Override
    public void computeScroll() {
        // Applies the Scroller's current value each frame and asks for another frame until the
        // animation finishes.
        if (mScroller.computeScrollOffset()) {
            if (mScrollBackHeader) {
                setHeaderVisibleHeight(mScroller.getCurrY());
            } else {
                setFooterPullHeight(mScroller.getCurrY());
            }
            postInvalidate();
        }
        super.computeScroll();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mScrollListener != null) {
            mScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Recorded before forwarding so the touch handling has the count, including header and
        // footer.
        mTotalItemCount = totalItemCount;
        if (mScrollListener != null) {
            mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    /**
     * 下拉刷新与加载更多的回调
     */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
