/*
 * Loads the given page in a plain WebView and, when the screen is finally closed, reports success
 * once through the static agreementCallback.
 */
package ai.infinity.game.sdk.ui;

import ai.infinity.game.R;
import ai.infinity.game.api.TGameSDK;
import ai.infinity.game.api.result.TGResults;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the privacy policy and user agreement page given as the "url" extra; closing it answers
 * TGameSDK.agreementCallback.
 */
public class TGAgreementActivity extends Activity {
    private WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tg_activity_web_login);
        webView = findViewById(R.id.webview);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The WebView is detached from its parent before being destroyed, and the field is nulled
        // so a second pass skips this block.
        if (webView != null) {
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
        // isFinishing is false when the activity is only recreated, as on rotation, so the
        // callback fires just on a real close; clearing it stops a second call.
        if (isFinishing() && TGameSDK.agreementCallback != null) {
            TGameSDK.agreementCallback.onResult(TGResults.SUCCEED);
            TGameSDK.agreementCallback = null;
        }
    }
}
