/*
 * Stand-in for the Big Fish SDK's bfgReachability: the status of the internet connection, read
 * from Android's ConnectivityManager (0 not reachable, 1 reachable).
 */
package com.bigfishgames.bfglib;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class bfgReachability {
    private final ConnectivityManager mConnectivityManager;

    private bfgReachability(ConnectivityManager connectivityManager) {
        mConnectivityManager = connectivityManager;
    }

    public static bfgReachability reachabilityForInternetConnection() {
        Context context = bfgManager.getParentViewController();
        return new bfgReachability((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
    }

    public int currentReachabilityStatus() {
        NetworkInfo networkInfo = mConnectivityManager.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected()) ? 1 : 0;
    }
}
