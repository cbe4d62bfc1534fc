/*
 * Runs on the main thread after AdIdFetcher finishes, logging ids[0] and passing it to the
 * callback when one was given.
 */
package sdk.util;

public class AdIdResultDispatcher implements Runnable {

    public final AdIdFetcher owner;

    public AdIdResultDispatcher(AdIdFetcher owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        Logger.logDebug(owner.ids[0]);
        if (owner.callback != null) {
            owner.callback.onResult(owner.ids[0]);
        }
    }
}
