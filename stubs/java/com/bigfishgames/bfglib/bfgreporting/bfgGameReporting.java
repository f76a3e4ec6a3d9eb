/*
 * Stand-in for the Big Fish SDK's bfgGameReporting. Nothing is sent: each report is logged by
 * name with its argument.
 */
package com.bigfishgames.bfglib.bfgreporting;

import android.util.Log;

/**
 * Every log method hands its own name and its one argument, or null, to report, which writes a
 * single info line under the bfgGameReporting tag, as "logLevelStart: " followed by the level id.
 */
public class bfgGameReporting {
    private static final String TAG = "bfgGameReporting";

    private static bfgGameReporting sSharedInstance;

    public static bfgGameReporting sharedInstance() {
        if (sSharedInstance == null) {
            sSharedInstance = new bfgGameReporting();
        }
        return sSharedInstance;
    }

    private void report(String name, Object argument) {
        Log.i(TAG, (argument == null) ? name : name + ": " + argument);
    }

    public void logMainMenuShown() {
        report("logMainMenuShown", null);
    }

    public void logRateMainMenuCanceled() {
        report("logRateMainMenuCanceled", null);
    }

    public void logOptionsShown() {
        report("logOptionsShown", null);
    }

    public void logPurchaseMainMenuShown() {
        report("logPurchaseMainMenuShown", null);
    }

    public void logPurchaseMainMenuClosed() {
        report("logPurchaseMainMenuClosed", null);
    }

    public void logGameCompleted() {
        report("logGameCompleted", null);
    }

    public void logGameHintRequested() {
        report("logGameHintRequested", null);
    }

    public void logPurchasePayWallShown(String placement) {
        report("logPurchasePayWallShown", placement);
    }

    public void logIAPButtonTapped(int purchaseType) {
        report("logIAPButtonTapped", purchaseType);
    }

    public void logPurchasePayWallClosed() {
        report("logPurchasePayWallClosed", null);
    }

    public void logLevelStart(String levelId) {
        report("logLevelStart", levelId);
    }

    public void logLevelFinished(String levelId) {
        report("logLevelFinished", levelId);
    }

    public void logMiniGameStart(String miniGameId) {
        report("logMiniGameStart", miniGameId);
    }

    public void logMiniGameSkipped(String miniGameId) {
        report("logMiniGameSkipped", miniGameId);
    }

    public void logMiniGameFinished(String miniGameId) {
        report("logMiniGameFinished", miniGameId);
    }

    public void logAchievementEarned(String achievementId) {
        report("logAchievementEarned", achievementId);
    }
}
