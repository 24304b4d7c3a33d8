/*
 * One test method drives the whole run, and two helpers report on it: print writes the visible
 * texts of a view tree, and save renders a view into a PNG. Results go to standard output, so the
 * test passes unless launching, drawing or writing throws.
 */
package app.obvotec.jmtools;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric as a launcher would: the Application from the manifest,
 * then the launcher activity (or the one named by -Dactivity=...), lets its looper run,
 * prints what the screen shows and saves a PNG of the window under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        String name = System.getProperty("activity");
        Intent intent;
        if (name == null || name.isEmpty()) {
            // The manifest's launcher intent is used, and its component gives the class to load.
            intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            name = intent.getComponent().getClassName();
        } else {
            // A name starting with a dot is taken relative to the app's activity package: ".Main"
            // becomes the package name plus ".activity.Main".
            if (name.startsWith(".")) name = app.getPackageName() + ".activity" + name;
            intent = new Intent().setClassName(app, name);
        }
        String extras = System.getProperty("extras", "");
        // -Dextras="a=1,b=2" adds two string extras; a pair with no '=' or with '=' first is
        // skipped, so the empty default adds none.
        for (String pair : extras.split(",")) {
            int eq = pair.indexOf('=');
            if (eq > 0) intent.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
        }
        System.out.println("Application: " + app.getClass().getName());
        System.out.println("Starting: " + name);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
        // setup drives the activity through create, start and resume before the looper is idled.
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        // Runs the main-looper tasks due within the next -Dseconds (default 5), so posted and
        // delayed work happens.
        ShadowLooper.idleMainLooper(Long.getLong("seconds", 5L), java.util.concurrent.TimeUnit.SECONDS);
        System.out.println("Screen: " + activity.getClass().getSimpleName()
                + (activity.isFinishing() ? " (finishing)" : ""));
        print(activity.getWindow().getDecorView(), "  ");
        // Only the most recently shown dialog is checked, and it is printed and saved only while
        // it is still showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog:");
            print(dialog.getWindow().getDecorView(), "  ");
        }
        View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView()
                : activity.getWindow().getDecorView();
        // The target folder must already exist, or FileOutputStream throws.
        save(activity.getWindow().getDecorView(), new File("target/screen.png"));
        if (root != activity.getWindow().getDecorView()) save(root, new File("target/dialog.png"));
        System.out.println("Saved target/screen.png");
    }

    private static void print(View v, String indent) {
        // A hidden view skips its whole subtree; all text is printed at the same indent, without
        // nesting.
        if (v.getVisibility() != View.VISIBLE) return;
        // This also covers TextView subclasses such as buttons and edit fields.
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) System.out.println(indent + t);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) print(g.getChildAt(i), indent);
        }
    }

    private static void save(View v, File file) throws Exception {
        // A view that has not been laid out reports zero size, so 480 by 800 is used instead.
        int w = v.getWidth() > 0 ? v.getWidth() : 480, h = v.getHeight() > 0 ? v.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
