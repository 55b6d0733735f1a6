/*
 * Writes income and expense rows into the app's main database and adds each amount to its calendar
 * month in balance_tb. It also provides static helpers that build dates relative to today and run
 * the main looper. A test builds one instance, inserts categories through main, chains income and
 * expense calls, then reads results back with query.
 */
package mo.in.an;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Calendar;

import app.ledger.BalanceDbHelper;
import app.ledger.MainDbHelper;

/** Seeds money_note.db the way the entry screens do: a ledger row plus its month's total in balance_tb. */
final class LedgerSeed {
    final MainDbHelper main = new MainDbHelper(RuntimeEnvironment.getApplication());

    LedgerSeed() {
        // Opening the database creates its tables, and the calls after it add the columns the app
        // adds during its upgrades, so seeded rows can carry a picture.
        main.getWritableDatabase();
        main.addPictureColumn();
        main.addUidColumn();
        main.addOcrColumn();
        main.addRecurringColumns();
    }

    /** yyyy-MM-dd of the given day, monthsBack months before this one. */
    static String date(int monthsBack, int day) {
        Calendar cal = Calendar.getInstance();
        // Starting from the 1st keeps today's day out of the month shift, since only year and
        // month are read from cal; a negative monthsBack moves forward.
        cal.set(Calendar.DATE, 1);
        cal.add(Calendar.MONTH, -monthsBack);
        // For example, during March 2024, date(1, 7) gives 2024-02-07.
        return String.format("%1$tY-%1$tm-%2$02d", cal, day);
    }

    static String month(int monthsBack) {
        // 2024-02-01 becomes 202402, the year_month key used by balance_tb.
        return date(monthsBack, 1).substring(0, 7).replace("-", "");
    }

    LedgerSeed income(long category, int amount, String date, String picture) {
        ContentValues v = row(amount, date, picture);
        v.put("category_income_id", category);
        v.put("income", amount);
        main.insertIncome(v);
        return addToMonth("income", amount, date);
    }

    LedgerSeed expense(long category, int amount, String date) {
        ContentValues v = row(amount, date, "");
        v.put("category_expense_id", category);
        v.put("expense", amount);
        main.insertExpense(v);
        return addToMonth("expense", amount, date);
    }

    private static ContentValues row(int amount, String date, String picture) {
        ContentValues v = new ContentValues();
        v.put("memo", "");
        v.put("date", date);
        v.put("picture", picture);
        return v;
    }

    private LedgerSeed addToMonth(String column, int amount, String date) {
        BalanceDbHelper balance = new BalanceDbHelper(RuntimeEnvironment.getApplication());
        // Creates the month's row first, because the update below would change nothing if the row
        // were missing.
        balance.ensureMonthRow(date);
        // Only the literals income and expense reach the column name, while the amount and the
        // month key are bound as arguments.
        balance.getWritableDatabase().execSQL("update balance_tb set " + column + " = " + column
                + " + ? where year_month = ?", new Object[]{amount, date.substring(0, 7).replace("-", "")});
        // Recomputes the carried balances after every change, so later months see the new total.
        balance.updateBalances();
        return this;
    }

    /** The first column of the first row, as text. */
    String query(String sql, String... args) {
        Cursor c = main.getReadableDatabase().rawQuery(sql, args);
        // Returns null when the query yields no row.
        String value = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return value;
    }

    static void idle() {
        // Runs main-looper tasks that are due within the next 100 ms of simulated time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
