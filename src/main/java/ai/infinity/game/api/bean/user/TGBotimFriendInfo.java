package ai.infinity.game.api.bean.user;

/**
 * A Botim friend from FriendListResponse. ShareManager makes a relative photoUrl absolute with
 * the image URL prefix.
 */
public class TGBotimFriendInfo {
    public String botimUid;
    public String name;
    public String photoUrl;

    public void setBotimUid(String botimUid) {
        this.botimUid = botimUid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }
}
