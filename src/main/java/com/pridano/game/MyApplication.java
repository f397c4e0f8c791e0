/*
 * Makes the app's Application class a MultiDexApplication, so multidex support is set up at app
 * start.
 */
package com.pridano.game;

import android.support.multidex.MultiDexApplication;

public class MyApplication extends MultiDexApplication{

	public MyApplication(){}
}
