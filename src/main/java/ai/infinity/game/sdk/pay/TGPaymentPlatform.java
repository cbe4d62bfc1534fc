package ai.infinity.game.sdk.pay;

/**
 * Payment platforms. The payment type is the "channel" value sent when creating an order; Google
 * Pay is channel 1, the value PayManager sends.
 */
public enum TGPaymentPlatform {
    GOOGLE_PAY(1),
    XSOLLA_PAY(2),
    HUAWEI_PAY(3),
    PAY_BY(4);

    private final int paymentType;

    TGPaymentPlatform(int paymentType) {
        this.paymentType = paymentType;
    }

    public int getPaymentType() {
        return paymentType;
    }

    /**
     * Returns the platform with the given payment type, or null when no platform has it.
     */
    public static TGPaymentPlatform getPaymentPlatform(int paymentType) {
        for (TGPaymentPlatform platform : TGPaymentPlatform.values()) {
            if (platform.getPaymentType() == paymentType) {
                return platform;
            }
        }
        return null;
    }
}
