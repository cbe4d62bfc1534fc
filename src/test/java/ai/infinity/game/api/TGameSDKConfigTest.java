/*
 * Tests TGameSDK's configuration path under Robolectric with a local BackendServer: version data
 * and forced-update refusals, config failures, the agreement page, customer-service links,
 * lifecycle calls, invite links and settings. All tests share static SDK state, so resetConfig
 * restores the backend fields after each one and clears the config and the inviter.
 * launchWithFreshConfig clears the config before launching and waits for a new one. Replies to
 * Unity are read from UnityPlayer.sentMessages.
 */
package ai.infinity.game.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.infinity.game.R;
import ai.infinity.game.api.bean.pay.TGSkuDetails;
import ai.infinity.game.api.bean.share.BotimObject;
import ai.infinity.game.api.bean.user.VersionInfo;
import ai.infinity.game.api.callback.TGOrderCallback;
import ai.infinity.game.api.result.TGResults;
import ai.infinity.game.api.bean.pay.OrderInfo;
import ai.infinity.game.sdk.pay.TGPaymentPlatform;
import ai.infinity.game.sdk.ui.TGAgreementActivity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.webkit.WebView;

import app.net.ApiUrls;

import backend.BackendServer;

import com.ixdetra.activity.Host;
import com.ixdetra.activity.IxdeTraActivity;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import sdk.util.InfinitySdkUtil;
import sdk.util.Logger;
import sdk.util.PrefStore;

/** app.config, lifecycle and inviter, agreement page, customer service, settings. */
@RunWith(RobolectricTestRunner.class)
public class TGameSDKConfigTest {

    /**
     * Collects what each test's callbacks report; the element type depends on the test: codes,
     * strings, results or config objects.
     */
    private final List<Object> results = new ArrayList<>();

    @After
    public void resetConfig() {
        // Takes the running backend and sets the defaults the tests assume, including a last build
        // of 2, the same as the app's own version code.
        BackendServer b = Host.startBackend();
        b.forceUpdate = false;
        b.lastBuild = 2;
        b.lastVersion = "1.0.0";
        b.versionInfo = "";
        b.agreementUrl = b.webHost() + "/web/agreement";
        TGameSDK.mConfig = null;
        TGameSDK.inviterUserId = null;
        TGameSDK.setPayEnvironmentProduction();
    }

    private static IxdeTraActivity launchWithFreshConfig() {
        // Clearing the config first means the wait below can only end once this launch has fetched
        // a new config.
        TGameSDK.mConfig = null;
        IxdeTraActivity app = Host.launchApp(new Intent()).get();
        Host.until(() -> TGameSDK.mConfig != null);
        return app;
    }

    private JSONObject lastUnity(String type) throws Exception {
        // Waits until any sent message names the type in quotes, then parses the last message
        // sent. The assert therefore fails if a different message arrived after the wanted one.
        Host.until(() -> UnityPlayer.sentMessages.stream().anyMatch(m -> m.message.contains("\"" + type + "\"")));
        JSONObject json = new JSONObject(UnityPlayer.sentMessages.get(UnityPlayer.sentMessages.size() - 1).message);
        assertEquals(type, json.getString("type"));
        return json;
    }

