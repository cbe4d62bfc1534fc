/*
 * Static helpers the SDK uses to describe the host app and device, build authorization links and
 * fetch identifiers. Version and name lookups read the host's PackageInfo and fall back to "" or 0
 * when the package is not found. Several identifier helpers read their context from
 * TGameSDK.application, so it must be set before they are called. The advertising ID arrives
 * asynchronously through AdIdFetcher.
 */
package sdk.util;

import ai.infinity.game.api.TGameSDK;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;

import app.callback.StringCallback;
import app.net.ApiUrls;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.Executors;

public class InfinitySdkUtil {

    public static String getAppName(Context context) {

        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = null;

        try {
            // Resolves the label resource id from the manifest's application entry; "" is returned
            // only when the host package itself cannot be found.
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            int labelRes = packageInfo.applicationInfo.labelRes;
            return context.getResources().getString(labelRes);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static int getVersionCode(final Context context) {
        int version = 0;
        try {
            PackageInfo pi = context.getApplicationContext().getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // From API 28 the version code is a long; the int cast keeps its low 32 bits, which
            // hold the plain versionCode.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                version = (int) pi.getLongVersionCode();
            } else {
                version = pi.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logDebug(e.getMessage());
        }
        // Stays 0 when the package lookup fails.
        return version;
    }

    ///////////////////////////////////////////////////////////////////////////
    //  Version Display -  versionName(versionCode)
    ///////////////////////////////////////////////////////////////////////////
    public static String getVersionDisplay(Context context) {
        // For example, versionName 2.3.1 with code 45 gives "2.3.1(45)", and failed lookups give
        // "(0)".
        return getVersionName(context) + "(" + getVersionCode(context) + ")";
    }

    public static String getClientPackageName(){

        String encoded = "YWkudG90b2suY2hhdA==";
        // Decodes the Base64 constant on every call and turns the bytes into a String with the
        // platform default charset.
        return new String(Base64.decode(encoded.getBytes(),Base64.DEFAULT));
    }

    public static String getClientLinkBase(){

        String encoded = "dG90b2s6Ly90b3Rva2dhbWU=";
        // Uses the same decoding as getClientPackageName, applied to a different constant.
        return new String(Base64.decode(encoded.getBytes(),Base64.DEFAULT));
    }

    public static String getPackageForEnv(){
        // environment 0 selects the first package name, and any other value selects the beta one.
        if (ApiUrls.environment == 0 ) {
            return  "im.thebot.messenger";
        }else {
            return  "im.thebot.messenger.beta";
        }
    }

    public static String getVersionName(Context context) {
        String versionName = "";
        try {
            PackageInfo pi = context.getApplicationContext().getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logDebug(e.getMessage());
        }
        return versionName;
    }

    /**
     * 计算时间差
     * @return true 过期
     */
    public static boolean isExpired(long time) {
        Date date = new Date();
        Date end = new Date(time);
        long diff = end.getTime() - date.getTime();
        // Because the test is diff <= 0, a time equal to now already counts as expired. For
        // example, time = now + 1000 ms gives diff 1000 and returns false.
        if (diff <= 0) {
            return true;
        }
        return false;
    }

    /**
     *  last five decimal digits of the id
     */
    public static int lastFiveDigits(long orderId) {
        String str = String.valueOf(orderId);
        int len = str.length();
        // The decimal form needs at least five characters, or substring throws. Leading zeros
        // vanish in the parse: 1234500007 gives "00007" and then 7.
        String five = str.substring(len-5, len);
        return Integer.valueOf(five);
    }

    public static String getSdkVersion() {
        return "1.1.19";
    }

    public static int getPlatformCode() {
        return 1;
    }

    public static String getOrCreateDeviceId(){
        // A UUID is generated only when none is stored, so later calls return the same id. If
        // TGameSDK.application was null, PrefStore stores nothing and each call yields a new UUID.
        PrefStore prefStore = new PrefStore();
        String deviceId = prefStore.getDeviceId();
        if(TextUtils.isEmpty(deviceId)){
            deviceId = UUID.randomUUID().toString();
            prefStore.setDeviceId(deviceId);
        }
        return deviceId;
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static boolean isActivityGone(Activity ctx) {
        if (ctx == null || ctx.isFinishing()) {
            return true;
        }
        // Activity.isDestroyed exists only from API 17, so older devices treat a non-finishing
        // activity as still present.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return false;
        }
        return ctx.isDestroyed();
    }

    public static boolean isPackageInstalled(Context ctx, String packageName) {
        if (packageName == null || packageName.isEmpty()) {
            return false;
        }
        PackageInfo packageInfo = null;
        try {
            packageInfo = ctx.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package lands here and leaves packageInfo null, so the method returns
            // false.
            e.printStackTrace();
        }
        return packageInfo != null;
    }

    public static String getAppsFlyerUid() {
        String uid = "";
        try {
            // Any failure from the AppsFlyer call leaves uid as "".
            uid = AppsFlyerLib.getInstance().getAppsFlyerUID(TGameSDK.application);
        } catch (Exception e){
            e.printStackTrace();
        }
        return uid;
    }

    public static String getBaseUrl() {
        return "https://botim.me/mp/b/?app=";
    }

    public static String formatTime(long timestamp) {
        Date date = new Date();
        date.setTime(timestamp);
        // A new formatter is built per call because SimpleDateFormat instances are not
        // thread-safe. It uses the default time zone, so 0 prints as 1970-01-01 00:00:00 only
        // under UTC.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return formatter.format(date);
    }

    public static String buildAuthUrl(String clientId, String state, String redirectUri) {

        String result = "";
        try {
            // Every piece after the base URL is URL-encoded as a whole, and state and redirectUri
            // are encoded twice. For example, state "a b" first becomes "a+b", and the segment
            // "&state=a+b" then becomes "%26state%3Da%2Bb".
            result = getBaseUrl()
                    + URLEncoder.encode("me.botim.open.authorizer/grant.html",  "UTF-8")
                    + URLEncoder.encode("#!?client_id="+clientId, "UTF-8")
                    + URLEncoder.encode("&scope=userInfo,sendMsg,userFriends", "UTF-8")
                    + URLEncoder.encode("&state="+URLEncoder.encode(state, "UTF-8"), "UTF-8")
                    + URLEncoder.encode("&redirect_uri="+URLEncoder.encode(redirectUri, "UTF-8"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // Callers get null, not "", if UTF-8 encoding is unavailable.
            return null;
        }
        return result;
    }

    public static String buildGrantUri(Activity ctx) {
        return "bimgame://" + ctx.getPackageName() + "/grant";
    }

    public static String getAndroidId() {
        // A null or empty value is normalised to "", so callers never receive null.
        String androidId = Settings.System.getString(TGameSDK.application.getContentResolver(), Settings.Secure.ANDROID_ID);
        if(TextUtils.isEmpty(androidId)){
            androidId = "";
        }
        return androidId;
    }

    public static void fetchAdvertisingId(StringCallback callback) {
        // One-element array that AdIdFetcher fills on its worker thread. It starts as "", which is
        // the value reported on any failure.
        final String[] ids = {""};
        try {
            // Without Play services, or if this check throws, the callback runs synchronously on
            // the caller's thread with "". Otherwise it runs later on the main thread.
            if(GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(TGameSDK.application) == ConnectionResult.SUCCESS) {
                Executors.newSingleThreadExecutor().execute(new AdIdFetcher(ids, callback));
            } else {
                if (callback != null) {
                    callback.onResult(ids[0]);
                }
            }
        } catch (Exception e){
            e.printStackTrace();
            if (callback != null) {
                callback.onResult(ids[0]);
            }
        }
    }

}
