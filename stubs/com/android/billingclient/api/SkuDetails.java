// Stand-in for Google Play Billing's SkuDetails. Instances exist only for SKUs registered with
// BillingClient.registerSku; there is no Play store to ask.
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;
    final String type;
    private final long priceAmountMicros;
    private final String priceCurrencyCode;
    private final String title;
    private final String description;

    SkuDetails(String sku, String type, long priceAmountMicros, String priceCurrencyCode, String title, String description) {
        this.sku = sku;
        this.type = type;
        this.priceAmountMicros = priceAmountMicros;
        this.priceCurrencyCode = priceCurrencyCode;
        this.title = title;
        this.description = description;
    }

    public String getSku() {
        return sku;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
