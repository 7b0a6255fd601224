/*
 * A chat bubble whose background tap is posted to the talk handler as
 * MESSAGE_ON_MSG_POSITIONING_CLICKED, with this view as the message object; taps on any other view
 * go to TalkImpView's onClick.
 */
package com.callator.smart360.view.talk;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.callator.smart360.model.session.NormalXMPPPackage;
import com.briroto.R;

/**
 * A positioning bubble ([SESSION]Smallblock): tapping it reports code 11130 with this view.
 */
public class TalkBlockPositionView extends TalkImpView {

    public TalkBlockPositionView(View view, TalkDirection direction, String id,
            NormalXMPPPackage pkg, Handler handler) {
        super(view, direction, id, pkg, handler);
        View background = view.findViewById(R.id.talk_background);
        // A layout without talk_background gets no listener, so this bubble never reports a tap.
        if (background != null) {
            background.setOnClickListener(this);
        }
    }

    /**
     * Left empty so this bubble does not resize its background.
     */
    @Override
    protected void resizeBackground() {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.talk_background) {
            Message message = new Message();
            message.what = TalkFragment.MESSAGE_ON_MSG_POSITIONING_CLICKED;
            // Passing the view itself lets the handler tell which bubble was tapped.
            message.obj = this;
            talkHandler.sendMessage(message);
        } else {
            super.onClick(v);
        }
    }
}
