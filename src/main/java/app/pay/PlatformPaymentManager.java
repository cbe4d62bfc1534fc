/*
 * Creates a payment order on the server for a SKU and then starts the payment flow for the
 * platform that will take the payment. createOrder fills a request map and an OrderInfo from the
 * SKU, picks an endpoint by platform and hands both to requestOrder. requestOrder parses the
 * reply, fills in the order id (and, for token replies, the order ref and token URL), and reports
 * success or a coded failure to the caller's TGOrderCallback. launchPayment expects an OrderInfo
 * already completed this way, because the activity flows read those fields from it. Payment
 * callbacks for some platforms are handed over through static TGameSDK fields, so a later launch
 * replaces an earlier pending callback.
 */
package app.pay;

import ai.infinity.game.api.TGameSDK;
import ai.infinity.game.api.bean.pay.OrderInfo;
import ai.infinity.game.api.bean.pay.TGSkuDetails;
import ai.infinity.game.api.callback.TGOrderCallback;
import ai.infinity.game.api.callback.TGPayResultCallback;
import ai.infinity.game.api.result.TGResult;
import ai.infinity.game.sdk.pay.TGPaymentPlatform;
import ai.infinity.game.sdk.ui.TGPayByActivity;
import ai.infinity.game.sdk.ui.TGXsollaActivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.model.OrderTokenResponse;
import app.model.StringResponse;
import app.net.ApiClient;
import app.net.ApiUrls;
import yyds.response.ApiResponse;
import sdk.util.Logger;
import sdk.util.PrefStore;

public class PlatformPaymentManager {

    /**
     * The same SKU values go into both the request map and the OrderInfo, but the OrderInfo gets
     * them as strings. The order id and other server fields are added later by requestOrder.
     */
    public void createOrder(TGPaymentPlatform platform, TGSkuDetails skuDetails, TGOrderCallback orderCallback) {
        OrderInfo orderInfo = new OrderInfo();
        Map<String, Object> params = new HashMap<>();
        params.put("channel", platform.getPaymentType());
        params.put("env", TGameSDK.PAY_ENV);
        params.put("sku", skuDetails.getSku());
        double amount = skuDetails.getPrice();
        params.put("amount", amount);
        params.put("currency", skuDetails.getCurrency());
        // The "desc" key is sent only when the description is non-empty, while setDesc below
        // always copies it, even when it is null or empty.
        if (!TextUtils.isEmpty(skuDetails.getDescription())) {
            params.put("desc", skuDetails.getDescription());
        }
        // If the platform matches no case in the switch below, this empty URL is what requestOrder
        // receives.
        String orderUrl = "";

        orderInfo.setEnv(TGameSDK.PAY_ENV + "");
        orderInfo.setSku(skuDetails.getSku());
        // The double is turned into text with Java's default formatting, so a price of 5 is stored
        // as "5.0" and 4.99 as "4.99".
        orderInfo.setAmount(amount + "");
        orderInfo.setCurrency(skuDetails.getCurrency());
        orderInfo.setDesc(skuDetails.getDescription());

        // requestOrder picks its reply parser from the URL's ending, so the URL chosen here also
        // decides which response type is expected. GOOGLE_PAY and HUAWEI_PAY share the same order
        // URL.
        switch (platform) {
            case GOOGLE_PAY:
                orderUrl = ApiUrls.getNewOrderUrl();
                break;
            case XSOLLA_PAY:
                orderUrl = ApiUrls.getNewXsollaOrderUrl();
                break;
            case HUAWEI_PAY:
                orderUrl = ApiUrls.getNewOrderUrl();
                break;
            case PAY_BY:
                // PAY_BY alone adds "method" = 0, and it goes only into the request map, not into
                // the OrderInfo.
                params.put("method", 0);
                orderUrl = ApiUrls.getNewPayByOrderUrl();
                break;
        }
        requestOrder(orderInfo, orderUrl, params, orderCallback);
    }

    /**
     * GOOGLE_PAY hands the order straight to PayManager. XSOLLA_PAY and PAY_BY store the callback
     * in TGameSDK.mPayCallback and open their own activity with the order fields as extras.
     * HUAWEI_PAY only stores the callback in TGameSDK.hwPayCallback and starts nothing here.
     */
    public void launchPayment(Activity activity, TGPaymentPlatform platform, OrderInfo orderInfo, TGPayResultCallback payCallback) {
        switch (platform) {
            case GOOGLE_PAY:
                PayManager.getInstance().payWithOrder(activity, orderInfo, payCallback);
                break;
            case XSOLLA_PAY: {
                // The callback is stored before the activity starts, so it is already in place by
                // the time the activity can read it.
                TGameSDK.mPayCallback = payCallback;
                Bundle bundle = new Bundle();
                // These five extras are the only order data the activity receives. The token URL
                // and order ref are filled in only when requestOrder handled an
                // OrderTokenResponse.
                bundle.putString("url", orderInfo.getTokenUrl());
                bundle.putString("orderRef", orderInfo.getOrderRef());
                bundle.putString("orderId", orderInfo.getOrderId());
                bundle.putString("skuId", orderInfo.getSku());
                bundle.putString("currency", orderInfo.getCurrency());
                Intent intent = new Intent(activity, TGXsollaActivity.class);
                intent.putExtras(bundle);
                activity.startActivity(intent);
                break;
            }
            case HUAWEI_PAY:
                TGameSDK.hwPayCallback = payCallback;
                break;
            case PAY_BY: {
                TGameSDK.mPayCallback = payCallback;
                Bundle bundle = new Bundle();
                bundle.putString("url", orderInfo.getTokenUrl());
                bundle.putString("orderRef", orderInfo.getOrderRef());
                bundle.putString("orderId", orderInfo.getOrderId());
                bundle.putString("skuId", orderInfo.getSku());
                bundle.putString("currency", orderInfo.getCurrency());
                Intent intent = new Intent(activity, TGPayByActivity.class);
                intent.putExtras(bundle);
                activity.startActivity(intent);
                break;
            }

        }
    }

