/*
 * Declares what an SDK must accept from the launcher activity: the Unity reply sender and the main
 * activity, one method per activity lifecycle or system callback, and a JSON entry point for
 * Unity's requests.
 */
package com.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import org.json.JSONObject;

/**
 * The launcher activity hands its lifecycle and Unity's messages to the SDK through this.
 */
public interface ISdkController {

    void setUnitySender(ISendToUnity sender);

    void setMainActivity(Activity activity);

    void onCreate(Bundle savedInstanceState);

    void onRestart();

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onNewIntent(Intent intent);

    void onDestroy();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onBackPressed();

    /**
     * Takes the base context the system hands the activity and returns the one the activity should
     * attach instead.
     */
    Context getNewAttachBaseContext(Context newBase);

    void onConfigurationChanged(Configuration newConfig);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onWindowFocusChanged(boolean hasFocus);

    /**
     * Declared to throw any Exception, so the caller must handle a failing request.
     */
    void performUnityMessage(JSONObject jo) throws Exception;
}
