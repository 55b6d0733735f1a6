/*
 * Reads and deletes expense_tb rows in money_note.db, joins them to category_expense_tb for
 * listings, and sums expense over date windows. The window methods take a yyyymm prefix and a day
 * limit and build "date between" conditions on yyyy-mm-dd text. getExpenseSum and queryExpenses
 * use caller-supplied WHERE strings as given. The sum methods close their cursors; the listing
 * methods return open cursors for the caller to close.
 */
package app.ledger;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Calendar;

import app.calc.AppUtils;

public class ExpenseDbHelper extends SQLiteOpenHelper{

	//バージョン管理
	private static int DB_VERSION = 3;
	
	private String expenseTable = "expense_tb";
	
	public ExpenseDbHelper(Context context) {
		super(context, "money_note.db", null, DB_VERSION);
	}

	// レコードの削除
	public void deleteExpense(SQLiteDatabase db, String id){
		// expense_id is an INTEGER PRIMARY KEY and so aliases rowid; id is spliced in and must be
		// numeric text.
		db.delete(expenseTable, "rowid=" + id, null);
	}
	
	@Override
	public void onCreate(SQLiteDatabase arg0) {
	}
	
	// テーブルのバージョンが上がった際の処理
	@Override
	public void onUpgrade( SQLiteDatabase arg0, int arg1, int arg2){
		
	}
	
	/**
	 * The comma join drops expenses whose category id has no row in category_expense_tb. picture,
	 * uid and ocr_data exist only after MainDbHelper's column-adding methods have run; before that
	 * the query fails. Rows are ordered by date.
	 */
	public Cursor getExpenseJoined(SQLiteDatabase db) {
		return db.query(
				"expense_tb as A, category_expense_tb as B",
				new String[] { "A.expense_id", "B.category",  "A.expense", "A.memo", "A.date", "A.category_expense_id", "A.picture", "A.uid", "A.ocr_data" },
				" A.category_expense_id = B.category_expense_id", // WHERE句
				null, // WHERE句の引数配列で指定した値
				null, null, "date");
	}
	
