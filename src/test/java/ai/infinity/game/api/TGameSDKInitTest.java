/*
 * Tests TGameSDK.init under Robolectric. A missing id in the application's meta-data is refused
 * with its own code. A full set gives code 0 and fills the SDK's id fields, starts AppsFlyer,
 * subscribes a topic and stores the push token. initWithout removes one meta-data key, runs init
 * and restores the key in a finally. Only initComplete records anything; the other callbacks are
 * empty.
 */
package ai.infinity.game.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.infinity.game.api.bean.push.TGMessage;
import ai.infinity.game.api.callback.TGInitCallback;
import ai.infinity.game.api.result.TGResult;
import ai.infinity.game.api.result.TGResults;

import android.app.Application;
import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.ixdetra.activity.Host;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sdk.util.PrefStore;

@RunWith(RobolectricTestRunner.class)
public class TGameSDKInitTest {

    private final List<TGResult> results = new ArrayList<>();

    private final TGInitCallback callback = new TGInitCallback() {
        @Override
        public void initComplete(TGResult result) {
            results.add(result);
        }

        @Override
        public void onMessageReceived(TGMessage message) {
        }

        @Override
        public void onLoginExpired() {
        }

        @Override
        public void onForbiddenCallback(long expired, String reason) {
        }
    };

    /**
     * results.get(0) is read right after init, so a refusal must arrive synchronously. The kept
     * value is put back with putString, after a cast to String.
     */
    private TGResult initWithout(String key) {
        Application app = RuntimeEnvironment.getApplication();
        // Edits the mutable package info held by the shadow, so init reads the changed meta-data.
        Bundle metaData = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        Object kept = metaData.get(key);
        metaData.remove(key);
        try {
            results.clear();
            TGameSDK.init(app, callback);
            return results.get(0);
        } finally {
            metaData.putString(key, (String) kept);
        }
    }

    @Test
    public void initRefusesMissingIdsAndStripsThePrefix() {
        Host.startBackend();
        assertEquals(TGResults.GAMEID_INVALID.getResponseCode(), initWithout("ttk_game_gameId").getResponseCode());
        assertEquals(TGResults.APPID_INVALID.getResponseCode(), initWithout("ttk_game_appId").getResponseCode());
        assertEquals(TGResults.APPSECRET_INVALID.getResponseCode(), initWithout("ttk_game_appSecret").getResponseCode());

        results.clear();
        TGameSDK.mConfig = null;
        // Resetting the fake AppsFlyer and Firebase state first means the asserts below see only
        // what this init did.
        AppsFlyerLib.started = false;
        FirebaseMessaging.subscribedTopics.clear();
        TGameSDK.init(RuntimeEnvironment.getApplication(), callback);
        assertEquals(0, results.get(0).getResponseCode());
        assertEquals("1001", TGameSDK.mGameId);
        assertEquals("4", TGameSDK.mChannel);
        assertEquals("local_app_secret", TGameSDK.mAppSecret);
        assertEquals("local_af_key", AppsFlyerLib.devKey);
        assertTrue(AppsFlyerLib.started);
        // The topic name joins the game id and "_all", here "1001_all".
        assertTrue(FirebaseMessaging.subscribedTopics.contains("1001_all"));
        // The config fetch and the storing of the push token finish later. The test polls until
        // both are done and the stored token equals the fake instance id's token.
        Host.until(() -> TGameSDK.mConfig != null && FirebaseInstanceId.token.equals(new PrefStore().getPushToken()));
    }
}
