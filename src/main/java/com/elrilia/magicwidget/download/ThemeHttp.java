package com.elrilia.magicwidget.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.text.TextUtils;

/**
 * Tells whether the connection is a mobile WAP access point (cmwap, uniwap, ...) with a proxy, and
 * gives that proxy, so downloads can connect through it.
 */
public class ThemeHttp {

    public static boolean isCWWAPConnect(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
        // For a mobile network the extra info is the access point name.
        return networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE
                && networkInfo.getExtraInfo() != null
                && networkInfo.getExtraInfo().toLowerCase().contains("wap")
                && !TextUtils.isEmpty(Proxy.getDefaultHost());
    }

    public static String getProxyHost(Context context) {
        return Proxy.getDefaultHost();
    }

    public static int getProxyPort(Context context) {
        return Proxy.getDefaultPort();
    }
}
