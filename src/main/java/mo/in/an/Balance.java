/*
 * Shows one accounting month as a calendar grid of six rows by seven days, with each day's income
 * and expense sums, plus a summary panel of carried-over amount, income, expense, their difference
 * and balance. A "start_day" preference other than "01" shifts the month to run from that day
 * through day start_day-1 of the next month. onCreate sizes the cells, builds the grid and then
 * the summary. Month navigation and onRestart remove the rows and rebuild in the same order. The
 * grid must come first because updateSummary compares the totals gathered while building against
 * the stored balance_tb row.
 */
package mo.in.an;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.ledger.BalanceDbHelper;
import app.ledger.ExpenseDbHelper;
import app.ledger.IncomeDbHelper;
import prefs.PrefsHelper;
import app.almelin.sync.BaseActivity;
import app.calc.AppUtils;

public class Balance extends BaseActivity {

	/**
	 * The cell currently highlighted with shape_waku3. A build sets it to today's cell and each
	 * touch replaces it, so the previous cell can be reset to the plain frame.
	 */
	private View selectedCell;

	private BalanceDbHelper dbHelper ;
	private SharedPreferences prefs;
	private List dayItems = new ArrayList();

	private Calendar calendar;
	private DayTouchListener dayTouchListener;
	private Integer currentYear;
	private Integer currentMonth;

	private TextView previousMonthView;
	private TextView thisMonthDepositView;
	private TextView thisMonthPaymentView;
	private TextView moneySafeView;
	private TextView balanceView;

	private int dayWidth;
	private int cellHeight;
	private int screenWidth;

	/**
	 * Running sums of every income and expense amount read by loadDayRecords for the shown month.
	 * They are reset at the start of buildCalendar and compared by updateSummary against the
	 * stored monthly row.
	 */
	int incomeTotal = 0;
	int expenseTotal = 0;
	/**
	 * Number of TableRows added by the last build, so refreshCalendar removes exactly those rows.
	 * A full build gives 6.
	 */
	private int rowCount ;
	private int daysInMonth;
	private int selectedYear;
	private int selectedMonth;

	/**
	 * Whether toggleSitabar has currently shifted the summary view up.
	 */
	Boolean sitabarHidden = false;

	@Override
	protected void onRestart() {
		super.onRestart();
		// Rebuilds the grid and summary when returning from another screen, such as ViewDetail, so
		// changed records show.
		refreshCalendar();
	}

	// 日付セルのタッチで明細画面へ遷移
	private class DayTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			LinearLayout dayView = (LinearLayout) v;
			// Cell tags hold the day number as text, or "" for padding cells. Padding cells skip
			// navigation and only take part in the highlight handling below.
			String day = (String) dayView.getTag();
			if(!day.equals("")){
				dayView.setBackgroundResource(R.drawable.shape_waku3);
				String date = "";
				String start_day = prefs.getString("start_day", "01");
				String currentYear = String.valueOf(Balance.this.currentYear);
				String currentMonth;
				// Days at or past start_day belong to the shown calendar month, and smaller days
				// come from the next month. Example: with start_day "25" and March 2024 shown,
				// tapping "3" takes the else branch, cal2 becomes 2024-04-01, and the date is
				// "2024-04-03".
				if(start_day.equals("01") || Integer.parseInt(day) >= Integer.parseInt(start_day)){
					currentMonth = String.valueOf(Balance.this.currentMonth);
					if(currentMonth.length() == 1){
						currentMonth = "0" + currentMonth;
					}
				} else {
					int yearMonth = Integer.parseInt(start_day);
					Calendar cal2 = (Calendar) calendar.clone();
					cal2.add(Calendar.MONTH, +1);
					cal2.set(Calendar.DATE, 1);
					yearMonth = cal2.get(Calendar.YEAR);
					currentYear = String.valueOf(yearMonth);
					// %1$tm writes the Calendar's month as two digits, so April gives "04".
					currentMonth = String.format("%1$tm", cal2);
				}
				if(day.length() == 1){
					day = "0" + day;
				}
				date = currentYear + "-" + currentMonth + "-" + day;
				Intent intent = new Intent();
				intent.setClass(Balance.this, ViewDetail.class);
				intent.putExtra("date", date);
				startActivity(intent);
			}
			if(selectedCell != null){
				if(selectedCell != dayView){
					selectedCell.setBackgroundResource(R.drawable.waku);
				}
			}

