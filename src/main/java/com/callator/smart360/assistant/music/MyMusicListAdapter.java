/*
 * Builds the rows of a song list, with a header row at adapter position 0 and one row for each
 * song after it, so adapter position p shows song index p-1. The adapter keeps its own copies of
 * the song list and the selection map, which the constructor, changeData or the setters replace.
 * It has two modes. Normal mode shows the header controls and marks the song at mSelectPosition.
 * Operate mode hides the header contents and gives each song a radio image driven by the selection
 * map, keyed by song unique id. Clicks from all rows go through one shared listener, which
 * forwards them to the registered ClickEventListener.
 */
package com.callator.smart360.assistant.music;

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

public class MyMusicListAdapter extends BaseAdapter {

	/**
	 * Gets every forwarded click. It must be set through setClickEventListener before the first
	 * click, because onClick calls it without a null check.
	 */
	private ClickEventListener mEventListener;
	private ArrayList<SBSongInfo> items;
	private LayoutInflater mInflater;
	/**
	 * Maps SBSongInfo.mUniqueId to a selected flag. A missing entry or false counts as unselected.
	 */
	private Map<String, Boolean> mSelectedMap;
	/**
	 * Holds a song index, not an adapter position. The default -1 matches no row, because song
	 * indexes start at 0.
	 */
	private int mSelectPosition = -1;
	/**
	 * Only this value turns on normal mode in getView. Every other itemStatus value, not just
	 * ITEM_STATUS_OPERATE, is drawn as operate mode.
	 */
	public static final int ITEM_STATUS_NORMAL = 1;
	public static final int ITEM_STATUS_OPERATE = 2;
	private Context context;
	/**
	 * Created on the first getView call and shared by every row after that.
	 */
	private View.OnClickListener listener;
	private int itemStatus;
	private int musicListType;
	/**
	 * Goes through the setters, so a null list or map becomes empty. Later changes to the caller's
	 * list or map don't show until changeData is called.
	 */
	public MyMusicListAdapter(Context context2,ArrayList<SBSongInfo> info,Map<String, Boolean> isSelectedMap,int itemStatus, int musicListType, int mSelectPosition) {
		this.context = context2;
		mInflater = LayoutInflater.from(context);
		setItems(info);
		setmSelectedMap(isSelectedMap);
		this.itemStatus = itemStatus;
		this.musicListType = musicListType;
		this.mSelectPosition = mSelectPosition;
	}

	/**
	 * A null argument gives an empty map, so the lookups in getView never run on null. Otherwise
	 * it makes a shallow copy.
	 */
	public void setmSelectedMap(Map<String, Boolean> isSelectedMap) {
		if(isSelectedMap == null){
			this.mSelectedMap = new HashMap<String, Boolean>();
		}else{
			this.mSelectedMap = new HashMap<String, Boolean>(isSelectedMap);
		}
	}

	/**
	 * A null argument gives an empty list, so getCount returns 1 and only the header row is shown.
	 */
	public void setItems(ArrayList<SBSongInfo> list) {
		if(list == null){
			this.items = new ArrayList<SBSongInfo>();
		}else{
			this.items = new ArrayList<SBSongInfo>(list);
		}
	}
	
