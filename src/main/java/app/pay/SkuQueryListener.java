/*
 * Receives the SKU lookup started by SkuQueryTask and either hands the first returned detail to
 * PayManager.createOrder or ends the payment with the Play response code and message.
 */
package app.pay;

import ai.infinity.game.api.result.TGResults;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;

import ai.infinity.game.sdk.pay.PayStatus;

import java.util.List;

import sdk.util.Logger;

public class SkuQueryListener implements SkuDetailsResponseListener {
    public final SkuQueryTask task;

    public SkuQueryListener(SkuQueryTask task) {
        this.task = task;
    }

    @Override
    public void onSkuDetailsResponse(@NonNull BillingResult billingResult, @Nullable List<SkuDetails> skuDetailsList) {
        // Only an OK code with a non-empty list continues, and only its first entry is used.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null && skuDetailsList.size() > 0) {
            SkuDetails skuDetails = skuDetailsList.get(0);
            if (skuDetails != null) {
                task.payManager.createOrder(task.activity, skuDetails, task.callback);
                return;
            }
        }

        // The failure is logged with the Play code; payState, the dialog and the callback are
        // updated only when a callback was given.
        if (null != task.callback) {
            Logger.logError("querySkuDetails======>code = " + billingResult.getResponseCode() + ",message = " + billingResult.getDebugMessage());
            task.payManager.payState = PayStatus.FAILED;
            task.payManager.loadingDialog.dismiss();
            task.callback.onResult(TGResults.CUSTOM(billingResult.getResponseCode(), billingResult.getDebugMessage()), null);
        }

        // Runs on every failure path, whether or not a callback was given.
        task.payManager.disconnectBilling();
    }
}
