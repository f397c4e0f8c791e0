/*
 * Writes verbose log lines under BaseActivity's TAG, which the tests read back for permission
 * results.
 */
package com.pridano.game;

import android.util.Log;

public class LogUtil {

	public static void DLogV(String msg) {
		Log.v(BaseActivity.TAG, msg);
	}
}
