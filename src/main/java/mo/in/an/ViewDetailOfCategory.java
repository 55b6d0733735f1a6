/*
 * Shows the expense rows of one category for one month, taken from the intent extras "date",
 * "category_id" and "category", together with their total. Each time the activity starts,
 * loadItems queries the joined expense and category tables, turns every row into a map in items,
 * and hands that list to EntryAdapter. Tapping a row copies its values into the selected* fields
 * and opens a context menu. From there doEdit passes those values to EditMoneyOut, or
 * confirmDelete leads to deleteSelected, which removes the row, lowers that month's expense in
 * balance_tb and reloads. The sort button flips the stored "isSortAsc" preference that loadItems
 * reads for its ordering.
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
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.almelin.sync.BaseActivity;
import app.ledger.BalanceDbHelper;
import app.ledger.ExpenseDbHelper;
import prefs.PrefsHelper;
import app.calc.AppUtils;
import app.calc.FontUtils;

public class ViewDetailOfCategory extends BaseActivity 


{
	/**
	 * Created only inside deleteSelected, where it is used for the balance_tb update.
	 */
	private BalanceDbHelper balanceDb;
	/**
	 * Mirrors the "isSortAsc" preference for the button glyph. loadItems reads the preference
	 * itself, not this field.
	 */
	private Boolean sortAsc = Boolean.TRUE;
	
	/**
	 * These keys name the entries of each row map and of the bundle that doEdit sends, so
	 * loadItems, the adapter, the tap handler and doEdit must all use the same ones.
	 */
	private String moneyFloatKey = "money_float_str";
	private String memoKey = "memo";
	private String dateKey="date";
	private String idKey = "id";
	private String image1Key = "image1";
	private String image2Key="image2";
	private String categoryKey="category";
	/**
	 * The selected* fields hold the values of the last tapped row. They stay empty until a row is
	 * tapped, and deleteSelected and doEdit read them.
	 */
	private String selectedId="";
	private String selectedCost="";
	private String selectedDate="";
	private String selectedCategory = "";
	private String moneyIntKey = "money_int_str";
	private String categoryIncomeIdKey = "category_income_id";
	private String selectedCategoryIncomeId = "";
	private String selectedMemo = "";
	private String costKey = "cost";
	private String selectedPicture="";
	private String pictureNameKey ="pictureName";

	private ListView listView;
	/**
	 * One map per expense row. It is cleared and refilled by loadItems and is also the adapter's
	 * backing list, so positions in the list view index straight into it.
	 */
	private List items = new ArrayList();
	/**
	 * An empty string selects the current month range in loadItems; any other value is passed to
	 * AppUtils.getMonthRange.
	 */
	private String date;
	private String categoryId;
	private String categoryName;
	private TextView totalView;

	private SharedPreferences prefs;
	private Button sortButton;

	/**
	 * Rebuilds items, the adapter and the total from the database. It needs prefs, listView and
	 * totalView, which onCreate sets before onStart calls this.
	 */
	private void loadItems()
	{
		items.clear();
		
		ExpenseDbHelper da = new ExpenseDbHelper(ViewDetailOfCategory.this);
		SQLiteDatabase sd=da.getWritableDatabase();
		Cursor cursor=null;

		try {
			// The month range is then narrowed to this category and joined on category_expense_id
			// to pick up the category name.
			String where = date.equals("") ? AppUtils.getCurrentMonthRange(ViewDetailOfCategory.this) : AppUtils.getMonthRange(ViewDetailOfCategory.this, date);

			where = where + " and A.category_expense_id = " + categoryId + " and A.category_expense_id = B.category_expense_id";
			String orderBy = "";

			if (prefs.getBoolean("isSortAsc", true)){
				orderBy = "date asc";
			} else{
				orderBy = "date desc";
			}

			// The cursor reads below depend on this column order: 0 id, 1 category, 2 amount, 3
			// date, 4 memo, 5 category id, 6 picture.
			cursor = sd.query("expense_tb as A, category_expense_tb as B",
					new String[] { "A.expense_id", "B.category", "A.expense", "A.date", "A.memo", "A.category_expense_id", "A.picture" }, 
					where, null,
					null, null, orderBy);
		} catch (Exception e) {
			cursor = null;
		}

		cursor.moveToFirst();

		int totalOut = 0;

		while (!cursor.isAfterLast()) {
			Map<String, Object> item = new HashMap<String, Object>();

			item.put(dateKey,
					cursor.getString(3));
			item.put(categoryKey,
					cursor.getString(1));
			
			// Amounts are stored as integer hundredths. For example, 1250 becomes 12.5 and is
			// shown as "12.5", while 1200 becomes 12.0, which equals its int cast, so it is shown
			// as "12".
			int intCash =  cursor.getInt(2);
			float floatCash = (float) ((float) intCash / 100.0);
			String floatCashString;
			
			if (floatCash == ((int)floatCash)) {
				floatCashString = String.format("%d", (int)floatCash);
			} else {
				floatCashString = String.format("%s", floatCash);
			} 
			
			// The raw hundredths string is kept apart from the display text because deleteSelected
			// subtracts it with Integer.parseInt and doEdit passes it on as the cost.
			item.put(moneyIntKey,
					String.valueOf(intCash));
			item.put(moneyFloatKey, floatCashString);
			item.put(idKey,
					cursor.getString(0));
			item.put(memoKey,
					cursor.getString(4));
			item.put(categoryIncomeIdKey,
					cursor.getString(5));
			
			// A non-empty memo gets the text icon; otherwise the "no" drawable is used.
			if(!cursor.getString(4).equals("")){
				item.put(image1Key, R.drawable.text_file_ari);
			}else {
				item.put(image1Key, R.drawable.no);
			}
			
			// A null or empty picture is stored as "" so the adapter's equals check never sees
			// null.
			if(cursor.getString(6) != null && !cursor.getString(6).equals("")){
				item.put(image2Key, R.drawable.picture);
				item.put(pictureNameKey, cursor.getString(6));
			}else {
				item.put(image2Key, R.drawable.no);
				item.put(pictureNameKey, "");
			}
			items.add(item);

			// The total is summed in hundredths, so it stays exact.
			totalOut += intCash;

			cursor.moveToNext();
		}

		cursor.close();
		sd.close();

		// A fresh adapter is built on each load, so the list always reflects the current items.
		listView.setAdapter(new EntryAdapter(this, items));
		
		// shown as the rows are: 1250 as "12.5" and 1200 as "12"
		float total = totalOut / 100f;
		totalView.setText(total == (int) total ? String.format("%d", (int) total) : String.format("%s", total));
	}
    
    /**
     * Shows the glyph of the opposite direction: the sort_desc glyph while ascending, the sort_asc
     * glyph while descending.
     */
    public void refreshSortButton() {
    	if (sortAsc){
    		sortButton.setText(getString(R.string.fa_sort_desc));
    	} else {
    		sortButton.setText(getString(R.string.fa_sort_asc));
    	}
    }
	
	/**
	 * Works on selectedId, selectedDate and selectedCost, which the tap handler sets from the
	 * chosen row.
	 */
	public void deleteSelected()
	{
		ExpenseDbHelper da = new ExpenseDbHelper(ViewDetailOfCategory.this);
		SQLiteDatabase sd = da.getWritableDatabase();
		da.deleteExpense(sd, selectedId);
		sd.close();

		// The first two dash-separated parts are joined, so a "YYYY-MM-DD" date gives the
		// balance_tb key "YYYYMM".
		String[] arrDate = selectedDate.split("-");
		String selectedYearMonth = arrDate[0] + arrDate[1];

			 
		 String where ="year_month =" + selectedYearMonth;
	
		
		balanceDb = new BalanceDbHelper(ViewDetailOfCategory.this);
		SQLiteDatabase sd2 = balanceDb.getWritableDatabase();
	
		Cursor cursor=sd2.query("balance_tb", new String[]{"expense"},where ,null, null,null,null);

		cursor.moveToFirst();
        
		int totalExpense = 0;
		// If several rows match, the last one's expense is kept; if none match, the total stays 0.
		while (!cursor.isAfterLast())
		{
	          totalExpense=cursor.getInt(0);
	          cursor.moveToNext();
		}
		cursor.close();
		
		// Subtracts the row's hundredths from the month total. For example, 5000 minus 1250 leaves
		// 3750.
		totalExpense -= Integer.parseInt(selectedCost);
		
		String updateSql = "update balance_tb set expense ="+totalExpense +" where " + where +";";
     
        sd2.execSQL(updateSql);
        
        // Called after the month's expense is rewritten, so it works on the reduced value.
        balanceDb.updateBalances();
        
		Toast.makeText(ViewDetailOfCategory.this, getString(R.string.haddelete),
				Toast.LENGTH_SHORT).show();

		sd2.close();

		loadItems();
	}
	/**
	 * Sends every selected value under the same keys loadItems uses; the cost goes out as the raw
	 * hundredths string.
	 */
	public void doEdit()
	{
		
		Log.v("mou", "------doEdit");
		Intent intent=new Intent();
		intent.setClass(ViewDetailOfCategory.this, EditMoneyOut.class);

		Bundle bundle = new Bundle();
		bundle.putString(costKey, selectedCost);
		bundle.putString(categoryKey,selectedCategory);
		bundle.putString(idKey,selectedId);
		bundle.putString(memoKey,selectedMemo);
		bundle.putString(dateKey,selectedDate);
		bundle.putString(categoryIncomeIdKey,selectedCategoryIncomeId);
		bundle.putString(pictureNameKey,selectedPicture);
		
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * Only the positive button leads to deleteSelected; the negative one just dismisses the
	 * dialog.
	 */
	public void confirmDelete()
	{
 
		String delete4 = getString(R.string.delete4);
		new AlertDialog.Builder(ViewDetailOfCategory.this)
		.setTitle(R.string.make_sure)
		.setMessage(delete4)
		.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface arg0, int arg1)
			{
				deleteSelected();
			}
		})
		.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.cancel();

			}
		})
		.show();
		
	}

	@Override
    public boolean onContextItemSelected(MenuItem menuItem) 
    {
        // These ids match the ones added in onCreateContextMenu. The cancel entry is consumed with
        // no action.
        switch (menuItem.getItemId()) {
        case Menu.FIRST+1:
        	doEdit();
            return true;
        case Menu.FIRST+2:
        	confirmDelete();
            return true;
        case Menu.FIRST+3:
        	return true;
        }
        return super.onContextItemSelected(menuItem);
    }
	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_view_detail);

		// The extras "date", "category_id" and "category" are read without checks, so the caller
		// must supply them.
		Bundle myBundle = getIntent().getExtras();

		date = (String) myBundle.get("date");
		categoryId = (String) myBundle.get("category_id");
		categoryName = (String) myBundle.get("category");
		
		 Toolbar toolbar = (Toolbar)  findViewById(R.id.toolbar);
			toolbar.setTitle(categoryName +" (" + date+")");
			toolbar.setTitleTextColor(getResources().getColor(R.color.text_icons));
	        setSupportActionBar(toolbar);
	        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	    
		
        //ads
        LinearLayout ad_layout =  (LinearLayout)  findViewById(R.id.ad_layout);
        
        // prefs must be set here, before the sort button setup below and before onStart's
        // loadItems, since both read "isSortAsc".
        this.prefs = PrefsHelper.getPreferences(this);
        setAdLayout(ad_layout);
        addAdView();
		
		listView = (ListView) findViewById(android.R.id.list);
		totalView = (TextView) findViewById(R.id.total_out_put);
		
		listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener()
        {
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v,
                    ContextMenu.ContextMenuInfo menuInfo) 
			{	
				menu.add(Menu.NONE, Menu.FIRST+1, Menu.NONE, R.string.menu_edit);
				menu.add(Menu.NONE, Menu.FIRST+2, Menu.NONE, R.string.menu_delete);
				menu.add(Menu.NONE, Menu.FIRST + 3, Menu.NONE, R.string.cancel);
					
			}
        });

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView parent, View view, int position,
					long id) {
				// Cleared first, then filled from the tapped row. ArrayAdapter reports each item's
				// id as its position, so id indexes items directly.
				selectedId = "";
				selectedCost = "";
				selectedDate = "";
				selectedCategory = "";
				selectedCategoryIncomeId = "";
				selectedMemo = "";
				selectedPicture = "";
				
				selectedId=(String)((Map)items.get((int)id)).get(idKey);
				selectedCost=(String)((Map)items.get((int)id)).get(moneyIntKey);
				selectedDate=(String)((Map)items.get((int)id)).get(dateKey);
				selectedCategory=(String)((Map)items.get((int)id)).get(categoryKey);
				selectedCategoryIncomeId = (String)((Map)items.get((int)id)).get(categoryIncomeIdKey);
				selectedMemo = (String)((Map)items.get((int)id)).get(memoKey);
				selectedPicture = (String)((Map)items.get((int)id)).get(pictureNameKey);
				
				// A plain tap opens the context menu that holds edit and delete.
				listView.showContextMenu();
			}
		});
		
		
		
		// Returning true consumes the long press, so the context menu opens only through a tap.
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				
				return true;
			}
			
		});
		
		Typeface fa = FontUtils.loadTypeface(getApplicationContext(), "fonts/fontawesome-webfont.ttf");
        sortButton = (Button) findViewById(R.id.sortBtn);
        sortButton.setTypeface(fa);
        

				// Loads the stored order so the glyph matches the order loadItems will use.
				sortAsc = prefs.getBoolean("isSortAsc", true);
				refreshSortButton();
				
				sortButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v) 
                    {
                    	sortAsc = !sortAsc;
                        // The preference is committed before loadItems because the query takes its
                        // order from the preference.
                        prefs.edit().putBoolean("isSortAsc", sortAsc).commit();
    					refreshSortButton();
    					loadItems();	
                    }
                });
		}
	
	@Override
	public void onDestroy()
	{

		super.onDestroy();
	}

	/**
	 * Passes resource 0 because getView inflates list_item itself and fills it from the row map.
	 */
	public class EntryAdapter extends ArrayAdapter {

		public EntryAdapter(Context context, List objects) {
			super(context, 0, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			Map item = (Map) getItem(position);
			String id = (String) item.get(idKey);
			String date = (String) item.get(dateKey);
			String category = (String) item.get(categoryKey);
			String money = (String) item.get(moneyFloatKey);
			String memo = (String) item.get(memoKey);
			String picture = (String) item.get(pictureNameKey);
			ViewHolder holder;
			// Inflates the layout and caches its views in a holder only for new rows; recycled
			// views reuse their holder.
			if (convertView == null) {
				holder = new ViewHolder();
				
				view = LayoutInflater.from(getContext()).inflate(
						R.layout.list_item, null);
				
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
			
			// Hidden because every row on this screen belongs to the same category.
			holder.categoryView.setVisibility(View.GONE);
			
			holder.moneyView.setText(money);
			
			// The picture name travels in the button's tag, and the listener reads the tag, so a
			// recycled view opens the picture of the row now shown.
			if(!picture.equals("")){
				
				holder.pictureButton.setVisibility(View.VISIBLE);
				
				holder.pictureButton.setTag(picture);
				
				holder.pictureButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
					 
							showPicture((String)v.getTag());
							
					}
				});
			}else {
				holder.pictureButton.setVisibility(View.GONE);
				
			}
			
			
			// The memo view is hidden when the memo is empty, so recycled views don't show a stale
			// memo.
			if(!memo.equals("")) {
				
				holder.memoView.setText(memo);
				holder.memoView.setVisibility(View.VISIBLE);
				
				
			}else holder.memoView.setVisibility(View.GONE);
						
			return view;
		}
		
		
		
		
		
		@Override
		public boolean isEnabled(int position) {
			
			return super.isEnabled(position);
		}

		class ViewHolder {
			
			TextView dateView;
			TextView categoryView;
			TextView memoView;
			TextView moneyView;
			ImageButton pictureButton;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
    {
		// The back key closes this screen directly.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	
	{		
		switch (item.getItemId())
        {
        // The toolbar's up arrow acts like back.
        case android.R.id.home:
            onBackPressed();
            return true;
            
        }
		return super.onOptionsItemSelected(item);
	}
	/**
	 * Reloading here means a return from EditMoneyOut shows the edited values.
	 */
	@Override
    public void onStart() 
    {
        super.onStart();
        loadItems();
    }
    
}
