/*
 * Holds the order id, order reference and token URL that OrderTokenResponse.parseOrderToken reads
 * from a data object. Each field stays null when its key is missing.
 */
package app.model;

public class OrderToken {
    public String orderId;
    public String orderRef;
    public String tokenUrl;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderRef() {
        return orderRef;
    }

    public void setOrderRef(String orderRef) {
        this.orderRef = orderRef;
    }

    public String getTokenUrl() {
        return tokenUrl;
    }

    public void setTokenUrl(String tokenUrl) {
        this.tokenUrl = tokenUrl;
    }
}
