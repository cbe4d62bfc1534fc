package com.ixdetra.activity;

import android.content.Intent;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric with the stand-ins from stubs/: IxdeTraActivity is launched,
 * each line of the file given as the first argument (the game's bridge messages, JSON) goes to
 * connectUnityToSDK, and the Unity stand-in prints every UnitySendMessage. See README.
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
        IxdeTraActivity app = Host.launchApp(new Intent()).get();
        Host.settle();
        String file = System.getProperty("messages", "");
        if (!file.isEmpty()) {
            for (String line : Files.readAllLines(Paths.get(file))) {
                if (!line.trim().isEmpty()) {
                    System.out.println("game: " + line);
                    app.connectUnityToSDK(line);
                    Host.settle();
                }
            }
        }
    }
}