	/**
	 * Replaces data, mode and highlight together and then redraws once. mSelectPosition is a song
	 * index, and musicListType is left as it was.
	 */
	public void changeData(ArrayList<SBSongInfo> sblist,Map<String, Boolean> selectedMap,int sTyp,int mSelectPosition){
		setItems(sblist);
		setmSelectedMap(selectedMap);
		this.itemStatus = sTyp;
		this.mSelectPosition = mSelectPosition;
		this.notifyDataSetChanged();
	}
	/**
	 * Takes a song index. For example, 0 highlights adapter position 1.
	 */
	public void setSelectItemByPosition(int position) {
		this.mSelectPosition = position;
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflates without a parent view, and the holder is stored as the tag so recycled rows
			// can skip the findViewById calls.
			convertView = mInflater.inflate(R.layout.assi_my_music_list_item,	null);
			convertView.setTag(holder);
			holder.itemlayout = (LinearLayout) convertView.findViewById(R.id.my_music_list_item_layout);
			holder.songNameTv = (TextView) convertView.findViewById(R.id.my_music_list_item_song_name_tv);
			holder.songShortLineTv = (TextView) convertView.findViewById(R.id.my_music_list_item_song_short_line_tv);
			holder.singerTv = (TextView) convertView.findViewById(R.id.my_music_list_item_singer_tv);
			holder.currentFontLine = convertView.findViewById(R.id.my_music_list_item_font_line);
			holder.divierView = convertView.findViewById(R.id.my_music_list_item_divier_view);
			holder.radioIv = (ImageView) convertView.findViewById(R.id.my_music_list_item_radio);
			holder.menuBtn = (ImageView) convertView.findViewById(R.id.my_music_list_item_menu_btn);
			holder.itemToplayout = (LinearLayout) convertView.findViewById(R.id.my_music_list_item_top_layout);
			holder.switchPlaymodelBtn = (ImageView) convertView.findViewById(R.id.my_music_list_switch_playmodel_btn);
			holder.playmodelTipTv = (TextView) convertView.findViewById(R.id.my_music_list_playmodel_tip_tv);
			holder.multiSelectBtn = (TextView) convertView.findViewById(R.id.my_music_list_multi_select_btn);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if(listener == null){
			listener = new MyOnClickListener();
		}
	

		// The header row keeps its slot in both modes. In operate mode all three of its parts are
		// hidden, so it takes no visible space.
		if(position == 0){
			if(ITEM_STATUS_NORMAL == itemStatus){
				holder.divierView.setVisibility(View.VISIBLE);
				holder.itemToplayout.setVisibility(View.VISIBLE);
				holder.itemlayout.setVisibility(View.GONE);
				holder.switchPlaymodelBtn.setOnClickListener(listener);
				holder.multiSelectBtn.setOnClickListener(listener);
				holder.playmodelTipTv.setText("随机播放全部");
			}else{
				holder.itemToplayout.setVisibility(View.GONE);
				holder.itemlayout.setVisibility(View.GONE);
				holder.divierView.setVisibility(View.GONE);
			}

		}else{
			holder.itemToplayout.setVisibility(View.GONE);
			holder.itemlayout.setVisibility(View.VISIBLE);
			// Stores the song index for the click listener. For example, adapter position 3 stores
			// 2, and onItemClick(2) is sent when that row is tapped.
			holder.position = position - 1;
			// The holder is set as the tag on both clickable views so that onClick can read the
			// index back from whichever one was tapped.
			holder.menuBtn.setTag(holder);
			holder.itemlayout.setTag(holder);
			holder.menuBtn.setOnClickListener(listener);
			holder.itemlayout.setOnClickListener(listener);
			// A null song shows empty text. If the index is out of range, the text views keep
			// whatever the recycled row last showed.
			if((position-1) < items.size()){
				SBSongInfo song = items.get(holder.position);
				holder.songNameTv.setText(song == null ? "" : song.mSongName);
				holder.singerTv.setText(song == null ? "" : song.mArtist);
			}
		
			if(position-1 == items.size()-1)
			{
				holder.divierView.setVisibility(View.VISIBLE);
			}else{
				holder.divierView.setVisibility(View.VISIBLE);
			}
			if(ITEM_STATUS_NORMAL == itemStatus){
				holder.radioIv.setVisibility(View.GONE);
				holder.menuBtn.setVisibility(View.VISIBLE);
				// Compares the song index. With mSelectPosition 0, adapter position 1 gets the
				// visible marker line and the highlight colors, and every other row gets the
				// default colors.
				if (mSelectPosition == position-1) {
					holder.currentFontLine.setVisibility(View.VISIBLE);
					holder.songNameTv.setTextColor(Color.parseColor("#FE6869"));
					holder.singerTv.setTextColor(Color.parseColor("#FE6869"));
					holder.songShortLineTv.setTextColor(Color.parseColor("#FE6869"));
				}else{
					holder.currentFontLine.setVisibility(View.INVISIBLE);
					holder.songNameTv.setTextColor(Color.parseColor("#333333"));
					holder.singerTv.setTextColor(Color.parseColor("#999999"));
					holder.songShortLineTv.setTextColor(Color.parseColor("#999999"));
				}
			}else{
				// Operate mode resets the colors and the radio image on every bind, so a recycled
				// row never carries over a highlight or a pressed radio.
				holder.menuBtn.setVisibility(View.GONE);
				holder.radioIv.setVisibility(View.VISIBLE);
				holder.currentFontLine.setVisibility(View.INVISIBLE);
				holder.songNameTv.setTextColor(Color.parseColor("#333333"));
				holder.singerTv.setTextColor(Color.parseColor("#999999"));
				holder.songShortLineTv.setTextColor(Color.parseColor("#999999"));
				holder.radioIv.setImageResource(R.drawable.radio_normal);
				// position <= items.size() is the same test as songIndex < items.size().
				if(position <= items.size()){
					SBSongInfo song = items.get(position -1);
					// A null song or a missing map entry leaves the radio in its normal image.
					Boolean isSelect = song == null ? null : mSelectedMap.get(song.mUniqueId);
					if(isSelect != null && isSelect){
						holder.radioIv.setImageResource(R.drawable.radio_pressed);
					}
				}
				
			}
		}


		return convertView;
	}
	
	/**
	 * Caches the child views of one inflated row. position is the song index that was last bound
	 * to the row.
	 */
	private class ViewHolder{
		LinearLayout itemlayout;
		TextView songNameTv;
		TextView singerTv;
		TextView songShortLineTv;
		ImageView radioIv;
		ImageView menuBtn;
		View divierView;
		View currentFontLine;
		int position;
		LinearLayout itemToplayout;
		ImageView switchPlaymodelBtn;
		TextView playmodelTipTv;
		TextView multiSelectBtn;
	}
	
	@Override
	public int getCount() {
		// Adds one for the header row.
		return items.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// The header row has no item, so position 0 returns null.
		return position == 0 ? null : items.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		// Ids are adapter positions, so they stay the same across changeData even when the song at
		// that position changes.
		return position;
	}

	public void setClickEventListener(ClickEventListener listener){
		mEventListener = listener;
	}

	/**
	 * onItemClick and onItemMenuClick get song indexes, not adapter positions.
	 */
	public interface ClickEventListener {
		public void onPlayModeClick();
		public void onMultiSelectClick();
		public void onItemClick(int positon);
		public void onItemMenuClick(int positon);
	}
	private class MyOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// Dispatches on view id. Row clicks read the song index from the ViewHolder that
			// getView set as the tag on the tapped view.
			int id = v.getId();
			if( id == R.id.my_music_list_multi_select_btn){
				mEventListener.onMultiSelectClick();
			}else if(id == R.id.my_music_list_switch_playmodel_btn){
				mEventListener.onPlayModeClick();
			}else if(id == R.id.my_music_list_item_layout){
				ViewHolder holder = (ViewHolder) v.getTag();
				int positon = holder.position;
				mEventListener.onItemClick(positon);
			}else if(id == R.id.my_music_list_item_menu_btn){
				ViewHolder holder = (ViewHolder) v.getTag();
				int positon = holder.position;
				mEventListener.onItemMenuClick(positon);
			}
		}

	}
}
