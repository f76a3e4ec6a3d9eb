/*
 * Stand-in for the Google Play licence server that the downloader asks before a download. It
 * cannot be reached from here, and it refuses every request.
 */
package com.google.android.vending.expansion.downloader.impl;

import android.util.Log;

class LicenseServer {
    private static final String TAG = "LicenseServer";

    static boolean checkAccess(String packageName, String publicKey, byte[] salt) {
        Log.w(TAG, "checkAccess: " + packageName + " is not licensed");
        return false;
    }
}
