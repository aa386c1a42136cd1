/*
 * Acts as the app's in-call service. For each added call it puts itself in the foreground with a
 * notification that reopens the call screen, and it stores the newest Call and itself in static
 * fields used by CallActivity. If the default-preferences flag theme_on is 1, it also hands the
 * call to OngoingCall and starts CallActivity; otherwise only the notification appears. On removal
 * it cancels the notification and, under the same flag, clears the call held by OngoingCall.
 */
package hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.os.Build;
import android.telecom.Call;
import android.telecom.InCallService;
import android.util.Log;

public class CallService extends InCallService {

    /**
     * Overwritten by each added call, so it always holds the latest one. It is not cleared when a
     * call is removed.
     */
    public  static  Call myCall;
    int switch_button;
    NotificationManager notificationManager;
    public static InCallService inCallService;
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    @Override
    public void onCallAdded(Call call) {
        super.onCallAdded(call);
        Log.e("1234","1234");

        setForeground();
        myCall = call;
        inCallService = this;
        pref = getSharedPreferences("MyPref", MODE_PRIVATE);
        editor = pref.edit();
        // Read again on every added call. onCallRemoved checks the value saved at the most recent
        // add.
        switch_button = PreferenceManager.getDefaultSharedPreferences(this).getInt("theme_on",0);
        if (switch_button == 1)
        {
            OngoingCall ongoingCall = new OngoingCall();
            ongoingCall.setCall(call);
            CallActivity.start(CallService.this,call);
        }
    }

    @Override
    public void onCallRemoved(Call call) {
        super.onCallRemoved(call);
        removeNotification();
        if (switch_button==1)
        {
            OngoingCall ongoingCall = new OngoingCall();
            ongoingCall.setCall(null);
        }
    }

    private void setForeground() {
        Intent intent =new Intent(getApplicationContext(), CallActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE);
        String id = "noni";


            // On Android O and later a notification channel must exist before the notification can
            // be posted, so one is created here first.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                NotificationChannel notificationChannel = new NotificationChannel(id, "system", NotificationManager.IMPORTANCE_HIGH);

                notificationManager.createNotificationChannel(notificationChannel);
                Notification.Builder builder = new Notification.Builder(this, notificationChannel.getId());
                builder.setContentTitle(getResources().getString(R.string.app_name))

                        .setContentText("Click here to go back to caller screen")
                        .setContentIntent(pendingIntent)

                        .setSmallIcon(R.drawable.ic_notifications_black_24dp);

                // Start foreground service
                startForeground(11, builder.build());

            }

            else {
                notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                Notification.Builder builder = new Notification.Builder(getApplicationContext());
                builder.setContentTitle(getResources().getString(R.string.app_name))
                        .setContentIntent(pendingIntent)
                        .setSmallIcon(R.drawable.ic_notifications_black_24dp)
                        .setContentText("Click here to go back to caller screen");

                startForeground(11, builder.build());

            }
    }

    public void removeNotification(){
        // Uses id 11, the same id that setForeground passes to startForeground.
        notificationManager.cancel(11);
    }
}
