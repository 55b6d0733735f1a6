/*
 * Robolectric test of ViewTotal. LedgerSeed adds incomes and expenses in this year and twelve
 * months back. The screen shows all-time totals, this year's totals and per-category rows for both
 * sides. goPre and goNext switch the year section, and a negative year total is coloured tomato
 * while a positive one is black.
 */
package mo.in.an;

import static mo.in.an.LedgerSeed.date;
import static org.junit.Assert.assertEquals;

import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class TotalTest {

    @Test
    public void allTimeAndYearTotalsWithCategoryLists() {
        LedgerSeed seed = new LedgerSeed();
        long salary = seed.main.insertIncomeCategory("Salary");
        long bonus = seed.main.insertIncomeCategory("Bonus");
        long food = seed.main.insertExpenseCategory("Food");
        // Amounts are in hundredths. All time: income 100000+2550+5000=107550 gives "1075.5",
        // expense 30000+20000 gives "500", and 575.5 remains. This year: income 102550 gives
        // "1025.5", expense "300", total "725.5".
        seed.income(salary, 100000, date(0, 1), "").income(bonus, 2550, date(0, 2), "")
                .expense(food, 30000, date(0, 3))
                .income(salary, 5000, date(12, 1), "").expense(food, 20000, date(12, 2));

        ViewTotal total = Robolectric.buildActivity(ViewTotal.class).setup().get();
        assertEquals("1075.5", text(total, R.id.totalIncome));
        assertEquals("500", text(total, R.id.totalExpenseTV));
        assertEquals("575.5", text(total, R.id.totalTV));
        int year = Calendar.getInstance().get(Calendar.YEAR);
        assertEquals(total.getString(R.string.year_total, String.valueOf(year)), text(total, R.id.yearTotalLabelTV));
        assertEquals("1025.5", text(total, R.id.yearIncomeTV));
        assertEquals("300", text(total, R.id.yearExpenseTV));
        assertEquals("725.5", text(total, R.id.yearTotalTV));
        LinearLayout incomes = total.findViewById(R.id.inLL);
        // This year has two income categories; Bonus's 2550 shows as "25.5".
        assertEquals(2, incomes.getChildCount());
        assertEquals("Salary", ((TextView) incomes.getChildAt(0).findViewById(R.id.text1)).getText().toString());
        assertEquals("25.5", ((TextView) incomes.getChildAt(1).findViewById(R.id.text2)).getText().toString());
        assertEquals("300", ((TextView) ((LinearLayout) total.findViewById(R.id.exLL)).getChildAt(0).findViewById(R.id.text2)).getText().toString());

        // The previous year has income 5000 ("50") and expense 20000, so 50-200 gives "-150", in
        // tomato, with only Salary listed.
        total.goPre(null);
        assertEquals(total.getString(R.string.year_total, String.valueOf(year - 1)), text(total, R.id.yearTotalLabelTV));
        assertEquals("50", text(total, R.id.yearIncomeTV));
        assertEquals("-150", text(total, R.id.yearTotalTV));
        assertEquals(total.getResources().getColor(R.color.tomato), ((TextView) total.findViewById(R.id.yearTotalTV)).getCurrentTextColor());
        assertEquals(1, incomes.getChildCount());
        // Going forward again restores this year's figures, and the positive total returns to
        // black.
        total.goNext(null);
        assertEquals("1025.5", text(total, R.id.yearIncomeTV));
        assertEquals(total.getResources().getColor(android.R.color.black), ((TextView) total.findViewById(R.id.yearTotalTV)).getCurrentTextColor());
    }

    /**
     * Reads a TextView's text by id from the ViewTotal screen.
     */
    private static String text(ViewTotal t, int id) {
        return ((TextView) t.findViewById(id)).getText().toString();
    }
}
