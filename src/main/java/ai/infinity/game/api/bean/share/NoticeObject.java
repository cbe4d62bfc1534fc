package ai.infinity.game.api.bean.share;

import ai.infinity.game.sdk.bean.ShareObject;

/**
 * A notice shared through the client app. uid is optional; title, text and imgUrl are required.
 */
public class NoticeObject extends ShareObject {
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
