/*
 * Drives the new income and expense forms. It covers the empty-amount error, storing an amount
 * built from its whole and hundredths fields with the chosen category and date, and adding it to
 * the month's balance_tb row. It also checks the continue mode that reopens a blank form and the
 * menu link to the fixed-cost screen. The static helpers fill fields, pick dates, press dialog
 * buttons and find the save button, and OcrTest reuses them.
 */
package mo.in.an;

import static mo.in.an.LedgerSeed.date;
import static mo.in.an.LedgerSeed.month;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NewMoneyTest {

    @Test
    public void newExpenseIsStoredAndAddedToItsMonth() {
        LedgerSeed seed = new LedgerSeed();
        seed.main.insertExpenseCategory("Food");
        long x = seed.main.insertExpenseCategory("X");
        NewMoneyOut form = Robolectric.buildActivity(NewMoneyOut.class).setup().get();

        // Empty amount: error_02 and nothing stored.
        save(form);
        // The error appears as a dialog message and no row is inserted.
        assertEquals(form.getString(R.string.error_02), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals("0", seed.query("select count(*) from expense_tb"));

        fill(form, R.id.money_in_edit, "12");
        fill(form, R.id.money_in_edit2, "5");
        ((android.widget.Spinner) form.findViewById(R.id.category_spinner)).setSelection(1);
        LedgerSeed.idle();
        // Two months back, so the month row touched is not today's.
        pickDate(form, date(2, 7));
        save(form);
        // 12 and 5 are joined as 12.50 and stored as 1250 hundredths.
        assertEquals("1250|" + x + "|" + date(2, 7), seed.query("select expense || '|' || category_expense_id || '|' || date from expense_tb"));
        assertEquals("1250", seed.query("select expense from balance_tb where year_month = ?", month(2)));

        // The menu's fixed-cost item opens SetFixed for expenses.
        NewMoneyOut other = Robolectric.buildActivity(NewMoneyOut.class).setup().get();
        other.onOptionsItemSelected(new RoboMenuItem(R.id.item_fixed_cost));
        Intent fixed = shadowOf(other).getNextStartedActivity();
        assertEquals(SetFixed.class.getName(), fixed.getComponent().getClassName());
        // Any type other than 1 passes here, and FixedTest opens the expense screen with 2.
        assertTrue(fixed.getIntExtra("type", 1) != 1);
    }

    @Test
    public void newIncomeIsStoredAndAddedToItsMonth() {
        LedgerSeed seed = new LedgerSeed();
        // Seeds 5000 on the 1st so the new amount has a month total to add to.
        seed.income(seed.main.insertIncomeCategory("Wage"), 5000, date(0, 1), "");
        NewMoneyIn form = Robolectric.buildActivity(NewMoneyIn.class).setup().get();
        save(form);
        assertEquals(form.getString(R.string.error_02), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        fill(form, R.id.money_in_edit, "12");
        fill(form, R.id.money_in_edit2, "5");
        pickDate(form, date(0, 2));
        save(form);
        assertEquals("2", seed.query("select count(*) from income_tb"));
        assertEquals("1250", seed.query("select income from income_tb where date = ?", date(0, 2)));
        // 5000 + 1250 = 6250 in this month's row.
        assertEquals("6250", seed.query("select income from balance_tb where year_month = ?", month(0)));
    }

    @Test
    public void continueModeReopensAnEmptyFormTicked() {
        new LedgerSeed().main.insertExpenseCategory("Food");
        NewMoneyOut form = Robolectric.buildActivity(NewMoneyOut.class).setup().get();
        fill(form, R.id.money_in_edit, "3");
        ((CheckBox) form.findViewById(R.id.write_mode)).setChecked(true);
        // With write_mode ticked, the form closes and starts a new one, and the started intent is
        // used to build that next form.
        save(form);
        assertTrue(form.isFinishing());
        Intent again = shadowOf(form).getNextStartedActivity();
        NewMoneyOut next = Robolectric.buildActivity(NewMoneyOut.class, again).setup().get();
        assertTrue(((CheckBox) next.findViewById(R.id.write_mode)).isChecked());
        // amountEdit is read directly, so the field must stay reachable from this package.
        assertEquals("", next.amountEdit.getText().toString());

        // Unticked, saving only closes the form.
        fill(next, R.id.money_in_edit, "4");
        ((CheckBox) next.findViewById(R.id.write_mode)).setChecked(false);
        save(next);
        // Once the box is unticked, nothing is started.
        assertNull(shadowOf(next).getNextStartedActivity());
        assertTrue(next.isFinishing());
    }

    static void fill(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Picks yyyy-MM-dd in the date button's picker. */
    static void pickDate(Activity activity, String date) {
        activity.findViewById(R.id.money_in_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        String[] ymd = date.split("-");
        // DatePicker months count from 0, so 03 becomes 2.
        picker.updateDate(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2]));
        press(picker, DialogInterface.BUTTON_POSITIVE);
        // The button shows the picked date in the same yyyy-MM-dd form.
        assertEquals(date, ((Button) activity.findViewById(R.id.money_in_date)).getText().toString());
    }

    /** Presses a dialog's button; the dialog hands the click on through the main looper. */
    static void press(android.app.AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        LedgerSeed.idle();
    }

    /** Clicks the form's save button. */
    static void save(Activity activity) {
        // find returns null when no Save button exists, and the click then throws a
        // NullPointerException.
        find((ViewGroup) activity.findViewById(android.R.id.content)).performClick();
    }

    private static View find(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // CheckBox is itself a Button, so it is ruled out explicitly. The match is on the text
            // Save, which ties the search to the English strings.
            if (child instanceof Button && !(child instanceof CheckBox) && ((Button) child).getText().toString().equals("Save")) {
                return child;
            }
            // Depth first: a nested group is searched before the next sibling.
            View found = child instanceof ViewGroup ? find((ViewGroup) child) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
