/*
 * Checks the two kinds of message MyFirebaseMessagingService handles. A notification message
 * becomes a TGMessage, delivered to the init callback's onMessageReceived, and is also shown as a
 * system notification. A data message with method logout ends the session only when its userId
 * matches the one in PrefStore. The service is built with Robolectric.setupService and called
 * directly. Host.step lets the main looper run what the service posts before the assertions.
 */
package ai.infinity.game.sdk.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.infinity.game.api.TGameSDK;
import ai.infinity.game.api.bean.push.TGMessage;
import ai.infinity.game.api.callback.TGInitCallback;
import ai.infinity.game.api.result.TGResult;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.ixdetra.activity.Host;
import com.ixdetra.activity.IxdeTraActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sdk.util.InfinitySdkUtil;
import sdk.util.PrefStore;

/** Push notifications, topics, and the data message that logs the stored user out. */
@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    /**
     * Filled by initCallback.onMessageReceived; the other callback methods do nothing.
     */
    private final List<TGMessage> messages = new ArrayList<>();

    private final TGInitCallback initCallback = new TGInitCallback() {
        @Override
        public void initComplete(TGResult result) {
        }

        @Override
        public void onMessageReceived(TGMessage message) {
            messages.add(message);
        }

        @Override
        public void onLoginExpired() {
        }

        @Override
        public void onForbiddenCallback(long expired, String reason) {
        }
    };

    @Test
    public void notificationReachesTheGameAndIsShown() {
        Host.launchApp(new Intent());
        TGameSDK.init(RuntimeEnvironment.getApplication(), initCallback);
        long sent = 1700000012345L;
        Robolectric.setupService(MyFirebaseMessagingService.class)
                .onMessageReceived(new RemoteMessage("msg-1", "/topics/1001_all", sent, null, new RemoteMessage.Notification("Event", "Double XP")));
        Host.step();
        TGMessage message = messages.get(0);
        assertEquals("msg-1", message.id);
        assertEquals("Event", message.title);
        assertEquals("Double XP", message.getContent());
        // The message's senderId is the topic path it arrived from.
        assertEquals("/topics/1001_all", message.senderId);
        assertEquals(InfinitySdkUtil.formatTime(sent), message.time);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getNotification(InfinitySdkUtil.lastFiveDigits(sent));
        assertEquals("Event", shadowOf(shown).getContentTitle());
        assertEquals("Double XP", shadowOf(shown).getContentText());
    }

    @Test
    public void logoutDataMessageEndsOnlyTheStoredUsersSession() {
        IxdeTraActivity app = Host.launchApp(new Intent()).get();
        List<String> kicked = new ArrayList<>();
        // kicked receives both the login marker and any kick message, so its size shows whether a
        // kick happened.
        TGameSDK.addAccountKickedNotification(kicked::add);
        TGameSDK.guestLogin(app, (r, u) -> kicked.add("login"));
        Host.until(() -> kicked.contains("login"));
        String userId = new PrefStore().getUserId();
        // Login subscribes to the 1001_all and 1001_online topics; the logout below must drop
        // 1001_online.
        assertTrue(FirebaseMessaging.subscribedTopics.containsAll(List.of("1001_all", "1001_online")));
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);

        // A logout for a different user id changes nothing: no kick is reported and the login type
        // stays 1.
        service.onMessageReceived(new RemoteMessage("m2", "sender", 1700000012346L, Map.of("method", "logout", "userId", "other-user"), null));
        Host.step();
        assertEquals(List.of("login"), kicked);
        assertEquals(1, TGameSDK.getLoginType());

        // With the stored user id the session ends. The kick text mentions another device, the
        // login type drops to 0, PrefStore's user id and token are emptied, and 1001_online is
        // unsubscribed.
        service.onMessageReceived(new RemoteMessage("m3", "sender", 1700000012347L, Map.of("method", "logout", "userId", userId), null));
        Host.step();
        assertEquals(2, kicked.size());
        assertTrue(kicked.get(1).contains("logged in on another device"));
        assertEquals(0, TGameSDK.getLoginType());
        assertEquals("", new PrefStore().getUserId());
        assertEquals("", new PrefStore().getAccessToken());
        assertFalse(FirebaseMessaging.subscribedTopics.contains("1001_online"));
    }
}
