// Stand-in for the Ximalaya open SDK (com.ximalaya.ting.android.opensdk, not served by any registry):
// the banners of the discovery page.
package com.ximalaya.ting.android.opensdk.model.banner;

import java.util.List;

public class DiscoveryBannerList {

    private final List<Banner> bannerList;

    public DiscoveryBannerList(List<Banner> bannerList) {
        this.bannerList = bannerList;
    }

    public List<Banner> getBannerList() {
        return bannerList;
    }
}
