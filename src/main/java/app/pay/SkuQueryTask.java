/*
 * A runnable holding one payment's manager, activity and callback; it starts the asynchronous SKU
 * lookup whose answer SkuQueryListener handles.
 */
package app.pay;

import ai.infinity.game.api.callback.TGPayResultCallback;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.ArrayList;
import java.util.List;

public class SkuQueryTask implements Runnable {
    public final PayManager payManager;
    public final Activity activity;
    public final TGPayResultCallback callback;

    public SkuQueryTask(PayManager payManager, Activity activity, TGPayResultCallback callback) {
        this.payManager = payManager;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void run() {
        List<String> skuList = new ArrayList<>();
        // The SKU comes from the shared orderInfo filled by startPay, so this task must run after
        // it.
        skuList.add(PayManager.getOrderInfo().getSku());
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        // Uses the manager's client directly; queryAndPay checks that it is non-null before
        // scheduling this task.
        payManager.billingClient.querySkuDetailsAsync(params.build(), new SkuQueryListener(this));
    }
}
