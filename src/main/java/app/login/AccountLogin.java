/*
 * Exchanges device or third-party credentials with the backend for a session, keeps that session
 * in a PrefStore, and later refreshes, reads or ends it. Every login method wipes the stored user
 * id, tokens, expiry and login type before its request. On code 0 it writes the returned session
 * and a numeric login type, which logout later reads to choose a Google or Facebook sign-out.
 * Every response handler maps the same codes: 0 is success, 922 and 924 clear the session and call
 * TGameSDK.loginExpired or accountKickedCallback, 921 clears it and hands a parsed reason and
 * expiry to TGameSDK.forbiddenCallback, and any other code becomes TGResults.CUSTOM.
 * ensureValidToken trusts the stored expiry and refreshes only when it is non-positive or past,
 * which the -1 written before each login and in the 922, 924 and 921 branches forces.
 */
package app.login;

import ai.infinity.game.api.TGameSDK;
import ai.infinity.game.api.bean.user.TGTokenInfo;
import ai.infinity.game.api.bean.user.TGUserInfo;
import ai.infinity.game.api.callback.TGAvailableTokenCallback;
import ai.infinity.game.api.callback.TGResultCallback;
import ai.infinity.game.api.callback.TGUserInfoCallback;
import ai.infinity.game.api.result.TGResult;
import ai.infinity.game.api.result.TGResults;

import android.app.Activity;
import android.text.TextUtils;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import yyds.analytics.FirebaseTracker;
import app.callback.AppConfigCallback;
import app.model.ThirdLoginResponse;
import app.model.TokenResponse;
import app.model.UserInfoResponse;
import app.model.VersionResponse;
import app.net.ApiClient;
import app.net.ApiUrls;
import yyds.response.ApiResponse;
import sdk.util.InfinitySdkUtil;
import sdk.util.Logger;
import sdk.util.PrefStore;

/**
 * Holds no fields, so an instance can be created per call. All persistent state goes through a new
 * PrefStore made inside each method, and the anonymous listeners capture that instance to write
 * results once the asynchronous request completes.
 */
public class AccountLogin {
    /**
     * Creates a guest session tied to the id from InfinitySdkUtil.getOrCreateDeviceId. The result
     * arrives through userInfoCallback: SUCCEED with a TGUserInfo on code 0 and a non-null
     * payload, otherwise a failure result with a null user. A null callback is allowed; every
     * branch checks it before calling.
     */
    public void loginAsGuest(String channel, final TGUserInfoCallback userInfoCallback) {
        Map<String, Object> mParams = new HashMap<>();
        // The device id is the only mandatory field here; channel and inviterUserId are added only
        // when non-empty, so an empty string and null are treated the same and the key is simply
        // absent.
        mParams.put("uniqDeviceId", InfinitySdkUtil.getOrCreateDeviceId());
        if (!TextUtils.isEmpty(channel)) {
            mParams.put("channel", channel);
        }
        // This one instance is written both before the request and inside requestSuccess, so the
        // values cleared below are the ones the success branch overwrites.
        final PrefStore mPrefStore = new PrefStore();
        // A pending inviter id is sent with the login and is cleared only after a successful
        // login, so a failed or rejected attempt sends it again on the next try.
        String inviterId = mPrefStore.getInviterId();
        if (!TextUtils.isEmpty(inviterId)) {
            mParams.put("inviterUserId", inviterId);
        }
        // The local session is wiped before the request is sent, so from this point until a
        // response arrives, and after any failure, the app has no user, an expiry of -1 and login
        // type 0. A following ensureValidToken call therefore goes to the refresh branch.
        mPrefStore.setUserId("");
        mPrefStore.setExpireTime(-1L);
        mPrefStore.setAccessToken("");
        // Unlike the other login methods, the guest flow also clears the stored guest access
        // token, because a successful response writes a new one below.
        mPrefStore.setGuestAccessToken("");
        mPrefStore.setRefreshToken("");
        mPrefStore.setLoginType(0);
        // clearOrders runs for every login except loginWithFacebook, so stored orders never carry
        // over from the previous account in those flows.
        mPrefStore.clearOrders();

        // Sent with requestWithoutToken because the stored access token has just been cleared; the
        // response is handled in one of the two listener methods, never both.
        new ApiClient().requestWithoutToken(ApiUrls.getGuestAuthUrl(), mParams, new ApiClient.RequestListener() {
            @Override
            public void requestFailure(TGResult result) {
                // Transport-level failures are passed to the caller unchanged, and no stored state
                // is touched, so the session stays in the cleared state written above.
                if (userInfoCallback != null) {
                    userInfoCallback.onResult(result, null);
                }
            }

            @Override
            public void requestSuccess(String jsonResult) {
                // parseThirdLoginResponse returning null is reported as DATA_EXCEPTIONS and stops
                // here before any PrefStore write or SDK callback.
                ThirdLoginResponse thirdLoginResponse = ThirdLoginResponse.parseThirdLoginResponse(jsonResult);
                if (thirdLoginResponse == null) {
                    if (userInfoCallback != null) {
                        userInfoCallback.onResult(TGResults.DATA_EXCEPTIONS, null);
                    }
                    return;
                }
                // Only code 0 can produce a session; the branches below handle 922, 924 and 921
                // specially, and any other code goes to CUSTOM with the server message.
                if (thirdLoginResponse.getCode() == 0) {
                    // A code 0 response without a login payload counts as malformed and yields
                    // DATA_EXCEPTIONS, leaving the cleared session in place.
                    if (thirdLoginResponse.getThirdLogin() != null) {
                        mPrefStore.setUserId(thirdLoginResponse.getThirdLogin().getUserId());
                        mPrefStore.setAccessToken(thirdLoginResponse.getThirdLogin().getAccessToken());
                        mPrefStore.setRefreshToken(thirdLoginResponse.getThirdLogin().getRefreshToken());
                        // The same access token is saved twice, once as the active token and once
                        // as the guest token, so a later third-party login can pass it in as
                        // guestAccessToken.
                        mPrefStore.setGuestAccessToken(thirdLoginResponse.getThirdLogin().getAccessToken());
                        // The server expiry is stored unchanged here; only loginWithFacebook and
                        // loginWithBotimAuthCode shift it earlier. ensureValidToken compares this
                        // value through InfinitySdkUtil.isExpired.
                        mPrefStore.setExpireTime(thirdLoginResponse.getThirdLogin().getAccessExpire());
                        mPrefStore.setInviterId("");
                        // Login type 1 marks a guest session. logout reads this value and signs
                        // out of Google only for 3 and Facebook only for 4, so a guest logout
                        // touches neither.
                        mPrefStore.setLoginType(1);
                        FirebaseTracker firebaseTracker = new FirebaseTracker();
                        // The string "1" passed here matches the login type stored just above;
                        // each login method passes its own type in the same way.
                        firebaseTracker.trackLoginEvent(thirdLoginResponse.getThirdLogin().getUserId(),"1");
                        if (userInfoCallback != null) {
                            TGUserInfo mUserInfo = new TGUserInfo();
                            if (thirdLoginResponse.getThirdLogin() != null) {
                                mUserInfo.setUserId(thirdLoginResponse.getThirdLogin().getUserId());
                                mUserInfo.setAccessToken(thirdLoginResponse.getThirdLogin().getAccessToken());
                                mUserInfo.setThirdUid(thirdLoginResponse.getThirdLogin().getOpenId());
                                mUserInfo.setThirdType(thirdLoginResponse.getThirdLogin().getThirdType());
                            }
                            // The caller is notified before subscribeToOnlineTopic runs, so code
                            // in the callback sees the new session already stored but the topic
                            // subscription not yet made.
                            userInfoCallback.onResult(TGResults.SUCCEED, mUserInfo);
                        }

                        TGameSDK.subscribeToOnlineTopic();
                    } else {
                        if (userInfoCallback != null) {
                            userInfoCallback.onResult(TGResults.DATA_EXCEPTIONS, null);
                        }
                    }
                } else if (thirdLoginResponse.getCode() == 922) {
                    // Code 922 clears the session again, in case anything was written between the
                    // request and now, then tells the SDK through loginExpired before returning
                    // UNAUTHORIZE.
                    mPrefStore.setUserId("");
                    mPrefStore.setAccessToken("");
                    mPrefStore.setRefreshToken("");
                    mPrefStore.setExpireTime(-1L);
                    mPrefStore.setLoginType(0);
                    // loginExpired is called after the PrefStore writes, so any SDK code it
                    // triggers reads an empty session rather than stale tokens.
                    TGameSDK.loginExpired();
                    if (userInfoCallback != null) {
                        userInfoCallback.onResult(TGResults.UNAUTHORIZE, null);
                    }
                } else if (thirdLoginResponse.getCode() == 924) {
                    // Code 924 clears the same fields as 922 but calls accountKickedCallback
                    // instead of loginExpired; the caller receives the same UNAUTHORIZE result in
                    // both cases.
                    mPrefStore.setUserId("");
                    mPrefStore.setAccessToken("");
                    mPrefStore.setRefreshToken("");
                    mPrefStore.setExpireTime(-1L);
                    mPrefStore.setLoginType(0);
                    TGameSDK.accountKickedCallback();
                    if (userInfoCallback != null) {
                        userInfoCallback.onResult(TGResults.UNAUTHORIZE, null);
                    }
                } else if(thirdLoginResponse.getCode() == 921){
                    //Forbidden
                    mPrefStore.setUserId("");
                    // Code 921 clears the session like 922 and 924, then tries to pull a reason
                    // and an expiry out of the response message before reporting FORBIDDEN.
                    mPrefStore.setExpireTime(-1L);
                    mPrefStore.setAccessToken("");
                    mPrefStore.setRefreshToken("");
                    mPrefStore.setLoginType(0);
                    // An empty or null message skips parsing entirely, so forbiddenCallback is not
                    // called at all in that case, although FORBIDDEN is still delivered below.
                    String message = thirdLoginResponse.getMessage();
                    if(!TextUtils.isEmpty(message)){
                        // Every backslash is removed before parsing. For example, the text
                        // {\"reason\":\"spam\",\"expired\":5} becomes
                        // {"reason":"spam","expired":5}, which yields reason spam and expired 5.
                        // Backslashes inside a value are removed too.
                        message = message.replace("\\","");
                        String reason = null;
                        // These defaults stand when a key is missing: a message of {"expired":5}
                        // calls forbiddenCallback(5, null), and {} calls forbiddenCallback(0,
                        // null).
                        long expired = 0L;
                        try {
                            JSONObject jsonObject = new JSONObject(message);
                            if(jsonObject.has("reason")){
                                reason = jsonObject.getString("reason");
                            }
                            if(jsonObject.has("expired")){
                                expired = jsonObject.getLong("expired");
                            }
                            // forbiddenCallback is reached only when the message parses as a JSON
                            // object and both present keys have readable types; otherwise the
                            // catch below runs and the SDK hook is skipped.
                            TGameSDK.forbiddenCallback(expired,reason);
                        } catch (JSONException e) {
                            // A JSONException is only logged, so a malformed message still ends in
                            // the FORBIDDEN result below.
                            Logger.logDebug("ForbiddenCallback : JSONException==>" + e);
                            e.printStackTrace();
                        }
                    }
                    if(userInfoCallback != null){
                        // FORBIDDEN is returned whether or not forbiddenCallback ran, so callers
                        // cannot tell from this result whether the reason was parsed.
                        userInfoCallback.onResult(TGResults.FORBIDDEN,null);
                    }
                } else {
                    if (userInfoCallback != null) {
                        // Any code other than 0, 921, 922 and 924 keeps the server code and
                        // message in a CUSTOM result and leaves the PrefStore as cleared before
                        // the request.
                        userInfoCallback.onResult(TGResults.CUSTOM(thirdLoginResponse.getCode(), thirdLoginResponse.getMessage()), null);
                    }
                }
            }
        });
    }

