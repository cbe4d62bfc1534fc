package com.ixdetra.activity;

import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.sdk.CysSDKLog;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app under Robolectric with the stand-ins from stubs/: IxdeTraActivity is launched,
 * each line of the file given as the first argument (the game's bridge messages, JSON) goes to
 * connectUnityToSDK, and the Unity stand-in prints every UnitySendMessage. The sign-ins answer with
 * accounts the run supplies below. See README.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        System.setProperty("messages", args.length > 0 ? args[0] : "");
        boolean ok = true;
        for (Failure failure : JUnitCore.runClasses(AppStart.class).getFailures()) {
            System.err.println(failure.getTrace());
            ok = false;
        }
        System.exit(ok ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // what the run supplies to the stand-ins: the accounts the sign-ins answer with, and the
        // SKU that Play Billing knows (billing itself stays unpaid)
        GoogleSignIn.signInAccount = new GoogleSignInAccount("run-google-id-token");
        LoginManager.nextAccessToken = new AccessToken("run-facebook-token", new Date(4102444800000L), new Date(4102444800000L));
        TwitterAuthClient.nextSession = new TwitterSession(new TwitterAuthToken("run-twitter-token", "run-twitter-secret"), 4242L, "player");
        BillingClient.registerSku("gems_100", BillingClient.SkuType.INAPP, 990000L, "USD", "100 gems", "100 gems");
        IxdeTraActivity app = Host.launchApp(new Intent()).get();
        Host.settle();
        String file = System.getProperty("messages", "");
        if (!file.isEmpty()) {
            for (String line : Files.readAllLines(Paths.get(file))) {
                if (!line.trim().isEmpty()) {
                    System.out.println("game: " + line);
                    int logged = ShadowLog.getLogsForTag(CysSDKLog.TAG).size();
                    app.connectUnityToSDK(line);
                    Host.settle();
                    // the bridge's own log of what it did with the message
                    List<ShadowLog.LogItem> log = ShadowLog.getLogsForTag(CysSDKLog.TAG);
                    for (ShadowLog.LogItem item : log.subList(logged, log.size())) {
                        System.out.println("log: " + item.msg);
                    }
                }
            }
        }
    }
}
