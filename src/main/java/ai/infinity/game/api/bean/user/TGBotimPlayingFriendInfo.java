package ai.infinity.game.api.bean.user;

/**
 * A Botim friend who also plays this game, from PlayingFriendListResponse. Unlike
 * TGBotimFriendInfo it also carries the friend's game user id.
 */
public class TGBotimPlayingFriendInfo {
    public String userId;
    public String botimUid;
    public String name;
    public String photoUrl;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setBotimUid(String botimUid) {
        this.botimUid = botimUid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }
}
