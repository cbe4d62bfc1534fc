/*
 * Signs the player in with Twitter and then with the game backend. onCreate configures the Twitter
 * SDK with the consumer key and secret held in TGameSDK and starts authorize. The authorization
 * result comes back through onActivityResult, which must forward it to the TwitterAuthClient for
 * the callback to run. The session's token, secret and user id go to AccountLogin.loginWithTwitter
 * together with any stored guest access token. Its result goes to TGameSDK.mTwitterLoginCallback,
 * which is cleared after one use, and every path finishes the activity.
 */
package ai.infinity.game.sdk.ui;

import ai.infinity.game.api.TGameSDK;
import ai.infinity.game.api.bean.user.TGUserInfo;
import ai.infinity.game.api.callback.TGUserInfoCallback;
import ai.infinity.game.api.result.TGResult;
import ai.infinity.game.api.result.TGResults;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import app.login.AccountLogin;
import sdk.util.PrefStore;

/**
 * twitter登录页面
 */
public class TGTwitterLoginActivity extends Activity {

    private TwitterAuthClient authClient;
    private String guestAccessToken;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarding the result to the client is what triggers the success or failure callback set
        // up in twitterLogin.
        if (authClient != null) {
            authClient.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Twitter.initialize(this);
        // The second initialize replaces the default setup with one that carries the app's
        // consumer credentials, and debug logging is switched on.
        TwitterConfig config = new TwitterConfig.Builder(this)
                .twitterAuthConfig(new TwitterAuthConfig(TGameSDK.mTwitterConsumerKey, TGameSDK.mTwitterConsumerSecret))
                .debug(true)
                .build();
        Twitter.initialize(config);
        twitterLogin();
    }


    public void twitterLogin() {

        PrefStore prefStore = new PrefStore();
        // Read before authorization so that the guest token is sent along with the Twitter
        // credentials.
        guestAccessToken = prefStore.getGuestAccessToken();
        if (authClient == null) {
            authClient = new TwitterAuthClient();
        }
        authClient.authorize(this, new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                if (result != null) {
                    if (result.data != null) {

                        TwitterAuthToken authToken = result.data.getAuthToken();

                        String token = authToken.token;
                        String secret = authToken.secret;
                        // String concatenation turns the numeric user id into a string.
                        String id = "" + result.data.getUserId();
                        //后台登录
                        AccountLogin accountLogin = new AccountLogin();
                        accountLogin.loginWithTwitter(TGameSDK.mChannel, token, secret, id, guestAccessToken,
                                new TGUserInfoCallback() {
                                    @Override
                                    public void onResult(TGResult result, TGUserInfo userInfo) {
                                        if (TGameSDK.mTwitterLoginCallback != null) {
                                            TGameSDK.mTwitterLoginCallback.onResult(result, userInfo);
                                            TGameSDK.mTwitterLoginCallback = null;
                                            // The stored guest token is cleared only after a
                                            // successful backend login, and only when a callback
                                            // was waiting.
                                            if (result.isSuccessful()) {
                                                PrefStore prefStore = new PrefStore();
                                                prefStore.setGuestAccessToken("");
                                            }
                                        }
                                        finish();
                                    }
                                });
                        // Returns so the UNKNOWN fallback below is skipped; the screen closes
                        // later, when the backend answers.
                        return;
                    }
                }
                // Reached when authorize succeeds but gives no result or no session.
                if (TGameSDK.mTwitterLoginCallback != null) {
                    TGameSDK.mTwitterLoginCallback.onResult(TGResults.UNKNOWN, null);
                    TGameSDK.mTwitterLoginCallback = null;
                }
                finish();
            }

            @Override
            public void failure(TwitterException exception) {
                if (TGameSDK.mTwitterLoginCallback != null) {
                    if (exception != null) {
                        // The exception text is carried in the result when an exception is
                        // available.
                        TGameSDK.mTwitterLoginCallback.onResult(TGResults.UNKNOWN(exception.toString()), null);
                    } else {
                        TGameSDK.mTwitterLoginCallback.onResult(TGResults.UNKNOWN, null);
                    }
                    TGameSDK.mTwitterLoginCallback = null;
                }
                finish();
            }
        });
    }
}
