/*
 * Reports the device's current network through Android's ConnectivityManager, either as one of the
 * NETTYPE codes or as a connected flag. Both methods read the active network afresh on each call
 * and hold no state, so the lazily created singleton only provides a shared entry point.
 */
package com.callator.smart360.assistant.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.jivesoftware.smack.util.StringUtils;
import org.litepal.util.LogUtil;

public class AssiNetUtils {
    public static final String KEY_NETWORK_TYPE = "KEY_NETWORK_TYPE";
    private static volatile AssiNetUtils netUtils = null;
    public static final int NETTYPE_WIFI = 0x01;
    public static final int NETTYPE_CMWAP = 0x02;
    public static final int NETTYPE_CMNET = 0x03;
    private final String TAG = AssiUtils.class.getSimpleName();

    private AssiNetUtils() {

    }

    /**
     * Double-checked locking on the volatile field creates at most one instance, even when several
     * threads call at once.
     */
    public static AssiNetUtils getInstance() {
        if (AssiNetUtils.netUtils == null) {
            synchronized (AssiNetUtils.class) {
                if (netUtils == null) {
                    netUtils = new AssiNetUtils();
                }
            }
        }

        return netUtils;
    }

    /**
     * Returns 0 when there is no active network, when it is neither mobile nor Wi-Fi, or when a
     * mobile network reports empty extra info. On a mobile network, extra info equal to "cmnet" in
     * any letter case gives NETTYPE_CMNET, and any other non-empty value gives NETTYPE_CMWAP.
     */
    public int getNetworkType(Context mContext) {
        int netType = 0;
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null) {
            return netType;
        }
        int nType = networkInfo.getType();
        if (nType == ConnectivityManager.TYPE_MOBILE) {
            String extraInfo = networkInfo.getExtraInfo();
            LogUtil.d(TAG, "extraInfo = " + extraInfo);
            if (!StringUtils.isNullOrEmpty(extraInfo)) {
                if (extraInfo.equalsIgnoreCase("cmnet")) {
                    netType = NETTYPE_CMNET;
                } else {
                    netType = NETTYPE_CMWAP;
                }
            }
        } else if (nType == ConnectivityManager.TYPE_WIFI) {
            netType = NETTYPE_WIFI;
        }
        return netType;
    }

    /**
     * A network that is still connecting also counts as connected; no active network gives false.
     */
    public boolean isNetworkConnected(Context mContext) {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni != null) {
            return ni.isConnectedOrConnecting();
        }
        return false;
    }

}
