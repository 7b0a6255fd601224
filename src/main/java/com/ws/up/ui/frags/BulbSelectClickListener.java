/*
 * Handles the fragment's four bottom buttons and always finishes the activity afterwards. Every
 * button except quit also writes the selection into the active group through applySelection, so
 * disconnect_all, which empties the list first, leaves the active group empty. The connecting
 * toast appears only when the active group ends up non-empty.
 */
package com.ws.up.ui.frags;

import android.view.View;

import com.ws.up.R;
import com.ws.up.frame.CoreData;
import com.ws.up.ui.config.UiHelper;

class BulbSelectClickListener implements View.OnClickListener {

    final BulbSelectFragment fragment;

    BulbSelectClickListener(BulbSelectFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        UiHelper.AnimUtils.pulse(v).start();
        final int id = v.getId();
        if (id == R.id.connect_all) {
            fragment.selectAll();
        } else if (id == R.id.disconnect_all) {
            fragment.clearBulbs();
        } else if (id == R.id.connect_selected) {
            fragment.onConnectSelected();
        }
        if (id != R.id.quit) {
            fragment.applySelection();
            if (CoreData.activeGroup().size() > 0)
                UiHelper.showToast(R.string.connecting, false);
        }
        fragment.getActivity().finish();
    }
}
