/*
 * Drives an in-app purchase through Google Play Billing and a game server, and reports the outcome
 * to a TGPayResultCallback. A normal payment runs from startPay through connectAndPurchase to the
 * SKU lookup in SkuQueryTask and SkuQueryListener. It then goes to createOrder for a server order
 * id and to launchPurchaseFlow, and finally to the purchase listener built in buildBillingClient,
 * which consumes the purchase, caches it in PrefStore and calls reportOrder, which in turn calls
 * queryOrder for the final result. All steps share the singleton's billing client, ready flag, pay
 * state, loading dialog and latest callback, plus the static orderInfo. retryCachedOrders and
 * restorePurchases resend purchases that never reached the server.
 */
package app.pay;

import ai.infinity.game.api.TGameSDK;
import ai.infinity.game.api.bean.pay.OrderInfo;
import ai.infinity.game.api.callback.TGPayResultCallback;
import ai.infinity.game.api.result.TGResult;
import ai.infinity.game.api.result.TGResults;
import ai.infinity.game.sdk.pay.PayStatus;
import ai.infinity.game.sdk.ui.LoadingDialog;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.model.OrderResponse;
import app.model.StringResponse;
import app.net.ApiClient;
import app.net.ApiUrls;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.util.InfinitySdkUtil;
import sdk.util.Logger;
import sdk.util.PrefStore;

import yyds.analytics.EventTracker;
import yyds.response.ApiResponse;

public class PayManager {
    /**
     * Null until buildBillingClient runs; disconnectBilling ends the connection and sets it back
     * to null, so the next payment builds and connects a fresh client.
     */
    public BillingClient billingClient;
    /**
     * The order of the payment in progress, shared by every step: startPay fills sku, env and
     * desc, createOrder adds amount, currency and the server order id, and launchPurchaseFlow and
     * the purchase listener read it back. payWithOrder swaps in the caller's object instead of
     * filling this one.
     */
    public static OrderInfo orderInfo = new OrderInfo();
    /**
     * Set to PAYING by createOrder and to SUCCESS or FAILED when a payment ends; createOrder
     * returns early while it is PAYING, so only one server order request runs at a time.
     */
    public PayStatus payState = PayStatus.UNPAID;
    /**
     * True from a setup that returned OK until the service reports a disconnect; runWhenReady runs
     * work directly while it is true and connects first otherwise.
     */
    public boolean ready;
    /**
     * Created lazily by showLoading and reused for later payments; disconnectBilling does nothing
     * while it is still null.
     */
    public LoadingDialog loadingDialog;
    /**
     * Callback of the latest connectAndPurchase call; the purchase listener reads it when Play
     * delivers a result, because that listener is created only once, together with the client.
     */
    public TGPayResultCallback payCallback;

    /**
     * Holds the single PayManager, created once when this holder class is first initialized; both
     * getInstance methods return it.
     */
    public static class InstanceHolder {
        public static final PayManager INSTANCE = new PayManager();

        public static PayManager getInstance() {
            return INSTANCE;
        }
    }

    public void disconnectBilling() {
        // Returns without touching the client until showLoading has created the dialog.
        if (null == loadingDialog) {
            return;
        }
        // Only a connected client is ended and cleared; a client that is not ready stays in place
        // and is reused by buildBillingClient.
        if (null != billingClient && billingClient.isReady()) {
            billingClient.endConnection();
            billingClient = null;
        }
    }

    public static PayManager getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * Entry point for a payment that needs a server order; the shared orderInfo is filled before
     * connecting because SkuQueryTask reads the sku and createOrder reads desc from it once the
     * connection is up.
     */
    public void startPay(Activity activity, String sku, String desc, TGPayResultCallback tgPayResultCallback) {
        showLoading(activity);
        orderInfo.setSku(sku);
        // PAY_ENV is appended to "" to store it as text; createOrder sends the raw value as "env".
        orderInfo.setEnv(TGameSDK.PAY_ENV + "");
        orderInfo.setDesc(desc);
        payWithCallback(activity, tgPayResultCallback);
    }

    /**
     * Pays for an order that already has an id: it replaces the shared orderInfo and passes
     * needsOrder false, so createOrder is skipped and launchPurchaseFlow uses the order's own id
     * and sku.
     */
    public void payWithOrder(Activity activity, OrderInfo order, TGPayResultCallback tgPayResultCallback) {
        showLoading(activity);
        orderInfo = order;
        connectAndPurchase(activity, tgPayResultCallback, false);
    }

