/*
 * Wraps Google Sign-In for one host activity, which must also implement GoogleLoginListener.
 * signIn starts the account picker for result code 1001. The host's result handler then passes the
 * returned Intent to handleSignInResult, which hands the signed-in account to the listener.
 * GoogleBuilder only carries the activity into the constructor.
 */
package com.talreRix.socialLogin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class GoogleUtil {
    public Activity activity;
    public GoogleSignInClient googleSignInClient;
    public GoogleUtil.GoogleLoginListener loginListener;

    public GoogleUtil(GoogleUtil.GoogleBuilder builder) {
        activity = builder.activity;
        // The cast throws ClassCastException at construction if the activity does not implement
        // GoogleLoginListener.
        loginListener = (GoogleLoginListener) builder.activity;

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com")
                .requestId()
                .requestEmail()
                .build();
        // The options request an ID token, the account ID and the email address.
        googleSignInClient = GoogleSignIn.getClient(builder.activity, gso);
    }


    public void signIn() {
        Intent signInIntent = googleSignInClient.getSignInIntent();
        // The host activity must match request code 1001 in its result callback and forward the
        // data to handleSignInResult.
        activity.startActivityForResult(signInIntent, 1001);
    }

    public void signOut() {
        googleSignInClient.signOut()
                .addOnCompleteListener(activity, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {

                    }
                });
    }

    public void handleSignInResult(Intent data) {
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        if (activity instanceof GoogleLoginListener) {

            try {

                // getResult throws ApiException for a failed or cancelled sign-in; in that case
                // the trace is printed and the listener is never called.
                GoogleSignInAccount googleSignInAccount = task.getResult(ApiException.class);
                loginListener.onSignedIn(googleSignInAccount);


            } catch (ApiException e) {

                e.printStackTrace();
            }
        }
    }

    public interface GoogleLoginListener {
        void onSignedIn(GoogleSignInAccount user);
    }

    public static class GoogleBuilder {
        private Activity activity;

        public GoogleBuilder(Activity activity) {
            this.activity = activity;
        }

        public GoogleUtil build() {
            return new GoogleUtil(this);
        }
    }
}
