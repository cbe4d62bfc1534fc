// Stand-in for the Facebook SDK's ShareDialog. Nothing is posted: show keeps the content in
// lastShared and finishes at once with what the run supplies. nextError set: onError with that
// message; otherwise nextPostId set: onSuccess with that post id; both null: onCancel.
// canShowResult is what canShow answers.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    public static boolean canShowResult = true;
    public static String nextPostId;
    public static String nextError;
    public static ShareLinkContent lastShared;

    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
    }

    public static boolean canShow(Class<? extends ShareLinkContent> contentType) {
        return canShowResult;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    public void show(ShareLinkContent content) {
        lastShared = content;
        if (callback == null) {
            return;
        }
        if (nextError != null) {
            callback.onError(new FacebookException(nextError));
        } else if (nextPostId != null) {
            callback.onSuccess(new Sharer.Result(nextPostId));
        } else {
            callback.onCancel();
        }
    }
}
