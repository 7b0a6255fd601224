// Stand-in for the Ximalaya open SDK (com.ximalaya.ting.android.opensdk, not served by any registry):
// the request entry point. It answers from a small catalogue of its own (5 categories of 23 albums,
// 5 to 25 tracks each, computed from the ids) with paging, banners and two columns, and calls the
// callback on the main thread as the SDK does. Track play URLs point at audio.xmly.example; covers
// are left empty.
package com.ximalaya.ting.android.opensdk.datatrasfer;

import android.os.Handler;
import android.os.Looper;

import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.album.AlbumList;
import com.ximalaya.ting.android.opensdk.model.album.Announcer;
import com.ximalaya.ting.android.opensdk.model.banner.Banner;
import com.ximalaya.ting.android.opensdk.model.banner.DiscoveryBannerList;
import com.ximalaya.ting.android.opensdk.model.category.Category;
import com.ximalaya.ting.android.opensdk.model.category.CategoryList;
import com.ximalaya.ting.android.opensdk.model.column.ColumnDetail;
import com.ximalaya.ting.android.opensdk.model.column.ColumnDetailAlbum;
import com.ximalaya.ting.android.opensdk.model.column.ColumnDetailTrack;
import com.ximalaya.ting.android.opensdk.model.track.BatchTrackList;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.model.track.TrackList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class CommonRequest {

    public static final int ERROR_BAD_PARAM = 400;
    public static final int ERROR_NOT_FOUND = 404;

    private static final String[] CATEGORY_NAMES = { "有声书", "音乐", "儿童", "相声评书", "外语" };
    private static final String[][] ALBUM_STEMS = {
            { "三国故事", "城南旧事", "平凡的世界", "围城", "活着", "骆驼祥子" },
            { "经典老歌", "轻音乐精选", "钢琴小品", "民谣时光", "古典名曲", "夜晚电台" },
            { "睡前故事", "儿歌大全", "安徒生童话", "十万个为什么", "成语故事", "唐诗三百首" },
            { "单口相声", "对口相声", "评书水浒", "评书岳飞传", "小品集锦", "曲艺杂谈" },
            { "英语晨读", "新概念英语", "日语入门", "每日一句", "英文儿歌", "商务英语" } };
    private static final String[] ANNOUNCERS = { "小雨", "老K", "晓峰", "安然", "木子" };
    private static final int ALBUMS_PER_CATEGORY = 23;

    private static final CommonRequest sInstance = new CommonRequest();
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    private volatile int mDefaultPagesize = 20;

    /**
     * Requests here work without any init call, unlike the real SDK, whose CommonRequest must
     * first be initialised with a context and an app secret.
     */
    public static CommonRequest getInstanse() {
        return sInstance;
    }

    /** The page size of the album and track requests that follow. */
    public void setDefaultPagesize(int pagesize) {
        mDefaultPagesize = pagesize > 0 ? pagesize : 20;
    }

    // ---- catalogue ----

    private static Album album(int category, int index) {
        String[] stems = ALBUM_STEMS[category - 1];
        int round = (index - 1) / stems.length;
        String title = stems[(index - 1) % stems.length] + (round == 0 ? "" : " 第" + (round + 1) + "季");
        long id = category * 1000L + index;
        long plays = (id * 7919L) % 90000L + 100;
        return new Album(id, title, CATEGORY_NAMES[category - 1] + "·" + title, null, plays, trackCount(id),
                plays / 20, new Announcer(ANNOUNCERS[index % ANNOUNCERS.length]));
    }

    private static Album albumById(long albumId) {
        int category = (int) (albumId / 1000);
        int index = (int) (albumId % 1000);
        if (category < 1 || category > CATEGORY_NAMES.length || index < 1 || index > ALBUMS_PER_CATEGORY) {
            return null;
        }
        return album(category, index);
    }

    private static int trackCount(long albumId) {
        return 5 + (int) ((albumId % 1000) * 7 % 21);
    }

    private static Track track(Album album, int number) {
        long id = album.getId() * 100 + number;
        long plays = (id * 31L) % 5000L + 10;
        String base = "http://audio.xmly.example/" + album.getId() + "/" + id;
        return new Track(id, album.getAlbumTitle() + " 第" + number + "集", album.getAlbumIntro(), null,
                album.getAnnouncer(), 180 + (int) (id % 7) * 30, plays, plays / 20, plays / 50, plays / 10,
                base + "_32.mp3", base + "_64.mp3");
    }

    private static List<Album> allAlbumsByPlays() {
        List<Album> all = new ArrayList<Album>();
        for (int c = 1; c <= CATEGORY_NAMES.length; c++) {
            for (int i = 1; i <= ALBUMS_PER_CATEGORY; i++) {
                all.add(album(c, i));
            }
        }
        Collections.sort(all, new Comparator<Album>() {
            @Override
            public int compare(Album a, Album b) {
                return Long.compare(b.getPlayCount(), a.getPlayCount());
            }
        });
        return all;
    }

    private static <T> List<T> page(List<T> all, int page, int size) {
        int from = Math.max(0, (page - 1) * size);
        if (from >= all.size()) {
            return new ArrayList<T>();
        }
        return new ArrayList<T>(all.subList(from, Math.min(all.size(), from + size)));
    }

    private static int intParam(Map<String, String> params, String key, int def) {
        String v = params == null ? null : params.get(key);
        return v == null || v.length() == 0 ? def : Integer.parseInt(v.trim());
    }

    // ---- delivery ----

    private interface Answer<T> {
        T compute() throws RequestException;
    }

    private static class RequestException extends Exception {
        final int code;

        RequestException(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static <T> void answer(final IDataCallBack<T> callBack, final Answer<T> answer) {
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                T result;
                try {
                    result = answer.compute();
                } catch (RequestException e) {
                    callBack.onError(e.code, e.getMessage());
                    return;
                } catch (NumberFormatException e) {
                    callBack.onError(ERROR_BAD_PARAM, "bad parameter: " + e.getMessage());
                    return;
                }
                callBack.onSuccess(result);
            }
        });
    }

    // ---- requests ----

    /** {category_id (0 = the most played of all), page}: one page of albums. */
    public static void getAlbums(final Map<String, String> params, IDataCallBack<AlbumList> callBack) {
        final int size = sInstance.mDefaultPagesize;
        answer(callBack, new Answer<AlbumList>() {
            @Override
            public AlbumList compute() throws RequestException {
                int category = intParam(params, "category_id", -1);
                int page = intParam(params, "page", 1);
                List<Album> all;
                if (category == 0) {
                    all = allAlbumsByPlays();
                } else if (category >= 1 && category <= CATEGORY_NAMES.length) {
                    all = new ArrayList<Album>();
                    for (int i = 1; i <= ALBUMS_PER_CATEGORY; i++) {
                        all.add(album(category, i));
                    }
                } else {
                    throw new RequestException(ERROR_NOT_FOUND, "no category " + category);
                }
                return new AlbumList(page(all, page, size), category, all.size());
            }
        });
    }

    public static void getCategories(Map<String, String> params, IDataCallBack<CategoryList> callBack) {
        answer(callBack, new Answer<CategoryList>() {
            @Override
            public CategoryList compute() {
                List<Category> list = new ArrayList<Category>();
                for (int c = 1; c <= CATEGORY_NAMES.length; c++) {
                    list.add(new Category(c, CATEGORY_NAMES[c - 1]));
                }
                return new CategoryList(list);
            }
        });
    }

    /** {album_id, page}: one page of the album's tracks. */
    public static void getTracks(final Map<String, String> params, IDataCallBack<TrackList> callBack) {
        final int size = sInstance.mDefaultPagesize;
        answer(callBack, new Answer<TrackList>() {
            @Override
            public TrackList compute() throws RequestException {
                long albumId = intParam(params, "album_id", -1);
                int page = intParam(params, "page", 1);
                Album album = albumById(albumId);
                if (album == null) {
                    throw new RequestException(ERROR_NOT_FOUND, "no album " + albumId);
                }
                // Tracks always come in ascending episode order because any sort parameter is
                // ignored, unlike the real SDK's getTracks, which takes an asc or desc sort.
                List<Track> all = new ArrayList<Track>();
                for (int t = 1; t <= album.getIncludeTrackCount(); t++) {
                    all.add(track(album, t));
                }
                return new TrackList(page(all, page, size), all.size(), albumId, album.getAlbumTitle(),
                        (int) (albumId / 1000));
            }
        });
    }

    /** {ids: comma separated track ids}: the tracks that exist. */
    public static void getBatchTracks(final Map<String, String> params, IDataCallBack<BatchTrackList> callBack) {
        answer(callBack, new Answer<BatchTrackList>() {
            @Override
            public BatchTrackList compute() throws RequestException {
                String ids = params == null ? null : params.get("ids");
                if (ids == null || ids.trim().length() == 0) {
                    throw new RequestException(ERROR_BAD_PARAM, "ids missing");
                }
                List<Track> tracks = new ArrayList<Track>();
                int category = 0;
                for (String part : ids.split(",")) {
                    long id = Long.parseLong(part.trim());
                    Album album = albumById(id / 100);
                    int number = (int) (id % 100);
                    if (album != null && number >= 1 && number <= album.getIncludeTrackCount()) {
                        tracks.add(track(album, number));
                        category = (int) (album.getId() / 1000);
                    }
                }
                return new BatchTrackList(tracks, category);
            }
        });
    }

    public static void getDiscoveryBannerList(Map<String, String> params,
            IDataCallBack<DiscoveryBannerList> callBack) {
        answer(callBack, new Answer<DiscoveryBannerList>() {
            @Override
            public DiscoveryBannerList compute() {
                Album top = allAlbumsByPlays().get(0);
                Album daily = album(2, 1);
                List<Banner> list = new ArrayList<Banner>();
                list.add(new Banner(1, "热门专辑：" + top.getAlbumTitle(), null, 2, top.getId(), 0));
                list.add(new Banner(2, "今日单曲：" + daily.getAlbumTitle(), null, 3, daily.getId() * 100 + 1, 0));
                list.add(new Banner(3, "编辑推荐专辑", null, 4, 1, 1));
                list.add(new Banner(4, "好声音合集", null, 4, 2, 2));
                list.add(new Banner(5, "主播招募", null, 1, 0, 0));
                return new DiscoveryBannerList(list);
            }
        });
    }

    /** {id}: column 1 holds the six most played albums, column 2 the first tracks of the top eight. */
    public static void getComlumnDetail(final Map<String, String> params, IDataCallBack<ColumnDetail> callBack) {
        answer(callBack, new Answer<ColumnDetail>() {
            @Override
            public ColumnDetail compute() throws RequestException {
                int id = intParam(params, "id", -1);
                List<Album> top = allAlbumsByPlays();
                if (id == 1) {
                    return new ColumnDetailAlbum(new ArrayList<Album>(top.subList(0, 6)));
                } else if (id == 2) {
                    List<Track> tracks = new ArrayList<Track>();
                    for (int i = 0; i < 8; i++) {
                        tracks.add(track(top.get(i), 1));
                    }
                    return new ColumnDetailTrack(tracks);
                }
                throw new RequestException(ERROR_NOT_FOUND, "no column " + id);
            }
        });
    }
}
