/*
 * Hosts a web payment page in a WebView and polls the SDK for the order's state. Intent extras
 * supply the page URL and order fields, which seed mOrderInfo with status "0". When the page
 * navigates to a URL containing "paydone.html", polling starts: queryOrder calls
 * TGameSDK.orderQuery 1500 ms after each scheduling. It keeps repeating while a query fails or
 * returns an unchecked order with status "0". On destroy, the latest mOrderInfo is reported to
 * TGameSDK.mPayCallback, and then the WebView is torn down.
 */
package ai.infinity.game.sdk.ui;

import ai.infinity.game.R;
import ai.infinity.game.api.TGameSDK;
import ai.infinity.game.api.bean.pay.OrderInfo;
import ai.infinity.game.api.callback.TGPayResultCallback;
import ai.infinity.game.api.result.TGResult;
import ai.infinity.game.api.result.TGResults;
import ai.infinity.game.sdk.utils.AndroidtoJs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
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

import sdk.util.InfinitySdkUtil;

public class TGPayByActivity extends Activity {
    private String orderRef;
    private String orderId;
    private String mSkuId;
    private String mCurrency;
    private ProgressBar progressBar;
    private WebView webView;
    private String url;
    /**
     * This is null only when the intent had no extras. Each successful query that returns an order
     * replaces it, and whether it is null decides the result code in onDestroy.
     */
    private OrderInfo mOrderInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tg_activity_web_login);
        initParameters();
        init();
    }

    /**
     * Missing keys leave the matching fields null. mOrderInfo is still created whenever a bundle
     * exists.
     */
    public void initParameters() {
        Bundle bundle = getIntent().getExtras();
        if(null != bundle) {
            mOrderInfo = new OrderInfo();
            url = bundle.getString("url");
            orderRef = bundle.getString("orderRef");
            orderId = bundle.getString("orderId");
            mSkuId = bundle.getString("skuId");
            mCurrency = bundle.getString("currency");

            mOrderInfo.setCurrency(mCurrency);
            mOrderInfo.setOrderRef(orderRef);
            mOrderInfo.setOrderId(orderId);
            mOrderInfo.setSku(mSkuId);
            mOrderInfo.setStatus("0");
        }
    }

    public void init() {
        progressBar = findViewById(R.id.prograssBar);
        webView = findViewById(R.id.webview);
        settings();
        webView.loadUrl(url);
        initWebClient();

        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden. Any lower value makes it visible again if it was
                // hidden and updates its progress.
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

    public void initWebClient() {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true for every URL means the WebView never navigates by itself, so
                // each branch either loads the URL explicitly or hands it off. URLs containing
                // "paydone.html" load and start polling. URLs not starting with "http", or
                // containing "botim", open through an ACTION_VIEW intent, which is skipped if no
                // app handles it. "https" URLs start with "http", so they load in place.
                if (!TextUtils.isEmpty(url) && (url.contains("paydone.html"))) {//定义自己服务器页面的一个标志
                    webView.loadUrl(url);
                    delayedQueryOrder();
                }else if(!url.startsWith("http") || (url.contains("botim"))){
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }else {
                    webView.loadUrl(url);
                }
                return true; //表明此事件在此方法中处理,不会再传递了
            }
        });
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void settings() {
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        WebSettings webSettings = webView.getSettings();
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setUseWideViewPort(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDisplayZoomControls(false);
        //Enable JS
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        //启动地理定位
        webSettings.setGeolocationEnabled(true);
        //set cache mode
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        //set loading image
        webSettings.setBlockNetworkImage(false);
        // Page scripts can reach AndroidtoJs under the name "obj". This works only because
        // JavaScript is enabled above.
        webView.addJavascriptInterface(new AndroidtoJs(this), "obj");
    }

    /**
     * Each call schedules a single queryOrder 1500 ms later on the Looper of the calling thread.
     * queryOrder calls this again to form the polling chain.
     */
    public void delayedQueryOrder() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                queryOrder();
            }
        }, 1500);
    }

    public void queryOrder() {
        // The chain ends once InfinitySdkUtil.isActivityGone reports this activity, so no further
        // query is scheduled after it closes.
        if(InfinitySdkUtil.isActivityGone(this)) {
            return;
        }
        TGameSDK.orderQuery(orderId, new TGPayResultCallback() {
            @Override
            public void onResult(TGResult result, OrderInfo orderInfo) {
                if(result.isSuccessful()) {
                    if(null != orderInfo) {
                        mOrderInfo = orderInfo;
                        // A checked order stops polling. A status still at "0" is rewritten to "2"
                        // before being kept, and "1" is kept unchanged. For example, checked = 1
                        // with status "0" makes onDestroy report status "2".
                        if (mOrderInfo.getChecked() == 1) {//不用继续轮询
                            if ("0".equals(mOrderInfo.getStatus())) {
                                mOrderInfo.setStatus("2");
                            }else if("1".equals(mOrderInfo.getStatus())) {

                            }
                            return;
                        }else{
                            // An unchecked order keeps polling only while its status is "0". An
                            // unchecked order with any other status stops the chain.
                            if ("0".equals(mOrderInfo.getStatus())) {
                                delayedQueryOrder();
                            }
                        }
                    }
                }else{
                    // A failed query is retried after the same 1500 ms delay, with no retry limit
                    // while the activity remains.
                    delayedQueryOrder();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // The callback receives SUCCEED whenever order info exists, so the caller must read the
        // real outcome from the order's status. It receives UNKNOWN with null otherwise. The
        // callback is set to null right after, so it fires once.
        super.onDestroy();
        if(null != mOrderInfo){
            if(null != TGameSDK.mPayCallback) {
                TGameSDK.mPayCallback.onResult(TGResults.SUCCEED, mOrderInfo);
                TGameSDK.mPayCallback = null;
            }
        }else{
            if(null != TGameSDK.mPayCallback) {
                TGameSDK.mPayCallback.onResult(TGResults.UNKNOWN, null);
                TGameSDK.mPayCallback = null;
            }
        }
        if (null != webView) {
            // Loading an empty page and clearing history stops the payment page before the view is
            // detached from its parent and destroyed. Setting the field to null keeps later code
            // from touching the destroyed WebView.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();

            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
    }
}
