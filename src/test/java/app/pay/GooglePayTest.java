/*
 * Tests the Google Play purchase path of TGameSDK under Robolectric, with Host turning the main
 * looper and recording what the backend receives. Before each test, launch() clears BillingClient
 * and the PayManager singleton, so no test sees billing state or a payment state left by another.
 * Each test calls the SDK, steps the host with Host.until until a callback fires, then checks the
 * results, the parameters sent to each backend endpoint, the billing flows launched and the
 * pending order string in PrefStore.
 */
package app.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ai.infinity.game.api.TGameSDK;
import ai.infinity.game.api.bean.pay.OrderInfo;
import ai.infinity.game.api.bean.pay.TGSkuDetails;
import ai.infinity.game.api.callback.TGOrderCallback;
import ai.infinity.game.api.callback.TGPayResultCallback;
import ai.infinity.game.api.result.TGResult;
import ai.infinity.game.api.result.TGResults;
import ai.infinity.game.sdk.pay.PayStatus;
import ai.infinity.game.sdk.pay.TGPaymentPlatform;

import android.content.Intent;

import backend.BackendServer;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.ixdetra.activity.Host;
import com.ixdetra.activity.IxdeTraActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sdk.util.PrefStore;

@RunWith(RobolectricTestRunner.class)
public class GooglePayTest {
    private IxdeTraActivity app;
    private String userId;
    /**
     * Filled in pairs by callback, so index i of results and index i of orders come from the same
     * delivery.
     */
    private final List<TGResult> results = new ArrayList<>();
    private final List<OrderInfo> orders = new ArrayList<>();
    private final TGPayResultCallback callback = (result, order) -> {
        results.add(result);
        orders.add(order);
    };

    @Before
    public void launch() {
        // The tests read BillingClient's registered SKUs, launched flows and owned purchases
        // statically, so reset() runs before the app is launched.
        BillingClient.reset();
        PayManager pay = PayManager.getInstance();
        pay.billingClient = null; // as in a new process
        pay.loadingDialog = null;
        // Without these, a payment left in progress by an earlier test would carry over into the
        // next.
        pay.ready = false;
        pay.payState = PayStatus.UNPAID;
        app = Host.launchApp(new Intent()).get();
    }

    /**
     * Not called from launch(), so queryGoogleSkuDetailsRoundsHalfUpAndRefuses can first check the
     * NOT_LOGIN refusals.
     */
    private void login() {
        userId = Host.loginAsGuest(app);
    }

    /**
     * Price and currency stay unset; the amount sent to order.new comes from the registered SKU,
     * for example 1005000 micros giving "1.01".
     */
    private static TGSkuDetails details(String sku, String description) {
        TGSkuDetails details = new TGSkuDetails();
        details.setSku(sku);
        details.setDescription(description);
        return details;
    }

    @Test
    public void paymentGoogleUnpaidFailsThenPaidIsConsumedConfirmedAndQueried() {
        login();
        BillingClient.registerSku("gp_gems", "inapp", 1005000, "USD", "Gems", "A pile of gems");
        List<TGResult> first = new ArrayList<>();
        // BillingClient.paid is still false here, so this first purchase ends in PAY_ERROR.
        TGameSDK.paymentGoogle(app, details("gp_gems", "A pile of gems"), (result, order) -> first.add(result));
        // Checked before any looper step, so the dialog must be shown synchronously inside
        // paymentGoogle.
        assertTrue(PayManager.getInstance().loadingDialog.isShowing());
        Host.until(() -> !first.isEmpty());

        assertEquals(TGResults.PAY_ERROR, first.get(0));
        assertFalse(PayManager.getInstance().loadingDialog.isShowing());
        Map<String, String> made = Host.backend.last("order.new").params();
        assertEquals("1", made.get("channel"));
        assertEquals("1", made.get("env"));
        assertEquals("1.01", made.get("amount")); // 1005000 micros, half up
        assertEquals("USD", made.get("currency"));
        assertEquals("A pile of gems", made.get("desc"));
        // The flow carries the user id as account id and the backend order id as profile id, which
        // is how the purchase is tied back to its order.
        BillingFlowParams flow = BillingClient.launchedFlows.get(0);
        assertEquals(userId, flow.getObfuscatedAccountId());
        assertEquals("gp_gems", Host.backend.order(flow.getObfuscatedProfileId()).optString("sku"));

        // paid (test only), through the other form and another callback
        BillingClient.paid = true;
        // Counted first, so the wait below ends only on a confirm caused by the second payment.
        int confirms = Host.backend.requests("order.confirm").size();
        TGameSDK.paymentGoogle(app, "gp_gems", "A pile of gems", callback);
        Host.until(() -> Host.backend.requests("order.confirm").size() > confirms);
        String orderId = BillingClient.launchedFlows.get(1).getObfuscatedProfileId();
        // Pending order fields are joined by slashes: order id, status "1", then the Play purchase
        // reference starting with GPA.
        assertTrue(new PrefStore().getOrder().startsWith(orderId + "/1/GPA."));
        Host.until(() -> !results.isEmpty());

        // The earlier callback must not be called again by the second payment.
        assertEquals(1, first.size());
        assertEquals(TGResults.SUCCEED, results.get(0));
        assertEquals(orderId, orders.get(0).getOrderId());
        assertEquals("1", orders.get(0).getStatus());
        assertEquals(1, orders.get(0).getChecked());
        // An empty owned list means the purchase was consumed before success was reported.
        assertTrue(BillingClient.ownedPurchases.isEmpty());
        Map<String, String> confirm = Host.backend.last("order.confirm").params();
        assertEquals(orderId, confirm.get("orderId"));
        assertEquals("1", confirm.get("status"));
        assertTrue(confirm.get("orderRef").startsWith("GPA."));
        assertFalse(confirm.get("orderToken").isEmpty());
        assertEquals(orderId, Host.backend.last("order.query").params().get("orderId"));
        // The pending entry is removed once the order has been confirmed and queried.
        assertEquals("", new PrefStore().getOrder());
        assertFalse(PayManager.getInstance().loadingDialog.isShowing());
    }

