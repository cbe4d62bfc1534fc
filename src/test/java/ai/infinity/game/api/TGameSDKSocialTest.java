/*
 * Drives the social calls of TGameSDK under Robolectric against the Host backend. Each test
 * launches the app and, where a login type of 7 is needed, logs in through loginBotim. It then
 * calls a friends or share method with a callback that appends to results. Since answers arrive
 * asynchronously, Host.until polls until the expected number of results exists before anything is
 * asserted. Share outcomes are read from the backend user's shares, Firebase analytics events,
 * intents in Host.outside, or the ShareDialog statics that the @After method resets.
 */
package ai.infinity.game.api;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import ai.infinity.game.api.bean.share.BotimObject;
import ai.infinity.game.api.bean.share.ImageObject;
import ai.infinity.game.api.bean.share.InviteObject;
import ai.infinity.game.api.bean.share.NoticeObject;
import ai.infinity.game.api.bean.user.TGBotimFriendInfo;
import ai.infinity.game.api.bean.user.TGBotimPlayingFriendInfo;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.share.widget.ShareDialog;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixdetra.activity.Host;
import com.ixdetra.activity.IxdeTraActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sdk.util.InfinitySdkUtil;

/** Botim friends, the friends refusals, and the server, app and Facebook shares. */
@RunWith(RobolectricTestRunner.class)
public class TGameSDKSocialTest {

    /**
     * Holds the response codes, debug messages or list entries the callbacks report, in arrival
     * order. Tests compare it with exact lists, so every callback that adds to it must be counted
     * in the expected size.
     */
    private final List<Object> results = new ArrayList<>();

    /**
     * nextPostId and nextError are static. A value left by the Facebook test would otherwise
     * decide the outcome of the next shareToFacebook call in another test.
     */
    @After
    public void resetShareDialog() {
        ShareDialog.nextPostId = null;
        ShareDialog.nextError = null;
    }

    /** Logs in as login type 7 through the real Botim code login; answers the user id. */
    static String loginBotim() {
        String[] userId = new String[1];
        // On failure the callback stores the debug message, so userId[0] becomes non-null either
        // way and the wait below ends. A failed login then shows up as a wrong login type instead
        // of a hang.
        TGameSDK.botimAuthLoginApi(Host.backend.newAuthCode(), (r, u) -> userId[0] = u == null ? r.getDebugMessage() : u.getUserId());
        Host.until(() -> userId[0] != null);
        assertEquals(7, TGameSDK.getLoginType());
        return userId[0];
    }

    /**
     * Blocks until TGameSDK.mConfig is set, so the calls that follow run with a loaded
     * configuration instead of racing its arrival.
     */
    private IxdeTraActivity launchWithConfig() {
        IxdeTraActivity app = Host.launchApp(new Intent()).get();
        Host.until(() -> TGameSDK.mConfig != null);
        return app;
    }

    @Test
    public void botimFriendsJoinRelativePhotosAndEmptyPlayingListIsNull() {
        IxdeTraActivity app = launchWithConfig();
        String userId = loginBotim();
        // One avatar is a relative path and one an absolute URL. The assertions expect the
        // relative one prefixed with getImgUrlPrefix and the absolute one passed through
        // unchanged.
        Host.backend.addFriend(userId, "b1", "Ann", "avatar/b1.png");
        Host.backend.addFriend(userId, "b2", "Bob", "https://cdn.example/b2.png");
        List<TGBotimFriendInfo> friends = new ArrayList<>();
        // one call at a time: a call sent while the first one refreshes the token goes without one
        TGameSDK.getBotimFriendsList(app, (r, l) -> friends.addAll(l));
        Host.until(() -> friends.size() == 2);
        // No playing friend exists yet, so the expected answer is code 0 with a null list, which
        // the string concatenation renders as "0 null".
        TGameSDK.getBotimPlayingFriendsList(app, (r, l) -> results.add(r.getResponseCode() + " " + l));
        Host.until(() -> results.size() == 1);
        assertEquals(TGameSDK.getImgUrlPrefix() + "avatar/b1.png", friends.get(0).getPhotoUrl());
        assertEquals("Ann", friends.get(0).name);
        assertEquals("https://cdn.example/b2.png", friends.get(1).getPhotoUrl());
        assertEquals("0 null", results.get(0));

        // With a playing friend stored, this second call adds the list entries to results, so
        // index 1 is the TGBotimPlayingFriendInfo. It carries both the game userId and the
        // botimUid.
        Host.backend.addPlayingFriend(userId, "20001", "b1", "Ann", "avatar/b1.png");
        TGameSDK.getBotimPlayingFriendsList(app, (r, l) -> results.addAll(l));
        Host.until(() -> results.size() == 2);
        TGBotimPlayingFriendInfo playing = (TGBotimPlayingFriendInfo) results.get(1);
        assertEquals("20001", playing.userId);
        assertEquals("b1", playing.botimUid);
    }

