package com.talreRix.socialLogin;

/**
 * Callback that receives a status code and the Facebook login data.
 */
public interface OnFacebookLoginListener {
    void onLoginResult(int status, FacebookLoginData loginData);
}
