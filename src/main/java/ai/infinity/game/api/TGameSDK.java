/*
 * Static entry point a game calls for SDK setup, login, payment, sharing, push and analytics, with
 * almost all state held in public static fields. init must run first: it reads manifest meta-data
 * into the m* fields and sets isInit, which most entry points check before anything else, usually
 * followed by the login type stored in PrefStore. Most entry points run a chain of guards, report
 * the first failure through the caller's callback with a TGResults code and return, then hand the
 * work to AccountLogin, PayManager, ShareManager or an SDK activity. Flows that finish in another
 * activity park the callback in a static field; share, botimAuthLogin and authLogin report to it
 * once and clear it. App config is fetched once and cached in mConfig, which checkForceUpdate and
 * several flows read, and server codes handled in orderQueryApi and accountKicked wipe the stored
 * session, drop the online push topic and notify initCallback or the kicked-account listeners.
 */
package ai.infinity.game.api;

import ai.infinity.game.api.bean.pay.OrderInfo;
import ai.infinity.game.api.bean.pay.TGSkuDetails;
import ai.infinity.game.api.bean.push.TGMessage;
import ai.infinity.game.api.bean.user.TGUserInfo;
import ai.infinity.game.api.bean.user.VersionInfo;
import ai.infinity.game.api.callback.TGAccountKickedNotification;
import ai.infinity.game.api.callback.TGAvailableTokenCallback;
import ai.infinity.game.api.callback.TGBotimFriendsCallback;
import ai.infinity.game.api.callback.TGBotimPlayingFriendsCallback;
import ai.infinity.game.api.callback.TGCashierCallback;
import ai.infinity.game.api.callback.TGFriendsCallback;
import ai.infinity.game.api.callback.TGInitCallback;
import ai.infinity.game.api.callback.TGOrderCallback;
import ai.infinity.game.api.callback.TGPayResultCallback;
import ai.infinity.game.api.callback.TGPlayingFriendsCallback;
import ai.infinity.game.api.callback.TGQuerySkuCallback;
import ai.infinity.game.api.callback.TGResultCallback;
import ai.infinity.game.api.callback.TGUserInfoCallback;
import ai.infinity.game.api.callback.TGVersionUpdateCallback;
import ai.infinity.game.api.callback.TrackEventCallback;
import ai.infinity.game.api.result.TGResult;
import ai.infinity.game.api.result.TGResults;
import ai.infinity.game.sdk.bean.ShareObject;
import ai.infinity.game.sdk.pay.TGPaymentPlatform;
import ai.infinity.game.sdk.ui.TGAgreementActivity;
import ai.infinity.game.sdk.ui.TGFacebookLoginActivity;
import ai.infinity.game.sdk.ui.TGFacebookShareActivity;
import ai.infinity.game.sdk.ui.TGGoogleLoginActivity;
import ai.infinity.game.sdk.ui.TGPaymentMethodActivity;
import ai.infinity.game.sdk.ui.TGTwitterLoginActivity;
import ai.infinity.game.sdk.ui.TGWebLoginActivity;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import yyds.analytics.EventTracker;
import yyds.analytics.TrackEventReporter;
import app.callback.AppConfigCallback;
import app.login.AccountLogin;
import app.model.OrderResponse;
import app.model.AppConfig;
import app.net.ApiClient;
import app.net.ApiUrls;
import app.net.NetworkUtils;
import app.pay.BillingHelper;
import app.pay.PayManager;
import app.pay.PaymentManager;
import app.pay.PlatformPaymentManager;
import app.pay.PaymentMethodDialog;
import app.share.ShareManager;
import sdk.util.Logger;
import sdk.util.PrefStore;
import sdk.util.InfinitySdkUtil;

/**
 * Holds no instance state: the private constructor and InstanceHolder only provide an empty
 * singleton, and every member below is static and shared process-wide.
 */
public class TGameSDK {

    /**
     * The heartbeat Runnable currently posted on handler, or null; startHeartKeep replaces it and
     * stopHeartKeep removes it, so these methods keep at most one heartbeat chain scheduled.
     */
    private static Runnable task;
    /**
     * Set by destroy and cleared by start; the heartbeat checks it after each report and stops
     * rescheduling once it is true.
     */
    private static boolean isDestroy;
    private TGameSDK() {
    }


    /**
     * Holder idiom: instance is created when InstanceHolder is first touched, which getInstance
     * triggers.
     */
    public static class InstanceHolder {
        public static final TGameSDK instance = new TGameSDK();

        public static TGameSDK get() {
            return instance;
        }
    }

    public static TGameSDK getInstance() {
        return InstanceHolder.get();
    }

    /**
     * new Handler() with no argument binds to the Looper of the thread that first initializes
     * TGameSDK, so heartbeat reports run on that thread; initializing the class on a thread
     * without a Looper makes this throw.
     */
    private static Handler handler = new Handler();

    /**
     * Set by init from the given context; network checks and version lookups use it, so it is null
     * until init has run.
     */
    public static Application application;
    /**
     * Stored only by a successful init given a non-null callback; receives push messages,
     * login-expiry and forbidden notices, and destroy clears it.
     */
    public static TGInitCallback initCallback;
    public static TGUserInfoCallback mFacebookLoginCallback;
    public static TGResultCallback mShareFacebookCallback;
    public static TGUserInfoCallback mGoogleLoginCallback;
    /**
     * Built lazily by googleLogin and reused until destroy nulls it, so a changed mGoogleId only
     * takes effect after destroy.
     */
    public static GoogleSignInClient googleSignInClient;
    public static TGUserInfoCallback mHuaweiLoginCallback;
    public static TGUserInfoCallback mTwitterLoginCallback;
    public static TGUserInfoCallback mClientLoginCallback;
    public static TGUserInfoCallback mBotimLoginCallback;
    /**
     * Random state for the one pending client auth round; botimLogin sets it and botimAuthLogin
     * accepts a reply only when the returned state equals it, then clears it.
     */
    private static String mBotimState;

    /**
     * The game, app, key and secret fields below are set from manifest meta-data by init; see
     * there for which keys are required and how "ttk_" is removed.
     */
    public static String mGameId;
    public static String mAppId;
    public static String mBotimAppId;//App ID === BOTIM
    public static String mGoogleId;
    public static String mTwitterConsumerKey;
    public static String mTwitterConsumerSecret;
    public static String xVersion;
    /**
     * Becomes true only after init has found game id, app id and secret; no method here sets it
     * back to false, not even destroy.
     */
    public static boolean isInit;
    public static boolean isShowLog;
    /**
     * Cached app config; null until the first successful getAppConfig, and this class never
     * refetches it once set.
     */
    public static AppConfig mConfig;
    /**
     * After init this holds a numeric code as a string, or an empty string; see the mapping in
     * init.
     */
    public static String mChannel;//渠道
    public static String mAppSecret;
    public static String mAfDevKey;
    public static String mTapjoyKey;
    public static TGPayResultCallback unconfirmedCallback;
    /**
     * Holds the caller's callback while TGPaymentMethodActivity runs for paymentPayBy or
     * paymentXsolla; destroy clears it.
     */
    public static TGPayResultCallback mPayCallback;
    public static TGPayResultCallback hwPayCallback;
    /**
     * Inviter parsed from the launch or dynamic link by parseInviterUserId and mirrored to
     * PrefStore; the stored copy is blanked after a successful auth-code login.
     */
    public static String inviterUserId;
    /**
     * 1 by default and after setPayEnvironmentProduction, 0 after setPayEnvironmentTest.
     */
    public static int PAY_ENV = 1;

    /**
     * Set by showAgreementDialog before TGAgreementActivity starts; destroy clears it.
     */
    public static TGResultCallback agreementCallback;
    /**
     * Pending share result callback; share(Intent) reports to it once and nulls it.
     */
    public static TGResultCallback mShareCallback;

    /**
     * Listeners told when the account is kicked; the list is created on first add, and destroy
     * empties and nulls it.
     */
    private static List<TGAccountKickedNotification> kickedNotifications;

    /**
     * Drops the online push topic before notifying initCallback, so the topic is left even when no
     * init callback is registered.
     */
    public static void forbiddenCallback(long expired, String reason) {
        unSubscribeToOnlineTopic();
        if (TGameSDK.initCallback != null) {
            TGameSDK.initCallback.onForbiddenCallback(expired,reason);
        }
    }

    /**
     * Same order as forbiddenCallback: topic first, then initCallback.onLoginExpired if a callback
     * is registered.
     */
    public static void loginExpired() {
        unSubscribeToOnlineTopic();
        if (TGameSDK.initCallback != null) {
            TGameSDK.initCallback.onLoginExpired();
        }
    }

    /**
     * Notifies every registered kicked listener with a fixed message; unlike accountKicked it
     * leaves PrefStore alone, so callers such as orderQueryApi wipe the stored session before
     * calling it.
     */
    public static void accountKickedCallback() {
        unSubscribeToOnlineTopic();
        if (kickedNotifications != null) {
            for (int i = 0; i < kickedNotifications.size(); i++) {
                kickedNotifications.get(i).onResult("Your account has been logged in on another device, please login again.");
            }
        }
    }

    /**
     * Null listeners are ignored; duplicates are kept and each copy is notified separately.
     */
    public static void addAccountKickedNotification(TGAccountKickedNotification accountKickedCallback){
        if (kickedNotifications == null) {
            kickedNotifications = new ArrayList();
        }

        if (accountKickedCallback != null) {
            kickedNotifications.add(accountKickedCallback);
        }
    }

    /**
     * Acts only when kickedUserId matches the stored user id; an empty id on either side or a
     * different user leaves everything untouched. On a match the stored session is wiped (tokens,
     * user id, expiry -1, login type 0) so getLoginType reports 0 at once, then the online topic
     * is dropped and listeners are told.
     */
    public static void accountKicked(Context context, String kickedUserId) {
        if (TextUtils.isEmpty(kickedUserId)) {
            return;
        }
        PrefStore prefStore = new PrefStore();
        String currentUserId = prefStore.getUserId();
        if (TextUtils.isEmpty(currentUserId)) {
            return;
        }

        if (kickedUserId.equals(currentUserId)) {
            prefStore.setAccessToken("");
            prefStore.setUserId("");
            prefStore.setRefreshToken("");
            prefStore.setExpireTime(-1L);
            prefStore.setLoginType(0);

            unSubscribeToOnlineTopic();
            if (kickedNotifications != null) {
                for (int i = 0; i < kickedNotifications.size(); i++) {
                    kickedNotifications.get(i).onResult("Your account has been logged in on another device, please login again.");
                }
            }
        }
    }