			selectedCell = dayView;
			// Returning false leaves the touch event unconsumed.
			return false;
		}
	}

	// カレンダー作成
	private void buildCalendar() {

		// Totals restart here because loadDayRecords only adds to them. Without the reset, each
		// rebuild would pile onto the previous month's figures.
		incomeTotal = 0;
		expenseTotal = 0;

		String start_day = prefs.getString("start_day", "01");
		int start = 1;
		String nextYear = "";
		String nextMonth = "";
		// nextYear and nextMonth stay "" when start_day is "01". They are only parsed for days
		// below start, and no such day exists when start is 1.
		if (!start_day.equals("01")) {
			start = Integer.parseInt(start_day);

			Calendar cal = (Calendar) calendar.clone();
			cal.add(Calendar.MONTH, +1);
			cal.set(Calendar.DATE, 1);
			int yearMonth = cal.get(Calendar.YEAR);
			nextYear = String.valueOf(yearMonth);
			nextMonth = String.format("%1$tm", cal);
		}
		rowCount = 0;
		TableLayout table = (TableLayout) findViewById(R.id.calendar_table_2);

		Calendar cal = (Calendar) calendar.clone();
		// The first dated cell is day start of the shown month. DAY_OF_WEEK (Sunday = 1) gives the
		// number of blank cells before it, so a Wednesday (4) gives three blanks.
		cal.set(Calendar.DATE, start);
		selectedYear = cal.get(Calendar.YEAR);
		selectedMonth = cal.get(Calendar.MONTH) + 1;
		// 開始日の曜日を取得
		int startDay = cal.get(Calendar.DAY_OF_WEEK);
		// With a shifted start the grid still holds daysInMonth days: start..daysInMonth of this
		// month, then 1..start-1 of the next. Example: start 25 in March gives March 25..31
		// followed by April 1..24, which is 31 days.
		daysInMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		ArrayList<String> dayList = new ArrayList<String>(42);
		ArrayList<String> expenseList = new ArrayList<String>(42);
		ArrayList<String> incomeList = new ArrayList<String>(42);

		// 空セルを作成
		for (int i = 1; i < startDay; i++) {
			dayList.add("");
			expenseList.add("");
			incomeList.add("");
		}

		String month = String.valueOf(selectedMonth);
		String year = String.valueOf(selectedYear);
		if(month.length() == 1){
			month = "0" + month;
		}

		// 支出・収入記録を取得
		loadDayRecords(start, daysInMonth, year, month, dayList, expenseList, incomeList);

		// 次月の支出・収入記録を取得
		if (!start_day.equals("01")){
			loadDayRecords(1, start - 1, nextYear, nextMonth, dayList, expenseList, incomeList);
		}

		// 6行目のセルを作成
		if (dayList.size() < 42) {
			for (;dayList.size() < 42 ;) {
				dayList.add("");
				expenseList.add("");
				incomeList.add("");
			}
		}


		TableRow row = null;

		int count = 0;
		int i = 0;
		// dayList, incomeList and expenseList hold one entry per cell in the same order, so index
		// i refers to the same cell in all three.
		for (String day : dayList) {

			// 7セルごとに行を追加
			if (count % 7 == 0) {
				row = new TableRow(Balance.this);
				table.addView(row);
				rowCount++;
			}


			LinearLayout dayView = new LinearLayout(Balance.this);
			dayView.setOrientation(LinearLayout.VERTICAL);
			dayView.setPadding(4, 0, 4, 1);
			dayView.setBackgroundResource(R.drawable.waku);
			dayView.setOnTouchListener(dayTouchListener);
			dayView.setTag(day);

			TextView dateCell = new TextView(Balance.this);
			dateCell.setWidth(dayWidth);
			dateCell.setHeight(cellHeight/3);
			dateCell.setGravity(Gravity.CENTER);
			dateCell.setTextSize(16);
			dateCell.setTypeface(Typeface.DEFAULT_BOLD);
			dateCell.setText(day);
			dateCell.setTextColor(Color.BLACK);
			dayView.addView(dateCell);

			// A day below start is in the next month
			if(!day.equals("") && (Integer.parseInt(day) < start
					? AppUtils.isToday(Integer.parseInt(nextYear), Integer.parseInt(nextMonth), Integer.parseInt(day))
					: AppUtils.isToday(selectedYear,selectedMonth,Integer.parseInt(day)))){
				// Today's cell starts highlighted and becomes selectedCell, so touching another
				// cell restores its plain frame.
				dayView.setBackgroundResource(R.drawable.shape_waku3);
				selectedCell = dayView;
			}

			Object incomeObj = incomeList.get(i);
			if(incomeObj != null){
				String tmp_obj =  (String) incomeObj;
				// Entries are amounts joined with a trailing comma: "1500,2000," sums to 3500. A
				// day with no records holds "", which sums to 0, and formatAmount(0, 0) then shows
				// a blank line.
				String[] tmp = tmp_obj.split(",");
				int incomeSum = 0;
				for (int j = 0;j < tmp.length;j++) {
					if(!tmp[j].equals("")){
						incomeSum += Integer.parseInt(tmp[j]);
					}
				}
				// The date, income and expense each take a third of cellHeight, stacked in that
				// order.
				TextView txt = new TextView(Balance.this);
				txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
				txt.setText(formatAmount(0, incomeSum));
				txt.setWidth(dayWidth);
				txt.setHeight(cellHeight/3);
				txt.setTextColor(getResources().getColor(R.color.blue));
				txt.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
				dayView.addView(txt);
			}

			Object expenseObj = expenseList.get(i);
			if(expenseObj != null){
				String tmp_obj =  (String) expenseObj;
				String[] tmp = tmp_obj.split(",");
				int expenseSum = 0;
				for (int j = 0;j < tmp.length;j++) {
					if(!tmp[j].equals("")){
						expenseSum += Integer.parseInt(tmp[j]);
					}
				}
				TextView txt = new TextView(Balance.this);
				txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
				txt.setText(formatAmount(0, expenseSum));
				txt.setWidth(dayWidth);
				txt.setHeight(cellHeight/3);
				txt.setTextColor(getResources().getColor(R.color.tomato));
				txt.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
				dayView.addView(txt);
			}

			row.addView(dayView, dayWidth, cellHeight);

			count++;
			i++;
		}
	}

	// 画面サイズに応じた縦横のサイズ計算
	private void computeSizes() {
		// Example: a width of 1080 px gives dayWidth 154 and cellHeight 174. Every cell and
		// weekday label uses these values, so this must run before setWeekdayLabels and
		// buildCalendar.
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		dayWidth = screenWidth / 7;
		cellHeight = dayWidth + 20;
	}

	private void initCalendar() {

		computeSizes();
		updateYearMonthLabels();
		setWeekdayLabels();
		buildCalendar();
	}

	// 画面更新
	private void refreshCalendar(){
		TableLayout table = (TableLayout)findViewById(R.id.calendar_table_2);
		// Removing rowCount rows from index 0 clears the previous grid before the new rows are
		// appended.
		table.removeViews(0, rowCount);
		updateYearMonthLabels();
		buildCalendar();
		// updateSummary must follow buildCalendar, because it compares against the totals that
		// build has just gathered.
		updateSummary();
	}
	// 曜日ラベル（表の上のところ）サイズ調整
	private void setWeekdayLabels(){
		// Weekday labels get the same width as the day cells so the columns line up. Saturday and
		// Sunday are drawn black and the others white.
		TextView monLabel =(TextView)findViewById(R.id.monday_label);
		monLabel.setWidth(dayWidth);
		monLabel.setTextColor(Color.WHITE);
		TextView tueLabel = (TextView)findViewById(R.id.tuesday_label);
		tueLabel.setWidth(dayWidth);
		tueLabel.setTextColor(Color.WHITE);
		TextView wedLabel = (TextView)findViewById(R.id.wednesday_label);
		wedLabel.setWidth(dayWidth);
		wedLabel.setTextColor(Color.WHITE);
		TextView thuLabel = (TextView)findViewById(R.id.thursday_label);
		thuLabel.setWidth(dayWidth);
		thuLabel.setTextColor(Color.WHITE);
		TextView friLabel = (TextView)findViewById(R.id.friday_label);
		friLabel.setWidth(dayWidth);
		friLabel.setTextColor(Color.WHITE);
		TextView satLabel = (TextView)findViewById(R.id.saturday_label);
		satLabel.setWidth(dayWidth);
		satLabel.setTextColor(Color.BLACK);
		TextView sunLabel = (TextView)findViewById(R.id.sunday_label);
		sunLabel.setWidth(dayWidth);
		sunLabel.setTextColor(Color.BLACK);
	}

	// 月表示を更新
	private void updateYearMonthLabels() {
		// currentYear and currentMonth (1-based) are read by the touch listener and updateSummary,
		// so they must be refreshed before either of those runs.
		currentYear = calendar.get(Calendar.YEAR);
		currentMonth = calendar.get(Calendar.MONTH)+1;
		TextView year = (TextView) findViewById(R.id.year);
		TextView month = (TextView) findViewById(R.id.month);
		year.setText(String.valueOf(currentYear));
		month.setText(String.valueOf(currentMonth));
	}

	// サイタバ表示
	public void toggleSitabar() {
		View sitabar = findViewById(R.id.sitabar);
		if(!sitabarHidden){
			RelativeLayout.LayoutParams parms = (RelativeLayout.LayoutParams) sitabar.getLayoutParams();
			// cellHeight equals dayWidth + 20, so this lifts the view by two cell heights, for
			// example -348 px when dayWidth is 154. Setting the margin to 0 restores it.
			parms.topMargin = -2 * (dayWidth + 20);
			sitabar.setLayoutParams(parms);
			sitabarHidden = true;
		}else{
			RelativeLayout.LayoutParams parms = (RelativeLayout.LayoutParams) sitabar.getLayoutParams();
			parms.topMargin = 0;
			sitabar.setLayoutParams(parms);
			sitabarHidden = false;
		}
		sitabar.invalidate();
	}

	/**
	 * Reads the balance_tb row for a year_month such as "202403" and returns {income, expense,
	 * balance, rest}. If several rows match, the last one read wins, and with no row all three
	 * stored values stay 0. Each call opens and closes its own helpers.
	 */
	public int[] getMonthTotals(String monthRange) {
		String condition = "year_month =" + monthRange;
		dbHelper = new BalanceDbHelper(Balance.this);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String[] columns={"income", "expense", "balance"};
		Cursor cur =db.query("balance_tb",columns, condition, null, null, null, null);
		cur.moveToFirst();

		int monthIncome = 0;
		int monthExpense = 0;
		int monthBalance = 0;
		while (!cur.isAfterLast()) {
			monthIncome = cur.getInt(0);
			monthExpense =  cur.getInt(1);
			monthBalance =  cur.getInt(2);
			cur.moveToNext();
		}
		cur.close();
		dbHelper.close();

		String start_day = PrefsHelper.getPreferences(this).getString("start_day","01");
		int rest = 0;
		// rest is taken before the adjustments are added to income and expense. The stored row
		// holds the calendar month, so the displayed totals get the change between next month's
		// and this month's days 1..start_day-1, while rest gets next month's days 1..start_day-1.
		rest = monthIncome - monthExpense + monthBalance;
		if(!start_day.equals("01")){
			IncomeDbHelper incomeDbHelper = new IncomeDbHelper(Balance.this);
			SQLiteDatabase incomeDb = incomeDbHelper.getWritableDatabase();
			int nextIncome = incomeDbHelper.getMonthlyIncomeTotal(incomeDb, monthRange, start_day);
			int incomeChange = incomeDbHelper.getMonthlyIncomeChange(incomeDbHelper.getWritableDatabase(), monthRange, start_day);
			incomeDbHelper.close();
			monthIncome += incomeChange;

			ExpenseDbHelper expenseDbHelper = new ExpenseDbHelper(Balance.this);
			SQLiteDatabase expenseDb = expenseDbHelper.getWritableDatabase();
			int nextExpense = expenseDbHelper.getMonthlyExpenseTotal(expenseDb, monthRange, start_day);
			int expenseChange = expenseDbHelper.getMonthlyExpenseChange(expenseDb, monthRange, start_day);
			expenseDbHelper.close();
			monthExpense += expenseChange;

			rest = rest + nextIncome - nextExpense;
		}

		// Index 2 is the stored balance column as read, and index 3 is rest as computed above.
		// updateSummary shows index 2 as the carried-over amount and index 3 as the balance.
		int monthTotal[] = {monthIncome, monthExpense, monthBalance, rest};
		return monthTotal;
	}


	/**
	 * For each day from start to end inclusive, appends the day number to dayList and one entry to
	 * each of expenseList and incomeList, keeping all three aligned. Amounts for date
	 * 'year-month-dd' are joined with commas and also added to expenseTotal and incomeTotal. Both
	 * income_tb and expense_tb are queried through the database opened by ExpenseDbHelper. If end
	 * is below start, nothing is added.
	 */
	public void loadDayRecords(int start, int end, String year, String month, ArrayList<String> dayList, ArrayList<String> expenseList, ArrayList<String> incomeList) {

		ExpenseDbHelper expenseDbHelper = new ExpenseDbHelper(Balance.this);
		SQLiteDatabase expenseDb = expenseDbHelper.getWritableDatabase();

		for (int i=start; i<=end;i++) {
			dayList.add(String.valueOf(i));
			String day = String.valueOf(i);
			// The day is zero-padded so the condition matches stored dates such as "2024-03-05".
			if(day.length()== 1){
				day = "0" + day;
			}
			String condition = "date= '" + year + "-" + month + "-" + day + "'";

			String[] columns={"expense"};
			Cursor expenseCur = null;
			Cursor incomeCur = null;
			// 支出の取得に失敗した場合は収入を取得しない
			try{
			expenseCur =expenseDb.query(
					"expense_tb",
					columns, condition, null, null, null, null,null);


			columns= new String[]{"income"};
			incomeCur = expenseDb.query(
					"income_tb",
					columns, condition, null, null, null, null,null);
			}catch(Exception e){}

			StringBuffer expenseRecord = new StringBuffer();
			while (expenseCur.moveToNext()) {
				expenseRecord.append(expenseCur.getString(0) + ",");
				expenseTotal += expenseCur.getInt(0);
			}
			expenseList.add(expenseRecord.toString());
			expenseCur.close();
			StringBuffer incomeRecord = new StringBuffer();
			while (incomeCur.moveToNext()) {
				incomeRecord.append(incomeCur.getString(0) + ",");
				incomeTotal += incomeCur.getInt(0);
			}
			incomeList.add(incomeRecord.toString());
			incomeCur.close();
		}

		expenseDbHelper.close();
	}

	/**
	 * Amounts are stored in hundredths and shown divided by 100, so 12300 gives "123" and 12345
	 * gives "123.45". State 0, used in calendar cells, shows zero as blank, and any other state
	 * shows "0".
	 */
	public String formatAmount(int state, int amount) {
		String amountStr = "";

		if (amount == 0) {
			amountStr = (state == 0) ? "" : "0";
		}
		else {
			float yen = (float) amount/100;

			if (yen == (int)yen) {
				amountStr = String.format("%d", (int)yen);
			}
			else {
				amountStr = String.format("%s", yen);
			}
		}
		return amountStr;

	}

	/**
	 * Shows the summary for currentYear/currentMonth. With start_day "01" the stored row is used
	 * as read. Otherwise the carried-over amount is the previous month's rest, income and expense
	 * come from this month's adjusted totals, and balance = income - expense + carry. Example: a
	 * previous rest of 5000 with income 30000 and expense 12000 gives 23000, shown as "230".
	 */
	public void updateSummary(){
		String year = String.valueOf(currentYear);
		String month = String.format("%1$02d", currentMonth);
		String monthRange = year + month;
		int monthTotal [];
		String start_day = PrefsHelper.getPreferences(this).getString("start_day",
				"01");

		if(start_day.equals("01")){
			monthTotal = getMonthTotals(monthRange);
		}else{
			monthTotal = new int[4];
			int prevMonthTotal[];
			int thisMonthTotal[];
			int monthRest = 0;

			Calendar before = Calendar.getInstance();
			// Sets the first of the shown month and steps back one month, so January 2024 gives
			// "202312".
			before.set(Integer.valueOf(monthRange.substring(0, 4)), Integer
					.valueOf(monthRange.substring(4, 6)) - 1, 1);
			before.add(Calendar.MONTH, -1); // 前月
			String monthBefore = before.get(Calendar.YEAR)
					+ String.format("%1$tm", before);

			prevMonthTotal = getMonthTotals(monthBefore);

			thisMonthTotal = getMonthTotals(monthRange);
			int totalIncome = thisMonthTotal[0];
			int totalExpense =  thisMonthTotal[1];
			monthRest = prevMonthTotal[3]; // 引継ぎ金
			monthTotal[0] = totalIncome;
			monthTotal[1] = totalExpense;
			monthTotal[2] = monthRest;
			monthTotal[3] = totalIncome - totalExpense + monthRest;
		}

		// Income minus expense for the month, drawn in tomato when negative.
		int moneySafe = monthTotal[0] - monthTotal[1];

		//　残高表（右側)
		previousMonthView.setText(formatAmount(1, monthTotal[2]));
		thisMonthDepositView.setText(formatAmount(1, monthTotal[0]));
		thisMonthPaymentView.setText(formatAmount(1, monthTotal[1]));
		moneySafeView.setText(formatAmount(1, moneySafe));
		balanceView.setText(formatAmount(1, monthTotal[3]));

		// 金額は負になる場合、赤で表示
		if(moneySafe < 0){
			moneySafeView.setTextColor(getResources().getColor(R.color.tomato));
		}else{
			moneySafeView.setTextColor(getResources().getColor(R.color.blue));
		}
		if(monthTotal[3] < 0){
			balanceView.setTextColor(getResources().getColor(R.color.tomato));
		}else{
			balanceView.setTextColor(getResources().getColor(R.color.blue));
		}

		// When the per-day totals from buildCalendar differ from the stored row, the differing
		// column is recomputed from the ledgers and written back, and then updateBalances runs.
		// updateSummary then calls itself to show the rewritten figures and repeats the rewrite
		// while they still differ.
		if((incomeTotal != monthTotal[0] || expenseTotal != monthTotal[1])){
			if(incomeTotal != monthTotal[0]){
				IncomeDbHelper incomeDbHelper = new IncomeDbHelper(Balance.this);
				SQLiteDatabase incomeDb = incomeDbHelper.getWritableDatabase();
				// The row holds the calendar month: the start_day range minus the change of days 1..start_day-1.
				int monthIncome = incomeDbHelper.getIncomeSum(incomeDb, AppUtils.getMonthRange(Balance.this, monthRange)) - incomeDbHelper.getMonthlyIncomeChange(incomeDb, monthRange, start_day);
				incomeDbHelper.close();

				dbHelper = new BalanceDbHelper(Balance.this);
				String condition = "year_month =" + monthRange;

				String sql;
				try{
					sql = "update balance_tb set income = " + monthIncome + " where " + condition + ";" ;
					SQLiteDatabase db = dbHelper.getWritableDatabase();
					db.execSQL(sql);
				}catch(Exception e){}
				dbHelper.close();
			}
			if(expenseTotal != monthTotal[1]){
				ExpenseDbHelper expenseDbHelper = new ExpenseDbHelper(Balance.this);
				SQLiteDatabase expenseDb = expenseDbHelper.getWritableDatabase();
				// Derived like income: the range sum minus the change for days 1..start_day-1.
				int monthExpense = expenseDbHelper.getExpenseSum(expenseDb, AppUtils.getMonthRange(Balance.this, monthRange)) - expenseDbHelper.getMonthlyExpenseChange(expenseDb, monthRange, start_day);
				expenseDbHelper.close();

				dbHelper = new BalanceDbHelper(Balance.this);
				String condition = "year_month =" + monthRange;

				String sql;
				try{
					sql = "update balance_tb set expense = " + monthExpense + " where " + condition + ";" ;
					SQLiteDatabase db = dbHelper.getWritableDatabase();
					db.execSQL(sql);
				}catch(Exception e){}
				dbHelper.close();
			}
			dbHelper = new BalanceDbHelper(Balance.this);
			dbHelper.updateBalances();
			dbHelper.close();

			updateSummary();
		}
	}
	/**
	 * The negative button stores IS_SHOW_HINT2 as false, so onStart stops showing this dialog,
	 * while OK only dismisses it.
	 */
	public void showHintDialog(){
		// ダイアログ生成
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle(getString(R.string.hint));
		alertDialog.setMessage(getString(R.string.hint2));
		alertDialog.setNegativeButton(getString(R.string.noshow_nexttime), new DialogInterface.OnClickListener() {
	    	public void onClick(DialogInterface dialog, int which) {
	    		dialog.cancel();

	    		SharedPreferences.Editor editor = prefs.edit();
	    		editor.putBoolean("IS_SHOW_HINT2", false);
	    		editor.commit();
	        }
	    });
		alertDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,  int whichButton) {
				dialog.cancel();
			}
		});
		alertDialog.show();
	}
	public void goNext(View v){
		// Only the year and month matter afterwards, since buildCalendar resets the day to start.
		// refreshCalendar then relabels and rebuilds.
		calendar.add(Calendar.MONTH, 1);
		refreshCalendar();
	}

	public void goPre(View v){
		calendar.add(Calendar.MONTH, -1);
		refreshCalendar();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_balance);



		// Toolbar 設定
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(getString(R.string.buttom_name_balance));
		toolbar.setTitleTextColor(getResources().getColor(R.color.text_icons));
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// prefs and the five summary views must be set before initCalendar and updateSummary,
		// which both read them.
		prefs = PrefsHelper.getPreferences(this);

		calendar = Calendar.getInstance();
		dayTouchListener = new DayTouchListener();

		previousMonthView =(TextView)findViewById(R.id.previous_month_transfer);
		thisMonthDepositView = (TextView)findViewById(R.id.this_month_deposit);
		thisMonthPaymentView = (TextView)findViewById(R.id.this_month_payment);
		moneySafeView = (TextView)findViewById(R.id.money_safe_text);
		balanceView = (TextView) findViewById(R.id.balance);


		// 残高欄クリックでサイタバ切替
		LinearLayout balanceLL = (LinearLayout) findViewById(R.id.balanceLL);
		balanceLL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toggleSitabar();
			}
		});

		// The grid is built before the summary, for the same reason as in refreshCalendar.
		initCalendar();
		updateSummary();

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onStart() {
		super.onStart();

		// The flag defaults to true, so the hint appears on each start until the "don't show next
		// time" button is chosen.
		if (prefs.getBoolean("IS_SHOW_HINT2", true)) {

			showHintDialog();

		}

	}
}