    /**
     * Exchanges an auth code for a session at getAuthorizeUrl and stores login type 2 on success.
     * The response handling matches loginAsGuest except that no guest token is written.
     */
    public void loginWithAuthCode(final String channel, final String authCode, String guestAccessToken, final TGUserInfoCallback userInfoCallback) {
        Map<String, Object> mParams = new HashMap<>();
        mParams.put("authCode", authCode);
        if (!TextUtils.isEmpty(channel)) {
            mParams.put("channel", channel);
        }
        final PrefStore mPrefStore = new PrefStore();
        String inviterId = mPrefStore.getInviterId();
        if (!TextUtils.isEmpty(inviterId)) {
            mParams.put("inviterUserId", inviterId);
        }
        // A guest access token, when supplied, is sent so the server can relate the guest session
        // to this login. The stored guest token itself is left untouched here, unlike in
        // loginAsGuest.
        if (!TextUtils.isEmpty(guestAccessToken)) {
            mParams.put("guestAccessToken", guestAccessToken);
        } else {
            mPrefStore.setAccessToken("");
        }
        // Same pre-request wipe as the guest flow: after a failed request the app has no session,
        // and ensureValidToken will try a refresh with an empty refresh token.
        mPrefStore.setUserId("");
        mPrefStore.setExpireTime(-1L);
        mPrefStore.setAccessToken("");
        mPrefStore.setRefreshToken("");
        mPrefStore.setLoginType(0);
        mPrefStore.clearOrders();
        // requestWithoutToken is used because the stored access token has been cleared just above.
        new ApiClient().requestWithoutToken(ApiUrls.getAuthorizeUrl(), mParams, new ApiClient.RequestListener() {
            @Override
            public void requestFailure(TGResult result) {
                if (userInfoCallback != null) {
                    userInfoCallback.onResult(result, null);
                }
            }

            @Override
            public void requestSuccess(String jsonResult) {
                ThirdLoginResponse thirdLoginResponse = ThirdLoginResponse.parseThirdLoginResponse(jsonResult);
                if (thirdLoginResponse == null) {
                    if (userInfoCallback != null) {
                        userInfoCallback.onResult(TGResults.DATA_EXCEPTIONS, null);
                    }
                    return;
                }
                if (thirdLoginResponse.getCode() == 0) {
                    if (thirdLoginResponse.getThirdLogin() != null) {
                        mPrefStore.setUserId(thirdLoginResponse.getThirdLogin().getUserId());
                        mPrefStore.setAccessToken(thirdLoginResponse.getThirdLogin().getAccessToken());
                        mPrefStore.setRefreshToken(thirdLoginResponse.getThirdLogin().getRefreshToken());
                        // The server expiry is stored as given; compare loginWithFacebook, which
                        // subtracts an offset.
                        mPrefStore.setExpireTime(thirdLoginResponse.getThirdLogin().getAccessExpire());
                        mPrefStore.setInviterId("");
                        // Login type 2 is not one of the values logout checks, so logging out of
                        // an auth-code session calls neither signOutGoogle nor logOutFacebook.
                        mPrefStore.setLoginType(2);
                        FirebaseTracker firebaseTracker = new FirebaseTracker();
                        firebaseTracker.trackLoginEvent(thirdLoginResponse.getThirdLogin().getUserId(),"2");
                        if (userInfoCallback != null) {
                            TGUserInfo mUserInfo = new TGUserInfo();
                            // TGUserInfo carries the server user id and access token plus the
                            // third-party open id and type, and the caller gets the same values
                            // that were just stored.
                            if (thirdLoginResponse.getThirdLogin() != null) {
                                mUserInfo.setUserId(thirdLoginResponse.getThirdLogin().getUserId());
                                mUserInfo.setAccessToken(thirdLoginResponse.getThirdLogin().getAccessToken());
                                mUserInfo.setThirdUid(thirdLoginResponse.getThirdLogin().getOpenId());
                                mUserInfo.setThirdType(thirdLoginResponse.getThirdLogin().getThirdType());
                            }
                            userInfoCallback.onResult(TGResults.SUCCEED, mUserInfo);
                        }

                        // The topic subscription happens only on this success path; the failure
                        // branches below never call it.
                        TGameSDK.subscribeToOnlineTopic();
                    } else {
                        if (userInfoCallback != null) {
                            userInfoCallback.onResult(TGResults.DATA_EXCEPTIONS, null);
                        }
                    }

                } else if (thirdLoginResponse.getCode() == 922) {
                    // Code 922 on login is handled like an expired session elsewhere: the store is
                    // cleared and TGameSDK.loginExpired is called before UNAUTHORIZE is returned.
                    mPrefStore.setUserId("");
                    mPrefStore.setAccessToken("");
                    mPrefStore.setRefreshToken("");
                    mPrefStore.setExpireTime(-1L);
                    mPrefStore.setLoginType(0);
                    TGameSDK.loginExpired();
                    if (userInfoCallback != null) {
                        userInfoCallback.onResult(TGResults.UNAUTHORIZE, null);
                    }
                } else if (thirdLoginResponse.getCode() == 924) {
                    // The fields are cleared in a different order than in the 922 branch, but the
                    // end state is the same, and accountKickedCallback is called only after all
                    // five writes.
                    mPrefStore.setUserId("");
                    mPrefStore.setAccessToken("");
                    mPrefStore.setRefreshToken("");
                    mPrefStore.setLoginType(0);
                    mPrefStore.setExpireTime(-1L);
                    TGameSDK.accountKickedCallback();
                    if (userInfoCallback != null) {
                        userInfoCallback.onResult(TGResults.UNAUTHORIZE, null);
                    }
                } else if(thirdLoginResponse.getCode() == 921){
                    //Forbidden
                    mPrefStore.setUserId("");
                    // Forbidden handling here is the same as in loginAsGuest: the session is
                    // cleared, an optional JSON reason and expiry go to forbiddenCallback, and
                    // FORBIDDEN goes to the caller.
                    mPrefStore.setExpireTime(-1L);
                    mPrefStore.setAccessToken("");
                    mPrefStore.setRefreshToken("");
                    mPrefStore.setLoginType(0);
                    String message = thirdLoginResponse.getMessage();
                    if(!TextUtils.isEmpty(message)){
                        // Backslashes are stripped so that an escaped JSON string sent as the
                        // message can be parsed as an object.
                        message = message.replace("\\","");
                        String reason = null;
                        long expired = 0L;
                        try {
                            JSONObject jsonObject = new JSONObject(message);
                            if(jsonObject.has("reason")){
                                reason = jsonObject.getString("reason");
                            }
                            if(jsonObject.has("expired")){
                                expired = jsonObject.getLong("expired");
                            }
                            TGameSDK.forbiddenCallback(expired,reason);
                        } catch (JSONException e) {
                            // Parse errors are logged and swallowed; the result to the caller does
                            // not change.
                            Logger.logDebug("forbiddenCallback==JSONException=====" + e);
                            e.printStackTrace();
                        }
                    }
                    if(userInfoCallback != null){
                        userInfoCallback.onResult(TGResults.FORBIDDEN,null);
                    }
                }else {
                    if (userInfoCallback != null) {
                        // An unrecognized code leaves the local session in its cleared pre-request
                        // state.
                        userInfoCallback.onResult(TGResults.CUSTOM(thirdLoginResponse.getCode(), thirdLoginResponse.getMessage()), null);
                    }

                }
            }
        });
    }
    /**
     * Sends an ID token to getGoogleAuthUrl and stores login type 3 on success. Type 3 is the
     * value logout uses to decide to call signOutGoogle, so the two methods must keep agreeing on
     * it.
     */
    public void loginWithIdToken(final String channel, final String idToken, String guestAccessToken, final TGUserInfoCallback userInfoCallback) {
        Map<String, Object> mParams = new HashMap<>();
        mParams.put("idToken", idToken);
        if (!TextUtils.isEmpty(channel)) {
            mParams.put("channel", channel);
        }
        final PrefStore mPrefStore = new PrefStore();
        String inviterId = mPrefStore.getInviterId();
        if (!TextUtils.isEmpty(inviterId)) {
            mParams.put("inviterUserId", inviterId);
        }
        // As in loginWithAuthCode, the guest token is forwarded only when non-empty and the stored
        // guest token is not modified.
        if (!TextUtils.isEmpty(guestAccessToken)) {
            mParams.put("guestAccessToken", guestAccessToken);
        } else {
            mPrefStore.setAccessToken("");
        }
        // The prior session is discarded before the server responds, so a failed request leaves
        // the player signed out locally even though any Google sign-in on the device is unchanged.
        mPrefStore.setUserId("");
        mPrefStore.setExpireTime(-1L);
        mPrefStore.setAccessToken("");
        mPrefStore.setRefreshToken("");
        mPrefStore.setLoginType(0);
        mPrefStore.clearOrders();
        // The ID token travels in the body; no stored access token is attached because
        // requestWithoutToken is used.
        new ApiClient().requestWithoutToken(ApiUrls.getGoogleAuthUrl(), mParams, new ApiClient.RequestListener() {
            @Override
            public void requestFailure(TGResult result) {
                if (userInfoCallback != null) {
                    userInfoCallback.onResult(result, null);
                }
            }

            @Override
            public void requestSuccess(String jsonResult) {
                ThirdLoginResponse thirdLoginResponse = ThirdLoginResponse.parseThirdLoginResponse(jsonResult);
                if (thirdLoginResponse == null) {
                    if (userInfoCallback != null) {
                        userInfoCallback.onResult(TGResults.DATA_EXCEPTIONS, null);
                    }
                    return;
                }
                if (thirdLoginResponse.getCode() == 0) {
                    if (thirdLoginResponse.getThirdLogin() != null) {
                        mPrefStore.setUserId(thirdLoginResponse.getThirdLogin().getUserId());
                        mPrefStore.setAccessToken(thirdLoginResponse.getThirdLogin().getAccessToken());
                        mPrefStore.setRefreshToken(thirdLoginResponse.getThirdLogin().getRefreshToken());
                        // Expiry is stored unchanged, so ensureValidToken refreshes based on the
                        // raw server value for this login type.
                        mPrefStore.setExpireTime(thirdLoginResponse.getThirdLogin().getAccessExpire());
                        mPrefStore.setInviterId("");
                        // Login type 3 is what makes logout call signOutGoogle; changing it here
                        // without changing logout would leave the Google account signed in after
                        // logout.
                        mPrefStore.setLoginType(3);
                        FirebaseTracker firebaseTracker = new FirebaseTracker();
                        // The login type reported with the event is the same "3" stored just
                        // above.
                        firebaseTracker.trackLoginEvent(thirdLoginResponse.getThirdLogin().getUserId(),"3");
                        if (userInfoCallback != null) {
                            TGUserInfo mUserInfo = new TGUserInfo();
                            if (thirdLoginResponse.getThirdLogin() != null) {
                                mUserInfo.setUserId(thirdLoginResponse.getThirdLogin().getUserId());
                                mUserInfo.setAccessToken(thirdLoginResponse.getThirdLogin().getAccessToken());
                                mUserInfo.setThirdUid(thirdLoginResponse.getThirdLogin().getOpenId());
                                mUserInfo.setThirdType(thirdLoginResponse.getThirdLogin().getThirdType());
                            }
                            userInfoCallback.onResult(TGResults.SUCCEED, mUserInfo);
                        }

                        // Called only after the success callback, matching the other login
                        // methods.
                        TGameSDK.subscribeToOnlineTopic();
                    } else {
                        if (userInfoCallback != null) {
                            userInfoCallback.onResult(TGResults.DATA_EXCEPTIONS, null);
                        }
                    }

                } else if (thirdLoginResponse.getCode() == 922) {
                    // Code 922 clears the freshly wiped session again and calls loginExpired
                    // before UNAUTHORIZE reaches the caller.
                    mPrefStore.setUserId("");
                    mPrefStore.setExpireTime(-1L);
                    mPrefStore.setAccessToken("");
                    mPrefStore.setRefreshToken("");
                    mPrefStore.setLoginType(0);
                    TGameSDK.loginExpired();
                    if (userInfoCallback != null) {
                        userInfoCallback.onResult(TGResults.UNAUTHORIZE, null);
                    }
                } else if (thirdLoginResponse.getCode() == 924) {
                    // Code 924 calls accountKickedCallback after clearing, and the caller sees
                    // UNAUTHORIZE.
                    mPrefStore.setUserId("");
                    mPrefStore.setExpireTime(-1L);
                    mPrefStore.setAccessToken("");
                    mPrefStore.setRefreshToken("");
                    mPrefStore.setLoginType(0);
                    TGameSDK.accountKickedCallback();
                    if (userInfoCallback != null) {
                        userInfoCallback.onResult(TGResults.UNAUTHORIZE, null);
                    }
                } else if(thirdLoginResponse.getCode() == 921){
                    //Forbidden
                    mPrefStore.setUserId("");
                    // Code 921 is handled the same way as in the other login methods.
                    mPrefStore.setExpireTime(-1L);
                    mPrefStore.setAccessToken("");
                    mPrefStore.setRefreshToken("");
                    mPrefStore.setLoginType(0);
                    String message = thirdLoginResponse.getMessage();
                    if(!TextUtils.isEmpty(message)){
                        // Removing backslashes lets a message that holds escaped JSON be parsed; a
                        // plain-text message fails to parse and only the log line below runs.
                        message = message.replace("\\","");
                        String reason = null;
                        long expired = 0L;
                        try {
                            JSONObject jsonObject = new JSONObject(message);
                            if(jsonObject.has("reason")){
                                reason = jsonObject.getString("reason");
                            }
                            if(jsonObject.has("expired")){
                                expired = jsonObject.getLong("expired");
                            }
                            // Called with 0 and null when neither key is present in a parsed
                            // object.
                            TGameSDK.forbiddenCallback(expired,reason);
                        } catch (JSONException e) {
                            Logger.logDebug("forbiddenCallback==JSONException=====" + e);
                            e.printStackTrace();
                        }
                    }
                    if(userInfoCallback != null){
                        userInfoCallback.onResult(TGResults.FORBIDDEN,null);
                    }
                }else {
                    if (userInfoCallback != null) {
                        // Other codes pass through as CUSTOM with the server code and message.
                        userInfoCallback.onResult(TGResults.CUSTOM(thirdLoginResponse.getCode(), thirdLoginResponse.getMessage()), null);
                    }

                }
            }
        });
    }