    /**
     * Resends purchases cached in PrefStore and reports each outcome to
     * TGameSDK.unconfirmedCallback. Each entry is split on "/" and its parts go to reportOrder as
     * orderId, status, orderRef and purchase token; reportOrder removes an entry from the cache
     * once the server accepts it.
     */
    public void retryCachedOrders() {
        PrefStore pref = new PrefStore();
        String[] orders = pref.getOrders();
        String data;
        if (orders != null && orders.length > 0) {
            for (int i = 0; i < orders.length; i++) {
                data = orders[i];
                if (!TextUtils.isEmpty(data)) {
                    // Entries with fewer than two parts are skipped. For example "A1/1/R1/T1"
                    // splits into four parts and is reported with status "1", while "A1/1" has
                    // only two and fails the length check below.
                    if (data.split("/") != null && data.split("/").length > 1) {
                        String[] cache = data.split("/");
                        if (!TextUtils.isEmpty(cache[1]) && "2".equals(cache[1])) {//手动取消支付
                            // Empty strings go in for orderRef and token, and reportOrder leaves
                            // both out of the request.
                            reportOrder(cache[0], cache[1], "", "", TGameSDK.unconfirmedCallback);
                            continue;
                        }

                        // Any status other than "2" also needs orderRef and token, so it must have
                        // at least four parts.
                        if (cache.length > 3) {
                            reportOrder(cache[0], cache[1], cache[2], cache[3], TGameSDK.unconfirmedCallback);
                            //已经付款，等待补单
                        }
                    }
                }
            }
        }
    }

