/*
 * Tests the two web payment pages end to end against the backend: TGPayByActivity for paymentPayBy
 * and TGXsollaActivity for paymentXsolla. payOnPage logs in, starts the payment and checks that
 * the page loaded the order's tokenUrl. It then acts on the backend pay page over HTTP as a
 * browser would and drives the page's WebViewClient to its end. After waiting for the order poll,
 * it closes the page through the JavaScript interface, and only then must the pay callback fire.
 * The last test checks the refusals made before any page opens.
 */
package ai.infinity.game.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.infinity.game.R;
import ai.infinity.game.api.TGameSDK;
import ai.infinity.game.api.bean.pay.OrderInfo;
import ai.infinity.game.api.callback.TGPayResultCallback;
import ai.infinity.game.api.result.TGResult;
import ai.infinity.game.api.result.TGResults;
import ai.infinity.game.sdk.utils.AndroidtoJs;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import backend.BackendServer;

import com.ixdetra.activity.Host;
import com.ixdetra.activity.IxdeTraActivity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebPayTest {
    private IxdeTraActivity app;
    private final List<TGResult> results = new ArrayList<>();
    private final List<OrderInfo> orders = new ArrayList<>();
    /**
     * Records each pay result with its order. payOnPage expects exactly one entry, delivered when
     * the page closes.
     */
    private final TGPayResultCallback callback = (result, order) -> {
        results.add(result);
        orders.add(order);
    };

    @Before
    public void launch() {
        app = Host.launchApp(new Intent()).get();
    }

    /** Follows the pay page's own link as the browser would, and answers where it redirects. */
    private static String follow(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setInstanceFollowRedirects(false);
        assertEquals(302, connection.getResponseCode());
        return connection.getHeaderField("Location");
    }

    /** Pays or cancels on the page the SDK opened, lets the page reach its end, then closes it. */
    private Map<String, String> payOnPage(Class<? extends Activity> pageClass, String endpoint, String action,
                                          boolean xsollaRedirect) throws Exception {
        Host.loginAsGuest(app);
        // The count before paying lets the wait below recognise the order.query this payment
        // makes, not an earlier one.
        int queries = Host.backend.requests("order.query").size();
        if (pageClass == TGPayByActivity.class) {
            TGameSDK.paymentPayBy(app, "web_sku", "USD", "100 gems", callback);
        } else {
            TGameSDK.paymentXsolla(app, "web_sku", "USD", "100 gems", callback);
        }
        // Host.launched holds every activity started so far; the wait ends once one of the
        // expected page class is among them.
        Host.until(() -> Host.launched.stream().anyMatch(c -> c.get().getClass() == pageClass));
        Activity page = Host.top();
        assertEquals(pageClass, page.getClass());
        List<BackendServer.Request> made = Host.backend.requests(endpoint);
        // The last request to the order-creation endpoint holds the parameters this payment sent,
        // returned for the caller to check.
        Map<String, String> params = made.get(made.size() - 1).params();
        String orderId = page.getIntent().getStringExtra("orderId");
        WebView webView = page.findViewById(R.id.webview);
        String tokenUrl = Host.backend.order(orderId).optString("tokenUrl");
        assertEquals(tokenUrl, shadowOf(webView).getLastLoadedUrl());

        // action is pay or cancel. The order's status later reads 1 after pay and 2 after cancel.
        String done = follow(tokenUrl + "&action=" + action);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        if (pageClass == TGPayByActivity.class) {
            // a wallet link that no installed app takes leaves the page where it is
            shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
            assertTrue(client.shouldOverrideUrlLoading(webView, "upi://pay?pa=shop"));
            shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        }
        if (xsollaRedirect) {
            // The xsolla page ends when its history reaches the redirect host with invoice_id set
            // to the order id, not through the done page.
            client.doUpdateVisitedHistory(webView, "https://redirect.xsolla.com/?invoice_id=" + orderId, false);
        } else {
            assertTrue(done.contains("/web/pay/paydone.html"));
            // The pay-by page loads the done URL in its own WebView, as the last loaded URL shows.
            client.shouldOverrideUrlLoading(webView, done);
            assertEquals(done, shadowOf(webView).getLastLoadedUrl());
        }
        // Advancing the main looper 1.5 seconds lets the page's order query fire, and the wait
        // then sees it reach the backend.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Host.until(() -> Host.backend.requests("order.query").size() > queries);
        Host.settle(); // the poll's answer
        // The poll alone reports nothing; results stays empty until close() is called on the obj
        // interface.
        assertTrue(results.isEmpty());
        ((AndroidtoJs) shadowOf(webView).getJavascriptInterface("obj")).close();
        Host.until(() -> !results.isEmpty());
        assertEquals(TGResults.SUCCEED, results.get(0));
        assertEquals(orderId, orders.get(0).getOrderId());
        assertEquals(1, orders.get(0).getChecked());
        // After reporting, the SDK no longer holds mPayCallback.
        assertNull(TGameSDK.mPayCallback);
        return params;
    }

    @Test
    public void paymentPayByPaysOnThePageAndAnswersWhenItCloses() throws Exception {
        Map<String, String> params = payOnPage(TGPayByActivity.class, "order.new_payby", "pay", false);
        assertEquals("1", orders.get(0).getStatus());
        assertEquals("0", params.get("method"));
        assertEquals("web_sku", params.get("sku"));
        assertEquals("USD", params.get("currency"));
        assertEquals("100 gems", params.get("desc"));
        assertEquals("1", params.get("env"));
    }

    @Test
    public void paymentXsollaCancelledOnThePageReportsStatus2() throws Exception {
        Map<String, String> params = payOnPage(TGXsollaActivity.class, "order.new_xsolla", "cancel", true);
        assertEquals("2", orders.get(0).getStatus());
        assertEquals("web_sku", params.get("sku"));
    }

    @Test
    public void webPaymentsRefuseAnEmptyChannelAndALoggedOutUser() {
        // Empty skus answer PARAMETER_ERROR even with nobody logged in, so the parameter check
        // comes first. With a sku but no login, both methods answer NOT_LOGIN. All four answers
        // arrive without waiting.
        TGameSDK.paymentPayBy(app, "", "USD", "d", callback);
        TGameSDK.paymentXsolla(app, "", "USD", "d", callback);
        TGameSDK.paymentPayBy(app, "web_sku", "USD", "d", callback);
        TGameSDK.paymentXsolla(app, "web_sku", "USD", "d", callback);
        assertEquals(Arrays.asList(TGResults.PARAMETER_ERROR, TGResults.PARAMETER_ERROR, TGResults.NOT_LOGIN,
                TGResults.NOT_LOGIN), results);
    }
}
