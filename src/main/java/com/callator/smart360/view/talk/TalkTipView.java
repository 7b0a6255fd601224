/*
 * Inflates a standalone tip row from the application context, sets its text and widens the tip's
 * background image to the measured text width plus 100 px. Callers take the result through
 * getView. Unlike the bubble views, it has no session, package or handler.
 */
package com.callator.smart360.view.talk;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.callator.smart360.Smart360Application;
import com.briroto.R;

/**
 * 
 * TalkTipView
 *
 */
public class TalkTipView {
    
    private View mView = null;
    
    public TalkTipView(String content) {
        
        // Inflating with a null parent means the root's layout params are not applied until the
        // view is added somewhere.
        mView = LayoutInflater.from(Smart360Application.instance).inflate(R.layout.talk_tip, null);
        TextView tv = (TextView) mView.findViewById(R.id.talk_tip_text);
        tv.setText(content);
        resizeBackground();
    }
    
    public View getView(){
        return mView;
    }

    private void resizeBackground() {
        // UNSPECIFIED lets the text report its natural width before it is attached to any parent.
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);

        mView.findViewById(R.id.talk_tip_text).measure(w, h); 

        int width = mView.findViewById(R.id.talk_tip_text).getMeasuredWidth();

        // For example, 220 px of text gives a 320 px background. The height stays as the layout
        // defines it.
        width += 100;

        ImageView background = (ImageView) mView.findViewById(R.id.talk_tip_background);
        ViewGroup.LayoutParams param = background.getLayoutParams();
        param.width = width;
        background.setLayoutParams(param); 
    }
}
