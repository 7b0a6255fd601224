package com.ws.up.socket;

/**
 * Has the adapter remove the deleted item by its id, then asks the list to redraw.
 */
class SocketTimerRefreshTask implements Runnable {
    final SocketTimerDeleteCallback parent;

    SocketTimerRefreshTask(SocketTimerDeleteCallback parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        parent.holder.adapter.removeById(parent.holder.item.id);
        parent.holder.adapter.notifyDataSetChanged();
    }
}
