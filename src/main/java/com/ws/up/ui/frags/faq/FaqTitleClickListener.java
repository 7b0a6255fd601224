/*
 * Each answer's text view gets its own listener, so tapping a question flips only that answer
 * between shown and gone.
 */
package com.ws.up.ui.frags.faq;

import android.view.View;
import android.widget.TextView;

/** 点击问题时显示或隐藏它的答案 */
class FaqTitleClickListener implements View.OnClickListener
  { final FaqAdapter adapter;
    final TextView text;

    FaqTitleClickListener(FaqAdapter adapter, TextView text)
      { this.adapter= adapter;
        this.text= text;
      }

    @Override
    public void onClick(View v)
      { text.setVisibility(text.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE); }
  }
