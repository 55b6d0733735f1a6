/*
 * Robolectric tests of the daily reminder in SettingActivity. Turning the switch on opens a time
 * picker, and confirming it schedules a repeating daily alarm and stores the on flag, hour and
 * minute in preferences. Firing the alarm's PendingIntent posts a notification that opens
 * TopActivity, and turning the switch off cancels the alarm and clears the flag. A stored time is
 * shown on start and preset in the picker when it opens again.
 */
package mo.in.an;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.Switch;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import prefs.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    /**
     * Checking the switch opens the time picker, so the latest dialog is the picker.
     */
    private TimePickerDialog switchOn(SettingActivity activity) {
        ((Switch) activity.findViewById(R.id.time_notification_switch)).setChecked(true);
        return (TimePickerDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void switchingOnSchedulesDailyReminderAndOffCancelsIt() throws Exception {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        TimePickerDialog picker = switchOn(activity);
        picker.updateTime(21, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work posted by the OK click before the alarm is inspected.
        shadowOf(Looper.getMainLooper()).idle();

        AlarmManager alarmManager = activity.getSystemService(AlarmManager.class);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarmManager).peekNextScheduledAlarm();
        // The alarm repeats once per day.
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        Calendar at = Calendar.getInstance();
        // The trigger time is read in the default time zone, matching how the hour and minute are
        // checked.
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(21, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        SharedPreferences prefs = PrefsHelper.getPreferences(activity);
        assertTrue(prefs.getBoolean("NotificationTime", false));
        assertEquals(21, prefs.getInt("HourOfNotificationTime", -1));
        assertEquals(30, prefs.getInt("MinuteOfNotificationTime", -1));

        // the alarm's broadcast posts the reminder, whose tap opens TopActivity
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager notificationManager = activity.getSystemService(NotificationManager.class);
        Notification notification = shadowOf(notificationManager).getAllNotifications().get(0);
        assertEquals("3q_app_money_note", notification.getChannelId());
        assertEquals(TopActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        ((Switch) activity.findViewById(R.id.time_notification_switch)).setChecked(false);
        // Unchecking cancels the alarm, leaving none scheduled.
        assertNull(shadowOf(alarmManager).peekNextScheduledAlarm());
        assertFalse(prefs.getBoolean("NotificationTime", true));
    }

    @Test
    public void keptTimeIsShownAgainAndReusedWhenSwitchedOnLater() {
        // Stores an enabled reminder at 7:05 before the activity starts.
        PrefsHelper.getPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("NotificationTime", true).putInt("HourOfNotificationTime", 7)
                .putInt("MinuteOfNotificationTime", 5).commit();
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        Switch notifySwitch = activity.findViewById(R.id.time_notification_switch);
        assertTrue(notifySwitch.isChecked());
        // Restoring the checked state at start must not open the picker.
        assertNull(ShadowDialog.getLatestDialog());

        // Turning the switch off keeps the stored hour and minute, so turning it on again presets
        // 7:05.
        notifySwitch.setChecked(false);
        TimePickerDialog picker = switchOn(activity);
        // The dialog's saved state exposes the picker's current time under the keys "hour" and
        // "minute".
        assertEquals(7, picker.onSaveInstanceState().getInt("hour"));
        assertEquals(5, picker.onSaveInstanceState().getInt("minute"));
        // Confirming without changing the time schedules the alarm at 7:05.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(shadowOf(activity.getSystemService(AlarmManager.class)).peekNextScheduledAlarm().getTriggerAtMs());
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(5, at.get(Calendar.MINUTE));
    }
}