    /**
     * Sends the Facebook access token and its expiry string to getFacebookAuthUrl, and on success
     * stores login type 4 and an expiry shifted earlier. fbAccessExpire is forwarded as the given
     * string without parsing or checking.
     */
    public void loginWithFacebook(final String channel, String fbAccessToken, String fbAccessExpire, String guestAccessToken, final TGUserInfoCallback userInfoCallback) {
        Map<String, Object> mParams = new HashMap<>();
        mParams.put("fbAccessToken", fbAccessToken);
        mParams.put("fbAccessExpire", fbAccessExpire);
        if (!TextUtils.isEmpty(channel)) {
            mParams.put("channel", channel);
        }
        final PrefStore mPrefStore = new PrefStore();
        String inviterId = mPrefStore.getInviterId();
        if (!TextUtils.isEmpty(inviterId)) {
            mParams.put("inviterUserId", inviterId);
        }
        // A non-empty guest token is forwarded, and the stored guest token is not changed.
        if (!TextUtils.isEmpty(guestAccessToken)) {
            mParams.put("guestAccessToken", guestAccessToken);
        } else {
            mPrefStore.setAccessToken("");
        }
        // Session fields are cleared as in the other logins, but this method has no clearOrders
        // call, so stored orders remain after a Facebook login.
        mPrefStore.setUserId("");
        mPrefStore.setExpireTime(-1L);
        mPrefStore.setAccessToken("");
        mPrefStore.setRefreshToken("");
        mPrefStore.setLoginType(0);

        // The Facebook credentials are sent without the stored access token, which was cleared
        // above.
        new ApiClient().requestWithoutToken(ApiUrls.getFacebookAuthUrl(), mParams, new ApiClient.RequestListener() {
            @Override
            public void requestFailure(TGResult result) {
                if (userInfoCallback != null) {
                    userInfoCallback.onResult(result, null);
                }
            }

            @Override
            public void requestSuccess(String jsonResult) {
                ThirdLoginResponse thirdLoginResponse = ThirdLoginResponse.parseThirdLoginResponse(jsonResult);
                if (thirdLoginResponse == null) {
                    if (userInfoCallback != null) {
                        userInfoCallback.onResult(TGResults.DATA_EXCEPTIONS, null);
                    }
                    return;
                }
                if (thirdLoginResponse.getCode() == 0) {
                    if (thirdLoginResponse.getThirdLogin() != null) {
                        // On success the user id and both tokens come straight from the response;
                        // only the expiry written below is adjusted.
                        mPrefStore.setUserId(thirdLoginResponse.getThirdLogin().getUserId());
                        mPrefStore.setAccessToken(thirdLoginResponse.getThirdLogin().getAccessToken());
                        mPrefStore.setRefreshToken(thirdLoginResponse.getThirdLogin().getRefreshToken());
                        // The stored expiry is pulled earlier by 14340000 + 30000 = 14370000
                        // units, so ensureValidToken refreshes before the server-side expiry.
                        // Example: a server expireTime of 100000000 is stored as 85630000. Only
                        // the Facebook and Botim auth-code logins apply this offset; a later
                        // refresh in ensureValidToken stores the raw value again.
                        mPrefStore.setExpireTime(thirdLoginResponse.getThirdLogin().getAccessExpire()-14340000L-30000L);
                        // Clearing the inviter only here means it stays attached to retries after
                        // any failed attempt.
                        mPrefStore.setInviterId("");
                        // Login type 4 is what makes logout call logOutFacebook, so the two values
                        // must stay in step.
                        mPrefStore.setLoginType(4);
                        FirebaseTracker firebaseTracker = new FirebaseTracker();
                        firebaseTracker.trackLoginEvent(thirdLoginResponse.getThirdLogin().getUserId(),"4");
                        if (userInfoCallback != null) {
                            TGUserInfo mUserInfo = new TGUserInfo();
                            if (thirdLoginResponse.getThirdLogin() != null) {
                                mUserInfo.setUserId(thirdLoginResponse.getThirdLogin().getUserId());
                                mUserInfo.setAccessToken(thirdLoginResponse.getThirdLogin().getAccessToken());
                                mUserInfo.setThirdUid(thirdLoginResponse.getThirdLogin().getOpenId());
                                mUserInfo.setThirdType(thirdLoginResponse.getThirdLogin().getThirdType());
                            }
                            userInfoCallback.onResult(TGResults.SUCCEED, mUserInfo);
                        }
                        // Subscription follows the success callback, as in the other login
                        // methods.
                        TGameSDK.subscribeToOnlineTopic();
                    } else {
                        if (userInfoCallback != null) {
                            userInfoCallback.onResult(TGResults.DATA_EXCEPTIONS, null);
                        }
                    }
                } else if (thirdLoginResponse.getCode() == 922) {
                    // Code 922 resets the session and calls loginExpired.
                    mPrefStore.setUserId("");
                    mPrefStore.setExpireTime(-1L);
                    mPrefStore.setAccessToken("");
                    mPrefStore.setRefreshToken("");
                    mPrefStore.setLoginType(0);
                    TGameSDK.loginExpired();
                    if (userInfoCallback != null) {
                        userInfoCallback.onResult(TGResults.UNAUTHORIZE, null);
                    }
                } else if (thirdLoginResponse.getCode() == 924) {
                    // Code 924 resets the session and calls accountKickedCallback.
                    mPrefStore.setUserId("");
                    mPrefStore.setExpireTime(-1L);
                    mPrefStore.setAccessToken("");
                    mPrefStore.setRefreshToken("");
                    mPrefStore.setLoginType(0);
                    TGameSDK.accountKickedCallback();
                    if (userInfoCallback != null) {
                        userInfoCallback.onResult(TGResults.UNAUTHORIZE, null);
                    }
                } else if(thirdLoginResponse.getCode() == 921){
                    //Forbidden
                    mPrefStore.setUserId("");
                    // Code 921 resets the session and tries to hand the parsed reason and expiry
                    // to forbiddenCallback.
                    mPrefStore.setExpireTime(-1L);
                    mPrefStore.setAccessToken("");
                    mPrefStore.setRefreshToken("");
                    mPrefStore.setLoginType(0);
                    String message = thirdLoginResponse.getMessage();
                    if(!TextUtils.isEmpty(message)){
                        // The message is unescaped by dropping every backslash before JSON
                        // parsing.
                        message = message.replace("\\","");
                        String reason = null;
                        long expired = 0L;
                        try {
                            JSONObject jsonObject = new JSONObject(message);
                            if(jsonObject.has("reason")){
                                reason = jsonObject.getString("reason");
                            }
                            if(jsonObject.has("expired")){
                                expired = jsonObject.getLong("expired");
                            }
                            // Reached only when parsing succeeds.
                            TGameSDK.forbiddenCallback(expired,reason);
                        } catch (JSONException e) {
                            Logger.logDebug("forbiddenCallback==JSONException=====" + e);
                            e.printStackTrace();
                        }
                    }
                    if(userInfoCallback != null){
                        userInfoCallback.onResult(TGResults.FORBIDDEN,null);
                    }
                }else {
                    if (userInfoCallback != null) {
                        // Other codes are passed on as CUSTOM.
                        userInfoCallback.onResult(TGResults.CUSTOM(thirdLoginResponse.getCode(), thirdLoginResponse.getMessage()), null);
                    }
                }
            }
        });
    }

