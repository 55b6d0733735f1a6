/*
 * Reads and deletes income_tb rows in money_note.db and sums income over date windows or
 * caller-supplied WHERE clauses. Listings join category_income_tb and come back as open cursors
 * for the caller to close. The window methods read year and month from the first six characters of
 * a yyyymm string. They compare yyyy-mm-dd text dates from the 1st up to the day before a given
 * limit.
 */
package app.ledger;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Calendar;

import app.calc.AppUtils;

public class IncomeDbHelper extends SQLiteOpenHelper{
	private static int DB_VERSION = 3;
	
	private String incomeTable = "income_tb";
	
	public IncomeDbHelper(Context context) {
		super(context, "money_note.db", null, DB_VERSION);
	}
	
	// レコードの削除
	public void deleteIncome(SQLiteDatabase db, String id){
		// income_id aliases rowid as an INTEGER PRIMARY KEY; id is spliced in as numeric text.
		db.delete(incomeTable, "rowid=" + id, null);
	}
	@Override
	public void onCreate(SQLiteDatabase arg0) {
	}
	// テーブルのバージョンが上がった際の処理
	@Override
	public void onUpgrade(SQLiteDatabase arg0, int arg1, int arg2){

	}

	/**
	 * Only incomes whose category id matches a category_income_tb row are returned, sorted by
	 * date; the picture, uid and ocr_data columns must already have been added by MainDbHelper.
	 */
	public Cursor getIncomeJoined(SQLiteDatabase db) {
		return db.query(
				"income_tb as A, category_income_tb as B",
				new String[] { "A.income_id", "B.category", "A.income", "A.memo", "A.date", "A.category_income_id", "A.picture", "A.uid", "A.ocr_data" },
				"  A.category_income_id = B.category_income_id", // WHERE句
				null, // WHERE句の引数配列で指定した値
				null, null, "date");
	}
	
	// 当月と翌月の、1日～(dayLimit - 1)日の収入合計の差を返す
	public int getMonthlyIncomeChange(SQLiteDatabase db, String pm, String dayLimit){
		String dayLi = null;
	
		int yearA = 0;
		int monthA = 0;
		
		Calendar cal;
		
		yearA = Integer.valueOf(pm.substring(0, 4));
		monthA = Integer.valueOf(pm.substring(4, 6));
		
		// A limit of 10 becomes 09, so each window covers days 01 through 09; a limit of 1 gives
		// 00 and an empty window.
		dayLimit = String.valueOf(Integer.parseInt(dayLimit) - 1);
		dayLi = String.format("%1$02d", Integer.parseInt(dayLimit));
		
		cal = Calendar.getInstance();
		cal.set(yearA, monthA - 1, 1); //月は、0-11で指定するため、１引く
		String tmp_A = String.valueOf(cal.get(Calendar.YEAR)) + "-" + String.format("%1$tm", cal) + "-" + "01";
		String tmp_B = String.valueOf(cal.get(Calendar.YEAR)) + "-" + String.format("%1$tm", cal) + "-" + dayLi;
		String showMonthA = "date between '" + tmp_A + "' and '" + tmp_B + "'";

		
		// Moving one month ahead rolls the year, e.g. 202412 compares December 2024 with January
		// 2025.
		cal.add(Calendar.MONTH, 1);
		tmp_A = String.valueOf(cal.get(Calendar.YEAR)) + "-" + String.format("%1$tm", cal) + "-" + "01";
		tmp_B = String.valueOf(cal.get(Calendar.YEAR)) + "-" + String.format("%1$tm", cal) + "-" + dayLi;
		String showMonthB = "date between '" + tmp_A + "' and '" + tmp_B + "'";
			
		int sumIncomeA = 0;
		int sumIncomeB = 0;
		int diff = 0;
		
		Cursor cur = db.query("income_tb",
			    new String[]{ "SUM(income)" },
			    showMonthA, // WHERE句
			    null, // WHERE句の引数配列で指定した値
			    null,
			    null,
			    null); 
		cur.moveToFirst();
		sumIncomeA = cur.getInt(0);
		cur.close();
			
		cur = db.query("income_tb",
			    new String[]{ "SUM(income)" },
			    showMonthB, // WHERE句
			    null, // WHERE句の引数配列で指定した値
			    null,
			    null,
			    null); 
		cur.moveToFirst();
		sumIncomeB = cur.getInt(0);
		cur.close();
		
		// Next window minus this window, e.g. 300000 then 280000 gives -20000.
		diff = sumIncomeB - sumIncomeA;
		return diff;
	}
	/**
	 * Sums income only in the next month's window; monthB - monthA is always 1, so cal moves
	 * exactly one month.
	 */
	public int getMonthlyIncomeTotal(SQLiteDatabase db, String pm, String dayLimit){
		//翌月１日～　翌月の(dayLimit - 1)日
		Calendar cal;
		int yearA = 0;
		int monthA = 0;
		int monthB = 0;
		String dayLi = null;
		int sumIncom = 0;
		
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
		
		Cursor cur = db.query("income_tb",
			    new String[]{ "SUM(income)" },
			    showMonth, // WHERE句
			    null, // WHERE句の引数配列で指定した値
			    null,
			    null,
			    null); 
		cur.moveToFirst();
		sumIncom = cur.getInt(0);
		cur.close();
		return sumIncom;
	}
	/**
	 * 条件に合う収入記録の総和をとる
	 */
	public int getIncomeSum(SQLiteDatabase db, String monthYear){
		// The argument is a whole WHERE clause and null covers every row; the aggregate always
		// returns one row to read.
		Cursor c = db.query(incomeTable,
			    new String[]{ "SUM(income)" },
			    monthYear, // WHERE句
			    null, // WHERE句の引数配列で指定した値
			    null,
			    null,
			    null);
		
		int temp;
		c.moveToFirst();
		temp = c.getInt(0);
		c.close();
		
		return temp; //内容を返す
	}
	/**
	 * 収入記録をカテゴリ付きで取得する。条件が空の場合は今月分
	 */
	public Cursor queryIncomes(Context context, SQLiteDatabase db, String monthFilter, String orderBy){
		String selectionPrice;
		
		// A null monthFilter throws here; an empty one is replaced by the AppUtils current-month
		// condition.
		if(monthFilter.equals("")){
			selectionPrice = AppUtils.getCurrentMonthRange(context); //今月
		}else{
			selectionPrice = monthFilter;
		}
		//join SQL_Query
		selectionPrice += " and A.category_income_id = B.category_income_id";
		
		// Columns come in a different order than getIncomeJoined (date before memo, no uid).
		return db.query(
	    incomeTable + " as A, category_income_tb as B",
	    new String[]{ "A.income_id", "B.category", "A.income", "A.date", "A.memo", "A.category_income_id", "A.picture", "A.ocr_data" },
	    selectionPrice, // WHERE句
	    null, // WHERE句の引数配列で指定した値
	    null,
	    null,
	    orderBy);
	}
}
