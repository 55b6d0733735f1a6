/*
 * Reads income_tb joined to category_income_tb on category_income_id, for listings and backups. It
 * also sums income for month-shaped windows when a month is set to begin on a given start day. It
 * shares the money_note.db file and version with the other helpers. Its onCreate and onUpgrade are
 * empty because DBHelperBase creates the tables.
 */
package mo.in.an.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Calendar;

import mo.in.an.utils.Utils;

public class DBHelperMoneyIn extends SQLiteOpenHelper {
    private static int version = 3;
    private String TABLE_NAME = "income_tb";

    public DBHelperMoneyIn(Context context) {
        super(context, "money_note.db", null, version);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public Cursor loadAll(Context mContext, SQLiteDatabase getDB, String condition, String order) {

        // An empty condition falls back to the Utils.getThisMonth filter; the join clause is then
        // appended with " and ", so any condition passed in must be a SQL fragment that combines
        // that way.
        String where = condition.equals("") ? Utils.getThisMonth(mContext) : condition;
        where += " and A.category_income_id = B.category_income_id";

        // A.picture exists only after DBHelperBase.addPictureColumns has run.
        Cursor cur = getDB.query("income_tb as A, category_income_tb as B", new String[]{"A.income_id", "B.category", "A.income", "A.date", "A.memo", "A.category_income_id", "A.picture"}, where, null, null, null, order);
        return cur;
    }

    /**
     * Returns the income sum of days 01 to startDay-1 of the next month minus that of the same
     * days of yearMonth. Dates are compared as 'yyyy-mm-dd' text with BETWEEN.
     */
    public int getDiffenctWhenSetStartDay(SQLiteDatabase getDB, String yearMonth, String startDay) {


        // startDay "25" gives endDay "24"; startDay "1" gives "00", which makes both ranges empty.
        String endDay = String.format("%1$02d", Integer.parseInt(startDay) - 1);

        Calendar cal1 = Calendar.getInstance();
        // Set to day 1 so adding a month below cannot overflow from a 31st into the month after.
        cal1.set(Integer.valueOf(yearMonth.substring(0, 4)), Integer.valueOf(yearMonth.substring(4, 6)) - 1, 1);

        //get this month
        String d1 = cal1.get(Calendar.YEAR) + "-" + String.format("%1$tm", cal1) + "-01";
        String d2 = cal1.get(Calendar.YEAR) + "-" + String.format("%1$tm", cal1) + "-" + endDay;
        String where1 = "date between '" + d1 + "' and '" + d2 + "'";

        //get next month
        cal1.add(Calendar.MONTH, 1);
        d1 = cal1.get(Calendar.YEAR) + "-" + String.format("%1$tm", cal1) + "-01";
        d2 = cal1.get(Calendar.YEAR) + "-" + String.format("%1$tm", cal1) + "-" + endDay;
        String where2 = "date between '" + d1 + "' and '" + d2 + "'";

        Cursor cur1 = getDB.query("income_tb", new String[]{"SUM(income)"}, where1, null, null, null, null);
        cur1.moveToFirst();
        int income1 = cur1.getInt(0);
        cur1.close();

        Cursor cur2 = getDB.query("income_tb", new String[]{"SUM(income)"}, where2, null, null, null, null);
        cur2.moveToFirst();
        int income2 = cur2.getInt(0);
        cur2.close();
        // Next month's 100 against this month's 40 in the same day window returns 60.
        return (income2 - income1);
    }

    /**
     * Same window as the second half of getDiffenctWhenSetStartDay: income from day 01 to
     * startDay-1 of the month after yearMonth.
     */
    public int getNextMonthSun(SQLiteDatabase getDB, String yearMonth, String startDay) {


        String endDay = String.format("%1$02d", Integer.parseInt(startDay) - 1);

        Calendar cal1 = Calendar.getInstance();
        cal1.set(Integer.valueOf(yearMonth.substring(0, 4)), Integer.valueOf(yearMonth.substring(4, 6)) - 1, 1);

        //get next month
        cal1.add(Calendar.MONTH, 1);
        String d1 = cal1.get(Calendar.YEAR) + "-" + String.format("%1$tm", cal1) + "-01";
        String d2 = cal1.get(Calendar.YEAR) + "-" + String.format("%1$tm", cal1) + "-" + endDay;
        String where1 = "date between '" + d1 + "' and '" + d2 + "'";


        Cursor cur1 = getDB.query("income_tb", new String[]{"SUM(income)"}, where1, null, null, null, null);
        cur1.moveToFirst();
        int income1 = cur1.getInt(0);
        cur1.close();

        return income1;
    }


    public void deleteNote(SQLiteDatabase db, String id) {
        db.delete(TABLE_NAME, "rowid=?", new String[]{id});
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    public Cursor forBackUp(SQLiteDatabase getDB) {

        // No filter but the join, so every income row with a matching category is returned,
        // ordered by date.
        String where = "  A.category_income_id = B.category_income_id";
        Cursor cur = getDB.query("income_tb as A, category_income_tb as B", new String[]{"A.income_id", "B.category", "A.income", "A.memo", "A.date", "A.category_income_id", "A.picture"}, where, null, null, null, "date");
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


}
