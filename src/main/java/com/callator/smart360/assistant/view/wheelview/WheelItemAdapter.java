/*
 * Supplies a WheelView with its item count and item texts from a list of strings; a null list acts
 * as empty.
 */
package com.callator.smart360.assistant.view.wheelview;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The texts shown by a {@link WheelView}, one per item.
 */
public class WheelItemAdapter {

    private final Context mContext;
    private final List<String> mItems;

    public WheelItemAdapter(Context context, List<String> items) {
        mContext = context;
        // The list is assigned, not copied, so later changes to it show on the wheel's next draw.
        mItems = items == null ? new ArrayList<String>() : items;
    }

    public Context getContext() {
        return mContext;
    }

    public int getItemsCount() {
        return mItems.size();
    }

    public String getItemText(int index) {
        // An out-of-range index gives an empty text instead of throwing.
        return index >= 0 && index < mItems.size() ? mItems.get(index) : "";
    }
}
