/*
 * Checks the ledger's period rules. It covers how balance_tb carries each month's totals into the
 * next and how the start_day preference shifts a month's period for the calendar, the income list
 * and the AppUtils date ranges. It also checks how amounts kept in hundredths are formatted as
 * text. Rows are seeded through LedgerSeed and read back with its query.
 */
package mo.in.an;

import static mo.in.an.BalanceTest.assertSummary;
import static mo.in.an.BalanceTest.cell;
import static mo.in.an.LedgerSeed.date;
import static mo.in.an.LedgerSeed.idle;
import static mo.in.an.LedgerSeed.month;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.view.MotionEvent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.calc.AppUtils;
import prefs.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class LedgerRulesTest {

    @Test
    public void monthlyBalanceCarriesOverAndStartDayShiftsThePeriod() {
        LedgerSeed seed = new LedgerSeed();
        long salary = seed.main.insertIncomeCategory("Salary");
        long food = seed.main.insertExpenseCategory("Food");
        seed.income(salary, 1000, date(3, 1), "").expense(food, 300, date(2, 28)).income(salary, 50, date(1, 1), "");
        // Each month's balance is the one before it plus that month's income minus its expense.
        assertEquals("0", seed.query("select balance from balance_tb where year_month = ?", month(3)));
        assertEquals("1000", seed.query("select balance from balance_tb where year_month = ?", month(2)));
        assertEquals("700", seed.query("select balance from balance_tb where year_month = ?", month(1)));

        // With start_day 25 this month's period runs from its 25th to next month's 24th. Days 1..24
        // of this month belong to the period before and are carried over.
        PrefsHelper.getPreferences(RuntimeEnvironment.getApplication()).edit().putString("start_day", "25").commit();
        // Under start_day 25, the 10th falls in last month's period, while the 26th and next
        // month's 5th both fall in this one.
        seed.income(salary, 10000, date(0, 10), "").income(salary, 20000, date(0, 26), "")
                .expense(food, 5000, date(-1, 5));
        // A record balance_tb never heard of: opening the calendar puts it into the month's row.
        ContentValues unrecorded = new ContentValues();
        unrecorded.put("category_income_id", salary);
        unrecorded.put("income", 700);
        unrecorded.put("date", date(0, 3));
        unrecorded.put("memo", "");
        // Inserted straight through MainDbHelper, so balance_tb is not updated for it.
        seed.main.insertIncome(unrecorded);

        Balance balance = Robolectric.buildActivity(Balance.class).setup().get();
        idle();
        // The figures trace as follows: everything dated before this period is 1000 − 300 + 50 +
        // 10000 + 700 = 11450 hundredths, shown as 114.5. The period itself holds 200 income and
        // 50 expense, 150 net, and 114.5 + 150 = 264.5.
        assertSummary(balance, "114.5", "200", "50", "150", "264.5");
        // balance_tb rows stay keyed by calendar month: 10000 + 20000 from the seed plus the 700
        // picked up when the calendar opened.
        assertEquals("30700", seed.query("select income from balance_tb where year_month = ?", month(0)));
        // A day below start_day is in next month.
        cell(balance, "5").dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // Touching the day-5 cell starts the next screen with next month's 5th as its date extra.
        assertEquals(date(-1, 5), shadowOf(balance).getNextStartedActivity().getStringExtra("date"));

        // The income list's month follows the same period.
        ViewMoneyIn in = Robolectric.buildActivity(ViewMoneyIn.class).setup().get();
        idle();
        // Only the 20000 on the 26th lies in this period, since the 3rd and the 10th belong to the
        // one before.
        assertEquals(1, ((ListView) in.findViewById(R.id.listview)).getAdapter().getCount());
    }

    @Test
    public void startDayRanges() {
        Context app = RuntimeEnvironment.getApplication();
        // Each Robolectric test starts with fresh preferences, so start_day is unset here and the
        // range is the whole calendar month.
        assertEquals("date between '2024-12-01' and '2024-12-31'", AppUtils.getMonthRange(app, "202412"));
        PrefsHelper.getPreferences(app).edit().putString("start_day", "25").commit();
        assertEquals("date between '2024-12-25' and '2025-01-24'", AppUtils.getMonthRange(app, "202412"));
        // A span runs from the first month's start day to the day before the period after the last
        // month.
        assertEquals("date between '2024-11-25' and '2025-01-24'", AppUtils.getRangeBetween(app, "202411", "202412"));
        // The current range is keyed on today's calendar month and starts on its 25th.
        assertEquals("date between '" + date(0, 25) + "' and '" + date(-1, 24) + "'", AppUtils.getCurrentMonthRange(app));
        PrefsHelper.getPreferences(app).edit().putString("start_day", "05").commit();
        // The zero-padded "05" reads as day 5, so February's period runs from the 5th to March
        // 4th.
        assertEquals("date between '2024-02-05' and '2024-03-04'", AppUtils.getMonthRange(app, "202402"));
    }

    @Test
    public void amountsAreStoredInHundredths() {
        // 1250 drops its trailing zero, 1200 shows no decimals, 5 hundredths becomes 0.05, and
        // zero formats as an empty string.
        assertEquals("12.5", AppUtils.formatAmount(1250));
        assertEquals("12", AppUtils.formatAmount(1200));
        assertEquals("0.05", AppUtils.formatAmount(5));
        assertEquals("-3", AppUtils.formatAmount(-300));
        assertEquals("", AppUtils.formatAmount(0));
    }
}
