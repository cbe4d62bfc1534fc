/*
 * Opens the Facebook share dialog for a link to the current user's page for this game, and reports
 * the outcome to the callback captured from TGameSDK.mShareFacebookCallback at creation. The
 * dialog result flows from onActivityResult into the CallbackManager and then to the registered
 * callback. Every path finishes the activity. Unlike the login activities, this one never sets the
 * static callback field to null.
 */
package ai.infinity.game.sdk.ui;

import ai.infinity.game.api.TGameSDK;
import ai.infinity.game.api.callback.TGResultCallback;
import ai.infinity.game.api.result.TGResults;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import app.net.ApiUrls;
import sdk.util.Logger;
import sdk.util.PrefStore;

public class TGFacebookShareActivity extends Activity {
    private CallbackManager callbackManager;
    /**
     * Captured once in onCreate, so a later change to the static field does not redirect this
     * share's result.
     */
    private TGResultCallback resultCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resultCallback = TGameSDK.mShareFacebookCallback;
        facebookShare();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(null != callbackManager) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void facebookShare() {
        try {
            // This runtime check covers the share module being absent. In that case the share is
            // reported as NOT_SUPPORTED_SHARE and the activity closes.
            Class.forName("com.facebook.share.widget.ShareDialog");
        }catch(ClassNotFoundException e) {
            if(null != resultCallback) {
                resultCallback.onResult(TGResults.NOT_SUPPORTED_SHARE);
            }
            finish();
            return;
        }
        callbackManager = CallbackManager.Factory.create();
        ShareDialog shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                if(null != resultCallback) {
                    resultCallback.onResult(TGResults.SUCCEED);
                }
                finish();
            }

            @Override
            public void onCancel() {
                // A cancel is reported as SHARE_FAILED, not as a separate cancel result.
                if(null != resultCallback) {
                    resultCallback.onResult(TGResults.SHARE_FAILED);
                }
                finish();
            }

            @Override
            public void onError(FacebookException e) {
                if(null != resultCallback) {
                    if(null != e) {
                        // An error with an exception carries the exception's text. A null
                        // exception is reported as SHARE_FAILED.
                        resultCallback.onResult(TGResults.UNKNOWN(e.toString()));
                    }else{
                        resultCallback.onResult(TGResults.SHARE_FAILED);
                    }
                }
                finish();
            }
        });

        // When the dialog cannot show link content on this device, the result is
        // NOT_SUPPORTED_SHARE.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(getLinkUrl()))
                    .build();
            shareDialog.show(content);
        }else{
            if(null != resultCallback) {
                resultCallback.onResult(TGResults.NOT_SUPPORTED_SHARE);
            }
            finish();
        }
    }

    /**
     * Builds the URL by plain concatenation: web host + web path + game id + "/" + stored user id.
     * For example, host "H", path "P/", game id 7 and user id 42 give "HP/7/42".
     */
    public String getLinkUrl() {
        PrefStore prefStore = new PrefStore();
        String url = ApiUrls.getWebHost() + ApiUrls.getWebPathValue() + TGameSDK.mGameId + "/" + prefStore.getUserId();
        Logger.logDebug("link=======》" + url);
        return url;
    }
}
