// Stand-in for Firebase Cloud Messaging's RemoteMessage: a push message with a data map and an
// optional notification, built by a run or test through the public constructors.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final String messageId;
    private final String from;
    private final long sentTime;
    private final Map<String, String> data;
    private final Notification notification;

    /**
     * @param data         key/value payload; null is taken as empty
     * @param notification notification part, or null for a data-only message
     */
    public RemoteMessage(String messageId, String from, long sentTime, Map<String, String> data,
                         Notification notification) {
        this.messageId = messageId;
        this.from = from;
        this.sentTime = sentTime;
        this.data = data == null ? Collections.<String, String>emptyMap()
                : Collections.unmodifiableMap(new HashMap<String, String>(data));
        this.notification = notification;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getFrom() {
        return from;
    }

    public long getSentTime() {
        return sentTime;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String title;
        private final String body;

        public Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