	// 当月と翌月の、1日～(dayLimit - 1)日の支出合計の差を返す
	public int getMonthlyExpenseChange(SQLiteDatabase db, String pm, String dayLimit){
		String dayLi = null;
		Calendar cal;
		
		int yearA = 0;
		int monthA = 0;
		
		// Only the first six characters of pm are read, e.g. 202403 gives year 2024 and month 3.
		yearA = Integer.valueOf(pm.substring(0, 4));
		monthA = Integer.valueOf(pm.substring(4, 6));
		
		// The window ends the day before dayLimit: 25 gives day 24, while 1 gives 00, which
		// matches no date.
		dayLimit = String.valueOf(Integer.parseInt(dayLimit) - 1);
		dayLi = String.format("%1$02d", Integer.parseInt(dayLimit));
		
		cal = Calendar.getInstance();
		cal.set(yearA, monthA - 1, 1); //月は、0-11で指定するため、１引く
		String tmp_A = String.valueOf(cal.get(Calendar.YEAR)) + "-" + String.format("%1$tm", cal) + "-" + "01";
		String tmp_B = String.valueOf(cal.get(Calendar.YEAR)) + "-" + String.format("%1$tm", cal) + "-" + dayLi;
		String showMonthA = "date between '" + tmp_A + "' and '" + tmp_B + "'";
		
		
		// Calendar.add rolls December into January, so 202412 compares 2024-12 with 2025-01.
		cal.add(Calendar.MONTH, 1);
		tmp_A = String.valueOf(cal.get(Calendar.YEAR)) + "-" + String.format("%1$tm", cal) + "-" + "01";
		tmp_B = String.valueOf(cal.get(Calendar.YEAR)) + "-" + String.format("%1$tm", cal) + "-" + dayLi;
		String showMonthB = "date between '" + tmp_A + "' and '" + tmp_B + "'";
		
		int sumExpenseA = 0;
		int sumExpenseB = 0;
		int diff = 0;
		
		Cursor cur = db.query("expense_tb",
			    new String[]{ "SUM(expense)" },
			    showMonthA, // WHERE句
			    null, // WHERE句の引数配列で指定した値
			    null,
			    null,
			    null); 
		cur.moveToFirst();
		sumExpenseA = cur.getInt(0);
		cur.close();
			
		cur = db.query("expense_tb",
			    new String[]{ "SUM(expense)" },
			    showMonthB, // WHERE句
			    null, // WHERE句の引数配列で指定した値
			    null,
			    null,
			    null); 
		cur.moveToFirst();
		sumExpenseB = cur.getInt(0);
		cur.close();
		
		// Positive when the next month's window spent more, e.g. 5000 in March and 6200 in April
		// give 1200.
		diff = sumExpenseB - sumExpenseA;
		return diff;
	}
	/**
	 * Sums only the next month's window, the same window used as B in getMonthlyExpenseChange;
	 * monthB - monthA is always 1.
	 */
	public int getMonthlyExpenseTotal(SQLiteDatabase db, String pm, String dayLimit){
		//説明：翌月１日～　翌月の(dayLimit - 1)日
		Calendar cal;
		int yearA = 0;
		int monthA = 0;
		int monthB = 0;
		String dayLi = null;
		int sumExpense = 0;
		
		yearA = Integer.valueOf(pm.substring(0, 4));
		monthA = Integer.valueOf(pm.substring(4, 6));
		monthB = monthA + 1;
		
		dayLimit = String.valueOf(Integer.parseInt(dayLimit) - 1);
		dayLi = String.format("%1$02d", Integer.parseInt(dayLimit));
		
		cal = Calendar.getInstance();
		cal.set(yearA, monthA - 1, 1); //月は、0-11で指定するため、１引く
		cal.add(Calendar.MONTH ,monthB - monthA);
		
		String tmp_A = String.valueOf(cal.get(Calendar.YEAR)) + "-" + String.format("%1$tm", cal) + "-" + "01";//翌月１日
		String tmp_B = String.valueOf(cal.get(Calendar.YEAR)) + "-" + String.format("%1$tm", cal) + "-" + dayLi;
		String showMonth = "date between '" + tmp_A + "' and '" + tmp_B + "'";
		
		Cursor cur = db.query("expense_tb",
			    new String[]{ "SUM(expense)" },
			    showMonth, // WHERE句
			    null, // WHERE句の引数配列で指定した値
			    null,
			    null,
			    null); 
		cur.moveToFirst();
		sumExpense = cur.getInt(0);
		cur.close();
		return sumExpense;
	}
	/**
	 * 条件に合う支出記録の総和をとる
	 * @param db データベース
	 * @param monthYear 該当月のWHERE句
	 */
	public int getExpenseSum(SQLiteDatabase db,String monthYear)
	{
		// monthYear is a full WHERE clause, not a month value, and null sums the whole table; an
		// aggregate without GROUP BY always returns one row, so moveToFirst has a row.
		Cursor c = db.query(expenseTable,
				    new String[]{ "SUM(expense)" },
				    monthYear, // WHERE句
				    null, // WHERE句の引数配列で指定した値
				    null,
				    null,
				    null);
		
		int temp;
		c.moveToFirst();
		temp = c.getInt(0);
		c.close();
		return temp;
	}/**
	 * 支出記録をカテゴリ付きで取得する。条件が空の場合は今月分
	 */
	public Cursor queryExpenses(Context context, SQLiteDatabase db, String monthFilter, String orderBy){
		String selectionPrice;
		
		// monthFilter must not be null, since equals is called on it; an empty string falls back
		// to the AppUtils current-month condition.
		if(monthFilter.equals("")){
			selectionPrice = AppUtils.getCurrentMonthRange(context); //今月
		}else{
			selectionPrice = monthFilter;
		}
		//join SQL
		selectionPrice += " and A.category_expense_id = B.category_expense_id";

	// Column order differs from getExpenseJoined (date before memo, no uid), which matters to
	// callers reading by index.
	return db.query(
	    expenseTable + " as A, category_expense_tb as B",
	    new String[]{ "A.expense_id", "B.category", "A.expense", "A.date", "A.memo", "A.category_expense_id", "A.picture", "A.ocr_data" },
	    selectionPrice, // WHERE句
	    null, // WHERE句の引数配列で指定した値
	    null,
	    null,
	    orderBy);
	}
}