    @Test
    public void versionCheckAndForcedUpdateRefusals() throws Exception {
        Host.startBackend();
        Host.backend.forceUpdate = true;
        Host.backend.lastBuild = 3; // the manifest's versionCode is 2
        Host.backend.lastVersion = "1.1.0";
        Host.backend.versionInfo = "Bigger maps";
        IxdeTraActivity app = launchWithFreshConfig();

        VersionInfo[] info = new VersionInfo[1];
        // info[0] is read right after the call with no wait, so the answer comes synchronously
        // from the config the launch already loaded.
        TGameSDK.checkVersionUpdate((result, v) -> info[0] = v);
        assertEquals(3, info[0].versionCode);
        assertEquals("1.1.0", info[0].versionName);
        assertEquals("Bigger maps", info[0].versionInfo);
        assertTrue(info[0].forceUpdate);
        app.connectUnityToSDK("{\"func\":\"checkVersionUpdate\"}");
        JSONObject json = lastUnity("checkVersionUpdateResult");
        assertEquals("true", json.getString("succ"));
        // The Unity reply carries the version text under the key "version".
        assertEquals("Bigger maps", json.getString("version"));
        assertEquals(Host.backend.imgUrlPrefix, TGameSDK.getImgUrlPrefix());

        // A forced update with last build 3, above the app's 2, makes checkForceUpdate return 2.
        // Lowering the last build to 2 later makes it return 0.
        assertEquals(2, TGameSDK.checkForceUpdate());
        TGameSDKSocialTest.loginBotim();
        TGSkuDetails sku = new TGSkuDetails();
        sku.setSku("gems_10");
        sku.setDescription("10 gems");
        sku.setPrice(0.99);
        // While the forced update is pending, each pay, query, share and friends call below is
        // refused with 1015. The size is checked with no wait, so all 11 calls answer
        // synchronously and 11 calls give 11 results.
        TGameSDK.paymentGoogle(app, sku, (r, o) -> results.add(r.getResponseCode()));
        TGameSDK.paymentGoogle(app, "1", "gems_10", (r, o) -> results.add(r.getResponseCode()));
        TGameSDK.orderQuery("1", (r, o) -> results.add(r.getResponseCode()));
        TGameSDK.queryGoogleSkuDetailsAsync(List.of("gems_10"), (r, l) -> results.add(r.getResponseCode()));
        TGameSDK.paymentPayBy(app, "c", "u", "s", (r, o) -> results.add(r.getResponseCode()));
        TGameSDK.paymentXsolla(app, "c", "u", "s", (r, o) -> results.add(r.getResponseCode()));
        TGameSDK.shareToBotimServer(app, new BotimObject(), r -> results.add(r.getResponseCode()));
        TGameSDK.shareToBotimApp(app, new BotimObject(), r -> results.add(r.getResponseCode()));
        TGameSDK.shareToFacebook(app, r -> results.add(r.getResponseCode()));
        TGameSDK.getBotimFriendsList(app, (r, l) -> results.add(r.getResponseCode()));
        TGameSDK.getBotimPlayingFriendsList(app, (r, l) -> results.add(r.getResponseCode()));
        assertEquals(11, results.size());
        assertTrue(results.toString(), results.stream().allMatch(c -> c.equals(1015)));
        TGameSDK.mConfig.setLastBuild(2);
        assertEquals(0, TGameSDK.checkForceUpdate());
    }

    @Test
    public void unreadableConfigAnswersGetCofigFail() {
        Host.startBackend();
        TGameSDK.mConfig = null;
        // The SDK now points at a port with no listener, so the config request fails and no config
        // is loaded.
        ApiUrls.apiHost = "http://127.0.0.1:1"; // nothing listens there
        TGameSDK.init(RuntimeEnvironment.getApplication(), null);
        TGameSDK.getAppConfig((result, config) -> results.add(config));
        Host.until(() -> results.size() == 1);
        results.clear();
        // With no config, checkVersionUpdate answers 1016 with a null version, checkForceUpdate
        // returns 1 and the image prefix is empty.
        TGameSDK.checkVersionUpdate((result, v) -> results.add(result.getResponseCode() + " " + v));
        assertEquals(List.of("1016 null"), results);
        assertEquals(1, TGameSDK.checkForceUpdate());
        assertEquals("", TGameSDK.getImgUrlPrefix());
    }

    @Test
    public void refusedConfigHandsOnTheServersCodeAndMessage() {
        launchWithFreshConfig();
        TGameSDK.mConfig = null;
        // With a wrong app secret the backend rejects the signature, and the SDK hands on the
        // server's code 1 and message. The secret is restored before the assert, so a failure here
        // doesn't leave it wrong for later tests.
        TGameSDK.mAppSecret = "not-the-secret";
        TGameSDK.getAppConfig((result, config) -> results.add(result.getResponseCode() + " " + result.getDebugMessage()));
        Host.until(() -> results.size() == 1);
        TGameSDK.mAppSecret = BackendServer.DEFAULT_APP_SECRET;
        assertEquals(List.of("1 signature error"), results);
    }

