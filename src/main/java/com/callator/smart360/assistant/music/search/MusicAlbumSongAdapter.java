/*
 * Backs a song list that has one extra header row at position 0 ahead of the songs, so adapter
 * position p shows items[p - 1]. In normal mode the header shows play-mode and multi-select
 * controls, each song row shows a menu button, and the row at mSelectPosition is highlighted. In
 * any other mode the header is collapsed and each row shows a radio image, checked from
 * mSelectedMap by the song's mSourceAddr. Row and header clicks go through one shared
 * MyOnClickListener, which reads the song index from the ViewHolder tag and forwards it to the
 * ClickEventListener given to setClickEventListener.
 */
package com.callator.smart360.assistant.music.search;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callator.smart360.assistant.model.smartboxengine.media.SBSongInfo;
import com.briroto.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MusicAlbumSongAdapter extends BaseAdapter {

    // 普通播放条目
    public static final int ITEM_STATUS_NORMAL = 1;
    // 带复选按钮的条目
    public static final int ITEM_STATUS_OPERATE = 2;

    /**
     * Receives every click callback; MyOnClickListener calls it directly, so it has to be set
     * before the rows can be clicked.
     */
    private ClickEventListener mEventListener;

    /**
     * Compared only with ITEM_STATUS_NORMAL; any other value renders the header-less radio mode.
     */
    private int itemStatus;
    private int musicListType;

    private LayoutInflater mInflater;
    /**
     * Created on the first getView call and then shared by the header and every song row.
     */
    private View.OnClickListener listener;

    /**
     * Maps a song's mSourceAddr to its checked flag; a missing key or a false value shows the
     * unchecked radio.
     */
    private Map<String, Boolean> mSelectedMap;
    private ArrayList<SBSongInfo> items;

    /**
     * Copies the map, so later changes by the caller don't reach the rows until it is passed in
     * again; null becomes an empty map, so getView can look keys up without a null check.
     */
    public void setmSelectedMap(Map<String, Boolean> map) {
        if (map == null) {
            mSelectedMap = new HashMap<String, Boolean>();
        } else {
            mSelectedMap = new HashMap<String, Boolean>(map);
        }
    }

    /**
     * Copies the list; null becomes an empty list, for which getCount returns 1 and only the
     * header is shown.
     */
    public void setItems(ArrayList<SBSongInfo> mList) {
        if (mList == null) {
            items = new ArrayList<SBSongInfo>();
        } else {
            items = new ArrayList<SBSongInfo>(mList);
        }
    }

    private Context context;

    /**
     * selectPosition is a song index into items, not an adapter position; -1 highlights nothing.
     */
    public MusicAlbumSongAdapter(Context context, ArrayList<SBSongInfo> datas,
                            Map<String, Boolean> mSelectedMap, int itemStatus,
                            int musicListType, int selectPosition) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        setItems(datas);
        setmSelectedMap(mSelectedMap);
        this.itemStatus = itemStatus;
        this.musicListType = musicListType;
        mSelectPosition = selectPosition;
    }

    /**
     * The initializer runs before the constructor body, so the selectPosition passed to the
     * constructor replaces this -1.
     */
    private int mSelectPosition = -1;

    /**
     * 更改数据
     */
    public void changeData(ArrayList<SBSongInfo> items, Map<String, Boolean> mSelectedMap, int itemStatus, int mPreSelectFavPosition) {
        setItems(items);
        setmSelectedMap(mSelectedMap);
        this.itemStatus = itemStatus;
        this.mSelectPosition = mPreSelectFavPosition;
        notifyDataSetChanged();
    }

    /**
     * Takes a song index: 0 highlights the first song, which is shown at adapter position 1.
     */
    public void setSelectItemByPosition(int position) {
        this.mSelectPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;

        // Inflates only when no recycled view is given; the holder is kept as the view's tag so
        // reused views skip the findViewById lookups.
        if(convertView == null) {

            vh = new ViewHolder();

            convertView = mInflater.inflate(
                    R.layout.assi_my_music_list_item, null);

            convertView.setTag(vh);
            vh.itemlayout = (LinearLayout) convertView.findViewById(R.id.my_music_list_item_layout);
            vh.songNameTv = (TextView) convertView.findViewById(R.id.my_music_list_item_song_name_tv);
            vh.songShortLineTv = (TextView) convertView.findViewById(R.id.my_music_list_item_song_short_line_tv);
            vh.singerTv = (TextView) convertView.findViewById(R.id.my_music_list_item_singer_tv);
            vh.currentFontLine = convertView.findViewById(R.id.my_music_list_item_font_line);
            vh.divierView = convertView.findViewById(R.id.my_music_list_item_divier_view);
            vh.radioIv = (ImageView) convertView.findViewById(R.id.my_music_list_item_radio);
            vh.menuBtn = (ImageView) convertView.findViewById(R.id.my_music_list_item_menu_btn);

            vh.itemToplayout = (LinearLayout) convertView.findViewById(R.id.my_music_list_item_top_layout);
            vh.switchPlaymodelBtn = (ImageView) convertView.findViewById(R.id.my_music_list_switch_playmodel_btn);
            vh.playmodelTipTv = (TextView) convertView.findViewById(R.id.my_music_list_playmodel_tip_tv);
            vh.multiSelectBtn = (TextView) convertView.findViewById(R.id.my_music_list_multi_select_btn);
        } else {
            vh = (ViewHolder) convertView.getTag();

        }

        if (listener == null) {
            listener = new MyOnClickListener();
        }

        // Position 0 is the header. In normal mode only the top controls show; in other modes all
        // three parts are hidden, so the row collapses. It returns early, so none of the song
        // binding below runs for it.
        if (position == 0) {
            if (ITEM_STATUS_NORMAL == itemStatus) {
                vh.divierView.setVisibility(View.VISIBLE);
                vh.itemToplayout.setVisibility(View.VISIBLE);
                vh.itemlayout.setVisibility(View.GONE);
                vh.switchPlaymodelBtn.setOnClickListener(listener);
                vh.multiSelectBtn.setOnClickListener(listener);
                vh.playmodelTipTv.setText("随机播放全部");
            } else {
                vh.itemToplayout.setVisibility(View.GONE);
                vh.itemlayout.setVisibility(View.GONE);
                vh.divierView.setVisibility(View.GONE);
            }
            return convertView;
        }else {
            // Song rows hide the top controls. The holder is also set as the tag of the menu
            // button and the row layout, so the click listener can read the song index from
            // whichever view was clicked.
            vh.itemToplayout.setVisibility(View.GONE);
            vh.itemlayout.setVisibility(View.VISIBLE);
            // Turns the adapter position into a song index: position 3 shows items[2].
            vh.position = position - 1;
            vh.menuBtn.setTag(vh);
            vh.itemlayout.setTag(vh);
            vh.menuBtn.setOnClickListener(listener);
            vh.itemlayout.setOnClickListener(listener);

        }

        // 设置歌名和歌手
        if(position - 1 < items.size()) {
            // A null entry in items shows an empty name and artist instead of failing.
            SBSongInfo info = items.get(vh.position);
            vh.songNameTv.setText(info == null ? "" : info.mSongName);
            vh.singerTv.setText(info == null ? "" : info.mArtist);
        }

        if (vh.position == items.size() - 1) {
            vh.divierView.setVisibility(View.VISIBLE);
        } else {
            vh.divierView.setVisibility(View.VISIBLE);
        }

        // Normal mode highlights the row whose song index equals mSelectPosition: with
        // mSelectPosition 0, adapter position 1 is highlighted and all other rows get the default
        // colors.
        if (ITEM_STATUS_NORMAL == itemStatus) {
            vh.radioIv.setVisibility(View.GONE);
            vh.menuBtn.setVisibility(View.VISIBLE);

            if (mSelectPosition == position - 1) {
                vh.currentFontLine.setVisibility(View.VISIBLE);
                vh.songNameTv.setTextColor(Color.parseColor("#FE6869"));
                vh.singerTv.setTextColor(Color.parseColor("#FE6869"));
                vh.songShortLineTv.setTextColor(Color.parseColor("#FE6869"));
            } else {
                vh.currentFontLine.setVisibility(View.INVISIBLE);
                vh.songNameTv.setTextColor(Color.parseColor("#333333"));
                vh.singerTv.setTextColor(Color.parseColor("#999999"));
                vh.songShortLineTv.setTextColor(Color.parseColor("#999999"));
            }
        } else {
            // Every color and the radio image are reset first, because a recycled view may still
            // carry the highlight or the checked image of another song.
            vh.menuBtn.setVisibility(View.GONE);
            vh.radioIv.setVisibility(View.VISIBLE);
            vh.currentFontLine.setVisibility(View.INVISIBLE);
            vh.songNameTv.setTextColor(Color.parseColor("#333333"));
            vh.singerTv.setTextColor(Color.parseColor("#999999"));
            vh.songShortLineTv.setTextColor(Color.parseColor("#999999"));
            vh.radioIv.setImageResource(R.drawable.radio_normal);
            // Same bound as position - 1 < items.size(). A null song or a missing map key leaves
            // the unchecked image.
            if(position <= items.size()) {
                SBSongInfo song = items.get(position - 1);
                Boolean isChecked = song == null ? null : mSelectedMap.get(song.mSourceAddr);
                if (null != isChecked && isChecked) {
                    vh.radioIv.setImageResource(R.drawable.radio_pressed);
                }
            }
        }
        return convertView;
    }

    @Override
    public int getCount() {
        // One extra row for the header, so an empty list still yields one row.
        return items.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // The header has no data item, so position 0 returns null; other positions are shifted by
        // one.
        return position == 0 ? null : items.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * position holds the song index (adapter position minus one), not the adapter position.
     */
    private class ViewHolder {
        int position;
        LinearLayout itemlayout;
        LinearLayout itemToplayout;
        TextView singerTv;
        TextView songNameTv;
        TextView songShortLineTv;
        TextView multiSelectBtn;
        TextView playmodelTipTv;
        ImageView radioIv;
        ImageView switchPlaymodelBtn;
        ImageView menuBtn;
        View currentFontLine;
        View divierView;
    }

    /**
     * Dispatches on the clicked view's id; row and menu clicks pass the song index stored in the
     * ViewHolder tag.
     */
    private class MyOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            if (viewId == R.id.my_music_list_multi_select_btn) {
                mEventListener.onMultiSelectClick();
            } else if (viewId == R.id.my_music_list_switch_playmodel_btn) {
                mEventListener.onPlayModeClick();
            } else if (viewId == R.id.my_music_list_item_layout) {
                ViewHolder viewHolder = (ViewHolder) v.getTag();
                int position = viewHolder.position;
                mEventListener.onItemClick(position);
            } else if (viewId == R.id.my_music_list_item_menu_btn) {
                ViewHolder viewHolder = (ViewHolder) v.getTag();
                int position = viewHolder.position;
                mEventListener.onItemMenuClick(position);
            }
        }
    }

    public void setClickEventListener(ClickEventListener mEventListener) {
        this.mEventListener = mEventListener;
    }

    /**
     * The positions passed to onItemClick and onItemMenuClick are song indices into items, not
     * adapter positions.
     */
    public interface ClickEventListener {
        void onPlayModeClick();
        void onItemClick(int position);
        void onMultiSelectClick();
        void onItemMenuClick(int position);
    }
}
