/*
 * Stand-in for the Big Fish SDK's bfgRating. No rating or feedback screen is shown: each
 * request is logged. Once the player has been sent to rate the game, the main menu's rate
 * button is no longer offered.
 */
package com.bigfishgames.bfglib;

import android.app.Activity;
import android.util.Log;

public class bfgRating {
    private static final String TAG = "bfgRating";

    private static bfgRating sSharedInstance;

    private boolean mIsRated;

    public static bfgRating sharedInstance() {
        if (sSharedInstance == null) {
            sSharedInstance = new bfgRating();
        }
        return sSharedInstance;
    }

    public boolean canShowMainMenuRateButton() {
        return !mIsRated;
    }

    public void mainMenuGiveFeedback(Activity activity) {
        Log.i(TAG, "mainMenuGiveFeedback: " + activity.getClass().getSimpleName());
    }

    public void mainMenuRateApp() {
        Log.i(TAG, "mainMenuRateApp");
        mIsRated = true;
    }

    public void userDidSignificantEvent(Activity activity) {
        Log.i(TAG, "userDidSignificantEvent: " + activity.getClass().getSimpleName());
    }
}
