/*
 * Shows one month's income entries in a list with their total, and lets the user pick the month,
 * flip the sort order, and edit or delete an entry. onCreate reads an optional month from the
 * intent and fills the month spinner from balance_tb; selecting a spinner month sets monthFilter
 * and calls reloadList, which rebuilds entries from IncomeDbHelper.queryIncomes and attaches
 * MoneyInAdapter. Tapping a row copies its values into the selected* fields and opens a context
 * menu whose edit item hands them to EditMoneyIn and whose delete item, after confirmation,
 * removes the row and subtracts its amount from that month's income in balance_tb. The sort order
 * lives in the isSortAsc preference, which the sort button writes and reloadList reads.
 */
package mo.in.an;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.calc.AppUtils;
import app.calc.FontUtils;
import app.ledger.BalanceDbHelper;
import app.ledger.IncomeDbHelper;
import app.almelin.sync.BaseActivity;
import prefs.PrefsHelper;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ViewMoneyIn extends BaseActivity {
	/**
	 * One Map per income row, keyed by the key strings below; rebuilt by reloadList and shared by
	 * the adapter and the row click listener, which indexes it by position.
	 */
	private List entries;
	private ListView listView;
	private BalanceDbHelper balanceDbHelper;
	private IncomeDbHelper moneyInDbHelper;
	private Button sortButton;
	private SharedPreferences prefs;
	/**
	 * Map and Bundle keys; the same names are used for the row maps and for the extras passed to
	 * EditMoneyIn, so changing one changes both.
	 */
	private String costKey = "cost", dateKey = "date", idKey = "id", memoKey = "memo", moneyIntKey = "money_int_str", moneyFloatKey = "money_float_str", categoryKey = "category", categoryIncomeIdKey="category_income_id", pictureKey="pictureName", ocrDataKey="ocr_data";

	List monthList = new ArrayList();
	/**
	 * Stays null until setupMonthSpinner finds a matching month; a null value there falls back to
	 * the last month.
	 */
	Integer selectedMonthIndex;
	String monthFilter = "", monthEdit = "";
	/**
	 * Filled by the row tap listener and read later by startEditEntry and deleteEntry, so they
	 * always describe the most recently tapped row.
	 */
	String selectedId = "", selectedMoneyInt = "", selectedDate = "", selectedCategory = "", selectedCategoryIncomeId="",selectedMemo = "", selectedPicture = "", selectedOcrData = "";
	Boolean sortAsc = true;
	
	/**
	 * Renders each row Map from entries into list_item, reusing inflated rows through a ViewHolder
	 * stored in the view's tag.
	 */
	public class MoneyInAdapter extends ArrayAdapter {
		public MoneyInAdapter(Context context, List objects) {
			super(context, 0, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;    

			// Get the data item for this position
			Map item = (Map) getItem(position);

			final String id = (String) item.get(idKey);
			final String date = (String) item.get(dateKey);
			final String money = (String) item.get(moneyFloatKey);
			final String category = (String) item.get(categoryKey);
			final String memo = (String) item.get(memoKey);
			final String picture = (String) item.get(pictureKey);


			// Check if an existing view is being reused, otherwise inflate the view
			if (convertView == null) {
				holder = new ViewHolder();
				LayoutInflater inflater = LayoutInflater.from(getContext());
				view = inflater.inflate(R.layout.list_item, null);
				
			    holder.dateView = (TextView) view.findViewById(R.id.date);
			    holder.categoryView = (TextView) view.findViewById(R.id.category);
			    holder.memoView = (TextView) view.findViewById(R.id.memo);
			    holder.moneyView = (TextView) view.findViewById(R.id.money);
				holder.pictureButton = (ImageButton) view.findViewById(R.id.picture);

			    view.setTag(holder);

			} else {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}
				
			holder.dateView.setText(date);
			holder.categoryView.setText(category);
			holder.moneyView.setText(money);

			// The picture name is stored on the button's tag so the shared click listener reads
			// the name of the row currently bound to that recycled button.
			if (!picture.equals("")) {
				holder.pictureButton.setVisibility(View.VISIBLE);
				holder.pictureButton.setTag(picture);
				holder.pictureButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showPicture((String) v.getTag());
					}
				});
			} else {
				holder.pictureButton.setVisibility(View.GONE);
			}

			// reloadList stores an empty string rather than null for a missing memo, so equals
			// here does not see null; an empty memo hides the view so the row collapses.
			if (!memo.equals("")) {
				holder.memoView.setText(memo);
				holder.memoView.setVisibility(View.VISIBLE);
			}
			else {
				holder.memoView.setVisibility(View.GONE);
			}

			return view;
		}
		
		@Override
		public boolean isEnabled (int position) {    
			return super.isEnabled(position);
		}
		    
		ViewHolder holder;

		class ViewHolder {
		    TextView dateView, categoryView, memoView, moneyView;
			ImageButton pictureButton;
		}
		    
	}
	
	/**
	 * Queries incomes for monthFilter in the order given by the isSortAsc preference, turns each
	 * cursor row into a Map, sums the amounts for the total view, and reattaches the adapter and
	 * list listeners. Called from the spinner selection, the sort button, onStart and after a
	 * delete.
	 */
	private void reloadList() {
	    listView=(ListView) this.findViewById(R.id.listview);
		TextView totalMoneyInTextView=(TextView) this.findViewById(R.id.total_in_put);
		float totalMoneyIn = 0;

		this.moneyInDbHelper = new IncomeDbHelper(this);
		SQLiteDatabase db=this.moneyInDbHelper.getWritableDatabase();

	    // Reads the preference instead of the sortAsc field, which is why the sort button commits
	    // the preference before calling this.
	    String orderBy = prefs.getBoolean("isSortAsc", true) ? "date asc" : "date desc";

		Cursor cursor = null;
		try {
		    cursor = moneyInDbHelper.queryIncomes(ViewMoneyIn.this, db, monthFilter, orderBy);
		} catch (Exception e) {
		}
		cursor.moveToFirst();
		entries = new ArrayList();
		while (!cursor.isAfterLast()) {
		    Map row = new HashMap();
		    // Cursor column order used below: 0 id, 1 category, 2 amount in hundredths, 3 date, 4
		    // memo, 5 category income id, 6 picture, 7 OCR data.
		    row.put(dateKey, cursor.getString(3));
		    row.put(categoryKey, cursor.getString(1));
		    int moneyInt = cursor.getInt(2);
		    // Amounts are stored as integer hundredths: 1250 becomes 12.5 and is shown as "12.5",
		    // while 1200 becomes 12.0 and is shown as "12" because the value equals its integer
		    // cast.
		    float moneyFloat = (float) moneyInt / 100;
		    String moneyFloatStr = moneyFloat == (int) moneyFloat ? String.format("%d", (int) moneyFloat) : String.format("%s", moneyFloat);
		    // The raw hundredths string is kept alongside the display string because deleteEntry
		    // parses it with Integer.parseInt and startEditEntry passes it on as the cost.
		    row.put(moneyIntKey, String.valueOf(moneyInt));
		    row.put(moneyFloatKey, moneyFloatStr);
		    row.put(idKey, cursor.getString(0));
		    row.put(categoryIncomeIdKey, cursor.getString(5));

		    // Null and empty memo, picture and OCR values are all normalised to an empty string,
		    // so later code only has to test for "".
		    if (cursor.getString(4) == null || cursor.getString(4).equals(""))
		    	row.put(memoKey, "");
		    else
		    	row.put(memoKey, cursor.getString(4));
		    if (cursor.getString(6) == null || cursor.getString(6).equals(""))
				row.put(pictureKey, "");
		    else
				row.put(pictureKey, cursor.getString(6));
		    if (cursor.getString(7) == null || cursor.getString(7).equals(""))
				row.put(ocrDataKey, "");
		    else
				row.put(ocrDataKey, cursor.getString(7));
		    entries.add(row);
		    totalMoneyIn += moneyFloat;
		    cursor.moveToNext();
		}
		cursor.close();
		db.close();
				
		listView.setAdapter(new MoneyInAdapter(this, entries));
		
		// The float sum can drift (for example 0.1 added many times), so it is rounded to two
		// places half-up before display; a whole result such as 30.0 is shown as "30".
		BigDecimal bigD = new BigDecimal(totalMoneyIn);
		bigD = bigD.setScale(2, BigDecimal.ROUND_HALF_UP);
		float resultTmp = bigD.floatValue();
        String resultTmpStr = resultTmp == (int) resultTmp ? String.format("%d", (int) resultTmp) : String.format("%s", resultTmp);
	    totalMoneyInTextView.setText(resultTmpStr);
		
	    listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
	 	  @Override
	 	  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
	 		  menu.add(0, 2, 0, R.string.menu_edit);
	 		  menu.add(0, 3, 0, R.string.menu_delete);
	 		  menu.add(0, 4, 0, R.string.cancel);
	 	  }
	    });
	
	    // For an ArrayAdapter the id argument is the row position, so it is used directly as the
	    // index into entries.
	    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	      @Override
	      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	    	  	// Clearing every field first ensures no value from a previously tapped row
	    	  	// survives if a lookup below returns null.
	    	  	selectedId = "";
	    	  	selectedMoneyInt = "";
	    	  	selectedDate = "";
	    	  	selectedCategory = "";
				selectedCategoryIncomeId = "";
	    	  	selectedMemo = "";
				selectedPicture = "";
				selectedOcrData = "";
				selectedId = (String) ((Map) entries.get((int) id)).get(idKey);
				selectedMoneyInt = (String) ((Map) entries.get((int) id)).get(moneyIntKey);
				selectedDate = (String) ((Map) entries.get((int) id)).get(dateKey);
				selectedCategory = (String) ((Map) entries.get((int) id)).get(categoryKey);
				selectedCategoryIncomeId = (String) ((Map) entries.get((int) id)).get(categoryIncomeIdKey);
				selectedMemo = (String) ((Map) entries.get((int) id)).get(memoKey);
				selectedPicture = (String) ((Map) entries.get((int) id)).get(pictureKey);
				selectedOcrData = (String) ((Map) entries.get((int) id)).get(ocrDataKey);

				// A plain tap opens the same context menu registered above, which is the only way
				// these rows reach the edit and delete actions.
				listView.showContextMenu();
	      }
	    });
	    
	    listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
	      @Override
	      public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
	        // Returning true consumes the long press, so the list does not open its context menu
	        // from a long press as well.
	        return true;
	      }
	    });   
	}    

	public void updateSortButton() {
		// The label shows the opposite of the current order, i.e. the order a press will switch
		// to.
		sortButton.setText(sortAsc ? getString(R.string.fa_sort_desc) : getString(R.string.fa_sort_asc));
	}

	/**
	 * Deletes the selected income row, then corrects the stored monthly income total and refreshes
	 * the list.
	 */
	public void deleteEntry() {
	    this.moneyInDbHelper = new IncomeDbHelper(this);
	    SQLiteDatabase db=this.moneyInDbHelper.getWritableDatabase();
	    moneyInDbHelper.deleteIncome(db, selectedId);  
		db.close();


		// A date of the form year-month-day becomes year and month joined with no separator, the
		// same yyyyMM form the month spinner reads from balance_tb's year_month column.
		String[] arrItems = selectedDate.split("-");
		String result = arrItems[0] + arrItems[1];
		String filterString = "year_month =" + result;

		this.balanceDbHelper = new BalanceDbHelper(this);
		SQLiteDatabase balance_db=this.balanceDbHelper.getWritableDatabase();
		Cursor cursor = balance_db.query("balance_tb", new String[] { "income" }, filterString, null, null, null, null);
		cursor.moveToFirst();
		int newSum = 0;
		// If several balance rows match, the last one's income wins; if none match, newSum stays 0
		// and goes negative after the subtraction.
		while (!cursor.isAfterLast()) {
			newSum = cursor.getInt(0);
			cursor.moveToNext();
		}

		cursor.close();

		newSum = newSum - Integer.parseInt(selectedMoneyInt);
		balance_db.execSQL("update balance_tb set income =" + newSum + " where " + filterString + ";");

		// Run after the month's income is rewritten, so any recomputation of balances sees the
		// reduced income.
		balanceDbHelper.updateBalances();
		
		  Toast.makeText(ViewMoneyIn.this, getString(R.string.haddelete), Toast.LENGTH_SHORT)
	        .show();

		balance_db.close();

	    reloadList();
	}
	
	/**
	 * Passes every selected* value to EditMoneyIn under the same keys as the row maps, with the
	 * cost still in integer hundredths, then finishes this activity.
	 */
	public void startEditEntry() {
		Intent intent=new Intent();
	    intent.setClass(ViewMoneyIn.this, EditMoneyIn.class);
	    Bundle bundle=new Bundle();		
	    bundle.putString(costKey,selectedMoneyInt);
	    bundle.putString(categoryKey, selectedCategory);
		bundle.putString(categoryIncomeIdKey, selectedCategoryIncomeId);
	    bundle.putString(idKey, selectedId);
	    bundle.putString(memoKey, selectedMemo);
	    bundle.putString(dateKey, selectedDate);
		bundle.putString(pictureKey, selectedPicture);
		bundle.putString(ocrDataKey, selectedOcrData);
	    intent.putExtras(bundle);
	    startActivity(intent);
	    finish();
	}
	
	/**
	 * Without extras getExtras() returns null and the exception is swallowed, leaving monthEdit as
	 * it was; it must run before setupMonthSpinner, which reads monthEdit.
	 */
	public void readMonthFromIntent() {
	  try {
	    monthEdit = getIntent().getExtras().getString("month_edit");
	  } catch (Exception e) {
	  }

	}
	
	/**
	 * Runs deleteEntry only on the positive button; cancelling leaves the data and the selected
	 * fields untouched.
	 */
	public void confirmDelete() {
		String message = getString(R.string.delete4);
		new AlertDialog.Builder(ViewMoneyIn.this)
		.setTitle(R.string.make_sure)
		.setMessage(message)
		.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener(){
		  @Override
		  public void onClick(DialogInterface dialog, int which) {
		    deleteEntry();
		  }
		}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
		  @Override
		  public void onClick(DialogInterface dialog, int which) {
		      dialog.cancel();
		  }
		}).show();
	}
	  
	/**
	 * Lists every year_month in balance_tb in ascending order and preselects either the month from
	 * the intent or the current month, falling back to the last listed month when neither is
	 * present.
	 */
	public void setupMonthSpinner() {
	  SimpleDateFormat sdf = new SimpleDateFormat("yyyyMM");
	  String currentMonth = sdf.format(new Date());
		
	    this.moneyInDbHelper = new IncomeDbHelper(this);
	    SQLiteDatabase db=this.moneyInDbHelper.getWritableDatabase();
		
	    Cursor cursor = db.rawQuery("SELECT year_month from balance_tb order by year_month ;", null);
	    cursor.moveToFirst();
	    int monthCount = cursor.getCount();    
	      
	    // With no month from the intent, the current yyyyMM month is preselected if it exists in
	    // the table.
	    if (monthEdit.equals("")) {
	      int i = 0;
	      while (!cursor.isAfterLast()) {
	          monthList.add(cursor.getString(0));
	          if (currentMonth.equals(cursor.getString(0))) {
	        	  selectedMonthIndex = i;
	          }
	          i++;
		      cursor.moveToNext();
		  }  
	    } else {
	      int i = 0;
	      while (!cursor.isAfterLast()) {
	          monthList.add(cursor.getString(0));
	          if (monthEdit.equals(cursor.getString(0))) {
	        	  selectedMonthIndex = i;
	        	  // Clearing monthEdit makes the intent's month a one-time choice rather than a
	        	  // value that sticks.
	        	  monthEdit = "";
	          }
	          i++;
		      cursor.moveToNext();
		  }         
	    }
	    cursor.close();
	    db.close();

	    if (selectedMonthIndex == null) {
	    	selectedMonthIndex = monthCount - 1;
	    }

	    Spinner spinner = (Spinner) findViewById(R.id.month_spinner_in);
	    final ArrayAdapter<String> monthAdapter = new ArrayAdapter<String>(this,
						    android.R.layout.simple_spinner_item, monthList);
	    monthAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

	    spinner.setAdapter(monthAdapter);
	    // Setting the selection causes onItemSelected to fire, so the first filtered load of the
	    // list happens here rather than in onCreate.
	    spinner.setSelection(selectedMonthIndex);
	    spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
	    	  
	    	// The yyyyMM string from the spinner is converted into the filter that queryIncomes
	    	// receives.
	    	monthFilter = AppUtils.getMonthRange(ViewMoneyIn.this, monthAdapter.getItem(position));
	        reloadList();
	        parent.setVisibility(View.VISIBLE);
	      }
	
	      public void onNothingSelected(AdapterView<?> parent) {
	        parent.setVisibility(View.VISIBLE);
	      }
	    });
	    
	    spinner.setOnTouchListener(new View.OnTouchListener(){
	    	@Override
	    	public boolean onTouch(View v, MotionEvent event) {
		        v.setVisibility(View.VISIBLE);
	    	    return false;
	    	}
	    });
	    spinner.setOnFocusChangeListener(new View.OnFocusChangeListener(){
	    	@Override
	    	public void onFocusChange(View v, boolean hasFocus) {
		        v.setVisibility(View.VISIBLE);
	    	}
	    });
	}
	    
	@Override
	public boolean onContextItemSelected(MenuItem item) {
	    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
	     // Item ids 2, 3 and 4 match those added in the context menu listener in reloadList; 4 is
	     // cancel and just closes the menu.
	     switch (item.getItemId()) {
	       case 2:
	           startEditEntry();
	         return true;
	       case 3:
		           confirmDelete();
		         return true;
	       case 4:
	           return true;
	       default:
	         return super.onContextItemSelected(item);
	     }
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.layout_view_money_in);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(R.string.confirm_in_notes);
		toolbar.setTitleTextColor(getResources().getColor(R.color.text_icons));

		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		LinearLayout mLinearLayoutAd = (LinearLayout) findViewById(R.id.ad_layout);
		// prefs must be set before setupMonthSpinner, because the spinner's first selection calls
		// reloadList, which reads it.
		prefs = PrefsHelper.getPreferences(this);
		setAdLayout(mLinearLayoutAd);
		addAdView();


		readMonthFromIntent();
		setupMonthSpinner();
		  
	    Typeface fontAwesomeFont = FontUtils.loadTypeface(this.getApplicationContext(), "fonts/fontawesome-webfont.ttf");
		sortButton = (Button) findViewById(R.id.sortBtn);
		sortButton.setTypeface(fontAwesomeFont);
		
		// The saved order is restored so the button label matches what reloadList will load.
		sortAsc = prefs.getBoolean("isSortAsc", true);
		
		updateSortButton();    
		    
		sortButton.setOnClickListener(new Button.OnClickListener(){
			
		  @Override
		  public void onClick(View v) {
		      sortAsc = !sortAsc;
		  	  // commit writes synchronously, so the reloadList call that follows already reads the
		  	  // new order.
		  	  prefs.edit().putBoolean("isSortAsc", sortAsc).commit();
		      updateSortButton();
		      reloadList();
		  }
		});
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
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Back finishes this activity directly instead of using the default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onStart() {
	    super.onStart();
	    // Reloads each time the activity becomes visible, e.g. when returning from another screen,
	    // so the list reflects current data.
	    reloadList();
	}
}
