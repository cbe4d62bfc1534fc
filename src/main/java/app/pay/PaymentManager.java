/*
 * Holds one shared instance that starts a payment for a chosen product and keeps the result
 * callback for later lookup. startPayment stores the callback, then passes the sku and description
 * to PayManager.
 */
package app.pay;

import ai.infinity.game.api.bean.pay.TGSkuDetails;
import ai.infinity.game.api.callback.TGPayResultCallback;

import android.app.Activity;

public class PaymentManager {
    public TGPayResultCallback payCallback;

    public PaymentManager() {
    }

    /**
     * The holder class loads on the first call and the JVM initializes it only once, so the
     * instance is created lazily and only once.
     */
    public static PaymentManager getInstance() {
        return PaymentManager.InstanceHolder.getInstance();
    }

    public TGPayResultCallback getPayCallback() {
        return this.payCallback;
    }

    public void startPayment(Activity activity, TGSkuDetails skuDetails, TGPayResultCallback callback) {
        this.payCallback = callback;
        PayManager.getInstance().startPay(activity, skuDetails.getSku(), skuDetails.getDescription(), callback);
    }

    public static class InstanceHolder {
        public static final PaymentManager instance = new PaymentManager();

        public static PaymentManager getInstance() {
            return instance;
        }
    }
}
