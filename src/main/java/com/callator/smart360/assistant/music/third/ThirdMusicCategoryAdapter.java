/*
 * Feeds a ListView of categories and loads each category's first albums lazily. getView looks up
 * mAlbumCache; on a miss it calls loadAlbums, whose callback fills the cache and calls
 * notifyDataSetChanged, so the row is drawn again with albums. mLoading keeps one request in
 * flight per category. The banner header is a separate view tree, rebuilt by setBanners and never
 * driven by getView. clearCache ends the adapter's life: it sets mReleased, which stops new loads,
 * and from then on callbacks return without touching the cache or opening anything.
 */
package com.callator.smart360.assistant.music.third;

import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.callator.smart360.util.ToastUtils;
import com.briroto.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ximalaya.ting.android.opensdk.model.banner.Banner;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The category page of a music source. Each row is a category with its three most played albums
 * (fetched per category when the row is first shown) and a "more" link to all its albums. For
 * Ximalaya, the discovery banners are shown in a header above the list: an album banner opens the
 * album, a track banner the track, a column banner the column's albums or tracks.
 */
public class ThirdMusicCategoryAdapter extends BaseAdapter {

    /**
     * Serves both as the page size asked of MusicResourceQuery and as the number of slots per row,
     * so ALBUM_ITEM_IDS and the ViewHolder arrays must have at least this many entries.
     */
    private static final int RECOMMEND_ALBUM_COUNT = 3;
    /**
     * Each row holds the ids of one slot's container, image and title, read as [i][0], [i][1] and
     * [i][2] in getView.
     */
    private static final int[][] ALBUM_ITEM_IDS = {
            { R.id.third_music_category_recomment_album_item_1, R.id.third_music_category_recomment_album_item_1_iv,
                    R.id.third_music_category_recomment_album_item_1_tv },
            { R.id.third_music_category_recomment_album_item_2, R.id.third_music_category_recomment_album_item_2_iv,
                    R.id.third_music_category_recomment_album_item_2_tv },
            { R.id.third_music_category_recomment_album_item_3, R.id.third_music_category_recomment_album_item_3_iv,
                    R.id.third_music_category_recomment_album_item_3_tv } };

    private final Context mContext;
    private final int mResourceType;
    private final ImageLoader imageLoader = ImageLoader.getInstance();
    private final DisplayImageOptions itemoptions;

    /**
     * Always a private copy made by setCategorys, so later changes to the caller's list show up
     * only through changeMainItemData.
     */
    private ArrayList<ThirdMusicCategory> mCategorys = new ArrayList<ThirdMusicCategory>();
    private ArrayList<Banner> mBanners = new ArrayList<Banner>();
    /** The recommended albums of each category id, once loaded. */
    private final Map<String, ArrayList<ThirdMusicAlbum>> mAlbumCache = new HashMap<String, ArrayList<ThirdMusicAlbum>>();
    /**
     * Category ids with a request in flight. Set.add returns false for an id already present, so
     * repeated getView calls before the answer arrives start no second request.
     */
    private final Set<String> mLoading = new HashSet<String>();
    /**
     * Ids returned by getMusicResourceAlbum, kept so that clearCache can cancel them; 0 is not
     * stored.
     */
    private final Set<Integer> mRequestIds = new HashSet<Integer>();
    /**
     * Set only by clearCache and never cleared, so a released adapter loads nothing new and
     * ignores late answers.
     */
    private boolean mReleased;

    /**
     * Filled with one card per banner by setBanners; mBannerHeader wraps it so the cards scroll
     * sideways.
     */
    private final LinearLayout mBannerLayout;
    private final HorizontalScrollView mBannerHeader;

