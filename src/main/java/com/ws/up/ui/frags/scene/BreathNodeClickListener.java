/*
 * Handles taps on one row of the node list. The colour and time buttons record which node and
 * parameter are chosen, then open the matching control on the editor; that chosen value is applied
 * later, when the editor's confirm is tapped. The add buttons insert a copy of this node, up to
 * MAX_NODES. Delete removes this node but keeps at least one. After an add or delete the adapter
 * is told to refresh the list.
 */
package com.ws.up.ui.frags.scene;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.ws.up.R;
import com.ws.up.frame.devices.slaves.StandardSlave.RGBCWContext.CustomedBreath;
import com.ws.up.ui.config.UiHelper;

/**
 * The controls of one node row: pick its colour or one of its times, add a node after it, delete it.
 */
class BreathNodeClickListener implements View.OnClickListener {
    static final int MAX_NODES = 10;
    final BreathEditFragment.BreathNodeAdapter adapter;
    final int position;
    final CustomedBreath.NodeConf node;

    BreathNodeClickListener(BreathEditFragment.BreathNodeAdapter adapter, int position, CustomedBreath.NodeConf node) {
        this.adapter = adapter;
        this.position = position;
        this.node = node;
    }

    /** The editor showing this row (the fragment in the row's activity). */
    private static BreathEditFragment editor(View v) {
        // Returns the first BreathEditFragment the row's activity holds; if the context is not a
        // FragmentActivity or none is found, the pickers are not opened but the selection is still
        // recorded.
        if (!(v.getContext() instanceof FragmentActivity)) return null;
        for (Fragment f : ((FragmentActivity) v.getContext()).getSupportFragmentManager().getFragments()) {
            if (f instanceof BreathEditFragment) return (BreathEditFragment) f;
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        UiHelper.AnimUtils.clickAnimator(v).start();
        BreathEditFragment editor = editor(v);
        int id = v.getId();
        if (id == R.id.color_block) {
            adapter.selectedColorIndex = position;
            if (editor != null) editor.showColorPicker();
        } else if (id == R.id.trans_time_label || id == R.id.keep_time_label) {
            adapter.selectedNodeIndex = position;
            // 0 marks the transition time and 1 the keep time; the confirm button reads this to
            // choose what the slider value sets.
            adapter.selectedParamType = id == R.id.trans_time_label ? 0 : 1;
            if (editor != null) editor.showTimeSlider();
        } else if (id == R.id.add_breath_node || id == R.id.end) {
            if (adapter.breath.nodes.size() >= MAX_NODES) {
                UiHelper.showToast(R.string.breath_too_many_colors, false);
                return;
            }
            // The new node gets its own parameter array built from this node's five values, so it
            // starts as a duplicate of this row.
            CustomedBreath.NodeConf copy = new CustomedBreath.NodeConf().setParams(
                    new double[]{node.hue, node.saturation, node.brightness, node.transTime, node.keepTime});
            // The end button appends; the row's add button inserts right after this row, e.g.
            // position 2 puts the copy at index 3.
            adapter.breath.nodes.add(id == R.id.end ? adapter.breath.nodes.size() : position + 1, copy);
            adapter.notifyDataSetChanged();
        } else if (id == R.id.delete_node) {
            // At least one node must stay, since playback reads the first node when the cycle has
            // no length.
            if (adapter.breath.nodes.size() <= 1) {
                UiHelper.showToast(R.string.breath_too_few_colors, false);
                return;
            }
            adapter.breath.nodes.remove(position);
            adapter.notifyDataSetChanged();
        }
    }
}
