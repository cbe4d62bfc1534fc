// Stand-in for Google Play services' GoogleSignInAccount: the signed-in user, reduced to the id
// token the project reads.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String idToken;

    public GoogleSignInAccount(String idToken) {
        this.idToken = idToken;
    }

    public String getIdToken() {
        return idToken;
    }
}
