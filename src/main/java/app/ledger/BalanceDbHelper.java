/*
 * Maintains balance_tb in money_note.db, which the other helpers here also open. balance_tb holds
 * one row per year-month with income, expense and a carried-forward balance. updateBalances is the
 * main entry. It seeds the current month when the table is empty; otherwise it calls
 * removeDuplicateBalances and derives a month range from the earliest and latest dates in
 * income_tb and expense_tb. It then walks that range in ascending order, calling ensureMonthRow
 * for each month and writing a balance computed from the previous month's row. The sum methods
 * return one-row cursors that callers must close.
 */
package app.ledger;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Arrays;
import java.util.Calendar;

public class BalanceDbHelper extends SQLiteOpenHelper {
	/**
	 * Kept equal to the version in the other helpers that open money_note.db, since
	 * SQLiteOpenHelper compares it with the version stored in that file.
	 */
	private static int DB_VERSION = 3;
	
	private String balanceTable = "balance_tb";
	
	/**
	 * onCreate is empty, so balance_tb has to exist already; MainDbHelper.onCreate creates it when
	 * that helper is the first to open a new file.
	 */
	public BalanceDbHelper(Context context) {
		super(context, "money_note.db", null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase arg0, int arg1, int arg2) {

	}
	
	/**
	 * Reads every row without filter or order; any query error is caught and null returned, so
	 * callers must check for null.
	 */
	public Cursor getBalanceCursor(SQLiteDatabase db){
		Cursor cur = null;
		try{
			cur = db.query(balanceTable,
			    new String[]{ "income", "expense", "balance", "year_month"},
			    null, // WHERE句
			    null, // WHERE句の引数配列で指定した値
			    null,
			    null,
			    null); 
		}catch(Exception e){
		}
		return cur;
	}
	
	/**
	 * For each year_month that appears more than once, removes zero rows first, then all but the
	 * lowest balance_id.
	 */
	public void removeDuplicateBalances(){
		SQLiteDatabase db = getWritableDatabase();
		Cursor cur = db.rawQuery("select year_month from balance_tb  group by year_month having count(year_month) > 1", null);
		cur.moveToFirst();
		while (!cur.isAfterLast()) {
			// Within a duplicated month, rows with zero income or zero expense are deleted first;
			// if every row of that month matches, the month ends with no row.
			db.delete(balanceTable, "year_month = ? and (income = 0 or expense = 0)", new String[]{cur.getString(0)});
			//年月が被っていたら新しいほうを削除
			Cursor cur2 = db.query(balanceTable, new String[]{ "balance_id"}, 
					"year_month = ?", //WHERE句
					new String[]{cur.getString(0)}, 
					null, null, "balance_id desc" //ORDER BY句
				);
			
			// Rows come newest id first, so deleting count-1 from the top keeps the lowest id,
			// e.g. ids 12, 9, 5 leave 5.
			if(cur2.getCount() > 1){
				cur2.moveToFirst();
				
				for(int a = 0; a < cur2.getCount() - 1; a++){
					db.delete(balanceTable, "balance_id = ?", new String[]{cur2.getString(0)});
					cur2.moveToNext();
				}
			}
			cur2.close();
			cur.moveToNext();
		}
		cur.close();
	}
	
	/**
	 * The column text is spliced into SUM(...), so it must be a column or expression of
	 * balance_tb; an empty table gives one row holding NULL.
	 */
	public Cursor sumColumn(String column) {
		SQLiteDatabase db = getWritableDatabase();
		return db.query(
		    balanceTable,
		    new String[]{ "SUM("+column+")" },
		    null, // WHERE句
		    null, // WHERE句の引数配列で指定した値
		    null,
		    null,
		    null);
	}
	
	/**
	 * 月次集計
	 */
	public Cursor sumColumnByMonth(String column, String yearMonth) {
		SQLiteDatabase db = getWritableDatabase();
		// The trailing % makes a prefix match: 202403 matches only that month, while 2024 matches
		// every month of that year.
		String s = yearMonth + "%";
		return db.query(
		    balanceTable,
		    new String[]{ "SUM("+column+")" },
		    "year_month LIKE ?", // WHERE句
		    new String[]{ s }, // WHERE句の引数配列で指定した値
		    null,
		    null,
		    null);
	}
	/**
	 * 指定した年月（yyyy-mm）のレコードが balance_tb にない場合、そのレコードを作成する。UPDATEは行なわない。
	 * 引数がnullの場合は、当月のレコードを作成する。
	 */
	public void ensureMonthRow(String ym){
		SQLiteDatabase db = getWritableDatabase();
		String[] ymArray = {};
		int thisMonthCount = 0;
		
		// With null, the current month is inserted without checking for an existing row;
		// updateBalances passes null only after finding the table empty.
		if(ym == null){
			Calendar cal = Calendar.getInstance();
			ymArray = new String[]{String.valueOf(cal.get(Calendar.YEAR)), String.format("%1$tm", cal)};
		}else{
			// Expects yyyy-mm, e.g. 2024-03 splits into 2024 and 03; input without a hyphen makes
			// ymArray[1] throw.
			ymArray = ym.split("-");
			
			// Spliced unquoted, so year_month is compared with a number such as 202403.
			Cursor thisMonth = db.query(
						balanceTable,
						new String[]{ "*" },
						"year_month =" + ymArray[0] + ymArray[1],
						null, // WHERE句の引数配列で指定した値
						null,
						null,
						null);
			thisMonthCount =  thisMonth.getCount();
			thisMonth.close();
		}
		
		if(thisMonthCount == 0){
			ContentValues values = new ContentValues();
			values.put("income", "0");
			values.put("expense", "0");
			values.put("balance", "0");
			values.put("year_month", ymArray[0] + ymArray[1]);
			db.insert(balanceTable, "income,expense,balance,year_month", values);
		}
	}
	/**
	 * 月次残高の更新
	 * 
	 * 動き: 
	 * 1. balance_tb にレコードがない場合、当月のレコードを作成して終了する
	 * 2. 重複した年月のレコードを削除する
	 * 3. income_tbとexpense_tbの日付のMIN/MAXを比較し、最小月から最大月までの月をループする
	 * 4. 該当月のbalance_tbレコードがなければINSERTし、前月の収入・支出・残高をもとに当月の残高を更新する
	 */
	public void updateBalances()
	{
		SQLiteDatabase db = getWritableDatabase();
		/*
		 *　1. 残高のレコードがない場合は当月の空レコードを挿入して、処理を終える
		 */
		Cursor cursor_balance = db.query(
									balanceTable,
									new String[]{ "*" },
									null,
									null,
									null,null,null);
		int balanceCount = cursor_balance.getCount();
		cursor_balance.close();
		if(balanceCount == 0)
		{
			ensureMonthRow(null); //引数null  当月のinsertのみ
			return; //終了
		}
		
		// Removing duplicates first means each month is read from and written to a single row
		// below.
		removeDuplicateBalances(); //重複月の削除

		String minIncome = "";
		String minExpense = "";
		String maxIncome = "";
		String maxExpense = "";
		String maxMonth = "";
		String minMonth = "";
		/*
		 * 3. 最大日付・最小日付(Income.Expense)を取得する。レコードがない場合は当月1日とする
		 */
		Calendar cal = Calendar.getInstance();
		// Each bound defaults to the first of the current month, so an empty income_tb or
		// expense_tb pulls the current month into the range.
		minIncome = String.valueOf(cal.get(Calendar.YEAR)) + "-" + String.format("%1$tm", cal) + "-01";
		minExpense = String.valueOf(cal.get(Calendar.YEAR)) + "-" + String.format("%1$tm", cal) + "-01";
		maxIncome = String.valueOf(cal.get(Calendar.YEAR)) + "-" + String.format("%1$tm", cal) + "-01";
		maxExpense = String.valueOf(cal.get(Calendar.YEAR)) + "-" + String.format("%1$tm", cal) + "-01";
		
		//max
		Cursor cursor = db.query("income_tb", new String[]{"MAX(date)"}, null,null,null,null,null);
		if(cursor!=null){
			cursor.moveToFirst();
			// MAX or MIN over an empty table yields one NULL row, which leaves the default in
			// place.
			if(cursor.getString(0) != null)maxIncome = cursor.getString(0);
			cursor.close();
		}
		cursor = db.query("expense_tb", new String[]{"MAX(date)"}, null,null,null,null,null);
		if(cursor!=null){
			cursor.moveToFirst();
			if(cursor.getString(0) != null)maxExpense = cursor.getString(0);
			cursor.close();
		}
		//min
		cursor = db.query("income_tb", new String[]{"MIN(date)"}, null,null,null,null,null);
		if(cursor!=null){
			cursor.moveToFirst();
			if(cursor.getString(0) != null)minIncome = cursor.getString(0);
			cursor.close();
		}
		cursor = db.query("expense_tb", new String[]{"MIN(date)"}, null,null,null,null,null);
		if(cursor!=null){
			cursor.moveToFirst();
			if(cursor.getString(0) != null)minExpense = cursor.getString(0);
			cursor.close();
		}
		
		int[] testInt = new int[4];
		// Dates are expected as yyyy-mm-dd; stripping hyphens gives an eight-digit int such as
		// 20240315 that orders like the date.
		minIncome = minIncome.replaceAll("-", ""); //ここでハイフンを取る
		maxIncome = maxIncome.replaceAll("-", "");
		minExpense = minExpense.replaceAll("-", "");
		maxExpense = maxExpense.replaceAll("-", "");
		
		testInt[0] = Integer.valueOf(maxIncome); 
		testInt[1] = Integer.valueOf(maxExpense);
		testInt[2] = Integer.valueOf(minIncome);
		testInt[3] = Integer.valueOf(minExpense);
		Arrays.sort(testInt); //配列の内容を並び替え
		
		// After the sort, index 3 is the latest date; its first six digits give the last month,
		// e.g. 202403.
		maxMonth = String.valueOf(testInt[3]).substring(0, 6); //最大月
		
		minMonth = String.valueOf(testInt[0]);
		// The earliest date, e.g. 20231105, becomes 2023-11-01, giving minYear 2023 and minMm 11.
		minMonth = minMonth.substring(0, 4) + "-" + minMonth.substring(4, 6) + "-01"; //最小月
		int minYear = Integer.valueOf(minMonth.substring(0, 4));
		int minMm = Integer.valueOf(minMonth.substring(5, 7));
		
		/*
		 * 4. 月別残高更新
		 */
		int ii = 0;
		// Each pass adds ii months to the start, so Calendar rolls the year (2023-11 plus 2 is
		// 202401); the loop stops at the first month past maxMonth.
		do{
			cal = Calendar.getInstance();
			cal.set(minYear, minMm - 1, 1); //月は、0-11で指定するため、１引く
			cal.add(Calendar.MONTH, ii);
			String nowIm = String.valueOf(cal.get(Calendar.YEAR)) + String.format("%1$tm", cal);
			
			if(Integer.parseInt(nowIm) > Integer.parseInt(maxMonth)) break; //一番新しい月を超えたら終了
			
			// 前月の収入・支出・残高を取得する
				Calendar prevCal = Calendar.getInstance();
				prevCal.set(minYear, minMm - 1, 1); //月は、0-11で指定するため、１引く
				// ii - 1 is the previous month; on the first pass it lies before the range,
				// usually has no row, and gives a balance of 0.
				prevCal.add(Calendar.MONTH,ii-1);
				String nowIm2 = String.valueOf(prevCal.get(Calendar.YEAR)) + String.format("%1$tm", prevCal);
			
				Cursor cursor_test = db.query(
									balanceTable,
									new String[]{ "income,expense,balance"},
									"year_month ="+nowIm2, //その月(nowIm2)だけを取得し
									null,
									null,
									null,
									null);
			
				int income = 0;
				int expense = 0;
				int balance = 0;
			
				cursor_test.moveToFirst();
				// With several rows, the last row read wins; with none, all three stay 0.
				while (!cursor_test.isAfterLast()) {
					income = cursor_test.getInt(0);
					expense = cursor_test.getInt(1);
					balance = cursor_test.getInt(2);
					cursor_test.moveToNext();
				}
				cursor_test.close();
			    ensureMonthRow(String.valueOf(cal.get(Calendar.YEAR)) +"-"+ String.format("%1$tm",cal));
				
			    String where = "year_month =" + nowIm;
			    // Previous income 300, expense 120 and balance 1000 give 1180. Months run in
			    // order, so the previous balance was already rewritten on the prior pass. Income
			    // and expense columns are not changed here.
			    int newBalance = income - expense + balance; //nowIm2の値
			    
			    try{
			    	// A failed update is ignored and the loop moves on to the next month.
			    	db.execSQL("update balance_tb set balance = " + newBalance + " where "+where+";");
			    }catch(Exception e){
			    	
			    }
			ii++;
		}while(true);
	}
}
