// Stand-in for Google Play Billing's AcknowledgePurchaseResponseListener (PayManager passes a
// lambda to BillingClient.acknowledgePurchase).
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
