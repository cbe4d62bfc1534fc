package app.callback;

import ai.infinity.game.api.result.TGResult;

import app.model.VersionInfo2;

/**
 * Delivers a TGResult together with a VersionInfo2 when an operation completes.
 */
public interface TGResultCallback2 {
    void onComplete(TGResult result, VersionInfo2 info2);
}
