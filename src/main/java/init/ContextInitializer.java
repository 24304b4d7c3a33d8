package init;

import android.app.Application;

/** Early set-up of the application context; there is nothing to set up. */
public final class ContextInitializer {

    private ContextInitializer() {
    }

    public static void init(Application application) {
    }
}
