// Stand-in for Firebase Storage's OnProgressListener: downloads fail at once, so it is never called.
package com.google.firebase.storage;

public interface OnProgressListener<ProgressT> {
    void onProgress(ProgressT snapshot);
}