    /**
     * Sends an auth code to getBotimAuthUrl. Its request fields match loginWithAuthCode, but it
     * stores login type 7 and the same shifted expiry as loginWithFacebook.
     */
    public void loginWithBotimAuthCode(final String channel, final String authCode, String guestAccessToken, final TGUserInfoCallback userInfoCallback) {
        Map<String, Object> mParams = new HashMap<>();
        mParams.put("authCode", authCode);
        if (!TextUtils.isEmpty(channel)) {
            mParams.put("channel", channel);
        }
        final PrefStore mPrefStore = new PrefStore();
        String inviterId = mPrefStore.getInviterId();
        if (!TextUtils.isEmpty(inviterId)) {
            mParams.put("inviterUserId", inviterId);
        }
        // A guest token is forwarded when present, and the stored guest token is left alone.
        if (!TextUtils.isEmpty(guestAccessToken)) {
            mParams.put("guestAccessToken", guestAccessToken);
        } else {
            mPrefStore.setAccessToken("");
        }
        // The store is cleared and orders are dropped before the request, as in the other
        // auth-code flow.
        mPrefStore.setUserId("");
        mPrefStore.setExpireTime(-1L);
        mPrefStore.setAccessToken("");
        mPrefStore.setRefreshToken("");
        mPrefStore.setLoginType(0);
        mPrefStore.clearOrders();
        // The response is handled with the same code mapping as the other login methods.
        new ApiClient().requestWithoutToken(ApiUrls.getBotimAuthUrl(), mParams, new ApiClient.RequestListener() {
            @Override
            public void requestFailure(TGResult result) {
                if (userInfoCallback != null) {
                    userInfoCallback.onResult(result, null);
                }
            }

            @Override
            public void requestSuccess(String jsonResult) {
                ThirdLoginResponse thirdLoginResponse = ThirdLoginResponse.parseThirdLoginResponse(jsonResult);
                if (thirdLoginResponse == null) {
                    if (userInfoCallback != null) {
                        userInfoCallback.onResult(TGResults.DATA_EXCEPTIONS, null);
                    }
                    return;
                }
                if (thirdLoginResponse.getCode() == 0) {
                    if (thirdLoginResponse.getThirdLogin() != null) {
                        mPrefStore.setUserId(thirdLoginResponse.getThirdLogin().getUserId());
                        mPrefStore.setAccessToken(thirdLoginResponse.getThirdLogin().getAccessToken());
                        mPrefStore.setRefreshToken(thirdLoginResponse.getThirdLogin().getRefreshToken());
                        // The same 14370000 offset as in loginWithFacebook. For example, a server
                        // expiry of 50000000 is stored as 35630000, so isExpired reports expiry
                        // that much sooner and ensureValidToken refreshes early.
                        mPrefStore.setExpireTime(thirdLoginResponse.getThirdLogin().getAccessExpire()-14340000L-30000L);
                        mPrefStore.setInviterId("");
                        // Login type 7 matches neither value logout checks, so logout performs no
                        // third-party sign-out for this session.
                        mPrefStore.setLoginType(7);
                        FirebaseTracker firebaseTracker = new FirebaseTracker();
                        // The event carries "7", the login type stored just above.
                        firebaseTracker.trackLoginEvent(thirdLoginResponse.getThirdLogin().getUserId(),"7");
                        if (userInfoCallback != null) {
                            TGUserInfo mUserInfo = new TGUserInfo();
                            if (thirdLoginResponse.getThirdLogin() != null) {
                                mUserInfo.setUserId(thirdLoginResponse.getThirdLogin().getUserId());
                                mUserInfo.setAccessToken(thirdLoginResponse.getThirdLogin().getAccessToken());
                                mUserInfo.setThirdUid(thirdLoginResponse.getThirdLogin().getOpenId());
                                mUserInfo.setThirdType(thirdLoginResponse.getThirdLogin().getThirdType());
                            }
                            userInfoCallback.onResult(TGResults.SUCCEED, mUserInfo);
                        }

                        // Subscription happens only after a successful login with a payload.
                        TGameSDK.subscribeToOnlineTopic();
                    } else {
                        if (userInfoCallback != null) {
                            userInfoCallback.onResult(TGResults.DATA_EXCEPTIONS, null);
                        }
                    }
                } else if (thirdLoginResponse.getCode() == 922) {
                    // Code 922 clears the session and calls loginExpired before UNAUTHORIZE.
                    mPrefStore.setUserId("");
                    mPrefStore.setAccessToken("");
                    mPrefStore.setRefreshToken("");
                    mPrefStore.setExpireTime(-1L);
                    mPrefStore.setLoginType(0);
                    TGameSDK.loginExpired();
                    if (userInfoCallback != null) {
                        userInfoCallback.onResult(TGResults.UNAUTHORIZE, null);
                    }
                } else if (thirdLoginResponse.getCode() == 924) {
                    // Code 924 clears the session and calls accountKickedCallback before
                    // UNAUTHORIZE.
                    mPrefStore.setUserId("");
                    mPrefStore.setAccessToken("");
                    mPrefStore.setRefreshToken("");
                    mPrefStore.setLoginType(0);
                    mPrefStore.setExpireTime(-1L);
                    TGameSDK.accountKickedCallback();
                    if (userInfoCallback != null) {
                        userInfoCallback.onResult(TGResults.UNAUTHORIZE, null);
                    }
                } else if(thirdLoginResponse.getCode() == 921){
                    //Forbidden
                    mPrefStore.setUserId("");
                    // Code 921 clears the session and attempts to parse the forbidden details.
                    mPrefStore.setExpireTime(-1L);
                    mPrefStore.setAccessToken("");
                    mPrefStore.setRefreshToken("");
                    mPrefStore.setLoginType(0);
                    String message = thirdLoginResponse.getMessage();
                    if(!TextUtils.isEmpty(message)){
                        // Backslashes are removed so an escaped JSON message can be read as an
                        // object.
                        message = message.replace("\\","");
                        String reason = null;
                        long expired = 0L;
                        try {
                            JSONObject jsonObject = new JSONObject(message);
                            if(jsonObject.has("reason")){
                                reason = jsonObject.getString("reason");
                            }
                            if(jsonObject.has("expired")){
                                expired = jsonObject.getLong("expired");
                            }
                            // Skipped when parsing throws; FORBIDDEN is still returned below.
                            TGameSDK.forbiddenCallback(expired,reason);
                        } catch (JSONException e) {
                            Logger.logDebug("forbiddenCallback==JSONException=====" + e);
                            e.printStackTrace();
                        }
                    }
                    if(userInfoCallback != null){
                        userInfoCallback.onResult(TGResults.FORBIDDEN,null);
                    }
                }else {
                    if (userInfoCallback != null) {
                        // Unknown codes become CUSTOM results.
                        userInfoCallback.onResult(TGResults.CUSTOM(thirdLoginResponse.getCode(), thirdLoginResponse.getMessage()), null);
                    }

                }
            }
        });
    }

