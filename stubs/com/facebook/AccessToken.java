// Stand-in for the Facebook SDK's AccessToken. currentAccessToken is the signed-in token: a
// test may set it, a successful login stand-in sets it and logOut clears it.
package com.facebook;

import java.util.Date;

public class AccessToken {
    public static AccessToken currentAccessToken;

    private final String token;
    private final Date expires;
    private final Date dataAccessExpirationTime;

    public AccessToken(String token, Date expires, Date dataAccessExpirationTime) {
        this.token = token;
        this.expires = expires;
        this.dataAccessExpirationTime = dataAccessExpirationTime;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public String getToken() {
        return token;
    }

    public Date getDataAccessExpirationTime() {
        return dataAccessExpirationTime;
    }

    public boolean isExpired() {
        return expires != null && new Date().after(expires);
    }
}
