package com.talreRix.socialLogin;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.product.raseel.R;

import org.json.JSONObject;

import java.util.Arrays;

/**
 * Facebook login through the Facebook SDK's LoginManager. The Activity passed in must implement
 * OnFacebookLoginListener; it must also forward its onActivityResult to the CallbackManager that
 * getCallbackManager returns. After a successful login the user's profile is read from the Graph
 * API (/me) and handed to onLoginResult. A cancelled login calls nothing; an error shows its
 * message as a toast.
 */
public class FacebookLogin {
    /** The status that onLoginResult receives with a profile. */
    private static final int LOGIN_SUCCESS = 1;

    private final Activity activity;
    private final OnFacebookLoginListener loginListener;

    public FacebookLogin(Activity activity) {
        this.activity = activity;
        // Throws ClassCastException when the activity does not implement OnFacebookLoginListener.
        this.loginListener = (OnFacebookLoginListener) activity;
    }

    /**
     * Creates the CallbackManager and registers the login callback on it; the caller keeps it for
     * its onActivityResult.
     */
    public CallbackManager getCallbackManager(Activity activity) {
        CallbackManager callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                fetchProfile(loginResult);
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException error) {
                showError(error.getMessage());
            }
        });
        return callbackManager;
    }

    /** Opens Facebook's login for the public profile and the e-mail address. */
    public void login() {
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "email"));
    }

    private void fetchProfile(LoginResult loginResult) {
        GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                if (object == null) {
                    showError(response != null && response.getError() != null
                            ? response.getError().getErrorMessage() : null);
                    return;
                }
                FacebookLoginData data = new FacebookLoginData();
                data.setSocialUserID(object.optString("id"));
                data.setFirstName(object.optString("first_name"));
                data.setLastName(object.optString("last_name"));
                // A user who signed up with a phone number has no e-mail: the caller refuses that.
                data.setEmail(object.optString("email"));
                JSONObject picture = object.optJSONObject("picture");
                JSONObject pictureData = picture != null ? picture.optJSONObject("data") : null;
                data.setPicBig(pictureData != null ? pictureData.optString("url") : "");
                loginListener.onLoginResult(LOGIN_SUCCESS, data);
            }
        });
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,first_name,last_name,email,picture.type(large)");
        request.setParameters(parameters);
        request.executeAsync();
    }

    private void showError(String message) {
        Toast.makeText(activity, message != null ? message : activity.getString(R.string.something_went_wrong),
                Toast.LENGTH_SHORT).show();
    }
}
