/*
 * Builds a row of two equal-width tabs in code. Each tab is a title text over a 2 dp bar.
 * setTabsDisplay recolours every tab from one index. Each tab's click handler calls it before
 * telling the listener, so the strip shows the new choice even with no listener set. The selected
 * tab is not stored anywhere; it exists only in the colours.
 */
package com.callator.smart360.assistant.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The tab strip above the search results: "歌曲" and "专辑". The selected tab is shown in the
 * accent colour with a bar under it; tapping a tab selects it and tells the listener.
 */
public class TopIndicator extends LinearLayout {

    private static final String[] TAB_TITLES = { "歌曲", "专辑" };
    private static final int COLOR_SELECTED = 0xffff6868;
    private static final int COLOR_NORMAL = 0xff666666;

    /**
     * Arrays indexed by tab position, filled in the constructor.
     */
    private final TextView[] mTabs = new TextView[TAB_TITLES.length];
    private final View[] mBars = new View[TAB_TITLES.length];
    private OnTopIndicatorListener mListener;

    public TopIndicator(Context context) {
        this(context, null);
    }

    public TopIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        int barHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
                getResources().getDisplayMetrics());
        for (int i = 0; i < TAB_TITLES.length; i++) {
            LinearLayout tab = new LinearLayout(context);
            tab.setOrientation(VERTICAL);
            TextView title = new TextView(context);
            title.setText(TAB_TITLES[i]);
            title.setGravity(Gravity.CENTER);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            // With height 0 and weight 1, the title takes all the height the bar leaves.
            tab.addView(title, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
            View bar = new View(context);
            // This colour is overwritten by setTabsDisplay at the end of the constructor.
            bar.setBackgroundColor(COLOR_SELECTED);
            tab.addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, barHeight));
            // Final copy of i for the click handler to capture.
            final int index = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setTabsDisplay(getContext(), index);
                    if (mListener != null) {
                        mListener.onIndicatorSelected(index);
                    }
                }
            });
            // Width 0 with weight 1 gives each tab an equal share of the strip.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            mTabs[i] = title;
            mBars[i] = bar;
        }
        // Starts with the first tab selected, without calling the listener.
        setTabsDisplay(context, 0);
    }

    public void setOnTopIndicatorListener(OnTopIndicatorListener listener) {
        mListener = listener;
    }

    /** Shows tab index as the selected one. */
    public void setTabsDisplay(Context context, int index) {
        // An index outside 0..1 leaves every tab unselected.
        for (int i = 0; i < mTabs.length; i++) {
            boolean selected = i == index;
            mTabs[i].setTextColor(selected ? COLOR_SELECTED : COLOR_NORMAL);
            // Unselected bars turn transparent rather than being hidden, so they keep their height
            // and the titles do not shift.
            mBars[i].setBackgroundColor(selected ? COLOR_SELECTED : Color.TRANSPARENT);
        }
    }

    public interface OnTopIndicatorListener {
        void onIndicatorSelected(int index);
    }
}
