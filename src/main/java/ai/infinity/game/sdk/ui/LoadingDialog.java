package ai.infinity.game.sdk.ui;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The spinner shown while a payment is in progress.
 */
public class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Context context) {
        super(context);
    }
}
