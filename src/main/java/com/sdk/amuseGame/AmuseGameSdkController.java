/*
 * Connects Unity to TGameSDK. Commands arrive as JSON in performUnityMessage and are dispatched on
 * their "func" value to SDK calls. SDK outcomes return as typed JSON results through the
 * ISendToUnity sender. The host must call setMainActivity and setUnitySender before onCreate,
 * which reads the package name and version and starts SDK init; those two values are reused by
 * both the SDK's init callback and the "init" command. Every login type shares one callback that
 * replies "loginResult", and both handled payment platforms share one that replies "payResult".
 */
package com.sdk.amuseGame;

import ai.infinity.game.api.TGameSDK;
import ai.infinity.game.api.bean.pay.OrderInfo;
import ai.infinity.game.api.bean.push.TGMessage;
import ai.infinity.game.api.bean.user.TGUserInfo;
import ai.infinity.game.api.bean.user.VersionInfo;
import ai.infinity.game.api.callback.TGCashierCallback;
import ai.infinity.game.api.callback.TGInitCallback;
import ai.infinity.game.api.callback.TGPayResultCallback;
import ai.infinity.game.api.callback.TGResultCallback;
import ai.infinity.game.api.callback.TGUserInfoCallback;
import ai.infinity.game.api.callback.TGVersionUpdateCallback;
import ai.infinity.game.api.result.TGResult;
import ai.infinity.game.sdk.pay.TGPaymentPlatform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.Toast;

