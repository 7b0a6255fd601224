/*
 * Toggles a row's selection on tap: it flips BulbItem.selected, marks the row view selected,
 * redraws the row's icon by the same rules BulbAdapter uses when binding, and pulses the icon. For
 * devices of type 10258 only the multiply tint changes, because the plug image set by the adapter
 * stays; for all others the bulb image is swapped.
 */
package com.ws.up.ui.frags;

import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageView;

import com.ws.up.R;
import com.ws.up.frame.devices.slaves.StandardSlave;
import com.ws.up.ui.config.UiHelper;
import com.ws.up.ui.frags.BulbSelectFragment.BulbItem;

class BulbSelectItemClickListener implements View.OnClickListener{

    final BulbAdapter adapter;
    final BulbItem item;
    final StandardSlave c;
    final ImageView mIsSelected;

    BulbSelectItemClickListener(BulbAdapter a, BulbItem item, StandardSlave c, ImageView icon){
        adapter = a; this.item = item; this.c = c; mIsSelected = icon;
    }

    @Override
    public void onClick(View v) {
        boolean seleted = !item.selected;
        item.setSelected(seleted);
        v.setSelected(seleted);

        if (c != null && c.getType() == 10258){
            if (seleted){
                mIsSelected.setColorFilter(0xFF0000FF, PorterDuff.Mode.MULTIPLY);
            }else{
                mIsSelected.setColorFilter(0xFF888888, PorterDuff.Mode.MULTIPLY);
            }
        }else{
            mIsSelected.setImageResource(seleted ? R.drawable.bulb_on : R.drawable.bulb_off);
        }
        UiHelper.AnimUtils.pulse(mIsSelected).start();
    }

}
