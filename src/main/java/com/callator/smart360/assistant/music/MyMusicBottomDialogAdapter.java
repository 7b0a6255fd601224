/*
 * Turns a private copy of a song list into list rows, one per song in list order. The row whose
 * index equals the selected position gets the highlight colours and the playing icon. setData and
 * setSelectItemByPosition each replace their state and call notifyDataSetChanged so the list
 * redraws. Rows are reused through a ViewHolder kept as the view's tag.
 */
package com.callator.smart360.assistant.music;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.callator.smart360.assistant.model.smartboxengine.media.SBSongInfo;
import com.briroto.R;

import java.util.ArrayList;

/**
 * The box's playing list in the bottom dialog of the music bar: song and artist per row, one row
 * per list entry (position = list index), the playing song (setSelectItemByPosition, -1 none)
 * highlighted with the playing icon.
 */
public class MyMusicBottomDialogAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<SBSongInfo> mSongs;
    /**
     * Positions start at 0, so -1 matches no row, and any index outside 0..count-1 likewise
     * highlights nothing.
     */
    private int mSelectPosition = -1;

    public MyMusicBottomDialogAdapter(Context context, ArrayList<SBSongInfo> songs) {
        mContext = context;
        setSongs(songs);
    }

    private void setSongs(ArrayList<SBSongInfo> songs) {
        // Copies the list, so later changes to the caller's list leave the rows alone until
        // setData is called again. A null list becomes an empty one, so getCount returns 0 instead
        // of failing.
        mSongs = songs == null ? new ArrayList<SBSongInfo>() : new ArrayList<SBSongInfo>(songs);
    }

    public void setData(ArrayList<SBSongInfo> songs) {
        setSongs(songs);
        notifyDataSetChanged();
    }

    public void setSelectItemByPosition(int position) {
        mSelectPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mSongs.size();
    }

    @Override
    public Object getItem(int position) {
        return mSongs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        // A new row is inflated only when the list has none to recycle. On reuse, the holder
        // stored as the tag saves the three findViewById lookups.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.assi_bottom_dialog_my_music_list_item, null);
            vh = new ViewHolder();
            vh.songNameTv = (TextView) convertView.findViewById(R.id.my_music_list_item_song_name_tv);
            vh.singerTv = (TextView) convertView.findViewById(R.id.my_music_list_item_singer_tv);
            vh.playingIv = (ImageView) convertView.findViewById(R.id.my_music_list_item_iv);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        SBSongInfo song = mSongs.get(position);
        vh.songNameTv.setText(song == null || song.mSongName == null ? "" : song.mSongName);
        // The artist follows a " - " separator, so artist X shows as " - X". A missing artist or
        // song leaves the field empty, with no separator.
        vh.singerTv.setText(song == null || song.mArtist == null ? "" : " - " + song.mArtist);
        boolean selected = position == mSelectPosition;
        // Both colours are set on every bind, for selected and unselected rows alike, because a
        // recycled row may still carry the highlight from its previous position.
        vh.songNameTv.setTextColor(Color.parseColor(selected ? "#FE6869" : "#333333"));
        vh.singerTv.setTextColor(Color.parseColor(selected ? "#FE6869" : "#999999"));
        vh.playingIv.setVisibility(selected ? View.VISIBLE : View.GONE);
        if (selected) {
            vh.playingIv.setImageResource(R.drawable.icon_music_playing);
        }
        return convertView;
    }

    private static class ViewHolder {
        TextView songNameTv;
        TextView singerTv;
        ImageView playingIv;
    }
}
