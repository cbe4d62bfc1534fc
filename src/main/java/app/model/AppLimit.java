/*
 * Holds the two integer limits read from the "app" object by VersionResponse.parseAppLimit. That
 * method sets at most one of them, so the other stays at 0.
 */
package app.model;

public class AppLimit {
    public int androidLogin;

    /**
     * 最小支持版本
     */
    public int minBotImVersion;

    public int getAndroidLogin() {
        return androidLogin;
    }

    public int getMinBotImVersion() {
        return minBotImVersion;
    }

    public void setAndroidLogin(int androidLogin) {
        this.androidLogin = androidLogin;
    }

    public void setMinBotImVersion(int minBotImVersion) {
        this.minBotImVersion = minBotImVersion;
    }
}
