// Stand-in for the Ximalaya open SDK (com.ximalaya.ting.android.opensdk, not served by any registry):
// one page of albums.
package com.ximalaya.ting.android.opensdk.model.album;

import java.util.List;

public class AlbumList {

    private final List<Album> albums;
    private final int categoryId;
    private final int totalCount;

    public AlbumList(List<Album> albums, int categoryId, int totalCount) {
        this.albums = albums;
        this.categoryId = categoryId;
        this.totalCount = totalCount;
    }

    public List<Album> getAlbums() {
        return albums;
    }

    public int getCategoryId() {
        return categoryId;
    }

    /** All albums of the request, over every page. */
    public int getTotalCount() {
        return totalCount;
    }
}
