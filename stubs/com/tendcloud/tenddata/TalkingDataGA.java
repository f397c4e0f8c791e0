// Stand-in for the TalkingData game analytics SDK: records what it is given to android.util.Log
// under TAG instead of sending it.
package com.tendcloud.tenddata;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import java.util.Map;

public class TalkingDataGA {

	public static final String TAG = "TalkingData";
	public static int sPlatformType;
	private static Context sContext;

	public static void init(Context context, String appId, String channel) {
		sContext = context.getApplicationContext();
		Log.i(TAG, "init " + appId + " " + channel + " platform " + sPlatformType);
	}

	/** The device's ANDROID_ID, as TalkingData identifies a device by it. */
	public static String getDeviceId() {
		return Settings.Secure.getString(sContext.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static void onEvent(String eventId, Map<String, Object> eventData) {
		Log.i(TAG, "onEvent " + eventId + " " + eventData);
	}
}
