package ai.infinity.game.api.bean.share;

import ai.infinity.game.sdk.bean.ShareObject;

/**
 * An invite sent to a Botim user through the server. uid, title, text and imgUrl are all
 * required; the share fails if any is empty.
 */
public class BotimObject extends ShareObject {
    public String uid;
    public String title;
    public String text;
    public String imgUrl;

    public String getUid() {
        return uid;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getImgUrl() {
        return imgUrl;
    }
}