    /**
     * Sends an auth token, its secret and a caller-supplied userId to getTwitterAuthUrl, and
     * stores login type 5 on success. That userId is only a request field; the user id stored
     * afterwards is the one the server returns.
     */
    public void loginWithTwitter(final String channel, String authToken, String authTokenSecret, String userId, String guestAccessToken, final TGUserInfoCallback userInfoCallback) {
        Map<String, Object> mParams = new HashMap<>();
        mParams.put("authToken", authToken);
        if (!TextUtils.isEmpty(channel)) {
            mParams.put("channel", channel);
        }
        // authTokenSecret and userId are put into the map even when null or empty, unlike channel,
        // which is added only when non-empty.
        mParams.put("authTokenSecret", authTokenSecret);
        mParams.put("userId", userId);
        final PrefStore mPrefStore = new PrefStore();
        String inviterId = mPrefStore.getInviterId();
        if (!TextUtils.isEmpty(inviterId)) {
            mParams.put("inviterUserId", inviterId);
        }
        // Guest token forwarding works as in the other third-party logins.
        if (!TextUtils.isEmpty(guestAccessToken)) {
            mParams.put("guestAccessToken", guestAccessToken);
        } else {
            mPrefStore.setAccessToken("");
        }
        // Clears the local session and orders before the request, so any failure leaves the app
        // signed out.
        mPrefStore.setUserId("");
        mPrefStore.setExpireTime(-1L);
        mPrefStore.setAccessToken("");
        mPrefStore.setRefreshToken("");
        mPrefStore.setLoginType(0);
        mPrefStore.clearOrders();
        // The three credentials go to the server without the stored access token.
        new ApiClient().requestWithoutToken(ApiUrls.getTwitterAuthUrl(), mParams, new ApiClient.RequestListener() {
            @Override
            public void requestFailure(TGResult result) {
                if (userInfoCallback != null) {
                    userInfoCallback.onResult(result, null);
                }
            }

            @Override
            public void requestSuccess(String jsonResult) {
                ThirdLoginResponse thirdLoginResponse = ThirdLoginResponse.parseThirdLoginResponse(jsonResult);
                if (thirdLoginResponse == null) {
                    if (userInfoCallback != null) {
                        userInfoCallback.onResult(TGResults.DATA_EXCEPTIONS, null);
                    }
                    return;
                }
                if (thirdLoginResponse.getCode() == 0) {
                    if (thirdLoginResponse.getThirdLogin() != null) {
                        mPrefStore.setUserId(thirdLoginResponse.getThirdLogin().getUserId());
                        mPrefStore.setAccessToken(thirdLoginResponse.getThirdLogin().getAccessToken());
                        mPrefStore.setRefreshToken(thirdLoginResponse.getThirdLogin().getRefreshToken());
                        // Stored without the offset applied to the Facebook and Botim expiries.
                        mPrefStore.setExpireTime(thirdLoginResponse.getThirdLogin().getAccessExpire());
                        mPrefStore.setInviterId("");
                        // Login type 5 is not checked by logout, so no third-party sign-out
                        // follows for this session.
                        mPrefStore.setLoginType(5);
                        FirebaseTracker firebaseTracker = new FirebaseTracker();
                        firebaseTracker.trackLoginEvent(thirdLoginResponse.getThirdLogin().getUserId(),"5");
                        if (userInfoCallback != null) {
                            TGUserInfo mUserInfo = new TGUserInfo();
                            if (thirdLoginResponse.getThirdLogin() != null) {
                                mUserInfo.setUserId(thirdLoginResponse.getThirdLogin().getUserId());
                                mUserInfo.setAccessToken(thirdLoginResponse.getThirdLogin().getAccessToken());
                                mUserInfo.setThirdUid(thirdLoginResponse.getThirdLogin().getOpenId());
                                mUserInfo.setThirdType(thirdLoginResponse.getThirdLogin().getThirdType());
                            }
                            userInfoCallback.onResult(TGResults.SUCCEED, mUserInfo);
                        }

                        // Subscribed only after a successful login.
                        TGameSDK.subscribeToOnlineTopic();
                    } else {
                        if (userInfoCallback != null) {
                            userInfoCallback.onResult(TGResults.DATA_EXCEPTIONS, null);
                        }
                    }
                } else if (thirdLoginResponse.getCode() == 922) {
                    // Code 922 clears the session and calls loginExpired.
                    mPrefStore.setUserId("");
                    mPrefStore.setExpireTime(-1L);
                    mPrefStore.setAccessToken("");
                    mPrefStore.setRefreshToken("");
                    mPrefStore.setLoginType(0);
                    TGameSDK.loginExpired();
                    if (userInfoCallback != null) {
                        userInfoCallback.onResult(TGResults.UNAUTHORIZE, null);
                    }
                } else if (thirdLoginResponse.getCode() == 924) {
                    // Code 924 clears the session and calls accountKickedCallback.
                    mPrefStore.setUserId("");
                    mPrefStore.setExpireTime(-1L);
                    mPrefStore.setAccessToken("");
                    mPrefStore.setRefreshToken("");
                    mPrefStore.setLoginType(0);
                    TGameSDK.accountKickedCallback();
                    if (userInfoCallback != null) {
                        userInfoCallback.onResult(TGResults.UNAUTHORIZE, null);
                    }
                } else if(thirdLoginResponse.getCode() == 921){
                    //Forbidden
                    mPrefStore.setUserId("");
                    // Code 921 clears the session and parses the forbidden details when a message
                    // is present.
                    mPrefStore.setExpireTime(-1L);
                    mPrefStore.setAccessToken("");
                    mPrefStore.setRefreshToken("");
                    mPrefStore.setLoginType(0);
                    String message = thirdLoginResponse.getMessage();
                    if(!TextUtils.isEmpty(message)){
                        // Backslash removal prepares an escaped JSON message for parsing.
                        message = message.replace("\\","");
                        String reason = null;
                        long expired = 0L;
                        try {
                            JSONObject jsonObject = new JSONObject(message);
                            if(jsonObject.has("reason")){
                                reason = jsonObject.getString("reason");
                            }
                            if(jsonObject.has("expired")){
                                expired = jsonObject.getLong("expired");
                            }
                            // Reached only after a successful parse.
                            TGameSDK.forbiddenCallback(expired,reason);
                        } catch (JSONException e) {
                            Logger.logDebug("forbiddenCallback==JSONException=====" + e);
                            e.printStackTrace();
                        }
                    }
                    if(userInfoCallback != null){
                        userInfoCallback.onResult(TGResults.FORBIDDEN,null);
                    }
                }else {
                    if (userInfoCallback != null) {
                        // Other codes are reported as CUSTOM.
                        userInfoCallback.onResult(TGResults.CUSTOM(thirdLoginResponse.getCode(), thirdLoginResponse.getMessage()), null);
                    }
                }
            }
        });
    }

