/*
 * The only operation offered is taking the FPS overlay down: stopService ends FpsService, and
 * nothing here starts it.
 */
package core.app.shared.overlay;

import android.content.Context;
import android.content.Intent;

import app.obvotec.jmtools.services.FpsService;

/** The FPS counter overlay, which FpsService shows on top of other apps. */
public class FpsOverlay {

    /** Hides the overlay by stopping the service that shows it. */
    public static void hide(Context context) {
        context.stopService(new Intent(context, FpsService.class));
    }
}
