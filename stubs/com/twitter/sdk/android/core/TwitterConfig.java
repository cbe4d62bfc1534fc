// Stand-in for Twitter Kit's TwitterConfig: the auth config and debug flag given to
// Twitter.initialize.
package com.twitter.sdk.android.core;

import android.content.Context;

public class TwitterConfig {
    public final TwitterAuthConfig authConfig;
    public final boolean debug;

    private TwitterConfig(TwitterAuthConfig authConfig, boolean debug) {
        this.authConfig = authConfig;
        this.debug = debug;
    }

    public static class Builder {
        private TwitterAuthConfig authConfig;
        private boolean debug;

        /**
         * The context is ignored, whereas Twitter Kit's builder keeps it and throws on null.
         */
        public Builder(Context context) {
        }

        public Builder twitterAuthConfig(TwitterAuthConfig authConfig) {
            this.authConfig = authConfig;
            return this;
        }

        public Builder debug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public TwitterConfig build() {
            return new TwitterConfig(authConfig, debug);
        }
    }
}
