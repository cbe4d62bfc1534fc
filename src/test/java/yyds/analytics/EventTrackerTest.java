/*
 * Exercises event reporting. TGameSDK.trackEvent and the Unity "report" func reach both the
 * AppsFlyer stub's recorded events and, once a user is logged in, the backend's event.up for that
 * user, and the analytics calls are checked by the AppsFlyer event names they produce. Outcomes
 * arrive through one shared TrackEventCallback that appends "ok" or "failed <message>" to answers,
 * so the list keeps their order. The first test depends on its sequence: a track before login,
 * then a guest login, report and track, then a forced empty reply.
 */
package yyds.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ai.infinity.game.api.TGameSDK;
import ai.infinity.game.api.callback.TrackEventCallback;
import ai.infinity.game.api.result.TGResults;

import android.content.Intent;

import backend.BackendServer;

import com.appsflyer.AppsFlyerLib;
import com.ixdetra.activity.Host;
import com.ixdetra.activity.IxdeTraActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sdk.util.PrefStore;

/** The Unity "report", trackEvent and the analytics calls. */
@RunWith(RobolectricTestRunner.class)
public class EventTrackerTest {

    private final List<String> answers = new ArrayList<>();

    private final TrackEventCallback callback = new TrackEventCallback() {
        @Override
        public void onTrackSuccess() {
            answers.add("ok");
        }

        @Override
        public void onTrackFailed(String message) {
            answers.add("failed " + message);
        }
    };

    @Test
    public void reportGoesToTheServerWhenLoggedInAndAlwaysToAppsFlyer() throws Exception {
        IxdeTraActivity app = Host.launchApp(new Intent()).get();
        AppsFlyerLib.events.clear();
        TGameSDK.trackEvent("tutorial_done", new HashMap<>(Map.of("step", 3)), callback);
        // Before any login the event still reaches AppsFlyer.
        assertEquals("tutorial_done", AppsFlyerLib.events.get(0).name);

        TGameSDK.guestLogin(app, (r, u) -> answers.add("login"));
        Host.until(() -> answers.contains("login"));
        // The user is looked up by the id the SDK saved in PrefStore after login, so events are
        // read from the backend's own record of that user.
        BackendServer.User user = Host.backend.user(new PrefStore().getUserId());
        // params is a JSON string nested inside the func JSON, hence the doubled escaping.
        app.connectUnityToSDK("{\"func\":\"report\",\"actionName\":\"level_up\",\"params\":\"{\\\"lv\\\":5,\\\"vip\\\":true}\"}");
        Host.until(() -> user.events.stream().anyMatch(e -> e.name().equals("level_up")));
        TGameSDK.trackEvent("tutorial_done", new HashMap<>(Map.of("step", 3)), callback);
        Host.until(() -> answers.contains("ok"));
        // The backend records heart.keep keep-alives in the same list, so they are dropped before
        // events are checked by position.
        List<BackendServer.Event> events = user.events.stream().filter(e -> !e.name().equals("heart.keep")).collect(Collectors.toList());
        assertEquals("level_up", events.get(0).name());
        JSONObject properties = new JSONObject(events.get(0).properties());
        assertEquals("5", properties.getString("lv"));
        assertEquals("true", properties.getString("vip"));
        assertEquals("tutorial_done", events.get(1).name());
        // The track made before login left no entry, since by now only the login and the single
        // post-login success are listed.
        assertEquals(List.of("login", "ok"), answers);
        // The AppsFlyer values hold strings, so lv 5 and vip true arrive as "5" and "true".
        assertEquals(Map.of("lv", "5", "vip", "true"), AppsFlyerLib.events.stream()
                .filter(e -> e.name.equals("level_up")).findFirst().get().values);

        // an empty reply is a failure the caller is told of
        Host.backend.rawReplies.put("event.up", "");
        // The backend removes a raw reply after one use, so only this call gets the empty body; it
        // is reported as DATA_EXCEPTIONS, and null params are accepted.
        TGameSDK.trackEvent("tutorial_done", null, callback);
        Host.until(() -> answers.size() == 3);
        assertEquals("failed " + TGResults.DATA_EXCEPTIONS.getDebugMessage(), answers.get(2));
    }

    @Test
    public void analyticsCallsReachAppsFlyerUnderTheirNames() {
        Host.launchApp(new Intent());
        AppsFlyerLib.events.clear();
        // Each analytics call must produce exactly one AppsFlyer event, in call order, under the
        // af_ name listed below.
        TGameSDK.analyticsActiveRole("act1", "join", "u1", 1);
        TGameSDK.analyticsAdClick("ad1", "u1", 1);
        TGameSDK.analyticsGuide(new HashMap<>(Map.of("guide", 2)));
        TGameSDK.analyticsPurchase("gems_10", "0.99", "USD", "o1", "1001", "u1", 7);
        TGameSDK.analyticsRank(new HashMap<>(Map.of("rank", 9)));
        TGameSDK.analyticsReward("r1", "u1", 1);
        TGameSDK.analyticsVipInfo("vip3", "u1", 1);
        assertEquals(List.of("af_activity", "af_ad_click", "af_guide", "af_purchase", "af_rank", "af_reward", "af_vip_info"),
                AppsFlyerLib.events.stream().map(e -> e.name).collect(Collectors.toList()));
        assertEquals("act1", AppsFlyerLib.events.get(0).values.get("activity_id"));
        Map<String, Object> purchase = AppsFlyerLib.events.get(3).values;
        // user_type is "botim" although analyticsPurchase was given no such argument.
        assertEquals("botim", purchase.get("user_type"));
        // The price string "0.99" passes through unchanged as af_revenue.
        assertEquals("0.99", purchase.get("af_revenue"));
        assertEquals("o1", purchase.get("af_order_id"));
        // For the reward only the presence of "r1" is checked, under whatever key it is stored.
        assertTrue(AppsFlyerLib.events.get(5).values.containsValue("r1"));
    }
}
