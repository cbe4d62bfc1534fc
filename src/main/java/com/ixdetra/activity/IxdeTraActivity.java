/*
 * Hosts the Unity player as the app's main screen and forwards lifecycle, intent, activity-result,
 * permission, focus, key and configuration events to one ISdkController, an AmuseGameSdkController
 * created with the activity. In onCreate the controller receives this activity and a sender before
 * its own onCreate runs. That lets SDK results be turned into JSON and pushed to Unity through
 * connectSDKToUnity. Messages going the other way arrive as JSON text in connectUnityToSDK and are
 * handed to the controller's performUnityMessage. Most forwarded calls are wrapped, so a throwing
 * SDK call is only logged and the activity's own handling still runs.
 */
package com.ixdetra.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.ixdetra.tool.DeviceMgr;
import com.sdk.CysSDKLog;
import com.sdk.ISdkController;
import com.sdk.ISendToUnity;
import com.sdk.amuseGame.AmuseGameSdkController;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONObject;

public class IxdeTraActivity extends UnityPlayerActivity {

    /**
     * Set in onCreate and read by getInstance and connectUnityToSDK, so it is null until the first
     * onCreate and afterwards points at the most recently created activity.
     */
    private static IxdeTraActivity instance; //单例模式中唯一的实例
    private int width = 0;  //屏宽
    private int height = 0; //屏高
    private Bundle savedInstanceState;
    /**
     * Created by the field initializer during construction, so it already exists when
     * attachBaseContext runs, which happens before onCreate.
     */
    private ISdkController sdkController = new AmuseGameSdkController();

    public static IxdeTraActivity getInstance(){
        return IxdeTraActivity.instance;
    }

    public ISdkController getSdkController() {
        return sdkController;
    }

