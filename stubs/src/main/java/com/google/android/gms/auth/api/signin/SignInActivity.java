// Stand-in for Google's sign-in screen (a sign-in service, not rebuilt here): it signs in a local
// player account at once and answers RESULT_OK with it.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SignInActivity extends Activity {
    static final String LOCAL_PLAYER = "local_player";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GoogleSignIn.preferences(this).edit().putString(GoogleSignIn.ACCOUNT, LOCAL_PLAYER).apply();
        setResult(RESULT_OK, new Intent().putExtra(GoogleSignIn.ACCOUNT, LOCAL_PLAYER));
        finish();
    }
}
