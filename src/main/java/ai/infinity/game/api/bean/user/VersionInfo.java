package ai.infinity.game.api.bean.user;

/**
 * Latest app version from the app config, as reported by TGameSDK.checkVersionUpdate. versionCode
 * is the last build number and versionInfo the release notes text.
 */
public class VersionInfo {
    public int versionCode;
    public String versionName;
    public String versionInfo;
    public boolean forceUpdate;

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getVersionInfo() {
        return versionInfo;
    }

    public void setVersionInfo(String versionInfo) {
        this.versionInfo = versionInfo;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }
}
