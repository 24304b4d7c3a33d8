package app.contract;

import android.content.Context;
import android.content.Intent;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class PassThroughContract extends ResultContract<Intent, androidx.activity.result.ActivityResult> {
    public static final Companion companion = new Companion(null);

    /**
     * The intent to launch is the input intent itself
     */
    @Override
    public Intent createIntent(Context context, Intent input) {
        return identityIntent(context, input);
    }

    /**
     * Returns the input intent unchanged
     *
     * @param context Context for the operation
     * @param input The intent to pass through
     * @return The same input intent unchanged
     */
    public Intent identityIntent(Context context, Intent input) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(input, "input");
        return input;
    }

    /**
     * Wraps result code and intent into an ActivityResult object
     */
    @Override
    public androidx.activity.result.ActivityResult parseResult(int resultCode, Intent intent) {
        return new androidx.activity.result.ActivityResult(resultCode, intent);
    }

    public static final class Companion {
        public Companion() {}

        public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
