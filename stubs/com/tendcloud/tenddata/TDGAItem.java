// Stand-in for TalkingData's item tracking: records each purchase to android.util.Log.
package com.tendcloud.tenddata;

import android.util.Log;

public class TDGAItem {

	public static void onPurchase(String item, int number, double price) {
		Log.i(TalkingDataGA.TAG, "onPurchase " + item + " " + number + " " + price);
	}
}
