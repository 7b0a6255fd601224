/*
 * Shows the home tab: a city label and a list whose MainItemAdapter receives service tiles and
 * banners. Data comes two ways: a background thread queries ServiceDao once per view creation and
 * posts the results to the main thread, and a broadcast receiver applies home page lists and
 * banners that Smart360Service leaves in its static fields. The receiver is registered in
 * onCreateView and unregistered in onDestroyView, so pushes are handled only while the view
 * exists. The city label is re-read in onResume, so a city chosen in SwitchCityActivity shows on
 * return.
 */
package com.callator.smart360.view.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.briroto.R;
import com.callator.smart360.Smart360Application;
import com.callator.smart360.Smart360Service;
import com.callator.smart360.base.HttpPostJsonRequest;
import com.callator.smart360.model.service.ServiceBannerPkg;
import com.callator.smart360.model.service.ServiceDao;
import com.callator.smart360.model.service.ServiceMainItemPkg;
import com.callator.smart360.model.user.UserEntity;
import com.callator.smart360.util.IDGenerator;
import com.callator.smart360.util.LogMgr;
import com.callator.smart360.view.HomeActivity;
import com.callator.smart360.view.SwitchCityActivity;
import com.callator.smart360.view.adapter.MainItemAdapter;

import java.util.ArrayList;

/**
 * The home page tab: the current city (tap to choose another, SwitchCityActivity), banners and
 * service tiles (MainItemAdapter), loaded from the server and updated by the pushed home page and
 * banner (Smart360Service).
 */
public class HomePageFragment extends Fragment {
    private static final String TAG = "[HomePageFragment]";

    /**
     * Created in onCreateView before loading starts; the receiver and the posted load result both
     * write to it.
     */
    private MainItemAdapter mAdapter;
    private TextView mCityTv;
    /**
     * Banners shown so far: pushed banners are appended, and a loaded list replaces the whole list
     * with a copy.
     */
    private ArrayList<ServiceBannerPkg> mBanners = new ArrayList<ServiceBannerPkg>();
    /**
     * Read once per view creation and passed on with every tile update, so the adapter keeps the
     * same setting.
     */
    private boolean mShowAssistant;
    /**
     * Bound to the main looper, so runnables posted from the loading thread touch the adapter on
     * the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the two actions in the filter arrive here, so any action other than the home
            // page one is handled as a banner push.
            if ("BROADCAST_ACTION_PUSH_HOME_PAGE".equals(intent.getAction())) {
                mAdapter.changeMainItemData(Smart360Service.pushHomePageList, mShowAssistant);
            } else if (Smart360Service.pushBannerPkg != null) {
                mBanners.add(Smart360Service.pushBannerPkg);
                mAdapter.changeBannerData(mBanners);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cfragment_layout, container, false);
        mShowAssistant = Smart360Application.getInstance().isContainAssistant;
        // Starts with no tiles and no banners; loadHomePage fills both in later.
        mAdapter = new MainItemAdapter((HomeActivity) getActivity(), null, null, mShowAssistant);
        ((ListView) view.findViewById(R.id.home_page_listview)).setAdapter(mAdapter);
        mCityTv = (TextView) view.findViewById(R.id.switch_city_location_tv);
        mCityTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SwitchCityActivity.class));
            }
        });
        // Both push actions share one receiver, which tells them apart by action.
        IntentFilter filter = new IntentFilter("BROADCAST_ACTION_PUSH_HOME_PAGE");
        filter.addAction("BROADCAST_ACTION_PUSH_BANNER");
        getActivity().registerReceiver(receiver, filter);
        loadHomePage();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshed on every resume, not only at creation.
        mCityTv.setText(UserEntity.getInstance().getCurrentCity());
    }

    @Override
    public void onDestroyView() {
        // Unregistered before the adapter is closed, so no push reaches a closed adapter.
        getActivity().unregisterReceiver(receiver);
        mAdapter.close();
        super.onDestroyView();
    }

    private void loadHomePage() {
        // The two server queries run off the main thread, one after the other.
        new Thread() {
            @Override
            public void run() {
                try {
                    ServiceDao dao = new ServiceDao();
                    final ArrayList<ServiceMainItemPkg> items = dao.queryHomePage(
                            HttpPostJsonRequest.REQUEST_HEAD_APPID_VALUE, 0, IDGenerator.generateId()).getData();
                    final ArrayList<ServiceBannerPkg> banners = dao.queryBanner(0,
                            HttpPostJsonRequest.REQUEST_HEAD_APPID_VALUE, 0, IDGenerator.generateId()).getData();
                    // Both results are applied together in one main-thread pass.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A null banner list keeps the current banners, pushed ones included;
                            // a non-null one replaces them all.
                            if (banners != null) {
                                mBanners = new ArrayList<ServiceBannerPkg>(banners);
                            }
                            // items is passed on even when the query returned no data.
                            mAdapter.changeMainItemData(items, mShowAssistant);
                            mAdapter.changeBannerData(mBanners);
                        }
                    });
                } catch (Exception e) {
                    // An exception from either query, or from either getData call, skips the UI
                    // update entirely, so the list keeps whatever it showed.
                    LogMgr.getInstance().e(TAG, "loadHomePage: " + e);
                }
            }
        }.start();
    }
}
