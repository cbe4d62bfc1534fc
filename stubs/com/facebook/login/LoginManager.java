// Stand-in for the Facebook SDK's LoginManager. There is no Facebook sign-in: a login finishes at
// once with what the run supplies. nextError set: onError with that message; otherwise
// nextAccessToken set: onSuccess with it (it also becomes the current token); both null: onCancel.
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;

public class LoginManager {
    public static AccessToken nextAccessToken;
    public static String nextError;

    private static final LoginManager INSTANCE = new LoginManager();

    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        if (callback == null) {
            return;
        }
        if (nextError != null) {
            callback.onError(new FacebookException(nextError));
        } else if (nextAccessToken != null) {
            AccessToken.currentAccessToken = nextAccessToken;
            callback.onSuccess(new LoginResult(nextAccessToken));
        } else {
            callback.onCancel();
        }
    }

    public void logOut() {
        AccessToken.currentAccessToken = null;
    }
}
