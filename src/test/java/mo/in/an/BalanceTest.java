/*
 * Drives the month calendar screen end to end on Robolectric. It seeds income and expense records
 * through LedgerSeed in this month and the last, checks the five summary figures and the per-day
 * cell amounts, steps back a month and returns, then taps a day to reach its expense detail
 * screen. From the detail screen it opens the edit screen and deletes the record, checking that
 * the month's stored expense total follows. assertSummary, text and cell read views by id or tag
 * from the running activity, so it must be set up and idle first.
 */
package mo.in.an;

import static mo.in.an.LedgerSeed.date;
import static mo.in.an.LedgerSeed.idle;
import static mo.in.an.LedgerSeed.month;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class BalanceTest {

    @Test
    public void calendarSummaryMonthsAndDayDetail() {
        LedgerSeed seed = new LedgerSeed();
        long salary = seed.main.insertIncomeCategory("Salary");
        long food = seed.main.insertExpenseCategory("Food");
        // Amounts are stored in hundredths: last month gets 50 income and 90 expense, and this
        // month gets 100 income on day 3 and expenses of 25 and 12.5; date(1, d) lands in the
        // month goPre shows.
        seed.income(salary, 5000, date(1, 10), "").expense(food, 9000, date(1, 11))
                .income(salary, 10000, date(0, 3), "").expense(food, 2500, date(0, 3))
                .expense(food, 1250, date(0, 15));

        Balance balance = Robolectric.buildActivity(Balance.class).setup().get();
        idle();
        // Worked: carried is 50 − 90 = −40, expense is 25 + 12.5 = 37.5, safe is 100 − 37.5 =
        // 62.5, and total is −40 + 62.5 = 22.5.
        assertSummary(balance, "-40", "100", "37.5", "62.5", "22.5");
        // A day cell holds that day's income at child 1 and its expense at child 2.
        assertEquals("100", ((TextView) cell(balance, "3").getChildAt(1)).getText().toString());
        assertEquals("25", ((TextView) cell(balance, "3").getChildAt(2)).getText().toString());

        balance.goPre(null);
        // Calendar.MONTH counts from 0, so this month's index is last month's 1-based number, and
        // January wraps to 12.
        assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.MONTH) == 0 ? 12
                : Calendar.getInstance().get(Calendar.MONTH)), text(balance, R.id.month));
        assertSummary(balance, "0", "50", "90", "-40", "-40");
        // A negative total is drawn in the tomato color.
        assertEquals(balance.getResources().getColor(R.color.tomato),
                ((TextView) balance.findViewById(R.id.balance)).getCurrentTextColor());
        // Returns to this month so that the day 15 cell below belongs to it.
        balance.goNext(null);

        // Tapping a day opens that day's expenses.
        cell(balance, "15").dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        Intent detailIntent = shadowOf(balance).getNextStartedActivity();
        assertEquals(ViewDetail.class.getName(), detailIntent.getComponent().getClassName());
        assertEquals(date(0, 15), detailIntent.getStringExtra("date"));

        ViewDetail detail = Robolectric.buildActivity(ViewDetail.class, detailIntent).setup().get();
        ListView list = detail.findViewById(android.R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        // Menu.FIRST is 1, so this picks item 2, the edit choice, and the record's stored 1250
        // reaches the edit screen unchanged.
        detail.onContextItemSelected(new RoboMenuItem(Menu.FIRST + 1));
        Intent edit = shadowOf(detail).getNextStartedActivity();
        assertEquals(EditMoneyOut.class.getName(), edit.getComponent().getClassName());
        assertEquals("1250", edit.getStringExtra("cost"));

        // Item 3 asks for confirmation first; only the positive button removes the record.
        detail.onContextItemSelected(new RoboMenuItem(Menu.FIRST + 2));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, list.getAdapter().getCount());
        // With the 12.5 expense gone, this month's balance row keeps only 2500.
        assertEquals("2500", seed.query("select expense from balance_tb where year_month = ?", month(0)));

        // The day's total is the exact sum, shown as the rows are.
        seed.expense(food, 110, date(0, 15)).expense(food, 220, date(0, 15));
        // The screen is rebuilt so the two new rows of 1.1 and 2.2 are read, and their 330
        // hundredths show as 3.3 with no trailing zero.
        detail = Robolectric.buildActivity(ViewDetail.class, detailIntent).setup().get();
        assertEquals("3.3", ((TextView) detail.findViewById(R.id.total_out_put)).getText().toString());
    }

    static void assertSummary(Balance b, String carried, String income, String expense, String safe, String total) {
        assertEquals(carried, text(b, R.id.previous_month_transfer));
        assertEquals(income, text(b, R.id.this_month_deposit));
        assertEquals(expense, text(b, R.id.this_month_payment));
        assertEquals(safe, text(b, R.id.money_safe_text));
        assertEquals(total, text(b, R.id.balance));
    }

    static String text(Balance b, int id) {
        return ((TextView) b.findViewById(id)).getText().toString();
    }

    /** The calendar cell showing the given day number. */
    static ViewGroup cell(Balance b, String day) {
        TableLayout table = b.findViewById(R.id.calendar_table_2);
        for (int r = 0; r < table.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) table.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++) {
                View cell = row.getChildAt(c);
                // Only a tag equal to the day string matches; a cell with no tag or a non-String
                // tag is skipped.
                if (day.equals(cell.getTag())) {
                    return (ViewGroup) cell;
                }
            }
        }
        // Failing here names the missing day instead of leaving a null for the caller to trip on.
        throw new AssertionError("no cell " + day);
    }
}
