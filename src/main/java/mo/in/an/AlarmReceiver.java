/*
 * Turns the alarm broadcast into a tappable notification, using the channel id that AFApplication
 * registers on Android O and later.
 */
package mo.in.an;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

/**
 * Receives the daily alarm SettingActivity schedules and posts the reminder notification on the
 * app's channel. Tapping it opens TopActivity.
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent topIntent = new Intent(context, TopActivity.class);
        // NEW_TASK is needed because a receiver's context has no task of its own; CLEAR_TOP brings
        // an existing TopActivity forward and closes screens above it.
        topIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, topIntent,
                PendingIntent.FLAG_IMMUTABLE);

        // This channel id must match the one AFApplication creates, or Android O and later drop
        // the notification.
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(context, "3q_app_money_note")
                        .setSmallIcon(R.drawable.pig)
                        .setContentTitle(context.getString(R.string.app_name))
                        .setContentText(context.getString(R.string.reminder_text))
                        .setAutoCancel(true)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 1 makes each new reminder replace one still showing instead of stacking.
        notificationManager.notify(1, notificationBuilder.build());
    }
}
