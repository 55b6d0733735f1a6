/*
 * Checks the six-month cost chart screen. From seeded expenses it verifies ViewChange.monthlyCosts
 * and draws the chart into a bitmap so its drawing code runs. It then changes the chart's maximum
 * through the options menu, reading the stored "mySetMax" value after each choice. monthlyCosts is
 * static on ViewChange, so it holds what the last screen built.
 */
package mo.in.an;

import static mo.in.an.LedgerSeed.date;
import static mo.in.an.LedgerSeed.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

import prefs.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class ChangeTest {

    @Test
    public void sixMonthLinesAndMaximumFromTheMenu() {
        LedgerSeed seed = new LedgerSeed();
        long food = seed.main.insertExpenseCategory("Food");
        long rent = seed.main.insertExpenseCategory("Rent");
        // Food costs 20 this month and 10 two months back; Rent has only 5, five months back.
        seed.expense(food, 2000, date(0, 4)).expense(food, 1000, date(2, 4)).expense(rent, 500, date(5, 4));

        ViewChange change = Robolectric.buildActivity(ViewChange.class).setup().get();
        idle();
        // The legend takes the last three months' categories; tagN is the cost N months back.
        assertEquals(1, ViewChange.monthlyCosts.size());
        Map food6 = (Map) ViewChange.monthlyCosts.get(0);
        assertEquals("Food", food6.get("category"));
        assertEquals("2000", food6.get("tag0"));
        assertEquals("0", food6.get("tag1"));
        assertEquals("1000", food6.get("tag2"));
        // A month with no cost still has its tag, set to "0".
        assertEquals("0", food6.get("tag5"));
        FrameLayout layout = change.findViewById(R.id.month_graphics_layout);
        View chart = layout.getChildAt(layout.getChildCount() - 1);
        // The view must be laid out with a size before draw so the chart has bounds to plot in.
        chart.layout(0, 0, 600, 400);
        chart.draw(new Canvas(Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888)));

        // The options menu chooses the chart's maximum, stored for later visits.
        assertTrue(shadowOf(change).clickMenuItem(R.id.item_setting));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView choices = (ListView) shadowOf(dialog).getView();
        // With nothing stored, the fourth choice is ticked, and pressing OK saves 100000 for it.
        assertEquals(3, choices.getCheckedItemPosition());
        // OK without a tap keeps the ticked maximum
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(100000, PrefsHelper.getPreferences(change).getInt("mySetMax", 0));
        shadowOf(change).clickMenuItem(R.id.item_setting);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        choices = (ListView) shadowOf(dialog).getView();
        // Picking the second choice and pressing OK stores 1000, and reopening ticks that choice
        // again.
        choices.performItemClick(choices.getAdapter().getView(1, null, choices), 1, 1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1000, PrefsHelper.getPreferences(change).getInt("mySetMax", 0));
        shadowOf(change).clickMenuItem(R.id.item_setting);
        assertEquals(1, ((ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getCheckedItemPosition());
    }
}
