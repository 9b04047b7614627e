// Stand-in for Google sign-in's GoogleSignInClient (a sign-in service, not rebuilt here): the
// sign-in intent opens SignInActivity; sign-out forgets the stored account.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    private final Context context;

    GoogleSignInClient(Context context) {
        this.context = context;
    }

    public Intent getSignInIntent() {
        return new Intent(context, SignInActivity.class);
    }

    /**
     * The returned task is already complete, whereas the library's sign-out finishes
     * asynchronously.
     */
    public Task<Void> signOut() {
        GoogleSignIn.preferences(context).edit().remove(GoogleSignIn.ACCOUNT).apply();
        return Tasks.forResult(null);
    }
}
