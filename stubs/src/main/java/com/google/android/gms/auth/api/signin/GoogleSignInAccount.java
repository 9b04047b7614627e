// Stand-in for Google sign-in's GoogleSignInAccount (a sign-in service, not rebuilt here): a local
// player account.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String id;

    GoogleSignInAccount(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
