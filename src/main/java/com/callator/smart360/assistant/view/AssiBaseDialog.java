package com.callator.smart360.assistant.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

/**
 * Base of the assistant's dialogs: a themed dialog without a title bar that a touch outside
 * closes.
 */
public class AssiBaseDialog extends Dialog {

    public AssiBaseDialog(Context context, int themeResId) {
        super(context, themeResId);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(true);
    }
}
