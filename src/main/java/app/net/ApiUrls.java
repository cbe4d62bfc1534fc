/*
 * Builds every SDK endpoint URL from a base chosen by a global environment switch. The
 * use*Environment methods set the static environment value, and getGameSdkBase and getWebHost read
 * it on each call. A switch therefore affects only URLs built after it, not strings already
 * returned. Each endpoint getter appends a fixed method name to that base.
 */
package app.net;

public class ApiUrls {
    public static String apiHost = "https://api.sdk-host.example";
    public static String testApiHost = "https://t-api.sdk-host.example";
    public static String devApiHost = "http://10.202.0.39";
    public static String webHost = "https://www.sdk-host.example";
    public static String testWebHost = "https://t-www.sdk-host.example";
    public static String webPath = "/web/game/";
    /**
     * 0 is production, 1 test and 2 development. Any other value falls through to the production
     * default in both switches.
     */
    public static int environment = 0;

    public static void useTestEnvironment() {
        environment = 1;
    }

    public static void useProdEnvironment() {
        environment = 0;
    }

    public static void useDevEnvironment() {
        environment = 2;
    }

    /**
     * Example: with environment 1, getMeUrl returns testApiHost + /gamesdk/ + user.me. Development
     * inserts an extra /api segment before /gamesdk/.
     */
    public static String getGameSdkBase() {
        switch (environment) {
            case 0:
            default:
                return apiHost + "/gamesdk/";
            case 1:
                return testApiHost + "/gamesdk/";
            case 2:
                return devApiHost + "/api" + "/gamesdk/";
        }
    }

    public static String getAppConfigUrl() {
        return getGameSdkBase() + "app.config";
    }

    public static String getFacebookAuthUrl() {
        return getGameSdkBase() + "auth.authorize_facebook";
    }

    public static String getBotimAuthUrl() {
        return getGameSdkBase() + "auth.authorize_botim";
    }

    public static String getGoogleAuthUrl() {
        return getGameSdkBase() + "auth.authorize_google";
    }

    public static String getGuestAuthUrl() {
        return getGameSdkBase() + "auth.authorize_guest";
    }

    public static String getTwitterAuthUrl() {
        return getGameSdkBase() + "auth.authorize_twitter";
    }

    /**
     * ApiClient checks for the substring auth.authorize, which every authorize_* URL here also
     * contains, so all of them trigger first-login identifier collection.
     */
    public static String getAuthorizeUrl() {
        return getGameSdkBase() + "auth.authorize";
    }

    /**
     * TokenRefreshInterceptor posts to this URL when the stored access token has expired.
     */
    public static String getRefreshTokenUrl() {
        return getGameSdkBase() + "auth.refresh_token";
    }

    public static String getMeUrl() {
        return getGameSdkBase() + "user.me";
    }

    public static String getFriendsUrl() {
        return getGameSdkBase() + "user.friends";
    }

    public static String getBindDeviceUrl() {
        return getGameSdkBase() + "user.bind_device";
    }

    public static String getPlayingFriendsUrl() {
        return getGameSdkBase() + "user.playing_friends";
    }

    public static String getHeartbeatUrl() {
        return getGameSdkBase() + "heart.keep";
    }

    public static String getShareUrl() {
        return getGameSdkBase() + "user.share";
    }

    public static String getNewOrderUrl() {
        return getGameSdkBase() + "order.new";
    }

    public static String getNewPayByOrderUrl() {
        return getGameSdkBase() + "order.new_payby";
    }

    public static String getNewXsollaOrderUrl() {
        return getGameSdkBase() + "order.new_xsolla";
    }

    public static String getConfirmOrderUrl() {
        return getGameSdkBase() + "order.confirm";
    }

    public static String getQueryOrderUrl() {
        return getGameSdkBase() + "order.query";
    }

    public static String getUnauthorizeUrl() {
        return getGameSdkBase() + "auth.unauthorize";
    }

    /**
     * Development has no web host of its own and reuses the test one.
     */
    public static String getWebHost() {
        switch (environment) {
            case 0:
            default:
                return webHost;
            case 1:
                return testWebHost;
            case 2:
                return testWebHost;
        }
    }

    public static String getWebPathValue() {
        return webPath;
    }

    public static String getEventUrl() {
        return getGameSdkBase() + "event.up";
    }
}
