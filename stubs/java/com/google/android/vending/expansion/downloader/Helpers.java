/*
 * Replacement of the expansion downloader library's Helpers: expansion file names and places,
 * the size check, the progress text and the text of each download state.
 */
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.Locale;

public class Helpers {
    /** The text of each state, from IDownloaderClient.STATE_IDLE (1) on. */
    private static final int[] STATE_STRINGS = {
            R.string.state_idle,
            R.string.state_fetching_url,
            R.string.state_connecting,
            R.string.state_downloading,
            R.string.state_completed,
            R.string.state_paused_network_unavailable,
            R.string.state_paused_by_request,
            R.string.state_paused_wifi_disabled_need_cellular_permission,
            R.string.state_paused_need_cellular_permission,
            R.string.state_paused_wifi_disabled,
            R.string.state_paused_need_wifi,
            R.string.state_paused_roaming,
            R.string.state_paused_network_setup_failure,
            R.string.state_paused_sdcard_unavailable,
            R.string.state_failed_unlicensed,
            R.string.state_failed_fetching_url,
            R.string.state_failed_sdcard_full,
            R.string.state_failed_canceled,
            R.string.state_failed,
    };

    /** main.<versionCode>.<package>.obb, or patch.… for a patch file. */
    public static String getExpansionAPKFileName(Context c, boolean mainFile, int versionCode) {
        return (mainFile ? "main." : "patch.") + versionCode + "." + c.getPackageName() + ".obb";
    }

    /** <external storage>/Android/obb/<package>/<fileName>, the folder Google Play saves to. */
    public static String generateSaveFileName(Context c, String fileName) {
        File obbFolder = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + c.getPackageName());
        return new File(obbFolder, fileName).getPath();
    }

    /** True when the file exists with the given size; a file of another size is deleted if asked. */
    public static boolean doesFileExist(Context c, String fileName, long fileSize, boolean deleteFileOnMismatch) {
        File file = new File(generateSaveFileName(c, fileName));
        if (file.exists()) {
            if (file.length() == fileSize) {
                return true;
            }
            if (deleteFileOnMismatch) {
                file.delete();
            }
        }
        return false;
    }

    /** For example "1.50MB / 3.00MB". */
    public static String getDownloadProgressString(long overallProgress, long overallTotal) {
        if (overallTotal == 0) {
            return "";
        }
        float megabyte = 1024 * 1024;
        return String.format(Locale.US, "%.2fMB / %.2fMB", overallProgress / megabyte, overallTotal / megabyte);
    }

    public static int getDownloaderStringResourceIDFromState(int state) {
        return (state >= 1 && state <= STATE_STRINGS.length) ? STATE_STRINGS[state - 1] : R.string.state_unknown;
    }
}