import com.sdk.CysSDKLog;
import com.sdk.ISdkController;
import com.sdk.ISendToUnity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class AmuseGameSdkController implements ISdkController {

    /**
     * Every result sent to Unity passes through this sender, so it must be set before onCreate
     * starts SDK init.
     */
    private ISendToUnity sender = null;
    /**
     * Used as the Activity for each TGameSDK call and toast; onCreate dereferences it at once, so
     * setMainActivity must come first.
     */
    private Activity mainActivity = null;
    /**
     * Filled in onCreate and echoed in every initResult, whether it comes from SDK init or from
     * the "init" command.
     */
    private String packageName;
    private String packageVersion;

    public void setUnitySender(final ISendToUnity sender){
        this.sender = sender;
    }

    public void setMainActivity(final Activity activity){
        mainActivity = activity;
    }

    /**
     * Shared by all five login types, so Unity receives the same "loginResult" shape, with user
     * id, access token and profile fields, whichever provider was used.
     */
    private TGUserInfoCallback tgUserInfoCallback = new TGUserInfoCallback() {
        @Override
        public void onResult(TGResult result, TGUserInfo userInfo) {
            CysSDKLog.Info("login: " + result.getDebugMessage());
            try {
                final JSONObject res = new JSONObject();
                res.put("userId", userInfo.getUserId());
                res.put("accessToken", userInfo.getAccessToken());
                res.put("thirdUid", userInfo.getThirdUid());
                res.put("nickname", userInfo.getNickname());
                res.put("photoUrl", userInfo.getPhotoUrl());
                res.put("age", userInfo.getAge());
                res.put("gender", userInfo.getGender());
                res.put("thirdType", userInfo.getThirdType());

                // succ follows the TGResult. If userInfo is null, the exception is logged and no
                // loginResult is sent.
                sender.Send("loginResult", result.isSuccessful(), res);
            }
            catch (Exception ex) {
                CysSDKLog.Error("exception(tgUserInfoCallback::" + "onResult): " +  ex.getMessage());
            }
        }
    };

    private TGPayResultCallback tgPayResultCallback = new TGPayResultCallback() {
        @Override
        public void onResult(TGResult result, OrderInfo orderInfo) {
            CysSDKLog.FormatInfo("pay: " + result.getDebugMessage());
            // The debug message is toasted before the reply is built, so the user sees it even
            // when building the reply fails.
            Toast.makeText(mainActivity, result.getDebugMessage(), Toast.LENGTH_SHORT).show();

            try {
                final JSONObject res = new JSONObject();
                res.put("channelOrderNo", orderInfo.getOrderId());
                res.put("status", orderInfo.getStatus());

                // succ is true only when the order status string is exactly "1"; any other value
                // gives false, and the raw status is forwarded either way so Unity can tell the
                // cases apart.
                sender.Send("payResult", "1".equals(orderInfo.getStatus()), res);
            }
            catch (Exception ex) {
                CysSDKLog.Error("exception(tgPayResultCallback::" + "onResult): " +  ex.getMessage());
            }
        }
    };

    public void onCreate(final Bundle savedInstanceState) {
        CysSDKLog.Info("Activity::" + "onCreate");
        // packageVersion falls back to "" when the package lookup returns null or throws
        // NameNotFoundException, so initResult carries an empty version rather than failing.
        packageName = mainActivity.getApplicationContext().getPackageName();
        try {
            final PackageInfo packageInfo = mainActivity.getApplicationContext().
                                                       getPackageManager().getPackageInfo(packageName, 0);
            if (null != packageInfo) {
                packageVersion = packageInfo.versionName;
            }
            else {
                packageVersion = "";
            }
        } catch (PackageManager.NameNotFoundException e) {
            CysSDKLog.Error("exception(catch):" + e.getMessage());
            packageVersion = "";
        }
        TGameSDK.openLogInfo();

        //启动SDK
        CysSDKLog.Info("start init");
        // Only initComplete reports to Unity: it sends initResult with channel "0" and the package
        // data, with succ following the SDK result. Incoming messages, login expiry and bans are
        // only logged.
        TGameSDK.init(mainActivity, new TGInitCallback() {
            @Override
            public void initComplete(TGResult result) {
                CysSDKLog.FormatInfo("init->initComplete(%d): %s",
                        result.getResponseCode(), result.getDebugMessage());
                try {
                    final JSONObject res = new JSONObject();
                    res.put("channel", "0");
                    res.put("packageName", packageName);
                    res.put("packageVersion", packageVersion);

                    sender.Send("initResult", result.isSuccessful(), res);
                }
                catch (Exception ex) {
                    CysSDKLog.Error("exception: " + ex.getMessage());
                }
            }

            @Override
            public void onMessageReceived(TGMessage tgMessage) {
                CysSDKLog.FormatInfo("init->onMessageReceived: %s",tgMessage.getContent());
            }

            @Override
            public void onLoginExpired() {
                CysSDKLog.Info("init->onLoginExpired");
            }

            @Override
            public void onForbiddenCallback(long expired, String reason) {
                CysSDKLog.FormatInfo("init->onForbiddenCallback(%d): %s", expired, reason );
            }

        });
        CysSDKLog.Info("end init");
    }

    public void onRestart() {
    }

    public void onStart() {
        // The SDK's start, resume and destroy results are only logged; Unity is not told about
        // them.
        TGameSDK.start(mainActivity, new TGResultCallback() {
            @Override
            public void onResult(TGResult result) {
                CysSDKLog.FormatInfo("onStart: " + result.getDebugMessage());
            }
        });
    }

    public void onResume() {
        TGameSDK.resume(mainActivity, new TGResultCallback() {
            @Override
            public void onResult(TGResult result) {
                CysSDKLog.FormatInfo("onResume: " + result.getDebugMessage());
            }
        });
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onNewIntent(final Intent intent) {
        // The Botim client comes back to the grant URI that botimLogin gave it.
        TGameSDK.botimAuthLogin(intent);
    }

    public void onDestroy() {
        TGameSDK.destroy(mainActivity, new TGResultCallback() {
            @Override
            public void onResult(TGResult result) {
                CysSDKLog.FormatInfo("onDestroy: " + result.getDebugMessage());
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onBackPressed() {
    }

    // 是否需要跳过onBackPressed()
    public boolean isShouldSkipBaseBackPressed() {
        return false;
    }

    @Override
    public Context getNewAttachBaseContext(Context newBase) {
        // Returns the context unchanged, so the activity attaches to its normal base context.
        return newBase;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    }

    @Override
    public void performUnityMessage(final JSONObject jo) throws Exception {

        // getString throws JSONException when "func" is missing, and any exception leaves this
        // method for the caller to log; an unknown func is only logged here.
        final String func = jo.getString("func");
        CysSDKLog.Info("Func is " + func);
        switch (func) {
            case "setSandboxPayment":
                // 沙盒
                TGameSDK.setPayEnvironmentTest();
                break;
            case "init":
                // Does not call the SDK: it replies with a successful initResult built from the
                // package data read in onCreate, whatever the SDK init outcome was.
                doSdkInit();
                break;

            case "login":
                doSdkLogin(jo);
                break;
            case "logout":
                doLogout();
                break;
            case "realnameCheck":
                doRealNameCheck();
                break;
            case "setGameIdAndGkid":
                String gameId = jo.getString("gameId");
                String gkid = jo.getString("gkid");
                break;
            case "report":
                report(jo);
                break;
            case "submitRoleData":
                doUpdateUserInfo(jo);
                break;
            case "pay":
                pay(jo);
                break;
            case "setLang":
                String lang = jo.getString("lang");
                break;

            case "openPrivacyPolicyAndUserAgreement":
                // Replies with an empty body, so Unity gets only "type" and "succ" from the
                // sender.
                TGameSDK.openPrivacyPolicyAndUserAgreement(mainActivity, new TGResultCallback() {
                    @Override
                    public void onResult(TGResult result) {
                        try {
                            final JSONObject res = new JSONObject();
                            sender.Send("openPrivacyPolicyAndUserAgreementResult", result.isSuccessful(), res);
                        }
                        catch (Exception ex) {
                            CysSDKLog.Error("exception(catch): " + ex.getMessage());
                        }
                    }
                });
                break;

            case "checkVersionUpdate":
                TGameSDK.checkVersionUpdate(new TGVersionUpdateCallback() {
                    @Override
                    public void onResult(TGResult result, VersionInfo info) {
                        try {
                            final JSONObject res = new JSONObject();
                            // The update-check reply carries only the version text from
                            // VersionInfo, under "version".
                            res.put("version",info.getVersionInfo());

                            sender.Send("checkVersionUpdateResult", result.isSuccessful(), res);
                        }
                        catch (Exception ex) {
                            CysSDKLog.Error("exception(catch): " + ex.getMessage());
                        }
                    }
                });
                break;
            default:
                CysSDKLog.Error("Cannot found bridger func impl " + func);
                break;
        }
    }

    /**
     * Both keys are read before the cashier opens; if either is missing, the exception is logged,
     * no cashier is shown and nothing is sent to Unity.
     */
    public void pay(final JSONObject jo){
        try{
            final String desc = jo.getString("productDesc");
            final String skuId = jo.getString("productId");

            // Only Google Pay and Xsolla start a purchase, with productId as the SKU and productDesc
            // as the order's description (Xsolla in USD; Google's currency comes from the SKU).
            // Any other platform, or a cancel, sends nothing to Unity.
            TGameSDK.paymentByCashier(mainActivity, new TGCashierCallback() {
                @Override
                public void onSelectPayment(TGPaymentPlatform paymentPlatform) {
                    // The selected platform is mapped through its payment type to a
                    // TGPaymentPlatform constant before the switch.
                    switch (TGPaymentPlatform.getPaymentPlatform(paymentPlatform.getPaymentType())) {
                        case GOOGLE_PAY:
                            TGameSDK.paymentGoogle(mainActivity, skuId, desc, tgPayResultCallback);
                            break;
                        case XSOLLA_PAY:
                            TGameSDK.paymentXsolla(mainActivity, skuId, "USD", desc, tgPayResultCallback);
                            break;
                        default:
                            break;

                    }
                }

                @Override
                public void onCancelPayment() {

                }
            });


        } catch (Exception ex) {
            CysSDKLog.Error("catch exception: " + ex.getMessage());
        }
    }


    public void report(final JSONObject jo) {


        try {
            // A missing "actionName" throws and is logged, so no event is tracked.
            final String action = jo.getString("actionName");
            CysSDKLog.Info("上报数据(开始解析json): " + action);
            final Map<String, Object> params = new HashMap<String, Object>();
            // "params" is optional and read as JSON text, and each value is stored as its string
            // form, e.g. {"level":5,"vip":true} becomes {level="5", vip="true"}. An absent or
            // empty params still tracks the event, with an empty map.
            if (jo.has("params")) {
                String paramsJson = jo.getString("params");
                if(!"".equals(paramsJson)){
                    final JSONObject paramsObject = new JSONObject(paramsJson);
                    Iterator<String> keys = paramsObject.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        params.put(key,paramsObject.get(key).toString());
                    }
                }

            }
            CysSDKLog.Info("上报数据(调用接口): " + action);
            report(action, params);
            CysSDKLog.Info("上报数据(完成): " + action);
        }
        catch (final Exception ex) {
            CysSDKLog.Error("exception(catch): " + ex.getMessage());
        }
    }

    /**
     * Hands the action name and map straight to TGameSDK.trackEvent; values coming from the JSON
     * overload are all strings.
     */
    public void report(final String actionName, final Map<String, Object> params) {
        TGameSDK.trackEvent(actionName,params);
    }

    public void doSdkInit() {
        // Put failures are logged and initResult is still sent with true, possibly with fewer
        // fields.
        final JSONObject res = new JSONObject();
        try {
            res.put("channel", "0");
            res.put("packageName", packageName);
            res.put("packageVersion", packageVersion);
        }
        catch (Exception ex) {
            CysSDKLog.Error("exception(doSdkInit):" + ex.getMessage());
        }
        sender.Send("initResult", true, res);
    }

    //guest，facebook，twitter，google，botim
    public void doSdkLogin(final JSONObject jo) {
        try {
            final String loginType = jo.getString("loginType");
            CysSDKLog.Info("loginType:"+loginType);
            // A loginType other than the five cases does nothing, so Unity gets no loginResult for
            // it; a missing loginType key throws and is logged.
            switch (loginType){
                case "guest" :
                    TGameSDK.guestLogin(mainActivity, tgUserInfoCallback);
                    break;
                case "facebook" :
                    TGameSDK.facebookLogin(mainActivity, tgUserInfoCallback);
                    break;
                case "twitter" :
                    TGameSDK.twitterLogin(mainActivity, tgUserInfoCallback);
                    break;
                case "google" :
                    TGameSDK.googleLogin(mainActivity, tgUserInfoCallback);
                    break;
                case "botim" :
                    TGameSDK.botimLogin(mainActivity, tgUserInfoCallback);
                    break;
            }
        }
        catch (final Exception ex) {
            CysSDKLog.Error("exception(doSdkLogin):" + ex.getMessage());
        }
    }

    public void doLogout() {
        // logoutResult carries only type and succ, with succ following the SDK result.
        TGameSDK.logout(mainActivity, new TGResultCallback() {
            @Override
            public void onResult(TGResult result) {
                final String msg = result.getDebugMessage();
                CysSDKLog.FormatInfo("logout: %s", msg);
                try {
                    final JSONObject res = new JSONObject();
                    sender.Send("logoutResult", result.isSuccessful(), res);
                }
                catch (Exception ex) {
                    CysSDKLog.Error("exception(catch): " + ex.getMessage());
                }
            }
        });
    }

    public void doRealNameCheck() {
    }

    public void doUpdateUserInfo(final JSONObject jo){
    }
}
