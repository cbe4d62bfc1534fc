package ai.infinity.game.api.callback;

/**
 * Outcome of reporting an event to the server. onTrackFailed gets the failure or server message,
 * which may be null.
 */
public interface TrackEventCallback {
    void onTrackSuccess();

    void onTrackFailed(String message);
}
