// Stand-in for the pre-androidx support library's DrawableCompat (com.android.support:support-compat),
// called by the served ratingdialog 1.0.8: forwards to androidx's DrawableCompat, as the Jetifier
// would map it.
package android.support.v4.graphics.drawable;

import android.graphics.drawable.Drawable;

public class DrawableCompat {

    public static void setTint(Drawable drawable, int tint) {
        androidx.core.graphics.drawable.DrawableCompat.setTint(drawable, tint);
    }
}
