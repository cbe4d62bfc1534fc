package ai.infinity.game.api.callback;

import ai.infinity.game.api.bean.pay.OrderInfo;

/**
 * Result of creating a payment order. onFailed receives an SDK code or the server's own code with
 * its message.
 */
public interface TGOrderCallback {
    void onSuccess(OrderInfo orderInfo);

    void onFailed(int code, String message);
}
