/*
 * Runs one purchase as an Activity. onCreate reads SKU details from the launching intent, fills
 * the shared order and asks the server to create an order. On success, launchPaymentIntent fetches
 * the app config and starts the billing plugin for a result, and onActivityResult reports that
 * result to the confirm endpoint. A confirmed or already-confirmed order is then looked up with
 * queryOrderStatus. Most paths end by passing a result to the supplied callback and calling
 * finish.
 */
package ai.infinity.game.sdk.pay;

import ai.infinity.game.api.TGameSDK;
import ai.infinity.game.api.bean.pay.OrderInfo;
import ai.infinity.game.api.bean.pay.TGSkuDetails;
import ai.infinity.game.api.callback.TGPayResultCallback;
import ai.infinity.game.api.result.TGResult;
import ai.infinity.game.api.result.TGResults;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.callback.AppConfigCallback;
import app.model.OrderResponse;
import app.model.StringResponse;
import app.model.AppConfig;
import app.net.ApiClient;
import app.net.ApiUrls;
import app.pay.PaymentManager;
import sdk.util.Logger;
import sdk.util.PrefStore;
import yyds.response.ApiResponse;

public class TGBillingPluginActivity extends Activity {

    /**
     * Shared across the asynchronous steps: the server's order id is set after creation, status
     * and orderRef before confirmation, and the object is handed to the callback in several
     * outcomes.
     */
    public OrderInfo order=new OrderInfo();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 6668: request code of the external billing activity
        if (requestCode == 6668) {
            // RESULT_OK reports status "1" with the plugin's reference and token; any other
            // result, such as a cancel, reports "2" with neither.
            if (resultCode == RESULT_OK) {
                String purchaseToken = data.getStringExtra("purchaseToken");
                String orderRef = data.getStringExtra("orderRef");
                // The order id used here was stored by createOrder before the plugin was launched.
                reportOrderStatus(order.getOrderId(),"1",orderRef,purchaseToken, PaymentManager.getInstance().getPayCallback());

            }else{
                reportOrderStatus(order.getOrderId(),"2",null,null,PaymentManager.getInstance().getPayCallback());
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a "skuDetails" extra no network call is made: the callback gets PARAMETER_ERROR
        // and the activity closes.
        TGSkuDetails skuDetails= (TGSkuDetails) getIntent().getSerializableExtra("skuDetails");
        if(skuDetails==null){
            PaymentManager.getInstance().getPayCallback().onResult(TGResults.PARAMETER_ERROR,null);
            finish();
            return;
        }
        // These fields are kept locally so the OrderInfo returned to the callback carries them;
        // desc is also sent in the create request, but only when it is not empty.
        order.setDesc(skuDetails.getDescription());
        order.setEnv(TGameSDK.PAY_ENV+"");
        order.setSku(skuDetails.getSku());
        order.setAmount(skuDetails.getPrice()+"");
        order.setCurrency(skuDetails.getCurrency());
        createOrder(this,skuDetails,PaymentManager.getInstance().getPayCallback());
    }

    public final void launchPaymentIntent(String sku) {
        TGameSDK.getAppConfig(new AppConfigCallback() {
            @Override
            public void onComplete(TGResult result, AppConfig config) {
                // When the config has no payment section nothing is launched, no callback is made
                // and the activity stays open.
                if (config.getPayment() != null) {
                    // Any exception from building the intent or starting the activity is only
                    // printed.
                    try {
                        Intent intent = new Intent();
                        Uri uri=new Uri.Builder().
                                scheme("payment").authority(config.getPayment().getPluginPackageName()).
                                appendPath("billing").
                                appendQueryParameter("sku", sku).
                                build();
                        intent.setData(uri);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // The plugin's answer comes back through onActivityResult under request
                        // code 6668.
                        startActivityForResult(intent, 6668);
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public void createOrder(Activity activity, TGSkuDetails skuDetails, TGPayResultCallback payCallback) {
        // Channel is fixed at "1"; amount goes in as the price value itself, while the local order
        // holds it as text.
        Map<String,Object> body=new HashMap<>();
        body.put("channel","1");
        body.put("env",TGameSDK.PAY_ENV);
        body.put("sku",skuDetails.getSku());
        body.put("amount",skuDetails.getPrice());
        body.put("currency",skuDetails.getCurrency());
        if(!TextUtils.isEmpty(order.getDesc())) {
            body.put("desc", order.getDesc());
        }
        // The create response is parsed as a StringResponse whose data field carries the new order
        // id.
        new ApiClient().request(ApiUrls.getNewOrderUrl(), body, new ApiClient.RequestListener() {
            @Override
            public void requestSuccess(String dataStr) {
                StringResponse response=StringResponse.parseStringResponse(dataStr);
                // An unparsable response is reported as DATA_EXCEPTIONS.
                if(response==null){
                    if(payCallback!=null){
                        payCallback.onResult(TGResults.DATA_EXCEPTIONS,null);
                    }
                    finish();
                    return;
                }
                PrefStore prefStore = new PrefStore();
                // Code 0 with an id stores it and moves on to the plugin, without finishing yet;
                // code 0 without an id is DATA_EXCEPTIONS; any other code goes to handleErrorCode,
                // then the activity closes.
                if (response.getCode() == 0) {
                    if (response.getData() != null) {
                        order.setOrderId(response.getData());
                        launchPaymentIntent(skuDetails.getSku());
                    }else{
                        if (payCallback!= null){
                            payCallback.onResult(TGResults.DATA_EXCEPTIONS, null);
                        }
                        finish();
                    }
                } else {
                    handleErrorCode(response,prefStore,payCallback);
                    finish();
                }
            }

            @Override
            public void requestFailure(TGResult result) {
                if (payCallback!= null){
                    payCallback.onResult(result, null);
                }
                finish();
            }
        });
    }

    /**
     * For codes 922, 924 and 921 the stored session is wiped: user id and both tokens are emptied,
     * expiry is set to -1 and login type to 0, the code of LoginType.NOT_LOGIN.
     */
    public final void handleErrorCode(StringResponse response,PrefStore prefStore,TGPayResultCallback payCallback){
        // 922: token invalid
        if (response.getCode() == 922) {
            prefStore.setUserId("");
            prefStore.setExpireTime(-1L);
            prefStore.setAccessToken("");
            prefStore.setRefreshToken("");
            prefStore.setLoginType(0);
            TGameSDK.loginExpired();
            if (payCallback != null) {
                payCallback.onResult(TGResults.UNAUTHORIZE, null);
            }
        // 924: account kicked off
        }  else if (response.getCode() == 924) {
            prefStore.setUserId("");
            prefStore.setExpireTime(-1L);
            prefStore.setAccessToken("");
            prefStore.setRefreshToken("");
            prefStore.setLoginType(0);
            TGameSDK.accountKickedCallback();
            if (payCallback != null) {
                payCallback.onResult(TGResults.UNAUTHORIZE, null);
            }
        // 921: user forbidden
        } else if (response.getCode() == 921) {
            prefStore.setUserId("");
            prefStore.setExpireTime(-1L);
            prefStore.setAccessToken("");
            prefStore.setRefreshToken("");
            prefStore.setLoginType(0);
            // The message holds an escaped JSON object, so backslashes are stripped first, e.g.
            // {\"reason\":\"x\",\"expired\":5} becomes {"reason":"x","expired":5}. A missing key
            // gives a null reason or 0 expiry; malformed JSON is logged and skips
            // forbiddenCallback, but FORBIDDEN is still reported.
            String forbiddenJson=response.getMessage();
            if(!TextUtils.isEmpty(forbiddenJson)){
                forbiddenJson=forbiddenJson.replace("\\","");
                try {
                    JSONObject jsonObject=new JSONObject(forbiddenJson);
                    String reason=jsonObject.has("reason")?jsonObject.getString("reason"):null;
                    long expired=jsonObject.has("expired")?jsonObject.getLong("expired"):0L;
                    TGameSDK.forbiddenCallback(expired,reason);
                }catch (JSONException e){
                    Logger.logDebug("forbiddenCallback==JSONException====="+e);
                    e.printStackTrace();
                }
            }
            if (payCallback != null) {
                payCallback.onResult(TGResults.FORBIDDEN, null);
            }
        } else if(payCallback!=null){
            payCallback.onResult(TGResults.CUSTOM(response.getCode(),response.getMessage()),null);
        }
    }

    /**
     * Confirms the order with the server using the status chosen in onActivityResult: "1" for
     * paid, "2" for failed.
     */
    public void reportOrderStatus(String orderId,String status,String orderRef,String orderToken, TGPayResultCallback payCallback) {

        Map<String,Object> body=new HashMap<>();
        body.put("orderId",orderId);
        body.put("status",status);
        // The reference and token are sent only when present, so a failure report carries just the
        // order id and status.
        if(!TextUtils.isEmpty(orderRef)){
            body.put("orderRef", orderRef);
        }
        if(!TextUtils.isEmpty(orderToken)){
            body.put("orderToken", orderToken);
        }
        // The local order is updated only when a callback exists; orderRef+"" stores the text
        // "null" when the plugin returned no reference.
        if (payCallback != null) {
            order.setStatus(status);
            order.setOrderRef(orderRef+"");
        }

        new ApiClient().request(ApiUrls.getConfirmOrderUrl(), body, new ApiClient.RequestListener() {
            @Override
            public void requestSuccess(String dataStr) {
                // If the confirm response cannot be parsed, the callback still gets SUCCEED with
                // the local order.
                ApiResponse response=ApiResponse.parse(dataStr);
                if(response==null){
                    if (payCallback != null) {
                        payCallback.onResult(TGResults.SUCCEED, order);
                    }
                    finish();
                    return;
                }
                PrefStore prefStore = new PrefStore();
                // Code 0, and 255002 (already confirmed), both drop the pending order from
                // PrefStore and continue to queryOrderStatus, which does the finishing. With no
                // callback, neither the query nor finish runs.
                if (response.getCode() == 0) {
                    prefStore.removeOrder(orderId);
                    if (payCallback != null) {
                        queryOrderStatus(orderId,payCallback);
                    }
                // 255002: order already confirmed
                } else if (response.getCode() == 255002){
                    prefStore.removeOrder(orderId);
                    if (payCallback != null) {
                        queryOrderStatus(orderId,payCallback);
                    }

                } else if (response.getCode() == 922) {
                    if (payCallback != null) {
                        prefStore.setUserId("");
                        prefStore.setExpireTime(-1L);
                        prefStore.setAccessToken("");
                        prefStore.setRefreshToken("");
                        prefStore.setLoginType(0);
                        TGameSDK.loginExpired();
                        payCallback.onResult(TGResults.SUCCEED, order);
                    }
                    finish();
                } else if (response.getCode() == 924) {
                    if (payCallback != null) {
                        prefStore.setUserId("");
                        prefStore.setExpireTime(-1L);
                        prefStore.setAccessToken("");
                        prefStore.setRefreshToken("");
                        prefStore.setLoginType(0);
                        TGameSDK.accountKickedCallback();
                        payCallback.onResult(TGResults.SUCCEED, order);
                    }
                    finish();
                } else if (response.getCode() == 921) {
                    if (payCallback != null) {
                        prefStore.setUserId("");
                        prefStore.setExpireTime(-1L);
                        prefStore.setAccessToken("");
                        prefStore.setRefreshToken("");
                        prefStore.setLoginType(0);
                        String forbiddenJson=response.getMessage();
                        if(!TextUtils.isEmpty(forbiddenJson)){
                            forbiddenJson=forbiddenJson.replace("\\","");
                            try {
                                JSONObject jsonObject=new JSONObject(forbiddenJson);
                                String reason=jsonObject.has("reason")?jsonObject.getString("reason"):null;
                                long expired=jsonObject.has("expired")?jsonObject.getLong("expired"):0L;
                                TGameSDK.forbiddenCallback(expired,reason);
                            }catch (JSONException e){
                                Logger.logDebug("forbiddenCallback==JSONException====="+e);
                                e.printStackTrace();
                            }
                        }
                        payCallback.onResult(TGResults.SUCCEED, order);
                    }
                    finish();
                }else {
                    if (payCallback != null) {
                        payCallback.onResult(TGResults.CUSTOM(response.getCode(),response.getMessage()),order);
                    }
                    finish();
                }
            }

            @Override
            public void requestFailure(TGResult result) {
                if (payCallback != null) {
                    payCallback.onResult(result, order);
                }
                finish();
            }
        });
    }

    /**
     * Looks up the order's final state. Before any request it checks by reflection that the Play
     * Billing library class is present; without it the callback gets NOT_SUPPORTED_PAYMENT and the
     * activity closes.
     */
    public void queryOrderStatus(String orderId, TGPayResultCallback payCallback) {
        try {
            Class.forName("com.android.billingclient.api.BillingClient");
        } catch (ClassNotFoundException e) {
            if (payCallback!= null){
                payCallback.onResult(TGResults.NOT_SUPPORTED_PAYMENT, null);
            }
            finish();
            return;
        }
        Map<String,Object> body=new HashMap<>();
        body.put("orderId",orderId);
        // Only code 0 hands the callback the server's copy of the order. Every other outcome
        // reports SUCCEED with the local order: parse failure, session codes, other codes and
        // transport failure.
        new ApiClient().request(ApiUrls.getQueryOrderUrl(), body, new ApiClient.RequestListener() {
            @Override
            public void requestSuccess(String dataStr) {
                OrderResponse response=OrderResponse.parseOrderResponse(dataStr);
                if(response==null){
                    if (payCallback != null) {
                        payCallback.onResult(TGResults.SUCCEED, order);
                    }
                    finish();
                    return;
                }
                PrefStore prefStore = new PrefStore();
                if (response.getCode() == 0) {
                    if (payCallback!= null){
                        payCallback.onResult(TGResults.SUCCEED, response.getOrder());
                    }
                    finish();
                } else if (response.getCode() == 922) {
                    if (payCallback != null) {
                        prefStore.setUserId("");
                        prefStore.setExpireTime(-1L);
                        prefStore.setAccessToken("");
                        prefStore.setRefreshToken("");
                        prefStore.setLoginType(0);
                        TGameSDK.loginExpired();
                        payCallback.onResult(TGResults.SUCCEED, order);
                    }
                    finish();
                } else if (response.getCode() == 924) {
                    if (payCallback != null) {
                        prefStore.setUserId("");
                        prefStore.setExpireTime(-1L);
                        prefStore.setAccessToken("");
                        prefStore.setRefreshToken("");
                        prefStore.setLoginType(0);
                        TGameSDK.accountKickedCallback();
                        payCallback.onResult(TGResults.SUCCEED, order);
                    }
                    finish();
                } else if (response.getCode() == 921) {
                    if (payCallback != null) {
                        prefStore.setUserId("");
                        prefStore.setExpireTime(-1L);
                        prefStore.setAccessToken("");
                        prefStore.setRefreshToken("");
                        prefStore.setLoginType(0);
                        String forbiddenJson=response.getMessage();
                        if(!TextUtils.isEmpty(forbiddenJson)){
                            forbiddenJson=forbiddenJson.replace("\\","");
                            try {
                                JSONObject jsonObject=new JSONObject(forbiddenJson);
                                String reason=jsonObject.has("reason")?jsonObject.getString("reason"):null;
                                long expired=jsonObject.has("expired")?jsonObject.getLong("expired"):0L;
                                TGameSDK.forbiddenCallback(expired,reason);
                            }catch (JSONException e){
                                Logger.logDebug("forbiddenCallback==JSONException====="+e);
                                e.printStackTrace();
                            }
                        }
                        payCallback.onResult(TGResults.SUCCEED, order);
                    }
                    finish();
                } else {
                    if (payCallback != null) {
                        payCallback.onResult(TGResults.SUCCEED,order);
                    }
                    finish();
                }

            }

            // Even a failed query still reports SUCCEED with the local order before closing.
            @Override
            public void requestFailure(TGResult result) {
                if (payCallback != null) {
                    payCallback.onResult(TGResults.SUCCEED, order);
                }
                finish();
            }
        });
    }

}
