// Stand-in for Firebase Authentication's AuthCredential: holds the provider and tokens that
// FirebaseAuth signs in with.
package com.google.firebase.auth;

public class AuthCredential {

    private final String provider;
    final String idToken;
    private final String accessToken;

    AuthCredential(String provider, String idToken, String accessToken) {
        this.provider = provider;
        this.idToken = idToken;
        this.accessToken = accessToken;
    }
}