    @Test
    public void friendsCallsRefuseAsWritten() {
        IxdeTraActivity app = Host.launchApp(new Intent()).get();
        // None of these calls is awaited, so the exact comparison at the end depends on each
        // refusal being reported in call order. Before any login both friends calls answer 3001.
        // After a guest login, the playing-friends and server-share calls answer 1014. After
        // loginBotim the generic getFriendsList and getPlayingFriendsList also answer 1014.
        TGameSDK.getBotimFriendsList(app, (r, l) -> results.add(r.getResponseCode()));
        TGameSDK.getFriendsList(app, (r, l) -> results.add(r.getResponseCode()));
        // guestLogin is the only awaited call here, and its "guest" marker separates the refusals
        // made before login from those made after it.
        TGameSDK.guestLogin(app, (r, u) -> results.add("guest"));
        Host.until(() -> results.contains("guest"));
        TGameSDK.getBotimPlayingFriendsList(app, (r, l) -> results.add(r.getResponseCode()));
        TGameSDK.shareToBotimServer(app, new BotimObject(), r -> results.add(r.getResponseCode()));
        loginBotim();
        TGameSDK.getFriendsList(app, (r, l) -> results.add(r.getResponseCode()));
        TGameSDK.getPlayingFriendsList(app, (r, l) -> results.add(r.getResponseCode()));
        assertEquals(List.of(3001, 3001, "guest", 1014, 1014, 1014, 1014), results);
    }

    @Test
    public void shareToBotimServerPostsTheInviteWithTheShareLink() {
        IxdeTraActivity app = launchWithConfig();
        String userId = loginBotim();
        // Cleared so that event 0 below comes from these shares and not from the logins.
        FirebaseAnalytics.events.clear();
        BotimObject invite = new BotimObject();
        invite.uid = "b1";
        invite.title = "Join me";
        invite.text = "Level 5 already";
        // This call has a null callback, so it adds nothing to results. That leaves three entries
        // for the three calls that do pass a callback.
        TGameSDK.shareToBotimServer(app, new BotimObject(), null); // refused without a caller to tell
        // Without imgUrl this invite is refused with 5001 and the NoticeObject with 5003. Once
        // imgUrl is set, the same invite is accepted with 0, giving [5001, 5003, 0].
        TGameSDK.shareToBotimServer(app, invite, r -> results.add(r.getResponseCode()));
        TGameSDK.shareToBotimServer(app, new NoticeObject(), r -> results.add(r.getResponseCode()));
        invite.imgUrl = "https://cdn.example/share.png";
        TGameSDK.shareToBotimServer(app, invite, r -> results.add(r.getResponseCode()));
        Host.until(() -> results.size() == 3);
        assertEquals(List.of(5001, 5003, 0), results);

        // The first stored share is the accepted invite. On the way, uid becomes ttkUid and text
        // becomes description. The link is built from the web host, the fixed segment 1001 and the
        // user id, followed by shareType=1.
        Map<String, String> share = Host.backend.user(userId).shares.get(0);
        assertEquals("b1", share.get("ttkUid"));
        assertEquals("Join me", share.get("title"));
        assertEquals("Level 5 already", share.get("description"));
        assertEquals("https://cdn.example/share.png", share.get("imgUrl"));
        assertEquals("invite", share.get("template"));
        assertEquals(Host.backend.webHost() + "/web/game/1001/" + userId + "?shareType=1", share.get("link"));
        Bundle event = FirebaseAnalytics.events.get(0).params;
        assertEquals("share", FirebaseAnalytics.events.get(0).name);
        assertEquals("botim", event.getString("event_label"));
        assertEquals("Notice", event.getString("type"));
        assertEquals(userId, event.getString("userId"));
    }

