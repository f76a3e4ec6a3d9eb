/*
 * Stand-in for the Big Fish SDK's bfgPurchase, the in-app store. It keeps the service state and
 * the product information that it was asked for, and answers as a store would, later on the main
 * thread: product information when asked; a begun purchase is never paid, so it fails; a restore
 * finds nothing. Only a notification that a test posts itself can make a purchase succeed.
 */
package com.bigfishgames.bfglib.bfgpurchase;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.bigfishgames.bfglib.NSNotificationCenter;
import com.bigfishgames.bfglib.bfgSettings;

import java.util.Hashtable;

public class bfgPurchase {
    private static final String TAG = "bfgPurchase";

    private static bfgPurchase sSharedInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Hashtable<String, Hashtable<String, Object>> mProductInformation = new Hashtable<>();
    private Activity mActivity;
    private boolean mIsUsingService;

    public static bfgPurchase sharedInstance() {
        if (sSharedInstance == null) {
            sSharedInstance = new bfgPurchase();
        }
        return sSharedInstance;
    }

    private void postLater(final String notificationName, final Object object) {
        mHandler.post(() -> NSNotificationCenter.defaultCenter().postNotificationName(notificationName, object));
    }

    /** "google" unless the settings name another store in app_store. */
    public String getAppstoreName() {
        Object appstore = bfgSettings.get("app_store");
        return (appstore == null) ? "google" : appstore.toString();
    }

    public void setupService(Activity activity) {
        Log.i(TAG, "setupService");
        mActivity = activity;
    }

    public boolean startUsingService() {
        Log.i(TAG, "startUsingService");
        mIsUsingService = (mActivity != null);
        return mIsUsingService;
    }

    public void resumeUsingService() {
        Log.i(TAG, "resumeUsingService");
        mIsUsingService = (mActivity != null);
    }

    public void stopUsingService() {
        Log.i(TAG, "stopUsingService");
        mIsUsingService = false;
    }

    public void cleanupService() {
        Log.i(TAG, "cleanupService");
        mIsUsingService = false;
        mActivity = null;
        mProductInformation.clear();
    }

    public boolean acquireProductInformation(String productId) {
        Log.i(TAG, "acquireProductInformation: " + productId);
        if (!mIsUsingService) {
            return false;
        }
        Hashtable<String, Object> information = new Hashtable<>();
        information.put("productId", productId);
        mProductInformation.put(productId, information);
        postLater("NOTIFICATION_PURCHASE_PRODUCTINFORMATION", productId);
        return true;
    }

    public Hashtable<String, Hashtable<String, Object>> productInformation() {
        return mProductInformation;
    }

    public boolean canStartPurchase(String productId) {
        return mIsUsingService && mProductInformation.containsKey(productId);
    }

    public boolean beginPurchase(String productId) {
        Log.i(TAG, "beginPurchase: " + productId);
        if (!canStartPurchase(productId)) {
            return false;
        }
        postLater("NOTIFICATION_PURCHASE_FAILED", productId);
        return true;
    }

    public void completePurchase(String productId) {
        Log.i(TAG, "completePurchase: " + productId);
    }

    public void restorePurchase() {
        Log.i(TAG, "restorePurchase");
        postLater(mIsUsingService ? "NOTIFICATION_RESTORE_COMPLETED" : "NOTIFICATION_RESTORE_FAILED", null);
    }

    /** The stand-in starts no store activity, so it has no result to handle. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "handleActivityResult: " + requestCode + " " + resultCode);
        return false;
    }
}
