// Stand-in for Twitter Kit's TwitterAuthClient. There is no Twitter sign-in: authorize finishes
// at once with what the run supplies. nextError set: failure with that message; otherwise
// nextSession set: success with it; both null: failure, as a cancelled sign-in does.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {
    public static TwitterSession nextSession;
    public static String nextError;

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        if (nextError != null) {
            callback.failure(new TwitterException(nextError));
        } else if (nextSession != null) {
            callback.success(new Result<>(nextSession));
        } else {
            callback.failure(new TwitterException("Authorization failed, request was canceled."));
        }
    }

    // The result was already delivered by authorize, so nothing waits for an activity result.
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