    /**
     * listView gets the banner header; create the adapter before setting it on the list.
     */
    public ThirdMusicCategoryAdapter(Context context, ArrayList<ThirdMusicCategory> categorys,
            ArrayList<Banner> banners, ListView listView, int resourceType) {
        mContext = context;
        mResourceType = resourceType;
        // The same placeholder is shown while loading, for an empty URL and on failure; images are
        // kept in memory and on disk.
        itemoptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .resetViewBeforeLoading(true)
                .cacheOnDisc(true)
                .showImageForEmptyUri(R.drawable.category_load_img)
                .showImageOnFail(R.drawable.category_load_img)
                .showStubImage(R.drawable.category_load_img)
                .build();
        mBannerHeader = new HorizontalScrollView(context);
        mBannerHeader.setHorizontalScrollBarEnabled(false);
        mBannerLayout = new LinearLayout(context);
        mBannerLayout.setOrientation(LinearLayout.HORIZONTAL);
        int pad = dp(8);
        mBannerLayout.setPadding(pad, pad, pad, 0);
        mBannerHeader.addView(mBannerLayout);
        if (listView != null) {
            // The header is added with null data and is not selectable. ListView then wraps this
            // adapter, so list positions are one higher than adapter positions.
            listView.addHeaderView(mBannerHeader, null, false);
        }
        // setBanners fills mBannerLayout, so it must run after the header views above exist.
        setCategorys(categorys);
        setBanners(banners);
    }

