/*
 * Hosts the web payment page for an order that already exists and polls the server until the game
 * confirms the order. initParameters turns the intent extras from TGPaymentMethodActivity.toWebPay
 * into an OrderInfo with status "0", and then init loads the payment URL. Reaching the redirect
 * host, or loading a paydone.html URL, schedules queryOrder 1500 ms later. queryOrder keeps
 * rescheduling itself while the order is unconfirmed and its status is "0". onDestroy reports the
 * latest OrderInfo to TGameSDK.mPayCallback once and tears down the WebView.
 */
package ai.infinity.game.sdk.ui;

import ai.infinity.game.R;
import ai.infinity.game.api.TGameSDK;
import ai.infinity.game.api.bean.pay.OrderInfo;
import ai.infinity.game.api.callback.TGPayResultCallback;
import ai.infinity.game.api.result.TGResult;
import ai.infinity.game.api.result.TGResults;
import ai.infinity.game.sdk.utils.AndroidtoJs;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import java.util.Objects;

import sdk.util.InfinitySdkUtil;
import sdk.util.Logger;

public class TGXsollaActivity extends Activity {
    private WebView webView;
    private ProgressBar progressBar;
    private String url;
    /** 重定向地址的域名，访问到此地址时查询订单 */
    private static final String XSOLLA_REDIRECT_HOST = "redirect.xsolla.com";
    private String orderId;
    private String orderRef;
    private OrderInfo mOrderInfo;
    private String mSkuId;
    private String mCurrency;

    /**
     * The Handler is bound to the calling thread's looper. Each call posts its own delayed query,
     * so several triggers lead to several queries.
     */
    public void delayedQueryOrder() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                queryOrder();
            }
        }, 1500);
    }

    public void init() {
        progressBar = findViewById(R.id.prograssBar);
        webView = findViewById(R.id.webview);
        settings();

        webView.loadUrl(url);

        initWebClient();
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == 100) {
                    progressBar.setVisibility(View.INVISIBLE);
                } else {
                    if (View.INVISIBLE == progressBar.getVisibility()) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
    }

    public void initParameters() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Created only when extras exist; onDestroy uses this to choose between SUCCEED and
            // UNKNOWN.
            mOrderInfo = new OrderInfo();
            url = extras.getString("url");
            orderRef = extras.getString("orderRef");
            orderId = extras.getString("orderId");
            mSkuId = extras.getString("skuId");
            mCurrency = extras.getString("currency");
            mOrderInfo.setCurrency(mCurrency);
            mOrderInfo.setOrderRef(orderRef);
            mOrderInfo.setOrderId(orderId);
            mOrderInfo.setSku(mSkuId);
            // Status "0" is the starting state that queryOrder either promotes or keeps polling
            // on.
            mOrderInfo.setStatus("0");
        }
    }

    public void initWebClient() {
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void doUpdateVisitedHistory(WebView view, String url,
                                               boolean isReload) {
                Uri uri = Uri.parse(url);
                // Uri authority is the host plus any port, so only an exact match with the
                // redirect host constant schedules a query; a null authority simply fails the
                // comparison.
                if (Objects.equals(uri.getAuthority(), XSOLLA_REDIRECT_HOST)) {
                    delayedQueryOrder();
                }
                super.doUpdateVisitedHistory(view, url, isReload);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.logError("shouldOverrideUrlLoading:" + url);
                // Returning true and loading the URL manually keeps every navigation inside this
                // WebView. A paydone.html URL also schedules an order query.
                if (!TextUtils.isEmpty(url) && url.contains("paydone.html")) {// 支付完成
                    webView.loadUrl(url);
                    delayedQueryOrder();
                } else {
                    webView.loadUrl(url);
                }
                return true;
            }
        });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tg_activity_web_login);
        initParameters();
        init();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // SUCCEED is sent whenever an order was set up, whatever status polling reached. The
        // caller receives the latest status in mOrderInfo, for example "2" after confirmation, or
        // still "0" if no confirmation arrived.
        if (mOrderInfo != null) {
            if (TGameSDK.mPayCallback != null) {
                TGameSDK.mPayCallback.onResult(TGResults.SUCCEED, mOrderInfo);
                TGameSDK.mPayCallback = null;
            }
        } else {
            if (TGameSDK.mPayCallback != null) {
                TGameSDK.mPayCallback.onResult(TGResults.UNKNOWN, null);
                TGameSDK.mPayCallback = null;
            }
        }
        if (webView != null) {
            webView.loadDataWithBaseURL(null, "",
                    "text/html", "utf-8", null);
            webView.clearHistory();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
    }

    /**
     * 查询订单
     */
    public void queryOrder() {
        // Returns early when InfinitySdkUtil.isActivityGone reports this activity, which ends the
        // polling chain.
        if (InfinitySdkUtil.isActivityGone(this)) return;
        TGameSDK.orderQuery(orderId, new TGPayResultCallback() {
            @Override
            public void onResult(TGResult result, OrderInfo orderInfo) {
                // A failed query or a null order leaves mOrderInfo unchanged and schedules no
                // retry.
                if (result.isSuccessful() && orderInfo != null) {
                    mOrderInfo = orderInfo;
                    // A confirmed order with status "0" becomes "2", and status "1" is left as it
                    // is. An unconfirmed order with status "0" is queried again in 1500 ms, and
                    // any other status stops polling.
                    if (orderInfo.getChecked() == 1) {//游戏服务器确认支付成功
                        if ("0".equals(mOrderInfo.getStatus())) {
                            mOrderInfo.setStatus("2");
                        } else if ("1".equals(mOrderInfo.getStatus())) {
                        }
                    } else {//未确认
                        if ("0".equals(mOrderInfo.getStatus())) {

                            delayedQueryOrder();
                        }
                    }
                }
            }
        });

    }

    public void settings() {

        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        WebSettings settings = webView.getSettings();
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setUseWideViewPort(false);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setLoadWithOverviewMode(true);
        settings.setDisplayZoomControls(false);
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);//设置不使用缓存
        settings.setBlockNetworkImage(false);
        // Exposes an AndroidtoJs instance to page scripts under the name obj, which relies on
        // JavaScript being enabled above.
        webView.addJavascriptInterface(new AndroidtoJs(this), "obj");
    }
}
