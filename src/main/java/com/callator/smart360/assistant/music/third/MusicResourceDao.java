package com.callator.smart360.assistant.music.third;

import com.callator.smart360.base.BaseDao;
import com.callator.smart360.base.HttpPostJsonRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Blocking catalogue requests for the sources the app's server relays (type 2 Qingting FM, type
 * 3 GCSBB). Each posts {type, ...} to HTTP_SERVER_HOST/appMusic/... and reads the list in the
 * reply's content. Call it off the main thread.
 */
public class MusicResourceDao extends BaseDao {

    private static final String CATEGORY_PATH = "/appMusic/findCategory";
    private static final String ALBUM_PATH = "/appMusic/findAlbum";
    private static final String AUDIO_PATH = "/appMusic/findAudio";

    private static final int RECOMMEND_COUNT = 3;

    /** The names of the source's RECOMMEND_COUNT most played albums. */
    public String[] getRecommend(int type) throws Exception {
        ArrayList<ThirdMusicAlbum> albums = getMusicResourceAlbum("", 1, RECOMMEND_COUNT, true, type);
        int size = Math.min(RECOMMEND_COUNT, albums.size());
        String[] names = new String[size];
        for (int i = 0; i < size; i++) {
            names[i] = albums.get(i).getName();
        }
        return names;
    }

    public ArrayList<ThirdMusicCategory> getMusicResourceCategory(int type) throws Exception {
        Map<String, Object> content = new HashMap<String, Object>();
        content.put("type", type);
        return list(CATEGORY_PATH, content, ThirdMusicCategory.class);
    }

    /**
     * One page (1-based) of the albums of catId, by play count when isHot. An empty catId means
     * all categories.
     */
    public ArrayList<ThirdMusicAlbum> getMusicResourceAlbum(String catId, int curpage, int pagesize,
            boolean isHot, int type) throws Exception {
        Map<String, Object> content = new HashMap<String, Object>();
        content.put("type", type);
        content.put("categoryId", catId == null ? "" : catId);
        content.put("page", curpage);
        content.put("pageSize", pagesize);
        content.put("isHot", isHot);
        return list(ALBUM_PATH, content, ThirdMusicAlbum.class);
    }

    /** One page (1-based) of the tracks of albumId. */
    public ArrayList<ThirdMusicAudio> getMusicResourceAudio(String albumId, int curpage, int pagesize, int type)
            throws Exception {
        Map<String, Object> content = new HashMap<String, Object>();
        content.put("type", type);
        content.put("albumId", albumId);
        content.put("page", curpage);
        content.put("pageSize", pagesize);
        return list(AUDIO_PATH, content, ThirdMusicAudio.class);
    }

    @SuppressWarnings("unchecked")
    private <T> ArrayList<T> list(String path, Map<String, Object> content, Class<T> type) throws Exception {
        HttpPostJsonRequest request = new HttpPostJsonRequest(HTTP_SERVER_HOST + path, content, type, true);
        ArrayList<T> result = (ArrayList<T>) execute(request);
        return result == null ? new ArrayList<T>() : result;
    }
}
