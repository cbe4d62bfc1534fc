/*
 * Covers the account side of TGameSDK: each login route, logout, user info, token reuse and
 * refresh, the session rules carried in backend replies, push token binding and the heartbeat. The
 * login routes are guest, Google, Facebook, Twitter, a web page and botimLogin. Login libraries
 * are steered through static fields such as GoogleSignIn.signInAccount and
 * LoginManager.nextAccessToken, which @Before clears so no test starts with a preset account.
 * Caller answers land in results and users through callback, and awaitResult takes them one at a
 * time. Unity replies are read from UnityPlayer.sentMessages by awaitUnity, and session state is
 * checked through PrefStore, getLoginType and the recorded backend requests.
 */
package app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.infinity.game.api.TGameSDK;
import ai.infinity.game.api.bean.push.TGMessage;
import ai.infinity.game.api.bean.user.TGTokenInfo;
import ai.infinity.game.api.bean.user.TGUserInfo;
import ai.infinity.game.api.callback.TGAvailableTokenCallback;
import ai.infinity.game.api.callback.TGInitCallback;
import ai.infinity.game.api.callback.TGUserInfoCallback;
import ai.infinity.game.api.result.TGResult;
import ai.infinity.game.api.result.TGResults;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;

import backend.BackendServer;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.ixdetra.activity.Host;
import com.ixdetra.activity.IxdeTraActivity;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.unity3d.player.UnityPlayer;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ai.infinity.game.sdk.push.MyFirebaseMessagingService;

import sdk.util.InfinitySdkUtil;
import sdk.util.PrefStore;

@RunWith(RobolectricTestRunner.class)
public class AccountLoginTest {
    private IxdeTraActivity activity;
    private BackendServer backend;
    private final List<TGResult> results = new ArrayList<>();
    private final List<TGUserInfo> users = new ArrayList<>();
    /**
     * Appends result and user together, so results and users stay index-aligned.
     */
    private final TGUserInfoCallback callback = new TGUserInfoCallback() {
        @Override
        public void onResult(TGResult result, TGUserInfo userInfo) {
            results.add(result);
            users.add(userInfo);
        }
    };

    @Before
    public void launch() {
        activity = Host.launchApp(new Intent()).get();
        backend = Host.backend;
        GoogleSignIn.signInAccount = null;
        LoginManager.nextAccessToken = null;
        AccessToken.currentAccessToken = null;
        TwitterAuthClient.nextSession = null;
    }

    /**
     * Removes the result it returns, so consecutive calls read successive answers instead of the
     * first one again.
     */
    private TGResult awaitResult() {
        Host.until(() -> !results.isEmpty());
        return results.remove(0);
    }

    /**
     * Returns the first sent message whose text contains the quoted type, parsed as JSON. It takes
     * the first one, so an older reply of the same type from earlier in the same test would win
     * over a newer one.
     */
    private JSONObject awaitUnity(String type) throws Exception {
        Host.until(() -> UnityPlayer.sentMessages.stream().anyMatch(m -> m.message.contains("\"" + type + "\"")));
        for (UnityPlayer.SentMessage sent : UnityPlayer.sentMessages) {
            if (sent.message.contains("\"" + type + "\"")) {
                return new JSONObject(sent.message);
            }
        }
        throw new AssertionError(type);
    }

    @Test
    public void guestLoginFromUnityStoresTheSession() throws Exception {
        // Unity's login request is a JSON string with func and loginType. The answer goes back to
        // Unity as a loginResult message, not through a callback.
        activity.connectUnityToSDK("{\"func\":\"login\",\"loginType\":\"guest\"}");
        JSONObject reply = awaitUnity("loginResult");

        PrefStore prefStore = new PrefStore();
        assertEquals("true", reply.getString("succ"));
        assertEquals(prefStore.getUserId(), reply.getString("userId"));
        assertEquals(prefStore.getAccessToken(), reply.getString("accessToken"));
        assertEquals(backend.user(prefStore.getUserId()).openId, reply.getString("thirdUid"));
        // A guest login reports thirdType "1", the same as the stored login type.
        assertEquals("1", reply.getString("thirdType"));
        assertEquals(1, prefStore.getLoginType());
        assertFalse(prefStore.getRefreshToken().isEmpty());
        assertTrue(prefStore.getExpireTime() > System.currentTimeMillis());
        assertEquals(InfinitySdkUtil.getOrCreateDeviceId(), backend.last("auth.authorize_guest").params().get("uniqDeviceId"));
    }

