// Stand-in for Firebase Storage's StorageTask: a Storage task that has already failed; success and
// progress listeners are never called, failure listeners get the error.
package com.google.firebase.storage;

import android.app.Activity;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.concurrent.Executor;

/**
 * Delegates each Task method to a Tasks.forException task built at construction, so it is complete
 * and failed: failure listeners get the exception, and success listeners never run.
 */
public abstract class StorageTask<ResultT> extends Task<ResultT> {

    private final Task<ResultT> task;

    StorageTask(Exception failure) {
        task = Tasks.forException(failure);
    }

    /**
     * The listener is dropped here, whereas Firebase Storage calls it as bytes arrive.
     */
    public StorageTask<ResultT> addOnProgressListener(OnProgressListener<? super ResultT> listener) {
        return this;
    }

    @Override
    public boolean isComplete() {
        return task.isComplete();
    }

    @Override
    public boolean isSuccessful() {
        return task.isSuccessful();
    }

    @Override
    public boolean isCanceled() {
        return task.isCanceled();
    }

    @Override
    public ResultT getResult() {
        return task.getResult();
    }

    @Override
    public <X extends Throwable> ResultT getResult(Class<X> exceptionType) throws X {
        return task.getResult(exceptionType);
    }

    @Override
    public Exception getException() {
        return task.getException();
    }

    @Override
    public StorageTask<ResultT> addOnSuccessListener(OnSuccessListener<? super ResultT> listener) {
        task.addOnSuccessListener(listener);
        return this;
    }

    @Override
    public StorageTask<ResultT> addOnSuccessListener(Executor executor, OnSuccessListener<? super ResultT> listener) {
        task.addOnSuccessListener(executor, listener);
        return this;
    }

    @Override
    public StorageTask<ResultT> addOnSuccessListener(Activity activity, OnSuccessListener<? super ResultT> listener) {
        task.addOnSuccessListener(activity, listener);
        return this;
    }

    @Override
    public StorageTask<ResultT> addOnFailureListener(OnFailureListener listener) {
        task.addOnFailureListener(listener);
        return this;
    }

    @Override
    public StorageTask<ResultT> addOnFailureListener(Executor executor, OnFailureListener listener) {
        task.addOnFailureListener(executor, listener);
        return this;
    }

    @Override
    public StorageTask<ResultT> addOnFailureListener(Activity activity, OnFailureListener listener) {
        task.addOnFailureListener(activity, listener);
        return this;
    }
}
