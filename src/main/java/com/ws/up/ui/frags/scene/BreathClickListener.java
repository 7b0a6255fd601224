package com.ws.up.ui.frags.scene;

import android.view.View;

import com.ws.up.R;
import com.ws.up.frame.CoreData;
import com.ws.up.ui.config.UiHelper;

/**
 * Cancel leaves the editor; add keeps the edited breath among the UI config's customed breaths,
 * plays it on the lights and leaves; confirm applies
 * the colour or time being adjusted; a tap beside the adjust board closes it unchanged.
 */
class BreathClickListener implements View.OnClickListener {
    final BreathEditFragment fragment;

    BreathClickListener(BreathEditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_cancle_op) {
            fragment.getActivity().finish();
        } else if (id == R.id.tv_add_op) {
            if (fragment.breath.name == null || fragment.breath.name.trim().isEmpty()) {
                UiHelper.showToast(R.string.alert_please_input_taskname, false);
                return;
            }
            CoreData.getInstance().settings.customedBreaths.add(fragment.breath.copy());
            CoreData.getInstance().save();
            BreathPlayer.play(fragment.breath);
            BreathEditFragment.setTempBreath(fragment.breath.copy());
            fragment.getActivity().finish();
        } else if (id == R.id.confirm) {
            if (fragment.colorPicker.getVisibility() == View.VISIBLE) {
                fragment.nodeAdapter.applyNodeColor(fragment.colorPicker.getColor());
            } else {
                fragment.nodeAdapter.applyNodeTime(fragment.timerSeeker.getProgress());
            }
            fragment.hideParamBoard();
        } else if (id == R.id.param_adj_board) {
            fragment.nodeAdapter.selectedColorIndex = -1;
            fragment.nodeAdapter.selectedNodeIndex = -1;
            fragment.nodeAdapter.selectedParamType = -1;
            fragment.hideParamBoard();
        }
    }
}
