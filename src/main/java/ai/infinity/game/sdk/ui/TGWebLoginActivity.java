/*
 * Shows a web login page in a WebView and passes the resulting authorization code to
 * TGameSDK.authLogin. onCreate inflates the layout, and init loads a page built from the web host
 * and TGameSDK.mAppId while a progress bar tracks loading. When navigation reaches the login
 * callback URL, the code is handed over and the activity finishes. The isLogin flag tells
 * onDestroy whether that happened; if it did not, onDestroy calls authLogin with an empty string.
 */
package ai.infinity.game.sdk.ui;

import ai.infinity.game.R;
import ai.infinity.game.api.TGameSDK;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import app.net.ApiUrls;
import sdk.util.Logger;

public class TGWebLoginActivity extends Activity {
    private WebView webView;
    private ProgressBar progressBar;
    private boolean isLogin;

    public void init() {
        progressBar = findViewById(R.id.prograssBar);
        webView = findViewById(R.id.webview);
        settings();

        String url = ApiUrls.getWebHost() + "/web/login/web?appId=" + TGameSDK.mAppId + "&proxy=1";
        Logger.logDebug("web login："+url);
        webView.loadUrl(url);

        initWebClient();
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar hides. Any lower value shows it again, so a new page load brings
                // the bar back.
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
                if (url != null) {
                    // Everything after the first code= up to the end of the URL is taken as the
                    // code; for example, ...web/login/callback?code=abc gives abc.
                    if (url.contains("web/login/callback?")) {
                        // Set before finish so that onDestroy does not also report an empty login.
                        isLogin = true;
                        TGameSDK.authLogin(url.substring(url.indexOf("code=") + 5, url.length()));
                        finish();
                    }
                }
                // Returning false lets the WebView load every URL itself, including the callback
                // URL.
                return false;
            }
        });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tg_activity_web_login);
        init();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // Blanks the page, clears history and detaches the view from its parent before
            // destroy, so the WebView is no longer attached when it is released.
            webView.loadDataWithBaseURL(null, "",
                    "text/html", "utf-8", null);
            webView.clearHistory();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
        if (!isLogin) {
            TGameSDK.authLogin("");
        }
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
    }
}
