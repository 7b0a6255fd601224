/*
 * Button taps land here: the advanced button toggles the extra level bars, and any other button
 * marks a colour change as pending and asks the fragment to schedule a load, which sends the red,
 * green and blue values.
 */
package com.ws.up.ui.frags.lighting;

import android.view.View;

import com.ws.up.R;
import com.ws.up.ui.config.UiHelper;

/** 点击监听：自定义光效按钮应用控制条的颜色，高级按钮显示或隐藏高级控制条 */
class LightingClickListener implements View.OnClickListener
  {
    final LightingFragment fragment;

    LightingClickListener(LightingFragment fragment)
      { this.fragment= fragment;
      }

    @Override
    public void onClick(View v)
      { UiHelper.AnimUtils.clickAnimator(v).start();
        // The extra bars are looked up from the root view on each tap; if that view is absent the
        // tap only plays the click animation.
        if (v.getId() == R.id.advanced)
          { View more= v.getRootView().findViewById(R.id.more_levels);
            if (more != null)
              more.setVisibility(more.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
          }
        else
          { fragment.pending= true;
            // Setting pending before scheduling matters, because the load task returns at once
            // unless pending is true and clears it after one send.
            fragment.scheduleLoad();
          }
      }
  }
