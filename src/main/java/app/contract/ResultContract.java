package app.contract;

import android.content.Context;
import android.content.Intent;

import kotlin.jvm.internal.Intrinsics;

public abstract class ResultContract<I, O> {

    public abstract Intent createIntent(Context context, I input);

    public abstract O parseResult(int resultCode, Intent intent);

    // Holds a result that is available without launching the contract's intent
    public static final class SynchronousResult<T> {
        public final T value;

        public SynchronousResult(T value) {
            this.value = value;
        }

        public final T getValue() {
            return value;
        }
    }

    // Returns a result available without launching the intent, or null if the intent has to be launched
    public SynchronousResult<O> getSynchronousResult(Context context, I param) {
        Intrinsics.checkNotNullParameter(context, "context");
        return null; // Default: not available synchronously
    }
}
