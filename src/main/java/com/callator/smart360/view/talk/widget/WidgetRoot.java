package com.callator.smart360.view.talk.widget;

import android.view.View;

/**
 * The root of the form widgets: holds the widget's view.
 */
public abstract class WidgetRoot {

	private View mView = null;

	public WidgetRoot(View view) {
		mView = view;
	}

	public View getView() {
		return mView;
	}
}
