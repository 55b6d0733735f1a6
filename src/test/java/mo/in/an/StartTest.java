/*
 * Robolectric tests of TopActivity's start. Without a lock, it starts MenuActivity and finishes
 * once the main looper is advanced 300 ms. With the "lock" preference on, a password dialog holds
 * the start. A wrong entry shows the dialog again with invalid_pass, the right one hands over to
 * the menu after the same delay, and Cancel finishes the activity without opening the menu.
 */
package mo.in.an;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import prefs.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startHandsOverToMenuAfterDelay() {
        TopActivity top = Robolectric.buildActivity(TopActivity.class).setup().get();
        // Nothing is started before the delay runs.
        assertNull(shadowOf(top).getNextStartedActivity());

        // Advancing the looper 300 ms runs the delayed hand-over.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        Intent next = shadowOf(top).getNextStartedActivity();
        assertEquals(MenuActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(top.isFinishing());
    }

    @Test
    public void startWithLockAsksForPassword() {
        TopActivity top = lockedStart();
        enterPassword("0000");
        AlertDialog again = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(again.isShowing());
        // After a wrong password the dialog shows invalid_pass in its R.id.msg view.
        assertEquals(top.getString(R.string.invalid_pass), ((TextView) again.findViewById(R.id.msg)).getText().toString());
        assertNull(shadowOf(top).getNextStartedActivity());

        // "1234" is accepted with no password stored. The hand-over still waits for the same 300
        // ms delay.
        enterPassword("1234");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(MenuActivity.class.getName(), shadowOf(top).getNextStartedActivity().getComponent().getClassName());
        assertTrue(top.isFinishing());

        // Cancel closes the app without opening the menu.
        TopActivity cancelled = lockedStart();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling lets the cancel handling run before isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cancelled.isFinishing());
        assertNull(shadowOf(cancelled).getNextStartedActivity());
    }

    /**
     * Sets the lock before building, then advances past the delay. Not finishing proves the
     * password dialog is holding the start.
     */
    private TopActivity lockedStart() {
        PrefsHelper.getPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("lock", true).commit();
        TopActivity top = Robolectric.buildActivity(TopActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertFalse(top.isFinishing());
        return top;
    }

    /**
     * Fills the dialog's password field, confirms, and idles so the check and any new dialog or
     * hand-over happen.
     */
    private void enterPassword(String password) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.mypass)).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
