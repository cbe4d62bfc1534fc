/*
 * Creates a payment order on the server and hands the buyer to a web payment screen. Callers use
 * start to pack the SKU, currency, platform flag and optional description into the intent.
 * onCreate plays the enter animation, copies those extras into fields through initParameters, and
 * requests the order with method 0. The payPlatform value decides both the order URL and the next
 * screen: 0 picks the PayBy order URL and TGPayByActivity, and any other value picks the second
 * order URL and TGXsollaActivity. On failure the result goes to TGameSDK.mPayCallback, which is
 * then cleared, and this activity finishes.
 */
package ai.infinity.game.sdk.ui;

import ai.infinity.game.R;
import ai.infinity.game.api.TGameSDK;
import ai.infinity.game.api.result.TGResult;
import ai.infinity.game.api.result.TGResults;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.callback.OrderTokenCallback;
import app.model.OrderToken;
import app.model.OrderTokenResponse;
import app.net.ApiClient;
import app.net.ApiUrls;
import sdk.util.Logger;
import sdk.util.PrefStore;

/**
 * 创建订单activity
 */
public class TGPaymentMethodActivity extends Activity {

    public static final String PAY_PLATFORM = "payPlatform";
    public static final String CURRENCY = "currency";
    public static final String SKU_ID = "skuId";
    public static final String DESC = "desc";
    private int payPlatform;
    private String mSkuId;
    private String mCurrency;
    private String mDesc;

    public static void start(Context context, int payPlatform, String skuId,
                             String currency, String desc) {
        Intent intent = new Intent(context, TGPaymentMethodActivity.class);
        intent.putExtra(SKU_ID, skuId);
        intent.putExtra(PAY_PLATFORM, payPlatform);
        intent.putExtra(CURRENCY, currency);
        // DESC is put only when non-empty, so otherwise the receiver reads null and newPayOrder
        // leaves desc out of the request.
        if (!TextUtils.isEmpty(desc)) {
            intent.putExtra(DESC, desc);
        }
        context.startActivity(intent);
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish so the dialog exit animation replaces the default one; 0 means
        // no animation for the screen that appears.
        overridePendingTransition(0, R.anim.dialog_exit_anim);
    }

