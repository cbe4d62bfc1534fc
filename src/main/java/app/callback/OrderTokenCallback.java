/*
 * Callback contract delivering a result together with an order token.
 */
package app.callback;

import ai.infinity.game.api.result.TGResult;

import app.model.OrderToken;

public interface OrderTokenCallback {
    void onResult(TGResult result, OrderToken token);
}
