/*
 * Hosts a two-page ViewPager, song results on page 0 and album results on page 1, with a
 * TopIndicator tab bar kept in step with it. Tab taps call onIndicatorSelected, which moves the
 * pager. Page changes call onPageSelected, which updates the tabs and, while the album list is not
 * marked as loaded, loads albums for the keyword and artist held in the SearchKeyword singleton.
 * dealSearchResult routes results by type to the matching child fragment, and setNormalStatus
 * returns to the song page and marks the album list for reloading.
 */
package com.callator.smart360.assistant.music.search;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.callator.smart360.assistant.view.TopIndicator;
import com.briroto.R;

import java.util.ArrayList;

public class MusicResultFrag extends BaseFragment
        implements TopIndicator.OnTopIndicatorListener {

    private TopIndicator mTopIndicator;

    private ViewPager mViewPage;
    private TabPagerAdapter mViewPageAdapter;

    private final String TAG = "MusicResultFrag";

    /**
     * Tab and page index of the song results, used when resetting.
     */
    private final int NORMAL_INDEX = 0;

    private MusicSongResultFrag mMusicSongResultFrag;
    private MusicAlbumResultFrag mMusicAlbumResultFrag;

    /**
     * These result types double as page indices in the pager and tab bar.
     */
    public static final int SONG_RESULT_TYPE = 0;
    public static final int ALBUM_RESULT_TYPE = 1;

    public MusicResultFrag() { }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.assi_music_frag_result, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Views are looked up here, once the inflated view exists.
        initFragView(view);
    }

    @Override
    protected void initFragView(View view) {
        mTopIndicator = (TopIndicator) view.findViewById(R.id.music_search_top_indicator);
        mTopIndicator.setOnTopIndicatorListener(this);

        mViewPage = (ViewPager) view.findViewById(R.id.music_search_result_page);
        // The TabPagerAdapter constructor registers itself as the page-change listener on
        // mViewPage, so mViewPage has to be assigned before this line.
        mViewPageAdapter = new TabPagerAdapter(
                getChildFragmentManager(), getPageFragment());
        mViewPage.setAdapter(mViewPageAdapter);
    }

    /**
     * Reuses child fragments that the child FragmentManager already holds before creating new
     * ones, so after the fragment is recreated the fields point at the instances the pager shows
     * rather than at unattached copies.
     */
    private ArrayList<Fragment> getPageFragment() {
        ArrayList<Fragment> childFrag = new ArrayList<Fragment>();
        if (mMusicSongResultFrag == null) {
            mMusicSongResultFrag = (MusicSongResultFrag) findPageFragment(SONG_RESULT_TYPE);
        }
        if (mMusicSongResultFrag == null) {
            mMusicSongResultFrag = new MusicSongResultFrag();
        }
        childFrag.add(mMusicSongResultFrag);

        if (mMusicAlbumResultFrag == null) {
            mMusicAlbumResultFrag = (MusicAlbumResultFrag) findPageFragment(ALBUM_RESULT_TYPE);
        }
        if (mMusicAlbumResultFrag == null) {
            mMusicAlbumResultFrag = new MusicAlbumResultFrag();
        }
        childFrag.add(mMusicAlbumResultFrag);
        return childFrag;
    }

    /**
     * Builds the tag FragmentPagerAdapter gives its fragments from the pager id and the item id,
     * which equals the position since getItemId is not overridden: position 1 gives
     * "android:switcher:" + id + ":1".
     */
    private Fragment findPageFragment(int position) {
        return getChildFragmentManager().findFragmentByTag(
                "android:switcher:" + mViewPage.getId() + ":" + position);
    }

    @Override
    public void onClick(View v) { }

    /**
     * Clearing isInitList makes the next switch to the album page load the album list again.
     */
    public void setNormalStatus() {
        if (mTopIndicator != null) {
            mTopIndicator.setTabsDisplay(getContext(), NORMAL_INDEX);
        }

        if (mViewPage != null) {
            mViewPage.setCurrentItem(NORMAL_INDEX);
        }

        if (mMusicAlbumResultFrag != null) {
            mMusicAlbumResultFrag.isInitList = false;
        }
    }

    /**
     * 处理搜索结果
     * @param resultType 搜索结果类型
     */
    public void dealSearchResult(int resultType, boolean isNeedClear, Intent intent) {
        // Song results go straight to the song fragment; album results are passed on only when the
        // album fragment exists.
        if (resultType == SONG_RESULT_TYPE) {
            mMusicSongResultFrag.dealSearchResult(isNeedClear, intent);
        } else {
            if (mMusicAlbumResultFrag != null) {
                mMusicAlbumResultFrag.dealSearchResult(isNeedClear, intent);
            }
        }
    }

    @Override
    public void onIndicatorSelected(int index) {
        mTopIndicator.setTabsDisplay(getContext(), index);
        // Moves the pager only when it is on another page, so a tap on the current tab changes
        // just the tab display.
        if (mViewPage != null && mViewPage.getCurrentItem() != index) {
            mViewPage.setCurrentItem(index);
        }
    }

    private class TabPagerAdapter extends FragmentPagerAdapter
            implements ViewPager.OnPageChangeListener {

        private ArrayList<Fragment> list;

        public TabPagerAdapter(FragmentManager fm, ArrayList<Fragment> list) {
            super(fm);
            // Registers on the outer mViewPage, so the adapter can only be built after the pager
            // is found.
            mViewPage.setOnPageChangeListener(this);
            this.list = list;
        }

        @Override
        public Fragment getItem(int position) {
            return list.get(position);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            if (mTopIndicator != null) {
                mTopIndicator.setTabsDisplay(getContext(), position);
            }

            // 专辑页首次显示时加载专辑列表
            if(position == ALBUM_RESULT_TYPE && !mMusicAlbumResultFrag.isInitList) {
                // Loading depends on isInitList, which setNormalStatus clears; the keyword comes
                // from SearchKeyword, which MusicSearchFrag fills after a successful search.
                SearchKeyword search = SearchKeyword.getInstance();
                mMusicAlbumResultFrag.getAlbumList(search.mKeyword, search.mArtist);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }
}
