// Stand-in for the vendor SDK's com.ws.up.frame.group.Group (not served by any registry): a set of
// devices. commit() hands a group to its manager; for the active group that opens the members' links.
package com.ws.up.frame.group;

import com.ws.sdk.api.IGroup;
import com.ws.up.frame.CoreData;
import com.ws.up.frame.UniId;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class Group implements IGroup {
    private final List<GroupCtrlItem> items = new ArrayList<>();
    private final Set<UniId> ids = new LinkedHashSet<>();

    public synchronized List<GroupCtrlItem> getItems() {
        return new ArrayList<>(items);
    }

    public synchronized void add(GroupCtrlItem item) {
        if (!items.contains(item)) items.add(item);
        ids.add(item.getId());
    }

    /** Adds a member known only by id. */
    public synchronized void addId(UniId id) {
        ids.add(id);
    }

    public synchronized Set<UniId> getIds() {
        return new LinkedHashSet<>(ids);
    }

    public synchronized boolean contains(UniId id) {
        return ids.contains(id);
    }

    public synchronized void remove(UniId id) {
        ids.remove(id);
        items.removeIf(i -> i.getId().equals(id));
    }

    public synchronized void clear() {
        items.clear();
        ids.clear();
    }

    public void commit() {
        CoreData.instance().groupManager.commit(this);
    }

    @Override
    public synchronized int size() {
        return ids.size();
    }
}
