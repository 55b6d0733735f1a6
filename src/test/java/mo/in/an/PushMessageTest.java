/*
 * Starting the messaging service with an intent simulates incoming messages. A message with only
 * "from" and data extras posts no notification. Once "notification_body" is added, a notification
 * appears with that body as its text, on channel "3q_app_money_note", and tapping it opens
 * TopActivity.
 */
package mo.in.an;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    @Test
    public void notificationMessagePostsItsBodyAndDataOnlyMessagePostsNone() {
        Context context = RuntimeEnvironment.getApplication();
        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        Intent message = new Intent(context, MyFirebaseMessagingService.class)
                .putExtra("from", "sender").putExtra("key", "value");
        // The start ids 1 and 2 keep the two deliveries apart, and each builds a fresh service
        // instance.
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
        assertTrue(shadowOf(notificationManager).getAllNotifications().isEmpty());

        // The same intent is reused, so the second message carries the data extras plus the body.
        message.putExtra("notification_body", "New tips for your notes");
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 2);
        // Index 0 is the only notification, since the data-only message posted none.
        Notification notification = shadowOf(notificationManager).getAllNotifications().get(0);
        assertEquals("New tips for your notes", shadowOf(notification).getContentText().toString());
        assertEquals("3q_app_money_note", notification.getChannelId());
        assertEquals(TopActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
