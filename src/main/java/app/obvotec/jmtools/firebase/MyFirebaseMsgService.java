package app.obvotec.jmtools.firebase;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import app.obvotec.jmtools.R;

import app.strings.StringDecoder;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import androidx.core.app.NotificationCompat;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MyFirebaseMsgService extends FirebaseMessagingService {
    public static final String logTag = StringDecoder.decode("", "");
    public Bitmap pictureBitmap = null;


    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from FCM.
     */

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(logTag, StringDecoder.decode("", "") + remoteMessage.getFrom());

        // Check if message contains a data payload.
        String playStore = "";
        if (remoteMessage.getData().size() > 0) {
            Log.d(logTag, StringDecoder.decode("", "") + remoteMessage.getData());
            playStore = remoteMessage.getData().get((StringDecoder.decode("", "")));
            if (playStore == null) playStore = "";
                Log.d(StringDecoder.decode("", ""), playStore);

            enqueueWorker();

        }

        if (remoteMessage.getNotification() != null) {
            Log.d(logTag, StringDecoder.decode("", "") + remoteMessage.getNotification().getBody());
            if (remoteMessage.getNotification().getImageUrl() != null) {
                pictureBitmap = downloadBitmap(remoteMessage.getNotification().getImageUrl().toString());
            } else {
                pictureBitmap = null;
            }
            // FCM notification
            showNotification(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody(), pictureBitmap, playStore);
        }
    }

    @Override
    public void onNewToken(String token) {

        Log.d(logTag, StringDecoder.decode("", ""));
        sendTokenToServer(token);
    }

    public Bitmap downloadBitmap(String imgURL) {
        try {
            URL url = new URL(imgURL);
            HttpURLConnection connection = (HttpURLConnection) url
                    .openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            return BitmapFactory.decodeStream(input);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Schedule a one-off run of {@link MyWorker}
     */
    public final void enqueueWorker() {
        OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(MyWorker.class)
                .build();

                // Schedule job using the library
        WorkManager workManager = WorkManager.getInstance(MyFirebaseMsgService.this);
        workManager.enqueue(workRequest);
    }

    /**
     * Build a push notification
     *
     * @param title   notification title
     * @param message notification message
     */
    public final void showNotification(String title, String message, Bitmap picture, String playStore) {
        Intent intent;
        if (playStore.isEmpty()) {
            intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        } else {
            intent = new Intent(StringDecoder.decode("", ""),
                    Uri.parse(playStore));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) { // Android 12 api 31
            pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                    PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        }
        // Notification channel id
        String channelId = getString(R.string.default_notification_channel_id);
        // Notification sound
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Build the notification on the channel
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.ic_launcher_round/* Icon drawable Id */)
                .setContentTitle(title)
                .setContentText(message)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true)
                .setSound(defaultSoundUri);
        if (picture != null) {
            notificationBuilder.setStyle(new NotificationCompat.BigPictureStyle()
                            .setBigContentTitle(message)
                            .bigPicture(picture))
                    .setContentIntent(pendingIntent);
        } else {
            notificationBuilder
                    .setLargeIcon(BitmapFactory.decodeResource(this.getResources(),
                            R.drawable.ic_launcher /* Large icon drawable Id*/))
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                    .setContentIntent(pendingIntent);
        }
        // Get the notification manager to deliver (deploy) the push notification
        NotificationManager notificationManager = (NotificationManager) getSystemService(StringDecoder.decode("", ""));
        // Oreo api 26
        // Check if oreo or above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // define the importance level of the notification
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // Instantiate an instance of NotificationChannel with the appropriate parameters
            NotificationChannel channel = new NotificationChannel(channelId, StringDecoder.decode("", ""), importance);
            // Register the new notification channel with the NotificationManager
            notificationManager.createNotificationChannel(channel);
        }
        // Deploy (use the notification manager to send notification)
        int notification_Id = 0;
        notificationManager.notify(notification_Id /* Id of the notification */, notificationBuilder.build());
    }

    public final void sendTokenToServer(String tokenSent) {
    }
}
