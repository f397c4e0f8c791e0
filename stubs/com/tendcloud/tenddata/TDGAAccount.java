// Stand-in for TalkingData's account: records the account id to android.util.Log.
package com.tendcloud.tenddata;

import android.util.Log;

public class TDGAAccount {

	/**
	 * Returns void, while the SDK's setAccount returns a TDGAAccount for setting further fields.
	 */
	public static void setAccount(String accountId) {
		Log.i(TalkingDataGA.TAG, "setAccount " + accountId);
	}
}
