package ai.infinity.game.api.bean.share;

import ai.infinity.game.sdk.bean.ShareObject;

import android.net.Uri;

/**
 * An image shared as a PNG stream; uri points to the image and must not be null.
 */
public class ImageObject extends ShareObject {
    public Uri uri;

    public Uri getUri() {
        return uri;
    }
}
