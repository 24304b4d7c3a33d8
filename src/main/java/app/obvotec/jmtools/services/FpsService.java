/*
 * Counts screen frames with Choreographer and shows the rate once a second in a small draggable
 * overlay text. onCreate puts the service in the foreground with an ongoing notification, then
 * adds the overlay only if the app may draw over other apps. Without that permission the service
 * runs with no view and no frame callback. doFrame re-posts itself every frame until onDestroy
 * removes the callback and the view. A double tap on the overlay stops the service, which leads to
 * onDestroy.
 */
package app.obvotec.jmtools.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.view.Choreographer;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import app.obvotec.jmtools.R;

public class FpsService extends Service implements Choreographer.FrameCallback {
    public static final String CHANNEL_ID = "fps_service";
    public WindowManager windowManager;
    public WindowManager.LayoutParams params;
    public TextView fpsView;
    public long startTime;
    public int frames;
    public float lastX, lastY;

    @Override
    public void onCreate() {
        super.onCreate();
        // Notification channels exist only from Android O, so the channel is created there before
        // the builder refers to CHANNEL_ID.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.fps_service_channel), NotificationManager.IMPORTANCE_LOW));
        }
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(getString(R.string.fps_service_title))
                .setSmallIcon(R.drawable.ic_launcher_round)
                .setOngoing(true)
                .build();
        // startForeground runs before the overlay check, so the notification shows even when the
        // overlay cannot be added.
        startForeground(2, notification);

        // Before M the overlay permission is granted at install time, so no runtime check is made
        // there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(this)) {
            windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            fpsView = new TextView(this);
            fpsView.setTextColor(Color.GREEN);
            fpsView.setBackgroundColor(0x80000000);
            fpsView.setPadding(8, 4, 8, 4);
            // TYPE_APPLICATION_OVERLAY is required for overlays from O on, and older versions use
            // TYPE_PHONE. FLAG_NOT_FOCUSABLE leaves key input to the app underneath.
            params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                            ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                            : WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
            // With top-start gravity, params.x and params.y are offsets from the top-left corner,
            // which the drag code changes.
            params.gravity = Gravity.TOP | Gravity.START;
            // Drag moves the counter; a double tap hides it (as MainActivity's dialog tells the user).
            GestureDetector gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    stopSelf();
                    return true;
                }
            });
            // Every event goes to the gesture detector first so double taps are seen. Dragging
            // then uses raw screen coordinates, because the view itself moves. Each event stores
            // its position, so a move shifts the window by the distance since the previous event;
            // for example, going from x 100 to 130 moves it by 30 px.
            fpsView.setOnTouchListener((v, event) -> {
                gestureDetector.onTouchEvent(event);
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    params.x += (int) (event.getRawX() - lastX);
                    params.y += (int) (event.getRawY() - lastY);
                    windowManager.updateViewLayout(fpsView, params);
                }
                lastX = event.getRawX();
                lastY = event.getRawY();
                return true;
            });
            windowManager.addView(fpsView, params);
            Choreographer.getInstance().postFrameCallback(this);
        }
    }

    @Override
    public void doFrame(long frameTimeNanos) {
        // The first frame only sets the start time; later frames are counted.
        if (startTime == 0) {
            startTime = frameTimeNanos;
        } else {
            frames++;
        }
        long elapsed = frameTimeNanos - startTime;
        // Once at least a second has passed, frames are scaled to one second. For example, 58
        // frames over 1 016 000 000 ns give 58 × 10^9 / 1 016 000 000 = 57 after integer division.
        if (elapsed >= 1000000000L) {
            fpsView.setText(getString(R.string.fps_value, (int) (frames * 1000000000L / elapsed)));
            frames = 0;
            startTime = frameTimeNanos;
        }
        // A posted frame callback fires only once, so it re-posts itself to keep counting.
        Choreographer.getInstance().postFrameCallback(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // fpsView is null when the overlay was never added, and then there is nothing to remove.
        if (fpsView != null) {
            Choreographer.getInstance().removeFrameCallback(this);
            windowManager.removeView(fpsView);
            fpsView = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
