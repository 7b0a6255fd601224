/*
 * Runs one LE test action chosen by the clicked view's id, which is stored at construction. The
 * set_spec id broadcasts a colour control to the group controller, and set_last broadcasts a
 * control built with no arguments. The send_le_msg id sends the owner's edit text as a command to
 * each slave in the group controller's item list, with results reported through LeSendCallback.
 */
package com.ws.up.ui.frags.c;

import com.ws.up.R;
import com.ws.up.base.protocol.LeCommand;
import com.ws.up.frame.CoreData;
import com.ws.up.frame.devices.slaves.StandardSlave;
import com.ws.up.frame.devices.slaves.X_Light;
import com.ws.up.frame.group.GroupCtrlItem;
import com.ws.utils.CharCodec;
import com.ws.utils.Util;

import java.util.ArrayList;

/**
 * Runnable to act the command selected..
 */
class LeMessageSender implements Runnable {
    final LeTestClickListener owner;
    final int targetId;

    LeMessageSender(LeTestClickListener M, int id) {
        owner = M;
        targetId = id;
    }//C'tor.

    @Override
    public void run() {
        // An id that matches none of the three branches does nothing.
        if (targetId == R.id.set_spec) {
            CoreData.getGroupController().broadcast(new X_Light.ControlData(new Util.UIColor(0.0, 1.0, 1.0)));

        } else if (targetId == R.id.set_last) {
            CoreData.getGroupController().broadcast(new X_Light.ControlData());
        } else if (targetId == R.id.send_le_msg) {
            // The text is read once, before the loop, so every slave receives the same string; an
            // empty item list sends nothing.
            final String msg = owner.sendText.getText().toString();
            final ArrayList<GroupCtrlItem> devs = CoreData.getGroupController().getItems();
            for (GroupCtrlItem I : devs) {
                final StandardSlave slave = I.getSlave();
                // Each command is addressed to its own slave, so one command object is built per
                // item.
                final LeCommand cmd = new LeCommand(slave.getAddress());
                // The payload is the message's characters converted to bytes by CharCodec and
                // appended through the command's builder.
                cmd.payload = cmd.builder().append(CharCodec.toBytes(msg.toCharArray())).build();
                slave.send(cmd, new LeSendCallback(this));
            }//for
        }//if
    }//run()
}//class
