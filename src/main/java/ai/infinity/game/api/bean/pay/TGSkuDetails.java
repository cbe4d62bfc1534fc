package ai.infinity.game.api.bean.pay;

import java.io.Serializable;

/**
 * A purchasable product. Serializable so it can be passed to TGBillingPluginActivity as the
 * "skuDetails" intent extra. price is in currency units, rounded to two decimals when it comes
 * from Play Billing (1990000 micros give 1.99).
 */
public class TGSkuDetails implements Serializable {
    private static final long serialVersionUID = 1L;

    public String sku;
    public String title;
    public String description;
    public double price;
    public String currency;

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }
}
