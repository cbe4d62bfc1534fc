/*
 * Holds the result of a third-party login as parsed by ThirdLoginResponse.parseThirdLogin: tokens,
 * expiry, the user and open ids, and a login type code. Fields stay null or 0 for any key the data
 * lacks.
 */
package app.model;

public class ThirdLoginInfo {
    public String accessToken;
    public String refreshToken;
    public long accessExpire;
    public String userId;
    public String openId;
    /**
     * Holds "1" to "7" once the parser has mapped a known type name. It stays null when the name
     * is missing or not one the parser lists.
     */
    public String thirdType;

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getOpenId() {
        return openId;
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

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setThirdType(String thirdType) {
        this.thirdType = thirdType;
    }

    public String getThirdType() {
        return thirdType;
    }


    public long getAccessExpire() {
        return accessExpire;
    }

    public void setAccessExpire(long accessExpire) {
        this.accessExpire = accessExpire;
    }
}
