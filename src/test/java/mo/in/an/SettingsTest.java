/*
 * Robolectric tests of the settings screen and the password-change screen. openItem clicks a row
 * of the settings list and returns the dialog it opened, and ok confirms that dialog and idles the
 * main looper. Row positions are fixed: 1 theme, 2 lock, 3 password screen, 4 month start day, 5
 * calculator, 6 delete income records, 7 to 9 outside intents. SetUserPass is checked for each
 * input it refuses, then for a valid change.
 */
package mo.in.an;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.ledger.MainDbHelper;
import mo.in.an.utils.MyTheme;
import prefs.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Rows that open no dialog still return whatever alert dialog was latest, so callers ignore
     * the result there.
     */
    private AlertDialog openItem(SettingActivity activity, int position) {
        ((ListView) activity.findViewById(R.id.listview)).performItemClick(null, position, 0);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Idling after the click lets posted work, such as preference writes and toasts, finish before
     * assertions.
     */
    private void ok(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void settingsItemsKeepChoicesResetRecordsAndFireIntents() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        SharedPreferences prefs = PrefsHelper.getPreferences(activity);

        // Choosing theme 3 stores 3 and recolours the toolbar at once with the colour in
        // MyTheme.theme[3][0].
        shadowOf(openItem(activity, 1)).clickOnItem(3);
        assertEquals(3, prefs.getInt("THEME", 0));
        assertEquals(Color.parseColor(MyTheme.theme[3][0]),
                ((ColorDrawable) activity.findViewById(R.id.toolbar).getBackground()).getColor());

        // The checkbox starts at the stored value, so one click per visit flips it: on after the
        // first visit, off after the second.
        AlertDialog lock = openItem(activity, 2);
        lock.findViewById(R.id.check_box).performClick();
        ok(lock);
        assertTrue(prefs.getBoolean("lock", false));
        lock = openItem(activity, 2);
        lock.findViewById(R.id.check_box).performClick();
        ok(lock);
        assertFalse(prefs.getBoolean("lock", true));

        // The password row starts SetUserPass directly, with no dialog.
        openItem(activity, 3);
        assertEquals(SetUserPass.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        AlertDialog startDay = openItem(activity, 4);
        // List index 14 is stored as the zero-padded day "15", like the default "01".
        startDay.getListView().setItemChecked(14, true);
        ok(startDay);
        assertEquals("15", prefs.getString("start_day", "01"));

        AlertDialog calculator = openItem(activity, 5);
        calculator.findViewById(R.id.lCB).performClick();
        ok(calculator);
        assertEquals(1, prefs.getInt("Calculator", 0));

        // Seeds one income row, so the delete row has something to remove.
        MainDbHelper dbHelper = new MainDbHelper(activity);
        ContentValues income = new ContentValues();
        income.put("income", 1000);
        dbHelper.insertIncome(income);
        ok(openItem(activity, 6));
        // Confirming row 6 empties income_tb and reports it with a toast.
        assertEquals(0, DatabaseUtils.queryNumEntries(dbHelper.getReadableDatabase(), "income_tb"));
        assertEquals(activity.getString(R.string.haddelete), ShadowToast.getTextOfLatestToast());

        openItem(activity, 7);
        assertEquals("market://details?id=com.example.ledger", shadowOf(activity).getNextStartedActivity().getDataString());
        openItem(activity, 8);
        Intent contact = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, contact.getAction());
        assertTrue(contact.getDataString().startsWith("mailto:"));
        openItem(activity, 9);
        assertEquals("https://app.example/", shadowOf(activity).getNextStartedActivity().getDataString());
        ArrayList<View> share = new ArrayList<>();
        // The share button has no id here, so it is found by its text, searching from the root
        // view.
        activity.findViewById(R.id.no_ads).getRootView().findViewsWithText(share,
                activity.getString(R.string.twitter), View.FIND_VIEWS_WITH_TEXT);
        share.get(0).performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("http://twitter.com/share"));
    }

    /**
     * Fills the old, new and confirm fields, then presses set. The result shows as an alert
     * message, or, on success, as a toast and a finish.
     */
    private SetUserPass enter(SetUserPass activity, String oldPass, String newPass, String confirmPass) {
        ((EditText) activity.findViewById(R.id.oldPass_user)).setText(oldPass);
        ((EditText) activity.findViewById(R.id.newPass_user)).setText(newPass);
        ((EditText) activity.findViewById(R.id.confirePass_user)).setText(confirmPass);
        activity.findViewById(R.id.set).performClick();
        return activity;
    }

    private String message() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void passwordChangeRefusesBadInputAndSavesTheRightOne() {
        SetUserPass activity = Robolectric.buildActivity(SetUserPass.class).setup().get();
        SharedPreferences prefs = PrefsHelper.getPreferences(activity);
        // An empty old password and a confirm that differs from the new one both give
        // pass_confirmation. A two-character new password gives input_range, and a wrong old
        // password gives invalid_pass.
        enter(activity, "", "abcd", "abcd");
        assertEquals(activity.getString(R.string.pass_confirmation), message());
        enter(activity, "1234", "abcd", "abce");
        assertEquals(activity.getString(R.string.pass_confirmation), message());
        enter(activity, "1234", "ab", "ab");
        assertEquals(activity.getString(R.string.input_range), message());
        enter(activity, "9999", "abcd", "abcd");
        assertEquals(activity.getString(R.string.invalid_pass), message());
        // The password stays unchanged after every refused attempt.
        assertEquals("1234", prefs.getString("pass", "1234"));

        // With no password stored, "1234" is accepted as the old one. The new password is saved, a
        // toast confirms it, and the screen finishes.
        enter(activity, "1234", "abcd", "abcd");
        assertEquals("abcd", prefs.getString("pass", "1234"));
        assertEquals(activity.getString(R.string.pass_save), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
