// Stand-in for Firebase Storage's FirebaseStorage: hands out references whose downloads fail
// (no Firebase server).
package com.google.firebase.storage;

public class FirebaseStorage {

    private static FirebaseStorage instance;

    private FirebaseStorage() {
    }

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) instance = new FirebaseStorage();
        return instance;
    }

    /**
     * Any string is accepted here; Firebase rejects malformed URLs.
     */
    public StorageReference getReferenceFromUrl(String fullUrl) {
        return new StorageReference(fullUrl);
    }
}
