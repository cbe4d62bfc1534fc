// Stand-in for Google Play services' GoogleApiAvailability: reports a Play services status that a
// run or test sets.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    /**
     * Status returned by isGooglePlayServicesAvailable; any value other than
     * ConnectionResult.SUCCESS means Play services are missing or unusable.
     */
    public static volatile int availability = ConnectionResult.SUCCESS;

    private GoogleApiAvailability() {
    }

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return availability;
    }
}
