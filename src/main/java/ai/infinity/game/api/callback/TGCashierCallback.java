package ai.infinity.game.api.callback;

import ai.infinity.game.sdk.pay.TGPaymentPlatform;

/**
 * Reports the payment platform chosen in the cashier, or that the cashier was cancelled.
 */
public interface TGCashierCallback {
    void onSelectPayment(TGPaymentPlatform paymentPlatform);

    void onCancelPayment();
}
