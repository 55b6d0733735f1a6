/*
 * Reads and deletes expense rows in the money_note.db SQLite database. Queries join expense_tb
 * with category_expense_tb to attach each expense's category name. When loadAll gets no date
 * filter, it falls back to Utils.getThisMonth, which ties its period to the start_day preference.
 * Two summing methods total expenses over the days before a custom start day of a month. Every
 * method works on an SQLiteDatabase that the caller has already opened.
 */
package mo.in.an.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Calendar;

import mo.in.an.utils.Utils;

public class DBHelperMoneyOut extends SQLiteOpenHelper {
    /**
     * Schema version passed to SQLiteOpenHelper; the platform compares it with the stored database
     * version to decide whether onCreate or onUpgrade runs.
     */
    private static int version = 3;
    private String TABLE_NAME = "expense_tb";

    public DBHelperMoneyOut(Context context) {
        super(context, "money_note.db", null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int arg1, int arg2) {
    }

    /**
     * Returns an open cursor that the caller must close. dateCondition must be non-null, and an
     * empty string selects the current accounting period. Column indexes are 0 expense_id, 1
     * category, 2 expense, 3 date, 4 memo, 5 category_expense_id, 6 picture.
     */
    public Cursor loadAll(Context mContext,SQLiteDatabase db,String dateCondition,String order) {
        String where = "";
        if(dateCondition.equals("")){
            where = Utils.getThisMonth(mContext)+" and A.category_expense_id = "
                    +"B.category_expense_id";
        }else{
            where = dateCondition+" and A.category_expense_id = "
                    +"B.category_expense_id";
        }
        // Listing both tables and putting the id equality in the selection makes an inner join, so
        // an expense whose category id matches no category row is left out.
        Cursor cur = db
                .query("expense_tb as A, category_expense_tb as B",
                        new String[] { "A.expense_id","B.category","A.expense",
                                "A.date","A.memo","A.category_expense_id","A.picture"}, where, // selection
                        null, // String[] paramArr
                        null, // row groups
                        null, // filter by row group
                        order // sort
                        );
        return cur;
    }
    
    // Expense total of days 01..(startDay-1) in the month after yearMonth,
    // minus the total of the same days in yearMonth
    public int getDiffenctWhenSetStartDay(SQLiteDatabase db,String yearMonth, String startDay) {
        // startDay '05' gives endDay '04'; startDay '01' gives '00', which makes both ranges
        // empty.
        String endDay = String.format("%1$02d", (Integer.parseInt(startDay)-1));
        Calendar cal1 = Calendar.getInstance();
        
        // yearMonth is 'YYYYMM' and Calendar months are zero-based, hence the minus one; pinning
        // the day to 1 keeps the later one-month add from spilling past the next month.
        cal1.set(Integer.valueOf(yearMonth.substring(0, 4)),
                Integer.valueOf(yearMonth.substring(4, 6))-1, 1);
        String d1 = cal1.get(Calendar.YEAR) + "-"
                + String.format("%1$tm", cal1) + "-" + "01";
        String d2 = cal1.get(Calendar.YEAR) + "-"
                + String.format("%1$tm", cal1) + "-" + endDay;
        String where1 = "date between " + "'" + d1 + "'" + " and "
                + "'" + d2 + "'";
        
        // Month 12 rolls over to month 01 of the following year here.
        cal1.add(Calendar.MONTH, 1);
        d1 = cal1.get(Calendar.YEAR) + "-"
                + String.format("%1$tm", cal1) + "-" + "01";
        d2 = cal1.get(Calendar.YEAR) + "-"
                + String.format("%1$tm", cal1) + "-" + endDay;
        String where2 = "date between " + "'" + d1 + "'" + " and "
                + "'" + d2 + "'";
        Cursor cur = db.query("expense_tb", new String[] { "SUM(expense)" },
                where1, null, null, null, null);
        cur.moveToFirst();
        int expense1 = cur.getInt(0);
        cur.close();
        
        Cursor cur1 = db.query("expense_tb", new String[] { "SUM(expense)" },
                where2, null, null, null, null);
        cur1.moveToFirst();
        int expense2 = cur1.getInt(0);
        cur1.close();
        // Positive when the following month's leading days hold more expense than the same days of
        // yearMonth.
        return expense2-expense1;
    }
    // Expense total of days 01..(startDay-1) in the month after yearMonth
    public int getNextMonthSun(SQLiteDatabase db,String yearMonth, String startDay) {
        String endDay = String.format("%1$02d", (Integer.parseInt(startDay)-1));
        Calendar cal1 = Calendar.getInstance();
        
        cal1.set(Integer.valueOf(yearMonth.substring(0, 4)),
                Integer.valueOf(yearMonth.substring(4, 6))-1, 1);
        cal1.add(Calendar.MONTH, 1);
        String d1 = cal1.get(Calendar.YEAR) + "-"
                + String.format("%1$tm", cal1) + "-" + "01";
        String d2 = cal1.get(Calendar.YEAR) + "-"
                + String.format("%1$tm", cal1) + "-" + endDay;
        String where1 = "date between " + "'" + d1 + "'" + " and "
                + "'" + d2 + "'";

        Cursor cur1 = db.query("expense_tb", new String[] { "SUM(expense)" },
                where1, null, null, null, null);
        cur1.moveToFirst();
        int expense2 = cur1.getInt(0);
        cur1.close();
        return expense2;
    }

    public void deleteNote(SQLiteDatabase db, String id) {
        db.delete(TABLE_NAME, "rowid=?", new String[] { id });
    }

    /**
     * Unlike loadAll, covers every date, sorts by date, and puts memo at index 3 and date at index
     * 4; the caller closes the cursor.
     */
    public Cursor forBackUp(SQLiteDatabase db) {
        String where = " A.category_expense_id = " + "B.category_expense_id";
        Cursor cur = db
                .query("expense_tb as A, category_expense_tb as B",
                        new String[] { "A.expense_id", "B.category",
                                "A.expense", "A.memo", "A.date",
                                "A.category_expense_id", "A.picture" }, where, // selection
                        null, // String[] paramArr
                        null, // row groups
                        null, // filter by row group
                        "date" // sort
                        );
        return cur;
    }

    public void clearData(SQLiteDatabase db) throws Exception {
        try {
            // A null where clause removes every row of expense_tb; category rows are not touched.
            db.delete(TABLE_NAME, null, null);
        } catch (Exception e) {
            throw e;
        }
    }
}
