/*
 * Stateless singleton click listener; every click hands the clicked view to
 * MainActivity.closeWithTransition.
 */
package com.ws.up.ui.activity;

import android.view.View;

final class ExitClickListener implements View.OnClickListener {
    private static final ExitClickListener INSTANCE = new ExitClickListener();

    private ExitClickListener() {
    }

    public static View.OnClickListener getInstance() {
        return INSTANCE;
    }

    @Override
    public void onClick(View v) {
        MainActivity.closeWithTransition(v);
    }
}
