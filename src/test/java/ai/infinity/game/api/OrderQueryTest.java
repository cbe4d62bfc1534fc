/*
 * Runs TGameSDK.orderQuery under Robolectric against the backend reached through Host. The lambda
 * callback appends each result and order to two shared lists. The test clears these lists between
 * phases, so index 0 refers to the query just made. It first checks the refusals before login,
 * then creates an order, pays it and reads it back, and ends with an unknown id.
 */
package ai.infinity.game.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import ai.infinity.game.api.bean.pay.OrderInfo;
import ai.infinity.game.api.bean.pay.TGSkuDetails;
import ai.infinity.game.api.callback.TGOrderCallback;
import ai.infinity.game.api.callback.TGPayResultCallback;
import ai.infinity.game.api.result.TGResult;
import ai.infinity.game.api.result.TGResults;
import ai.infinity.game.sdk.pay.TGPaymentPlatform;

import android.content.Intent;

import com.ixdetra.activity.Host;
import com.ixdetra.activity.IxdeTraActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OrderQueryTest {
    private final List<TGResult> results = new ArrayList<>();
    private final List<OrderInfo> orders = new ArrayList<>();
    private final TGPayResultCallback callback = (result, order) -> {
        results.add(result);
        orders.add(order);
    };

    @Test
    public void orderQueryMapsTheOrderAndRefuses() {
        IxdeTraActivity app = Host.launchApp(new Intent()).get();
        // An empty id gives a parameter error and any id before login gives not-logged-in. Both
        // are read at once with no wait, so these refusals arrive synchronously.
        TGameSDK.orderQuery("", callback);
        TGameSDK.orderQuery("1000001", callback);
        assertEquals(TGResults.PARAMETER_ERROR, results.get(0));
        assertEquals(TGResults.NOT_LOGIN, results.get(1));

        Host.loginAsGuest(app);
        TGSkuDetails details = new TGSkuDetails();
        details.setSku("oq_sku");
        details.setPrice(2.5);
        details.setCurrency("EUR");
        List<OrderInfo> made = new ArrayList<>();
        TGameSDK.createOrder(app, TGPaymentPlatform.XSOLLA_PAY, details, new TGOrderCallback() {
            @Override
            public void onSuccess(OrderInfo orderInfo) {
                made.add(orderInfo);
            }

            @Override
            public void onFailed(int code, String message) {
            }
        });
        // Order creation answers asynchronously, so the test polls until onSuccess has stored the
        // order before it reads the id.
        Host.until(() -> !made.isEmpty());
        String orderId = made.get(0).getOrderId();
        // Marking the order paid on the backend is what makes the query report status "1", checked
        // 1 and a pay time.
        Host.backend.markOrderPaid(orderId);

        results.clear();
        orders.clear();
        TGameSDK.orderQuery(orderId, callback);
        Host.until(() -> !results.isEmpty());
        assertEquals(TGResults.SUCCEED, results.get(0));
        OrderInfo order = orders.get(0);
        assertEquals(orderId, order.getOrderId());
        assertEquals(made.get(0).getOrderRef(), order.getOrderRef());
        assertEquals(made.get(0).getTokenUrl(), order.getTokenUrl());
        assertEquals("oq_sku", order.getSku());
        // The price 2.5 set on the sku comes back as the string "2.5".
        assertEquals("2.5", order.getAmount());
        assertEquals("EUR", order.getCurrency());
        assertEquals("1", order.getStatus());
        assertEquals(1, order.getChecked());
        assertNotNull(order.createTime);
        assertNotNull(order.payTime);
        assertNull(order.cancelTime);

        results.clear();
        // An unknown id passes on the backend's code 255001 and its message, with a null order.
        // The orders list was not cleared, so the null sits at index 1 after the paid order.
        TGameSDK.orderQuery("no-such-order", callback);
        Host.until(() -> !results.isEmpty());
        assertEquals(255001, results.get(0).getResponseCode());
        assertEquals("order not found", results.get(0).getDebugMessage());
        assertNull(orders.get(1));
    }
}
