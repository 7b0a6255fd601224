/*
 * List adapter over its own copy of a list of objects; getCount and getItem read that copy. Each
 * row is inflated from assi_music_list_item_layout with a holder cached in its tag, and getView
 * gives every row the same song and singer text, highlighting only position 0.
 */
package com.callator.smart360.assistant.music.search;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briroto.R;

import java.util.ArrayList;

public class MusicSearchResultAdapter extends BaseAdapter {

	private ArrayList<Object> mData;
	private Context mContext;

	public MusicSearchResultAdapter(Fragment fragment, Context context,
			ArrayList<Object> data) {
		mContext = context;
		setListData(data);
	}

	public MusicSearchResultAdapter(Context context,
			ArrayList<Object> data) {
		mContext = context;
		setListData(data);
	}

	/**
	 * Copies the list, so later changes by the caller show only after setData; null becomes an
	 * empty list, which gives zero rows.
	 */
	private void setListData(ArrayList<Object> list) {
		if (list == null) {
			mData = new ArrayList<Object>();
		} else {
			mData = new ArrayList<Object>(list);
		}
	}

	/**
	 * Replaces the copy and asks the attached list to redraw.
	 */
	public void setData(ArrayList<Object> data) {
		setListData(data);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		// Inflates only when no recycled view is given; the holder is kept as the tag so reused
		// rows skip the view lookups.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.assi_music_list_item_layout, null);
			holder.mParent = (LinearLayout) convertView.findViewById(R.id.my_music_list_item_layout);
			holder.mItemLine = convertView.findViewById(R.id.my_music_list_item_font_line);
			holder.mRadioImg = (ImageView) convertView.findViewById(R.id.my_music_list_item_radio);
			holder.mSongNameTxv = (TextView) convertView.findViewById(R.id.my_music_list_item_song_name_tv);
			holder.mShortLineTxv = (TextView) convertView.findViewById(R.id.my_music_list_item_song_short_line_tv);
			holder.mSingerNameTxv = (TextView) convertView.findViewById(R.id.my_music_list_item_singer_tv);
			holder.mMenuImg = (ImageView) convertView.findViewById(R.id.my_music_list_item_menu_btn);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.mSongNameTxv.setText("关不上的窗");
		holder.mSingerNameTxv.setText("周传雄");

		// Position 0 gets the highlight colors and the visible line. Other rows are reset to the
		// defaults, which recycled views need because they keep the colors of whatever row they
		// showed before.
		if(position == 0) {
			holder.mItemLine.setVisibility(View.VISIBLE);
			holder.mSongNameTxv.setTextColor(Color.parseColor("#FE6869"));
			holder.mSingerNameTxv.setTextColor(Color.parseColor("#FE6869"));
			holder.mShortLineTxv.setTextColor(Color.parseColor("#FE6869"));
		}else {
			holder.mItemLine.setVisibility(View.INVISIBLE);
			holder.mSongNameTxv.setTextColor(Color.parseColor("#333333"));
			holder.mSingerNameTxv.setTextColor(Color.parseColor("#999999"));
			holder.mShortLineTxv.setTextColor(Color.parseColor("#999999"));
		}

		return convertView;
	}

	/**
	 * Caches the row's child views; only the line and the three text views are changed in getView.
	 */
	class ViewHolder {
		LinearLayout mParent;
		ImageView mRadioImg;
		View mItemLine;
		TextView mSongNameTxv, mShortLineTxv, mSingerNameTxv;
		ImageView mMenuImg;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		// Reads the copy directly, so a position outside it throws IndexOutOfBoundsException.
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
