/*
 * Shows a high-priority notification for a ringing call, with the caller's name and Accept and
 * Decline buttons, and answers or rejects the call when a button is tapped. The buttons send a
 * broadcast to the nested InCallNotificationActionReceiver. That receiver is a separate object, so
 * the call and the NotificationManager are kept in static fields it can read. getInstance makes a
 * new object each time, but setCall overwrites the one shared call, so the receiver acts on
 * whichever call was set last. with() must set a context before show().
 */
package hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.call.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telecom.Call;
import android.telecom.VideoProfile;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.R;
import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.call.ui.UI;

public class IncomingCallNotification {

    /**
     * This field is static so the broadcast receiver can reach the call that the notification was
     * built for.
     */
    private static Call call;
    private Context context;
    private static NotificationManager notificationManager;
    private static final String ACTION_ACCEPT_CALL = "accept_call";
    private static final String ACTION_DECLINED_CALL = "declined_call";
    private static final String NOTIFICATION_CHANNEL_ID = "color.call.screen.notification.channel.id";
    /**
     * BackgroundCallNotification uses the same id, so the last one posted replaces the other, and
     * cancelling either id clears both.
     */
    private static final int NOTIFICATION_ID = 271296;

    public static IncomingCallNotification getInstance() {
        return new IncomingCallNotification();
    }

    public IncomingCallNotification with(Context context) {
        this.context = context;
        return this;
    }

    public IncomingCallNotification setCall(Call call) {
        IncomingCallNotification.call = call;
        return this;
    }

    public void show() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            createNotificationChannel();
        showNotification();
    }

    private void showNotification() {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.notification_incoming_call);
        // Falls back to "Unknown" when no call has been set or its number is withheld (no handle).
        views.setTextViewText(R.id.tvCallerName, call != null && call.getDetails().getHandle() != null ? UI.getContactName(context, call.getDetails().getHandle().getSchemeSpecificPart()) : "Unknown");
        // The two intents differ only in extras, which PendingIntent matching ignores. The
        // distinct request codes 0 and 1 keep the two buttons as separate PendingIntents instead
        // of one replacing the other.
        views.setOnClickPendingIntent(R.id.btAccept, getPendingIntent(getIntent(ACTION_ACCEPT_CALL), 0));
        views.setOnClickPendingIntent(R.id.btDeclined, getPendingIntent(getIntent(ACTION_DECLINED_CALL), 1));

        // DecoratedCustomViewStyle wraps the custom big view in the system's standard header,
        // which shows the small icon.
        Notification notification = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setCustomBigContentView(views)
                .setCategory(NotificationCompat.CATEGORY_CALL)
                .setSound(null)
                .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                .build();

        // Stored in the static field so the receiver can cancel the notification after a button is
        // tapped.
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_ID, notification);
    }

    private void createNotificationChannel() {
        // IMPORTANCE_HIGH lets the notification pop up over the screen, as a ringing call needs.
        NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                "InCall Notification",
                NotificationManager.IMPORTANCE_HIGH);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(notificationChannel);
    }

    private Intent getIntent(String action) {
        Intent intent = new Intent(context, InCallNotificationActionReceiver.class);
        intent.putExtra("action", action);
        return intent;
    }

    private PendingIntent getPendingIntent(Intent intent, int requestCode) {
        // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with the same request code, so
        // each show() sends fresh intents.
        return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * The class is static so the system can create the receiver without an outer
     * IncomingCallNotification.
     */
    public static class InCallNotificationActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The requested action travels as the "action" extra set in getIntent()
            String action = intent.getStringExtra("action");
            if (action != null) {
                switch (action) {
                    case ACTION_ACCEPT_CALL:
                        if (call != null) {
                            // Answers the call as audio only, with no video.
                            call.answer(VideoProfile.STATE_AUDIO_ONLY);
                        }
                        break;

                    case ACTION_DECLINED_CALL:
                        if (call != null) {
                            // false means no text message is sent with the rejection.
                            call.reject(false, null);
                        }
                        break;
                }
            }

            // The notification is cleared for any action, even a missing or unknown one. Nothing
            // happens if show() has not set the manager in this process.
            if (notificationManager != null) {
                notificationManager.cancel(NOTIFICATION_ID);
            }
        }

    }

}
