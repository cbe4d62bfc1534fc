/*
 * Queries Google Play for in-app product details and converts them into a list of TGSkuDetails.
 * The constructor starts the flow: queryProducts checks that the billing library is on the
 * classpath, creates a client and connects, and on setup OK it calls querySkuDetails through
 * runWhenConnected. Results and failures reach the callback when it is non-null. After each query
 * response or setup failure, disconnect ends and drops a ready client, so a later queryProducts
 * builds a new one. The connected flag is shared between startConnection's listener and
 * runWhenConnected.
 */
package app.pay;

import ai.infinity.game.api.TGameSDK;
import ai.infinity.game.api.bean.pay.TGSkuDetails;
import ai.infinity.game.api.callback.TGQuerySkuCallback;
import ai.infinity.game.api.result.TGResults;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import sdk.util.Logger;

public class BillingHelper {
    public BillingClient billingClient;
    /**
     * Set true on setup OK and false when the service disconnects. disconnect does not reset it.
     */
    public boolean connected;

    /**
     * Starts the query immediately, and results go to callback.
     */
    public BillingHelper(List<String> skus, TGQuerySkuCallback callback) {
        this.queryProducts(skus, callback);
    }

    public void querySkuDetails(final List<String> skus, final TGQuerySkuCallback callback) {
        // A null client, for instance after disconnect dropped it, ends in UNKNOWN.
        if (this.billingClient == null) {
            if (callback != null) {
                callback.onResult(TGResults.UNKNOWN, null);
            }

            this.disconnect();
        } else {
            this.runWhenConnected(new Runnable() {
                @Override
                public void run() {
                    SkuDetailsParams.Builder skuBuilder = SkuDetailsParams.newBuilder();
                    // Only one-time in-app products are queried, not subscriptions.
                    skuBuilder.setSkusList(skus).setType(BillingClient.SkuType.INAPP);
                    billingClient.querySkuDetailsAsync(skuBuilder.build(), new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                if (callback != null) {
                                    List<TGSkuDetails> resultDetails = new ArrayList<>();
                                    SkuDetails skuDetails;
                                    TGSkuDetails tgSkuDetails;
                                    // A null or empty list still reports SUCCEED, with an empty
                                    // result list.
                                    if (skuDetailsList != null) {
                                        for(int i = 0; i < skuDetailsList.size(); ++i) {
                                            tgSkuDetails = new TGSkuDetails();
                                            skuDetails = skuDetailsList.get(i);
                                            tgSkuDetails.setSku(skuDetails.getSku());
                                            tgSkuDetails.setTitle(skuDetails.getTitle());
                                            tgSkuDetails.setDescription(skuDetails.getDescription());
                                            // Prices are converted from micros to currency units
                                            // with two decimals.
                                            tgSkuDetails.setPrice(microsToPrice(skuDetails.getPriceAmountMicros()));
                                            tgSkuDetails.setCurrency(skuDetails.getPriceCurrencyCode());
                                            resultDetails.add(tgSkuDetails);
                                        }
                                    }

                                    callback.onResult(TGResults.SUCCEED, resultDetails);
                                }
                            } else if (callback != null) {
                                callback.onResult(TGResults.UNKNOWN(billingResult.getDebugMessage()), null);
                            }

                            // Runs on both branches, so the connection is closed after every query
                            // response.
                            disconnect();
                        }
                    });
                }
            }, callback);
        }
    }

    public void queryProducts(final List<String> skus, final TGQuerySkuCallback callback) {
        // the billing library is optional, so check that it is present first
        try {
            Class.forName("com.android.billingclient.api.BillingClient");
        } catch (ClassNotFoundException e) {
            if (callback != null) {
                callback.onResult(TGResults.NOT_SUPPORTED_PAYMENT, null);
            }

            return;
        }

        if (this.billingClient == null) {
            // The purchase listener does nothing, because this client is used here only for detail
            // queries.
            this.billingClient = BillingClient.newBuilder(TGameSDK.application).setListener(new PurchasesUpdatedListener() {
                @Override
                public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
                }
            }).enablePendingPurchases().build();
        }

        // Connecting is asynchronous; the query runs from the setup-finished callback.
        this.startConnection(new Runnable() {
            @Override
            public void run() {
                querySkuDetails(skus, callback);
            }
        }, callback);
    }

    /**
     * Runs task at once if already connected, otherwise connects first. A setup failure is
     * reported through callback and task never runs.
     */
    public final void runWhenConnected(Runnable task, TGQuerySkuCallback callback) {
        if (this.connected) {
            task.run();
        } else {
            this.startConnection(task, callback);
        }

    }

    public void disconnect() {
        // Only a ready client is ended and nulled. A client that is not ready keeps its reference.
        if (this.billingClient != null && this.billingClient.isReady()) {
            this.billingClient.endConnection();
            this.billingClient = null;
        }

    }

    public double microsToPrice(long priceAmountMicros) {
        // Divides by one million, then rounds half-up to two decimals: 1990000 gives 1.99, and
        // 1234567 gives 1.234567 and then 1.23. BigDecimal.valueOf uses the double's shortest
        // decimal string, so 2675000 gives 2.675 and rounds to 2.68.
        return BigDecimal.valueOf(priceAmountMicros / 1000000.0D).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * Runs onConnected only when setup returns OK. Any other code is reported as
     * GOOGLE_SERVICE_CONNECTION_FAILURE with the debug message, and the client is released.
     */
    public final void startConnection(final Runnable onConnected, final TGQuerySkuCallback callback) {
        // A null client yields UNKNOWN, the same as in querySkuDetails.
        if (this.billingClient == null) {
            if (callback != null) {
                callback.onResult(TGResults.UNKNOWN, null);
            }

            this.disconnect();
        } else {
            this.billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        // Set before running the task, so runWhenConnected inside it runs the
                        // query directly instead of connecting again.
                        connected = true;
                        onConnected.run();
                    } else {
                        if (callback != null) {
                            Logger.logDebug("startConnection======>" + billingResult.getDebugMessage());
                            callback.onResult(TGResults.GOOGLE_SERVICE_CONNECTION_FAILURE(billingResult.getDebugMessage()), null);
                        }

                        disconnect();
                    }

                }

                @Override
                public void onBillingServiceDisconnected() {
                    // No reconnect or callback happens here; a later runWhenConnected call
                    // reconnects because the flag is false.
                    connected = false;
                }
            });
        }
    }
}
