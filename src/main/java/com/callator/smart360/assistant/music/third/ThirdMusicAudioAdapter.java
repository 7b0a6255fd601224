/*
 * Binds ThirdMusicAudio items to list rows that show a round icon loaded through Universal Image
 * Loader, the track name and the artist. The adapter keeps its own copy of the list, which
 * changeData replaces as a whole, and it reuses row views through a ViewHolder stored as the view
 * tag.
 */
package com.callator.smart360.assistant.music.third;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.callator.smart360.view.customview.CircleImageView;
import com.briroto.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ThirdMusicAudioAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ImageLoader imageLoader = ImageLoader.getInstance(); 
	private Context context;
	private DisplayImageOptions itemoptions;
	
	/**
	 * Never null: setItems substitutes an empty list for null and otherwise copies the caller's
	 * list, so later changes to that list do not appear until changeData is called again.
	 */
	private ArrayList<ThirdMusicAudio> items;

	public ThirdMusicAudioAdapter(Context context, ArrayList<ThirdMusicAudio> items) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		setItems(items);

		// One placeholder drawable covers loading, an empty URL and failure. Results are cached in
		// memory and on disk, and resetViewBeforeLoading clears a recycled row's old picture
		// first.
		itemoptions = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.resetViewBeforeLoading(true)
		.cacheOnDisc(true)
		.showImageForEmptyUri(R.drawable.category_load_img)
		.showImageOnFail(R.drawable.category_load_img)
		.showStubImage(R.drawable.category_load_img)
		.build();
	}

	public void setItems(ArrayList<ThirdMusicAudio> items) {
		if (items == null) {
			this.items = new ArrayList<ThirdMusicAudio>();
		} else {
			this.items = new ArrayList<ThirdMusicAudio>(items);
		}
	}

	/**
	 * Use this rather than setItems alone, because without notifyDataSetChanged the list would not
	 * redraw.
	 */
	public void changeData(ArrayList<ThirdMusicAudio> items) {
		setItems(items);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are simply positions.
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		ViewHolder vh;
		if (v == null) {
			v = inflater.inflate(R.layout.third_music_audio_item, null);
			vh = new ViewHolder();
			v.setTag(vh);
			vh.iconIv = (CircleImageView) v.findViewById(R.id.third_music_audio_icon_iv);
			vh.nameTv = (TextView) v.findViewById(R.id.third_music_audio_name_tv);
			vh.authorTv = (TextView) v.findViewById(R.id.third_music_audio_author_tv);
			vh.playState = (ImageView) v.findViewById(R.id.third_music_audio_icon_state);
			vh.dividerView =  v.findViewById(R.id.third_music_audio_divier_view);
			vh.lastDividerView =  v.findViewById(R.id.third_music_audio_last_divier_view);
		} else {
			vh = (ViewHolder) v.getTag();
		}
		
		// Only the final row shows the alternate divider view.
		if (position == items.size() -1) {
			vh.dividerView.setVisibility(View.GONE);
			vh.lastDividerView.setVisibility(View.VISIBLE);
		}else {
			vh.dividerView.setVisibility(View.VISIBLE);
			vh.lastDividerView.setVisibility(View.GONE);
		}
		
		ThirdMusicAudio audioBean = items.get(position);
		
		imageLoader.displayImage(audioBean.getPicUrl(), vh.iconIv,itemoptions);
		
		vh.nameTv.setText(audioBean.getName());
		// Rows without an artist hide the author text so no blank line remains; the VISIBLE branch
		// is needed because a recycled row may have been hidden.
		if (TextUtils.isEmpty(audioBean.getArtist())) {
			vh.authorTv.setVisibility(View.GONE);
		}else {
			vh.authorTv.setVisibility(View.VISIBLE);
			vh.authorTv.setText(audioBean.getArtist());
		}
		
		
		return v;
	}

	/**
	 * Any exception from clearing the memory cache is swallowed so that teardown continues.
	 */
	public void clearCache() {
		try {
			imageLoader.clearMemoryCache();
		} catch (Exception e) {
		}
	}


	private class ViewHolder {
		CircleImageView iconIv;
		TextView nameTv;
		TextView authorTv;
		ImageView playState;
		View dividerView;
		View lastDividerView;
	}
}
