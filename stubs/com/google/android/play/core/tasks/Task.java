// Stand-in for Play Core's tasks.Task: a task whose listeners run on the main thread.
package com.google.android.play.core.tasks;

public abstract class Task<ResultT> {

    public abstract Task<ResultT> addOnSuccessListener(OnSuccessListener<? super ResultT> listener);
}
