/*
 * Shows a text chat bubble. Setting the content fills the text view, starts the sending animation
 * if the layout has one, and makes the text selectable, with a long press on the bubble selecting
 * all of it. The whole text can also be turned into one link that opens WebViewActivity inside the
 * app. resizeBackground is empty here, so the bubble's size comes from the layout alone.
 */
package com.callator.smart360.view.talk;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callator.smart360.model.session.NormalXMPPPackage;
import com.briroto.R;

/**
 * 
 * TalkTextView
 *
 */
public class TalkTextView extends TalkImpView implements  View.OnLongClickListener {
    
    private RelativeLayout mTextBak = null;
    private TextView mText = null;
    private String mTextContent = "";
    
    /**
     * This constructor leaves the text empty. setTextContent must be called to show anything and
     * to attach the long-press handler.
     */
    public TalkTextView(View view, TalkDirection direction, Handler handler, String session, NormalXMPPPackage pack) {
        super(view, direction, session, pack, handler);
        
        
        mText = (TextView) view.findViewById(R.id.talk_text_text);
        mTextBak = (RelativeLayout) view.findViewById(R.id.talk_background);
        
    }
    
    public TalkTextView(View view,String content, TalkDirection direction, 
            Handler handler, String session, NormalXMPPPackage pack) {
        super(view, direction, session, pack, handler);
        
        mText = (TextView) view.findViewById(R.id.talk_text_text);
        mTextBak = (RelativeLayout) view.findViewById(R.id.talk_background);
        
        setTextContent(content);
    }
    
    public void setTextContent(String text){
        
        mTextContent = text;
        mText.setText(mTextContent);
        resizeBackground();
        
        // When the sending image is present, its background must be an AnimationDrawable or the
        // cast fails.
        ImageView animation = (ImageView) getView().findViewById(R.id.talk_status_sending);
        if(animation != null){
            AnimationDrawable animDrawable = (AnimationDrawable) animation.getBackground();
            animDrawable.start();
        }
        
        mText.setTextIsSelectable(true);
        // The long-click listener is attached only here, so a bubble whose content was never set
        // does not respond to long presses.
        mTextBak.setOnLongClickListener(this);
    }
    
    /**
     * Turns the whole text into one link whose target is the text itself, opened in WebViewActivity;
     * it uses mTextContent, so call it after setTextContent.
     */
    public void setUrlMode(){
        SpannableString linkText = new SpannableString(mTextContent);
        // Overriding onClick replaces the default browser launch. The text is passed as the "mUrl"
        // extra, which WebViewActivity loads.
        linkText.setSpan(new URLSpan(mTextContent) {
            @Override
            public void onClick(View widget) {
                // 在应用内的网页中打开
                widget.getContext().startActivity(new Intent(widget.getContext(), WebViewActivity.class).putExtra("mUrl", getURL()));
            }
        },0, mTextContent.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        
        mText.setText(linkText);
        // Without LinkMovementMethod, taps on the span would not reach its onClick.
        mText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected void resizeBackground() {
        
    }
    
    @Override
    public boolean onLongClick(View v) {
        
        // setTextContent made the text selectable, which stores it as Spannable, so this cast
        // holds once that method has run.
        Selection.selectAll((Spannable)mText.getText());
        // Forwards the press to the text view so its selection actions appear. Returning true
        // marks the bubble's long press as handled.
        mText.performLongClick();
        
        return true;
    }
    
}
