// Stand-in for Google sign-in's GoogleSignIn (a sign-in service, not rebuilt here): whether the
// local player account (the served GoogleSignInAccount's default one) is signed in is kept in
// SharedPreferences.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    static final String ACCOUNT = "account";

    private GoogleSignIn() {
    }

    /**
     * The options are ignored here, whereas the library builds the client from them, requested
     * scopes included.
     */
    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity.getApplicationContext());
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return preferences(context).contains(ACCOUNT) ? GoogleSignInAccount.createDefault() : null;
    }

    /** Fails with an ApiException when the sign-in screen answered with no account (cancelled). */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || !data.hasExtra(ACCOUNT)) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.CANCELED)));
        }
        return Tasks.forResult(GoogleSignInAccount.createDefault());
    }

    static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("google_sign_in", Context.MODE_PRIVATE);
    }
}
