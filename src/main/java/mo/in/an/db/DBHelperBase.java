/*
 * Creates the tables of money_note.db: income and expense entries, their categories, and monthly
 * balance rows. Later columns are added by explicit calls to addPictureColumns and
 * addFixedColumns, since onUpgrade is empty, and their failures are swallowed. The remaining
 * methods list categories in display order, delete a category by row id, and set a row's display
 * order.
 */
package mo.in.an.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBHelperBase extends SQLiteOpenHelper {

    private static int version = 3;

    public DBHelperBase(Context context) {
        super(context, "money_note.db", null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // All five statements share one try, so if one fails, the later tables are not created and
        // the error is swallowed.
        try {
            String income_sql = "create table income_tb(income_id integer primary key autoincrement,category_income_id integer,income integer(7),date integer(10),memo varchar(20));";
            String expense_sql = "create table expense_tb(expense_id integer primary key autoincrement,category_expense_id integer,expense integer(7),date integer(10),memo varchar(20));";
            String category_income_sql = "create table category_income_tb(category_income_id integer primary key autoincrement,category varchar,display_order integer);";
            String category_expense_sql = "create table category_expense_tb(category_expense_id integer primary key autoincrement,category varchar,display_order integer);";
            String balance_sql = "create table balance_tb(balance_id integer primary key autoincrement,income integer(8),expense integer(8), balance integer(7), year_month integer(6));";
            db.execSQL(expense_sql);
            db.execSQL(income_sql);
            db.execSQL(category_income_sql);
            db.execSQL(category_expense_sql);
            db.execSQL(balance_sql);
        } catch (Exception e) {
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void addPictureColumns() {
        SQLiteDatabase db = getWritableDatabase();
        // The added column has no declared type, so SQLite gives it no type affinity.
        String income_sql = "alter table income_tb add picture ;";
        String expense_sql = "alter table expense_tb add picture ;";

        // Both statements share one try, so a failure on the income table skips the expense table.
        try {
            db.execSQL(income_sql);
            db.execSQL(expense_sql);
        } catch (Exception e) {

        }

    }


    public void addFixedColumns() {
        SQLiteDatabase db = getWritableDatabase();
        String income_sql1 = "alter table category_income_tb add fixed ;";
        String income_sql2 = "alter table category_income_tb add date_of_month ;";
        String expense_sql1 = "alter table category_expense_tb add fixed ;";
        String expense_sql2 = "alter table category_expense_tb add date_of_month ;";
        String balance_sql2 = "alter table balance_tb add fixed_flag ;";
        // Each statement runs only if the ones before it succeeded; the first failure stops the
        // rest and is only logged.
        try {
            db.execSQL(income_sql1);
            db.execSQL(income_sql2);
            db.execSQL(expense_sql1);
            db.execSQL(expense_sql2);
            db.execSQL(balance_sql2);
        } catch (Exception e) {
            Log.v("mou", "######" + e);
        }

    }


    //load categroy from database
    public Cursor loadCategoryIncomeAll(SQLiteDatabase getDB) {

        // Sorted by display_order ascending; the caller owns and must close the cursor.
        Cursor cur = getDB.query("category_income_tb", new String[]{"*"}, null, null, null, null, "display_order");
        return cur;
    }

    //load categroy from database
    public Cursor loadCategoryExpenseAll(SQLiteDatabase getDB) {

        Cursor cur = getDB.query("category_expense_tb", new String[]{"*"}, null, null, null, null, "display_order");
        return cur;
    }


    public void deleteCategory(SQLiteDatabase db, String id, String tableName) {
        // rowid is the same value as the table's integer primary key; tableName goes into the SQL
        // as given.
        db.delete(tableName, "rowid=?", new String[]{id});
    }

    /**
     * where is a raw SQL fragment from the caller, so a null where updates every row in the table;
     * errors are ignored.
     */
    public void changeOrder(String table, String where, int order) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("display_order", order);
        try {
            db.update(table, values, where, null);
        } catch (Exception e) {
        }
    }


}
