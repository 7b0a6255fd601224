/*
 * Lists video entries, each with a thumbnail, a name cut to 20 characters and a delete checkbox.
 * The checkbox is shown only while the global edit-mode flag is on. Checkbox states live in
 * isCheckMap, keyed by position. The map is filled with false at construction, updated by each
 * box's listener and exposed through getCheckMap for callers to read or change. The video list is
 * held by reference, not copied.
 */
package com.callator.smart360.view.adapter;

import android.content.Context;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.callator.smart360.model.user.VideoInfo;
import com.callator.smart360.util.GlobalConst;
import com.briroto.R;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SeeVideoAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private List<VideoInfo> mList;
    private Map<Integer, Boolean> isCheckMap = new HashMap<Integer, Boolean>();

    public SeeVideoAdapter(Context context, List<VideoInfo> list) {
        mContext = context;
        mList = list;
        mInflater = LayoutInflater.from(mContext);
        configCheckMap(false);
    }

    /**
     * Sets every current position to the same value, for example true to select all. Positions
     * added later get false when they are first displayed.
     */
    public void configCheckMap(boolean bool) {
        for (int i = 0; i < mList.size(); i++) {
            isCheckMap.put(i, bool);
        }
    }


    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder holder = null;
        if (view == null) {
            holder = new ViewHolder();
            view = mInflater.inflate(R.layout.seevideoadapter_item_layout, null);
            view.setTag(holder);
            holder.name = (TextView) view.findViewById(R.id.see_video_item_tv);
            holder.image = (ImageView) view.findViewById(R.id.see_video_item_image);
            holder.deteleImage = (CheckBox) view.findViewById(R.id.item_detele_check);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        VideoInfo videoInfo = mList.get(position);
        // Names longer than 20 characters are cut to their first 20, so a 25-character name loses
        // its last 5.
        holder.name.setText(videoInfo.getName().length() > 20 ? videoInfo.getName().substring(0, 20) : videoInfo.getName());
        holder.image.setImageBitmap(videoInfo.getBitmap());
        if (GlobalConst.editMode) {
            holder.deteleImage.setVisibility(View.VISIBLE);
        } else {
            holder.deteleImage.setVisibility(View.GONE);
        }
        // The listener is replaced before setChecked below. On a recycled row, the setChecked call
        // then writes this position instead of the position the view last showed.
        holder.deteleImage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isCheckMap.put(position, isChecked);
            }
        });
        // A position first seen after construction starts unchecked; without this, the unboxing in
        // setChecked would throw.
        if (isCheckMap.get(position) == null) {
            isCheckMap.put(position, false);
        }
        holder.deteleImage.setChecked(isCheckMap.get(position));
        return view;
    }

    /**
     * Removes the entry and its file under smart360/video/ on the external storage. isCheckMap keys are left unchanged.
     */
    public void remove(int position) {
        // Nothing is redrawn here, so the caller has to call notifyDataSetChanged after remove.
        VideoInfo removed = mList.remove(position);
        File file = new File(Environment.getExternalStorageDirectory(), "smart360/video/" + removed.getName());
        if (file.exists()) {
            file.delete();
        }
    }

    public Map<Integer, Boolean> getCheckMap() {
        return isCheckMap;
    }

    public static class ViewHolder {
        public TextView name;
        public ImageView image;
        public CheckBox deteleImage;
    }
}