    /**
     * The dialog is built on the first call, with the context passed then, and reused afterwards;
     * touching outside does not dismiss it, and cancelling it does nothing to the payment.
     */
    public final void showLoading(Context context) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(context);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setOnCancelListener(dialog -> {
            });
            loadingDialog.setMessage("paying...");
        }
        loadingDialog.show();
    }

    /**
     * Same as connectAndPurchase with needsOrder true, so a server order is created before Play is
     * shown.
     */
    public void payWithCallback(Activity activity, TGPayResultCallback callback) {

        connectAndPurchase(activity, callback, true);
    }

    /**
     * Stores the callback for the purchase listener, builds the client and connects. Once
     * connected it first resends unacknowledged purchases, then either looks up the SKU and
     * creates an order or, when needsOrder is false, launches Play with the order already in
     * orderInfo.
     */
    public void connectAndPurchase(Activity activity, final TGPayResultCallback callback, boolean needsOrder) {
        try {
            // Loading the class by name detects a build without the billing library; the callback
            // then gets NOT_SUPPORTED_PAYMENT and nothing else runs.
            Class.forName("com.android.billingclient.api.BillingClient");
        } catch (ClassNotFoundException c) {
            if (callback != null) {
                callback.onResult(TGResults.NOT_SUPPORTED_PAYMENT, null);
            }
            return;

        }

        // Must be set before the client can deliver a purchase, because the listener built next
        // reads this field rather than the local callback.
        payCallback = callback;
        buildBillingClient();
        connectBilling(new Runnable() {
            @Override
            public void run() {
                // Runs inside the connected runnable, so ready is already true and runWhenReady in
                // restorePurchases queries at once.
                restorePurchases();
                if (needsOrder) {
                    queryAndPay(activity, callback);
                } else {
                    // Uses the id and sku of the order given to payWithOrder; no server order is
                    // created on this path.
                    launchPurchaseFlow(activity, PayManager.getOrderInfo().getOrderId(), PayManager.getOrderInfo().getSku(), callback);
                }
            }
        }, callback);
    }

    /**
     * Built by the first payment or by restorePurchases; it outlives a payment, so its listener
     * answers the latest payment's callback.
     */
    public void buildBillingClient() {
        if (billingClient == null) {
            //注册监听器
            billingClient = BillingClient.newBuilder(TGameSDK.application).setListener(new PurchasesUpdatedListener() {

                @Override
                public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
                    // Read once per delivery, so every purchase in this batch answers the same
                    // callback even if a new payment starts meanwhile.
                    TGPayResultCallback callback = payCallback;
                    PrefStore pref = new PrefStore();
                    // A null or empty list ends here with PAY_ERROR whatever the response code, so
                    // the branches below run only when Play returns purchases; with no stored
                    // callback, payState and the dialog are left unchanged.
                    if (purchases == null || purchases.isEmpty()) {
                        if (null != callback) {
                            callback.onResult(TGResults.PAY_ERROR, null);
                            payState = PayStatus.FAILED;
                            loadingDialog.dismiss();
                        }
                        return;
                    }

                    for (Purchase purchase : purchases) {
                        // Defaults to the shared order's id, but the profile id set by
                        // launchPurchaseFlow is preferred because it travels with this purchase
                        // even if the shared order has changed since.
                        String orderId = PayManager.getOrderInfo().getOrderId();

                        if (purchase.getAccountIdentifiers() != null && !TextUtils.isEmpty(purchase.getAccountIdentifiers().getObfuscatedProfileId())) {
                            orderId = purchase.getAccountIdentifiers().getObfuscatedProfileId();
                        }


                        // Success runs consume, then cache, then report. The entry is cached with
                        // status "1" before the report, so a failed report leaves it in PrefStore
                        // for retryCachedOrders; reportOrder removes it once the server accepts
                        // it.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            //消耗订单
                            ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                            consumePurchase(consumeParams);
                            pref.appendOrder(orderId, "1", purchase.getOrderId(), purchase.getPurchaseToken());
                            //待服务器校验归档后再移除,如果服务器校验失败，则重新补单
                            reportOrder(orderId, "1", purchase.getOrderId(), purchase.getPurchaseToken(), callback);
                            // Amount and currency come from the shared orderInfo as createOrder
                            // set them; an order passed to payWithOrder supplies its own values
                            // here.
                            EventTracker.getInstance().trackPurchase(PayManager.getOrderInfo().getSku(),
                                    PayManager.getOrderInfo().getAmount(),
                                    PayManager.getOrderInfo().getCurrency(),
                                    orderId,
                                    TGameSDK.mGameId,
                                    new PrefStore().getUserId(), TGameSDK.getLoginType());
                        } else if (billingResult.getResponseCode()
                                == BillingClient.BillingResponseCode.USER_CANCELED) {
                            Logger.logDebug("===谷歌支付取消=====");
                            // Cached and reported with status "2"; the report itself carries no
                            // orderRef or token.
                            pref.appendOrder(orderId, "2", purchase.getOrderId(), purchase.getPurchaseToken());
                            reportOrder(orderId, "2", null, null, callback);
                        } else if (billingResult.getResponseCode()
                                == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                            // An owned item is consumed so it can be bought again, and the caller
                            // gets SUCCEED with an order whose status is "0"; callers must read
                            // that status, not only the result, to see the failure.
                            ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                            consumePurchase(consumeParams);
                            OrderInfo orderInfo = new OrderInfo();
                            orderInfo.setOrderId(orderId);
                            orderInfo.setStatus("0");//失败
                            if (callback != null) {
                                callback.onResult(TGResults.SUCCEED, orderInfo);
                            }
                            payState = PayStatus.FAILED;
                            loadingDialog.dismiss();
                        } else {
                            //失败把订单ID返回给调用方
                            OrderInfo orderInfo = new OrderInfo();
                            orderInfo.setOrderId(orderId);
                            orderInfo.setStatus("0");//失败
                            if (callback != null) {
                                callback.onResult(TGResults.SUCCEED, orderInfo);
                            }
                            payState = PayStatus.FAILED;
                            loadingDialog.dismiss();
                        }
                    }
                }
            }).enablePendingPurchases().build();


        }
    }

    /**
     * Starts an asynchronous connection and runs the runnable on a setup that returns OK. A null
     * client or a failed setup goes to the callback, when one is given, and then to
     * disconnectBilling; with a null callback such failures are silent.
     */
    public final void connectBilling(final Runnable runnable, final TGPayResultCallback callback) {
        if (billingClient == null) {
            if (null != callback) {
                callback.onResult(TGResults.billingUninitialized, null);
                Logger.logDebug("startConnection======>BillingClient uninitialized");
            }
            disconnectBilling();
            return;
        }
        //初始化连接
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                // Clearing the flag makes the next runWhenReady reconnect before running its work.
                ready = false;
            }

            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    ready = true;
                    // The work runs from the setup callback, so it starts only after Play has
                    // confirmed the connection.
                    runnable.run();
                } else {
                    if (null != callback) {
                        Logger.logDebug("startConnection======>" + billingResult.getDebugMessage());
                        // The Play debug message is placed in the result so the caller sees why
                        // setup failed.
                        callback.onResult(TGResults.GOOGLE_SERVICE_CONNECTION_FAILURE(billingResult.getDebugMessage()), null);
                    }
                    disconnectBilling();
                }
            }
        });
    }

    /**
     * Recovers purchases that Play holds but the server may not have recorded. Each purchased,
     * unacknowledged item carrying a profile id is reported; after the report chain ends it is
     * acknowledged, then consumed, and the result goes to TGameSDK.unconfirmedCallback. Items
     * already acknowledged, or not in the PURCHASED state, are consumed without a report.
     */
    public void restorePurchases() {
        //到google play查询是否有未确认订单，用于补单（例如上次退出应用时，订单不为空，则补单）
        buildBillingClient();
        runWhenReady(new Runnable() {
            @Override
            public void run() {
                if(null != billingClient){
                    Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
                    @NonNull BillingResult billingResult = purchasesResult.getBillingResult();
                    int responseCode = billingResult.getResponseCode();
                    // Both the result's own code and its BillingResult code must be OK; otherwise
                    // nothing is restored and no callback runs.
                    if (purchasesResult.getResponseCode() == BillingClient.BillingResponseCode.OK && responseCode == BillingClient.BillingResponseCode.OK) {
                        List<Purchase> purchasedList = purchasesResult.getPurchasesList();
                        Objects.requireNonNull(purchasedList);
                        for (Purchase purchase : purchasedList) {
                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                if (!purchase.isAcknowledged()) {
                                    // Without a profile id the server order cannot be identified,
                                    // so such a purchase is neither reported nor consumed here.
                                    if (purchase.getAccountIdentifiers() != null && !TextUtils.isEmpty(purchase.getAccountIdentifiers().getObfuscatedProfileId())) {
                                        String orderId = purchase.getAccountIdentifiers().getObfuscatedProfileId();
                                        // Because a callback is given, reportOrder goes on to
                                        // queryOrder, and this lambda receives the final result of
                                        // that chain, whatever it is.
                                        reportOrder(orderId, "1", purchase.getOrderId(), purchase.getPurchaseToken(), (reportResult, reportInfo) -> {
                                            //消耗/确认交易
                                            AcknowledgePurchaseParams acknowledgePurchaseParams =
                                                    AcknowledgePurchaseParams.newBuilder()
                                                            .setPurchaseToken(purchase.getPurchaseToken())
                                                            .build();
                                            // Consuming is chained inside the acknowledge listener
                                            // so it starts only after Play answers the
                                            // acknowledgement; the acknowledge result itself is
                                            // not checked.
                                            billingClient.acknowledgePurchase(acknowledgePurchaseParams
                                                    , acknowledgeResult -> consumePurchase(ConsumeParams.newBuilder()
                                                            .setPurchaseToken(purchase.getPurchaseToken())
                                                            .build()));
                                            //回调补单，使用unconfirmedCallback
                                            if (TGameSDK.unconfirmedCallback != null) {
                                                TGameSDK.unconfirmedCallback.onResult(reportResult, reportInfo);
                                            }
                                        });
                                    }
                                } else {
                                    // Purchases that are already acknowledged are only consumed,
                                    // without a new report.
                                    consumePurchase(ConsumeParams.newBuilder()
                                            .setPurchaseToken(purchase.getPurchaseToken())
                                            .build());
                                }
                            } else {
                                consumePurchase(ConsumeParams.newBuilder()
                                        .setPurchaseToken(purchase.getPurchaseToken())
                                        .build());
                            }
                        }
                    }

                }

            }

        }, null);
    }


    /**
     * Guards against a missing client, then runs the SKU lookup through runWhenReady;
     * SkuQueryListener carries the flow on into createOrder.
     */
    public void queryAndPay(Activity activity, TGPayResultCallback callback) {
        if (billingClient == null) {
            if (null != callback) {
                callback.onResult(TGResults.billingUninitialized, null);
                Logger.logDebug("payment======>BillingClient uninitialized");
            }
            disconnectBilling();
            return;
        }

        SkuQueryTask queryTask = new SkuQueryTask(this, activity, callback);
        runWhenReady(queryTask, callback);
    }

    /**
     * Runs the work now when connected; otherwise it connects first and runs the work from
     * onBillingSetupFinished. A connection failure reaches only the given callback.
     */
    public final void runWhenReady(Runnable runnable, TGPayResultCallback callback) {
        if (ready) {
            runnable.run();
        } else {
            connectBilling(runnable, callback);
        }
    }

    /**
     * Fetches the details of one product and opens the Play purchase screen. The stored user id is
     * passed as the flow's account id and orderId as its profile id, which is how
     * onPurchasesUpdated and restorePurchases link a Play purchase back to the server order.
     */
    public void launchPurchaseFlow(Activity activity, final String orderId, String productId, TGPayResultCallback callback) {
        if (billingClient == null) {
            if (null != callback) {
                callback.onResult(TGResults.billingUninitialized, null);
                Logger.logDebug("initiatePurchaseFlow======>BillingClient uninitialized");
            }
            loadingDialog.dismiss();
            disconnectBilling();
            return;
        }

        // A finished or destroyed activity cannot host the Play screen, so the payment ends with
        // UNKNOWN.
        if (InfinitySdkUtil.isActivityGone(activity)) {
            if (null != callback) {
                callback.onResult(TGResults.UNKNOWN, null);
            }
            Logger.logDebug("initiatePurchaseFlow======>activity is destroyed");
            loadingDialog.dismiss();
            return;
        }

        List<String> skuList = new ArrayList<>();
        skuList.add(productId);
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(BillingClient.SkuType.INAPP).build();
        billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(@NonNull BillingResult billingResult, @Nullable List<SkuDetails> skuDetailsList) {
                // With a null or empty list nothing is launched and no callback is made; the
                // response code is not checked.
                if (skuDetailsList != null && !skuDetailsList.isEmpty()) {
                    for (SkuDetails skuDetails : skuDetailsList) {
                        PrefStore pref = new PrefStore();
                        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                .setSkuDetails(skuDetails)
                                .setObfuscatedAccountId(pref.getUserId())
                                .setObfuscatedProfileId(orderId)
                                .build();

                        billingClient.launchBillingFlow(activity, flowParams);
                    }
                }
            }
        });

    }

    /**
     * Returns the shared object itself, so a change made through it is seen by every step of the
     * payment.
     */
    public static OrderInfo getOrderInfo() {
        return orderInfo;
    }

    /**
     * Converts Play price micros to an amount with two decimals, rounding half up. For example,
     * 1990000 micros gives 1.99, and 4995000 gives 4.995, which rounds to 5.0.
     */
    public double microsToAmount(long price) {
        return BigDecimal.valueOf(price / 1000000.0d).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * Consumes a purchase, connecting first if needed; the outcome is ignored, and connection
     * failures are silent because no callback is passed.
     */
    public void consumePurchase(final ConsumeParams consumeParams) {
        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String purchaseToken) {
            }
        };
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // disconnectBilling may set the client to null between scheduling and running, so
                // it is checked again here.
                if (billingClient != null) {
                    billingClient.consumeAsync(consumeParams, listener);
                }

            }
        };
        runWhenReady(runnable, null);
    }

    /**
     * Asks the server for an order id for the looked-up SKU, then launches Play with it. The
     * server code decides the outcome: 0 with data continues, while 922, 924 and 921 clear the
     * stored login and notify TGameSDK. Any other code is passed on as a custom result.
     */
    public void createOrder(Activity activity, SkuDetails skuDetails, TGPayResultCallback callback) {
        // A second call while a payment is PAYING returns without a callback, so only the first
        // order request goes ahead.
        if (payState != PayStatus.PAYING) {
            payState = PayStatus.PAYING;
        } else {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("channel", "1");
        params.put("env", TGameSDK.PAY_ENV);
        params.put("sku", skuDetails.getSku());
        // The Play price is converted once and is both sent and stored, so the purchase event
        // later tracks the same amount.
        double amount = microsToAmount(skuDetails.getPriceAmountMicros());
        params.put("amount", amount);
        params.put("currency", skuDetails.getPriceCurrencyCode());
        if (!TextUtils.isEmpty(orderInfo.getDesc())) {
            params.put("desc", orderInfo.getDesc());
        }
        // Stored as text, so 1.99 becomes "1.99" and 5.0 becomes "5.0".
        orderInfo.setAmount(amount + "");
        orderInfo.setCurrency(skuDetails.getPriceCurrencyCode());
        ApiClient client = new ApiClient();
        client.request(ApiUrls.getNewOrderUrl(), params, new ApiClient.RequestListener() {
            @Override
            public void requestSuccess(String response) {
                StringResponse result = StringResponse.parseStringResponse(response);
                if (null != result) {
                    PrefStore pref = new PrefStore();
                    // Every non-zero code sets payState to FAILED and closes the dialog before the
                    // branches below run.
                    if (result.getCode() != 0) {
                        payState = PayStatus.FAILED;
                        loadingDialog.dismiss();
                    }
                    if (result.getCode() == 0) {
                        if (result.getData() != null) {
                            // The server's id becomes the shared order id and goes to
                            // launchPurchaseFlow as the profile id.
                            PayManager.getOrderInfo().setOrderId(result.getData());
                            launchPurchaseFlow(activity, result.getData(), skuDetails.getSku(), callback);
                        } else {
                            if (null != callback) {
                                callback.onResult(TGResults.DATA_EXCEPTIONS, null);
                            }
                            disconnectBilling();
                        }
                    } else if (result.getCode() == 922) {
                        // Clears the stored session: user id, both tokens and the login type, with
                        // the expire time set to -1.
                        pref.setUserId("");
                        pref.setExpireTime(-1);
                        pref.setAccessToken("");
                        pref.setRefreshToken("");
                        pref.setLoginType(0);
                        TGameSDK.loginExpired();
                        // disconnectBilling runs only when a callback exists, here and in the
                        // error branches below.
                        if (null != callback) {
                            callback.onResult(TGResults.UNAUTHORIZE, null);
                            disconnectBilling();
                        }
                    } else if (result.getCode() == 924) {
                        // Clears the same fields as 922, but calls accountKickedCallback instead
                        // of loginExpired.
                        pref.setUserId("");
                        pref.setExpireTime(-1);
                        pref.setAccessToken("");
                        pref.setRefreshToken("");
                        pref.setLoginType(0);
                        TGameSDK.accountKickedCallback();
                        if (null != callback) {
                            callback.onResult(TGResults.UNAUTHORIZE, null);
                            disconnectBilling();
                        }
                    } else if (result.getCode() == 921) {
                        pref.setUserId("");
                        pref.setExpireTime(-1);
                        pref.setAccessToken("");
                        pref.setRefreshToken("");
                        pref.setLoginType(0);
                        if (!TextUtils.isEmpty(result.getMessage())) {
                            // The message holds JSON and is parsed after its backslashes are
                            // stripped; "expired" defaults to 0 and "reason" to null when absent.
                            // A parse error is only logged, which skips forbiddenCallback, but
                            // FORBIDDEN still reaches the callback.
                            String forbiddenJson = result.getMessage().replace("\\", "");
                            JSONObject json;
                            try {
                                json = new JSONObject(forbiddenJson);
                                String reason = null;
                                long expired = 0;
                                if (json.has("expired")) {
                                    expired = json.getLong("expired");
                                }
                                if (json.has("reason")) {
                                    reason = json.getString("reason");
                                }
                                TGameSDK.forbiddenCallback(expired, reason);
                            } catch (JSONException ex) {
                                Logger.logDebug("forbiddenCallback==JSONException=====" + ex);
                                ex.printStackTrace();
                            }
                        }
                        if (null != callback) {
                            callback.onResult(TGResults.FORBIDDEN, null);
                            disconnectBilling();
                        }
                    } else {
                        if (null != callback) {
                            callback.onResult(TGResults.CUSTOM(result.getCode(), result.getMessage()), null);
                            disconnectBilling();
                        }
                    }
                } else {
                    // A response that cannot be parsed counts as a data error.
                    payState = PayStatus.FAILED;
                    if (null != callback) {
                        callback.onResult(TGResults.DATA_EXCEPTIONS, null);
                        disconnectBilling();
                    }
                }
            }

            @Override
            public void requestFailure(TGResult failure) {
                // A request failure passes the client's own result to the callback unchanged.
                payState = PayStatus.FAILED;
                if (null != callback) {
                    callback.onResult(failure, null);
                    disconnectBilling();
                }
            }
        });
    }

    /**
     * Sends a purchase outcome to the server, with status "1" after a purchase and "2" after a
     * cancel; orderRef and the token are added only when non-empty. On acceptance the cache entry
     * is removed and, with a callback, queryOrder delivers the final result.
     */
    public void reportOrder(String orderId, String status, String orderRef, String purchaseToken, TGPayResultCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("orderId", orderId);
        params.put("status", status);

        if (!TextUtils.isEmpty(orderRef)) {
            params.put("orderRef", orderRef);
        }

        if (!TextUtils.isEmpty(purchaseToken)) {
            params.put("orderToken", purchaseToken);
        }

        // This order, carrying the status that was sent, is what the callback receives on every
        // path except the query.
        OrderInfo order = new OrderInfo();
        order.setOrderId(orderId);
        order.setStatus(status);
        order.setOrderRef(orderRef);

        ApiClient client = new ApiClient();
        client.request(ApiUrls.getConfirmOrderUrl(), params, new ApiClient.RequestListener() {
            @Override
            public void requestSuccess(String response) {
                ApiResponse result = ApiResponse.parse(response);
                // A response that cannot be parsed is treated as accepted, giving SUCCEED and
                // payState SUCCESS, but the cache entry stays for a later retry.
                if (null == result) {
                    if (null != callback) {
                        callback.onResult(TGResults.SUCCEED, order);
                        disconnectBilling();
                    }
                    payState = PayStatus.SUCCESS;
                    if (loadingDialog != null) loadingDialog.dismiss();
                    return;
                }
                PrefStore pref = new PrefStore();
                // Codes 0 and 255002 both remove the cached entry; without a callback, for example
                // when TGameSDK.unconfirmedCallback is null in retryCachedOrders, no query
                // follows.
                if (result.getCode() == 0) {
                    pref.removeOrder(orderId);
                    if (null != callback) {
                        queryOrder(orderId, callback);
                    }
                } else if (result.getCode() == 255002) {
                    pref.removeOrder(orderId);
                    if (null != callback) {
                        queryOrder(orderId, callback);
                    }
                } else if (result.getCode() == 922) {
                    // For 922, 924 and 921 the session is cleared only when a callback exists, and
                    // the caller still gets SUCCEED with the order.
                    if (null != callback) {
                        pref.setUserId("");
                        pref.setExpireTime(-1);
                        pref.setAccessToken("");
                        pref.setRefreshToken("");
                        pref.setLoginType(0);
                        TGameSDK.loginExpired();
                        callback.onResult(TGResults.SUCCEED, order);
                        payState = PayStatus.SUCCESS;
                        if (loadingDialog != null) loadingDialog.dismiss();
                        disconnectBilling();
                    }
                } else if (result.getCode() == 924) {
                    if (null != callback) {
                        pref.setUserId("");
                        pref.setExpireTime(-1);
                        pref.setAccessToken("");
                        pref.setRefreshToken("");
                        pref.setLoginType(0);
                        TGameSDK.accountKickedCallback();
                        callback.onResult(TGResults.SUCCEED, order);
                        payState = PayStatus.SUCCESS;
                        if (loadingDialog != null) loadingDialog.dismiss();
                        disconnectBilling();
                    }
                } else if (result.getCode() == 921) {
                    if (null != callback) {
                        pref.setUserId("");
                        pref.setExpireTime(-1);
                        pref.setAccessToken("");
                        pref.setRefreshToken("");
                        pref.setLoginType(0);
                        if (!TextUtils.isEmpty(result.getMessage())) {
                            String forbiddenJson = result.getMessage().replace("\\", "");
                            JSONObject json;
                            try {
                                json = new JSONObject(forbiddenJson);
                                String reason = null;
                                long expired = 0;
                                if (json.has("expired")) {
                                    expired = json.getLong("expired");
                                }
                                if (json.has("reason")) {
                                    reason = json.getString("reason");
                                }
                                TGameSDK.forbiddenCallback(expired, reason);
                            } catch (JSONException ex) {
                                Logger.logDebug("forbiddenCallback==JSONException=====" + ex);
                                ex.printStackTrace();
                            }
                        }
                        callback.onResult(TGResults.SUCCEED, order);
                        payState = PayStatus.SUCCESS;
                        if (loadingDialog != null) loadingDialog.dismiss();
                        disconnectBilling();
                    }
                } else {
                    // Other codes report a custom result built from the server code and message,
                    // still carrying the order; the cache entry stays so retryCachedOrders can
                    // resend it.
                    if (null != callback) {
                        callback.onResult(TGResults.CUSTOM(result.getCode(), result.getMessage()), order);
                        payState = PayStatus.FAILED;
                        if (loadingDialog != null) loadingDialog.dismiss();
                        disconnectBilling();
                    }
                }
            }

            @Override
            public void requestFailure(TGResult failure) {
                // A failed request also leaves the entry in the cache.
                if (null != callback) {
                    callback.onResult(failure, order);
                    payState = PayStatus.FAILED;
                    if (loadingDialog != null) loadingDialog.dismiss();
                    disconnectBilling();
                }

            }
        });
    }

    /**
     * Looks up the final state of a reported order on the server and ends the payment. Every
     * response path reports SUCCEED, and the outcome travels in the OrderInfo: the server's own
     * order on code 0, otherwise a local order with status "1", or "2" when the request fails.
     */
    public void queryOrder(String orderId, TGPayResultCallback callback) {
        try {
            // Same library check as connectAndPurchase, except that here it also ends the payment
            // as FAILED.
            Class.forName("com.android.billingclient.api.BillingClient");
        } catch (ClassNotFoundException c) {
            if (callback != null) {
                callback.onResult(TGResults.NOT_SUPPORTED_PAYMENT, null);
            }
            payState = PayStatus.FAILED;
            if (loadingDialog != null) loadingDialog.dismiss();
            disconnectBilling();
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("orderId", orderId);

        OrderInfo order = new OrderInfo();
        order.setOrderId(orderId);
        ApiClient client = new ApiClient();
        client.request(ApiUrls.getQueryOrderUrl(), params, new ApiClient.RequestListener() {
            @Override
            public void requestSuccess(String response) {
                OrderResponse ret = OrderResponse.parseOrderResponse(response);
                // A response that cannot be parsed still counts as paid, with status "1" and
                // payState SUCCESS.
                if (null == ret) {
                    if (null != callback) {
                        order.setStatus("1");
                        callback.onResult(TGResults.SUCCEED, order);
                        payState = PayStatus.SUCCESS;
                        if (loadingDialog != null) loadingDialog.dismiss();
                        disconnectBilling();
                    }
                    return;
                }
                PrefStore pref = new PrefStore();
                if (ret.getCode() == 0) {
                    if (null != callback) {
                        // Only this path returns the order parsed from the server response.
                        callback.onResult(TGResults.SUCCEED, ret.getOrder());
                        payState = PayStatus.SUCCESS;
                        if (loadingDialog != null) loadingDialog.dismiss();
                        disconnectBilling();
                    }
                } else if (ret.getCode() == 922) {
                    if (null != callback) {
                        pref.setUserId("");
                        pref.setExpireTime(-1);
                        pref.setAccessToken("");
                        pref.setRefreshToken("");
                        pref.setLoginType(0);
                        TGameSDK.loginExpired();
                        // Clears the session as createOrder does for 922; the order is still
                        // reported with status "1".
                        order.setStatus("1");
                        callback.onResult(TGResults.SUCCEED, order);
                        payState = PayStatus.SUCCESS;
                        if (loadingDialog != null) loadingDialog.dismiss();
                        disconnectBilling();
                    }
                } else if (ret.getCode() == 924) {
                    if (null != callback) {
                        pref.setUserId("");
                        pref.setExpireTime(-1);
                        pref.setAccessToken("");
                        pref.setRefreshToken("");
                        pref.setLoginType(0);
                        TGameSDK.accountKickedCallback();
                        order.setStatus("1");
                        callback.onResult(TGResults.SUCCEED, order);
                        payState = PayStatus.SUCCESS;
                        if (loadingDialog != null) loadingDialog.dismiss();
                        disconnectBilling();
                    }
                } else if (ret.getCode() == 921) {
                    if (null != callback) {
                        pref.setUserId("");
                        pref.setExpireTime(-1);
                        pref.setAccessToken("");
                        pref.setRefreshToken("");
                        pref.setLoginType(0);
                        if (!TextUtils.isEmpty(ret.getMessage())) {
                            String forbiddenJson = ret.getMessage().replace("\\", "");
                            JSONObject json;
                            try {
                                json = new JSONObject(forbiddenJson);
                                String reason = null;
                                long expired = 0;
                                if (json.has("expired")) {
                                    expired = json.getLong("expired");
                                }
                                if (json.has("reason")) {
                                    reason = json.getString("reason");
                                }
                                TGameSDK.forbiddenCallback(expired, reason);
                            } catch (JSONException ex) {
                                Logger.logDebug("forbiddenCallback==JSONException=====" + ex);
                                ex.printStackTrace();
                            }
                        }
                        order.setStatus("1");
                        callback.onResult(TGResults.SUCCEED, order);
                        payState = PayStatus.SUCCESS;
                        if (loadingDialog != null) loadingDialog.dismiss();
                        disconnectBilling();
                    }
                } else {
                    // Unknown codes are also treated as a paid order with status "1".
                    if (null != callback) {
                        order.setStatus("1");
                        callback.onResult(TGResults.SUCCEED, order);
                        payState = PayStatus.SUCCESS;
                        if (loadingDialog != null) loadingDialog.dismiss();
                        disconnectBilling();
                    }
                }
            }

            @Override
            public void requestFailure(TGResult failure) {
                if (null != callback) {
                    // A failed query reports status "2" with payState FAILED, although the result
                    // is SUCCEED.
                    order.setStatus("2");
                    callback.onResult(TGResults.SUCCEED, order);
                    payState = PayStatus.FAILED;
                    if (loadingDialog != null) loadingDialog.dismiss();
                    disconnectBilling();
                }
            }
        });
    }

}
