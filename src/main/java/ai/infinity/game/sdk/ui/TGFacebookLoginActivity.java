/*
 * Runs a Facebook login and shows no UI of its own. On creation it logs out any still-valid
 * Facebook session, registers a callback, and starts a read-permission login for "public_profile".
 * The Facebook result comes back through onActivityResult into the CallbackManager. A usable
 * token, together with the stored guest access token, is then exchanged for an SDK user by
 * AccountLogin. Each outcome is reported to TGameSDK.mFacebookLoginCallback, which is set to null
 * right after reporting, and the activity then finishes.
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
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

import app.login.AccountLogin;
import sdk.util.PrefStore;

public class TGFacebookLoginActivity extends Activity {
    /**
     * This is created in facebookLogin(). It stays null until then, which is why onActivityResult
     * checks it.
     */
    private CallbackManager callbackManager;
    /**
     * Read from PrefStore when login starts and sent with the Facebook token to loginWithFacebook.
     */
    private String guestAccessToken;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        facebookLogin();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Without this forwarding, the registered FacebookCallback never fires and the activity
        // would stay open without reporting.
        if(null != callbackManager) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void facebookLogin() {
        PrefStore prefStore = new PrefStore();
        guestAccessToken = prefStore.getGuestAccessToken();
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // Logging out an unexpired session first makes the login start from no current token
        // instead of reusing the cached one.
        boolean isLoggedIn = accessToken != null && !accessToken.isExpired();
        if(isLoggedIn) {
            LoginManager.getInstance().logOut();
        }
        // The callback must be registered before logInWithReadPermissions so the login result has
        // a receiver.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // A success that carries no access token is reported as UNKNOWN.
                if (null != loginResult && null != loginResult.getAccessToken()) {
                    facebookLogin(loginResult.getAccessToken(), guestAccessToken);
                } else {
                    if (null != TGameSDK.mFacebookLoginCallback) {
                        TGameSDK.mFacebookLoginCallback.onResult(TGResults.UNKNOWN, null);
                        TGameSDK.mFacebookLoginCallback = null;
                    }
                    finish();
                }
            }

            @Override
            public void onCancel() {
                if (null != TGameSDK.mFacebookLoginCallback) {
                    TGameSDK.mFacebookLoginCallback.onResult(TGResults.LOGIN_CANCELLED, null);
                    TGameSDK.mFacebookLoginCallback = null;
                }
                finish();
            }

            @Override
            public void onError(FacebookException e) {
                if (null != TGameSDK.mFacebookLoginCallback) {
                    if (null != e) {
                        // The exception's text is carried in the UNKNOWN(String) result.
                        TGameSDK.mFacebookLoginCallback.onResult(TGResults.UNKNOWN(e.toString()), null);
                        TGameSDK.mFacebookLoginCallback = null;
                    } else {
                        TGameSDK.mFacebookLoginCallback.onResult(TGResults.UNKNOWN, null);
                        TGameSDK.mFacebookLoginCallback = null;
                    }
                }
                finish();
            }
        });

        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile"));
    }

    /**
     * Validates the token and expiry, then hands them to AccountLogin. The expiry is the
     * data-access expiration in epoch milliseconds, sent as a decimal string; for example, a
     * getTime() of 1234567890 becomes "1234567890".
     */
    public void facebookLogin(AccessToken accessToken, String guestAccessToken) {
        String fbAccessToken = accessToken.getToken();
        String expiresTime = null;
        if (null != accessToken.getDataAccessExpirationTime()) {
            expiresTime = accessToken.getDataAccessExpirationTime().getTime() + "";
        }
        // An empty token is reported as FBACCESSTOKEN_INVALID. A missing expiration is reported
        // below as FBACCESSEXPIRE_INVALID.
        if (TextUtils.isEmpty(fbAccessToken)) {
            if (null != TGameSDK.mFacebookLoginCallback) {
                TGameSDK.mFacebookLoginCallback.onResult(TGResults.FBACCESSTOKEN_INVALID, null);
                TGameSDK.mFacebookLoginCallback = null;
            }
            finish();
            return;
        }

        if (TextUtils.isEmpty(expiresTime)) {
            if (null != TGameSDK.mFacebookLoginCallback) {
                TGameSDK.mFacebookLoginCallback.onResult(TGResults.FBACCESSEXPIRE_INVALID, null);
                TGameSDK.mFacebookLoginCallback = null;
            }
            finish();
            return;
        }

        AccountLogin accountLogin = new AccountLogin();
        accountLogin.loginWithFacebook(TGameSDK.mChannel, fbAccessToken, expiresTime, guestAccessToken, new TGUserInfoCallback() {
            @Override
            public void onResult(TGResult result, TGUserInfo userInfo) {
                // The stored guest token is reset to "" only when a callback was still waiting and
                // the login succeeded. The activity finishes in every case.
                if(null != TGameSDK.mFacebookLoginCallback) {
                    TGameSDK.mFacebookLoginCallback.onResult(result, userInfo);
                    TGameSDK.mFacebookLoginCallback = null;
                    if (result.isSuccessful()) {
                        PrefStore prefStore = new PrefStore();
                        prefStore.setGuestAccessToken("");
                    }
                }
                finish();
            }
        });
    }
}
