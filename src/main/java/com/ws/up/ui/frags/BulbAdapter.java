/*
 * Adapter that turns the fragment's bulbs list into ListView rows, one row per BulbItem. Each
 * getView call rebinds a possibly recycled row: it looks up the device by the item's id in
 * CoreData's device manager, draws selection and status, and wires three listener classes to the
 * row's controls. Those listeners receive the row's views, the BulbItem and the device, so taps
 * change shared BulbItem fields that the next bind reads back. Rows with no device keep only the
 * selection toggle; their action controls are hidden.
 */
package com.ws.up.ui.frags;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ws.up.R;
import com.ws.up.base.comm.ChipConnection;
import com.ws.up.base.comm.CommConnection;
import com.ws.up.frame.CoreData;
import com.ws.up.frame.devices.slaves.StandardSlave;
import com.ws.up.frame.group.GroupCtrlItem;
import com.ws.up.ui.config.UiHelper;
import com.ws.up.ui.frags.BulbSelectFragment.BulbItem;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Reads fragment.bulbs directly on every call, so whoever changes that list must call
 * notifyDataSetChanged afterwards, as the delete action does.
 */
class BulbAdapter extends BaseAdapter {
    final BulbSelectFragment fragment;
    BulbAdapter(BulbSelectFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public int getCount() {
        return fragment.bulbs.size();
    }

    @Override
    public Object getItem(int position) {
        return fragment.bulbs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids come from the device id, which is what hasStableIds promises stays tied to the
        // same bulb across list changes.
        return ((BulbItem) fragment.bulbs.get(position)).item.getId().toLong();
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (getItem(position) !=  null) {

            if (v == null) {
                // Inflated only when the ListView has no recycled row to hand back; otherwise the
                // old row's views are rebound below.
                v = View.inflate(fragment.getActivity(), R.layout.adapter_bulb_select_lst_item, null);
            }

            BulbItem item = (BulbItem) getItem(position);
            GroupCtrlItem i = item.item;

            // Null when the device manager has no device for this id; every branch below checks
            // for that.
            StandardSlave c = (StandardSlave)CoreData.instance().deviceManager.getDevice(i.getId());

            ImageView mIsSelected = (ImageView) v.findViewById(R.id.is_selected);
            TextView mStatusDot = (TextView) v.findViewById(R.id.status_dot);

            // The whole-row listener toggles selection and gets this row's icon so it can redraw
            // it without a rebind.
            v.setOnClickListener(new BulbSelectItemClickListener(this, item,c,mIsSelected));

            // Devices of type 10258 show the plug image with a multiply tint chosen by selection;
            // all others swap between the on and off bulb images. The else branch must clear the
            // filter because a recycled row may still carry a tint from a plug.
            if (c != null && c.getType() == 10258){
                mIsSelected.setImageResource(R.drawable.plug);
                if (item.selected){
                    mIsSelected.setColorFilter(0xFF0000FF, PorterDuff.Mode.MULTIPLY);
                }else{
                    mIsSelected.setColorFilter(0xFF888888, PorterDuff.Mode.MULTIPLY);
                }
            }else{
                mIsSelected.setColorFilter(0x00000000, PorterDuff.Mode.ADD);
                mIsSelected.setImageResource(item.selected ? R.drawable.bulb_on : R.drawable.bulb_off);
            }

            // status is 0, 1 or 2 and indexes the three-entry bulbColors array; a BulbItem never
            // refreshed keeps the default 0.
            mStatusDot.setTextColor(BulbItem.bulbColors[item.status].toArgb());

            TextView mLightName = (TextView) v.findViewById(R.id.name);
            mLightName.setText(c != null ? c.getName() : "Unconnected light..");
            mLightName.setTextColor(Color.DKGRAY);

            TextView mLightType = (TextView) v.findViewById(R.id.type);
            mLightType.setText("");

            final ImageView mRename = (ImageView) v.findViewById(R.id.rename);
            final ImageView mLocate = (ImageView) v.findViewById(R.id.locate);

            final ImageView mExpand = (ImageView) v.findViewById(R.id.expand);
            final View mExpandedBoard = v.findViewById(R.id.expanded_board);
            // A recycled row may have been expanded, rotated or had controls hidden by an earlier
            // bind, so the board, arrow and every control are first reset to their defaults and
            // then adjusted per device below.
            mExpandedBoard.setVisibility(View.GONE);
            mExpand.setRotation(0f);

            final ImageView mDelete = (ImageView) v.findViewById(R.id.delete);
            final ImageView mReset = (ImageView) v.findViewById(R.id.reset);
            final ImageView mAccessList = (ImageView) v.findViewById(R.id.access_list);
            final ImageView mLock = (ImageView) v.findViewById(R.id.lock);
            final View rlLock = v.findViewById(R.id.rlLock);
            for (View control : new View[]{rlLock, mExpand, mDelete, mReset, mAccessList, mLock, mRename, mLocate}) {
                control.setVisibility(View.VISIBLE);
            }

            if (c != null) {
                // The lock row stays visible only for a ChipConnection whose chip is TI; no
                // connection, or any other connection type, hides it.
                CommConnection co = CoreData.instance().connectionManager.getConnection(c.getAddress());
                if (co == null || !(co instanceof ChipConnection)){
                    rlLock.setVisibility(View.INVISIBLE);
                }
                else {
                    ChipConnection xco = (ChipConnection)co;
                    if (xco.getChip() != ChipConnection.Chip.TI)
                        rlLock.setVisibility(View.INVISIBLE);
                }
            }

            // A new flag for each bind, shared only with this row's rename and locate listener.
            final AtomicBoolean isLocating = new AtomicBoolean(false);

            if (c != null) {
                // Expansion is taken from the BulbItem rather than the view, so a row keeps its
                // expanded state when scrolled away and back.
                mExpand.setRotation(item.expanded ? 180F : 0f);
                mExpandedBoard.setVisibility(item.expanded ? View.VISIBLE : View.GONE);

                if (!c.security.hasPermission()) {
                    // Without permission the name gets a suffix and a different colour; otherwise
                    // the dark grey set above stays.
                    mLightName.setText(c.getName() + " (" + UiHelper.getString(R.string.no_permission) + ")");
                    mLightName.setTextColor(Color.HSVToColor(157, new float[]{0.02f, 0.95f, 0.90f}));
                }

                mLock.setImageResource(c.security.isLocked() ? R.drawable.icon_lock_on : R.drawable.icon_lock_off);

                // One listener serves the six board controls and tells them apart by view id;
                // rename and locate share a second one.
                View.OnClickListener listener = new BulbItemActionListener(this,mExpandedBoard, item,mExpand, c,v, mLock);

                View.OnClickListener secondListener = new SlaveActionListener(this,mLightName, c,isLocating);

                mExpandedBoard.setOnClickListener(listener);
                mExpand.setOnClickListener(listener);
                mDelete.setOnClickListener(listener);
                mReset.setOnClickListener(listener);
                mAccessList.setOnClickListener(listener);
                mLock.setOnClickListener(listener);

                mRename.setOnClickListener(secondListener);
                mLocate.setOnClickListener(secondListener);

            } else {
                // With no device there is nothing to act on, so all action controls are hidden;
                // INVISIBLE keeps their space so the row layout matches bound rows.
                mExpandedBoard.setVisibility(View.GONE);
                mExpand.setVisibility(View.INVISIBLE);
                mDelete.setVisibility(View.INVISIBLE);
                mReset.setVisibility(View.INVISIBLE);
                mAccessList.setVisibility(View.INVISIBLE);
                mLock.setVisibility(View.INVISIBLE);
                mRename.setVisibility(View.INVISIBLE);
                mLocate.setVisibility(View.INVISIBLE);
            }

        }
        return v;
    }


    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isEmpty() {
        return fragment.bulbs.size() == 0;
    }

    @Override
    public boolean isEnabled(int position) {
        // getItemViewType always returns 0, so every row counts as enabled.
        return this.getItemViewType(position) == 0;
    }
};
