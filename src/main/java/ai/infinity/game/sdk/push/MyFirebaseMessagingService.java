/*
 * Receives Firebase Cloud Messaging callbacks, passes each new registration token to TGameSDK, and
 * turns incoming messages into SDK actions. A data payload with both a non-empty "method" and a
 * non-empty "userId" is treated as a command: "logout" posts a forced logout for that user, and
 * any other method ends processing without showing anything. Otherwise a message with a
 * notification part becomes a TGMessage handed to the SDK and is also shown as a system
 * notification. Both hand-offs to TGameSDK go through the handler, so those calls run on the
 * Looper the handler was bound to rather than inside the messaging callback.
 */
package ai.infinity.game.sdk.push;

import ai.infinity.game.R;
import ai.infinity.game.api.TGameSDK;
import ai.infinity.game.api.bean.push.TGMessage;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import sdk.util.Logger;
import sdk.util.InfinitySdkUtil;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Dispatches on the what code: 1 carries a TGMessage for setPushMessage, and 2 carries a user
     * id string for accountKicked. Any other code is ignored. The no-argument Handler constructor
     * binds it to the Looper of the thread that constructs the service.
     */
    public Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    TGMessage message = (TGMessage)msg.obj;
                    TGameSDK.setPushMessage(message);
                    break;
                case 2:
                    String userId = (String)msg.obj;
                    TGameSDK.accountKicked(MyFirebaseMessagingService.this, userId);
                    break;
            }
        }
    };

    public MyFirebaseMessagingService() {
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        processRemoteMessage(remoteMessage);
    }

    @Override
    public void onMessageSent(String msgId) {
        super.onMessageSent(msgId);
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // Each refreshed token goes straight to the SDK, so the SDK always holds the latest one.
        TGameSDK.setPushToken(token);
    }

    /**
     * A null message returns silently. Notification fields are read only after checking that
     * getNotification is non-null, because data-only messages have no notification part.
     */
    public final void processRemoteMessage(RemoteMessage message) {
        if(null == message) {
            return;
        }
        Logger.logDebug("收到推送消息Id：" + InfinitySdkUtil.lastFiveDigits(message.getSentTime()));
        Logger.logDebug("收到推送消息时间：" + message.getSentTime());
        Logger.logDebug("收到推送消息发送人id：" + message.getFrom());
        if(null != message.getNotification()) {
            Logger.logDebug("收到推送消息标题：" + message.getNotification().getTitle());
            Logger.logDebug("收到推送消息内容：" + message.getNotification().getBody());
        }
        Map<String, String> data = message.getData();
        if(null != data) {
            String method = data.get("method");
            String userId = data.get("userId");
            Logger.logDebug("收到推送消息标题method：" + method);
            Logger.logDebug("收到推送消息内容method：" + userId);
            // Both fields must be non-empty to count as a command. For example, data holding only
            // "method" = "logout" with no userId falls through and is handled as an ordinary
            // notification.
            if(!TextUtils.isEmpty(method) && !TextUtils.isEmpty(userId)) {
                if("logout".equals(method)) {
                    Message msg = handler.obtainMessage();
                    msg.what = 2;
                    msg.obj = userId;
                    // The user id travels as msg.obj and is cast back to String in the handler.
                    handler.sendMessage(msg);
                }else{
                    // An unknown method with a user id is dropped, and no notification is shown
                    // for it.
                    return;
                }
                return;
            }
        }
        // Only messages with a notification part reach the SDK or the tray. A data-only message
        // that is not a command produces nothing.
        if(null != message.getNotification()) {
            TGMessage sdkMessage = new TGMessage();
            sdkMessage.setId(message.getMessageId());
            // Concatenating with "" turns a null title into the text "null" instead of passing
            // null.
            sdkMessage.setTitle("" + message.getNotification().getTitle());
            sdkMessage.setTime(InfinitySdkUtil.formatTime(message.getSentTime()));
            sdkMessage.setContent(message.getNotification().getBody());
            sdkMessage.setSenderId(message.getFrom());

            Message msg = handler.obtainMessage();
            msg.what = 1;
            msg.obj = sdkMessage;
            handler.sendMessage(msg);

            try {
                // This checks at runtime that the AndroidX notification class is present. If it is
                // missing, the SDK has already received the message, but no system notification is
                // posted.
                Class.forName("androidx.core.app.NotificationCompat");
            }catch (ClassNotFoundException e) {
                return;
            }
            NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
            // Android 8.0 (API 26) and later require a channel. Calling createNotificationChannel
            // again with the same id and values does nothing, so repeating it on every push is
            // harmless.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String channelId = "1";
                String channelName = "Game";
                NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
                notificationManager.createNotificationChannel(channel);
                builder.setChannelId(channelId);
            }
            builder.setContentTitle(message.getNotification().getTitle())
                    .setContentText(message.getNotification().getBody())
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(),
                            R.mipmap.ic_launcher)).setSmallIcon(R.mipmap.ic_launcher)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setDefaults(NotificationCompat.DEFAULT_SOUND);
            Notification notification = builder.build();
            // The notification id comes from the sent time through lastFiveDigits. Calling notify
            // with an id that is still shown replaces that notification instead of adding a new
            // one.
            notificationManager.notify(InfinitySdkUtil.lastFiveDigits(message.getSentTime()), notification);
        }
    }
}