    @Test
    public void agreementPageOpensConfigUrlAndAnswersOnClose() throws Exception {
        IxdeTraActivity app = launchWithFreshConfig();
        app.connectUnityToSDK("{\"func\":\"openPrivacyPolicyAndUserAgreement\"}");
        Host.until(() -> Host.top() instanceof TGAgreementActivity);
        Activity page = Host.top();
        assertEquals(Host.backend.agreementUrl, page.getIntent().getStringExtra("url"));
        assertEquals(Host.backend.agreementUrl, shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        // Recreating the agreement page, the last launched activity, does not count as closing it:
        // no result is sent until back is pressed.
        Host.launched.get(Host.launched.size() - 1).recreate();
        Host.step();
        assertTrue(UnityPlayer.sentMessages.stream().noneMatch(m -> m.message.contains("AgreementResult")));
        Host.top().onBackPressed();
        assertEquals("true", lastUnity("openPrivacyPolicyAndUserAgreementResult").getString("succ"));
        // After settling there is exactly one result message, so the close is reported once even
        // though the page was recreated.
        Host.settle();
        assertEquals(1, UnityPlayer.sentMessages.stream().filter(m -> m.message.contains("AgreementResult")).count());

        // With no agreement url in the freshly fetched config, opening the page fails with 1001.
        Host.backend.agreementUrl = null;
        TGameSDK.mConfig = null;
        TGameSDK.openPrivacyPolicyAndUserAgreement(app, r -> results.add(r.getResponseCode()));
        Host.until(() -> !results.isEmpty());
        assertEquals(List.of(1001), results);
    }

    @Test
    public void customerServiceOpensMessengerAppOrWebPage() {
        IxdeTraActivity app = launchWithFreshConfig();
        TGameSDK.customerService(app);
        Host.until(() -> Host.outside.size() == 1);
        assertEquals(Intent.ACTION_VIEW, Host.outside.get(0).getAction());
        // Without the messenger app the SDK opens the web support page. Once com.facebook.orca is
        // installed it uses the fb-messenger scheme with the same id.
        assertEquals("https://www.facebook.com/local.support", Host.outside.get(0).getDataString());

        PackageInfo messenger = new PackageInfo();
        messenger.packageName = "com.facebook.orca";
        shadowOf(app.getPackageManager()).installPackage(messenger);
        TGameSDK.customerService(app);
        Host.until(() -> Host.outside.size() == 2);
        assertEquals("fb-messenger://user/local.support", Host.outside.get(1).getDataString());
    }

    @Test
    public void lifecycleCallsAnswerAndDestroyDropsTheCallbacks() {
        ActivityController<IxdeTraActivity> controller = Host.launchApp(new Intent());
        IxdeTraActivity app = controller.get();
        TGameSDK.start(app, r -> results.add(r.getResponseCode()));
        TGameSDK.pause(app, r -> results.add(r.getResponseCode()));
        TGameSDK.resume(app, r -> results.add(r.getResponseCode()));
        List<String> kicked = new ArrayList<>();
        TGameSDK.addAccountKickedNotification(kicked::add);
        // Destroying the activity clears the init callback and the account-kicked listener, so the
        // kick below reaches no one. After that, start answers 1001 and resume 1002 instead of the
        // earlier 0s.
        controller.pause().stop().destroy();
        assertNull(TGameSDK.initCallback);
        TGameSDK.accountKickedCallback();
        assertEquals(List.of(), kicked);
        TGameSDK.start(app, r -> results.add(r.getResponseCode()));
        TGameSDK.resume(app, r -> results.add(r.getResponseCode()));
        assertEquals(List.of(0, 0, 0, 1001, 1002), results);
    }

    @Test
    public void startLinkInviterGoesWithTheNextLogin() {
        TGameSDK.inviterUserId = null;
        IxdeTraActivity app = Host.launchApp(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://invite.example/web/game/1001/777?shareType=1"))).get();
        // The path segment after the game id, 777, is stored as the inviter and sent with the next
        // guest login.
        assertEquals("777", new PrefStore().getInviterId());
        assertEquals("777", Host.backend.user(Host.loginAsGuest(app)).inviterUserId);

        // A userId query parameter also names an inviter; start replaces the stored 777 with 555.
        app.setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://invite.example/join?userId=555")));
        TGameSDK.start(app, null);
        assertEquals("555", new PrefStore().getInviterId());

        // a link that ends at the game id names no inviter, and the start goes on
        app.setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://invite.example/web/game/1001")));
        TGameSDK.start(app, results::add);
        assertEquals(List.of(TGResults.SUCCEED), results);
        assertEquals("555", new PrefStore().getInviterId());
    }

    @Test
    public void settingsChooseHostPayEnvLogAndReadInstalledClients() {
        IxdeTraActivity app = Host.launchApp(new Intent()).get();
        // The finally puts back the production host even if an assert fails, so later tests see
        // it.
        try {
            TGameSDK.setServerDomainTest();
            assertEquals(ApiUrls.testApiHost + "/gamesdk/user.share", ApiUrls.getShareUrl());
            TGameSDK.setServerDomainDev();
            assertEquals(ApiUrls.devApiHost + "/api/gamesdk/user.share", ApiUrls.getShareUrl());
        } finally {
            TGameSDK.setServerDomainProduction();
        }
        assertEquals(Host.backend.apiHost() + "/gamesdk/user.share", ApiUrls.getShareUrl());

        Host.loginAsGuest(app);
        assertEquals(1, TGameSDK.getLoginType());
        TGSkuDetails sku = new TGSkuDetails();
        sku.setSku("gems_10");
        sku.setPrice(0.99);
        sku.setCurrency("USD");
        List<String> envs = new ArrayList<>();
        TGOrderCallback orderCallback = new TGOrderCallback() {
            @Override
            public void onSuccess(OrderInfo orderInfo) {
                // Records the env the backend stored for the order: "0" under the test pay
                // environment, "1" under production.
                envs.add(Host.backend.order(orderInfo.getOrderId()).optString("env"));
            }

            @Override
            public void onFailed(int code, String message) {
                envs.add("failed " + code);
            }
        };
        TGameSDK.setPayEnvironmentTest();
        TGameSDK.createOrder(app, TGPaymentPlatform.GOOGLE_PAY, sku, orderCallback);
        Host.until(() -> envs.size() == 1);
        TGameSDK.setPayEnvironmentProduction();
        TGameSDK.createOrder(app, TGPaymentPlatform.GOOGLE_PAY, sku, orderCallback);
        Host.until(() -> envs.size() == 2);
        assertEquals(List.of("0", "1"), envs);

        // Both version codes are -1 until the packages are installed through the shadow package
        // manager.
        assertEquals(-1, TGameSDK.getBotimClientVersionCode(app));
        assertEquals(-1, TGameSDK.getClientVersionCode(app));
        install(app, InfinitySdkUtil.getPackageForEnv(), 42);
        install(app, InfinitySdkUtil.getClientPackageName(), 7);
        assertEquals(42, TGameSDK.getBotimClientVersionCode(app));
        assertEquals(7, TGameSDK.getClientVersionCode(app));

        ShadowLog.clear();
        // closeLogInfo silences Logger.logDebug and openLogInfo turns it back on, so only "shown"
        // is logged under the tag.
        TGameSDK.closeLogInfo();
        Logger.logDebug("hidden");
        TGameSDK.openLogInfo();
        Logger.logDebug("shown");
        assertEquals(1, ShadowLog.getLogsForTag(Logger.logTag).size());
        assertEquals("shown", ShadowLog.getLogsForTag(Logger.logTag).get(0).msg);
    }

    /**
     * Registers a package with the given version code in the shadow package manager, so the SDK's
     * version lookup finds it.
     */
    static void install(Activity activity, String packageName, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }
}
