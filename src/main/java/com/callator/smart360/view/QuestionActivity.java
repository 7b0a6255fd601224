/*
 * Shows the common questions layout under a title bar; a click on the title's left button closes
 * the screen.
 */
package com.callator.smart360.view;

import android.os.Bundle;
import android.view.View;

import com.callator.smart360.base.BaseActivity;
import com.briroto.R;

/**
 * 帮助：常见问题
 */
public class QuestionActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.question_activity);
        initTitle("返回", "常见问题");
    }

    @Override
    public void onClick(View v) {
        // Only that button is handled; any other click routed here is ignored.
        if (v.getId() == R.id.title_left_btn) {
            finish();
        }
    }
}
