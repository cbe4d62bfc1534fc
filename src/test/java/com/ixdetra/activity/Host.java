package com.ixdetra.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;

import ai.infinity.game.api.TGameSDK;

import app.net.ApiUrls;
import backend.BackendServer;

import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * Does the Android host's part under Robolectric: runs the main looper, launches the app's
 * activities that the code starts, answers what they start for a result, and destroys those that
 * finish. Outside apps (store, browser, messenger) are only recorded.
 */
public class Host {
    public static BackendServer backend;
    public static final List<ActivityController<? extends Activity>> launched = new ArrayList<>();
    public static final List<Intent> outside = new ArrayList<>();
    /** The result an outside activity started for a result answers with. */
    public static int resultCode = Activity.RESULT_CANCELED;
    public static Intent resultData = new Intent();

    /** Starts the backend stand-in and points ApiUrls' hosts at it. */
    public static BackendServer startBackend() {
        if (backend == null) {
            try {
                backend = BackendServer.start();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        ApiUrls.environment = 0;
        ApiUrls.apiHost = backend.apiHost();
        ApiUrls.webHost = backend.webHost();
        return backend;
    }

    public static ActivityController<IxdeTraActivity> launchApp(Intent intent) {
        launched.clear();
        outside.clear();
        UnityPlayer.sentMessages.clear();
        startBackend();
        // an installed app always has its signing certificate, which onCreate logs
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application.getPackageManager()).getInternalMutablePackageInfo(application.getPackageName()).signatures =
                new Signature[] {new Signature("30820122300d06092a864886f70d01010105000382010f00")};
        ActivityController<IxdeTraActivity> app = Robolectric.buildActivity(IxdeTraActivity.class, intent).setup();
        launched.add(app);
        step();
        return app;
    }

    /** Logs in as a guest through TGameSDK.guestLogin and answers the user id. */
    public static String loginAsGuest(Activity activity) {
        List<String> users = new ArrayList<>();
        TGameSDK.guestLogin(activity, (result, user) -> users.add(user.getUserId()));
        until(() -> !users.isEmpty());
        return users.get(0);
    }

    /** The activity launched last. */
    public static Activity top() {
        return launched.get(launched.size() - 1).get();
    }

    /** One turn of the host: the main looper's due work, then the activity changes it caused. */
    public static void step() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            ComponentName component = intent.getComponent();
            if (component != null && component.getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                try {
                    Class<? extends Activity> cls = Class.forName(component.getClassName()).asSubclass(Activity.class);
                    System.out.println("host: activity " + cls.getSimpleName());
                    launched.add(Robolectric.buildActivity(cls, intent).setup());
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            } else {
                outside.add(intent);
                System.out.println("host: outside activity " + intent);
            }
        }
        // what an activity started for a result is answered to the activity on top
        ActivityController<? extends Activity> top = null;
        for (ActivityController<? extends Activity> controller : launched) {
            if (!controller.get().isFinishing()) {
                top = controller;
            }
        }
        ShadowActivity.IntentForResult forResult;
        while (top != null && (forResult = shadowOf(top.get()).getNextStartedActivityForResult()) != null) {
            if (forResult.requestCode >= 0) {
                shadowOf(top.get()).receiveResult(forResult.intent, resultCode, resultData);
            }
        }
        for (ActivityController<? extends Activity> controller : new ArrayList<>(launched)) {
            if (controller.get().isFinishing() && !controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Steps until the condition holds; fails after ten seconds. */
    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the host waited ten seconds in vain");
            }
            step();
            sleep(10);
        }
    }

    /** Steps until nothing new has reached Unity, the backend or the host for a while. */
    public static void settle() {
        long quietSince = System.currentTimeMillis();
        int seen = -1;
        while (System.currentTimeMillis() - quietSince < 1500) {
            step();
            int now = UnityPlayer.sentMessages.size() + backend.requests.size() + launched.size() + outside.size();
            if (now != seen) {
                seen = now;
                quietSince = System.currentTimeMillis();
            }
            sleep(20);
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
