package app.contract;

import android.content.Context;
import android.content.Intent;

import e8.d_2;
import e8.o_2;
import e8.v_2;
import e8.w_2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import p8.e_2;

public final class PermissionContract extends ResultContract<String[], Map<String, Boolean>> {

    public static final Companion companion = new Companion(null);

    @Override
    public Intent createIntent(Context context, String[] permissions) {
        return buildRequestIntent(context, permissions);
    }

    /**
     * Creates the intent to request permissions from the user.
     */
    public Intent buildRequestIntent(Context context, String[] permissions) {
        Intrinsics.f(context, "context");
        Intrinsics.f(permissions, "input");
        return companion.createIntent(permissions);
    }

    @Override
    public SynchronousResult<Map<String, Boolean>> getSynchronousResult(Context context, String[] permissions) {
        return checkPermissionsSync(context, permissions);
    }

    /**
     * Returns a result without launching any UI when every permission is already granted,
     * otherwise null.
     */
    public SynchronousResult<Map<String, Boolean>> checkPermissionsSync(Context context, String[] permissions) {
        Intrinsics.f(context, "context");
        Intrinsics.f(permissions, "input");

        // Nothing requested: empty result
        if (permissions.length == 0) {
            return new SynchronousResult<Map<String, Boolean>>(w_2.d());
        }

        boolean allGranted = true;
        for (String permission : permissions) {
            // 0 means the permission is granted
            if (f0.b_2.checkSelfPermission(context, permission) != 0) {
                allGranted = false;
                break;
            }
        }

        if (allGranted) {
            // Build map: permission name -> true
            int capacity = e_2.b(v_2.a(permissions.length), 16);
            Map<String, Boolean> result = new LinkedHashMap<>(capacity);
            for (String permission : permissions) {
                result.put(permission, Boolean.TRUE);
            }
            return new SynchronousResult<>(result);
        }

        return null; // Not all granted -- UI needed
    }

    /**
     * Parses the permission dialog result into a map of permission results
     * Maps permission names to their grant status (true = granted, false = denied)
     */
    @Override
    public Map<String, Boolean> parseResult(int resultCode, Intent intent) {
        // Anything but RESULT_OK gives an empty result
        if (resultCode != -1) {
            return w_2.d();
        }
        if (intent == null) {
            return w_2.d();
        }

        // Get permission names and grant results from the response
        String[] permissionNames = intent.getStringArrayExtra("androidx.activity.result.contract.extra.PERMISSIONS");
        int[] grantResults = intent.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS");
        if (grantResults == null || permissionNames == null) {
            return w_2.d();
        }

        // Convert each grant result to boolean (0 = PERMISSION_GRANTED)
        Collection<Boolean> grantBooleans = new ArrayList<>(grantResults.length);
        for (int grantResult : grantResults) {
            grantBooleans.add(grantResult == 0);  // PERMISSION_GRANTED
        }

        return w_2.g(o_2.p(d_2.b(permissionNames), grantBooleans));
    }

    public static final class Companion {
        public Companion() {}

        public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final Intent createIntent(String[] input) {
            Intrinsics.f(input, "input");

            return new Intent("androidx.activity.result.contract.action.REQUEST_PERMISSIONS")
                    .putExtra("androidx.activity.result.contract.extra.PERMISSIONS", input);
        }
    }
}
