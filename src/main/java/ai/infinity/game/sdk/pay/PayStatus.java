/*
 * Four payment states, from unpaid and paying to success or failure.
 */
package ai.infinity.game.sdk.pay;

public enum PayStatus {
    UNPAID(-1),
    PAYING(0),
    SUCCESS(1),
    FAILED(2);

    PayStatus(int val){}

}
