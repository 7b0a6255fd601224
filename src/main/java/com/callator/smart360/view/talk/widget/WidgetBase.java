/*
 * Base for talk widgets whose layout holds a title, a name and a content area; the constructor
 * binds those three child views from the given view, the setters and getters then work on their
 * text, and subclasses fill the area returned by getContentView.
 */
package com.callator.smart360.view.talk.widget;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briroto.R;

public abstract class WidgetBase extends WidgetRoot {
	
	private TextView mTitle = null;
	private TextView mName = null;
	private RelativeLayout mContent = null;

	public WidgetBase(View view) {
		super(view);
		
		mTitle = (TextView) view.findViewById(R.id.widget_base_title);
		mName = (TextView) view.findViewById(R.id.widget_base_name);
		mContent = (RelativeLayout) view.findViewById(R.id.widget_base_content);
	}

    /**
     * The int is a string resource id that TextView resolves to text, not a number to display.
     */
    public void setTitle(int id) {
        mTitle.setText(id);
    }
    
	public void setTitle(String title) {
     	mTitle.setText(title);
    }
    
    public String getTitle() {
    	return (String) mTitle.getText();
    }
    
    public void setName(int id) {
        mName.setText(id);
    }
    
	public void setName(String name) {
     	mName.setText(name);
    }
    
    public String getName() {
    	return (String) mName.getText();
    }
	
	public RelativeLayout getContentView() {
		return mContent;
	}

}