    /**
     * Each analytics method probes for AppsFlyerLib by reflection first and returns silently when
     * it is missing, so EventTracker is only reached when that library is on the classpath.
     */
    public static void analyticsActiveRole(Object activityId, Object activityAction, Object userUId, Object userType) {
        try {
            Class.forName("com.appsflyer.AppsFlyerLib");
        } catch (ClassNotFoundException e) {
            return;
        }
        EventTracker.getInstance().trackActivity(activityId, activityAction, userUId, userType);
    }

    public static void analyticsAdClick(Object adId, Object userUId, Object userType) {
        try {
            Class.forName("com.appsflyer.AppsFlyerLib");
        } catch (ClassNotFoundException e) {
            return;
        }
        EventTracker.getInstance().trackAdClick(adId, userUId, userType);
    }

    public static void analyticsGuide(Map<String, Object> map) {
        try {
            Class.forName("com.appsflyer.AppsFlyerLib");
        } catch (ClassNotFoundException e) {
            return;
        }
        EventTracker.getInstance().trackGuide(map);
    }

    public static void analyticsPurchase(Object productId, Object revenue, Object currency, Object orderId, Object gameId, Object userUId, Object userType) {
        try {
            Class.forName("com.appsflyer.AppsFlyerLib");
        } catch (ClassNotFoundException e) {
            return;
        }
        EventTracker.getInstance().trackPurchase(productId, revenue, currency, orderId, gameId, userUId, userType);
    }

    public static void analyticsRank(Map<String, Object> map) {
        try {
            Class.forName("com.appsflyer.AppsFlyerLib");
        } catch (ClassNotFoundException e) {
            return;
        }
        EventTracker.getInstance().trackRank(map);
    }

    public static void analyticsReward(Object rewardId, Object userUId, Object userType) {
        try {
            Class.forName("com.appsflyer.AppsFlyerLib");
        } catch (ClassNotFoundException e) {
            return;
        }
        EventTracker.getInstance().trackReward(rewardId, userUId, userType);
    }

    public static void analyticsVipInfo(Object userVip, Object userUId, Object userType) {
        try {
            Class.forName("com.appsflyer.AppsFlyerLib");
        } catch (ClassNotFoundException e) {
            return;
        }
        EventTracker.getInstance().trackVipInfo(userVip, userUId, userType);
    }

    /**
     * Unlike the analytics methods, trackEvent does no AppsFlyer probe and always goes to
     * EventTracker; this overload passes no callback.
     */
    public static void trackEvent(String eventName, Map<String, Object> params) {
        EventTracker.getInstance().trackEvent(eventName, params, null);
    }

    public static void trackEvent(String eventName, Map<String, Object> params, TrackEventCallback callback) {
        EventTracker.getInstance().trackEvent(eventName, params, callback);
    }

    /**
     * Answers synchronously with SUCCEED when mConfig is set; otherwise fetches and caches the
     * config only on success, so a failed fetch leaves mConfig null and the next call tries again.
     * Calls made before the first fetch returns each start their own fetch. A null callback is
     * allowed, which init uses to prefetch.
     */
    public static void getAppConfig(final AppConfigCallback callback) {
        if (mConfig == null) {
            new AccountLogin().fetchAppConfig(new AppConfigCallback() {
                @Override
                public void onComplete(TGResult result, AppConfig config) {
                    if (result.isSuccessful()) {
                        mConfig = config;

                        if (callback != null) {
                            callback.onComplete(result, config);
                        }
                    } else {
                        // Failure passes the fetch result through with a null config and leaves
                        // the cache empty.
                        if (callback != null) {
                            callback.onComplete(result, null);
                        }
                    }
                }
            });
        } else {
            if (callback != null) {
                callback.onComplete(TGResults.SUCCEED, mConfig);
            }
        }
    }

    /**
     * Returns 2 when the config demands a forced update and the installed versionCode is below its
     * last build, 1 when no config has loaded yet, otherwise 0. Example: forceUpdate true,
     * installed 10, last build 12 gives 2; installed 12 gives 0. Callers block only on 2, so a
     * config that has not loaded never blocks an action.
     */
    public static int checkForceUpdate() {
        if (mConfig != null) {
            if (mConfig.isForceUpdate()) {
                int versionCode = InfinitySdkUtil.getVersionCode(application);
                if (versionCode < mConfig.getLastBuild()) {
                    return 2; //需要强制更新
                }
            }
        } else {
            return 1; //配置加载不完成，无法判断
        }
        return 0;//不需要强制更新
    }

    /**
     * Registers the callback for unconfirmed orders and, when logged in, retries cached orders and
     * restores purchases.
     */
    public static void checkUnconfirmedOrder(TGPayResultCallback unconfirmedCallback) {
        TGameSDK.unconfirmedCallback = unconfirmedCallback;
        // A login type above 0 means a stored session; without one only the callback is registered
        // and no order is retried or restored.
        if(getLoginType() > 0){
            PayManager.getInstance().retryCachedOrders();
            PayManager.getInstance().restorePurchases();
        }
    }

    /**
     * Each environment setter only changes shared state read by later requests; nothing already
     * started is redone.
     */
    public static void setServerDomainDev() {
        ApiUrls.useDevEnvironment();
    }
    public static void setServerDomainTest() {
        ApiUrls.useTestEnvironment();
    }
    public static void setServerDomainProduction() {
        ApiUrls.useProdEnvironment();
    }
    public static void setPayEnvironmentTest() {
        PAY_ENV = 0;
    }
    public static void setPayEnvironmentProduction() {
        PAY_ENV = 1;
    }


    /**
     * Sets isDestroy before stopping the heartbeat so the chain will not repost itself if it runs
     * again. Callbacks and the Google client are dropped so later flows start fresh, while isInit,
     * the meta-data fields and mConfig survive, so start can run again without a new init. A given
     * callback always gets SUCCEED.
     */
    public static void destroy(Activity activity,TGResultCallback resultCallback) {
        isDestroy = true;
        stopHeartKeep();
        if(mClientLoginCallback != null){
            mClientLoginCallback = null;
        }

        if(mGoogleLoginCallback != null){
            mGoogleLoginCallback = null;
        }

        if(googleSignInClient != null){
            googleSignInClient = null;
        }

        if(mHuaweiLoginCallback != null){
            mHuaweiLoginCallback = null;
        }

        if(mTwitterLoginCallback != null){
            mTwitterLoginCallback = null;
        }

        if (mFacebookLoginCallback != null) {
            mFacebookLoginCallback = null;
        }

        if (mShareCallback != null) {
            mShareCallback = null;
        }

        if (mPayCallback != null) {
            mPayCallback = null;
        }

        if (initCallback != null) {
            initCallback = null;
        }

        if (agreementCallback != null) {
            agreementCallback = null;
        }

        if (kickedNotifications != null) {
            // Emptied and then nulled; addAccountKickedNotification creates a new list on its next
            // call.
            while (kickedNotifications.size() > 0) {
                kickedNotifications.remove(0);
            }
            kickedNotifications = null;
        }

        if (resultCallback != null) {
            resultCallback.onResult(TGResults.SUCCEED);
        }
    }

    /**
     * Only reports NOT_INIT before init and SUCCEED after; it does not touch the heartbeat.
     */
    public static void pause(Activity activity, TGResultCallback resultCallback) {
        if (!isInit) {
            if (resultCallback != null) {
                resultCallback.onResult(TGResults.NOT_INIT);
            }
            return;
        }

        if (resultCallback != null) {
            resultCallback.onResult(TGResults.SUCCEED);
        }
    }

    /**
     * The activity is checked before init, so a gone activity gives PARAMETER_ERROR even before
     * init; otherwise the outcome matches pause.
     */
    public static void resume(Activity activity, TGResultCallback resultCallback) {
        if (InfinitySdkUtil.isActivityGone(activity)) {
            if (resultCallback != null) {
                resultCallback.onResult(TGResults.PARAMETER_ERROR);
            }
            return;
        }

        if (!isInit) {
            if (resultCallback != null) {
                resultCallback.onResult(TGResults.NOT_INIT);
            }
            return;
        }

        if (resultCallback != null) {
            resultCallback.onResult(TGResults.SUCCEED);
        }
    }

    /**
     * Clears isDestroy and reads any launch or dynamic link before the init check; link parsing
     * needs mGameId from init, so before init it finds no inviter. The heartbeat starts only after
     * SUCCEED is reported.
     */
    public static void start(Activity activity,TGResultCallback resultCallback) {
        if (InfinitySdkUtil.isActivityGone(activity)) {
            if (resultCallback != null) {
                resultCallback.onResult(TGResults.UNKNOWN);
            }
            return;
        }
        isDestroy = false;
        getDynamicLink(activity);
        if (activity == null) {
            if (resultCallback != null) {
                resultCallback.onResult(TGResults.PARAMETER_ERROR);
            }
            return;
        }

        if (!TGameSDK.isInit) {
            if (resultCallback != null) {
                resultCallback.onResult(TGResults.NOT_INIT);
            }
            return;
        }

        if (resultCallback != null) {
            resultCallback.onResult(TGResults.SUCCEED);
        }
        // Restarting here cancels any earlier chain, so repeated start calls never run two
        // heartbeats.
        startHeartKeep();
    }

    /**
     * Push messages arriving before init, or with no initCallback registered, are dropped.
     */
    public static void setPushMessage(TGMessage message) {
        if (!TGameSDK.isInit) {
            return;
        }

        if (TGameSDK.initCallback != null) {
            TGameSDK.initCallback.onMessageReceived(message);
        }
    }

