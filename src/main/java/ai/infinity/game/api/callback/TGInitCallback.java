package ai.infinity.game.api.callback;

import ai.infinity.game.api.bean.push.TGMessage;
import ai.infinity.game.api.result.TGResult;

/**
 * Passed to TGameSDK.init. initComplete reports the init result; after a successful init the
 * callback is kept and also receives push messages and session events.
 */
public interface TGInitCallback {
    void initComplete(TGResult result);

    void onMessageReceived(TGMessage message);

    /**
     * The server answered 922: the stored session has been cleared.
     */
    void onLoginExpired();

    /**
     * The server answered 921: the account is banned. expired and reason come from the server
     * message, or 0 and null when it holds no such key.
     */
    void onForbiddenCallback(long expired, String reason);
}
