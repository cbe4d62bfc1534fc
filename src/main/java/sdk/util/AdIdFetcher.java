/*
 * Reads the Google advertising ID on a worker thread and stores it in the shared one-element ids
 * array. It then posts AdIdResultDispatcher to the main Looper, which delivers the value.
 */
package sdk.util;

import ai.infinity.game.api.TGameSDK;

import android.os.Handler;
import android.os.Looper;

import app.callback.StringCallback;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public class AdIdFetcher implements Runnable {

    public final String[] ids;

    public final StringCallback callback;

    public AdIdFetcher(String[] ids, StringCallback callback) {
        this.ids = ids;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(TGameSDK.application);
            ids[0] = adInfo.getId();
        } catch (Exception e){
            e.printStackTrace();
        } finally {
            // Sits in finally so the callback still fires after a failure, carrying ids[0]
            // unchanged.
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new AdIdResultDispatcher(this));
        }
    }
}
