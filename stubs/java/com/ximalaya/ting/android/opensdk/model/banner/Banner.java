// Stand-in for the Ximalaya open SDK (com.ximalaya.ting.android.opensdk, not served by any registry):
// a banner of the discovery page. Content types: 1 user, 2 album, 3 track, 4 column; the content
// id names the album, track or column, and a column banner tells its column's content type
// (1 albums, 2 tracks).
package com.ximalaya.ting.android.opensdk.model.banner;

public class Banner {

    private final long bannerId;
    private final String bannerTitle;
    private final String bannerUrl;
    private final int bannerContentType;
    private final long bannerContentId;
    private final int columnContentType;

    public Banner(long bannerId, String bannerTitle, String bannerUrl, int bannerContentType,
            long bannerContentId, int columnContentType) {
        this.bannerId = bannerId;
        this.bannerTitle = bannerTitle;
        this.bannerUrl = bannerUrl;
        this.bannerContentType = bannerContentType;
        this.bannerContentId = bannerContentId;
        this.columnContentType = columnContentType;
    }

    public long getBannerId() {
        return bannerId;
    }

    public String getBannerTitle() {
        return bannerTitle;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public int getBannerContentType() {
        return bannerContentType;
    }

    public long getBannerContentId() {
        return bannerContentId;
    }

    public int getColumnContentType() {
        return columnContentType;
    }
}
