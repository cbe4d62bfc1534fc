/*
 * Callback carrying only a TGResult, for calls that return nothing else.
 */
package ai.infinity.game.api.callback;

import ai.infinity.game.api.result.TGResult;

public interface TGResultCallback {
    void onResult(TGResult result);
}