    @Test
    public void firstLoginSendsDeviceIdsAndInviterUntilOneSucceeds() {
        // the code reads the id through Settings.System, which a device hands on to Settings.Secure
        Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "android-1");
        // An inviter id waits in PrefStore until a login sends it, and the first successful login
        // empties it.
        new PrefStore().setInviterId("777");
        TGameSDK.guestLogin(activity, callback);
        assertTrue(awaitResult().isSuccessful());
        java.util.Map<String, String> first = backend.last("auth.authorize_guest").params();
        assertEquals("android-1", first.get("android_id"));
        assertNotNull(first.get("appsflyer_id"));
        assertNotNull(first.get("adId"));
        assertEquals("777", first.get("inviterUserId"));
        assertEquals("", new PrefStore().getInviterId());

        TGameSDK.guestLogin(activity, callback);
        assertTrue(awaitResult().isSuccessful());
        java.util.Map<String, String> second = backend.last("auth.authorize_guest").params();
        // The second login sends no android_id, adId or inviterUserId, so these go only with a
        // login made before one has succeeded.
        assertNull(second.get("android_id"));
        assertNull(second.get("adId"));
        assertNull(second.get("inviterUserId"));
    }

    @Test
    public void googleLoginThroughItsActivity() {
        // The account id is random, so each run signs in with a fresh id. Google logins are
        // expected to set login type 3.
        GoogleSignIn.signInAccount = new GoogleSignInAccount("google-" + UUID.randomUUID());
        TGameSDK.googleLogin(activity, callback);
        assertTrue(awaitResult().isSuccessful());
        assertEquals(3, TGameSDK.getLoginType());
        assertEquals("3", users.get(0).getThirdType());

        // With no account set, the sign-in yields nothing and the SDK answers UNKNOWN.
        GoogleSignIn.signInAccount = null;
        TGameSDK.googleLogin(activity, callback);
        assertEquals(TGResults.UNKNOWN.getResponseCode(), awaitResult().getResponseCode());
    }

    @Test
    public void facebookLoginThroughItsActivity() {
        LoginManager.nextAccessToken = new AccessToken("fb-" + UUID.randomUUID(), new Date(System.currentTimeMillis() + 3600000), new Date(System.currentTimeMillis() + 3600000));
        TGameSDK.facebookLogin(activity, callback);
        assertTrue(awaitResult().isSuccessful());
        assertEquals(4, TGameSDK.getLoginType());
        // again while that token is still valid: signed out of it and in anew
        TGameSDK.facebookLogin(activity, callback);
        assertTrue(awaitResult().isSuccessful());

        // With neither a current token nor a next one, the login is treated as cancelled.
        AccessToken.currentAccessToken = null;
        LoginManager.nextAccessToken = null;
        TGameSDK.facebookLogin(activity, callback);
        assertEquals(TGResults.LOGIN_CANCELLED.getResponseCode(), awaitResult().getResponseCode());
    }

    @Test
    public void twitterLoginThroughItsActivity() {
        // The id reaches the backend as its decimal string in the userId parameter; Twitter logins
        // are expected to set login type 5.
        long twitterId = Math.abs(UUID.randomUUID().getMostSignificantBits());
        TwitterAuthClient.nextSession = new TwitterSession(new TwitterAuthToken("tw-token", "tw-secret"), twitterId, "player");
        TGameSDK.twitterLogin(activity, callback);
        assertTrue(awaitResult().isSuccessful());
        assertEquals(5, TGameSDK.getLoginType());
        assertEquals(String.valueOf(twitterId), backend.last("auth.authorize_twitter").params().get("userId"));

        TwitterAuthClient.nextSession = null;
        // With no session the answer is UNKNOWN, as with Google.
        TGameSDK.twitterLogin(activity, callback);
        assertEquals(TGResults.UNKNOWN.getResponseCode(), awaitResult().getResponseCode());
    }

    @Test
    public void webLoginTakesTheCodeOfThePage() throws Exception {
        TGameSDK.webLogin(activity, callback);
        // One step lets the web login page open, so Host.top is that page.
        Host.step();
        Activity page = Host.top();
        WebView webView = page.findViewById(ai.infinity.game.R.id.webview);
        // the browser's part: the login page sends it on to the callback URL
        HttpURLConnection connection = (HttpURLConnection) new URL(shadowOf(webView).getLastLoadedUrl()).openConnection();
        connection.setInstanceFollowRedirects(false);
        String callbackUrl = connection.getHeaderField("Location");
        // Handing the callback URL to the page's WebViewClient is what lets it take the code and
        // finish the login with type 2.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, callbackUrl);
        assertTrue(awaitResult().isSuccessful());
        assertEquals(2, TGameSDK.getLoginType());

        TGameSDK.webLogin(activity, callback);
        Host.step();
        // Closing the page before any callback URL answers AUTHORIZE_FAILED.
        Host.top().finish();
        assertEquals(TGResults.AUTHORIZE_FAILED.getResponseCode(), awaitResult().getResponseCode());
    }

    @Test
    public void botimLoginWithTheClientInstalledOrNot() throws Exception {
        // With the client not installed, the login answers NOT_SUPPORTED_BOTIM_LOGIN, and after a
        // step a market: link has left the app.
        TGameSDK.botimLogin(activity, callback);
        assertEquals(TGResults.NOT_SUPPORTED_BOTIM_LOGIN.getResponseCode(), awaitResult().getResponseCode());
        Host.step();
        assertTrue(Host.outside.stream().anyMatch(i -> i.getData() != null && "market".equals(i.getData().getScheme())));

        PackageInfo client = new PackageInfo();
        client.packageName = InfinitySdkUtil.getPackageForEnv();
        shadowOf(activity.getPackageManager()).installPackage(client);
        // a grant that does not carry the state this login gave the client is refused
        TGameSDK.botimLogin(activity, callback);
        Host.until(() -> Host.outside.stream().anyMatch(i -> client.packageName.equals(i.getPackage())));
        // The grant returns as a new intent to the first launched activity. It carries
        // result=approve and a fresh auth code but no state, so the login fails and the type stays
        // 0.
        Host.launched.get(0).newIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse(InfinitySdkUtil.buildGrantUri(activity) + "?result=approve&code=" + backend.newAuthCode())));
        assertEquals(TGResults.AUTHORIZE_FAILED.getResponseCode(), awaitResult().getResponseCode());
        assertEquals(0, TGameSDK.getLoginType());

        // The count taken before the Unity login lets the wait and get(sent) pick the intent this
        // login sends.
        int sent = Host.outside.size();
        activity.connectUnityToSDK("{\"func\":\"login\",\"loginType\":\"botim\"}");
        Host.until(() -> Host.outside.size() > sent);
        // The state sits URL-encoded inside the sent URI, so the pattern reads what follows
        // state%3D up to the next escape.
        Matcher state = Pattern.compile("state%3D([^%]+)").matcher(Host.outside.get(sent).getData().toString());
        assertTrue(state.find());
        // the client approves and comes back to the grant URI with that state
        Host.launched.get(0).newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(InfinitySdkUtil.buildGrantUri(activity)
                + "?result=approve&state=" + state.group(1) + "&code=" + backend.newAuthCode())));
        assertEquals("7", awaitUnity("loginResult").getString("thirdType"));
        assertEquals(7, TGameSDK.getLoginType());
    }

    @Test
    public void logoutSignsOutOfGoogleAndClearsTheSession() throws Exception {
        GoogleSignIn.signInAccount = new GoogleSignInAccount("google-" + UUID.randomUUID());
        TGameSDK.googleLogin(activity, callback);
        assertTrue(awaitResult().isSuccessful());
        // A stored order lets the test see that logout also drops pending orders: getOrders
        // becomes null.
        new PrefStore().appendOrder("1", "2", "sku", "sub");
        // signOutCalls is a running counter; reading it first isolates the single sign-out this
        // logout makes.
        int signOuts = com.google.android.gms.auth.api.signin.GoogleSignInClient.signOutCalls.get();

        activity.connectUnityToSDK("{\"func\":\"logout\"}");
        assertEquals("true", awaitUnity("logoutResult").getString("succ"));
        assertEquals(signOuts + 1, com.google.android.gms.auth.api.signin.GoogleSignInClient.signOutCalls.get());
        assertEquals(0, TGameSDK.getLoginType());
        assertEquals("", new PrefStore().getAccessToken());
        assertNull(new PrefStore().getOrders());
    }

    @Test
    public void userInfoReachesTheCallerAndAnalytics() {
        // loginAsGuest answers the user id. The age and gender set on that backend user come back
        // through getUserInfo.
        BackendServer.User user = backend.user(Host.loginAsGuest(activity));
        user.age = "30";
        user.gender = "1";
        TGameSDK.getUserInfo(activity, callback);
        assertTrue(awaitResult().isSuccessful());
        assertEquals(user.userId, users.get(0).getUserId());
        assertEquals("30", FirebaseAnalytics.userProperties.get("Age"));
        // Gender "1" is expected to reach analytics as "male", and a guest login as third_type
        // "Guest".
        assertEquals("male", FirebaseAnalytics.userProperties.get("Gender"));
        assertEquals("Guest", FirebaseAnalytics.userProperties.get("third_type"));
    }

    @Test
    public void availableTokenComesFromTheStoreUntilItExpires() {
        Host.loginAsGuest(activity);
        String stored = new PrefStore().getAccessToken();
        List<TGTokenInfo> tokens = new ArrayList<>();
        TGAvailableTokenCallback tokenCallback = (result, tokenInfo) -> tokens.add(tokenInfo);
        int refreshes = backend.requests("auth.refresh_token").size();

        // With an unexpired stored token the callback is answered at once from PrefStore with no
        // refresh request. The assertions right after the call depend on that.
        TGameSDK.getAvailableAccessToken(tokenCallback);
        assertEquals(stored, tokens.get(0).accessToken);
        assertEquals(refreshes, backend.requests("auth.refresh_token").size());

        // An expiry one second in the past forces a refresh. The answer arrives later with a new
        // token and moves the stored expiry into the future.
        new PrefStore().setExpireTime(System.currentTimeMillis() - 1000);
        TGameSDK.getAvailableAccessToken(tokenCallback);
        Host.until(() -> tokens.size() == 2);
        assertEquals(new PrefStore().getAccessToken(), tokens.get(1).accessToken);
        assertFalse(stored.equals(tokens.get(1).accessToken));
        assertTrue(new PrefStore().getExpireTime() > System.currentTimeMillis());
    }

    @Test
    public void expiredTokenIsRefreshedBeforeTheRequestGoesOut() {
        String userId = Host.loginAsGuest(activity);
        // Both the backend and the stored expiry treat the token as dead. getUserInfo is expected
        // to refresh first, making exactly one more refresh request, and user.me then carries the
        // new token.
        backend.expireTokens(userId);
        new PrefStore().setExpireTime(System.currentTimeMillis() - 1000);
        int refreshes = backend.requests("auth.refresh_token").size();
        TGameSDK.getUserInfo(activity, callback);
        assertTrue(awaitResult().isSuccessful());
        assertEquals(refreshes + 1, backend.requests("auth.refresh_token").size());
        assertEquals(new PrefStore().getAccessToken(), backend.last("user.me").params().get("accessToken"));
    }

    /** Sets an init callback that records each session end it is told of. */
    private List<String> recordSessionEnds() {
        List<String> told = new ArrayList<>();
        // Replaces TGameSDK.initCallback directly, with no init call. Only the two session-end
        // methods record anything.
        TGameSDK.initCallback = new TGInitCallback() {
            public void initComplete(TGResult result) {
            }

            public void onMessageReceived(TGMessage message) {
            }

            public void onLoginExpired() {
                told.add("expired");
            }

            public void onForbiddenCallback(long expired, String reason) {
                told.add("forbidden " + expired + " " + reason);
            }
        };
        return told;
    }

    @Test
    public void refusedRefreshEndsTheSession() {
        List<String> told = recordSessionEnds();
        Host.loginAsGuest(activity);
        // A refresh token the backend does not know makes the forced refresh fail. The call
        // answers UNAUTHORIZE, onLoginExpired fires once, and the session and refresh token are
        // cleared.
        new PrefStore().setRefreshToken("unknown-refresh-token");
        new PrefStore().setExpireTime(System.currentTimeMillis() - 1000);
        TGameSDK.getUserInfo(activity, callback);
        assertEquals(TGResults.UNAUTHORIZE.getResponseCode(), awaitResult().getResponseCode());
        assertEquals(java.util.Arrays.asList("expired"), told);
        assertEquals(0, TGameSDK.getLoginType());
        assertEquals("", new PrefStore().getRefreshToken());
    }

    @Test
    public void sessionRulesOfEveryReply() {
        List<String> told = recordSessionEnds();
        // Kicks go to this notification rather than to initCallback, but into the same told list.
        // That lets the order of all three session ends be compared at once.
        TGameSDK.addAccountKickedNotification(message -> told.add("kicked"));

        // Each case logs in again because the case before it ended the session. An expired session
        // answers UNAUTHORIZE and logs out, and a kick also answers UNAUTHORIZE. A ban answers
        // FORBIDDEN, clears the token, and passes its time and reason to onForbiddenCallback.
        backend.expireSession(Host.loginAsGuest(activity));
        TGameSDK.getUserInfo(activity, callback);
        assertEquals(TGResults.UNAUTHORIZE.getResponseCode(), awaitResult().getResponseCode());
        assertEquals(0, TGameSDK.getLoginType());

        String userId = Host.loginAsGuest(activity);
        backend.kickUser(userId);
        TGameSDK.getUserInfo(activity, callback);
        assertEquals(TGResults.UNAUTHORIZE.getResponseCode(), awaitResult().getResponseCode());

        backend.banUser(Host.loginAsGuest(activity), "cheating", 1700000000000L);
        TGameSDK.getUserInfo(activity, callback);
        assertEquals(TGResults.FORBIDDEN.getResponseCode(), awaitResult().getResponseCode());
        assertEquals("", new PrefStore().getAccessToken());
        assertEquals(java.util.Arrays.asList("expired", "kicked", "forbidden 1700000000000 cheating"), told);

        backend.clearSessionRule(Host.loginAsGuest(activity));
        // A wrong mAppSecret makes the backend reject the request signature with code 1. The
        // secret is put back before the assertions, so a failing assertion does not leave later
        // tests signing with it.
        TGameSDK.mAppSecret = "not-the-secret";
        TGameSDK.getUserInfo(activity, callback);
        TGResult other = awaitResult();
        TGameSDK.mAppSecret = BackendServer.DEFAULT_APP_SECRET;
        assertEquals(1, other.getResponseCode());
        assertEquals("signature error", other.getDebugMessage());
    }

    @Test
    public void pushTokenIsStoredSentAndBound() throws Exception {
        // At launch the Firebase token is copied into PrefStore, and login sends it in the
        // x-device header.
        Host.until(() -> FirebaseInstanceId.token.equals(new PrefStore().getPushToken()));
        Host.loginAsGuest(activity);
        assertEquals(FirebaseInstanceId.token, backend.last("auth.authorize_guest").headers().get("x-device"));

        // A new push token is bound with user.bind_device, with the new token in x-device and the
        // previous one as oldDevice. push-2 replaces the Firebase token, then push-3 replaces
        // push-2.
        TGameSDK.setPushToken("push-2");
        Host.until(() -> !backend.requests("user.bind_device").isEmpty() && "push-2".equals(backend.last("user.bind_device").headers().get("x-device")));
        assertEquals(FirebaseInstanceId.token, backend.last("user.bind_device").params().get("oldDevice"));

        // onNewToken from the messaging service takes the same path as setPushToken.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("push-3");
        Host.until(() -> "push-3".equals(backend.last("user.bind_device").headers().get("x-device")));
        assertEquals("push-2", backend.last("user.bind_device").params().get("oldDevice"));
    }

    @Test
    public void heartbeatWhileStartedAndLoggedIn() {
        String userId = Host.loginAsGuest(activity);
        int before = backend.requests("heart.keep").size();
        // Beats are answered with an empty body, yet the count below still grows by two.
        backend.rawReplies.put("heart.keep", ""); // a beat answered with an empty body
        TGameSDK.start(activity, null);
        TGameSDK.start(activity, null); // started again, as each onStart does: still one heartbeat
        // Over 31 seconds of idle looper time exactly two beats go out, even though start was
        // called twice.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        Host.until(() -> backend.user(userId).events.size() >= 2);
        Host.settle();
        assertEquals(before + 2, backend.requests("heart.keep").size());

        // After destroy, 90 more seconds of idle time bring no new heart.keep request.
        TGameSDK.destroy(activity, null);
        int beats = backend.requests("heart.keep").size();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
        Host.settle();
        assertEquals(beats, backend.requests("heart.keep").size());
    }
}