    @Test
    public void queryGoogleSkuDetailsRoundsHalfUpAndRefuses() {
        List<TGResult> refusals = new ArrayList<>();
        // These two calls come before login and must both give NOT_LOGIN; the next two give
        // PARAMETER_ERROR, for an empty SKU list and for an empty description.
        TGameSDK.queryGoogleSkuDetailsAsync(Arrays.asList("q_a"), (result, list) -> refusals.add(result));
        TGameSDK.paymentGoogle(app, details("q_a", "d"), (result, order) -> refusals.add(result));
        login();
        TGameSDK.queryGoogleSkuDetailsAsync(Collections.emptyList(), (result, list) -> refusals.add(result));
        TGameSDK.paymentGoogle(app, details("q_a", ""), (result, order) -> refusals.add(result));
        // All four refusals arrive without a looper step, in call order.
        assertEquals(Arrays.asList(TGResults.NOT_LOGIN, TGResults.NOT_LOGIN, TGResults.PARAMETER_ERROR,
                TGResults.PARAMETER_ERROR), refusals);

        BillingClient.registerSku("q_a", "inapp", 1005000, "USD", "A", "first");
        BillingClient.registerSku("q_b", "inapp", 2675000, "EUR", "B", "second");
        BillingClient.registerSku("q_c", "inapp", 1990000, "USD", "C", "third");
        List<TGSkuDetails> found = new ArrayList<>();
        // q_unknown is not registered, so only three details come back, in the requested order.
        TGameSDK.queryGoogleSkuDetailsAsync(Arrays.asList("q_a", "q_b", "q_c", "q_unknown"), (result, list) -> {
            results.add(result);
            found.addAll(list);
        });
        Host.until(() -> !results.isEmpty());
        assertEquals(TGResults.SUCCEED, results.get(0));
        assertEquals(3, found.size());
        // Delta 0 needs exact values: 1005000 micros is 1.005, rounded half up to 1.01; 2675000
        // gives 2.68; 1990000 is exactly 1.99.
        assertEquals(1.01, found.get(0).getPrice(), 0);
        assertEquals(2.68, found.get(1).getPrice(), 0);
        assertEquals(1.99, found.get(2).getPrice(), 0);
        assertEquals("q_b", found.get(1).getSku());
        assertEquals("EUR", found.get(1).getCurrency());
        assertEquals("second", found.get(1).getDescription());
    }

    @Test
    public void checkUnconfirmedOrderReconfirmsCachedOrdersAndRestoresPurchases() {
        login();
        BillingClient.registerSku("uc_gems", "inapp", 990000, "USD", "Gems", "gems");
        List<String> ids = new ArrayList<>();
        TGOrderCallback made = new TGOrderCallback() {
            @Override
            public void onSuccess(OrderInfo orderInfo) {
                ids.add(orderInfo.getOrderId());
            }

            @Override
            public void onFailed(int code, String message) {
                // A failed createOrder ends the test at once rather than leaving the wait below to
                // time out.
                throw new AssertionError(message);
            }
        };
        TGSkuDetails gems = details("uc_gems", "gems");
        for (int i = 0; i < 3; i++) {
            TGameSDK.createOrder(app, TGPaymentPlatform.GOOGLE_PAY, gems, made);
        }
        Host.until(() -> ids.size() == 3);
        // Arguments are order id, status, purchase reference and token.
        new PrefStore().appendOrder(ids.get(0), "2", "", "");
        new PrefStore().appendOrder(ids.get(1), "1", "GPA.cached", "token1");
        // a purchase whose app stopped before it was consumed (made by test code only)
        BillingClient.paid = true;
        // The listener does nothing, so this purchase stays owned and unconsumed, as after an app
        // stopped mid-payment.
        BillingClient.newBuilder(app).setListener((result, purchases) -> { }).build().launchBillingFlow(app,
                BillingFlowParams.newBuilder().setSkuDetails(BillingClient.registeredSkus.get("uc_gems"))
                        .setObfuscatedAccountId(userId).setObfuscatedProfileId(ids.get(2)).build());
        // Reset so that no further purchase succeeds during the check.
        BillingClient.paid = false;

        TGameSDK.checkUnconfirmedOrder(callback);
        // One result is expected per order; their order is not fixed, so the loop below picks the
        // status by order id.
        Host.until(() -> results.size() == 3);

        for (int i = 0; i < 3; i++) {
            assertEquals(TGResults.SUCCEED, results.get(i));
            String id = orders.get(i).getOrderId();
            assertEquals(id.equals(ids.get(0)) ? "2" : "1", orders.get(i).getStatus());
            assertEquals(1, orders.get(i).getChecked());
        }
        assertEquals("GPA.cached", Host.backend.order(ids.get(1)).optString("orderRef"));
        assertTrue(Host.backend.order(ids.get(2)).optString("orderRef").startsWith("GPA."));
        // The status "2" order is confirmed without a token.
        assertNull(Host.backend.requests("order.confirm").stream()
                .filter(r -> r.params().get("orderId").equals(ids.get(0))).findFirst().get().params().get("orderToken"));
        assertEquals("", new PrefStore().getOrder());
        // Consumption can finish after the results, hence a wait instead of a single assert.
        Host.until(() -> BillingClient.ownedPurchases.isEmpty());
    }
}
