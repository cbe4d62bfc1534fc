// Stand-in for Twitter Kit's Twitter entry point. It only keeps what it is initialized with:
// initialized, and config (null until initialize(TwitterConfig) is called).
package com.twitter.sdk.android.core;

import android.content.Context;

public class Twitter {
    public static boolean initialized;
    public static TwitterConfig config;

    private Twitter() {
    }

    public static void initialize(Context context) {
        initialized = true;
    }

    public static void initialize(TwitterConfig twitterConfig) {
        initialized = true;
        config = twitterConfig;
    }
}
