/*
 * Shows a two-button confirmation alert with a fixed title and the message given at construction.
 * Subclasses override onClickOK or onClickCancel, which do nothing by default, and then call
 * showDialog. Each button runs its hook first and then dismisses the dialog.
 */
package com.callator.smart360.view.fragment.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 消息确认框
 *
 */
public abstract class XConfirm {

    private Context context;

    private String msg;

    public XConfirm(Context _cnx, String _msg) {
        this.context = _cnx;
        this.msg = _msg;
    }

    /**
     * 点击确定后的操作
     */
    public void onClickOK() {

    }

    /**
     * 点击取消后的操作
     */
    public void onClickCancel() {

    }

    /**
     * 显示对话框
     *
     */
    public void showDialog() {

        // A new builder and a new dialog are created on every call, so showDialog can be called
        // again to show the same message another time.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("温馨提示");
        builder.setMessage(msg);

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                onClickCancel();
                dialog.dismiss();
            }
        });

        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                onClickOK();
                dialog.dismiss();
            }
        });

        builder.show();
    }
}
