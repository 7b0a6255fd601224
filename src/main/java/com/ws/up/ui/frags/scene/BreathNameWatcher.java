/*
 * Copies the name field into the breath being edited after each change. The add button then
 * refuses a name that is empty or only blanks.
 */
package com.ws.up.ui.frags.scene;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps the breath's name as typed.
 */
class BreathNameWatcher implements TextWatcher {
    final BreathEditFragment fragment;

    BreathNameWatcher(BreathEditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The whole text is stored each time. Edits made while no breath is set are ignored.
        if (fragment.breath != null) fragment.breath.name = s.toString();
    }
}
