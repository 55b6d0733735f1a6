/*
 * Creates the ledger schema in money_note.db and provides shared writes: inserts of income,
 * expense and category rows, display-order updates, deletes and category lookups. onCreate builds
 * five tables on first open. The fixed, date_of_month, fixed_flag, ocr_data, picture and uid
 * columns are added by separate ALTER TABLE methods that catch their errors, so repeating them
 * ends in a caught exception. The other helpers select some of these added columns, so the
 * matching methods must have run before those queries.
 */
package app.ledger;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class MainDbHelper extends SQLiteOpenHelper{

	//バージョン管理
	private static int DB_VERSION = 3;
	public MainDbHelper(Context context) {
		super(context, "money_note.db", null, DB_VERSION);
	}
	/**
	 * カラム追加
	 */
	public void addRecurringColumns(){
		// All five ALTERs share one try, so once one fails, e.g. because its column already
		// exists, the rest are skipped; columns are added without a declared type.
		SQLiteDatabase db = getWritableDatabase();

		try{
			db.execSQL("alter table category_income_tb add fixed ;" );
			db.execSQL("alter table category_income_tb add date_of_month ;" );
			
			db.execSQL("alter table category_expense_tb add fixed ;" );
			db.execSQL("alter table category_expense_tb add date_of_month ;" );

			db.execSQL("alter table balance_tb add fixed_flag ;" );

		}catch(Exception e){
			// Failures are only logged at verbose level.
			Log.v("mou", "######" + e);
		}
	}
	
	//ocr_dataカラムの追加
	public void addOcrColumn(){
		SQLiteDatabase db = getWritableDatabase();
		
		// If income_tb already has ocr_data, the exception ends the block before expense_tb is
		// altered; the picture and uid methods follow the same pattern.
		try{
			db.execSQL("alter table income_tb add ocr_data ;" );
			db.execSQL("alter table expense_tb add ocr_data ;" );
		}catch(Exception e){
		}
	}
	
	//カラム追加 picture
	public void addPictureColumn(){
		SQLiteDatabase db = getWritableDatabase();
		
		try{
			db.execSQL("alter table income_tb add picture ;" );
			db.execSQL("alter table expense_tb add picture ;" );

		}catch(Exception e){
		}
	}
	//uidカラムの追加
	public void addUidColumn(){
		SQLiteDatabase db = getWritableDatabase();
		
		try{
			db.execSQL("alter table income_tb add uid ;" );
			db.execSQL("alter table expense_tb add uid ;" );
		}catch(Exception e){
			Log.v("mou", "######" + e);
		}
	}
	/**
	 * whereStr is the raw WHERE clause with no bound arguments, and null updates every row; errors
	 * are discarded, so a bad table or column leaves rows unchanged without notice.
	 */
	public void updateDisplayOrder(String tableName, String whereStr, int newOrder)
	{
		SQLiteDatabase db = getWritableDatabase();
		
		ContentValues values = new ContentValues();
		values.put("display_order", newOrder);

        try{
    		db.update(tableName, values, whereStr, null);
        }catch(Exception e){
        }
	}
	/*
	 * INOUT収支関連のレコードをすべて削除する
	 */
	public void clearAllTables()
	{
		// Clears income, expense and balance rows but keeps both category tables.
		SQLiteDatabase db = getWritableDatabase();
		
		db.delete("income_tb", null, null);
		db.delete("expense_tb", null, null);
		db.delete("balance_tb", null, null);
	}
	
	public void deleteRow(SQLiteDatabase db, String id, String tableName){
		// Works for tables whose key aliases rowid; id is spliced in and must be numeric text.
		db.delete(tableName, "rowid=" + id, null);
	}
	
	// 新しく支出のレコードを挿入
	public long insertExpense(ContentValues values) {
		SQLiteDatabase db = getWritableDatabase();
		// SQLiteDatabase.insert returns the new row id, or -1 on failure.
		long ret = db.insert("expense_tb", null, values);
		return ret;
	}
	
	// 新しく支出のカテゴリーレコードを挿入
	public long insertExpenseCategory(String category) {
		SQLiteDatabase db = getWritableDatabase();
	
		ContentValues values = new ContentValues();
		values.put("category", category);
		// Every new category gets display_order 1, so it sorts ahead of categories with higher
		// values.
		values.put("display_order", 1);
		return db.insert("category_expense_tb", "category", values);	
	}
	
	// 新しく収入のレコードを挿入
	public long insertIncome(ContentValues values) {
		SQLiteDatabase db = getWritableDatabase();

		return db.insert("income_tb", null, values);
	}
	
	// 新しく収入のカテゴリーレコードを挿入
	public long insertIncomeCategory(String category) {
		SQLiteDatabase db = getWritableDatabase();
			
		// 追加するデータをセット
		ContentValues values = new ContentValues();
		values.put("category", category);
		values.put("display_order", 1);
		return db.insert("category_income_tb", "category", values);	
	}
	
	// カテゴリーレコードの取得
	public Cursor getExpenseCategories(SQLiteDatabase db)
	{
		// All columns in ascending display_order; the caller closes the cursor.
		Cursor cursor_list = db.query(
									"category_expense_tb",
									new String[]{ "*" },
									null,
									null,
									null,
									null,
									"display_order");
		return cursor_list;
	}
	
	// テーブルの作り
	@Override
	public void onCreate(SQLiteDatabase db) {
		//DB生成時、テーブル作成
		try {			
			// All CREATEs share one try, so a failure stops the remaining ones; the error is
			// discarded.
			db.execSQL("create table expense_tb(expense_id integer primary key autoincrement,category_expense_id integer,expense integer(7),date integer(10),memo varchar(20));");
			db.execSQL("create table income_tb(income_id integer primary key autoincrement,category_income_id integer,income integer(7),date integer(10),memo varchar(20));");
			
			db.execSQL("create table category_income_tb(category_income_id integer primary key autoincrement,category varchar,display_order integer);");
			db.execSQL("create table category_expense_tb(category_expense_id integer primary key autoincrement,category varchar,display_order integer);");
			
			// year_month holds yyyymm, e.g. 202403, the form BalanceDbHelper writes and compares.
			db.execSQL("create table balance_tb(balance_id integer primary key autoincrement,income integer(8),expense integer(8), balance integer(7), year_month integer(6));");
		}catch(Exception e){
		}
	}
	@Override
	public void onUpgrade(SQLiteDatabase arg0, int arg1, int arg2) {
	}

	// カテゴリーレコードの取得
	public Cursor getIncomeCategories(SQLiteDatabase db)
	{
		Cursor cursor_list = db.query(
									"category_income_tb",
									new String[]{ "*" },
									null,
									null,
									null,
									null,
									"display_order");
		return cursor_list;
	}
	
	//カテゴリにもとづくカーソルデータのgetter
	public Cursor queryByCategory(String table, String cat_id){ 

		SQLiteDatabase db = getWritableDatabase();
		// The value is bound as an argument and matched against the category column, not an id
		// column.
		return db.query(table, new String[]{"*"}, " category = ? ", new String[]{cat_id},null,null,null);
	}
	//uidにもとづくカーソルデータのgetter
	public Cursor queryByUid(String table, String uid){ 

		SQLiteDatabase db = getWritableDatabase();
		// uid exists only after addUidColumn; before that the query throws.
		return db.query(table, new String[]{"*"}, " uid = ? ", new String[]{uid},null,null,null);
	}
	
}