    /**
     * Reads the current user's profile from getMeUrl with no parameters. Unlike the login methods,
     * it sends through request rather than requestWithoutToken and does not clear the session
     * before sending.
     */
    public void fetchUserInfo(final TGUserInfoCallback userInfoCallback) {
        new ApiClient().request(ApiUrls.getMeUrl(), null, new ApiClient.RequestListener() {
            @Override
            public void requestFailure(TGResult result) {
                if (userInfoCallback != null) {
                    userInfoCallback.onResult(result, null);
                }
            }

            @Override
            public void requestSuccess(String jsonResult) {
                // A null parse is reported as DATA_EXCEPTIONS and nothing is stored.
                UserInfoResponse userInfoResponse = UserInfoResponse.parseUserInfoResponse(jsonResult);
                if (userInfoResponse == null) {
                    if (userInfoCallback != null) {
                        userInfoCallback.onResult(TGResults.DATA_EXCEPTIONS, null);
                    }
                    return;
                }
                // Created only after parsing succeeds, because only the failure-code branches
                // write to it; the success branch reads nothing from the store.
                final PrefStore mPrefStore = new PrefStore();
                if (userInfoResponse.getCode() == 0) {
                    // User properties are sent only when a user object is present, but SUCCEED is
                    // returned either way, so the user passed to the callback may be null on
                    // success.
                    if (userInfoResponse.getUser() != null) {
                        FirebaseTracker firebaseTracker = new FirebaseTracker();
                        // Passes the user id, age, gender and third-party type from the response
                        // to setUserProperties; nothing from the profile is saved in PrefStore.
                        firebaseTracker.setUserProperties(userInfoResponse.getUser().getUserId(),userInfoResponse.getUser().getAge(),userInfoResponse.getUser().getGender(),userInfoResponse.getUser().getThirdType());
                    }
                    if (userInfoCallback != null) {
                        userInfoCallback.onResult(TGResults.SUCCEED, userInfoResponse.getUser());
                    }
                } else if (userInfoResponse.getCode() == 922) {
                    // Code 922 clears the stored session even though the profile request itself
                    // did not change it.
                    mPrefStore.setUserId("");
                    mPrefStore.setExpireTime(-1L);
                    mPrefStore.setAccessToken("");
                    mPrefStore.setRefreshToken("");
                    mPrefStore.setLoginType(0);
                    TGameSDK.loginExpired();
                    if (userInfoCallback != null) {
                        userInfoCallback.onResult(TGResults.UNAUTHORIZE, null);
                    }
                } else if (userInfoResponse.getCode() == 924) {
                    // Code 924 clears the session and calls accountKickedCallback.
                    mPrefStore.setUserId("");
                    mPrefStore.setExpireTime(-1L);
                    mPrefStore.setAccessToken("");
                    mPrefStore.setRefreshToken("");
                    mPrefStore.setLoginType(0);
                    TGameSDK.accountKickedCallback();
                    if (userInfoCallback != null) {
                        userInfoCallback.onResult(TGResults.UNAUTHORIZE, null);
                    }
                } else if(userInfoResponse.getCode() == 921){
                    //Forbidden
                    mPrefStore.setUserId("");
                    // Code 921 clears the session before parsing the forbidden details.
                    mPrefStore.setExpireTime(-1L);
                    mPrefStore.setAccessToken("");
                    mPrefStore.setRefreshToken("");
                    mPrefStore.setLoginType(0);
                    String message = userInfoResponse.getMessage();
                    // This handler logs the raw message and the unescaped one below; the other
                    // handlers log only parse errors.
                    Logger.logDebug("forbidden message: " + message);
                    if(!TextUtils.isEmpty(message)){
                        // Every backslash is removed so an escaped JSON message can be parsed.
                        message = message.replace("\\","");
                        Logger.logDebug("forbidden message unescaped: " + message);
                        String reason = null;
                        long expired = 0L;
                        try {
                            JSONObject jsonObject = new JSONObject(message);
                            if(jsonObject.has("reason")){
                                reason = jsonObject.getString("reason");
                            }
                            if(jsonObject.has("expired")){
                                expired = jsonObject.getLong("expired");
                            }
                            // Reached only when the message parses; a bad message only produces
                            // the log line in the catch.
                            TGameSDK.forbiddenCallback(expired,reason);
                        } catch (JSONException e) {
                            Logger.logDebug("forbiddenCallback==JSONException=====" + e);
                            e.printStackTrace();
                        }
                    }
                    if(userInfoCallback != null){
                        userInfoCallback.onResult(TGResults.FORBIDDEN,null);
                    }
                }else {
                    if (userInfoCallback != null) {
                        // Unrecognized codes are returned as CUSTOM with the server message.
                        userInfoCallback.onResult(TGResults.CUSTOM(userInfoResponse.getCode(), userInfoResponse.getMessage()), null);
                    }
                }
            }
        });
    }

