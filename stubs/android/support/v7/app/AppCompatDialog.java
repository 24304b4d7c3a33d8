// Stand-in for the pre-androidx support library's AppCompatDialog (com.android.support:appcompat-v7),
// which the served ratingdialog 1.0.8 extends and which cannot sit beside androidx here: the same
// class under its androidx name, as the Jetifier would map it.
package android.support.v7.app;

import android.content.Context;

public class AppCompatDialog extends androidx.appcompat.app.AppCompatDialog {

    /**
     * Only the context constructor exists here; the library also offers one that takes a theme.
     */
    public AppCompatDialog(Context context) {
        super(context);
    }
}
