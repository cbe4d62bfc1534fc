package ai.infinity.game.api.result;

/**
 * Outcome of an SDK call: a response code and a debug message. Code 0 (TGResults.SUCCEED) means
 * success; any other code is an SDK error from TGResults or a code passed through from the server
 * or Play Billing. Instances are immutable, so the shared TGResults constants are safe to reuse.
 */
public class TGResult {
    private final int responseCode;
    private final String debugMessage;

    public TGResult(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getDebugMessage() {
        return debugMessage;
    }

    /**
     * True only for the SUCCEED code 0. A result built with TGResults.CUSTOM(0, ...) therefore
     * also counts as successful.
     */
    public boolean isSuccessful() {
        return responseCode == TGResults.SUCCEED.getResponseCode();
    }
}
