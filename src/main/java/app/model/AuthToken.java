/*
 * Holds the token data that TokenResponse.parseToken reads from a response: access and refresh
 * tokens, a user id and the access expiry as a long. Keys missing from the data leave these fields
 * null or 0.
 */
package app.model;

public class AuthToken {
    public String accessToken;
    public String userId;
    public long accessExpire;
    public String refreshToken;

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }


    public long getAccessExpire() {
        return accessExpire;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setAccessExpire(long accessExpire) {
        this.accessExpire = accessExpire;
    }
}
