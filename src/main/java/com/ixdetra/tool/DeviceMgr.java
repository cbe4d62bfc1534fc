/*
 * Keeps one eagerly created instance. Its methods change the given activity's window flags or read
 * the platform SDK level, and they keep no state between calls.
 */
package com.ixdetra.tool;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

/**
 * Device settings the launcher applies to its window.
 */
public class DeviceMgr {

    private static final DeviceMgr instance = new DeviceMgr();

    public static DeviceMgr getInstance() {
        return instance;
    }

    public void setFullScreen(final Activity activity) {
        // Passing the same flag as both value and mask turns on only the fullscreen bit and leaves
        // the window's other flags as they are.
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public void setDeviceKeepScreenOn(final Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public int getDeviceAndroidSDKVersionCode() {
        return Build.VERSION.SDK_INT;
    }
}
