// Stand-in for Google Play services' AdvertisingIdClient: hands back an advertising id that a run
// or test sets, or throws a failure it sets.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient {

    /**
     * Id returned by Info.getId(); a random id made once by default.
     */
    public static volatile String adId = UUID.randomUUID().toString();

    /**
     * When not null, getAdvertisingIdInfo throws this instead of answering.
     */
    public static volatile IOException failure;

    private AdvertisingIdClient() {
    }

    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        IOException error = failure;
        if (error != null) {
            throw error;
        }
        return new Info(adId);
    }

    public static final class Info {
        private final String id;

        private Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
