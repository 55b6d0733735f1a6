/*
 * Covers the main menu: its first start, which upgrades the database and seeds default categories,
 * and the theme chooser that returns on every start until a theme is picked. It also checks the
 * buttons that open each screen, the one-time upgrades on an older database, and the toolbar
 * colour and ad banner a screen takes from preferences. startMenu waits for the upgrade flags in
 * preferences before any test reads the database, and count reads single numbers back.
 */
package mo.in.an;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import app.ledger.MainDbHelper;
import prefs.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    /** Starts the main menu and waits for its one-time upgrades, two of which run on threads. */
    static ActivityController<MenuActivity> startMenu() throws InterruptedException {
        ActivityController<MenuActivity> controller = Robolectric.buildActivity(MenuActivity.class).setup();
        SharedPreferences prefs = PrefsHelper.getPreferences(controller.get());
        // Polls up to 100 times 50 ms, about five seconds, for both CHANGE_DATA and
        // ADDED_Uid_COLUMNS. If they never appear, the loop simply ends and the data assertions
        // that follow fail.
        for (int i = 0; i < 100 && !(prefs.getBoolean("CHANGE_DATA", false) && prefs.getBoolean("ADDED_Uid_COLUMNS", false)); i++) {
            Thread.sleep(50);
        }
        // Runs whatever the background upgrades posted back to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    static int count(String sql) {
        SQLiteDatabase db = new MainDbHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
        Cursor c = db.rawQuery(sql, null);
        // The row is not checked, which holds here because every query passed in is an aggregate
        // and returns one row.
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    @Test
    public void mainMenuFirstStart() throws Exception {
        ActivityController<MenuActivity> controller = startMenu();
        MenuActivity menu = controller.get();
        SharedPreferences prefs = PrefsHelper.getPreferences(menu);
        assertTrue(prefs.getBoolean("ADDED_COLUMNS", false) && prefs.getBoolean("ADDED_FIXED_COLUMNS", false)
                && prefs.getBoolean("ADDED_OCR_DATA_COLUMNS", false));
        // The added columns exist and the default categories are seeded.
        assertEquals(0, count("select count(picture) + count(uid) + count(ocr_data) from expense_tb"));
        assertEquals(0, count("select count(fixed) + count(date_of_month) from category_expense_tb"));
        assertEquals(0, count("select count(fixed_flag) from balance_tb"));
        // Four income and sixteen expense categories are seeded on an empty database.
        assertEquals(4, count("select count(*) from category_income_tb"));
        assertEquals(16, count("select count(*) from category_expense_tb"));

        // The theme dialog comes back on every start until a theme is chosen.
        Dialog first = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(first.isShowing());
        // Cancelling closes the chooser without choosing, so the restart below shows a new one.
        first.cancel();
        controller.pause().stop().restart().start().resume();
        ShadowAlertDialog chooser = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertNotSame(first, ShadowAlertDialog.getLatestAlertDialog());
        // Item 3 stores THEME 3 and repaints the toolbar at once, without a restart.
        chooser.clickOnItem(3);
        assertEquals(3, prefs.getInt("THEME", 0));
        Toolbar toolbar = menu.findViewById(R.id.toolbar);
        assertEquals(Color.parseColor("#FF4081"), ((ColorDrawable) toolbar.getBackground()).getColor());
        Dialog chosen = ShadowAlertDialog.getLatestAlertDialog();
        controller.pause().stop().restart().start().resume();
        // After the restart no new dialog appears, so the latest is still the chooser that was
        // answered.
        assertSame(chosen, ShadowAlertDialog.getLatestAlertDialog());

        // Every button opens its screen; the options menu opens Settings.
        int[] buttons = {R.id.moneyOutBtn, R.id.listMoneyOutBtn, R.id.moneyInBtn, R.id.listMoneyInBtn, R.id.balanceBtn,
                R.id.listCategoryMoneyInBtn, R.id.listCategoryMoneyOutBtn, R.id.rateBtn, R.id.changeBtn, R.id.saveBtn, R.id.totalBtn};
        // Kept in step with buttons, so each index pairs a button with the screen it should start.
        Class<?>[] screens = {NewMoneyOut.class, ViewMoneyOut.class, NewMoneyIn.class, ViewMoneyIn.class, Balance.class,
                ViewCategory.class, ViewCategory.class, ViewRate.class, ViewChange.class, SaveActivity.class, ViewTotal.class};
        for (int i = 0; i < buttons.length; i++) {
            menu.findViewById(buttons[i]).performClick();
            Intent intent = shadowOf(menu).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            if (screens[i] == ViewCategory.class) {
                // Both category buttons open ViewCategory, and only the expense one sets
                // isMoneyOut to true.
                assertEquals(buttons[i] == R.id.listCategoryMoneyOutBtn, intent.getBooleanExtra("isMoneyOut", false));
            }
        }
        shadowOf(menu).clickMenuItem(R.id.item_setting);
        assertEquals(SettingActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void upgradesRunOnce() throws Exception {
        // An install from before the upgrades: amounts in whole units, no uid column.
        SQLiteDatabase db = new MainDbHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("income", 25);
        values.put("date", "2024-03-05");
        // 25 here is in whole units, the old format.
        db.insert("income_tb", null, values);
        values = new ContentValues();
        values.put("category", "Mine");
        values.put("display_order", 1);
        db.insert("category_income_tb", null, values);
        // Closed so the menu's upgrade opens the database afresh.
        db.close();

        startMenu();
        // The upgrade multiplies amounts by 100, turning 25 into 2500, and gives the row a uid.
        assertEquals(2500, count("select income from income_tb"));
        assertEquals(1, count("select count(uid) from income_tb"));
        // Categories are seeded only into an empty table.
        assertEquals(1, count("select count(*) from category_income_tb"));
        assertEquals(16, count("select count(*) from category_expense_tb"));

        // A second start leaves both alone: 2500 is not multiplied again and no second set of 16
        // categories is added.
        startMenu();
        assertEquals(2500, count("select income from income_tb"));
        assertEquals(16, count("select count(*) from category_expense_tb"));
    }

    @Test
    public void baseScreenRules() throws Exception {
        SharedPreferences prefs = PrefsHelper.getPreferences(RuntimeEnvironment.getApplication());
        // THEME 8 gives the toolbar #9C27B0, as asserted below.
        prefs.edit().putInt("THEME", 8).commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewCategory.class).putExtra("isMoneyOut", true);
        ViewCategory screen = Robolectric.buildActivity(ViewCategory.class, intent).setup().get();
        // The toolbar takes the chosen theme's colour, and the banner shows while ads are on.
        assertEquals(Color.parseColor("#9C27B0"), ((ColorDrawable) ((Toolbar) screen.findViewById(R.id.toolbar)).getBackground()).getColor());
        LinearLayout adLayout = screen.findViewById(R.id.ad_layout);
        assertTrue(adLayout.findViewById(R.id.adView) instanceof AdView);
        assertEquals(View.VISIBLE, adLayout.getVisibility());

        // With AD_VIEW false, the screen empties the banner layout.
        prefs.edit().putBoolean("AD_VIEW", false).commit();
        screen = Robolectric.buildActivity(ViewCategory.class, intent).setup().get();
        assertEquals(0, ((LinearLayout) screen.findViewById(R.id.ad_layout)).getChildCount());
    }
}
