/*
 * Walks the income category screen as a user would. It opens the screen from the menu, adds,
 * renames and deletes categories through their dialogs, and drags a row into a new place before
 * saving the order. The screen and list fields are set at the top of incomeCategories and every
 * helper reads them, so no helper may run before that. answer and confirm press the last dialog's
 * OK and then idle the main looper so posted work and toasts finish before the asserts. Database
 * checks go through MenuTest.count on category_income_tb.
 */
package mo.in.an;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.ledger.MainDbHelper;

@RunWith(RobolectricTestRunner.class)
public class CategoryTest {

    private ViewCategory screen;
    private ListView list;

    @Test
    public void incomeCategories() throws Exception {
        MenuActivity menu = MenuTest.startMenu().get();
        menu.findViewById(R.id.listCategoryMoneyInBtn).performClick();
        screen = Robolectric.buildActivity(ViewCategory.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        list = screen.findViewById(R.id.drag_list);
        assertEquals(screen.getString(R.string.show_hint2), ShadowToast.getTextOfLatestToast());
        String wage = screen.getString(R.string.wage);
        // Four rows exist before any change: the screen's starting categories.
        assertEquals(4, list.getCount());

        // Add, then refuse the same name again.
        shadowOf(screen).clickMenuItem(R.id.item_add);
        answer("Gift");
        assertEquals(screen.getString(R.string.hadadd), ShadowToast.getTextOfLatestToast());
        assertEquals(5, list.getCount());
        shadowOf(screen).clickMenuItem(R.id.item_add);
        answer("Gift");
        assertError(R.string.error_20);
        // The refused second add left a single row named Gift in the table.
        assertEquals(1, MenuTest.count("select count(*) from category_income_tb where category = 'Gift'"));

        // Rename: to a name in use is refused, to a new one is saved.
        choose("Gift", 4);
        answer(wage);
        assertError(R.string.error_20);
        choose("Gift", 4);
        answer("Gifts");
        assertEquals(screen.getString(R.string.hadchange), ShadowToast.getTextOfLatestToast());
        assertEquals(1, MenuTest.count("select count(*) from category_income_tb where category = 'Gifts'"));

        // A category still used by a record stays; an unused one goes.
        ContentValues record = new ContentValues();
        // The count helper returns the query's single number, here the Wage category's id, so the
        // record refers to that category.
        record.put("category_income_id", MenuTest.count("select category_income_id from category_income_tb where category = '" + wage + "'"));
        record.put("income", 100000);
        new MainDbHelper(RuntimeEnvironment.getApplication()).insertIncome(record);
        // A category that a record still uses cannot be deleted, and the screen shows error_11.
        choose(wage, 2);
        confirm();
        assertError(R.string.error_11);
        choose("Gifts", 2);
        confirm();
        assertEquals(screen.getString(R.string.haddelete), ShadowToast.getTextOfLatestToast());
        assertEquals(4, list.getCount());
        assertEquals(0, MenuTest.count("select count(*) from category_income_tb where category = 'Gifts'"));

        // Hold the first row, drag it onto the third, and save the order shown.
        String first = name(0);
        String second = name(1);
        long down = SystemClock.uptimeMillis();
        // Moving only after the long-press timeout plus 100 ms lets the press turn into a drag
        // rather than a scroll.
        long held = down + ViewConfiguration.getLongPressTimeout() + 100;
        touch(down, down, MotionEvent.ACTION_DOWN, 0);
        touch(down, held, MotionEvent.ACTION_MOVE, 1);
        touch(down, held + 10, MotionEvent.ACTION_MOVE, 2);
        touch(down, held + 20, MotionEvent.ACTION_UP, 2);
        // After the drop on row 2 the rows in between shift up: the old second row is now first
        // and the held row is third.
        assertEquals(second, name(0));
        assertEquals(first, name(2));
        screen.reSetOrder(null);
        // display_order is stored one above the shown position, so position 2 saves 3 and position
        // 0 saves 1.
        assertEquals(3, MenuTest.count("select display_order from category_income_tb where category = '" + first + "'"));
        assertEquals(1, MenuTest.count("select display_order from category_income_tb where category = '" + second + "'"));
        // Saving the order also closes the screen.
        assertTrue(screen.isFinishing());
    }

    private String name(int position) {
        return ((TextView) list.getChildAt(position).findViewById(R.id.foldername)).getText().toString();
    }

    private void touch(long down, long time, int action, int row) {
        View child = list.getChildAt(row);
        // Points at the middle of the row so the event lands on that child, and every event shares
        // the same down time so they form one gesture.
        list.dispatchTouchEvent(MotionEvent.obtain(down, time, action, child.getWidth() / 2f, child.getTop() + child.getHeight() / 2f, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the named row and picks an item of its menu (4 rename, 2 delete). */
    private void choose(String category, int menuItem) {
        // Clicks each row whose name matches; the names are unique here, so this is one row.
        for (int i = 0; i < list.getCount(); i++) {
            if (name(i).equals(category)) {
                list.performItemClick(list.getChildAt(i), i, i);
            }
        }
        // The context item is picked right after the click so that it applies to the row just
        // clicked.
        screen.onContextItemSelected(new RoboMenuItem(menuItem));
    }

    private void answer(String text) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.categoryET)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertError(int message) {
        // Reads the message of the last dialog, which is where refusals appear.
        assertEquals(screen.getString(message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
