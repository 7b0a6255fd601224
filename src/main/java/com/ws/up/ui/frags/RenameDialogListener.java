package com.ws.up.ui.frags;

import android.content.DialogInterface;
import android.widget.EditText;

import com.ws.up.R;
import com.ws.up.frame.CoreData;
import com.ws.up.ui.config.UiHelper;

import java.io.UnsupportedEncodingException;

/**
 * create a dialog listener for rename a bulb.
 */
class RenameDialogListener implements DialogInterface.OnClickListener{
    final SlaveActionListener parent;
    final EditText input;
    
    /**
     * create a rename dialog listener.
     * @param input the EditText.
     */
    RenameDialogListener(SlaveActionListener parent, EditText input){
        this.parent = parent;
        this.input = input;
    }

    /**
     * handle for user confirm to update a device name.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        int len = 0;
        try {
            // Length is counted in UTF-8 bytes, not characters. "abc" counts 3, and one CJK
            // character also counts 3, so at most five such characters pass.
            len = input.getText().toString().getBytes("UTF-8").length;
        } catch (UnsupportedEncodingException e) {
            // If encoding fails, len stays 0 and the name is rejected below.
            CoreData.logException(e);
        }
        // Accepts 1 to 15 bytes. An empty name or one of 16 or more bytes only shows the tip.
        if(len > 0 && len < 16){
            dialog.dismiss();

            // update the name.
            parent.slave.rename(input.getText().toString());
        }else
            UiHelper.showToast(R.string.modify_name_tip, false);
    }
}