    public void initParameters() {
        // If the intent carries no extras, every field keeps its default: payPlatform is 0 and the
        // strings are null.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Bundle.getInt returns 0 when the key is missing, so a missing flag takes the PayBy
            // path.
            payPlatform = extras.getInt(PAY_PLATFORM);
            mSkuId = extras.getString(SKU_ID);
            mCurrency = extras.getString(CURRENCY);
            mDesc = extras.getString(DESC);
        }
    }

    public void newPayOrder(int payMethod) {
        // Passes the stored SKU and currency. On success control goes to toWebPay; on any failure
        // the game's pay callback is told once and this screen closes.
        newPayOrder(mSkuId, mCurrency, payMethod, new OrderTokenCallback() {
            @Override
            public void onResult(TGResult result, OrderToken orderToken) {
                if (result.isSuccessful()) {
                    toWebPay(orderToken.getTokenUrl(), orderToken.getOrderRef(),orderToken.getOrderId());
                } else {
                    if (TGameSDK.mPayCallback != null) {
                        TGameSDK.mPayCallback.onResult(result, null);
                        // Cleared after use so the same callback is not invoked again for this
                        // purchase.
                        TGameSDK.mPayCallback = null;
                    }
                    finish();
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the enter animation is set. initParameters must run before newPayOrder because the
        // request reads mSkuId, mCurrency, mDesc and payPlatform.
        overridePendingTransition(R.anim.dialog_enter_anim, 0);
        initParameters();
        newPayOrder(0);
    }

    public void toWebPay(String tokenUrl, String orderRef, String orderId) {
        Bundle bundle = new Bundle();
        bundle.putString("url", tokenUrl);
        bundle.putString("orderRef", orderRef);
        bundle.putString("orderId", orderId);
        // The keys url, orderRef, orderId, skuId and currency match the ones
        // TGXsollaActivity.initParameters reads.
        bundle.putString("skuId", mSkuId);
        bundle.putString("currency", mCurrency);
        // Must agree with the URL choice in newPayOrder: an order created at the PayBy URL opens
        // TGPayByActivity, and any other order opens TGXsollaActivity.
        Class toClass = payPlatform == 0 ? TGPayByActivity.class :
                TGXsollaActivity.class;
        Intent intent = new Intent(this, toClass);
        intent.putExtras(bundle);
        startActivity(intent);
        // Finishing here removes this screen from the back stack, so leaving the payment page does
        // not return to it.
        finish();
    }

    /**
     * 新建订单
     *
     * @param skuId           sku id
     * @param currency        货币
     * @param payMethod       支付方式，默认是0
     * @param orderTokenCallback 回调
     */
    public void newPayOrder(String skuId, String currency, int payMethod,
                            OrderTokenCallback orderTokenCallback) {
        // payMethod is sent as the method field, and env comes from TGameSDK.PAY_ENV.
        Map<String, Object> params = new HashMap<>();
        params.put("env", TGameSDK.PAY_ENV);
        params.put("sku", skuId);
        params.put("currency", currency);
        params.put("method", payMethod);
        if (!TextUtils.isEmpty(mDesc)) {
            params.put("desc", mDesc);
        }
        String url = payPlatform == 0 ? ApiUrls.getNewPayByOrderUrl() :
                ApiUrls.getNewXsollaOrderUrl();

        new ApiClient().request(url, params, new ApiClient.RequestListener() {

            @Override
            public void requestSuccess(String response) {
                PrefStore prefStore = new PrefStore();
                OrderTokenResponse orderTokenResponse =
                        OrderTokenResponse.parseOrderTokenResponse(response);

                // A null parse result is reported as DATA_EXCEPTIONS with no token.
                if (orderTokenResponse == null) {
                    if (orderTokenCallback != null)
                        orderTokenCallback.onResult(TGResults.DATA_EXCEPTIONS,
                                null);
                    return;
                }
                if (orderTokenResponse.getCode() == 0) {
                    // Code 0 alone is not enough: the token and its URL must both be present. For
                    // example, code 0 with an empty tokenUrl is reported as UNKNOWN.
                    if (orderTokenResponse.getOrderToken() != null
                            && !TextUtils.isEmpty(orderTokenResponse.getOrderToken().getTokenUrl())) {
                        orderTokenCallback.onResult(TGResults.SUCCEED,
                                orderTokenResponse.getOrderToken());
                    } else {
                        if (orderTokenCallback != null)
                            orderTokenCallback.onResult(TGResults.UNKNOWN,
                                    null);
                    }

                } else if (orderTokenResponse.getCode() == 922) {//用户未认证或认证过期
                    // Wipes the stored session: the user id and both tokens are emptied, expiry is
                    // set to -1 and login type to 0. The 924 and 921 branches do the same before
                    // calling their own SDK hook.
                    prefStore.setUserId("");
                    prefStore.setAccessToken("");
                    prefStore.setRefreshToken("");
                    prefStore.setExpireTime(-1);
                    prefStore.setLoginType(0);

                    TGameSDK.loginExpired();
                    if (orderTokenCallback != null) {
                        orderTokenCallback.onResult(TGResults.UNAUTHORIZE,
                                null);
                    }
                } else if (orderTokenResponse.getCode() == 924) {//当前账号在别的设备登陆，被踢下线
                    prefStore.setUserId("");
                    prefStore.setAccessToken("");
                    prefStore.setRefreshToken("");
                    prefStore.setExpireTime(-1);
                    prefStore.setLoginType(0);

                    // Differs from the 922 branch only in which SDK hook is called; both report
                    // UNAUTHORIZE.
                    TGameSDK.accountKickedCallback();

                    if (orderTokenCallback != null) {
                        orderTokenCallback.onResult(TGResults.UNAUTHORIZE,
                                null);
                    }
                } else if (orderTokenResponse.getCode() == 921) {//用户账号封禁
                    prefStore.setUserId("");
                    prefStore.setExpireTime(-1);
                    prefStore.setAccessToken("");
                    prefStore.setRefreshToken("");
                    prefStore.setLoginType(0);

                    // For this code the message field carries a JSON object with optional reason
                    // and expired fields.
                    String strData = orderTokenResponse.getMessage();

                    if (!TextUtils.isEmpty(strData)) {
                        // Backslashes are stripped first so that an escaped payload such as
                        // {\"reason\":\"x\"} becomes parseable JSON.
                        strData = strData.replace("\\", "");
                        String reason = null;
                        // These are the values used when the keys are absent: reason is null and
                        // expired is 0.
                        long expired = 0;
                        try {
                            JSONObject obj = new JSONObject(strData);
                            if (obj.has("reason")) {
                                reason = obj.getString("reason");
                            }
                            if (obj.has("expired")) {
                                expired = obj.getLong("expired");
                            }
                            // Reached only when parsing succeeds. A JSONException is only logged,
                            // and FORBIDDEN is still reported below either way.
                            TGameSDK.forbiddenCallback(expired, reason);
                        } catch (JSONException e) {
                            Logger.logDebug("forbiddenCallback==JSONException=====" + e);
                            e.printStackTrace();
                        }
                    }

                    if (orderTokenCallback != null) {
                        orderTokenCallback.onResult(TGResults.FORBIDDEN,
                                null);
                    }
                } else {
                    // Any other code is passed through as a custom result that carries the
                    // server's code and message.
                    if (orderTokenCallback != null)
                        orderTokenCallback.onResult(
                                TGResults.CUSTOM(
                                        orderTokenResponse.getCode(),
                                        orderTokenResponse.getMessage()),
                                null);
                }
            }

            @Override
            public void requestFailure(TGResult result) {
                // Transport-level failures pass ApiClient's own result through unchanged.
                if (orderTokenCallback != null)
                    orderTokenCallback.onResult(result, null);
            }
        });

    }
}
