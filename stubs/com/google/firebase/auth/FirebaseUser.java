// Stand-in for Firebase Authentication's FirebaseUser: no user ever signs in, so none exists.
package com.google.firebase.auth;

public abstract class FirebaseUser {

    public abstract String getUid();

    public abstract String getEmail();
}
