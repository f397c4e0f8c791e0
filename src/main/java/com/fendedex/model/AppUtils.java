/*
 * Keeps the application Context that every other call reads, so init must run first. The app id
 * and secret come from string resources, and the server choice and other stored values come from
 * one private SharedPreferences file named PREFS.
 */
package com.fendedex.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.fendedex.sdk.r.R;

/**
 * The SDK's app settings: its id and secret from resources, and what is stored in its
 * SharedPreferences. SdkDialog calls init before any other call.
 */
class AppUtils {

    static final String PREFS = "fendedex_sdk";
    static final String USE_DEFAULT_SERVER = "use_default_server";

    private static Context context;

    static void init(Context ctx) {
        // Stores the application context, not the activity passed in, so the static field does not
        // hold on to the dialog's activity.
        context = ctx.getApplicationContext();
    }

    static String getAppId() {
        return context.getString(R.string.sdk_app_id);
    }

    static String getAppSecret() {
        return context.getString(R.string.sdk_app_secret);
    }

    /**
     * True, the primary server, unless the stored setting says otherwise.
     */
    static boolean useDefaultServer() {
        return prefs().getBoolean(USE_DEFAULT_SERVER, true);
    }

    static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    private static SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