    public void init(){

    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Window features, theme and pixel format are set before super.onCreate, because window
        // features must be requested before any content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().takeSurface(null);
        setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
        getWindow().setFormat(PixelFormat.RGB_565);

        super.onCreate(savedInstanceState);
        this.savedInstanceState = savedInstanceState;
        // Published only after super.onCreate, so getInstance returns null for any call made
        // earlier.
        IxdeTraActivity.instance = this;

        DeviceMgr.getInstance().setFullScreen(this);
        DeviceMgr.getInstance().setDeviceKeepScreenOn(this);

        // The activity must be handed over before sdkController.onCreate, which reads the package
        // name and starts SDK init through it.
        sdkController.setMainActivity(this);

        // Throwable, not just Exception, is caught below, so any SDK setup error is logged and the
        // Unity player is still created.
        try
        {
            // The sender is installed before sdkController.onCreate too, because the init callback
            // started there sends its initResult through it.
            sdkController.setUnitySender(new ISendToUnity() {
                @Override
                public void Send(final String type, final boolean succ) {
                    Send(type, succ, new JSONObject());
                }

                // Adds "type" and "succ" to the caller's object in place, with succ as the string
                // "true" or "false"; e.g. Send("logoutResult", true, {}) delivers
                // {"type":"logoutResult","succ":"true"} to Unity. A failed put is logged and the
                // message is still sent.
                @Override
                public void Send(final String type, final boolean succ, final JSONObject res) {
                    try {
                        res.put("type", type);
                        res.put("succ", succ ? "true" : "false");
                    }
                    catch (Exception ex) {
                        CysSDKLog.Error("exception(UnitySender::Send): " + ex.getMessage());
                    }

                    connectSDKToUnity(res.toString());
                }
            });

            sdkController.onCreate(savedInstanceState);
        }
        catch (final Throwable throwable){
            CysSDKLog.Error("throwable:" + throwable.getMessage());
        }

        mUnityPlayer =  new UnityPlayer(this);

        // The "hide_status_bar" player setting defaults to true when absent, which keeps the
        // window fullscreen.
        if(mUnityPlayer.getSettings().getBoolean("hide_status_bar", true)) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
            );
        }

        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();

        // 屏幕实际宽高
       if (DeviceMgr.getInstance()
                .getDeviceAndroidSDKVersionCode() < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Below API 17 (JELLY_BEAN_MR1) getRealMetrics does not exist, so the resource display
            // metrics are used; these may leave out space taken by system decorations.
            final DisplayMetrics metrics = getResources().getDisplayMetrics();
            width = metrics.widthPixels;
            height = metrics.heightPixels;
        } else {
            final DisplayMetrics metrics = new DisplayMetrics();
            // From API 17 the real display size, including areas covered by system bars, fills
            // width and height.
            getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
            width = metrics.widthPixels;
            height = metrics.heightPixels;
        }
        try {
            final String appPackageName = getApplicationContext().getPackageName();
            final PackageManager packageManager = getPackageManager();
            final PackageInfo packageInfo = packageManager.getPackageInfo(appPackageName,
                                                                          PackageManager.GET_SIGNATURES);

            // Logs, under the "KeyHash:" tag, the Base64 of a SHA-1 digest of each signing
            // certificate; a failed lookup or digest is caught and nothing is logged.
            for (final Signature signature : packageInfo.signatures) {
                final MessageDigest messageDigest = MessageDigest.getInstance("SHA");
                messageDigest.update(signature.toByteArray());
                Log.d("KeyHash:",
                      Base64.encodeToString(messageDigest.digest(), Base64.DEFAULT));
            }
        } catch (final PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // As in each lifecycle wrapper below, super runs first and then the SDK; a Throwable from
        // the SDK is logged with the callback's name and not rethrown.
        try {
            sdkController.onStart();
        }
        catch (final Throwable throwable){
            CysSDKLog.Error("onStart throwable:" + throwable.getMessage());

        }

    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        try
        {
            sdkController.onRestart();
        }
        catch (final Throwable throwable){
            CysSDKLog.Error("onRestart throwable:" + throwable.getMessage());
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        try
        {
            sdkController.onResume();
        }
        catch (final Throwable throwable){
            CysSDKLog.Error("onResume throwable:" + throwable.getMessage());
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        try
        {
            sdkController.onPause();
        }
        catch (final Throwable throwable){
            CysSDKLog.Error("onPause throwable:" + throwable.getMessage());
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        try
        {
            sdkController.onStop();
        }
        catch (final Throwable throwable){
            CysSDKLog.Error("onStop throwable:" + throwable.getMessage());
        }
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        try {
            sdkController.onNewIntent(intent);
        } catch (final Throwable throwable) {
            CysSDKLog.Error("onNewIntent throwable:" + throwable.getMessage());
        }
    }

    @Override
    protected void onDestroy()
    {
        // The SDK's onDestroy is called first, since killProcess below ends the whole process.
        try
        {
            sdkController.onDestroy();
        }
        catch (final Throwable throwable)
        {
            CysSDKLog.Error("onDestroy throwable:" + throwable.getMessage());
        }
        System.gc();
        Process.killProcess(Process.myPid());
        super.onDestroy();
    }
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            sdkController.onActivityResult(requestCode, resultCode, data);
        } catch (final Throwable throwable) {
            CysSDKLog.Error("onActivityResult throwable:" + throwable.getMessage());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Unity and then the SDK see the new configuration; unlike the lifecycle calls, a throw
        // from either is not caught here.
        mUnityPlayer.configurationChanged(newConfig);
        sdkController.onConfigurationChanged(newConfig);
    }

    @Override
    protected void attachBaseContext(final Context newBase) {
        // The SDK gets the chance to wrap or replace the base context; the current controller
        // returns it unchanged.
        super.attachBaseContext(sdkController.getNewAttachBaseContext(newBase));
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           final String[] permissions,
                                           final int[] grantResults) {
        // The SDK sees the permission result before super passes it on.
        sdkController.onRequestPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent keyEvent) {
        // Super's result is ignored and false is returned for every key; only the back key is also
        // forwarded to the SDK, with its errors logged.
        super.onKeyDown(keyCode, keyEvent);
        CysSDKLog.Info(String.format("key:%d, %s", keyCode, keyEvent.getCharacters()));
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            try
            {
                 sdkController.onBackPressed();
            }
            catch (final Throwable throwable)
            {
                CysSDKLog.Error("onKeyDown throwable:" + throwable.getMessage());
            }
        }
        return false;
    }

    @Override
    public void onWindowFocusChanged(final boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        sdkController.onWindowFocusChanged(hasFocus);
    }

    public void connectSDKToUnity(final String callBackMsg){
        // Delivers the JSON text to the "Callback" method of the Unity GameObject named "SDKMgr";
        // every SDK result reaches Unity through this call.
        UnityPlayer.UnitySendMessage("SDKMgr", "Callback", callBackMsg);
    }

    public void connectUnityToSDK(final String messageJson){
        // Goes through the static instance rather than this, so it depends on onCreate having run.
        // Parse errors and any exception from performUnityMessage, such as a missing "func" key,
        // are logged and not passed back.
        IxdeTraActivity mainActivity = IxdeTraActivity.getInstance();
        ISdkController sdkController = mainActivity.getSdkController();
        try  {
            final JSONObject jo = new JSONObject(messageJson);
            sdkController.performUnityMessage(jo);
        }
        catch (Exception ex) {
            CysSDKLog.Error("exception(connectUnityToSDK catch): " + ex.getMessage());
        }
    }
}
