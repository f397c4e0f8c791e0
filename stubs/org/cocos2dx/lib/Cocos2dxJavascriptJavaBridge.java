// Stand-in for the Cocos2d-x script bridge: there is no JS engine, so each line of script that
// reaches it is logged under TAG.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {

	public static final String TAG = "Cocos2dxJsBridge";

	/**
	 * Returns void, while the engine's native evalString returns an int.
	 */
	public static void evalString(String value) {
		Log.i(TAG, value);
	}
}
