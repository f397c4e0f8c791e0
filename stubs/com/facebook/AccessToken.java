// Stand-in for Facebook login's access token: no sign-in service, only the current token that the
// account page reads and logging out clears.
package com.facebook;

public class AccessToken {

	private static AccessToken current;
	private final String token;

	public AccessToken(String token) {
		this.token = token;
	}

	public static AccessToken getCurrentAccessToken() {
		return current;
	}

	public static void setCurrentAccessToken(AccessToken accessToken) {
		current = accessToken;
	}

	public String getToken() {
		return token;
	}

	@Override
	public String toString() {
		// Prints the raw token, which the SDK's toString hides unless token logging is enabled.
		return "{AccessToken token:" + token + "}";
	}
}
