/*
 * Stand-in for the Big Fish SDK's bfgManager. It keeps the game's activity, and its start-up
 * ends with the cold-start notification. Ads and the more-games, privacy, support and terms
 * screens are not shown: each request is logged with its arguments.
 */
package com.bigfishgames.bfglib;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class bfgManager {
    private static final String TAG = "bfgManager";

    private static bfgManager sSharedInstance;
    private static Activity sParentViewController;

    public static void initializeWithActivity(Activity activity, Bundle savedInstanceState) {
        Log.i(TAG, "initializeWithActivity: " + activity.getClass().getSimpleName());
        sParentViewController = activity;
        NSNotificationCenter.initialize();
        NSNotificationCenter.defaultCenter().postNotificationName("BFGPROMODASHBOARD_NOTIFICATION_CONTINUE", null);
    }

    public static void activityCreated(Activity activity) {
        Log.i(TAG, "activityCreated: " + activity.getClass().getSimpleName());
    }

    public static Activity getParentViewController() {
        return sParentViewController;
    }

    public static bfgManager sharedInstance() {
        if (sSharedInstance == null) {
            sSharedInstance = new bfgManager();
        }
        return sSharedInstance;
    }

    public static boolean startAds(int location) {
        Log.i(TAG, "startAds: " + location);
        return true;
    }

    public static void stopAds() {
        Log.i(TAG, "stopAds");
    }

    public boolean checkForInternetConnection(boolean showAlert) {
        boolean isConnected = bfgReachability.reachabilityForInternetConnection().currentReachabilityStatus() != 0;
        Log.i(TAG, "checkForInternetConnection: " + showAlert + " -> " + isConnected);
        return isConnected;
    }

    public void showMoreGames() {
        Log.i(TAG, "showMoreGames");
    }

    public void showPrivacy() {
        Log.i(TAG, "showPrivacy");
    }

    public void showSupport() {
        Log.i(TAG, "showSupport");
    }

    public void showTerms() {
        Log.i(TAG, "showTerms");
    }
}
