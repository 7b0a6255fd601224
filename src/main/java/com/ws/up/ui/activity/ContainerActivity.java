/*
 * Shows one fragment, picked by the "fragment_id" intent extra (default 1), in the act_container
 * placeholder, and keeps a reference to it so that activity results reach that fragment.
 */
package com.ws.up.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.ws.up.R;
import com.ws.up.ui.config.UIConfig;

public class ContainerActivity extends BaseActivity2 {
    /**
     * Stays null until onCreate runs, which is why onActivityResult checks it before forwarding.
     */
    Fragment fragment = null;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (fragment != null)
            fragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_container);
        int fragId = getIntent().getIntExtra("fragment_id", 1);
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        fragment = ((UIConfig.FragmentFactory) null).createFragment(fragId);
        trans.replace(R.id.frag_placer, fragment);
        trans.commit();
    }
}
