/*
 * Stand-in for the Big Fish SDK's bfgSettings: values of the settings file that the game ships,
 * assets/bfg_settings.json, read once from the game's activity.
 */
package com.bigfishgames.bfglib;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class bfgSettings {
    private static final String SETTINGS_FILE = "bfg_settings.json";

    private static JSONObject sSettings;

    /** The value of the key, or null when the settings file has none. */
    public static synchronized Object get(String key) {
        if (sSettings == null) {
            Context context = bfgManager.getParentViewController();
            try (InputStream stream = context.getAssets().open(SETTINGS_FILE)) {
                sSettings = new JSONObject(new String(stream.readAllBytes(), StandardCharsets.UTF_8));
            } catch (IOException | JSONException e) {
                throw new IllegalStateException("Cannot read " + SETTINGS_FILE, e);
            }
        }
        return sSettings.opt(key);
    }
}
