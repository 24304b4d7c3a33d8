// Stand-in for Firebase Storage's StorageReference: every file download fails.
package com.google.firebase.storage;

import java.io.File;

public class StorageReference {

    private final String url;

    StorageReference(String url) {
        this.url = url;
    }

    public FileDownloadTask getFile(File destinationFile) {
        return new FileDownloadTask(new Exception("Download of " + url + " failed: no Firebase server"));
    }
}
