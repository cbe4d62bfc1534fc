/*
 * Tests that TGameSDK.createOrder and TGameSDK.payment send each TGPaymentPlatform to its own
 * backend endpoint and hand-off. Before each test, the billing state is reset, the app is launched
 * and a guest logs in, so every order belongs to userId. create() places one order priced 4.99 USD
 * and steps the host until either callback answers; the tests then compare the request parameters
 * and the returned OrderInfo with what the backend stored.
 */
package app.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import ai.infinity.game.api.TGameSDK;
import ai.infinity.game.api.bean.pay.OrderInfo;
import ai.infinity.game.api.bean.pay.TGSkuDetails;
import ai.infinity.game.api.callback.TGOrderCallback;
import ai.infinity.game.api.callback.TGPayResultCallback;
import ai.infinity.game.api.result.TGResult;
import ai.infinity.game.api.result.TGResults;
import ai.infinity.game.sdk.pay.TGPaymentPlatform;
import ai.infinity.game.sdk.ui.TGPayByActivity;
import ai.infinity.game.sdk.ui.TGXsollaActivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import backend.BackendServer;

import com.android.billingclient.api.BillingClient;
import com.ixdetra.activity.Host;
import com.ixdetra.activity.IxdeTraActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlatformPaymentManagerTest {
    private IxdeTraActivity app;
    private String userId;
    private final List<OrderInfo> made = new ArrayList<>();
    /**
     * Each failure is kept as "code message", for example "400 missing parameter: sku".
     */
    private final List<String> failed = new ArrayList<>();
    private final TGOrderCallback orderCallback = new TGOrderCallback() {
        @Override
        public void onSuccess(OrderInfo orderInfo) {
            made.add(orderInfo);
        }

        @Override
        public void onFailed(int code, String message) {
            failed.add(code + " " + message);
        }
    };

    @Before
    public void launchAndLogin() {
        BillingClient.reset();
        app = Host.launchApp(new Intent()).get();
        userId = Host.loginAsGuest(app);
    }

    /**
     * Counting both lists lets a failure end the wait too; the last made order is returned, so
     * after a failure an older order still comes back unless made was cleared.
     */
    private OrderInfo create(TGPaymentPlatform platform, String sku) {
        TGSkuDetails details = new TGSkuDetails();
        details.setSku(sku);
        details.setPrice(4.99);
        details.setCurrency("USD");
        details.setDescription("crystals");
        int before = made.size() + failed.size();
        TGameSDK.createOrder(app, platform, details, orderCallback);
        Host.until(() -> made.size() + failed.size() > before);
        return made.size() > 0 ? made.get(made.size() - 1) : null;
    }

    /**
     * Parameters of the most recent request to that endpoint.
     */
    private static Map<String, String> last(String endpoint) {
        return Host.backend.last(endpoint).params();
    }

    @Test
    public void createOrderUsesEachPlatformsEndpoint() {
        // Both platforms post to order.new with their payment type as channel and get no token
        // URL.
        for (TGPaymentPlatform platform : new TGPaymentPlatform[] {TGPaymentPlatform.GOOGLE_PAY, TGPaymentPlatform.HUAWEI_PAY}) {
            OrderInfo order = create(platform, "pm2_" + platform);
            assertEquals(String.valueOf(platform.getPaymentType()), last("order.new").get("channel"));
            assertEquals("pm2_" + platform, Host.backend.order(order.getOrderId()).optString("sku"));
            assertNull(order.getTokenUrl());
        }
        // The last order.new request here is the HUAWEI_PAY one, the second in the loop; 4.99 is
        // the price set in create().
        Map<String, String> google = last("order.new");
        assertEquals("4.99", google.get("amount"));
        assertEquals("1", google.get("env"));
        assertEquals("crystals", google.get("desc"));

        // Xsolla orders use order.new_xsolla with channel "2", and both the order reference and
        // the web token URL come from the backend.
        OrderInfo xsolla = create(TGPaymentPlatform.XSOLLA_PAY, "pm2_x");
        assertEquals("2", last("order.new_xsolla").get("channel"));
        assertEquals(Host.backend.order(xsolla.getOrderId()).optString("orderRef"), xsolla.getOrderRef());
        assertTrue(xsolla.getTokenUrl().endsWith("/web/pay/xsolla?orderId=" + xsolla.getOrderId()));

        // PayBy orders use order.new_payby, with method "0", channel "4" and a reference starting
        // with PAYBY-.
        OrderInfo payBy = create(TGPaymentPlatform.PAY_BY, "pm2_p");
        assertEquals("0", last("order.new_payby").get("method"));
        assertEquals("4", last("order.new_payby").get("channel"));
        assertTrue(payBy.getOrderRef().startsWith("PAYBY-"));
        assertTrue(payBy.getTokenUrl().endsWith("/web/pay/payby?orderId=" + payBy.getOrderId()));

        // Cleared so that the failing call below makes create() return null.
        made.clear();
        assertNull(create(TGPaymentPlatform.XSOLLA_PAY, ""));
        assertEquals("400 missing parameter: sku", failed.get(0));
    }

    @Test
    public void paymentHandsTheOrderOnPerPlatform() {
        List<TGResult> results = new ArrayList<>();
        TGPayResultCallback callback = (result, order) -> results.add(result);

        BillingClient.registerSku("pm2_g", "inapp", 4990000, "USD", "G", "g");
        OrderInfo google = create(TGPaymentPlatform.GOOGLE_PAY, "pm2_g");
        // With the SKU registered but unpaid, the Google flow is launched and ends in PAY_ERROR.
        TGameSDK.payment(app, TGPaymentPlatform.GOOGLE_PAY, google, callback);
        Host.until(() -> !results.isEmpty());
        assertEquals(TGResults.PAY_ERROR, results.get(0));
        assertEquals(google.getOrderId(), BillingClient.launchedFlows.get(0).getObfuscatedProfileId());
        assertEquals(userId, BillingClient.launchedFlows.get(0).getObfuscatedAccountId());

        // The Huawei order only stores the callback and delivers no result here.
        TGameSDK.payment(app, TGPaymentPlatform.HUAWEI_PAY, create(TGPaymentPlatform.HUAWEI_PAY, "pm2_h"), callback);
        assertSame(callback, TGameSDK.hwPayCallback);

        // Parallel to platforms: index i holds the activity expected for that platform.
        Class<?>[] pages = {TGXsollaActivity.class, TGPayByActivity.class};
        TGPaymentPlatform[] platforms = {TGPaymentPlatform.XSOLLA_PAY, TGPaymentPlatform.PAY_BY};
        for (int i = 0; i < 2; i++) {
            OrderInfo order = create(platforms[i], "pm2_w" + i);
            int launched = Host.launched.size();
            TGameSDK.payment(app, platforms[i], order, callback);
            assertSame(callback, TGameSDK.mPayCallback);
            Host.until(() -> Host.launched.size() > launched);
            // The page at the old size is the one this payment started.
            Activity page = Host.launched.get(launched).get();
            assertEquals(pages[i], page.getClass());
            Bundle extras = page.getIntent().getExtras();
            assertEquals(order.getTokenUrl(), extras.getString("url"));
            assertEquals(order.getOrderRef(), extras.getString("orderRef"));
            assertEquals(order.getOrderId(), extras.getString("orderId"));
            assertEquals("pm2_w" + i, extras.getString("skuId"));
            assertEquals("USD", extras.getString("currency"));
        }
        // Only the Google payment has answered; the Huawei and web pages have delivered nothing
        // yet.
        assertEquals(1, results.size());
    }
}
