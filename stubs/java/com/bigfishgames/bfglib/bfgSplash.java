/*
 * Stand-in for the Big Fish SDK's bfgSplash. The newsletter screen is not shown: the request is
 * logged and the newsletter counts as sent from then on.
 */
package com.bigfishgames.bfglib;

import android.app.Activity;
import android.util.Log;

public class bfgSplash {
    private static final String TAG = "bfgSplash";

    private static boolean sNewsletterSent;

    public static boolean getNewsletterSent() {
        return sNewsletterSent;
    }

    public static void displayNewsletter(Activity activity) {
        Log.i(TAG, "displayNewsletter: " + activity.getClass().getSimpleName());
        sNewsletterSent = true;
    }
}
