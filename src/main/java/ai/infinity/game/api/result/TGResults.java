package ai.infinity.game.api.result;

/**
 * The SDK's result codes. 0 is success. 1xxx are general client-side errors (arguments, SDK
 * state, app configuration, account ban), 2xxx are errors in what the server returned, 3xxx are
 * login and authorization errors, 4xxx are payment errors and 5xxx are share errors. CUSTOM
 * carries a code from the server or from Play Billing unchanged, so those codes are outside these
 * ranges.
 */
public class TGResults {

    public static final TGResult SUCCEED = new TGResult(0, "Success");

    // 1xxx: general, SDK state and configuration
    public static final TGResult UNKNOWN = new TGResult(1001, "Unknown error");
    public static final TGResult PARAMETER_ERROR = new TGResult(1002, "Parameter error");
    public static final TGResult NOT_INIT = new TGResult(1003, "SDK is not initialized");
    public static final TGResult NOT_NETWORK = new TGResult(1004, "Network is not available");
    public static final TGResult GAMEID_INVALID = new TGResult(1005, "Invalid game id");
    public static final TGResult APPID_INVALID = new TGResult(1006, "Invalid app id");
    public static final TGResult APPSECRET_INVALID = new TGResult(1007, "Invalid app secret");
    public static final TGResult GOOGLE_CLIENT_ID_INVALID = new TGResult(1008, "Invalid Google client id");
    public static final TGResult BOTIM_CLIENT_ID_INVALID = new TGResult(1009, "Invalid Botim client id");
    public static final TGResult TWITTER_CONSUMEKEY_INVALID = new TGResult(1010, "Invalid Twitter consumer key");
    public static final TGResult TWITTER_CONSUMESECRET_INVALID = new TGResult(1011, "Invalid Twitter consumer secret");
    public static final TGResult FBACCESSTOKEN_INVALID = new TGResult(1012, "Invalid Facebook access token");
    public static final TGResult FBACCESSEXPIRE_INVALID = new TGResult(1013, "Invalid Facebook access token expiry");
    public static final TGResult NO_PERMISSION_TO_CAL_THIS_API = new TGResult(1014, "No permission to call this API");
    /**
     * The installed version is below the server's last build and the update is forced.
     */
    public static final TGResult unforcedUpdate = new TGResult(1015, "A forced update is required");
    /**
     * The app config has not been loaded from the server.
     */
    public static final TGResult getCofigFail = new TGResult(1016, "Failed to get the app config");
    /**
     * Server code 921: the account is banned.
     */
    public static final TGResult FORBIDDEN = new TGResult(1018, "Blocking the current user");

    // 2xxx: server responses
    /**
     * The response could not be parsed or lacks the expected data.
     */
    public static final TGResult DATA_EXCEPTIONS = new TGResult(2004, "Server returns data exceptions");

    // 3xxx: login and authorization
    public static final TGResult NOT_LOGIN = new TGResult(3001, "User is not logged in");
    /**
     * Server codes 922 and 924: the access token is no longer valid.
     */
    public static final TGResult UNAUTHORIZE = new TGResult(3002, "Invalid access token, another client was authorized.");
    public static final TGResult LOGIN_CANCELLED = new TGResult(3003, "Login cancelled");
    public static final TGResult AUTHORIZE_FAILED = new TGResult(3004, "Authorization failed");
    public static final TGResult NOT_SUPPORTED_GOOGLE_LOGIN = new TGResult(3005, "Google login is not supported");
    public static final TGResult NOT_SUPPORTED_FACEBOOK_LOGIN = new TGResult(3006, "Facebook login is not supported");
    public static final TGResult NOT_SUPPORTED_TWITTER_LOGIN = new TGResult(3007, "Twitter login is not supported");
    public static final TGResult NOT_SUPPORTED_BOTIM_LOGIN = new TGResult(3008, "Botim login is not supported");

    // 4xxx: payment
    public static final TGResult PAY_ERROR = new TGResult(4001, "Payment failed");
    public static final TGResult NOT_SUPPORTED_PAYMENT = new TGResult(4002, "Payment is not supported");
    public static final TGResult billingUninitialized = new TGResult(4003, "BillingClient is not initialized");

    // 5xxx: share
    public static final TGResult SHARE_FAILED = new TGResult(5001, "Share failed");
    public static final TGResult NOT_SUPPORTED_SHARE = new TGResult(5002, "Share is not supported");
    public static final TGResult NOT_SUPPORTED_SHARE_TYPE = new TGResult(5003, "Share type is not supported");

    /**
     * UNKNOWN's code with a specific message, for example an exception message. A null or empty
     * message falls back to UNKNOWN's own message.
     */
    public static TGResult UNKNOWN(String debugMessage) {
        return new TGResult(UNKNOWN.getResponseCode(), orDefault(debugMessage, UNKNOWN.getDebugMessage()));
    }

    /**
     * Play Billing could not connect (code 4004). The message is the billing debug message, or a
     * default when it is null or empty.
     */
    public static TGResult GOOGLE_SERVICE_CONNECTION_FAILURE(String debugMessage) {
        return new TGResult(4004, orDefault(debugMessage, "Google service connection failure"));
    }

    /**
     * Passes a code and message from elsewhere (server reply, Play Billing) through unchanged.
     */
    public static TGResult CUSTOM(int responseCode, String debugMessage) {
        return new TGResult(responseCode, debugMessage);
    }

    private static String orDefault(String message, String defaultMessage) {
        return message == null || message.isEmpty() ? defaultMessage : message;
    }
}