    /**
     * Yields a usable access token: the stored one when the stored expiry is still valid,
     * otherwise one obtained by posting the stored refresh token. Results go to tokenCallback,
     * which may be null.
     */
    public void ensureValidToken(final TGAvailableTokenCallback tokenCallback) {

        final PrefStore mPrefStore = new PrefStore();
        // The stored expiry may be a raw server value or, for login types 4 and 7, one shifted
        // earlier; after a logout, a failed login or a 92x code it is -1.
        long expireTime = mPrefStore.getExpireTime();
        // Non-positive values skip isExpired and force a refresh. For example, after logout the
        // expiry is -1, so the refresh request runs even though the refresh token is empty.
        if (expireTime <= 0L || InfinitySdkUtil.isExpired(expireTime)) {
            Map<String, Object> mParams = new HashMap<>();
            // The refresh token may be an empty string after any clear; it is sent as is and the
            // server code decides the outcome.
            mParams.put("refreshToken", mPrefStore.getRefreshToken());

            // requestWithoutToken is used, so the refresh relies only on the refresh token in the
            // body.
            new ApiClient().requestWithoutToken(ApiUrls.getRefreshTokenUrl(), mParams, new ApiClient.RequestListener() {
                @Override
                public void requestFailure(TGResult result) {
                    if (tokenCallback != null) {
                        tokenCallback.onResult(result, null);
                    }
                }

                @Override
                public void requestSuccess(String jsonResult) {
                    // A null parse is reported as DATA_EXCEPTIONS and the stored tokens are left
                    // unchanged.
                    TokenResponse tokenResponse = TokenResponse.parseTokenResponse(jsonResult);
                    if (tokenResponse == null) {
                        if (tokenCallback != null) {
                            tokenCallback.onResult(TGResults.DATA_EXCEPTIONS, null);
                        }
                        return;
                    }
                    if (tokenResponse.getCode() == 0) {
                        if (tokenResponse.getToken() != null) {
                            // The new access token, refresh token and raw expiry replace the
                            // stored ones; the stored user id and login type are not rewritten.
                            mPrefStore.setAccessToken(tokenResponse.getToken().getAccessToken());
                            mPrefStore.setRefreshToken(tokenResponse.getToken().getRefreshToken());
                            // No offset is applied here, so after the first refresh of a Facebook
                            // or Botim session the stored expiry is the server value itself.
                            mPrefStore.setExpireTime(tokenResponse.getToken().getAccessExpire());
                            if (tokenCallback != null) {
                                TGTokenInfo tgTokenInfo = new TGTokenInfo();
                                // The returned user id comes from the refresh response, not from
                                // PrefStore, so it can differ from the stored one if the server
                                // answers with another id.
                                tgTokenInfo.setUserId(tokenResponse.getToken().getUserId());
                                tgTokenInfo.setAccessToken(tokenResponse.getToken().getAccessToken());
                                tokenCallback.onResult(TGResults.SUCCEED, tgTokenInfo);
                            }
                        } else {
                            // A code 0 response without token data counts as malformed, and the
                            // old stored tokens stay.
                            if (tokenCallback != null) {
                                tokenCallback.onResult(TGResults.DATA_EXCEPTIONS, null);
                            }
                        }

                    } else if (tokenResponse.getCode() == 922) {
                        // Code 922 on refresh clears the whole session and calls loginExpired, so
                        // a dead refresh token ends the session.
                        mPrefStore.setUserId("");
                        mPrefStore.setExpireTime(-1L);
                        mPrefStore.setAccessToken("");
                        mPrefStore.setRefreshToken("");
                        mPrefStore.setLoginType(0);
                        TGameSDK.loginExpired();
                        if (tokenCallback != null) {
                            tokenCallback.onResult(TGResults.UNAUTHORIZE, null);
                        }
                    } else if (tokenResponse.getCode() == 924) {
                        // Code 924 clears the session and calls accountKickedCallback.
                        mPrefStore.setUserId("");
                        mPrefStore.setExpireTime(-1L);
                        mPrefStore.setAccessToken("");
                        mPrefStore.setRefreshToken("");
                        mPrefStore.setLoginType(0);
                        TGameSDK.accountKickedCallback();
                        if (tokenCallback != null) {
                            tokenCallback.onResult(TGResults.UNAUTHORIZE, null);
                        }
                    } else if(tokenResponse.getCode() == 921){
                        //Forbidden
                        mPrefStore.setUserId("");
                        // Code 921 clears the session and tries to parse the forbidden reason and
                        // expiry.
                        mPrefStore.setExpireTime(-1L);
                        mPrefStore.setAccessToken("");
                        mPrefStore.setRefreshToken("");
                        mPrefStore.setLoginType(0);
                        String message = tokenResponse.getMessage();
                        if(!TextUtils.isEmpty(message)){
                            // Backslashes are removed before JSON parsing, as in the other
                            // handlers.
                            message = message.replace("\\","");
                            String reason = null;
                            long expired = 0L;
                            try {
                                JSONObject jsonObject = new JSONObject(message);
                                if(jsonObject.has("reason")){
                                    reason = jsonObject.getString("reason");
                                }
                                if(jsonObject.has("expired")){
                                    expired = jsonObject.getLong("expired");
                                }
                                // Not reached when the message fails to parse.
                                TGameSDK.forbiddenCallback(expired,reason);
                            } catch (JSONException e) {
                                // Unlike most other handlers, a parse error here is not sent to
                                // Logger.
                                e.printStackTrace();
                            }
                        }
                        if(tokenCallback != null){
                            tokenCallback.onResult(TGResults.FORBIDDEN,null);
                        }
                    }else {
                        if (tokenCallback != null) {
                            // Other codes come back as CUSTOM, and the stored tokens remain as
                            // they were before the refresh.
                            tokenCallback.onResult(TGResults.CUSTOM(tokenResponse.getCode(), tokenResponse.getMessage()), null);
                        }
                    }
                }
            });
        } else {
            // No request is made on this path, so the callback runs synchronously on the calling
            // thread before ensureValidToken returns.
            if (tokenCallback != null) {
                TGTokenInfo tgTokenInfo = new TGTokenInfo();
                // Both values are read straight from the store; nothing is checked beyond the
                // expiry test above.
                tgTokenInfo.setUserId(mPrefStore.getUserId());
                tgTokenInfo.setAccessToken(mPrefStore.getAccessToken());
                tokenCallback.onResult(TGResults.SUCCEED, tgTokenInfo);
            }
        }
    }

    /**
     * Posts with no parameters and hands the parsed app config to the caller on success. The
     * same 922, 924 and 921 session handling applies.
     */
    public void fetchAppConfig(final AppConfigCallback configCallback) {
        // Sent without the stored access token and with no parameters, yet the 922, 924 and 921
        // branches below still clear the stored session.
        new ApiClient().requestWithoutToken(ApiUrls.getAppConfigUrl(), null, new ApiClient.RequestListener() {
            @Override
            public void requestFailure(TGResult result) {
                if (configCallback != null) {
                    configCallback.onComplete(result, null);
                }
            }

            @Override
            public void requestSuccess(String jsonResult) {
                // A null parse is reported as DATA_EXCEPTIONS with no state change.
                VersionResponse versionResponse = VersionResponse.parseVersionResponse(jsonResult);
                if (versionResponse == null) {
                    if (configCallback != null) {
                        configCallback.onComplete(TGResults.DATA_EXCEPTIONS, null);
                    }
                    return;
                }
                // Only the failure-code branches below use this store.
                PrefStore mPrefStore = new PrefStore();
                if (versionResponse.getCode() == 0) {
                    if (configCallback != null) {
                        // getVersion from the parsed response is handed to the caller unchanged;
                        // it is not saved locally.
                        configCallback.onComplete(TGResults.SUCCEED, versionResponse.getVersion());
                    }
                } else if (versionResponse.getCode() == 922) {
                    // Code 922 clears the session and calls loginExpired before reporting
                    // UNAUTHORIZE.
                    mPrefStore.setUserId("");
                    mPrefStore.setAccessToken("");
                    mPrefStore.setRefreshToken("");
                    mPrefStore.setExpireTime(-1L);
                    mPrefStore.setLoginType(0);
                    TGameSDK.loginExpired();
                    if (configCallback != null) {
                        configCallback.onComplete(TGResults.UNAUTHORIZE, null);
                    }
                } else if (versionResponse.getCode() == 924) {
                    // Code 924 clears the session and calls accountKickedCallback before reporting
                    // UNAUTHORIZE.
                    mPrefStore.setUserId("");
                    mPrefStore.setAccessToken("");
                    mPrefStore.setRefreshToken("");
                    mPrefStore.setExpireTime(-1L);
                    mPrefStore.setLoginType(0);
                    TGameSDK.accountKickedCallback();
                    if (configCallback != null) {
                        configCallback.onComplete(TGResults.UNAUTHORIZE, null);
                    }
                } else if (versionResponse.getCode() == 921) {
                    //Forbidden
                    mPrefStore.setUserId("");
                    // Code 921 clears the session and parses the forbidden details when a message
                    // exists.
                    mPrefStore.setExpireTime(-1L);
                    mPrefStore.setAccessToken("");
                    mPrefStore.setRefreshToken("");
                    mPrefStore.setLoginType(0);
                    String message = versionResponse.getMessage();
                    if (!TextUtils.isEmpty(message)) {
                        // Backslashes are removed so an escaped JSON message can be parsed.
                        message = message.replace("\\", "");
                        String reason = null;
                        long expired = 0L;
                        try {
                            JSONObject jsonObject = new JSONObject(message);
                            if (jsonObject.has("reason")) {
                                reason = jsonObject.getString("reason");
                            }
                            if (jsonObject.has("expired")) {
                                expired = jsonObject.getLong("expired");
                            }
                            // Called only when parsing succeeds.
                            TGameSDK.forbiddenCallback(expired, reason);
                        } catch (JSONException e) {
                            // A parse failure is printed but not sent to Logger.
                            e.printStackTrace();
                        }
                    }
                    if (configCallback != null) {
                        configCallback.onComplete(TGResults.FORBIDDEN, null);
                    }
                } else {
                    if (configCallback != null) {
                        // Other codes are passed on as CUSTOM.
                        configCallback.onComplete(TGResults.CUSTOM(versionResponse.getCode(), versionResponse.getMessage()), null);
                    }
                }
            }
        });
    }

