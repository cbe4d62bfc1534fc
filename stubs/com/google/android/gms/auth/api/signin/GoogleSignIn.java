// Stand-in for Google Play services' GoogleSignIn: makes clients and turns the sign-in activity
// result into the account a run or test supplies, or into a failure when it supplies none.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {

    /**
     * Status code Google uses when the user cancels the sign-in.
     */
    public static final int SIGN_IN_CANCELLED = 12501;

    /**
     * Account the next sign-in result answers with. Null makes the result fail with an
     * ApiException carrying failureStatusCode.
     */
    public static volatile GoogleSignInAccount signInAccount;

    /**
     * Status code of the ApiException when signInAccount is null; a cancel by default.
     */
    public static volatile int failureStatusCode = SIGN_IN_CANCELLED;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        GoogleSignInAccount account = signInAccount;
        if (account != null) {
            return Task.forResult(account);
        }
        return Task.forException(new ApiException(failureStatusCode));
    }
}
