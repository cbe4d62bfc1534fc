/*
 * Drives the pay and cashier flows through a launched activity that has logged in as a guest,
 * while the backend, billing client and Unity player record what happens. Every test starts from a
 * fresh launch and guest login, and statics that outlive each activity are put back before and
 * after each test. configure sets the method list that the backend's app.config answer carries and
 * nulls TGameSDK.mConfig with it. Outcomes are read from the JSON messages sent to Unity (reply)
 * and from the form params of the backend's latest request to an endpoint (last).
 */
package com.sdk.amuseGame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.infinity.game.R;
import ai.infinity.game.api.TGameSDK;
import ai.infinity.game.api.callback.TGCashierCallback;
import ai.infinity.game.sdk.pay.PayStatus;
import ai.infinity.game.sdk.pay.TGPaymentPlatform;
import ai.infinity.game.sdk.ui.TGXsollaActivity;
import ai.infinity.game.sdk.utils.AndroidtoJs;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.CheckedTextView;

import app.pay.PayManager;
import app.pay.PaymentMethodDialog;

import backend.BackendServer;

import com.android.billingclient.api.BillingClient;
import com.ixdetra.activity.Host;
import com.ixdetra.activity.IxdeTraActivity;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AmuseGamePayTest {
    private IxdeTraActivity app;

    @Before
    public void launchAndLogin() throws Exception {
        // PayManager and BillingClient are singletons or statics shared by every test in the run,
        // so their state is reset before the new activity exists.
        BillingClient.reset();
        PayManager.getInstance().loadingDialog = null; // the last test's activity is gone
        PayManager.getInstance().payState = PayStatus.UNPAID;
        app = Host.launchApp(new Intent()).get();
        // The login goes through the Unity bridge, and the test waits for its loginResult because
        // the backend's order endpoints refuse a request without a valid access token.
        app.connectUnityToSDK("{\"func\":\"login\",\"loginType\":\"guest\"}");
        Host.until(() -> reply("loginResult") != null);
    }

    @After
    public void restore() {
        Host.backend.paymentMethods.clear();
        Host.backend.paymentMethods.add("google");
        TGameSDK.mConfig = null;
        TGameSDK.setPayEnvironmentProduction();
    }

    /**
     * Returns the first message, oldest first, whose JSON type matches, or null; earlier
     * initResult and loginResult messages stay in the list, so with two payResults the older one
     * wins. A message that is not a JSON object with a type fails the test instead of being
     * skipped.
     */
    private static JSONObject reply(String type) {
        for (UnityPlayer.SentMessage sent : UnityPlayer.sentMessages) {
            try {
                JSONObject json = new JSONObject(sent.message);
                if (type.equals(json.getString("type"))) {
                    return json;
                }
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
        return null;
    }

    /**
     * The backend's last lookup takes the final element of that endpoint's requests, so asking for
     * an endpoint that was never called throws instead of giving null.
     */
    private static Map<String, String> last(String endpoint) {
        return Host.backend.last(endpoint).params();
    }

    private void configure(String... methods) {
        Host.backend.paymentMethods.clear();
        Host.backend.paymentMethods.addAll(Arrays.asList(methods));
        TGameSDK.mConfig = null;
    }

    @Test
    public void payWithOneMethodGoesToGooglePlayAndSendsPayResult() throws Exception {
        configure("google");
        BillingClient.registerSku("unity_gems", "inapp", 2990000, "USD", "Gems", "Gem pack");
        BillingClient.paid = true; // test only
        app.connectUnityToSDK("{\"func\":\"pay\",\"productId\":\"unity_gems\",\"productDesc\":\"A gem pack\"}");
        Host.until(() -> reply("payResult") != null);

        JSONObject result = reply("payResult");
        String orderId = BillingClient.launchedFlows.get(0).getObfuscatedProfileId();
        assertEquals(orderId, result.getString("channelOrderNo"));
        assertEquals("1", result.getString("status"));
        assertEquals("true", result.getString("succ"));
        assertEquals("unity_gems", last("order.new").get("sku"));
        assertEquals("A gem pack", last("order.new").get("desc"));
        // env is "1" here because restore left the SDK in production; the sandbox test below
        // expects "0" for the same field.
        assertEquals("1", last("order.new").get("env"));
    }

    @Test
    public void sandboxPayWithSeveralMethodsShowsTheCashierAndOpensXsolla() throws Exception {
        configure("google", "xsolla", "payBy");
        app.connectUnityToSDK("{\"func\":\"setSandboxPayment\"}");
        app.connectUnityToSDK("{\"func\":\"pay\",\"productId\":\"unity_x\",\"productDesc\":\"Crystals\"}");
        Host.until(() -> ShadowDialog.getLatestDialog() instanceof PaymentMethodDialog);
        PaymentMethodDialog dialog = (PaymentMethodDialog) ShadowDialog.getLatestDialog();
        // Rows follow the backend's method order, as the cashier test below shows, so position 1
        // of google, xsolla, payBy is xsolla.
        dialog.methodList.performItemClick(null, 1, 1);
        dialog.submitButton.performClick();
        assertFalse(dialog.isShowing());
        Host.until(() -> Host.launched.stream().anyMatch(c -> c.get() instanceof TGXsollaActivity));

        Map<String, String> order = last("order.new_xsolla");
        assertEquals("0", order.get("env"));
        assertEquals("unity_x", order.get("sku"));
        // The currency is "USD" even though the pay JSON from Unity named none.
        assertEquals("USD", order.get("currency"));
        assertEquals("Crystals", order.get("desc"));
        Activity page = Host.top();
        WebView webView = page.findViewById(R.id.webview);
        ((AndroidtoJs) shadowOf(webView).getJavascriptInterface("obj")).close();
        Host.until(() -> reply("payResult") != null);
        JSONObject result = reply("payResult");
        assertEquals(page.getIntent().getStringExtra("orderId"), result.getString("channelOrderNo"));
        // Closing without paying is reported as status "0" with succ "false", under the orderId
        // the Xsolla activity was started with.
        assertEquals("0", result.getString("status"));
        assertEquals("false", result.getString("succ"));
    }

    @Test
    public void cashierDialogListsTheMethodsAndAnswersTheChoice() {
        List<Object> chosen = new ArrayList<>();
        // Records each answer in arrival order: a platform for a choice, the string "cancel" for a
        // cancellation.
        TGCashierCallback cashier = new TGCashierCallback() {
            @Override
            public void onSelectPayment(TGPaymentPlatform platform) {
                chosen.add(platform);
            }

            @Override
            public void onCancelPayment() {
                chosen.add("cancel");
            }
        };
        configure("payBy");
        // With payBy as the only method, the callback is answered PAY_BY without any row being
        // clicked.
        TGameSDK.paymentByCashier(app, cashier);
        Host.until(() -> !chosen.isEmpty());
        assertEquals(TGPaymentPlatform.PAY_BY, chosen.get(0));

        configure("google", "xsolla", "payBy");
        TGameSDK.paymentByCashier(app, cashier);
        // The showing check is needed because getLatestDialog can still return a dialog that was
        // opened earlier.
        Host.until(() -> ShadowDialog.getLatestDialog() instanceof PaymentMethodDialog
                && ShadowDialog.getLatestDialog().isShowing());
        PaymentMethodDialog dialog = (PaymentMethodDialog) ShadowDialog.getLatestDialog();
        // Expected labels in the backend's method order; index 0 of getCompoundDrawables is the
        // left drawable, so each row must show an icon on that side.
        int[] texts = {R.string.tg_google_pay, R.string.tg_xsolla, R.string.tg_payBy};
        for (int i = 0; i < 3; i++) {
            CheckedTextView row = (CheckedTextView) dialog.methodAdapter.getView(i, null, dialog.methodList)
                    .findViewById(R.id.tv_pay_method);
            assertEquals(app.getString(texts[i]), row.getText().toString());
            assertNotNull(row.getCompoundDrawables()[0]);
        }
        // Submit starts disabled, and clicking it with nothing chosen leaves the dialog open.
        assertFalse(dialog.submitButton.isEnabled());
        dialog.submitButton.performClick();
        assertTrue(dialog.isShowing());
        // Position 2 is payBy, and choosing it enables submit.
        dialog.methodList.performItemClick(null, 2, 2);
        assertTrue(dialog.submitButton.isEnabled());
        dialog.submitButton.performClick();
        assertFalse(dialog.isShowing());
        assertEquals(TGPaymentPlatform.PAY_BY, chosen.get(1));

        TGameSDK.paymentByCashier(app, cashier);
        // Waits for a new dialog instance, because the dismissed one is still the latest until the
        // third call opens another.
        Host.until(() -> ShadowDialog.getLatestDialog() != dialog);
        // Pressing back answers onCancelPayment, which puts "cancel" third in the list.
        ShadowDialog.getLatestDialog().onBackPressed();
        Host.until(() -> chosen.size() == 3);
        assertEquals("cancel", chosen.get(2));
    }
}