    /**
     * Asks the server to end the session, and on code 0 signs out of the third-party provider
     * matching the stored login type, then clears the local session and orders. mActivity is used
     * only for the Google sign-out.
     */
    public void logout(Activity mActivity, final TGResultCallback resultCallback) {
        // Sent through request, like fetchUserInfo. On a transport failure nothing is cleared, so
        // the player stays signed in locally.
        new ApiClient().request(ApiUrls.getUnauthorizeUrl(), null, new ApiClient.RequestListener() {
            @Override
            public void requestFailure(TGResult result) {
                if (resultCallback != null) {
                    resultCallback.onResult(result);
                }
            }

            @Override
            public void requestSuccess(String jsonResult) {
                // A null parse is reported as DATA_EXCEPTIONS and the session is kept.
                ApiResponse apiResponse = ApiResponse.parse(jsonResult);
                if (apiResponse == null) {
                    if (resultCallback != null) {
                        resultCallback.onResult(TGResults.DATA_EXCEPTIONS);
                    }
                    return;
                }
                // Created after parsing so that the login type can be read below before it is
                // reset.
                final PrefStore mPrefStore = new PrefStore();
                if (apiResponse.getCode() == 0) {
                    // The login type must be read before setLoginType(0) runs below, otherwise
                    // neither sign-out would be chosen. Type 3 leads to signOutGoogle, 4 to
                    // logOutFacebook, and other types to neither.
                    if (3 == mPrefStore.getLoginType()) {
                        signOutGoogle(mActivity);
                    } else if (4 == mPrefStore.getLoginType()) {
                        logOutFacebook();
                    }
                    // The local session is cleared only when the server confirms with code 0.
                    mPrefStore.setUserId("");
                    mPrefStore.setAccessToken("");
                    mPrefStore.setRefreshToken("");
                    mPrefStore.setExpireTime(-1L);
                    mPrefStore.setLoginType(0);
                    // Orders are cleared only on a confirmed logout; the 922, 924 and 921 branches
                    // below keep them.
                    mPrefStore.clearOrders();
                    if (resultCallback != null) {
                        resultCallback.onResult(TGResults.SUCCEED);
                    }
                    // Unsubscribing happens after the caller's callback, mirroring the subscribe
                    // order in the login methods.
                    TGameSDK.unSubscribeToOnlineTopic();
                } else if (apiResponse.getCode() == 922) {
                    // Code 922 on logout clears the session and calls loginExpired, but the caller
                    // gets UNAUTHORIZE rather than SUCCEED and no third-party sign-out happens.
                    mPrefStore.setUserId("");
                    mPrefStore.setExpireTime(-1L);
                    mPrefStore.setAccessToken("");
                    mPrefStore.setRefreshToken("");
                    mPrefStore.setLoginType(0);
                    TGameSDK.loginExpired();
                    if (resultCallback != null) {
                        resultCallback.onResult(TGResults.UNAUTHORIZE);
                    }
                } else if (apiResponse.getCode() == 924) {
                    // Code 924 clears the session and calls accountKickedCallback without any
                    // third-party sign-out.
                    mPrefStore.setUserId("");
                    mPrefStore.setAccessToken("");
                    mPrefStore.setRefreshToken("");
                    mPrefStore.setExpireTime(-1L);
                    mPrefStore.setLoginType(0);
                    TGameSDK.accountKickedCallback();
                    if (resultCallback != null) {
                        resultCallback.onResult(TGResults.UNAUTHORIZE);
                    }
                } else if (apiResponse.getCode() == 921) {
                    //Forbidden
                    mPrefStore.setUserId("");
                    // Code 921 clears the session and parses the forbidden details, again without
                    // any third-party sign-out.
                    mPrefStore.setExpireTime(-1L);
                    mPrefStore.setAccessToken("");
                    mPrefStore.setRefreshToken("");
                    mPrefStore.setLoginType(0);
                    String message = apiResponse.getMessage();
                    if (!TextUtils.isEmpty(message)) {
                        // Backslash removal prepares an escaped JSON message for parsing.
                        message = message.replace("\\", "");
                        String reason = null;
                        long expired = 0L;
                        try {
                            JSONObject jsonObject = new JSONObject(message);
                            if (jsonObject.has("reason")) {
                                reason = jsonObject.getString("reason");
                            }
                            if (jsonObject.has("expired")) {
                                expired = jsonObject.getLong("expired");
                            }
                            // Reached only when the message parses.
                            TGameSDK.forbiddenCallback(expired, reason);
                        } catch (JSONException e) {
                            Logger.logDebug("forbiddenCallback==JSONException=====" + e);
                            e.printStackTrace();
                        }
                    }
                    if (resultCallback != null) {
                        resultCallback.onResult(TGResults.FORBIDDEN);
                    }
                } else {
                    if (resultCallback != null) {
                        // Other codes leave the local session untouched and are returned as
                        // CUSTOM.
                        resultCallback.onResult(TGResults.CUSTOM(apiResponse.getCode(), apiResponse.getMessage()));
                    }
                }
            }
        });
    }

    /**
     * Sends the previous push token to the bind-device URL. A success changes no local state; the
     * failure codes clear the session as in the other requests.
     */
    public void migrateOldDevice(String oldPushToken, final TGResultCallback resultCallback) {
        // The old push token goes under the oldDevice key even when null or empty.
        Map<String, Object> mParams = new HashMap<>();
        mParams.put("oldDevice", oldPushToken);
        // Sent through request with the current session; success changes nothing stored locally.
        new ApiClient().request(ApiUrls.getBindDeviceUrl(), mParams, new ApiClient.RequestListener() {
            @Override
            public void requestFailure(TGResult result) {
                if (resultCallback != null) {
                    resultCallback.onResult(result);
                }
            }

            @Override
            public void requestSuccess(String jsonResult) {
                // A null parse is reported as DATA_EXCEPTIONS.
                ApiResponse apiResponse = ApiResponse.parse(jsonResult);
                if (apiResponse == null) {
                    if (resultCallback != null) {
                        resultCallback.onResult(TGResults.DATA_EXCEPTIONS);
                    }
                    return;
                }
                // Only the failure-code branches below write to this store.
                final PrefStore mPrefStore = new PrefStore();
                if (apiResponse.getCode() == 0) {
                    if (resultCallback != null) {
                        resultCallback.onResult(TGResults.SUCCEED);
                    }
                } else if (apiResponse.getCode() == 922) {
                    // Code 922 clears the session and calls loginExpired.
                    mPrefStore.setUserId("");
                    mPrefStore.setExpireTime(-1L);
                    mPrefStore.setAccessToken("");
                    mPrefStore.setRefreshToken("");
                    mPrefStore.setLoginType(0);
                    TGameSDK.loginExpired();
                    if (resultCallback != null) {
                        resultCallback.onResult(TGResults.UNAUTHORIZE);
                    }
                } else if (apiResponse.getCode() == 924) {
                    // Code 924 clears the session and calls accountKickedCallback.
                    mPrefStore.setUserId("");
                    mPrefStore.setExpireTime(-1L);
                    mPrefStore.setAccessToken("");
                    mPrefStore.setRefreshToken("");
                    mPrefStore.setLoginType(0);
                    TGameSDK.accountKickedCallback();
                    if (resultCallback != null) {
                        resultCallback.onResult(TGResults.UNAUTHORIZE);
                    }
                } else if (apiResponse.getCode() == 921) {
                    //Forbidden
                    mPrefStore.setUserId("");
                    // Code 921 clears the session and parses the forbidden details when a message
                    // exists.
                    mPrefStore.setExpireTime(-1L);
                    mPrefStore.setAccessToken("");
                    mPrefStore.setRefreshToken("");
                    mPrefStore.setLoginType(0);
                    String message = apiResponse.getMessage();
                    if (!TextUtils.isEmpty(message)) {
                        // Every backslash is removed before the message is read as JSON.
                        message = message.replace("\\", "");
                        String reason = null;
                        long expired = 0L;
                        try {
                            JSONObject jsonObject = new JSONObject(message);
                            if (jsonObject.has("reason")) {
                                reason = jsonObject.getString("reason");
                            }
                            if (jsonObject.has("expired")) {
                                expired = jsonObject.getLong("expired");
                            }
                            // Called only after a successful parse.
                            TGameSDK.forbiddenCallback(expired, reason);
                        } catch (JSONException e) {
                            Logger.logDebug("forbiddenCallback==JSONException=====" + e);
                            e.printStackTrace();
                        }
                    }
                    if (resultCallback != null) {
                        resultCallback.onResult(TGResults.FORBIDDEN);
                    }
                } else {
                    if (resultCallback != null) {
                        // Other codes come back as CUSTOM.
                        resultCallback.onResult(TGResults.CUSTOM(apiResponse.getCode(), apiResponse.getMessage()));
                    }
                }
            }
        });
    }

    /**
     * Logs out of the Facebook SDK when its LoginManager class can be loaded, and otherwise does
     * nothing. logout calls it for login type 4.
     */
    public final void logOutFacebook() {
        try {
            // Class.forName throws ClassNotFoundException when the class is absent, so the logOut
            // call on the next line is skipped in that case.
            Class.forName("com.facebook.login.LoginManager");
            LoginManager.getInstance().logOut();
        } catch (ClassNotFoundException e) {
            // Facebook SDK is not bundled
        }
    }

    /**
     * Signs the Google account out and revokes access when both Google classes load and
     * TGameSDK.mGoogleId is non-empty; otherwise it returns without doing anything. logout calls
     * it for login type 3.
     */
    public final void signOutGoogle(Activity mActivity) {
        try {
            // Both classes are looked up before any Google call, so a missing class stops the
            // method before any Google object is created.
            Class.forName("com.google.android.gms.auth.api.signin.GoogleSignInClient");
            Class.forName("com.google.android.gms.tasks.Task");
            // An empty mGoogleId skips the sign-out entirely, even for a type 3 session.
            if (!TextUtils.isEmpty(TGameSDK.mGoogleId)) {
                // The client held by TGameSDK is reused when present; only when it is null is a
                // new one built from mActivity.
                GoogleSignInClient mGoogleSignInClient = TGameSDK.googleSignInClient;
                if (mGoogleSignInClient == null) {
                    // A new client uses DEFAULT_SIGN_IN and requests an ID token for mGoogleId, so
                    // its options match a client set up with the same id.
                    GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestIdToken(TGameSDK.mGoogleId).build();
                    mGoogleSignInClient = GoogleSignIn.getClient(mActivity, gso);
                }
                // signOut and revokeAccess are started one after the other without waiting. Their
                // results are ignored, so a failed sign-out is not reported to the caller
                // of logout.
                mGoogleSignInClient.signOut().addOnCompleteListener(mActivity, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                    }
                });
                // Revoking access removes the app's grant, so the next Google sign-in asks the
                // user for consent again rather than reusing the old account silently.
                mGoogleSignInClient.revokeAccess().addOnCompleteListener(mActivity, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                    }
                });
            }
        } catch (ClassNotFoundException e) {
            // Google Sign-In is not bundled
        }
    }
}
