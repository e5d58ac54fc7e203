/*
 * Asks the ConnectivityManager for the active network, and counts the absence of one as offline.
 */
package com.pelmenix.apps.studio.smartmanager.batterysaver.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {
    /**
     * True when the active network is connected.
     */
    public static boolean isConnectingToInternet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A network that is present but not yet connected gives false.
        return info != null && info.isConnected();
    }
}
