package ai.infinity.game.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ai.infinity.game.api.TGameSDK;
import ai.infinity.game.api.bean.pay.OrderInfo;
import ai.infinity.game.api.bean.pay.TGSkuDetails;
import ai.infinity.game.api.result.TGResult;
import ai.infinity.game.api.result.TGResults;

import android.app.Activity;
import android.content.Intent;

import app.pay.PaymentManager;

import backend.BackendServer;

import com.ixdetra.activity.Host;
import com.ixdetra.activity.IxdeTraActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TGBillingPluginActivityTest {
    private IxdeTraActivity app;
    private final List<TGResult> results = new ArrayList<>();
    private final List<OrderInfo> orders = new ArrayList<>();

    @Before
    public void launchAndLogin() {
        app = Host.launchApp(new Intent()).get();
        Host.backend.pluginPackageName = "com.example.billing";
        // Cleared so the SDK does not keep a configuration loaded before pluginPackageName was set
        // above.
        TGameSDK.mConfig = null;
        Host.loginAsGuest(app);
        PaymentManager.getInstance().payCallback = (result, order) -> {
            results.add(result);
            orders.add(order);
        };
    }

    @After
    public void restore() {
        Host.backend.pluginPackageName = "";
        TGameSDK.mConfig = null;
        // Host statics outlive the test. Without this reset, a later external activity would
        // return RESULT_OK with this test's purchase token.
        Host.resultCode = Activity.RESULT_CANCELED;
        Host.resultData = new Intent();
    }

    /**
     * Starts the plugin activity for a 1.99 USD sku and waits for the pay callback. It answers the
     * parameters of the last order.confirm request.
     */
    private Map<String, String> buy(String sku) {
        TGSkuDetails details = new TGSkuDetails();
        details.setSku(sku);
        details.setPrice(1.99);
        details.setCurrency("USD");
        details.setDescription("plugin gems");
        app.startActivity(new Intent(app, TGBillingPluginActivity.class).putExtra("skuDetails", details));
        Host.until(() -> !results.isEmpty());
        return Host.backend.last("order.confirm").params();
    }

    @Test
    public void pluginPaymentMakesTheOrderAndConfirmsThePluginsResult() {
        Host.resultCode = Activity.RESULT_OK;
        // The plugin's reply extras reappear later: purchaseToken as the confirm's orderToken, and
        // orderRef on the reported order.
        Host.resultData = new Intent().putExtra("purchaseToken", "plugin-token").putExtra("orderRef", "PLUGIN-1");
        Map<String, String> confirm = buy("plugin_sku");

        Map<String, String> order = Host.backend.last("order.new").params();
        assertEquals("1", order.get("channel"));
        assertEquals("1.99", order.get("amount"));
        assertEquals("plugin gems", order.get("desc"));
        assertEquals("payment://com.example.billing/billing?sku=plugin_sku", Host.outside.get(0).getDataString());
        assertEquals(TGResults.SUCCEED, results.get(0));
        String orderId = orders.get(0).getOrderId();
        assertEquals(orderId, confirm.get("orderId"));
        assertEquals("1", confirm.get("status"));
        assertEquals("plugin-token", confirm.get("orderToken"));
        assertEquals("PLUGIN-1", orders.get(0).getOrderRef());
        assertEquals("1", orders.get(0).getStatus());
        assertEquals(orderId, Host.backend.last("order.query").params().get("orderId"));
        // The activity finishes itself once the result is reported.
        assertTrue(Host.top().isDestroyed());
    }

    @Test
    public void cancelledPluginReportsStatus2AndAMissingSkuIsRefused() {
        // No plugin result is set here, so it stays RESULT_CANCELED. The confirm carries status 2,
        // yet the callback still reports SUCCEED, so the cancel is told through the order status.
        Map<String, String> confirm = buy("plugin_cancel");
        assertEquals("2", confirm.get("status"));
        assertEquals(TGResults.SUCCEED, results.get(0));
        assertEquals("2", orders.get(0).getStatus());

        results.clear();
        // Without the skuDetails extra the activity answers PARAMETER_ERROR.
        app.startActivity(new Intent(app, TGBillingPluginActivity.class));
        Host.until(() -> !results.isEmpty());
        assertEquals(TGResults.PARAMETER_ERROR, results.get(0));
    }
}
