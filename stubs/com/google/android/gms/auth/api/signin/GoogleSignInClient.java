// Stand-in for Google Sign-In's GoogleSignInClient: its sign-in intent is the platform's account
// picker for Google accounts; signing out succeeds.
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {

    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        return AccountManager.newChooseAccountIntent(null, null, new String[]{"com.google"},
                false, null, null, null, null);
    }

    /**
     * Clears nothing; the task simply succeeds.
     */
    public Task<Void> signOut() {
        return Tasks.forResult(null);
    }
}
