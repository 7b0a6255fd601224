/*
 * Shows the FAQ as a list. onCreateView inflates the layout and attaches a FaqAdapter that was
 * already built during field initialisation, so the string arrays are loaded before any view
 * exists.
 */
package com.ws.up.ui.frags.faq;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.ws.up.R;
import com.ws.up.ui.frags.BaseFragment2;

/** faq界面 */
public class FaqFragment extends BaseFragment2
   { private static final String TAG= FaqFragment.class.getSimpleName();
     private ListView faqList;
     @Override
     public void onActivityCreated(Bundle savedInstanceState)
       { super.onActivityCreated(savedInstanceState);
       }
     @Override
     public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
       { View RetV= inflater.inflate(R.layout.frag_faq, container, false);
         faqList= (ListView)RetV.findViewById(R.id.faq_list);
         faqList.setAdapter(adapter);
         return RetV;
       }
     /**
      * Created with this fragment as owner; the adapter inflates its rows through the owner's
      * activity.
      */
     BaseAdapter adapter= new FaqAdapter(this);
    }
