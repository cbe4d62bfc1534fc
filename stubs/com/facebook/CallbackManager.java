// Stand-in for the Facebook SDK's CallbackManager. The login and share stand-ins finish at once
// and deliver their result directly, so no activity result is ever waiting here.
package com.facebook;

import android.content.Intent;

public class CallbackManager {
    private CallbackManager() {
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
