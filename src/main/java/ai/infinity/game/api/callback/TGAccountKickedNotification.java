package ai.infinity.game.api.callback;

/**
 * Called when the account was logged in on another device and this session has been cleared.
 */
public interface TGAccountKickedNotification {
    void onResult(String message);
}