    @Test
    public void shareToBotimAppSendsImageToTheClientAndTakesItsResult() throws Exception {
        IxdeTraActivity app = launchWithConfig();
        loginBotim();
        ImageObject image = new ImageObject();
        image.uri = Uri.parse("content://com.sytera.gp/shot.png");
        TGameSDK.shareToBotimApp(app, image, r -> results.add(r.getResponseCode()));
        TGameSDK.shareToBotimApp(app, new NoticeObject(), r -> results.add(r.getResponseCode()));
        TGameSDK.shareToBotimApp(app, new InviteObject(), r -> results.add(r.getResponseCode()));
        // Before the client package is installed, the image share answers 1001 while NoticeObject
        // and InviteObject are refused with 1014.
        assertEquals(List.of(1001, 1014, 1014), results);

        String client = InfinitySdkUtil.getPackageForEnv();
        // Installs the package from getPackageForEnv and registers its ShareActivity for image/png
        // ACTION_SEND. This gives the SDK a receiver, so the share leaves the app instead of being
        // refused.
        TGameSDKConfigTest.install(app, client, 1);
        ComponentName receiver = new ComponentName(client, client + ".ShareActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType("image/png");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(receiver);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(receiver, filter);
        results.clear();
        TGameSDK.shareToBotimApp(app, image, r -> results.add(r.getResponseCode()));
        // One step lets the SDK send a chooser. Host.outside records intents that left the app,
        // and the SEND intent sits inside the chooser as EXTRA_INTENT, targeted at the client
        // package and carrying the image URI as EXTRA_STREAM.
        Host.step();
        Intent send = Host.outside.get(0).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, Host.outside.get(0).getAction());
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(client, send.getPackage());
        assertEquals(image.uri, send.getParcelableExtra(Intent.EXTRA_STREAM));
        TGameSDK.share(new Intent(Intent.ACTION_VIEW, Uri.parse("gp://share?result=true")));
        assertEquals(List.of(0, 0), results);
    }

    @Test
    public void shareToFacebookReportsSuccessCancelAndError() {
        IxdeTraActivity app = launchWithConfig();
        String userId = loginBotim();
        // The ShareDialog statics set the next share's outcome. A post id gives 0, no post id
        // gives 5001, and an error text gives a failure whose debug message is checked. The shared
        // content URL is the web host, 1001 and the user id, with no shareType.
        ShareDialog.nextPostId = "post-1";
        TGameSDK.shareToFacebook(app, r -> results.add(r.getResponseCode()));
        Host.until(() -> results.size() == 1);
        assertEquals(Host.backend.webHost() + "/web/game/1001/" + userId, ShareDialog.lastShared.getContentUrl().toString());
        ShareDialog.nextPostId = null;
        TGameSDK.shareToFacebook(app, r -> results.add(r.getResponseCode()));
        Host.until(() -> results.size() == 2);
        ShareDialog.nextError = "network down";
        TGameSDK.shareToFacebook(app, r -> results.add(r.getDebugMessage()));
        Host.until(() -> results.size() == 3);
        // The error case's debug message is the FacebookException's string form, class name
        // included.
        assertEquals(List.of(0, 5001, "com.facebook.FacebookException: network down"), results);
    }
}
