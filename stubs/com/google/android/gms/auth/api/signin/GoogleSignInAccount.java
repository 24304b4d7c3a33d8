// Stand-in for Google Sign-In's GoogleSignInAccount: the account chosen on the device. No Google
// server issues ids or tokens here, so its id is derived from the account name and its id token is
// the account name itself.
package com.google.android.gms.auth.api.signin;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class GoogleSignInAccount {

    private final String id;
    private final String idToken;

    GoogleSignInAccount(String accountName) {
        this.id = UUID.nameUUIDFromBytes(accountName.getBytes(StandardCharsets.UTF_8)).toString();
        this.idToken = accountName;
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        return idToken;
    }
}
