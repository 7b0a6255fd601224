/*
 * Sets the welcome type to 0, then shows the fragment named by the "fragment_id" extra (default
 * 13) in the act_container placeholder, and posts a ResumePostTask to the inherited handler on
 * each resume.
 */
package com.ws.up.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.ws.up.R;
import com.ws.up.ui.config.UIConfig;
import com.ws.up.ui.frags.c.WelcomeFragment;

public class LaunchActivity extends BaseActivity2
{    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_container);
        
        // Set before the fragment is created; MainActivity sets type 1 before it opens the same
        // id.
        WelcomeFragment.setWelcomeType(0);
        
        int fragId = getIntent().getIntExtra("fragment_id", 13);
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        Fragment frag = ((UIConfig.FragmentFactory) null).createFragment(fragId);
        trans.replace(R.id.frag_placer, frag);
        trans.commit();
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        handler.post(new ResumePostTask(this));
    }
}
