// Stand-in for Firebase Authentication's AuthResult: sign-in always fails, so none is handed out.
package com.google.firebase.auth;

public interface AuthResult {
}