    /**
     * Two sources feed parseInviterUserId: the data Uri of the launching intent, read at once, and
     * the Firebase pending dynamic link, delivered later to listeners scoped to the activity,
     * which are dropped if it stops first. Both may fire for one launch, and the later parse
     * overwrites inviterUserId. Without the Firebase classes neither source is read.
     */
    private static void getDynamicLink(final Activity activity) {
        try {
            Class.forName("com.google.firebase.dynamiclinks.FirebaseDynamicLinks");
            Class.forName("com.google.android.gms.tasks.OnSuccessListener");
        } catch (ClassNotFoundException e) {
            return;
        }

        if (InfinitySdkUtil.isActivityGone(activity)) {
            return;
        }

        Intent intent = activity.getIntent();
        if (intent != null) {
            Uri applink = intent.getData();
            if (applink != null) {
                Logger.logDebug("Applink=》" + applink.toString());
                parseInviterUserId(activity,applink.toString());
            }
        }

        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(activity.getIntent())
                .addOnSuccessListener(activity, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                        if (pendingDynamicLinkData != null) {
                            Uri deepLink = pendingDynamicLinkData.getLink();
                            if (deepLink != null) {

                            Logger.logDebug("DynamicLink=》" + deepLink);
                            parseInviterUserId(activity,deepLink.toString());
                            }
                        }
                    }
                })
                .addOnFailureListener(activity, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Logger.logDebug("getDynamicLink:onFailure");
                    }
                });
    }

    /**
     * Takes the text after the first occurrence of mGameId plus one separator character, cut at
     * '?'. With mGameId "g1" and a link ending "/g1/777?src=a", path is "777?src=a" and the
     * inviter becomes "777"; a link ending "/g1/777" also gives "777". A value of "0" is ignored.
     * When mGameId does not occur, everything after "userId=" is taken.
     */
    private static void parseInviterUserId(Activity activity, String link) {
        Logger.logDebug("getDynamicLink===mGameId=》" + mGameId);
        Logger.logDebug("getDynamicLink===link=》" + link);

        if (TextUtils.isEmpty(link)) {
            return;
        }

        if (TextUtils.isEmpty(mGameId)) {
            return;
        }

        if (!TextUtils.isEmpty(link)) {
            if (link.contains(mGameId)) {
                int index = link.indexOf(mGameId);
                // index > 0 means a game id matching at the very start of the link yields nothing.
                if (index > 0) {
                    // Math.min keeps the start inside the string when the game id ends the link,
                    // giving an empty path instead of an exception.
                    String path = link.substring(Math.min(link.length(), index + mGameId.length() + 1));
                    Logger.logDebug("getDynamicLink===path=》" + path);
                    if (!TextUtils.isEmpty(path)) {
                        if (path.contains("?")) {
                            int ind = path.indexOf("?");
                            // A '?' right at the start of path leaves the inviter unchanged.
                            if (ind > 0) {
                                String inviterId = path.substring(0, ind);

                                if (!TextUtils.isEmpty(inviterId)) {
                                    if (!"0".equals(inviterId)) {
                                        inviterUserId = inviterId;
                                    }
                                }
                            }
                        } else {
                            if (!TextUtils.isEmpty(path)) {
                                if (!"0".equals(path)) {
                                    inviterUserId = path;
                                }
                            }
                        }
                    }
                }
            } else if (link.contains("userId=")) {
                int i = link.indexOf("userId=");
                if (i > 0) {
                    // 7 is the length of "userId=", so everything after it, including any later
                    // parameters, becomes the id.
                    String inviterId = link.substring(i + 7);
                    if (!TextUtils.isEmpty(inviterId)) {
                        inviterUserId = inviterId;
                    }
                }
            }

            // Runs for every non-empty link, so the stored inviter is rewritten with whatever
            // inviterUserId holds, even when this link yielded nothing new.
            PrefStore prefStore = new PrefStore();
            prefStore.setInviterId(inviterUserId);
        }

        Logger.logDebug("getDynamicLink===inviterUserId=》" + inviterUserId);
    }

    /**
     * Cancels any previous chain first. Only when a login type is stored does a chain start: the
     * first report goes out after 500 ms and each run reposts itself 30 s later until isDestroy is
     * set. The login type is checked only here, when the chain starts.
     */
    private static void startHeartKeep() {
        stopHeartKeep();
        if (TGameSDK.getLoginType() != 0) {
            task = new Runnable() {
                @Override
                public void run() {
                    TrackEventReporter.reportHeartbeat(null);
                    // Checked after the report, so the run that sees isDestroy still sends one
                    // last heartbeat.
                    if(!TGameSDK.isDestroy) {
                        handler.postDelayed(task, 30000);
                    }
                }
            };
            handler.postDelayed(task, 500);
        }
    }

    private static void stopHeartKeep() {
        if (task != null) {
            handler.removeCallbacks(task);
            task = null;
        }
    }
    ////////////////////////// Push ///////////////////////////
        public static Timer timer;

        /**
         * Sends the previously stored token to AccountLogin.migrateOldDevice; the outcome is
         * ignored, so nothing here retries a failed call.
         */
        public static void setPushTokenToService(String oldPushToken) {
            Logger.logDebug("Push==>setBindDevice==" + oldPushToken);

            new AccountLogin().migrateOldDevice(oldPushToken, new TGResultCallback() {
                @Override
                public void onResult(TGResult result) {
                }
            });
        }

        /**
         * Asks Firebase for the instance-id token; a non-null result goes to updatePushToken,
         * which stops the polling timer, while a failure is only logged and the timer keeps
         * polling.
         */
        public static void getPushToken() {
            FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                @Override
                public void onComplete(Task<InstanceIdResult> task) {
                    if (task.isSuccessful()) {
                        Logger.logDebug("Push==>" + "isSuccessful:" + task.isSuccessful());
                        if (task.getResult() != null) {
                            String token = task.getResult().getToken();
                            Logger.logDebug("Push==>" + "pushToken:" + token);
                            updatePushToken(token);
                        }
                    } else {
                        Logger.logDebug("Push==>" + "Get PushToken Exception:" + task.getException());
                    }
                }
            });
        }

        /**
         * Returns without polling when FirebaseInstanceId is missing. Timer(true) runs on a daemon
         * thread, so polling does not keep the process alive, and getPushToken is called from that
         * thread.
         */
        public static void setPushTokenCofig() {
            try {
                Class.forName("com.google.firebase.iid.FirebaseInstanceId");
            } catch (ClassNotFoundException e) {
                Logger.logDebug("Push==>setPushTokenCofig" + e);
                return;
            }

            TGameSDK.timer = new Timer(true);
            TimerTask task = new TimerTask() {

                @Override
                public void run() {
                    Logger.logDebug("Push==>" + "getPushToken");
                    getPushToken();
                }
            };

            // retry every 5 seconds until a token arrives; updatePushToken cancels the timer
            timer.schedule(task, new Date(), 5 * 1000L);
        }

        /**
         * Lets the app supply a token obtained elsewhere; it follows the same rules as a polled
         * token, including cancelling the timer.
         */
        public static void setPushToken(String pushToken){
            updatePushToken(pushToken);
        }

        /**
         * Empty tokens are ignored and leave the timer running. When logged out the token is only
         * stored. When logged in, a token that is new or differs from the stored one is stored and
         * setPushTokenToService gets the old value, which is empty the first time; an unchanged
         * token does nothing.
         */
        private static void updatePushToken(String pushToken) {
            if (!TextUtils.isEmpty(pushToken)) {

                if (timer != null) {
                    timer.cancel();
                }

                PrefStore prefStore = new PrefStore();
                int loginType = prefStore.getLoginType();
                if (loginType == 0) {
                    prefStore.setPushToken(pushToken);
                } else {
                    String oldPushToken = prefStore.getPushToken();

                    if (TextUtils.isEmpty(oldPushToken)) {

                        prefStore.setPushToken(pushToken);

                        setPushTokenToService(oldPushToken);
                    } else {
                        if (!pushToken.equals(oldPushToken)) {

                            prefStore.setPushToken(pushToken);

                            setPushTokenToService(oldPushToken);
                        }
                    }
                }
            }
        }

        /**
         * Topic names are mGameId plus "_all" or "_online", so they depend on init having set
         * mGameId; all three topic methods ignore the completion result and skip silently without
         * FirebaseMessaging.
         */
        public static void subscribeToAllTopic() {
            try {
                Class.forName("com.google.firebase.messaging.FirebaseMessaging");
            } catch (ClassNotFoundException e) {
                return;
            }

            FirebaseMessaging.getInstance().subscribeToTopic(mGameId + "_all")
                    .addOnCompleteListener(new OnCompleteListener<Void>() {

                        @Override
                        public void onComplete(Task<Void> task) {
                        }
                    });
        }

        /**
         * Joined after a successful auth-code login; unSubscribeToOnlineTopic undoes it on expiry,
         * kick or forbidden notices.
         */
        public static void subscribeToOnlineTopic() {
            try {
                Class.forName("com.google.firebase.messaging.FirebaseMessaging");
            } catch (ClassNotFoundException e) {
                return;
            }

            FirebaseMessaging.getInstance().subscribeToTopic(mGameId + "_online")
                    .addOnCompleteListener(new OnCompleteListener<Void>() {

                        @Override
                        public void onComplete(Task<Void> task) {
                        }
                    });
        }

        public static void unSubscribeToOnlineTopic() {
            try {
                Class.forName("com.google.firebase.messaging.FirebaseMessaging");
            } catch (ClassNotFoundException e) {
                return;
            }

            FirebaseMessaging.getInstance().unsubscribeFromTopic(mGameId + "_online")
                    .addOnCompleteListener(new OnCompleteListener<Void>() {

                        @Override
                        public void onComplete(Task<Void> task) {
                        }
                    });
        }

    /**
     * Order matters: the Application and device info are set first, then meta-data is read, and
     * game id, app id and app secret are required in that order; the first missing one ends init
     * with its own error and leaves isInit false. Only after isInit is set and a given callback
     * has heard SUCCEED does init start push-token polling, the config prefetch, the all-users
     * topic and AppsFlyer. A package lookup failure reports UNKNOWN with the exception message.
     */
    public static void init(Context context,TGInitCallback callback) {
        // Only makes sure the empty singleton exists; all state set below is static.
        getInstance();

        if (context == null) {
            if (callback != null) {
                callback.initComplete(TGResults.PARAMETER_ERROR);
            }
            return;
        }

        // Keeps the application context, so the static field never holds an Activity.
        if (context instanceof Application) {
            application = (Application) context;
        } else {
            application = (Application) context.getApplicationContext();
        }

        xVersion = InfinitySdkUtil.getVersionName(application);

        PrefStore prefStore = new PrefStore();
        // Device id and name go to PrefStore before the meta-data checks, so they are stored even
        // when init then fails.
        prefStore.setDeviceId(InfinitySdkUtil.getOrCreateDeviceId());
        prefStore.setDeviceName(InfinitySdkUtil.getDeviceName());

        try {
            ApplicationInfo appInfo = application.getPackageManager().getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
            // An app without meta-data gets an empty Bundle, so every getString returns null and
            // init stops at the game id check.
            if (appInfo.metaData == null) {
                appInfo.metaData = new Bundle();
            }
            mGameId = appInfo.metaData.getString("ttk_game_gameId");
            mChannel = appInfo.metaData.getString("ttk_game_channel");
            mAppId = appInfo.metaData.getString("ttk_game_appId");
            mBotimAppId = appInfo.metaData.getString("ttk_game_botim_clientId");
            mAppSecret = appInfo.metaData.getString("ttk_game_appSecret");
            mGoogleId = appInfo.metaData.getString("ttk_game_google_clientId");
            mTwitterConsumerKey = appInfo.metaData.getString("ttk_game_twitter_consumerKey");
            mTwitterConsumerSecret = appInfo.metaData.getString("ttk_game_twitter_consumerSecret");
            mAfDevKey = appInfo.metaData.getString("ttk_game_af_key");
            mTapjoyKey = appInfo.metaData.getString("ttk_game_tapjoy_key");

            // The channel must contain "ttk_"; every "ttk_" is removed and the rest, compared
            // case-insensitively, maps to a code string: "ttk_google" becomes "4" and "ttk_TTK"
            // becomes "1". Any other value, or none, becomes an empty string.
            if (!TextUtils.isEmpty(mChannel)) {
                if (mChannel.contains("ttk_")) {
                    mChannel = mChannel.replace("ttk_","");
                    if ("ttk".equals(mChannel.toLowerCase())) {
                        mChannel = "1";
                    } else if ("botim".equals(mChannel.toLowerCase())) {
                        mChannel = "2";
                    } else if ("huawei".equals(mChannel.toLowerCase())) {
                        mChannel = "3";
                    } else if ("google".equals(mChannel.toLowerCase())) {
                        mChannel = "4";
                    } else if ("vidmate".equals(mChannel.toLowerCase())) {
                        mChannel = "6";
                    } else if("khalaspay".equals(mChannel.toLowerCase())) {
                        mChannel = "7";
                    } else {
                        mChannel = "";
                    }
                } else {
                    mChannel = "";
                }
            } else {
                mChannel = "";
            }

            if (TextUtils.isEmpty(mGameId)) {
                if (callback != null) {
                    callback.initComplete(TGResults.GAMEID_INVALID);
                }
                return;
            } else {
                // replace drops every "ttk_", not just a leading one: "ttk_1001" becomes "1001".
                if (mGameId.contains("ttk_")) {
                    mGameId = mGameId.replace("ttk_","");
                }
            }

            if (TextUtils.isEmpty(mAppId)) {
                if (callback != null) {
                    callback.initComplete(TGResults.APPID_INVALID);
                }
                return;
            } else {
                if (mAppId.contains("ttk_")) {
                    mAppId = mAppId.replace("ttk_","");
                }
            }

            if (TextUtils.isEmpty(mAppSecret)) {
                if (callback != null) {
                    callback.initComplete(TGResults.APPSECRET_INVALID);
                }
                return;
            } else {
                if (mAppSecret.contains("ttk_")) {
                    mAppSecret = mAppSecret.replace("ttk_","");
                }
            }

            // Optional keys are only stripped; leaving them out is not an error here, and the
            // login methods that need them check for emptiness themselves.
            if(!TextUtils.isEmpty(mGoogleId)){
                if (mGoogleId.contains("ttk_")) {
                    mGoogleId = mGoogleId.replace("ttk_","");
                }
            }

            if (!TextUtils.isEmpty(mBotimAppId)){
                if (mBotimAppId.contains("ttk_")) {
                    mBotimAppId = mBotimAppId.replace("ttk_","");
                }
            }

            if (!TextUtils.isEmpty(mAfDevKey)){
                if (mAfDevKey.contains("ttk_")) {
                    mAfDevKey = mAfDevKey.replace("ttk_","");
                }
            }
            if (!TextUtils.isEmpty(mTapjoyKey)){
                if (mTapjoyKey.contains("ttk_")) {
                    mTapjoyKey = mTapjoyKey.replace("ttk_","");
                }
            }

            if (!TextUtils.isEmpty(mTwitterConsumerKey)){
                if (mTwitterConsumerKey.contains("ttk_")) {
                    mTwitterConsumerKey = mTwitterConsumerKey.replace("ttk_","");
                }
            }

            if (!TextUtils.isEmpty(mTwitterConsumerSecret)){
                if (mTwitterConsumerSecret.contains("ttk_")) {
                    mTwitterConsumerSecret = mTwitterConsumerSecret.replace("ttk_","");
                }
            }

            isInit = true;

            // initCallback is replaced only by a non-null callback, so a later init without one
            // keeps the earlier callback.
            if (callback != null) {
                TGameSDK.initCallback = callback;
                callback.initComplete(TGResults.SUCCEED);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.initComplete(TGResults.UNKNOWN(e.getMessage()));
            }
            return;
        }

        setPushTokenCofig();
        getAppConfig(null);
        subscribeToAllTopic();
        initAppsFlyer(application);
    }

    /**
     * Hands straight to PlatformPaymentManager, without the init, login or network guards the
     * other payment entry points run.
     */
    public static void createOrder(Activity activity, TGPaymentPlatform paymentPlatform, TGSkuDetails skuDetails, final TGOrderCallback callback) {
        new PlatformPaymentManager().createOrder(paymentPlatform,skuDetails,callback);
    }

    /**
     * Same direct hand-off as createOrder, for paying an existing order on the chosen platform.
     */
    public static void payment(Activity activity, TGPaymentPlatform paymentPlatform, OrderInfo orderInfo, TGPayResultCallback callback) {
        new PlatformPaymentManager().launchPayment(activity, paymentPlatform, orderInfo, callback);
    }

    /**
     * Checks init, then the stored login type, then network, each reported with a null user; only
     * then does AccountLogin fetch the user and answer callback.
     */
    public static void getUserInfo(Activity activity, final TGUserInfoCallback callback) {
        if (!TGameSDK.isInit) {
            if (callback != null) {
                callback.onResult(TGResults.NOT_INIT, null);
            }
            return;
        }

        PrefStore prefStore = new PrefStore();
        int loginType = prefStore.getLoginType();

        if (loginType == 0) {
            if (callback != null) {
                callback.onResult(TGResults.NOT_LOGIN, null);
            }
            return;
        }

        if (!NetworkUtils.isNetworkAvailable(application)) {
            if (callback != null) {
                callback.onResult(TGResults.NOT_NETWORK, null);
            }
            return;
        }

        new AccountLogin().fetchUserInfo(callback);
    }

    /**
     * 打印所有日志信息
     */
    public static void openLogInfo() {
        isShowLog = true;
    }

    /**
     * 关闭部分日志信息
     */
    public static void closeLogInfo() {
        isShowLog = false;
    }

    /**
     * Guards run in order: activity, init, login, network; AccountLogin.logout then performs the
     * sign-out and reports to callback.
     */
    public static void logout(Activity activity, TGResultCallback callback) {
        if (InfinitySdkUtil.isActivityGone(activity)) {
            if (callback != null) {
                callback.onResult(TGResults.PARAMETER_ERROR);
            }
            return;
        }

        if (!TGameSDK.isInit) {
            if (callback != null) {
                callback.onResult(TGResults.NOT_INIT);
            }
            return;
        }

        if (TGameSDK.getLoginType() == 0) {
            if (callback != null) {
                callback.onResult(TGResults.NOT_LOGIN);
            }
            return;
        }

        if (!NetworkUtils.isNetworkAvailable(application)) {
            if (callback != null) {
                callback.onResult(TGResults.NOT_NETWORK);
            }
            return;
        }

        new AccountLogin().logout(activity, callback);
    }

    /**
     * Guards stop at the first failure, in order: activity, SKU fields, init, login, forced
     * update, network. Only checkForceUpdate() == 2 blocks, so a config that has not loaded lets
     * payment through. The purchase itself is run by PaymentManager.
     */
    public static void paymentGoogle(Activity activity, TGSkuDetails skuDetails, final TGPayResultCallback callback) {
        if (InfinitySdkUtil.isActivityGone(activity)) {
            if (callback != null) {
                callback.onResult(TGResults.PARAMETER_ERROR, null);
            }
            return;
        }

        if (TextUtils.isEmpty(skuDetails.getSku()) || TextUtils.isEmpty("" + skuDetails.getPrice()) || TextUtils.isEmpty(skuDetails.getDescription())) {
            if (callback != null) {
                callback.onResult(TGResults.PARAMETER_ERROR, null);
            }
            return;
        }

        if (!TGameSDK.isInit) {
            if (callback != null) {
                callback.onResult(TGResults.NOT_INIT, null);
            }
            return;
        }

        if (TGameSDK.getLoginType() == 0) {
            if (callback != null) {
                callback.onResult(TGResults.NOT_LOGIN, null);
            }
            return;
        }

        if (TGameSDK.checkForceUpdate() == 2) {
            if (callback != null) {
                callback.onResult(TGResults.unforcedUpdate, null);
            }
            return;
        }

        if (!NetworkUtils.isNetworkAvailable(application)) {
            if (callback != null) {
                callback.onResult(TGResults.NOT_NETWORK, null);
            }
            return;
        }

        PaymentManager.getInstance().startPayment(activity,skuDetails,callback);
    }

    /**
     * Same guard order as the SkuDetails overload, but with a plain sku and description and run
     * through PayManager instead.
     */
    public static void paymentGoogle(final Activity activity,final String sku, final String desc, final TGPayResultCallback callback) {
        if (InfinitySdkUtil.isActivityGone(activity)) {
            if (callback != null) {
                callback.onResult(TGResults.PARAMETER_ERROR, null);
            }
            return;
        }

        if (TextUtils.isEmpty(sku) || TextUtils.isEmpty(desc)) {
            if (callback != null) {
                callback.onResult(TGResults.PARAMETER_ERROR, null);
            }
            return;
        }

        if (!TGameSDK.isInit) {
            if (callback != null) {
                callback.onResult(TGResults.NOT_INIT, null);
            }
            return;
        }

        if (TGameSDK.getLoginType() == 0) {
            if (callback != null) {
                callback.onResult(TGResults.NOT_LOGIN, null);
            }
            return;
        }

        if (TGameSDK.checkForceUpdate() == 2) {
            if (callback != null) {
                callback.onResult(TGResults.unforcedUpdate, null);
            }
            return;
        }

        if (!NetworkUtils.isNetworkAvailable(application)) {
            if (callback != null) {
                callback.onResult(TGResults.NOT_NETWORK, null);
            }
            return;
        }

        if (TextUtils.isEmpty(sku)) {
            if (callback != null) {
                callback.onResult(TGResults.PARAMETER_ERROR, null);
            }
            return;
        }

        PayManager.getInstance().startPay(activity, sku, desc, callback);
    }

    /**
     * Checks the order id, init, login and forced update; unlike the payment methods, no network
     * check runs before the request.
     */
    public static void orderQuery(final String orderId, final TGPayResultCallback payCallback) {
        if (TextUtils.isEmpty(orderId)) {
            if (payCallback != null) {
                payCallback.onResult(TGResults.PARAMETER_ERROR, null);
            }
            return;
        }

        if (!TGameSDK.isInit) {
            if (payCallback != null) {
                payCallback.onResult(TGResults.NOT_INIT, null);
            }
            return;
        }

        if (TGameSDK.getLoginType() == 0) {
            if (payCallback != null) {
                payCallback.onResult(TGResults.NOT_LOGIN, null);
            }
            return;
        }

        if (TGameSDK.checkForceUpdate() == 2) {
            if (payCallback != null) {
                payCallback.onResult(TGResults.unforcedUpdate, null);
            }
            return;
        }

        orderQueryApi(orderId, payCallback);
    }

    /**
     * Maps the server code to a result: 0 gives SUCCEED with the order; 922, 924 and 921 each wipe
     * the stored session before reporting; any other code is passed on as CUSTOM with the server
     * message. An unparsable body gives DATA_EXCEPTIONS and request failures pass their result
     * through unchanged.
     */
    private static void orderQueryApi(String orderId, final TGPayResultCallback payCallback) {
        Map<String, Object> params = new HashMap<>();
        params.put("orderId", orderId);

        new ApiClient().request(ApiUrls.getQueryOrderUrl(), params, new ApiClient.RequestListener() {

            @Override
            public void requestSuccess(String data) {
                OrderResponse response = OrderResponse.parseOrderResponse(data);
                if (response == null) {
                    if(payCallback != null){
                        payCallback.onResult(TGResults.DATA_EXCEPTIONS, null);
                    }
                    return;
                }

                // Created for every response, though only the session-wiping branches write to it.
                PrefStore prefStore = new PrefStore();
                if (response.getCode() == 0) {
                    if (payCallback != null) {
                        payCallback.onResult(TGResults.SUCCEED, response.getOrder());
                    }
                } else if (response.getCode() == 922) {
                    prefStore.setUserId("");
                    prefStore.setExpireTime(-1L);
                    prefStore.setAccessToken("");
                    prefStore.setRefreshToken("");
                    prefStore.setLoginType(0);

                    loginExpired();
                    if (payCallback != null) {
                        payCallback.onResult(TGResults.UNAUTHORIZE, null);
                    }
                } else if (response.getCode() == 924) {
                    prefStore.setUserId("");
                    prefStore.setExpireTime(-1L);
                    prefStore.setAccessToken("");
                    prefStore.setRefreshToken("");
                    prefStore.setLoginType(0);
                    accountKickedCallback();
                    if (payCallback != null) {
                        payCallback.onResult(TGResults.UNAUTHORIZE, null);
                    }
                } else if (response.getCode() == 921) {
                    prefStore.setUserId("");
                    prefStore.setExpireTime(-1L);
                    prefStore.setAccessToken("");
                    prefStore.setRefreshToken("");
                    prefStore.setLoginType(0);
                    String msg = response.getMessage();
                    if (!TextUtils.isEmpty(msg)) {
                        // Strips every backslash so escaped JSON parses; backslashes that were
                        // part of the text are removed too.
                        String messageJson = msg.replace("\\", "");
                        try {
                            JSONObject jsonObject = new JSONObject(messageJson);
                            long expired = 0;
                            String reason = null;
                            if (jsonObject.has("reason")) {
                                reason = jsonObject.getString("reason");
                            }

                            if (jsonObject.has("expired")) {
                                expired = jsonObject.getLong("expired");
                            }
                            forbiddenCallback(expired, reason);
                        } catch (JSONException e) {
                            Logger.logDebug("forbiddenCallback==JSONException=====" + e);
                            e.printStackTrace();
                        }
                    }

                    if (payCallback != null) {
                        payCallback.onResult(TGResults.FORBIDDEN, null);
                    }
                } else {
                    if (payCallback != null) {
                        payCallback.onResult(TGResults.CUSTOM(response.getCode(), response.getMessage()), null);
                    }
                }
            }

            @Override
            public void requestFailure(TGResult result) {
                if(payCallback != null){
                    payCallback.onResult(result, null);
                }
            }
        });
    }

    /**
     * The callback is not passed to TGPaymentMethodActivity; it waits in mPayCallback, so a second
     * call before the first finishes replaces it. Apart from passing 0 as the activity's second
     * argument, this is identical to paymentXsolla.
     */
    public static void paymentPayBy(final Activity activity,final String skuId, final String currency, String desc, final TGPayResultCallback callback) {
        if (InfinitySdkUtil.isActivityGone(activity)) {
            if (callback != null) {
                callback.onResult(TGResults.PARAMETER_ERROR, null);
            }
            return;
        }

        if (TextUtils.isEmpty(skuId)) {
            if (callback != null) {
                callback.onResult(TGResults.PARAMETER_ERROR, null);
            }
            return;
        }

        if (!TGameSDK.isInit) {
            if (callback != null) {
                callback.onResult(TGResults.NOT_INIT, null);
            }
            return;
        }

        if (TGameSDK.getLoginType() == 0) {
            if (callback != null) {
                callback.onResult(TGResults.NOT_LOGIN, null);
            }
            return;
        }

        if (TGameSDK.checkForceUpdate() == 2) {
            if (callback != null) {
                callback.onResult(TGResults.unforcedUpdate, null);
            }
            return;
        }

        if (!NetworkUtils.isNetworkAvailable(application)) {
            if (callback != null) {
                callback.onResult(TGResults.NOT_NETWORK, null);
            }
            return;
        }

        if (TextUtils.isEmpty(skuId)) {
            if (callback != null) {
                callback.onResult(TGResults.PARAMETER_ERROR, null);
            }
            return;
        }
        TGameSDK.mPayCallback = callback;

        TGPaymentMethodActivity.start(activity, 0, skuId, currency, desc);
    }

    /**
     * Same guards and hand-off as paymentPayBy, passing 1 instead of 0 as
     * TGPaymentMethodActivity's second argument.
     */
    public static void paymentXsolla(final Activity activity,final String skuId, final String currency, String desc, final TGPayResultCallback callback) {
        if (InfinitySdkUtil.isActivityGone(activity)) {
            if (callback != null) {
                callback.onResult(TGResults.PARAMETER_ERROR, null);
            }
            return;
        }

        if (TextUtils.isEmpty(skuId)) {
            if (callback != null) {
                callback.onResult(TGResults.PARAMETER_ERROR, null);
            }
            return;
        }

        if (!TGameSDK.isInit) {
            if (callback != null) {
                callback.onResult(TGResults.NOT_INIT, null);
            }
            return;
        }

        if (TGameSDK.getLoginType() == 0) {
            if (callback != null) {
                callback.onResult(TGResults.NOT_LOGIN, null);
            }
            return;
        }

        if (TGameSDK.checkForceUpdate() == 2) {
            if (callback != null) {
                callback.onResult(TGResults.unforcedUpdate, null);
            }
            return;
        }

        if (!NetworkUtils.isNetworkAvailable(application)) {
            if (callback != null) {
                callback.onResult(TGResults.NOT_NETWORK, null);
            }
            return;
        }

        if (TextUtils.isEmpty(skuId)) {
            if (callback != null) {
                callback.onResult(TGResults.PARAMETER_ERROR, null);
            }
            return;
        }
        TGameSDK.mPayCallback = callback;

        TGPaymentMethodActivity.start(activity, 1, skuId, currency, desc);
    }

    /**
     * Reads PrefStore on every call, so session wipes by accountKicked or orderQueryApi show at
     * once; the guards treat 0 as not logged in. The Activity overload returns the same stored
     * value.
     */
    public static int getLoginType() {
        return new PrefStore().getLoginType();
    }
    public static int getLoginType(Activity activity) {
        return new PrefStore().getLoginType();
    }

    /**
     * Answers from the cached config only and never fetches; before a config has loaded it reports
     * getCofigFail.
     */
    public static void checkVersionUpdate(final TGVersionUpdateCallback callback) {
        if (!TGameSDK.isInit) {
            if (callback != null) {
                callback.onResult(TGResults.NOT_INIT, null);
            }
            return;
        }
        if (TGameSDK.mConfig != null) {
            AppConfig config = TGameSDK.mConfig;
            VersionInfo versionInfo = new VersionInfo();
            versionInfo.setVersionCode(config.getLastBuild());
            versionInfo.setForceUpdate(config.isForceUpdate());
            versionInfo.setVersionName(config.getLastVersion());
            versionInfo.setVersionInfo(config.getVersionInfo());

            callback.onResult(TGResults.SUCCEED, versionInfo);
        } else {
            if (callback != null) {
                callback.onResult(TGResults.getCofigFail, null);
            }
        }
    }

    /**
     * The Facebook classes are probed by reflection, so apps built without that SDK get
     * NOT_SUPPORTED_FACEBOOK_LOGIN. The callback is parked in mFacebookLoginCallback rather than
     * passed in the intent, so a second call before the first finishes replaces it.
     */
    public static void facebookLogin(final Activity activity, final TGUserInfoCallback callback) {
        if (!TGameSDK.isInit) {
            if (callback != null) {
                callback.onResult(TGResults.NOT_INIT, null);
            }
            return;
        }

        if (InfinitySdkUtil.isActivityGone(activity)) {
            if (callback != null) {
                callback.onResult(TGResults.PARAMETER_ERROR, null);
            }
            return;
        }

        if (!NetworkUtils.isNetworkAvailable(application)) {
            if (callback != null) {
                callback.onResult(TGResults.NOT_NETWORK, null);
            }
            return;
        }

        try {
            Class.forName("com.facebook.CallbackManager");
            Class.forName("com.facebook.login.LoginManager");
        } catch (ClassNotFoundException e) {
            if (callback != null) {
                callback.onResult(TGResults.NOT_SUPPORTED_FACEBOOK_LOGIN, null);
            }
            return;
        }

        TGameSDK.mFacebookLoginCallback = callback;
        Intent intent = new Intent(activity, TGFacebookLoginActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Same parking pattern with mShareFacebookCallback; no login is required, but a forced update
     * blocks it.
     */
    public static void shareToFacebook(Activity activity,TGResultCallback callback) {
        if (InfinitySdkUtil.isActivityGone(activity)) {
            if (callback != null) {
                callback.onResult(TGResults.PARAMETER_ERROR);
            }
            return;
        }

        if (!TGameSDK.isInit) {
            if (callback != null) {
                callback.onResult(TGResults.NOT_INIT);
            }
            return;
        }

        if (TGameSDK.checkForceUpdate() == 2) {
            if (callback != null) {
                callback.onResult(TGResults.unforcedUpdate);
            }
            return;
        }

        if (!NetworkUtils.isNetworkAvailable(activity)) {
            if (callback != null) {
                callback.onResult(TGResults.NOT_NETWORK);
            }
            return;
        }

        TGameSDK.mShareFacebookCallback = callback;
        Intent intent = new Intent(activity, TGFacebookShareActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Scans installed packages for the one InfinitySdkUtil.getPackageForEnv returns and gives its
     * versionCode, or -1 when it is absent; botimLogin compares this with the config's minimum
     * version.
     */
    public static int getBotimClientVersionCode(Activity activity) {
        List<PackageInfo> packageInfos = activity.getPackageManager().getInstalledPackages(0);
        for (PackageInfo packageInfo : packageInfos) {
            String botimPackageName = InfinitySdkUtil.getPackageForEnv();
            if (botimPackageName.equals(packageInfo.packageName)) {
                return packageInfo.versionCode;
            }
        }
        return -1;
    }

    /**
     * Same scan as getBotimClientVersionCode, for the package getClientPackageName returns.
     */
    public static int getClientVersionCode(Activity activity) {
        List<PackageInfo> packageInfos = activity.getPackageManager().getInstalledPackages(0);
        for (PackageInfo packageInfo : packageInfos) {
            String clientPackageName = InfinitySdkUtil.getClientPackageName();
            if (clientPackageName.equals(packageInfo.packageName)) {
                return packageInfo.versionCode;
            }
        }
        return -1;
    }

    /**
     * Only a stored login type of 7 may share; any other non-zero type gets
     * NO_PERMISSION_TO_CAL_THIS_API. The callback is kept in mShareCallback as well as handed to
     * ShareManager, so share(Intent) can report the outcome when the other app returns.
     */
    public static void shareToBotimApp(Activity activity, ShareObject shareObject,TGResultCallback callback) {
        if (InfinitySdkUtil.isActivityGone(activity)) {
            if (callback != null) {
                callback.onResult(TGResults.PARAMETER_ERROR);
            }
            return;
        }
        if (shareObject == null) {
            if (callback != null) {
                callback.onResult(TGResults.PARAMETER_ERROR);
            }
            return;
        }
        if (!TGameSDK.isInit) {
            if (callback != null) {
                callback.onResult(TGResults.NOT_INIT);
            }
            return;
        }

        int loginType = TGameSDK.getLoginType();
        if (loginType == 0) {
            if (callback != null) {
                callback.onResult(TGResults.NOT_LOGIN);
            }
            return;
        }
        if (loginType != 7) {
            if (callback != null) {
                callback.onResult(TGResults.NO_PERMISSION_TO_CAL_THIS_API);
            }
            return;
        }

        if (TGameSDK.checkForceUpdate() == 2) {
            if (callback != null) {
                callback.onResult(TGResults.unforcedUpdate);
            }
            return;
        }

        if (!NetworkUtils.isNetworkAvailable(activity)) {
            if (callback != null) {
                callback.onResult(TGResults.NOT_NETWORK);
            }
            return;
        }

        TGameSDK.mShareCallback = callback;

        new ShareManager().shareWithActivity(activity,mAppId,shareObject,TGameSDK.mShareCallback);
    }

    /**
     * Reports the share outcome once and clears mShareCallback: a result query parameter read as
     * true gives SUCCEED, false or missing gives UNKNOWN, and a null intent or one without data
     * gives SHARE_FAILED. getBooleanQueryParameter reads "false" and "0" as false and any other
     * present value as true.
     */
    public static void share(Intent intent) {
        if (intent == null) {
            if (TGameSDK.mShareCallback != null) {
                TGameSDK.mShareCallback.onResult(TGResults.SHARE_FAILED);
                TGameSDK.mShareCallback = null;
            }
            return;
        }

        Uri data = intent.getData();
        if (data != null) {
            if (data.getBooleanQueryParameter("result", false)) {
                if (TGameSDK.mShareCallback != null) {
                    TGameSDK.mShareCallback.onResult(TGResults.SUCCEED);
                    TGameSDK.mShareCallback =null;
                }
            } else {
                if (TGameSDK.mShareCallback != null) {
                    TGameSDK.mShareCallback.onResult(TGResults.UNKNOWN);
                    TGameSDK.mShareCallback =null;
                }
            }
        } else {
            if (TGameSDK.mShareCallback != null) {
                TGameSDK.mShareCallback.onResult(TGResults.SHARE_FAILED);
                TGameSDK.mShareCallback = null;
            }
        }
    }

    /**
     * Guest login sends the channel code from init; no callback is parked, AccountLogin answers
     * callback directly.
     */
    public static void guestLogin(Activity activity, TGUserInfoCallback callback) {
        if (InfinitySdkUtil.isActivityGone(activity)) {
            if (callback != null) {
                callback.onResult(TGResults.PARAMETER_ERROR, null);
            }
            return;
        }

        if (!TGameSDK.isInit) {
            if (callback != null) {
                callback.onResult(TGResults.NOT_INIT, null);
            }
            return;
        }

        if (!NetworkUtils.isNetworkAvailable(activity)) {
            if (callback != null) {
                callback.onResult(TGResults.NOT_NETWORK, null);
            }
            return;
        }

        new AccountLogin().loginAsGuest(mChannel,callback);
    }

    /**
     * Opens the auth URL built from the app id, state and a grant Uri; setPackage limits the
     * intent to the client package, and NEW_TASK starts it in its own task. Every failure path
     * reports UNKNOWN to mBotimLoginCallback and clears it, so the caller hears exactly once.
     */
    private static void authByBotimClient(Activity activity,String botimAppId, String state) {
        if (InfinitySdkUtil.isActivityGone(activity)) {
            if (TGameSDK.mBotimLoginCallback != null) {
                TGameSDK.mBotimLoginCallback.onResult(TGResults.UNKNOWN,null);
                TGameSDK.mBotimLoginCallback = null;
            }
            return;
        }

        try {
            Intent intent = new Intent();
            String uri = InfinitySdkUtil.buildAuthUrl(botimAppId, state,InfinitySdkUtil.buildGrantUri(activity));
            if (TextUtils.isEmpty(uri)) {
                if (TGameSDK.mBotimLoginCallback != null) {
                    TGameSDK.mBotimLoginCallback.onResult(TGResults.UNKNOWN,null);
                    TGameSDK.mBotimLoginCallback = null;
                }
                return;
            }
            Logger.logDebug("==url====" + uri);
            intent.setData(Uri.parse(uri));
            intent.setPackage(InfinitySdkUtil.getPackageForEnv());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            if (TGameSDK.mBotimLoginCallback != null) {
                TGameSDK.mBotimLoginCallback.onResult(TGResults.UNKNOWN("No Activity found to handle Intent"),null);
                TGameSDK.mBotimLoginCallback = null;
            }
        }
    }

    /**
     * Store listing that downBotimApp falls back to when no package name is given.
     */
    private static final String BOTIM_PACKAGE_NAME = "im.thebot.messenger";
    private static final String CHANNEL_TTK = "";

    /**
     * Tries to open a store page for the package, then reports NOT_SUPPORTED_BOTIM_LOGIN to
     * callback whether or not the page opened.
     */
    public static void downBotimApp(Activity activity, String packageName, TGUserInfoCallback callback) {
        try {
            Uri uri = null;
            if (TextUtils.isEmpty(packageName)) {
                uri = Uri.parse("market://details?id=" + BOTIM_PACKAGE_NAME);
            } else {
                uri = Uri.parse("market://details?id=" + packageName);
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setPackage("play.google.com");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (Exception e) {
            // the store could not be opened; the callback below still reports the result
        }

        if (callback != null) {
            callback.onResult(TGResults.NOT_SUPPORTED_BOTIM_LOGIN,null);
        }
    }

    /**
     * Needs mBotimAppId, init and network, then the app config. The auth round starts only when
     * the client package is installed, the config's app limit allows Android login (a non-zero
     * value) and the installed version is at least the configured minimum; each failed condition
     * sends the user to the store via downBotimApp. A config failure is passed through.
     */
    public static void botimLogin(final Activity activity, final TGUserInfoCallback callback) {
        if (InfinitySdkUtil.isActivityGone(activity)) {
            if (callback != null) {
                callback.onResult(TGResults.PARAMETER_ERROR, null);
            }
            return;
        }

        if (TextUtils.isEmpty(mBotimAppId)) {
            if (callback != null) {
                callback.onResult(TGResults.BOTIM_CLIENT_ID_INVALID,null);
            }
            return;
        }

        if (!TGameSDK.isInit) {
            if (callback != null) {
                callback.onResult(TGResults.NOT_INIT,null);
            }
            return;
        }

        if (!NetworkUtils.isNetworkAvailable(activity)) {
            if (callback != null) {
                callback.onResult(TGResults.NOT_NETWORK,null);
            }
            return;
        }


        // Stored before the config fetch so authByBotimClient and botimAuthLogin can report to it
        // later.
        mBotimLoginCallback = callback;
        getAppConfig(new AppConfigCallback() {
            @Override
            public void onComplete(TGResult result, AppConfig config) {
                if (result.isSuccessful()) {
                    if (InfinitySdkUtil.isPackageInstalled(activity,InfinitySdkUtil.getPackageForEnv())) {
                        if (mConfig != null && mConfig.getAppLimit() != null && mConfig.getAppLimit().getAndroidLogin() != 0) {
                            if (getBotimClientVersionCode(activity) >= mConfig.getAppLimit().getMinBotImVersion()) {
                                // A fresh random state per attempt; only the newest one is
                                // accepted by botimAuthLogin.
                                mBotimState = UUID.randomUUID().toString();
                                authByBotimClient(activity, TGameSDK.mBotimAppId, mBotimState);
                            } else {
                                downBotimApp(activity,CHANNEL_TTK,callback);
                            }
                        } else {
                            downBotimApp(activity,CHANNEL_TTK,callback);
                        }
                    } else {
                        downBotimApp(activity,CHANNEL_TTK,callback);
                    }
                } else {
                    if (callback != null) {
                        callback.onResult(result,null);
                    }
                }
            }
        });
    }

    /**
     * Handles the redirect back from the client app. Login continues only when result is "approve"
     * and the returned state equals mBotimState; the state is cleared on the first match, so
     * replaying the same redirect fails. Anything else reports AUTHORIZE_FAILED and clears the
     * callback.
     */
    public static void botimAuthLogin(Intent intent) {
        if (intent == null) {
            if (TGameSDK.mBotimLoginCallback != null) {
                TGameSDK.mBotimLoginCallback.onResult(TGResults.AUTHORIZE_FAILED, null);
                TGameSDK.mBotimLoginCallback = null;
            }
            return;
        }

        Uri data = intent.getData();
        Logger.logDebug("======uri========" + data);
        if (data != null) {
            String code = data.getQueryParameter("code");
            String authResult = data.getQueryParameter("result");
            if (!TextUtils.isEmpty(authResult)) {
                if ("approve".equals(authResult) && mBotimState != null && mBotimState.equals(data.getQueryParameter("state"))) {
                    mBotimState = null;
                    botimAuthLoginApi(code, TGameSDK.mBotimLoginCallback);
                    return;
                }
            }
        }

        if (TGameSDK.mBotimLoginCallback != null) {
            TGameSDK.mBotimLoginCallback.onResult(TGResults.AUTHORIZE_FAILED, null);
            TGameSDK.mBotimLoginCallback = null;
        }
    }

    /**
     * Exchanges the code for a session through AccountLogin. On success the caller gets SUCCEED,
     * the stored inviter is blanked and the online topic is joined, though these last two steps
     * run only while a callback is registered. A failed exchange gives UNKNOWN; an empty code
     * gives AUTHORIZE_FAILED without any request.
     */
    public static void botimAuthLoginApi(String code, TGUserInfoCallback callback) {
        TGameSDK.mBotimLoginCallback = callback;
        final PrefStore prefStore = new PrefStore();
        String deviceId = prefStore.getDeviceId();

        if (!TextUtils.isEmpty(code)) {
            new AccountLogin().loginWithBotimAuthCode(mChannel,code, deviceId,new TGUserInfoCallback() {
                @Override
                public void onResult(TGResult result, TGUserInfo userInfo) {
                    if (result.isSuccessful()) {
                        if (TGameSDK.mBotimLoginCallback != null) {
                            TGameSDK.mBotimLoginCallback.onResult(TGResults.SUCCEED, userInfo);
                            TGameSDK.mBotimLoginCallback = null;

                            prefStore.setInviterId("");

                            subscribeToOnlineTopic();
                        }
                    } else {
                        if (TGameSDK.mBotimLoginCallback != null) {
                            TGameSDK.mBotimLoginCallback.onResult(TGResults.UNKNOWN,null);
                            TGameSDK.mBotimLoginCallback = null;
                        }
                    }
                }
            });
        } else {
            if (TGameSDK.mBotimLoginCallback != null) {
                TGameSDK.mBotimLoginCallback.onResult(TGResults.AUTHORIZE_FAILED, null);
                TGameSDK.mBotimLoginCallback = null;
            }
        }
    }

    /**
     * Same exchange and side effects as botimAuthLoginApi for codes from the web login, reporting
     * to the mClientLoginCallback that webLogin set.
     */
    public static void authLogin(String code) {
        if (!TextUtils.isEmpty(code)) {
            final PrefStore prefStore = new PrefStore();
            new AccountLogin().loginWithAuthCode(mChannel, code, prefStore.getDeviceId(), new TGUserInfoCallback() {
                @Override
                public void onResult(TGResult result, TGUserInfo userInfo) {
                    if (result.isSuccessful()) {
                        if (TGameSDK.mClientLoginCallback != null) {
                            TGameSDK.mClientLoginCallback.onResult(TGResults.SUCCEED, userInfo);
                            TGameSDK.mClientLoginCallback = null;

                            prefStore.setInviterId("");

                            subscribeToOnlineTopic();
                        }
                    } else {
                        if (TGameSDK.mClientLoginCallback != null) {
                            TGameSDK.mClientLoginCallback.onResult(TGResults.UNKNOWN, null);
                            TGameSDK.mClientLoginCallback = null;
                        }
                    }
                }
            });
        } else {
            if (TGameSDK.mClientLoginCallback != null) {
                TGameSDK.mClientLoginCallback.onResult(TGResults.AUTHORIZE_FAILED, null);
                TGameSDK.mClientLoginCallback = null;
            }
        }
    }

    /**
     * Checks only the activity and init before parking the callback in mClientLoginCallback and
     * starting TGWebLoginActivity; no network check runs here.
     */
    public static void webLogin(final Activity activity, final TGUserInfoCallback callback) {
        if (InfinitySdkUtil.isActivityGone(activity)) {
            if (callback != null) {
                callback.onResult(TGResults.PARAMETER_ERROR, null);
            }
            return;
        }

        if (!TGameSDK.isInit) {
            if (callback != null) {
                callback.onResult(TGResults.NOT_INIT, null);
            }
            return;
        }

        TGameSDK.mClientLoginCallback = callback;
        Intent intent = new Intent(activity, TGWebLoginActivity.class);
        activity.startActivity(intent);
    }

    /**
     * After init, activity and network checks, the Google Sign-In classes are probed and mGoogleId
     * is required. The client is built once with an ID token request for mGoogleId and reused,
     * then TGGoogleLoginActivity starts with the callback parked in mGoogleLoginCallback.
     */
    public static void googleLogin(Activity activity, TGUserInfoCallback callback) {
        if (!TGameSDK.isInit) {
            if (callback != null) {
                callback.onResult(TGResults.NOT_INIT, null);
            }
            return;
        }

        if (InfinitySdkUtil.isActivityGone(activity)) {
            if (callback != null) {
                callback.onResult(TGResults.PARAMETER_ERROR, null);
            }
            return;
        }

        if (!NetworkUtils.isNetworkAvailable(application)) {
            if (callback != null) {
                callback.onResult(TGResults.NOT_NETWORK, null);
            }
            return;
        }

        try {
            Class.forName("com.google.android.gms.auth.api.signin.GoogleSignInOptions");
            Class.forName("com.google.android.gms.auth.api.signin.GoogleSignIn");
        } catch (ClassNotFoundException e) {
            if (callback != null) {
                callback.onResult(TGResults.NOT_SUPPORTED_GOOGLE_LOGIN, null);
            }
            return;
        }

        if (TextUtils.isEmpty(mGoogleId)) {
            if (callback != null) {
                callback.onResult(TGResults.GOOGLE_CLIENT_ID_INVALID, null);
            }
            return;
        }

        mGoogleLoginCallback = callback;
        if (googleSignInClient == null) {
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(mGoogleId)
                    .build();
            googleSignInClient = GoogleSignIn.getClient(activity, gso);
        }
        Intent intent = new Intent(activity, TGGoogleLoginActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Checks run in order: init, network, activity, Twitter library, consumer key, consumer
     * secret; the first failure ends the call with its own result code.
     */
    public static void twitterLogin(final Activity activity, final TGUserInfoCallback callback) {
        if (!TGameSDK.isInit) {
            if (callback != null) {
                callback.onResult(TGResults.NOT_INIT, null);
            }
            return;
        }

        if (!NetworkUtils.isNetworkAvailable(application)) {
            if (callback != null) {
                callback.onResult(TGResults.NOT_NETWORK, null);
            }
            return;
        }

        if (InfinitySdkUtil.isActivityGone(activity)) {
            if (callback != null) {
                callback.onResult(TGResults.PARAMETER_ERROR, null);
            }
            return;
        }

        try {
            Class.forName("com.twitter.sdk.android.core.Twitter");
        } catch (ClassNotFoundException e) {
            if (callback != null) {
                callback.onResult(TGResults.NOT_SUPPORTED_TWITTER_LOGIN, null);
            }
            return;
        }

        if (TextUtils.isEmpty(mTwitterConsumerKey)) {
            if (callback != null) {
                callback.onResult(TGResults.TWITTER_CONSUMEKEY_INVALID, null);
            }
            return;
        }

        if (TextUtils.isEmpty(mTwitterConsumerSecret)) {
            if (callback != null) {
                callback.onResult(TGResults.TWITTER_CONSUMESECRET_INVALID, null);
            }
            return;
        }

        mTwitterLoginCallback = callback;
        Intent intent = new Intent(activity, TGTwitterLoginActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Skips when no dev key was configured or the AppsFlyer classes are missing. The conversion
     * listener only logs attribution data and changes no state in this class.
     */
    private static void initAppsFlyer(final Application application) {
        if(mAfDevKey == null){
            return;
        }

        try {
            Class.forName("com.appsflyer.AppsFlyerConversionListener");
            Class.forName("com.appsflyer.AppsFlyerLib");
        } catch (ClassNotFoundException e) {
            return;
        }


        final AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {

            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                for (String attrName : conversionData.keySet())
                    Logger.logDebug("AppsFlyer==>attribute: " + attrName + " = " + conversionData.get(attrName));
            }

            @Override
            public void onConversionDataFail(String errorMessage) {
                Logger.logDebug("AppsFlyer==>error getting conversion data: " + errorMessage);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> conversionData) {
                for (String attrName : conversionData.keySet()) {
                    Logger.logDebug("AppsFlyer==>attribute: " + attrName + " = " + conversionData.get(attrName));
                }
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                Logger.logDebug("AppsFlyer==>error onAttributionFailure : " + errorMessage);
            }
        };

        AppsFlyerLib.getInstance().init(mAfDevKey, conversionListener, application);
        AppsFlyerLib.getInstance().startTracking(application);
    }

    /**
     * Uses the cached or freshly fetched config and opens the agreement page from its URL; an
     * empty URL gives UNKNOWN and a config failure passes its result on.
     */
    public static void openPrivacyPolicyAndUserAgreement(final Activity activity, final TGResultCallback callback) {
        if (!TGameSDK.isInit) {
            return;
        }

        if (InfinitySdkUtil.isActivityGone(activity)) {
            if (callback != null) {
                callback.onResult(TGResults.PARAMETER_ERROR);
            }
            return;
        }

        if (!NetworkUtils.isNetworkAvailable(activity)) {
            if (callback != null) {
                callback.onResult(TGResults.NOT_NETWORK);
            }
            return;
        }

        getAppConfig(new AppConfigCallback() {
            @Override
            public void onComplete(TGResult result, AppConfig config) {
                if (result.isSuccessful()) {
                    if (!TextUtils.isEmpty(mConfig.getAgreementUrl())) {
                        showAgreementDialog(activity,mConfig.getAgreementUrl(), callback);
                    } else {
                        if (callback != null) {
                            callback.onResult(TGResults.UNKNOWN);
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onResult(result);
                    }
                }
            }
        });
    }

    /**
     * The callback goes into agreementCallback before TGAgreementActivity starts with the URL as
     * its "url" extra; a gone activity reports UNKNOWN at once.
     */
    public static void showAgreementDialog(Activity activity, String url, TGResultCallback callback) {
        if (!NetworkUtils.isNetworkAvailable(application)) {
            if (callback != null) {
                callback.onResult(TGResults.NOT_NETWORK);
            }
            return;
        }

        agreementCallback = callback;

        if (!InfinitySdkUtil.isActivityGone(activity)) {
            Intent intent = new Intent(activity, TGAgreementActivity.class);
            intent.putExtra("url", url);
            activity.startActivity(intent);
        } else {
            if (callback != null) {
                callback.onResult(TGResults.UNKNOWN);
            }
        }
    }

    /**
     * Reads messengerSerAcc from the config's customer-service JSON and opens that account in the
     * Messenger app when com.facebook.orca is installed, otherwise on the Facebook website.
     * NEW_TASK is required because context need not be an Activity. Nothing is reported back: an
     * empty account, a config failure or a JSON error just ends the call.
     */
    public static void customerService(final Context context) {
        getAppConfig(new AppConfigCallback() {
            @Override
            public void onComplete(TGResult result, AppConfig config) {
                if (result.isSuccessful()) {
                    try {
                        String customerService = config.getCustomerServiceAccount();
                        JSONObject jsonObject = new JSONObject(customerService);
                        String messengerSerAcc = jsonObject.optString("messengerSerAcc");
                        if (TextUtils.isEmpty(messengerSerAcc)) {
                            return;
                        }

                        Uri baseUri = Uri.parse("fb-messenger://user/" + messengerSerAcc);
                        if (!InfinitySdkUtil.isPackageInstalled(context, "com.facebook.orca")) {
                            baseUri = Uri.parse("https://www.facebook.com/" + messengerSerAcc);
                        }
                        Intent messengerIntent = new Intent(Intent.ACTION_VIEW, baseUri);
                        messengerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(messengerIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Requires init, a stored login type of exactly 7 and no forced update, the same permission
     * rule as the other ShareManager calls.
     */
    public static void getBotimFriendsList(Activity activity,TGBotimFriendsCallback callback) {
        if (!TGameSDK.isInit) {
            if (callback != null) {
                callback.onResult(TGResults.NOT_INIT, null);
            }
            return;
        }
        int loginType = TGameSDK.getLoginType();
        if (loginType == 0) {
            if (callback != null) {
                callback.onResult(TGResults.NOT_LOGIN, null);
            }
            return;
        }
        if (loginType != 7) {
            if (callback != null) {
                callback.onResult(TGResults.NO_PERMISSION_TO_CAL_THIS_API, null);
            }
            return;
        }

        if (TGameSDK.checkForceUpdate() == 2) {
            if (callback != null) {
                callback.onResult(TGResults.unforcedUpdate, null);
            }
            return;
        }

        new ShareManager().getBotimFriends(callback);
    }

    /**
     * Only a stored login type of 2 passes the permission check here and in getPlayingFriendsList.
     */
    public static void getFriendsList(final Activity activity, final TGFriendsCallback callback) {
        if (!TGameSDK.isInit) {
            if (callback != null) {
                callback.onResult(TGResults.NOT_INIT, null);
            }
            return;
        }
        int loginType = TGameSDK.getLoginType();
        if (loginType == 0) {
            if (callback != null) {
                callback.onResult(TGResults.NOT_LOGIN, null);
            }
            return;
        }
        if (loginType != 2) {
            if (callback != null) {
                callback.onResult(TGResults.NO_PERMISSION_TO_CAL_THIS_API, null);
            }
            return;
        }

        if (TGameSDK.checkForceUpdate() == 2) {
            if (callback != null) {
                callback.onResult(TGResults.unforcedUpdate, null);
            }
        }
    }

    /**
     * Same guards as getBotimFriendsList, then ShareManager fetches the friends currently playing.
     */
    public static void getBotimPlayingFriendsList(Activity activity,TGBotimPlayingFriendsCallback callback) {
        if (!TGameSDK.isInit) {
            if (callback != null) {
                callback.onResult(TGResults.NOT_INIT, null);
            }
            return;
        }
        int loginType = TGameSDK.getLoginType();
        if (loginType == 0) {
            if (callback != null) {
                callback.onResult(TGResults.NOT_LOGIN, null);
            }
            return;
        }
        if (loginType != 7) {
            if (callback != null) {
                callback.onResult(TGResults.NO_PERMISSION_TO_CAL_THIS_API, null);
            }
            return;
        }

        if (TGameSDK.checkForceUpdate() == 2) {
            if (callback != null) {
                callback.onResult(TGResults.unforcedUpdate, null);
            }
            return;
        }

        new ShareManager().getBotimPlayingFriends(callback);
    }


    public static void getPlayingFriendsList(final Activity activity, final TGPlayingFriendsCallback callback) {
        if (!TGameSDK.isInit) {
            if (callback != null) {
                callback.onResult(TGResults.NOT_INIT, null);
            }
            return;
        }
        int loginType = TGameSDK.getLoginType();
        if (loginType == 0) {
            if (callback != null) {
                callback.onResult(TGResults.NOT_LOGIN, null);
            }
            return;
        }
        if (loginType != 2) {
            if (callback != null) {
                callback.onResult(TGResults.NO_PERMISSION_TO_CAL_THIS_API, null);
            }
            return;
        }

        if (TGameSDK.checkForceUpdate() == 2) {
            if (callback != null) {
                callback.onResult(TGResults.unforcedUpdate, null);
            }
        }
    }

    /**
     * Three outcomes: null before init, empty before a config has loaded, otherwise the config's
     * prefix; it never starts a fetch.
     */
    public static String getImgUrlPrefix() {
        if (!TGameSDK.isInit) {
            return null;
        }
        if(TGameSDK.mConfig != null) {
            return TGameSDK.mConfig.getImgUrlPrefix();
        }
        return "";
    }

    /**
     * After the init check, AccountLogin.ensureValidToken supplies the token to callback.
     */
    public static void getAvailableAccessToken(final TGAvailableTokenCallback callback) {
        if (!TGameSDK.isInit) {
            if (callback != null) {
                callback.onResult(TGResults.NOT_INIT, null);
            }
            return;
        }

        new AccountLogin().ensureValidToken(callback);
    }

    /**
     * Picks a payment platform from the config's method list: no payment config or an empty list
     * selects GOOGLE_PAY, more than one entry shows PaymentMethodDialog for the user to choose,
     * and a single entry maps "payBy", "xsolla" or "google" to its platform. A single unknown name
     * or a config failure leaves the callback uncalled. No init or login check runs first.
     */
    public static void paymentByCashier(final Activity activity,final TGCashierCallback callback) {
        TGameSDK.getAppConfig(new AppConfigCallback() {
            @Override
            public void onComplete(TGResult result, AppConfig config) {
                if (result.isSuccessful()) {
                    AppConfig.PaymentConfig paymentConfig = config.getPayment();
                    if (paymentConfig == null) {
                        if (callback != null) {
                            callback.onSelectPayment(TGPaymentPlatform.GOOGLE_PAY);
                        }
                        return;
                    }
                    final List<String> methods = paymentConfig.getMethods();
                    if (methods == null || methods.isEmpty()) {
                        if (callback != null) {
                            callback.onSelectPayment(TGPaymentPlatform.GOOGLE_PAY);
                        }
                    } else {
                        if (methods.size() > 1) {
                            PaymentMethodDialog paymentMethodDialog = new PaymentMethodDialog(activity, methods);
                            paymentMethodDialog.setCashierCallback(callback);
                            paymentMethodDialog.show();
                        } else {

                            String method = methods.get(0);
                            switch (method) {
                                case "payBy": {
                                    if (callback != null) {
                                        callback.onSelectPayment(TGPaymentPlatform.PAY_BY);
                                    }
                                    break;
                                }
                                case "xsolla": {
                                    if (callback != null) {
                                        callback.onSelectPayment(TGPaymentPlatform.XSOLLA_PAY);
                                    }
                                    break;
                                }
                                case "google": {
                                    if (callback != null) {
                                        callback.onSelectPayment(TGPaymentPlatform.GOOGLE_PAY);
                                    }
                                    break;
                                }
                                default:
                                    break;
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * The guards run before the SKU list is checked, so an empty list still gets NOT_INIT or
     * NOT_LOGIN first.
     */
    public static void queryGoogleSkuDetailsAsync(List<String> skus, TGQuerySkuCallback callback) {
        if (!TGameSDK.isInit) {
            if (callback != null) {
                callback.onResult(TGResults.NOT_INIT, null);
            }
            return;
        }

        if (TGameSDK.getLoginType() == 0) {
            if (callback != null) {
                callback.onResult(TGResults.NOT_LOGIN, null);
            }
            return;
        }

        if (TGameSDK.checkForceUpdate() == 2) {
            if (callback != null) {
                callback.onResult(TGResults.unforcedUpdate, null);
            }
            return;
        }

        if (!NetworkUtils.isNetworkAvailable(application)) {
            if (callback != null) {
                callback.onResult(TGResults.NOT_NETWORK, null);
            }
            return;
        }

        if (skus == null || skus.size() == 0) {
            if (callback != null) {
                callback.onResult(TGResults.PARAMETER_ERROR, null);
            }
            return;
        }

        // The helper is not kept here, so its result can only arrive through the callback given to
        // its constructor.
        new BillingHelper(skus,callback);
    }

    /**
     * Same login and permission guards as shareToBotimApp but without activity or network checks;
     * ShareManager.share reports to callback directly, not through mShareCallback.
     */
    public static void shareToBotimServer(Activity activity,ShareObject shareObject,TGResultCallback callback) {
        if (shareObject == null) {
            if (callback != null) {
                callback.onResult(TGResults.PARAMETER_ERROR);
            }
            return;
        }
        if (!TGameSDK.isInit) {
            if (callback != null) {
                callback.onResult(TGResults.NOT_INIT);
            }
            return;
        }

        int loginType = TGameSDK.getLoginType();
        if (loginType == 0) {
            if (callback != null) {
                callback.onResult(TGResults.NOT_LOGIN);
            }
            return;
        }
        if (loginType != 7) {
            if (callback != null) {
                callback.onResult(TGResults.NO_PERMISSION_TO_CAL_THIS_API);
            }
            return;
        }

        if (TGameSDK.checkForceUpdate() == 2) {
            if (callback != null) {
                callback.onResult(TGResults.unforcedUpdate);
            }
            return;
        }

        new ShareManager().share(shareObject,callback);
    }
}
