package app.callback;

import ai.infinity.game.api.result.TGResult;

import app.model.AppConfig;

/**
 * Delivers a TGResult together with the app config when it has been fetched.
 */
public interface AppConfigCallback {
    void onComplete(TGResult result, AppConfig config);
}
