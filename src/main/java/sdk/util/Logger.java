/*
 * Writes to Logcat under the shared logTag. Each level stays silent unless TGameSDK.isShowLog is
 * true at the moment of the call.
 */
package sdk.util;

import ai.infinity.game.api.TGameSDK;

import android.util.Log;

public class Logger {

    /**
     * Public and mutable, so a change affects every later message.
     */
    public static String logTag = "Game==》";

    public static void logDebug(String msg) {

        if (!TGameSDK.isShowLog) {
            return;
        }
        Log.d(logTag,msg);
    }

    public static void logError(String msg) {
        if (!TGameSDK.isShowLog) {
            return;
        }
        Log.e(logTag,msg);
    }

    public static void logInfo(String msg) {

        if (!TGameSDK.isShowLog) {
            return;
        }
        Log.i(logTag,msg);
    }

}
