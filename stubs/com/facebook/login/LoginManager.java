// Stand-in for Facebook login's manager: logging out clears the current access token.
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginManager {

	private static final LoginManager instance = new LoginManager();

	public static LoginManager getInstance() {
		return instance;
	}

	public void logOut() {
		// The SDK's logOut also clears the current Profile.
		AccessToken.setCurrentAccessToken(null);
	}
}
