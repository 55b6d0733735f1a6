/*
 * Lets the user give income or expense categories a fixed monthly amount and day, then books the
 * checked ones as real entries for the current month. loadItems splits the categories of the
 * current type into fixedItems (listed through FixedAdapter) and unfixedItems (offered in the add
 * dialog), and every change rewrites the category row and reloads. The edit, clear and add paths
 * share the fields selectedPosition, selectedCategoryId and selectedDay, which the click handlers,
 * dialogs and spinners must set before updateFixedAmount reads them. onSave reads the adapter's
 * check flags and calls saveIncome or saveExpense for each checked row, which insert the entry and
 * add its amount to the month's balance row.
 */
package mo.in.an;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.almelin.sync.BaseActivity;
import app.ledger.BalanceDbHelper;
import app.ledger.ExpenseDbHelper;
import app.ledger.IncomeDbHelper;
import app.ledger.MainDbHelper;
import prefs.PrefsHelper;
import app.calc.AppUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SetFixed extends BaseActivity {

	// 1 = income, otherwise expense
	int type = 1;
	/**
	 * Names of categories that have no fixed amount yet, kept index-aligned with unfixedItems so
	 * the add dialog's spinner positions match.
	 */
	List categoryNames;
	List fixedItems;
	List unfixedItems;

	FixedAdapter adapter;
	ListView listView;
	/**
	 * Shared selection state written by dialogs, spinners and click handlers, and read later by
	 * updateFixedAmount and the dialog code.
	 */
	String selectedCategoryId;
	String selectedCategory;
	String selectedDay;
	private String selectedItemId = "";
	private int selectedPosition = 0;
	/**
	 * Day choices for the day spinner; entry i is day i + 1, so a stored day d is shown by
	 * selecting index d - 1.
	 */
	String[] dayNumbers = { "1", "2", "3", "4", "5", "6", "7", "8", "9", "10",
			"11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "21",
			"22", "23", "24", "25", "26", "27", "28", "29", "30", "31" };

	/**
	 * Inserts one expense entry dated in the current month and adds its amount to that month's
	 * expense total in balance_tb; amount is in hundredths, as produced by the edit dialog.
	 */
	private void saveExpense(String amount, String day, String category_id) {

		//-- create the date
		Calendar mycal = Calendar.getInstance();
		String current_year = String.valueOf(mycal.get(Calendar.YEAR));
		// The month is formatted as two digits, so the date reads year-month-day, with year and
		// month also forming the four-plus-two-digit year_month key below.
		String current_month = String.format("%1$tm", mycal);

		// Clamp the day to the number of days in this month
		int daysInMonth = mycal.getActualMaximum(Calendar.DAY_OF_MONTH);
		String current_day;
		// A day past the month's end is moved to its last day, e.g. "31" in a 30-day month becomes
		// "30"; a day that is not a number throws here.
		if (daysInMonth < Integer.parseInt(day)) {
			current_day = String.valueOf(daysInMonth);
		} else {
			current_day = day;
		}

		// Pads single-digit days, e.g. "5" becomes "05", so the date keeps a fixed width.
		if (current_day.length() == 1) {
			current_day = "0" + current_day;
		}
		String date = current_year + "-" + current_month + "-" + current_day;
		//------------------------------

		// Open the expense database
		ExpenseDbHelper curExpenseDbHelper = new ExpenseDbHelper(this);
		SQLiteDatabase mExpenseDb = curExpenseDbHelper.getWritableDatabase();

		String yearMonth = current_year + current_month;

		int newMonthExpense = 0, oldMonthExpense = 0;

		String currYearCon = "year_month =" + yearMonth;

		BalanceDbHelper curBalanceDbHelper = new BalanceDbHelper(this);
		SQLiteDatabase mBalanceDb = curBalanceDbHelper.getWritableDatabase();

		String[] columns = new String[] { "income", "expense", "balance" };

		Cursor balanceCursor = mBalanceDb.query("balance_tb", columns,
				currYearCon, null, null, null, null);

		balanceCursor.moveToFirst();
		// Reads the expense column (index 1) of the month's balance row; if no row matches, the
		// old total stays 0.
		while (!balanceCursor.isAfterLast()) {
			oldMonthExpense = balanceCursor.getInt(1);
			balanceCursor.moveToNext();
		}
		balanceCursor.close();

		// Create the balance row of this month if it is missing
		if (balanceCursor.getCount() == 0) {
			curBalanceDbHelper.ensureMonthRow(date);
		}

		// The new total is the old total plus this entry, e.g. 1000 + 250 = 1250, written back to
		// the month's row.
		newMonthExpense = oldMonthExpense + Integer.parseInt(amount);

		try {
			String insertSql = "insert into expense_tb (category_expense_id,expense,memo,date,picture) values('"
					+ category_id + "','" + amount + "','','" + date + "','');";

			mExpenseDb.execSQL(insertSql);

			String expenseChangeStr = "update balance_tb set expense ="
					+ newMonthExpense + " where " + currYearCon + ";";
			mBalanceDb.execSQL(expenseChangeStr);

		} catch (Exception e) {
		}
		// Runs after both writes so the balance helper works on the new expense total.
		curBalanceDbHelper.updateBalances();
		mExpenseDb.close();
		mBalanceDb.close();
	}

	/**
	 * Income counterpart of saveExpense: inserts into income_tb and adds the amount to the income
	 * column (index 0) of the month's balance row.
	 */
	private void saveIncome(String amount, String day, String category_id) {
		// create the date
		Calendar mycal = Calendar.getInstance();
		String current_year = String.valueOf(mycal.get(Calendar.YEAR));
		String current_month = String.format("%1$tm", mycal);
		String date = current_year + "-" + current_month + "-";
		// A day past the end of the month is moved to the last day, as saveExpense does.
		day = String.valueOf(Math.min(Integer.parseInt(day), mycal.getActualMaximum(Calendar.DAY_OF_MONTH)));
		if (day.length() == 1) {
			day = "0" + day;
		}
		date = date + day;
		//------------------------------

		// Open the income database
		IncomeDbHelper curIncomeDbHelper = new IncomeDbHelper(this);
		SQLiteDatabase mIncomeDb = curIncomeDbHelper.getWritableDatabase();

		String yearMonth = current_year + current_month;

		int newMonthIncome = 0, oldMonthIncome = 0;

		String currYearCon = "year_month =" + yearMonth;

		BalanceDbHelper curBalanceDbHelper = new BalanceDbHelper(this);
		SQLiteDatabase mBalanceDb = curBalanceDbHelper.getWritableDatabase();

		String[] columns = new String[] { "income", "expense", "balance" };

		Cursor balanceCursor = mBalanceDb.query("balance_tb", columns,
				currYearCon, null, null, null, null);

		balanceCursor.moveToFirst();
		while (!balanceCursor.isAfterLast()) {
			oldMonthIncome = balanceCursor.getInt(0);
			balanceCursor.moveToNext();
		}
		balanceCursor.close();

		// Create the balance row of this month if it is missing
		if (balanceCursor.getCount() == 0) {
			curBalanceDbHelper.ensureMonthRow(null);
		}

		newMonthIncome = oldMonthIncome + Integer.parseInt(amount);

		try {
			String insertSql = "insert into income_tb (category_income_id,income,memo,date,picture) values('"
					+ category_id + "','" + amount + "','','" + date + "','');";

			mIncomeDb.execSQL(insertSql);

			String incomeChangeStr = "update balance_tb set income ="
					+ newMonthIncome + " where " + currYearCon + ";";
			mBalanceDb.execSQL(incomeChangeStr);

		} catch (Exception e) {
		}
		curBalanceDbHelper.updateBalances();
		mIncomeDb.close();
		mBalanceDb.close();
	}

	/**
	 * Reloads the categories of the current type and rebuilds the three lists, then shows the save
	 * button only when at least one fixed item exists; refreshList must follow for the list view
	 * to show the new data.
	 */
	private void loadItems() {
		MainDbHelper dbMain = new MainDbHelper(this);
		SQLiteDatabase mDB = dbMain.getWritableDatabase();
		Cursor categoryCursor = null;
		try {
			if (type == 1)
				categoryCursor = dbMain.getIncomeCategories(mDB);
			else
				categoryCursor = dbMain.getExpenseCategories(mDB);
		} catch (Exception e) {
		}
		// If no cursor could be obtained, returns without touching the lists or the save button.
		if (categoryCursor == null)
			return;
		categoryCursor.moveToFirst();

		// Lists are reused and cleared rather than replaced, so each call starts from empty.
		if (categoryNames == null)
			categoryNames = new ArrayList();
		else
			categoryNames.clear();
		if (fixedItems == null)
			fixedItems = new ArrayList();
		else
			fixedItems.clear();
		if (unfixedItems == null)
			unfixedItems = new ArrayList();
		else
			unfixedItems.clear();
		while (!categoryCursor.isAfterLast()) {
			Map item = new HashMap();
			// Cursor columns 0 to 4 are read as id, name, display order, fixed amount and day of
			// month.
			item.put("id", categoryCursor.getString(0));
			item.put("category", categoryCursor.getString(1));
			item.put("display_order", categoryCursor.getString(2));
			item.put("fixed", categoryCursor.getString(3));
			item.put("date_of_month", categoryCursor.getString(4));
			// Get the categories which are not made fixed yet.
			if (categoryCursor.getString(3) == null
					|| categoryCursor.getString(3).equals("")
					|| categoryCursor.getString(3).equals("0")) {
				categoryNames.add(categoryCursor.getString(1));
				unfixedItems.add(item);
			} else {
				fixedItems.add(item);
			}
			categoryCursor.moveToNext();
		}
		categoryCursor.close();
		mDB.close();

		// Hide the save button if there are no fixed items
		int num_fixed_items = fixedItems.size();
		View saveButton = (View) findViewById(R.id.saveBtn);
		if (num_fixed_items == 0)
			saveButton.setVisibility(View.GONE);
		else
			saveButton.setVisibility(View.VISIBLE);

	}

	/**
	 * Builds a new adapter rather than reusing the old one, because the adapter's check-flag array
	 * is sized to the list length when it is created; any earlier checks are dropped.
	 */
	private void refreshList() {
		loadItems();
		adapter = new FixedAdapter(this, fixedItems);
		listView.setAdapter(adapter);
	}

	/**
	 * Opens the add or edit dialog; add lists the unfixed categories, edit shows the category at
	 * selectedPosition by name and prefills its day and amount.
	 */
	public void showEditDialog(Boolean isAdd) {

		// Stops here with a toast when no unfixed category is left, because setupCategorySpinner
		// reads the first unfixed item.
		if (isAdd && categoryNames.size() == 0){
			Toast.makeText(this, "not found category! is category already added?", Toast.LENGTH_SHORT).show();
			return;
		}
		// Inflate the custom view of the dialog.
		View dialogSetFixedExpense = getLayoutInflater().inflate(
				R.layout.dialog_put_fixed, null);

		Spinner categorySpinner = (Spinner) dialogSetFixedExpense
				.findViewById(R.id.category_spinner);
		if (isAdd) {
			setupCategorySpinner(categorySpinner);
		} else {
			TextView catName = (TextView) dialogSetFixedExpense
					.findViewById(R.id.categoryTV);
			selectedCategory = (String) ((Map) fixedItems.get(selectedPosition))
					.get("category");
			catName.setText(selectedCategory);
			catName.setVisibility(View.VISIBLE);
			categorySpinner.setVisibility(View.GONE);
			// Select current category of this parent
			for (int i = 0; i < fixedItems.size(); i++) {
				Map item = (Map) fixedItems.get(i);
				if (selectedCategory.equals(item.get("category")))
					selectedCategoryId = (String) item.get("id");
			}
		}

		Spinner daySpinner = (Spinner) dialogSetFixedExpense
				.findViewById(R.id.day_spinner);

		if (isAdd)
			setupDaySpinner(daySpinner, 0);
		else {
			String dayStr = (String) ((Map) fixedItems.get(selectedPosition))
					.get("date_of_month");
			if (dayStr == null || dayStr.equals(""))
				dayStr = "0";
			selectedDay = dayStr;

			// Selects the stored day in the spinner; stored day d maps to index d - 1.
			setupDaySpinner(daySpinner, Integer.parseInt(dayStr) - 1);
		}

		final EditText wholeVal = (EditText) dialogSetFixedExpense
				.findViewById(R.id.money_in_edit);
		final EditText fractVal = (EditText) dialogSetFixedExpense
				.findViewById(R.id.money_in_edit2);
		if (!isAdd) {
			String amountStr = (String) ((Map) fixedItems.get(selectedPosition))
					.get("fixed");
			String wholeStr = "0";
			String fractStr = "";
			// Splits the amount stored in hundredths back into whole and two-digit fraction, e.g.
			// "1250" gives "12" and "50", "1200" gives "12" and an empty fraction, "5" gives "0"
			// and "05", and "45" gives "0" and "45".
			if (amountStr.length() >= 3) {
				wholeStr = amountStr.substring(0, amountStr.length() - 2);
				fractStr = amountStr.substring(amountStr.length() - 2);
				if (fractStr.equals("00"))
					fractStr = "";
			} else {
				if (amountStr.length() == 1)
					fractStr = "0" + amountStr;
				else
					fractStr = amountStr;
			}
			wholeVal.setText(wholeStr);
			fractVal.setText(fractStr);
		}

		AlertDialog.Builder dialogAddFixedExpense = new AlertDialog.Builder(
				SetFixed.this);
		dialogAddFixedExpense.setView(dialogSetFixedExpense);
		dialogAddFixedExpense
				.setTitle((type == 1) ? getString(R.string.add_fixed_income)
						: getString(R.string.add_fixed_costs));
		dialogAddFixedExpense.setPositiveButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int id) {

						String mk_whole = wholeVal.getText().toString().trim();
						String mk_fract = fractVal.getText().toString().trim();
						// An empty whole part shows an error and saves nothing.
						if (mk_whole.equals("")) {
							Toast.makeText(SetFixed.this,
									getString(R.string.error_02),
									Toast.LENGTH_SHORT).show();
						} else {
							// Pads the fraction to two digits and joins the parts into hundredths,
							// e.g. "12" and "5" become "1250", and "12" with no fraction becomes
							// "1200".
							if (mk_fract.equals(""))
								mk_fract = "00";
							else if (mk_fract.length() == 1) {
								mk_fract = mk_fract + "0";
							}

							String currentAmount = mk_whole + mk_fract;
							updateFixedAmount(currentAmount);
						}
					}
				});
		dialogAddFixedExpense.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).show();

	}

	/**
	 * After confirmation, clears the fixed setting of the item at selectedPosition by writing
	 * amount "0" and an empty day, which loadItems then treats as unfixed.
	 */
	public void confirmDelete() {
		new AlertDialog.Builder(SetFixed.this)
				.setTitle(R.string.make_sure)
				.setMessage(R.string.delete4)
				.setPositiveButton(R.string.sure,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// selectedDay is set before updateFixedAmount because that method
								// writes it as the new day.
								selectedDay = "";
								selectedCategory = (String) ((Map) fixedItems
										.get(selectedPosition)).get("category");
								for (int i = 0; i < fixedItems.size(); i++) {
									Map item = (Map) fixedItems.get(i);
									if (selectedCategory.equals(item
											.get("category")))
										selectedCategoryId = (String) item
												.get("id");
								}
								updateFixedAmount("0");
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.cancel();
							}
						}).show();
	}

	/**
	 * Shows the hint; the negative button also stores false under IS_SHOW_FIXED_INFO so onCreate
	 * stops showing it.
	 */
	public void showHintDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.hint));
		builder.setMessage(getString(R.string.fixed_hint));
		builder.setNegativeButton(getString(R.string.noshow_nexttime),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						SharedPreferences.Editor editor = PrefsHelper
								.getPreferences(SetFixed.this).edit();
						editor.putBoolean("IS_SHOW_FIXED_INFO", false);
						editor.commit(); // 執行
					}
				});
		builder.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		builder.show();
	}

	/**
	 * Fills the category spinner from categoryNames and keeps selectedCategory and
	 * selectedCategoryId in step with the choice.
	 */
	public void setupCategorySpinner(Spinner spinnerAll) {
		final ArrayAdapter<String> categoryAdapter = new ArrayAdapter<String>(
				this, android.R.layout.simple_spinner_item, categoryNames);
		categoryAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerAll.setAdapter(categoryAdapter);

		// Sets the selection from the first unfixed item right away, so the dialog has a category
		// even if OK is pressed before any selection event.
		spinnerAll.setSelection(0);
		Map item = (Map) unfixedItems.get(0);
		selectedCategory = (String) item.get("category");
		selectedCategoryId = (String) item.get("id");

		spinnerAll
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView parent,
							View view, int position, long id) {
						selectedCategory = (String) categoryAdapter
								.getItem(position);
						// Select current category of this parent
						for (int i = 0; i < unfixedItems.size(); i++) {
							Map item = (Map) unfixedItems.get(i);
							if (selectedCategory.equals(item.get("category")))
								selectedCategoryId = (String) item.get("id");
						}

						parent.setVisibility(View.VISIBLE);
					}

					@Override
					public void onNothingSelected(AdapterView parent) {
						parent.setVisibility(View.VISIBLE);
					}
				});

		// The touch and focus listeners only force the spinner visible; onTouch returns false so
		// normal touch handling continues.
		spinnerAll
		.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.setVisibility(View.VISIBLE);
				return false;
			}
		});

		spinnerAll
		.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				v.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Fills the day spinner, selects index, and sets selectedDay from the chosen entry whenever a
	 * selection event arrives.
	 */
	public void setupDaySpinner(Spinner spinnerAll, int index) {

		final ArrayAdapter<String> dayAdapter = new ArrayAdapter<String>(
				this, android.R.layout.simple_spinner_item, dayNumbers);
		dayAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerAll.setAdapter(dayAdapter);

		spinnerAll.setSelection(index);

		spinnerAll
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView parent,
							View view, int position, long id) {
						selectedDay = dayNumbers[position];

						parent.setVisibility(View.VISIBLE);
					}

					@Override
					public void onNothingSelected(AdapterView parent) {
						parent.setVisibility(View.VISIBLE);
					}
				});

		spinnerAll
		.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.setVisibility(View.VISIBLE);
				return false;
			}
		});

		spinnerAll
		.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				v.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Writes the amount (in hundredths) and selectedDay to the category row whose id is
	 * selectedCategoryId, in the income or expense table by type, then reloads the list; callers
	 * must set both fields first.
	 */
	public void updateFixedAmount(String amount) {
		MainDbHelper curMainDbHelper = new MainDbHelper(this); // 資料庫物件
		SQLiteDatabase pMainDb = curMainDbHelper.getWritableDatabase();

		String theDate = selectedDay;

		String condition;

		if (type == 1) {
			condition = "category_income_id =" + selectedCategoryId;

			ContentValues updatedValues = new ContentValues();
			updatedValues.put("fixed", amount);
			updatedValues.put("date_of_month", theDate);
			pMainDb.update("category_income_tb", updatedValues,
					condition, null);

		} else {
			condition = "category_expense_id =" + selectedCategoryId;

			ContentValues updatedValues = new ContentValues();
			updatedValues.put("fixed", amount);
			updatedValues
					.put("date_of_month", theDate);
			pMainDb.update("category_expense_tb", updatedValues,
					condition, null);
		}
		pMainDb.close();
		refreshList();
	}

	/**
	 * Handles the row menu built in onCreate; edit and delete both act on selectedPosition, set by
	 * the row or edit button click that opened the menu. The cancel item (id 4) is not matched and
	 * goes to super.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();

		switch (item.getItemId()) {
		case 2: { // Edit
			showEditDialog(Boolean.FALSE);

			return true;
		}
		case 3: { // Delete
			confirmDelete();
			return true;
		}
		case 5: {
			return true;
		}
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_set_fixed);

		Bundle bFrom_main = this.getIntent().getExtras();
		// The caller's "type" extra picks income (1) or expense (any other value) for every later
		// query and write.
		type = bFrom_main.getInt("type");

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(getString(R.string.fixed_income));
		toolbar.setTitleTextColor(getResources().getColor(R.color.text_icons));
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Loads before the adapter is built, since the adapter is sized from fixedItems.
		loadItems();
		listView = (ListView) findViewById(R.id.listview);
		adapter = new FixedAdapter(this, fixedItems);
		listView.setAdapter(adapter);
		listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenu.ContextMenuInfo menuInfo) {
				menu.add(0, 2, 0, R.string.menu_edit);
				menu.add(0, 3, 0, R.string.menu_delete);
				menu.add(0, 4, 0, R.string.cancel);
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView parent, View view,
					int position, long id) {
				// ArrayAdapter reports each row's id as its position, so id indexes fixedItems
				// here.
				selectedPosition = (int) id;
				selectedItemId = (String) ((Map) fixedItems
						.get(selectedPosition)).get("id");
				listView.showContextMenu();
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView parent, View view,
					int position, long id) {
				// Consume long clicks so they do not open the context menu.

				return true;
			}
		});

		// The hint appears on each start until the user chooses not to see it again.
		Boolean isShowFixede = PrefsHelper.getPreferences(this).getBoolean(
				"IS_SHOW_FIXED_INFO", true);
		if (isShowFixede)
			showHintDialog();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_add, menu);
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();

		switch (id) {
        case android.R.id.home:
            onBackPressed();
            return true;
		case R.id.item_add:
			showEditDialog(Boolean.TRUE);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Books every checked fixed item as a real entry for the current month, using its stored
	 * amount and day, then closes the screen; with nothing checked it only shows a toast.
	 */
	public void onSave(View v) {
		// The flags index the same positions as fixedItems, since the adapter was built from that
		// list.
		boolean[] checks = adapter.getChecked();
		boolean saved = false;
		String amount, day, category_id;

		// Iterate through every fixed item, and look if it is checked.
		for (int i = 0; i < checks.length; i++) {
			// If it is checked, then fetch its properties and save it.
			if (checks[i]) {
				Map item = (Map) fixedItems.get(i);
				amount = (String) item.get("fixed");
				day = (String) item.get("date_of_month");
				category_id = (String) item.get("id");

				if (type == 1)
					saveIncome(amount, day, category_id);
				else
					saveExpense(amount, day, category_id);
				saved = true;
			}
		}
		if (saved) {
			Toast.makeText(this, getString(R.string.hadadd), Toast.LENGTH_SHORT)
					.show();
			finish();
		} else
			Toast.makeText(this, getString(R.string.no_select),
					Toast.LENGTH_SHORT).show();
	}

	/**
	 * Adapter for the fixed items, tracking a check flag per row in an array sized once from the
	 * list it is given.
	 */
	public class FixedAdapter extends ArrayAdapter {
		private boolean[] checkedStates;

		public FixedAdapter(Context context, List fixedItems) {
			super(context, 0, fixedItems);
			checkedStates = new boolean[fixedItems.size()];
			clearChecked();
		}

		/**
		 * Returns the live array, not a copy, so onSave sees the current checks.
		 */
		public boolean[] getChecked() {
			return checkedStates;
		}

		public void clearChecked() {

			for (int i = 0; i < checkedStates.length; i++) {
				checkedStates[i] = false;
			}
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			View item;

			// Listeners are attached only when a row is inflated; they read the position from the
			// view tags, so recycled rows act on their current position.
			if (convertView == null) {
				holder = new ViewHolder();
				LayoutInflater vi = LayoutInflater.from(getContext());
				item = vi.inflate(R.layout.list_item_fixed, null);
				holder.categoryText = (TextView) item
						.findViewById(R.id.categoryTV);
				holder.moneyText = (TextView) item.findViewById(R.id.moneyTV);
				holder.dateText = (TextView) item.findViewById(R.id.dateTV);
				holder.checkBox = (CheckBox) item.findViewById(R.id.checkbox);
				holder.editButton = (ImageButton) item.findViewById(R.id.editBtn);
				holder.editButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Stores the row's position and id in the shared selection before opening
						// the context menu, as onContextItemSelected needs.
						selectedPosition = Integer.parseInt((String) v.getTag());
						selectedItemId = (String) ((Map) fixedItems
								.get(selectedPosition)).get("id");
						listView.showContextMenu();
					}
				});

				holder.checkBox
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView,
														 boolean isChecked) {
								int position = Integer.parseInt((String) buttonView
										.getTag());
								if (isChecked) {
									checkedStates[position] = true;
								} else {
									checkedStates[position] = false;
								}
							}
						});
				// Tapping anywhere on the row toggles its checkbox, which updates checkedStates
				// through the listener above.
				item.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CheckBox cb = (CheckBox) v.findViewById(R.id.checkbox);
						cb.setChecked(!cb.isChecked());
					}
				});
				item.setTag(holder);
			} else {
				item = convertView;
				holder = (ViewHolder) item.getTag();
			}

			// Tags hold the current position, also for recycled rows
			holder.editButton.setTag(String.valueOf(position));
			holder.checkBox.setTag(String.valueOf(position));
			holder.checkBox.setChecked(checkedStates[position]);
			Map current = (Map) fixedItems.get(position);
			holder.categoryText.setText((String) current.get("category"));
			// The stored amount is parsed as an integer in hundredths before formatting, so a
			// non-numeric value would throw here.
			holder.moneyText.setText(AppUtils.formatAmount(Integer.parseInt((String) current.get("fixed"))));
			holder.dateText.setText((String) current.get("date_of_month"));
			return item;
		}

		@Override
		public boolean isEnabled(int position) {
			return super.isEnabled(position);
		}

		class ViewHolder {
			TextView categoryText;
			TextView moneyText;
			TextView dateText;
			CheckBox checkBox;
			ImageButton editButton;
		}
	}
}
