// Stand-in for Google Play Billing's BillingClient. Billing is not rebuilt: the connection is
// always OK at once, SKU details exist only for SKUs registered with registerSku, and a billing
// flow ends unpaid (USER_CANCELED, no purchases) unless a test sets paid to true. Listeners are
// called synchronously.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * All billing state sits in static fields, so registered SKUs, owned purchases and recorded flows
 * outlive any one client until reset is called. A paid launchBillingFlow calls the listener before
 * it returns, where Play Billing returns first and reports the purchase later. A SKU already in
 * ownedPurchases gives ITEM_ALREADY_OWNED until consumeAsync removes it. queryPurchases also
 * returns purchases with a null type, whatever type is asked for. Builder.build accepts a missing
 * listener, and enablePendingPurchases does nothing, where Play Billing's build throws unless both
 * are given.
 */
public class BillingClient {
    /** Only a test sets this: launchBillingFlow then reports OK with a new purchase. */
    public static boolean paid = false;
    /** SKU details registered by the run or test, by SKU. */
    public static final Map<String, SkuDetails> registeredSkus = new LinkedHashMap<>();
    /** Purchases made and not yet consumed; shared by every client, like a Play account. */
    public static final List<Purchase> ownedPurchases = new ArrayList<>();
    /** Every BillingFlowParams given to launchBillingFlow, oldest first. */
    public static final List<BillingFlowParams> launchedFlows = new ArrayList<>();
    private static int orderCount;

    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** Makes the SKU known, so querySkuDetailsAsync returns it and it can be bought. */
    public static void registerSku(String sku, String type, long priceAmountMicros, String priceCurrencyCode, String title, String description) {
        registeredSkus.put(sku, new SkuDetails(sku, type, priceAmountMicros, priceCurrencyCode, title, description));
    }

    /** Back to the unpaid default with no SKUs, purchases or recorded flows. */
    public static void reset() {
        paid = false;
        registeredSkus.clear();
        ownedPurchases.clear();
        launchedFlows.clear();
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
    }

    public void endConnection() {
        ready = false;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> found = new ArrayList<>();
        for (String sku : params.skus) {
            SkuDetails details = registeredSkus.get(sku);
            if (details != null && (params.skuType == null || params.skuType.equals(details.type))) {
                found.add(details);
            }
        }
        responseListener.onSkuDetailsResponse(result(BillingResponseCode.OK, ""), found);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        launchedFlows.add(params);
        if (!paid) {
            listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "billing is not available (unpaid stand-in)"), null);
            return result(BillingResponseCode.OK, "");
        }
        SkuDetails details = params.skuDetails;
        for (Purchase owned : ownedPurchases) {
            if (owned.sku.equals(details.getSku())) {
                listener.onPurchasesUpdated(result(BillingResponseCode.ITEM_ALREADY_OWNED, "item already owned"), null);
                return result(BillingResponseCode.OK, "");
            }
        }
        orderCount++;
        Purchase purchase = new Purchase(details.getSku(), details.type, UUID.randomUUID().toString(),
                String.format("GPA.0000-0000-0000-%05d", orderCount),
                new AccountIdentifiers(params.getObfuscatedAccountId(), params.getObfuscatedProfileId()));
        ownedPurchases.add(purchase);
        List<Purchase> purchases = new ArrayList<>();
        purchases.add(purchase);
        listener.onPurchasesUpdated(result(BillingResponseCode.OK, ""), purchases);
        return result(BillingResponseCode.OK, "");
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> purchases = new ArrayList<>();
        for (Purchase owned : ownedPurchases) {
            if (owned.skuType == null || owned.skuType.equals(skuType)) {
                purchases.add(owned);
            }
        }
        return new Purchase.PurchasesResult(result(BillingResponseCode.OK, ""), purchases);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        Iterator<Purchase> it = ownedPurchases.iterator();
        while (it.hasNext()) {
            if (it.next().getPurchaseToken().equals(params.purchaseToken)) {
                it.remove();
                responseListener.onConsumeResponse(result(BillingResponseCode.OK, ""), params.purchaseToken);
                return;
            }
        }
        responseListener.onConsumeResponse(result(BillingResponseCode.ITEM_NOT_OWNED, "no such purchase"), params.purchaseToken);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        for (Purchase owned : ownedPurchases) {
            if (owned.getPurchaseToken().equals(params.purchaseToken)) {
                owned.acknowledged = true;
                responseListener.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK, ""));
                return;
            }
        }
        responseListener.onAcknowledgePurchaseResponse(result(BillingResponseCode.ITEM_NOT_OWNED, "no such purchase"));
    }

    private static BillingResult result(int code, String message) {
        return new BillingResult(code, message);
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";

        private SkuType() {
        }
    }
}
