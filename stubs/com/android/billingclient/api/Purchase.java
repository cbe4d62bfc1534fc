// Stand-in for Google Play Billing's Purchase. Purchases are made only by BillingClient's
// launchBillingFlow when a test has set BillingClient.paid.
package com.android.billingclient.api;

import java.util.List;

/**
 * Fields are package-private so that BillingClient can match purchases by SKU and type and set
 * acknowledged in place. No original JSON or signature is kept, unlike Play Billing's Purchase.
 */
public class Purchase {
    final String sku;
    final String skuType;
    private final String purchaseToken;
    private final String orderId;
    private final AccountIdentifiers accountIdentifiers;
    boolean acknowledged;

    Purchase(String sku, String skuType, String purchaseToken, String orderId, AccountIdentifiers accountIdentifiers) {
        this.sku = sku;
        this.skuType = skuType;
        this.purchaseToken = purchaseToken;
        this.orderId = orderId;
        this.accountIdentifiers = accountIdentifiers;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getOrderId() {
        return orderId;
    }

    public AccountIdentifiers getAccountIdentifiers() {
        return accountIdentifiers;
    }

    // Pending purchases are never made here, so every purchase is in the purchased state.
    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public static final class PurchaseState {
        public static final int PURCHASED = 1;

        private PurchaseState() {
        }
    }

    public static class PurchasesResult {
        private final BillingResult billingResult;
        private final List<Purchase> purchasesList;

        PurchasesResult(BillingResult billingResult, List<Purchase> purchasesList) {
            this.billingResult = billingResult;
            this.purchasesList = purchasesList;
        }

        public BillingResult getBillingResult() {
            return billingResult;
        }

        public int getResponseCode() {
            return billingResult.getResponseCode();
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}
