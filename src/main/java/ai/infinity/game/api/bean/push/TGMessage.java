package ai.infinity.game.api.bean.push;

/**
 * A push notification handed to TGInitCallback.onMessageReceived. time is the send time formatted
 * as "yyyy-MM-dd HH:mm:ss" and senderId is the sender the push came from.
 */
public class TGMessage {
    public String id;
    public String title;
    public String time;
    public String content;
    public String senderId;

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }
}
