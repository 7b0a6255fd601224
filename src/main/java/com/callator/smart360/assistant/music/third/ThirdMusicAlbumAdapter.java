/*
 * Binds album entries to list rows showing a cover image, a name and a play count, and draws a
 * different divider under the last row. It keeps its own copy of the albums, which changeData
 * replaces before asking the list to redraw. Covers load through the shared ImageLoader with
 * memory and disk caching, and clearCache empties that loader's memory cache.
 */
package com.callator.smart360.assistant.music.third;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briroto.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 专辑内容界面的Adapter
 */
public class ThirdMusicAlbumAdapter extends BaseAdapter {
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private LayoutInflater inflater;
    private Context context;
    private ArrayList<ThirdMusicAlbum> items;
    private DisplayImageOptions itemoptions;
    private DecimalFormat playCountFormat;

    public ThirdMusicAlbumAdapter(Context context, ArrayList<ThirdMusicAlbum> items) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.setItems(items);

        // Covers are cached in memory and on disk, and one placeholder shows while loading, on
        // failure, or for an empty URL. resetViewBeforeLoading clears a recycled row's old cover
        // before the new one arrives.
        itemoptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .resetViewBeforeLoading(true)
                .cacheOnDisc(true)
                .showImageForEmptyUri(R.drawable.category_load_img)
                .showImageOnFail(R.drawable.category_load_img)
                .showStubImage(R.drawable.category_load_img)
                .build();
        // One decimal place, used for counts shown in units of ten thousand.
        playCountFormat = new DecimalFormat("0.0");
    }

    /**
     * Always copies into a new list. Later changes to the caller's list only show after another
     * changeData.
     */
    public void setItems(ArrayList<ThirdMusicAlbum> items) {
        if (items == null) {
            this.items = new ArrayList<ThirdMusicAlbum>();
        } else {
            this.items = new ArrayList<ThirdMusicAlbum>(items);
        }
    }

    public void changeData(ArrayList<ThirdMusicAlbum> items) {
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
        return position;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        ViewHolder vh;
        if (v == null) {
            v = inflater.inflate(R.layout.third_music_album_item, null);
            vh = new ViewHolder();
            v.setTag(vh);
            vh.iconIv = (ImageView) v.findViewById(R.id.third_music_album_icon_iv);
            vh.nameTv = (TextView) v.findViewById(R.id.third_music_album_name_tv);
            vh.playCountTv = (TextView) v.findViewById(R.id.third_music_album_play_count_tv);
            vh.playCountLayout = (LinearLayout) v.findViewById(R.id.third_music_album_play_count_layout);
            vh.dividerView = v.findViewById(R.id.third_music_album_divier_view);
            vh.lastDividerView = v.findViewById(R.id.third_music_album_last_divier_view);
        } else {
            vh = (ViewHolder) v.getTag();
        }

        // The last row swaps the normal divider for lastDividerView. This is checked on every bind
        // against items.size(), so the row that was last before changeData gets the normal divider
        // again when it is rebound.
        if (position == items.size() - 1) {
            vh.dividerView.setVisibility(View.GONE);
            vh.lastDividerView.setVisibility(View.VISIBLE);
        } else {
            vh.dividerView.setVisibility(View.VISIBLE);
            vh.lastDividerView.setVisibility(View.GONE);
        }

        ThirdMusicAlbum albumBean = items.get(position);
        imageLoader.displayImage(albumBean.getPicUrl(), vh.iconIv, itemoptions);
        vh.nameTv.setText(albumBean.getName());
        // A count of zero or less hides the whole play-count layout instead of showing 0.
        if (albumBean.getPlayCount() <= 0) {
            vh.playCountLayout.setVisibility(View.GONE);
        } else {
            vh.playCountLayout.setVisibility(View.VISIBLE);
            int count = albumBean.getPlayCount();
            // Counts above 10000 are shown in units of ten thousand, so 123456 becomes 12.3
            // followed by the 万次播放 suffix. Exactly 10000 stays as 10000次播放.
            if (count > 10000) {
                vh.playCountTv.setText(playCountFormat.format(count * 1.0f / 10000) + "万次播放");
            } else {
                vh.playCountTv.setText(albumBean.getPlayCount() + "次播放");
            }
        }

        return v;
    }

    public void clearCache() {
        try {
            // ImageLoader.getInstance() returns one shared loader, so this clears the
            // memory-cached images of every screen using it. Any exception it throws is ignored.
            imageLoader.clearMemoryCache();
        } catch (Exception e) {
        }
    }

    private class ViewHolder {
        ImageView iconIv;
        TextView nameTv;
        TextView playCountTv;
        LinearLayout playCountLayout;

        View dividerView;
        View lastDividerView;
    }
}
