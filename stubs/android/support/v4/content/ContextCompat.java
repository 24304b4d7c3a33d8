// Stand-in for the pre-androidx support library's ContextCompat (com.android.support:support-compat),
// called by the served ratingdialog 1.0.8: forwards to androidx's ContextCompat, as the Jetifier
// would map it.
package android.support.v4.content;

import android.content.Context;

public class ContextCompat {

    public static int getColor(Context context, int id) {
        return androidx.core.content.ContextCompat.getColor(context, id);
    }
}
