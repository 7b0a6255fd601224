/*
 * Builds a city list in code: a title header, then the recent cities followed by the server
 * cities, all in one ArrayAdapter. mHistoryCount marks where the recent cities end, and getIndex
 * turns a position into its group label, so a label shows only where the group changes. Both lists
 * load on a worker thread and are added on the main thread; tapping a city stores its name as the
 * user's current city and closes the screen.
 */
package com.callator.smart360.view;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.briroto.R;
import com.callator.smart360.base.BaseActivity;
import com.callator.smart360.model.service.City;
import com.callator.smart360.model.service.ServiceDao;
import com.callator.smart360.model.service.ServiceDatabaseDao;
import com.callator.smart360.model.user.UserEntity;
import com.callator.smart360.util.IDGenerator;

import java.util.ArrayList;

/**
 * 选择城市：最近访问的城市在前，其后是服务器开通的城市（按首字母分组），选中后设为当前城市并返回
 */
public class SwitchCityActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private static final String TAG = "[SwitchCityActivity]";

    private ArrayAdapter<City> mAdapter;
    /**
     * Number of leading adapter entries that came from history; 0 until loading finishes.
     */
    private int mHistoryCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView listView = new ListView(this);
        // The header is not selectable and shifts ListView positions one above adapter positions.
        listView.addHeaderView(getLayoutInflater().inflate(R.layout.title_layout, listView, false), null, false);
        mAdapter = new ArrayAdapter<City>(this, R.layout.city_listview_item) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.city_listview_item, parent, false);
                }
                TextView indexTv = (TextView) convertView.findViewById(R.id.city_listview_city_index_tv);
                // getView receives adapter positions, the same numbering getIndex and
                // mHistoryCount use.
                indexTv.setText(getIndex(position));
                // The label shows on the first row and wherever the group changes, e.g. 2 recent
                // cities then groups A, A, B label rows 0, 2 and 4.
                indexTv.setVisibility(position == 0 || !getIndex(position).equals(getIndex(position - 1)) ? View.VISIBLE : View.GONE);
                ((TextView) convertView.findViewById(R.id.city_listview_city_name_tv)).setText(getItem(position).getCityName());
                return convertView;
            }
        };
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
        setContentView(listView);
        initTitle("返回", "选择城市");
        loadCities();
    }

    private String getIndex(int position) {
        // Positions below mHistoryCount read as the recent group; the rest use the city's
        // getIdentify value.
        return position < mHistoryCount ? "最近访问" : mAdapter.getItem(position).getIdentify();
    }

    private void loadCities() {
        new Thread() {
            @Override
            public void run() {
                try {
                    final ArrayList<City> history = new ServiceDatabaseDao().getHistoryCities();
                    // History is read first; if either call throws, nothing is added and only a
                    // log line remains.
                    final ArrayList<City> cities = new ServiceDao().findCity(IDGenerator.generateId());
                    RunTaskInMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // The boundary is set before addAll, so it is in place when the
                            // adapter notifies the list.
                            mHistoryCount = history.size();
                            mAdapter.addAll(history);
                            // Server cities follow the recent ones; a city in both lists appears
                            // twice.
                            mAdapter.addAll(cities);
                        }
                    });
                } catch (Exception e) {
                    Log.e(TAG, "loadCities() : Exception = " + e);
                }
            }
        }.start();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItemAtPosition accounts for the header offset, so the ListView position maps to the
        // right city.
        UserEntity.getInstance().setCurrentCity(((City) parent.getItemAtPosition(position)).getCityName());
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_left_btn) {
            finish();
        }
    }
}
