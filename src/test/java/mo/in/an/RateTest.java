/*
 * Robolectric test of the category-rate screen. LedgerSeed fills the database with expenses.
 * ViewRate lists each category's total and share for the month and draws a pie chart. Returning to
 * the screen reloads the figures, and tapping a row opens ViewDetailOfCategory for that category
 * and month.
 */
package mo.in.an;

import static mo.in.an.LedgerSeed.date;
import static mo.in.an.LedgerSeed.idle;
import static mo.in.an.LedgerSeed.month;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import prefs.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class RateTest {

    @Test
    public void sharesChartListAndCategoryRecords() {
        LedgerSeed seed = new LedgerSeed();
        long food = seed.main.insertExpenseCategory("Food");
        long rent = seed.main.insertExpenseCategory("Rent");
        // In month 0, Food is 1000+2000=3000 and Rent is 1000, shown as 30 and 10 with shares 75.0
        // and 25.0. Rent's 9900 falls in another month and counts nowhere here.
        seed.expense(food, 1000, date(0, 2)).expense(food, 2000, date(0, 9))
                .expense(rent, 1000, date(0, 1)).expense(rent, 9900, date(1, 1));
        // Written with commit so the value is stored before ViewRate is built below.
        PrefsHelper.getPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("IS_SHOW_HINT1", false).commit();

        ActivityController<ViewRate> controller = Robolectric.buildActivity(ViewRate.class).setup();
        ViewRate rate = controller.get();
        // The list is read only after idling, so it is filled by then.
        idle();
        ListView list = rate.findViewById(android.R.id.list);
        assertRow(list, 0, "Food", "30", "75.0");
        assertRow(list, 1, "Rent", "10", "25.0");
        FrameLayout chart = rate.findViewById(R.id.graphics_layout1);
        // The pie chart is taken to be the frame's last child.
        View pie = chart.getChildAt(chart.getChildCount() - 1);
        assertTrue(pie instanceof PieChartView);
        // Laid out taller than wide, the pie is a circle as wide as the view.
        pie.layout(0, 0, 200, 400);
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 400, Bitmap.Config.ARGB_8888));
        pie.draw(canvas);
        // With a 200x400 view the diameter is min(200,400)=200, centred vertically: top
        // (400-200)/2=100, bottom 100+200=300.
        assertEquals(new RectF(0, 100, 200, 300), shadowOf(canvas).getDrawnArc(0).oval);

        // Coming back to the screen reloads the month.
        seed.expense(rent, 1000, date(0, 20));
        // After this lifecycle round trip, Rent is 1000+1000=2000, shown as "20". The total is
        // 5000, so Food is 3000/5000=60.0 and Rent is 40.0.
        controller.pause().stop().restart().start().resume();
        idle();
        assertRow(list, 0, "Food", "30", "60.0");
        assertRow(list, 1, "Rent", "20", "40.0");

        // Tapping a category lists its records of that month.
        list.performItemClick(null, 1, 1);
        Intent intent = shadowOf(rate).getNextStartedActivity();
        assertEquals(ViewDetailOfCategory.class.getName(), intent.getComponent().getClassName());
        assertEquals(month(0), intent.getStringExtra("date"));
        ViewDetailOfCategory detail = Robolectric.buildActivity(ViewDetailOfCategory.class, intent).setup().get();
        // Both month-0 Rent records (days 1 and 20) are listed, totalling 20. Rent's record from
        // month 1 is left out.
        assertEquals(2, ((ListView) detail.findViewById(android.R.id.list)).getAdapter().getCount());
        assertEquals("20", ((TextView) detail.findViewById(R.id.total_out_put)).getText().toString());
    }

    /**
     * Builds a fresh row through the adapter, so the check works without laying out the ListView.
     */
    private static void assertRow(ListView list, int position, String category, String money, String rate) {
        View row = list.getAdapter().getView(position, null, list);
        assertEquals(category, ((TextView) row.findViewById(R.id.category)).getText().toString());
        assertEquals(money, ((TextView) row.findViewById(R.id.money)).getText().toString());
        assertEquals(rate, ((TextView) row.findViewById(R.id.rate)).getText().toString());
    }
}
