/*
 * Offers the devices in the nearby group that the active group does not yet hold, as a
 * multiple-choice list. Saving adds every ticked one to the active group, commits it once and
 * closes the activity. onResume rebuilds the candidate list on each visit and builds the adapter's
 * rows in the same order, so row i is always candidates.get(i).
 */
package com.ws.up.ui.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ws.up.R;
import com.ws.up.frame.CoreData;
import com.ws.up.frame.group.GroupCtrlItem;
import com.ws.up.frame.group.GroupManager;
import com.ws.up.ui.config.UiHelper;
import com.ws.up.ui.frags.BaseFragment2;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds devices found nearby that are not yet controlled: the ticked ones join the active group.
 */
public class AddNewFragment extends BaseFragment2 {
    private final List<GroupCtrlItem> candidates = new ArrayList<>();
    private ListView list;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.frag_group_add_bulbs, container, false);
        list = root.findViewById(R.id.bulb_list);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        root.findViewById(R.id.btnSave).setOnClickListener(this::addChecked);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared first so that coming back to the screen does not append the same devices twice.
        candidates.clear();
        List<String> names = new ArrayList<>();
        for (GroupCtrlItem item : CoreData.getGroupManager().getGroup(GroupManager.NEARBY).getItems()) {
            // Devices already in the active group are left out, so none can be added twice.
            if (CoreData.activeGroup().contains(item.getId())) continue;
            candidates.add(item);
            names.add(item.getSlave().getName());
        }
        list.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_multiple_choice, names));
    }

    final void addChecked(View v) {
        int added = 0;
        for (int i = 0; i < candidates.size(); i++) {
            if (list.isItemChecked(i)) {
                CoreData.activeGroup().add(candidates.get(i));
                added++;
            }
        }
        // With nothing ticked, nothing has been added, so there is nothing to commit and the
        // screen stays open.
        if (added == 0) {
            UiHelper.showToast(R.string.select_at_least_a_bulb, false);
            return;
        }
        // One commit after the loop covers all the additions.
        CoreData.activeGroup().commit();
        UiHelper.showToast(R.string.connecting, false);
        getActivity().finish();
    }
}
