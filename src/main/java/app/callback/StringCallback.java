/*
 * Callback contract that hands one string, possibly null, to its receiver.
 */
package app.callback;

public interface StringCallback {
    void onResult(String value);
}