    /**
     * Sends the order request and turns the reply into exactly one onSuccess or onFailed call, and
     * only when orderCallback is non-null. Code 0 with usable data succeeds. Codes 922, 924 and
     * 921 clear the stored session first. Any other code is passed through as it came.
     */
    public final void requestOrder(OrderInfo orderInfo, String url, Map<String, Object> params, TGOrderCallback orderCallback) {
        final ApiClient apiClient = new ApiClient();
        apiClient.request(url, params, new ApiClient.RequestListener() {
            @Override
            public void requestSuccess(String message) {
                ApiResponse apiResponse;
                // the plain order endpoint answers with the order id only
                if (url.endsWith("order.new")) {
                    // An URL that ends in "order.new" is read as a StringResponse. Every other URL
                    // is read as an OrderTokenResponse.
                    apiResponse = StringResponse.parseStringResponse(message);
                } else {
                    apiResponse = OrderTokenResponse.parseOrderTokenResponse(message);
                }
                if (apiResponse != null) {
                    // The store is used only by the branches below that clear the session.
                    PrefStore prefStore = new PrefStore();
                    if (apiResponse.getCode() == 0) {
                        // Each parser returns one of the two types checked here, so only one of
                        // these blocks runs for a code-0 reply.
                        if (apiResponse instanceof OrderTokenResponse) {
                            final OrderTokenResponse response = (OrderTokenResponse) apiResponse;
                            // A code-0 reply with no token object still fails with 2004.
                            if (response.getOrderToken() != null) {
                                orderInfo.setOrderId(response.getOrderToken().getOrderId());
                                orderInfo.setOrderRef(response.getOrderToken().getOrderRef());
                                orderInfo.setTokenUrl(response.getOrderToken().getTokenUrl());
                                if (orderCallback != null) {
                                    orderCallback.onSuccess(orderInfo);
                                }
                            } else {
                                if (orderCallback != null) {
                                    orderCallback.onFailed(2004, "Server returns data exceptions");
                                }
                            }
                        }
                        if (apiResponse instanceof StringResponse) {
                            final StringResponse response = (StringResponse) apiResponse;
                            // For this reply type, the data string is the order id and nothing
                            // else is filled in.
                            if (response.getData() != null) {
                                orderInfo.setOrderId(response.getData());
                                if (orderCallback != null) {
                                    orderCallback.onSuccess(orderInfo);
                                }
                            } else {
                                if (orderCallback != null) {
                                    orderCallback.onFailed(2004, "Server returns data exceptions");
                                }
                            }
                        }
                    } else if (apiResponse.getCode() == 922) {
                        prefStore.setUserId("");
                        prefStore.setExpireTime(-1L);
                        prefStore.setAccessToken("");
                        prefStore.setRefreshToken("");
                        prefStore.setLoginType(0);
                        TGameSDK.loginExpired();
                        if (orderCallback != null) {
                            orderCallback.onFailed(3002, "Invalid access token, another client was authorized.");
                        }
                    } else if (apiResponse.getCode() == 924) {
                        prefStore.setUserId("");
                        prefStore.setExpireTime(-1L);
                        prefStore.setAccessToken("");
                        prefStore.setRefreshToken("");
                        prefStore.setLoginType(0);
                        TGameSDK.accountKickedCallback();
                        if (orderCallback != null) {
                            orderCallback.onFailed(3002, "Invalid access token, another client was authorized.");
                        }
                    } else if (apiResponse.getCode() == 921) {
                        prefStore.setUserId("");
                        prefStore.setExpireTime(-1L);
                        prefStore.setAccessToken("");
                        prefStore.setRefreshToken("");
                        prefStore.setLoginType(0);
                        String forbiddenRet = apiResponse.getMessage();
                        if (!TextUtils.isEmpty(forbiddenRet)) {
                            forbiddenRet = forbiddenRet.replace("\\", "");
                            long expiredTime = 0;
                            String reason = null;
                            try {
                                JSONObject jsonObject = new JSONObject(forbiddenRet);
                                if (jsonObject.has("reason")) {
                                    reason = jsonObject.getString("reason");
                                }
                                if (jsonObject.has("expired")) {
                                    expiredTime = jsonObject.getLong("expired");
                                }
                                TGameSDK.forbiddenCallback(expiredTime, reason);
                            } catch (JSONException e) {
                                Logger.logDebug("forbiddenCallback==JSONException=====" + e);
                                e.printStackTrace();
                            }
                        }
                        if (orderCallback != null) {
                            orderCallback.onFailed(1018, "Blocking the current user");
                        }
                    } else {
                        if (orderCallback != null) {
                            orderCallback.onFailed(apiResponse.getCode(), apiResponse.getMessage());
                        }
                    }
                } else {

                    if (orderCallback != null) {
                        orderCallback.onFailed(2004, "Server returns data exceptions");
                    }
                }
            }

            @Override
            public void requestFailure(TGResult result) {
                if (orderCallback != null) {
                    orderCallback.onFailed(result.getResponseCode(), result.getDebugMessage());
                }
            }
        });
    }
}
