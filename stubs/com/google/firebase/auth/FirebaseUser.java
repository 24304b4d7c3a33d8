// Stand-in for Firebase Authentication's FirebaseUser: the Google account signed in through
// FirebaseAuth; its uid is derived from the account's email (no Firebase server assigns one).
package com.google.firebase.auth;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class FirebaseUser {

    private final String uid;
    private final String email;

    FirebaseUser(String email) {
        this.uid = UUID.nameUUIDFromBytes(email.getBytes(StandardCharsets.UTF_8)).toString();
        this.email = email;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }
}
