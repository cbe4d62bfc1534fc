/*
 * Drives Google sign-in and shows no UI of its own. On creation it checks that the Play services
 * sign-in classes load, that TGameSDK.mGoogleId is non-empty and that TGameSDK.googleSignInClient
 * exists, then launches the client's sign-in intent with request code 1001. The returned intent
 * yields a GoogleSignInAccount. Its ID token, plus the stored guest access token, is exchanged
 * through AccountLogin for an SDK user. Wherever mGoogleLoginCallback is called, both it and
 * googleSignInClient are set to null, so the next login needs a freshly prepared client.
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

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import app.login.AccountLogin;
import sdk.util.PrefStore;

public class TGGoogleLoginActivity extends Activity {
    /**
     * Matched in onActivityResult to recognise the sign-in result.
     */
    private int requestLoginCode = 1001;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        googleLogin();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes are ignored, and the activity stays open.
        if (requestCode == requestLoginCode) {
            try {
                // Verifies that the classes used below can be loaded. If any is missing, the
                // result is reported as UNKNOWN.
                Class.forName("com.google.android.gms.auth.api.signin.GoogleSignInAccount");
                Class.forName("com.google.android.gms.auth.api.signin.GoogleSignIn");
                Class.forName("com.google.android.gms.tasks.Task");
            }catch (ClassNotFoundException e) {
                if (null != TGameSDK.mGoogleLoginCallback) {
                    TGameSDK.mGoogleLoginCallback.onResult(TGResults.UNKNOWN, null);
                    TGameSDK.mGoogleLoginCallback = null;
                    TGameSDK.googleSignInClient = null;
                }
                finish();
                return;
            }
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }

    private void handleSignInResult(Task<GoogleSignInAccount> task) {
        try {
            // getResult throws ApiException when sign-in failed or was cancelled. The catch below
            // reports that as UNKNOWN.
            GoogleSignInAccount account = task.getResult(ApiException.class);
            if (null != account) {
                String idToken = account.getIdToken();
                PrefStore prefStore = new PrefStore();
                AccountLogin accountLogin = new AccountLogin();
                // prefStore is captured by the callback, which resets the guest token to "" after
                // a successful login.
                accountLogin.loginWithIdToken(TGameSDK.mChannel, idToken, prefStore.getGuestAccessToken(), new TGUserInfoCallback() {
                    @Override
                    public void onResult(TGResult result, TGUserInfo userInfo) {
                        if (null != TGameSDK.mGoogleLoginCallback) {
                            TGameSDK.mGoogleLoginCallback.onResult(result, userInfo);
                            TGameSDK.mGoogleLoginCallback = null;
                            TGameSDK.googleSignInClient = null;
                            if (result.isSuccessful()) {
                                prefStore.setGuestAccessToken("");
                            }
                        }
                        finish();
                    }
                });
            }
        } catch (Exception e) {
            // Any exception here, including the ApiException from a cancelled sign-in, is reported
            // as UNKNOWN, and the activity then finishes.
            if (null != TGameSDK.mGoogleLoginCallback) {
                TGameSDK.mGoogleLoginCallback.onResult(TGResults.UNKNOWN, null);
                TGameSDK.mGoogleLoginCallback = null;
                TGameSDK.googleSignInClient = null;
            }
            e.printStackTrace();
            finish();
        }
    }

    public void googleLogin() {
        try {
            // Loading the class inside the try sends a missing Play services dependency to the
            // ClassNotFoundException branch below.
            Class.forName("com.google.android.gms.auth.api.signin.GoogleSignInClient");

            // The client id is checked before the client itself, so an empty id is reported as
            // GOOGLE_CLIENT_ID_INVALID rather than UNKNOWN.
            if (TextUtils.isEmpty(TGameSDK.mGoogleId)) {
                if (null != TGameSDK.mGoogleLoginCallback) {
                    TGameSDK.mGoogleLoginCallback.onResult(TGResults.GOOGLE_CLIENT_ID_INVALID, null);
                    TGameSDK.mGoogleLoginCallback = null;
                    TGameSDK.googleSignInClient = null;
                }
                finish();
                return;
            }

            // The sign-in client must already be built on TGameSDK before this activity starts. A
            // null client is reported as UNKNOWN.
            if (null != TGameSDK.googleSignInClient) {
                startActivityForResult(TGameSDK.googleSignInClient.getSignInIntent(), requestLoginCode);
            } else {
                if (null != TGameSDK.mGoogleLoginCallback) {
                    TGameSDK.mGoogleLoginCallback.onResult(TGResults.UNKNOWN, null);
                    TGameSDK.mGoogleLoginCallback = null;
                    TGameSDK.googleSignInClient = null;
                }
                finish();
            }
        }catch (ClassNotFoundException e) {
            if (null != TGameSDK.mGoogleLoginCallback) {
                TGameSDK.mGoogleLoginCallback.onResult(TGResults.UNKNOWN, null);
                TGameSDK.mGoogleLoginCallback = null;
                TGameSDK.googleSignInClient = null;
            }
            finish();
        }
    }
}
