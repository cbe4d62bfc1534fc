// Stand-in for Google Play services' sign-in client: gives a sign-in Intent and counts sign-out
// and revoke calls, which always succeed at once.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

import java.util.concurrent.atomic.AtomicInteger;

public class GoogleSignInClient {

    /**
     * Action of the Intent from getSignInIntent(); nothing handles it, so a run answers the
     * sign-in by passing any Intent back to onActivityResult (see GoogleSignIn.signInAccount).
     */
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.api.signin.STUB_SIGN_IN";

    /**
     * Number of signOut() calls, on any client.
     */
    public static final AtomicInteger signOutCalls = new AtomicInteger();

    /**
     * Number of revokeAccess() calls, on any client.
     */
    public static final AtomicInteger revokeAccessCalls = new AtomicInteger();

    GoogleSignInClient() {
    }

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN);
    }

    public Task<Void> signOut() {
        signOutCalls.incrementAndGet();
        return Task.forResult(null);
    }

    public Task<Void> revokeAccess() {
        revokeAccessCalls.incrementAndGet();
        return Task.forResult(null);
    }
}
