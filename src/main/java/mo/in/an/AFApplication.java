package mo.in.an;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

import com.google.android.gms.analytics.Tracker;

/**
 * The app's Application: hands the screens their analytics tracker and creates the reminder's
 * notification channel before any screen or alarm needs it.
 */
public class AFApplication extends Application {

    public enum TrackerName {
        APP_TRACKER
    }

    private Tracker tracker;

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("3q_app_money_note",
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
    }

    public synchronized Tracker getTracker(TrackerName trackerId) {
        if (tracker == null) {
            tracker = new Tracker();
        }
        return tracker;
    }
}
