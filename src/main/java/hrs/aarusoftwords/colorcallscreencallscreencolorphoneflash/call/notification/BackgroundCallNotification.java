/*
 * Posts an ongoing low-priority "Ongoing call..." notification that opens CallActivity when
 * tapped, and removes it again. One lazily created instance is shared. with() must supply a
 * context before show(). show() creates the channel on Android O and later, then builds and posts
 * the notification. It also stores the NotificationManager, which dismiss() needs to cancel it.
 */
package hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.call.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.R;
import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.call.activity.CallActivity;

public class BackgroundCallNotification {

    private Context context;
    private NotificationManager notificationManager;
    /**
     * This is the single shared instance, created on the first getInstance().
     */
    private static BackgroundCallNotification notification;

    public static BackgroundCallNotification getInstance() {
        if (notification == null) {
            notification = new BackgroundCallNotification();
        }
        return notification;
    }

    public BackgroundCallNotification with(Context context) {
        // The context stays held by the shared instance until another with() replaces it.
        this.context = context;
        return this;
    }

    public void show() {
        // Notification channels exist only from API 26 (O). Creating a channel again with the same
        // id does not fail, so doing this on every show is allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
        }
        showNotification();
    }

    /**
     * This does nothing before show() has set notificationManager. The id 271296 equals
     * IncomingCallNotification's NOTIFICATION_ID, so this also clears an incoming-call notification.
     */
    public void dismiss() {
        if (notificationManager != null) {
            notificationManager.cancel(271296);
        }
    }

    private void showNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
        }

        Intent intent = new Intent(context, CallActivity.class);

        // An explicit mutability flag is required from Android 12. Immutable fits because nothing
        // fills in this intent later.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);

        // This channel id must equal the id used in createNotificationChannel. On O and later, a
        // notification on an unknown channel is not shown.
        Notification notification = new NotificationCompat.Builder(context, "NOTIFICATION_CHANNEL_ID")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText("Ongoing call...")
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setCategory(NotificationCompat.CATEGORY_CALL)
                .setContentIntent(pendingIntent)
                .setSound(null)
                .setOngoing(true)
                .setAutoCancel(false)
                .build();

        // Kept in the field so that dismiss() can cancel this notification later.
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting with id 271296 replaces any incoming-call notification with the same id.
        notificationManager.notify(271296, notification);
    }

    private void createNotificationChannel() {
        // IMPORTANCE_LOW posts silently, which suits a notification for a call already in
        // progress.
        NotificationChannel notificationChannel = new NotificationChannel("NOTIFICATION_CHANNEL_ID",
                "Call Notification",
                NotificationManager.IMPORTANCE_LOW);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(notificationChannel);
    }

}
