// Stand-in for the Ximalaya open SDK (com.ximalaya.ting.android.opensdk, not served by any registry):
// the presenter of an album or track.
package com.ximalaya.ting.android.opensdk.model.album;

public class Announcer {

    private final String nickname;

    public Announcer(String nickname) {
        this.nickname = nickname;
    }

    public String getNickname() {
        return nickname;
    }
}
