package ai.infinity.game.api.bean.pay;

/**
 * A payment order. The SDK fills sku, amount, currency, desc and env when it creates the order;
 * the server adds the order id and, for token based platforms, orderRef and tokenUrl. All values
 * are kept as text, e.g. amount "4.99" and env "1". status is "1" when paid, "0" while unpaid or on
 * failure, and "2" when cancelled or finally failed. checked is 1 once the game server has
 * confirmed the order.
 */
public class OrderInfo {
    public String orderId;
    public String orderRef;
    public String env;
    public String sku;
    public String amount;
    public String currency;
    public String desc;
    public String status;
    public int checked;
    public String tokenUrl;
    public String createTime;
    public String payTime;
    public String cancelTime;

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

    public void setEnv(String env) {
        this.env = env;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getChecked() {
        return checked;
    }

    public void setChecked(int checked) {
        this.checked = checked;
    }

    public String getTokenUrl() {
        return tokenUrl;
    }

    public void setTokenUrl(String tokenUrl) {
        this.tokenUrl = tokenUrl;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setPayTime(String payTime) {
        this.payTime = payTime;
    }

    public void setCancelTime(String cancelTime) {
        this.cancelTime = cancelTime;
    }
}
