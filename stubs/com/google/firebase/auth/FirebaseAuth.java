// Stand-in for Firebase Authentication's FirebaseAuth: signing in with a Google credential makes
// the account its id token names the current user, until signOut() (no Firebase server; the user
// lives as long as the process).
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {

    private static FirebaseAuth instance;

    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) instance = new FirebaseAuth();
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /**
     * Never checks the token: any credential succeeds, unlike Firebase, which verifies it
     * server-side.
     */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        currentUser = new FirebaseUser(credential.idToken);
        return Tasks.forResult(new AuthResult() {
        });
    }

    public void signOut() {
        currentUser = null;
    }
}
