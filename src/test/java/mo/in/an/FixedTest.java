/*
 * Drives the expense fixed-cost screen end to end. Two categories get fixed amounts through the
 * add dialog, then one is edited and one is removed through the list's context menu. The checked
 * one is then booked as a real expense. Each step is checked against the category_expense_tb,
 * expense_tb and balance_tb rows that LedgerSeed reads back, so every step relies on the state the
 * ones before it left.
 */
package mo.in.an;

import static mo.in.an.LedgerSeed.date;
import static mo.in.an.LedgerSeed.idle;
import static mo.in.an.LedgerSeed.month;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import prefs.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class FixedTest {

    @Test
    public void setEditRemoveAndBookFixedCosts() {
        LedgerSeed seed = new LedgerSeed();
        seed.main.insertExpenseCategory("Rent");
        seed.main.insertExpenseCategory("Phone");
        PrefsHelper.getPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("IS_SHOW_FIXED_INFO", false).commit();

        SetFixed fixed = Robolectric.buildActivity(SetFixed.class,
                new Intent(RuntimeEnvironment.getApplication(), SetFixed.class).putExtra("type", 2)).setup().get();
        ListView list = fixed.findViewById(R.id.listview);
        // Whole part 12 with hundredths field 5 makes 12.50, stored as 1250, and spinner index 14
        // is day 15. Phone then gets 3 with an empty hundredths field on the spinner's first day.
        putFixed(fixed, "12", "5", 14);
        putFixed(fixed, "3", "", 0);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("1250", seed.query("select fixed from category_expense_tb where category = 'Rent'"));
        assertEquals("15", seed.query("select date_of_month from category_expense_tb where category = 'Rent'"));

        // Edit Rent's amount; its day stays.
        list.performItemClick(null, 0, 0);
        // Menu item 2 opens the edit dialog for the clicked row, with the stored 1250 split so
        // that its hundredths field reads 50.
        fixed.onContextItemSelected(new RoboMenuItem(2));
        AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("50", ((EditText) edit.findViewById(R.id.money_in_edit2)).getText().toString());
        ((EditText) edit.findViewById(R.id.money_in_edit)).setText("20");
        ((EditText) edit.findViewById(R.id.money_in_edit2)).setText("");
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // 20 with an empty hundredths field is stored as 2000, and date_of_month keeps 15 because
        // the dialog's day was not touched.
        assertEquals("2000", seed.query("select fixed from category_expense_tb where category = 'Rent'"));
        assertEquals("15", seed.query("select date_of_month from category_expense_tb where category = 'Rent'"));

        // Remove Phone.
        list.performItemClick(null, 1, 1);
        // Item 3 asks first, and on yes the row leaves the list while Phone stays as a category
        // with its fixed amount reset to 0.
        fixed.onContextItemSelected(new RoboMenuItem(3));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("0", seed.query("select fixed from category_expense_tb where category = 'Phone'"));

        fixed.findViewById(R.id.saveBtn).performClick();
        // With no row ticked, saving only shows no_select and books nothing.
        assertEquals(fixed.getString(R.string.no_select), ShadowToast.getTextOfLatestToast());

        ((CheckBox) list.getAdapter().getView(0, null, list).findViewById(R.id.checkbox)).setChecked(true);
        // Rent is the only row left and its box is ticked on a view the adapter builds for row 0.
        fixed.findViewById(R.id.saveBtn).performClick();
        assertEquals(fixed.getString(R.string.hadadd), ShadowToast.getTextOfLatestToast());
        // Booking puts Rent's 2000 on this month's 15th, its date_of_month, adds it to this
        // month's balance_tb expense, and then closes the screen.
        assertEquals("2000", seed.query("select expense from expense_tb where date = ?", date(0, 15)));
        assertEquals("2000", seed.query("select expense from balance_tb where year_month = ?", month(0)));
        assertTrue(fixed.isFinishing());
    }

    /** Adds the first category not yet fixed, through the menu's dialog. */
    private static void putFixed(SetFixed fixed, String whole, String hundredths, int dayIndex) {
        assertTrue(shadowOf(fixed).clickMenuItem(R.id.item_add));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Lets posted main-looper work run so the dialog's day list is in place before the spinner
        // is set.
        idle();
        ((Spinner) dialog.findViewById(R.id.day_spinner)).setSelection(dayIndex);
        // Runs the spinner's selection callback before the amounts are typed.
        idle();
        ((EditText) dialog.findViewById(R.id.money_in_edit)).setText(whole);
        ((EditText) dialog.findViewById(R.id.money_in_edit2)).setText(hundredths);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive click's work goes through the looper, so idling lets the insert and the
        // list refresh finish before the caller asserts.
        idle();
    }
}
