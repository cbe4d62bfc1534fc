package com.sdk;

import android.util.Log;

/**
 * Log of the Unity bridge, under one tag.
 */
public class CysSDKLog {

    public static final String TAG = "CysSDK";

    public static void Info(final String msg) {
        Log.i(TAG, msg);
    }

    public static void Error(final String msg) {
        Log.e(TAG, msg);
    }

    /**
     * With no arguments the text is logged as it is, so a '%' in it needs no escaping.
     */
    public static void FormatInfo(final String format, final Object... args) {
        Info(args.length == 0 ? format : String.format(format, args));
    }
}
