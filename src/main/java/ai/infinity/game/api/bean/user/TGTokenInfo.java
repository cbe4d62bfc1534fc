package ai.infinity.game.api.bean.user;

/**
 * A usable access token and the user it belongs to, from AccountLogin.ensureValidToken.
 */
public class TGTokenInfo {
    public String userId;
    public String accessToken;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