    /**
     * Converts dp to pixels and truncates. At a density of 1.5, dp(8) is 12, dp(160) is 240 and
     * dp(90) is 135.
     */
    private int dp(int v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v,
                mContext.getResources().getDisplayMetrics());
    }

    private void setCategorys(ArrayList<ThirdMusicCategory> categorys) {
        // A null input becomes an empty list, so getCount returns 0 instead of failing.
        mCategorys = categorys == null ? new ArrayList<ThirdMusicCategory>()
                : new ArrayList<ThirdMusicCategory>(categorys);
    }

    /**
     * Drops every old card and builds one card per banner: a 160 by 90 dp cropped image with a
     * one-line title under it, and a right margin of 8 dp. No notifyDataSetChanged is needed
     * because the header is not an adapter row.
     */
    private void setBanners(ArrayList<Banner> banners) {
        mBanners = banners == null ? new ArrayList<Banner>() : new ArrayList<Banner>(banners);
        mBannerLayout.removeAllViews();
        // banner is final so that each card's click listener opens its own banner.
        for (final Banner banner : mBanners) {
            LinearLayout card = new LinearLayout(mContext);
            card.setOrientation(LinearLayout.VERTICAL);
            ImageView iv = new ImageView(mContext);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            card.addView(iv, new LinearLayout.LayoutParams(dp(160), dp(90)));
            TextView tv = new TextView(mContext);
            tv.setSingleLine(true);
            tv.setText(banner.getBannerTitle());
            card.addView(tv, new LinearLayout.LayoutParams(dp(160), ViewGroup.LayoutParams.WRAP_CONTENT));
            card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openBanner(banner);
                }
            });
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.rightMargin = dp(8);
            mBannerLayout.addView(card, lp);
            imageLoader.displayImage(banner.getBannerUrl(), iv, itemoptions);
        }
        // GONE rather than INVISIBLE, so an empty header takes no space above the list.
        mBannerHeader.setVisibility(mBanners.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * mAlbumCache is kept, so a category whose id appears again reuses its loaded albums without a
     * new request.
     */
    public void changeMainItemData(ArrayList<ThirdMusicCategory> categorys) {
        setCategorys(categorys);
        notifyDataSetChanged();
    }

    public void changeBannerData(ArrayList<Banner> banners) {
        setBanners(banners);
    }

    @Override
    public int getCount() {
        return mCategorys.size();
    }

    @Override
    public Object getItem(int position) {
        return mCategorys.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Rows are recycled: the holder's views are looked up once per inflated row, and every per-row
     * field is reset below so nothing stays from the category the row showed before.
     */
    @Override
    public View getView(int position, View v, ViewGroup parent) {
        ViewHolder vh;
        if (v == null) {
            v = View.inflate(mContext, R.layout.third_music_category_item, null);
            vh = new ViewHolder();
            vh.nameTv = (TextView) v.findViewById(R.id.third_music_category_name_tv);
            vh.moreLayout = v.findViewById(R.id.third_music_category_more_layout);
            for (int i = 0; i < RECOMMEND_ALBUM_COUNT; i++) {
                vh.albumItems[i] = v.findViewById(ALBUM_ITEM_IDS[i][0]);
                vh.albumIvs[i] = (ImageView) v.findViewById(ALBUM_ITEM_IDS[i][1]);
                vh.albumTvs[i] = (TextView) v.findViewById(ALBUM_ITEM_IDS[i][2]);
            }
            v.setTag(vh);
        } else {
            vh = (ViewHolder) v.getTag();
        }
        final ThirdMusicCategory category = mCategorys.get(position);
        vh.nameTv.setText(category.getName());
        // Bound again on every call because a recycled row may now show a different category.
        vh.moreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, ThirdMusicAlbumActivity.class);
                intent.putExtra("CATEGORY_BEAN", category);
                intent.putExtra("MUSIC_RESOURCE_TYPE", mResourceType);
                mContext.startActivity(intent);
            }
        });
        // null means not loaded yet, which is different from an empty list (loaded, or failed,
        // with no albums).
        ArrayList<ThirdMusicAlbum> albums = mAlbumCache.get(category.getId());
        if (albums == null) {
            loadAlbums(category.getId());
        }
        for (int i = 0; i < RECOMMEND_ALBUM_COUNT; i++) {
            // Picks the album for slot i, or null. For example, with two loaded albums, slots 0
            // and 1 are filled and slot 2 gets null.
            final ThirdMusicAlbum album = albums != null && i < albums.size() ? albums.get(i) : null;
            if (album == null) {
                // While the list is still loading, the slot shows its placeholder. Once loaded, a
                // slot without an album is INVISIBLE, so it keeps its space and the row does not
                // reflow.
                vh.albumItems[i].setVisibility(albums == null ? View.VISIBLE : View.INVISIBLE);
                vh.albumTvs[i].setText("");
                vh.albumIvs[i].setImageResource(R.drawable.category_load_img);
                // Clears a listener left by a recycled row, so an empty slot cannot open an old
                // album.
                vh.albumItems[i].setOnClickListener(null);
                continue;
            }
            vh.albumItems[i].setVisibility(View.VISIBLE);
            vh.albumTvs[i].setText(album.getName());
            imageLoader.displayImage(album.getPicUrl(), vh.albumIvs[i], itemoptions);
            vh.albumItems[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openAlbum(album);
                }
            });
        }
        return v;
    }

    /**
     * Asks for page 1 with RECOMMEND_ALBUM_COUNT albums. Every answer, whether result, failure or
     * null, puts an entry in mAlbumCache, so each category id is requested at most once unless the
     * adapter is released first.
     */
    private void loadAlbums(final String categoryId) {
        if (categoryId == null || mReleased || !mLoading.add(categoryId)) {
            return;
        }
        int requestId = MusicResourceQuery.getInstance().getMusicResourceAlbum(categoryId, 1,
                RECOMMEND_ALBUM_COUNT, true, mResourceType, new MusicResourceQuery.IMusicResourceQueryCallbk() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void onEvent(int type, Object obj) {
                        // Removed before the mReleased check, so the in-flight mark is cleared on
                        // every answer.
                        mLoading.remove(categoryId);
                        if (mReleased) {
                            return;
                        }
                        if (type == MusicResourceQuery.IMusicResourceQueryCallbk.CALLBACK_TYPE_MUSIC_RESOURCE_ALBUM_RESULT) {
                            mAlbumCache.put(categoryId, obj == null ? new ArrayList<ThirdMusicAlbum>()
                                    : (ArrayList<ThirdMusicAlbum>) obj);
                        } else {
                            // keep an empty entry so a failing category is not asked again and again
                            mAlbumCache.put(categoryId, new ArrayList<ThirdMusicAlbum>());
                        }
                        // Redraws the rows; getView now finds the cache entry and does not call
                        // loadAlbums again.
                        notifyDataSetChanged();
                    }
                });
        if (requestId != 0) {
            mRequestIds.add(requestId);
        }
    }

    private void openAlbum(ThirdMusicAlbum album) {
        Intent intent = new Intent(mContext, ThirdMusicAudioActivity.class);
        intent.putExtra("ALBUM_BEAN", album);
        intent.putExtra("MUSIC_RESOURCE_TYPE", mResourceType);
        mContext.startActivity(intent);
    }

    /**
     * Picks the screen from the first element: albums go to the album list and anything else to
     * the track list. A null or empty list shows a toast and opens nothing.
     */
    private void openList(ArrayList<?> list) {
        if (list == null || list.isEmpty()) {
            ToastUtils.show(mContext, "暂无内容");
            return;
        }
        Intent intent;
        if (list.get(0) instanceof ThirdMusicAlbum) {
            intent = new Intent(mContext, ThirdMusicAlbumActivity.class);
            // ArrayList is Serializable, so the list can travel as one extra.
            intent.putExtra("ALBUM_LIST", (Serializable) list);
        } else {
            intent = new Intent(mContext, ThirdMusicAudioActivity.class);
            intent.putExtra("AUDIO_LIST", (Serializable) list);
        }
        intent.putExtra("MUSIC_RESOURCE_TYPE", mResourceType);
        mContext.startActivity(intent);
    }

    /**
     * Types 2 and 10 open an album screen at once, built only from the banner's id and title, with
     * no request. Type 3 fetches the track by id, and any other type fetches a column using the
     * banner's column content type. Both fetches answer through listCallbk. It reaches openList
     * only for the AUDIO_RESULT type and shows a failure toast for anything else.
     */
    private void openBanner(Banner banner) {
        String contentId = String.valueOf(banner.getBannerContentId());
        MusicResourceQuery.IMusicResourceQueryCallbk listCallbk = new MusicResourceQuery.IMusicResourceQueryCallbk() {
            @Override
            public void onEvent(int type, Object obj) {
                // A banner tapped before clearCache may answer afterwards; a released adapter then
                // opens nothing.
                if (mReleased) {
                    return;
                }
                if (type == MusicResourceQuery.IMusicResourceQueryCallbk.CALLBACK_TYPE_MUSIC_RESOURCE_AUDIO_RESULT) {
                    openList((ArrayList<?>) obj);
                } else {
                    ToastUtils.show(mContext, R.string.common_get_data_fail);
                }
            }
        };
        switch (banner.getBannerContentType()) {
            case 2:
            case 10:
                ThirdMusicAlbum album = new ThirdMusicAlbum();
                album.setId(contentId);
                album.setName(banner.getBannerTitle());
                openAlbum(album);
                break;
            case 3:
                MusicResourceQuery.getInstance().getXimalayaAudioByAudioId(contentId, mResourceType, listCallbk);
                break;
            default:
                MusicResourceQuery.getInstance().getXimalayaColumnById(contentId, banner.getColumnContentType(),
                        listCallbk);
                break;
        }
    }

    /** Cancels the pending album requests and drops the image loader's memory cache. */
    public void clearCache() {
        // Set first, so that callbacks arriving during or after the cancels are ignored.
        mReleased = true;
        for (Integer requestId : mRequestIds) {
            MusicResourceQuery.getInstance().cancelRequest(requestId);
        }
        mRequestIds.clear();
        // Any exception from clearing the memory cache is swallowed, so the release still
        // completes.
        try {
            imageLoader.clearMemoryCache();
        } catch (Exception e) {
        }
    }

    /**
     * The three arrays are indexed by slot, matching the rows of ALBUM_ITEM_IDS.
     */
    private static class ViewHolder {
        TextView nameTv;
        View moreLayout;
        View[] albumItems = new View[RECOMMEND_ALBUM_COUNT];
        ImageView[] albumIvs = new ImageView[RECOMMEND_ALBUM_COUNT];
        TextView[] albumTvs = new TextView[RECOMMEND_ALBUM_COUNT];
    }
}
