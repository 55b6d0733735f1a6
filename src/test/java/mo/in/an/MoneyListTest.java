/*
 * Exercises the income and expense list screens against seeded rows. It covers the month filter,
 * the kept sort order, the total, deletion with its balance_tb update, and the picture dialog.
 * Amounts are seeded in hundredths and read back as text from the screens' total views. Each step
 * relies on the state the one before left.
 */
package mo.in.an;

import static mo.in.an.LedgerSeed.date;
import static mo.in.an.LedgerSeed.idle;
import static mo.in.an.LedgerSeed.month;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import app.calc.ThemedDialog;

@RunWith(RobolectricTestRunner.class)
public class MoneyListTest {

    @Test
    public void incomeAndExpenseListsFilterSortTotalDeleteAndShowPicture() {
        LedgerSeed seed = new LedgerSeed();
        long salary = seed.main.insertIncomeCategory("Salary");
        long food = seed.main.insertExpenseCategory("Food");
        // This month holds 12.50 on the 5th with a picture and 30.00 on the 10th, and last month
        // holds 5.00. The expenses are 7.00 on the 2nd and 19.99 on the 20th.
        seed.income(salary, 1250, date(0, 5), "p.jpg").income(salary, 3000, date(0, 10), "")
                .income(salary, 500, date(1, 3), "")
                .expense(food, 700, date(0, 2)).expense(food, 1999, date(0, 20));

        ViewMoneyIn in = Robolectric.buildActivity(ViewMoneyIn.class).setup().get();
        idle();
        ListView list = in.findViewById(R.id.listview);
        assertEquals(2, list.getAdapter().getCount());
        // Only this month's rows show, and their 1250 + 3000 = 4250 is shown as 42.5.
        assertEquals("42.5", ((TextView) in.findViewById(R.id.total_in_put)).getText().toString());
        assertEquals(date(0, 5), firstDate(list));

        // The sort button flips the order and the next visit keeps it.
        in.findViewById(R.id.sortBtn).performClick();
        assertEquals(date(0, 10), firstDate(list));
        // A new activity reads the flipped order back, so the choice is kept beyond the screen
        // that made it.
        ViewMoneyIn again = Robolectric.buildActivity(ViewMoneyIn.class).setup().get();
        idle();
        assertEquals(date(0, 10), firstDate((ListView) again.findViewById(R.id.listview)));

        // The month spinner filters: months come from balance_tb, oldest first.
        Spinner months = in.findViewById(R.id.month_spinner_in);
        assertEquals(month(1), months.getItemAtPosition(0));
        // Position 0 is last month, where only the 500 row lies, shown as 5.
        months.setSelection(0);
        idle();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("5", ((TextView) in.findViewById(R.id.total_in_put)).getText().toString());
        // Position 1 is this month again, the only other month balance_tb holds.
        months.setSelection(1);
        idle();

        // Delete after confirming: the 30.00 row goes and this month's income drops to 12.50.
        list.performItemClick(null, 0, 0);
        confirmDelete(in);
        assertEquals("2", seed.query("select count(*) from income_tb"));
        assertEquals("1250", seed.query("select income from balance_tb where year_month = ?", month(0)));
        assertEquals(in.getString(R.string.haddelete), ShadowToast.getTextOfLatestToast());
        assertEquals("12.5", ((TextView) in.findViewById(R.id.total_in_put)).getText().toString());

        // The picture button opens the picture in the app's dialog.
        list.getAdapter().getView(0, null, list).findViewById(R.id.picture).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ThemedDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // The expense list: same month filter and total, delete lowers balance_tb's expense.
        ViewMoneyOut out = Robolectric.buildActivity(ViewMoneyOut.class).setup().get();
        idle();
        ListView outList = out.findViewById(android.R.id.list);
        assertEquals(2, outList.getAdapter().getCount());
        // 700 + 1999 = 2699 hundredths, shown as 26.99, with the row on the 20th first.
        assertEquals("26.99", ((TextView) out.findViewById(R.id.total_out_put)).getText().toString());
        assertEquals(date(0, 20), firstDate(outList));
        outList.performItemClick(null, 0, 0);
        confirmDelete(out);
        assertEquals("700", seed.query("select expense from balance_tb where year_month = ?", month(0)));
        // Deleting the 1999 row leaves 700 in balance_tb, shown as 7.
        assertEquals("7", ((TextView) out.findViewById(R.id.total_out_put)).getText().toString());
    }

    private static String firstDate(ListView list) {
        // The adapter's items are maps keyed by column name.
        return (String) ((Map) list.getAdapter().getItem(0)).get("date");
    }

    private static void confirmDelete(Activity activity) {
        // Context item 3 is delete on both screens, and it only deletes once the yes button is
        // pressed and the looper has run.
        activity.onContextItemSelected(new RoboMenuItem(3));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }
}
