package ai.infinity.game.sdk.utils;

import android.app.Activity;
import android.webkit.JavascriptInterface;

/**
 * Given to the pay pages as "obj"; a page calls obj.close() when it is done.
 */
public class AndroidtoJs {
    private final Activity activity;

    public AndroidtoJs(Activity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void close() {
        activity.finish();
    }
}
