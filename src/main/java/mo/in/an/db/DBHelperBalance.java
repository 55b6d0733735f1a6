/*
 * Reads and maintains monthly rows in balance_tb of money_note.db, where year_month is a six-digit
 * yyyymm value. updateBalance first removes duplicate months with checkOverlapRecord. It then
 * walks every month from the smallest to the largest year_month, creating zero rows for gaps
 * through insertBalance. Each month's balance is set to the previous month's income minus expense
 * plus balance. The table is created by DBHelperBase, so onCreate and onUpgrade here do nothing.
 */
package mo.in.an.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.Calendar;

public class DBHelperBalance extends SQLiteOpenHelper {
    /**
     * Must match the other helpers that open the same file, or opening it would trigger their
     * upgrade or downgrade paths.
     */
    private static int version = 3;
    private String TABLE_NAME = "balance_tb";

    public DBHelperBalance(Context context) {
        super(context, "money_note.db", null, version);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    public Cursor getSum(String item) {
        SQLiteDatabase db = getWritableDatabase();
        // item is inserted into the SQL as a column name, not bound as an argument; the one-row
        // cursor must be closed by the caller.
        String columns[] = {"SUM(" + item + ")"};
        Cursor cur = db.query(TABLE_NAME, columns, null, null, null, null, null);
        return cur;
    }


    public Cursor getSum(String item, String year) {
        SQLiteDatabase db = getWritableDatabase();
        String columns[] = {"SUM(" + item + ")"};
        String selection = "year_month LIKE ?";
        String selection_arg[] = new String[1];
        // A year "YYYY" becomes the pattern "YYYY%", which matches the text form of every yyyymm
        // value in that year.
        selection_arg[0] = year + "%";
        Cursor cur = db.query(TABLE_NAME, columns, selection, selection_arg, null, null, null);
        return cur;
    }

    /**
     * Returns null when the query throws, so callers must check before use.
     */
    public Cursor ForBackUp(SQLiteDatabase getDB) {

        Cursor cur = null;
        try {

            String[] column_name = {"income", "expense", "balance", "year_month"};
            cur = getDB.query(TABLE_NAME, column_name, null, null, null, null, null);
        } catch (Exception e) {

        }

        return cur;
    }


    public void clearData(SQLiteDatabase db) throws Exception {
        try {
            db.delete(TABLE_NAME, null, null);
        } catch (Exception e) {
            // Rethrown so the caller can abandon whatever larger operation the delete belongs to.
            throw e;
        }

    }


    public void updateBalance() {
        int maxYearMonth;
        int month, year;
        int income_get = 0, expense_get = 0, balance_get = 0;
        String where_workDate_1, where_workDate_2;

        SQLiteDatabase get_balance_db = getWritableDatabase();
        String columns[] = new String[]{"*"};
        Cursor curCheck = get_balance_db.query("balance_tb", columns, null, null, null, null, null);
        // With an empty table, the else branch only inserts a zero row for the current month.
        if (curCheck.getCount() != 0) {

            curCheck.close();
            // Duplicates go first so the previous-month lookup below meets at most one row per
            // month.
            checkOverlapRecord();
            //get Max date
            columns = new String[]{"MAX(year_month)"};
            Cursor curMax = get_balance_db.query("balance_tb", columns, null, null, null, null, null);
            curMax.moveToFirst();
            // The maximum is read as an int for comparison, while the minimum is read as a string
            // so its year and month can be sliced, which requires a six-digit yyyymm value.
            maxYearMonth = curMax.getInt(0);
            curMax.close();

            //get Min date
            columns = new String[]{"MIN(year_month)"};
            Cursor curMin = get_balance_db.query("balance_tb", columns, null, null, null, null, null);
            curMin.moveToFirst();
            String minYearMonth_String = curMin.getString(0);

            year = Integer.valueOf(minYearMonth_String.substring(0, 4));
            month = Integer.valueOf(minYearMonth_String.substring(4, 6));
            curMin.close();

            int i = 0;
            // Month i is counted from the minimum month; Calendar rolls month 12 plus one into
            // month 01 of the next year, and %tm pads the month to two digits so the joined text
            // compares correctly against yyyymm integers.
            while (true) {
                Calendar cal = Calendar.getInstance();
                cal.set(year, month - 1, 1);
                cal.add(Calendar.MONTH, i);
                String yearMonth = cal.get(Calendar.YEAR) + "" + String.format("%1$tm", cal);
                if (Integer.parseInt(yearMonth) > maxYearMonth) {
                    Log.v("mou", "**** break");
                    break;
                } else {
                    Log.v("mou", "****no break");
                    income_get = 0;
                    expense_get = 0;
                    balance_get = 0;
                    Calendar cal1 = Calendar.getInstance();
                    cal1.set(year, month - 1, 1);
                    // For i = 0 this is the month before the minimum, which has no row, so the
                    // sums stay 0 and the first month's balance is set to 0.
                    cal1.add(Calendar.MONTH, i - 1);
                    String yearMonth1 = cal1.get(Calendar.YEAR) + "" + String.format("%1$tm", cal1);
                    where_workDate_2 = "year_month =" + yearMonth1;

                    //get previous month balance
                    Cursor cur_balace_7 = get_balance_db.query("balance_tb", new String[]{"income,expense,balance"}, where_workDate_2, null, null, null, null);
                    cur_balace_7.moveToFirst();
                    // If several rows matched, the values from the last row read are used.
                    while (!cur_balace_7.isAfterLast()) {
                        income_get = cur_balace_7.getInt(0);
                        expense_get = cur_balace_7.getInt(1);
                        balance_get = cur_balace_7.getInt(2);
                        cur_balace_7.moveToNext();
                        Log.e("mou", "balance_get " + balance_get);
                    }
                    cur_balace_7.close();

                    // Inserts a zero row only when this month has none, so the update below always
                    // has a row to write into.
                    insertBalance(cal.get(Calendar.YEAR)+"-"+String.format("%1$tm", cal));

                    where_workDate_1 = "year_month =" + yearMonth;
                    // Previous income 300, expense 120 and balance 50 give a balance of 230 for
                    // this month.
                    int balance_update = income_get - expense_get + balance_get;

                    try {

                        String sql_balance_3 = "update balance_tb set balance = " + balance_update + " where " + where_workDate_1 + ";";
                        Log.e("mou", sql_balance_3);
                        get_balance_db.execSQL(sql_balance_3);

                    } catch (Exception e) {
                    }
                    i++;
                }

            }

        } else {
            curCheck.close();
            insertBalance(null);
        }
    }

    /**
     * With a null date, a zero row for the current month is inserted without checking for an
     * existing one; with a "yyyy-mm" date, the row is inserted only when that month has no row
     * yet.
     */
    public void insertBalance(String date) {

        SQLiteDatabase get_balance_db = getWritableDatabase();

        String[] dateStr = new String[2];
        int count = 0;
        if (date == null) {
            Calendar cal1 = Calendar.getInstance();
            dateStr[0] = String.valueOf(cal1.get(Calendar.YEAR));
            dateStr[1] = String.format("%1$tm", cal1);

        } else {

            dateStr = date.split("-");
            String where_workDate_1 = "year_month =" + dateStr[0] + dateStr[1];
            Cursor cur_balace_4 = get_balance_db.query("balance_tb", new String[]{"*"}, where_workDate_1, null, null, null, null);
            count = cur_balace_4.getCount();
            cur_balace_4.close();
        }

        if (count == 0) {
            ContentValues values = new ContentValues();
            values.put("income", "0");
            values.put("expense", "0");
            values.put("balance", "0");
            values.put("year_month", (dateStr[0] + dateStr[1]));
            String ColumnHack = "income,expense,balance,year_month";
            // Passed as the nullColumnHack argument of SQLiteDatabase.insert.
            get_balance_db.insert(TABLE_NAME, ColumnHack, values);
        }
    }

    /**
     * For each year_month with more than one row, rows whose income or expense is 0 are deleted
     * first. If several rows still remain, they are sorted by balance_id descending and all but
     * the last are deleted, so ids 5, 8 and 9 lose 9 and 8 and keep 5. A month whose duplicate
     * rows all had a zero income or expense loses all of them.
     */
    public void checkOverlapRecord() {
        SQLiteDatabase get_balance_db = getWritableDatabase();
        String sql = "select year_month from balance_tb  group by year_month having count(year_month) > 1";
        Cursor cur = get_balance_db.rawQuery(sql, null);
        String where1, where2, where3;
        Cursor cur2;
        cur.moveToFirst();
        while (!cur.isAfterLast()) {
            where1 = "year_month = ? and (income = 0 or expense = 0)";
            get_balance_db.delete("balance_tb", where1, new String[]{cur.getString(0)});
            where2 = "year_month = ?";
            cur2 = get_balance_db.query("balance_tb", new String[]{"balance_id"}, where2, new String[]{cur.getString(0)}, null, null, "balance_id desc");
            if (cur2.getCount() > 1) {
                cur2.moveToFirst();
                where3 = "balance_id = ?";
                for (int i = 0; i < cur2.getCount() - 1; i++) {
                    get_balance_db.delete("balance_tb", where3, new String[]{cur2.getString(0)});
                    cur2.moveToNext();
                }

            }
            cur2.close();
            cur.moveToNext();
        }
        cur.close();
    }

}
