/*
 * Stand-in for the Big Fish SDK's bfgUtils: a string resource of the game's activity, by name.
 */
package com.bigfishgames.bfglib.bfgutils;

import android.app.Activity;

import com.bigfishgames.bfglib.bfgManager;

public class bfgUtils {
    public static String getStringFromRes(String name) {
        Activity activity = bfgManager.getParentViewController();
        int id = activity.getResources().getIdentifier(name, "string", activity.getPackageName());
        return activity.getString(id);
    }
}
