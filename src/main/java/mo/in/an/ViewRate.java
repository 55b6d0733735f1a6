/*
 * Shows one month's expenses per category as a pie chart and a list of amounts and percentages,
 * with the month picked from a spinner. setupSpinner fills the spinner from balance_tb; each
 * selection, and each onStart, zeroes the static totalCost and rateData, calls loadExpenses to
 * query and sum expenses per category, then showRateList to add a chart view and build the list
 * rows. The two statics are shared with PieChartView, which reads them while drawing. Tapping a
 * row opens ViewDetailOfCategory for that category and month, and a hint dialog can be turned off
 * through a stored preference.
 */
package mo.in.an;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.almelin.sync.BaseActivity;
import app.ledger.ExpenseDbHelper;
import prefs.PrefsHelper;
import app.calc.AppUtils;

public class ViewRate extends BaseActivity {
	/**
	 * Running sum of the loaded category totals, read by PieChartView and by the percentage step;
	 * loadExpenses only adds to it, so every reload zeroes it first.
	 */
	public static int totalCost = 0;
	/**
	 * One map per category with string keys category, cost and category_id, in descending order of
	 * cost; cleared before each reload and when leaving by the back key.
	 */
	public static ArrayList rateData = new ArrayList();
    private ArrayList rateItems;
    private SharedPreferences prefs;

    private List monthList = new ArrayList();
    /**
     * An empty string means no month was chosen, which makes loadExpenses use the current month's
     * range.
     */
    private String selectedMonth = "";
    private ArrayAdapter spinnerAdapter;
    /**
     * Spinner position of the current year-month in monthList; stays 0 when that month is absent.
     */
    int selectedIndex = 0;
    
    /**
     * Binds the maps in rateItems to list_item_rate rows; rateItems keeps rateData's order, so row
     * i and wedge i draw from the same palette entry.
     */
    public class RateListAdapter extends ArrayAdapter
    {
    	ArrayList items;
        public RateListAdapter(Context context, ArrayList objects)
        {
            super(context, 0, objects);
            items = objects;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) 
        {
           View currentView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_rate, null);
           TextView category_name = (TextView) currentView.findViewById(R.id.category);
           TextView category_money = (TextView) currentView.findViewById(R.id.money);
           TextView category_rate = (TextView) currentView.findViewById(R.id.rate);
           ImageView category_color = (ImageView) currentView.findViewById(R.id.categoryColor);
           category_name.setText((CharSequence) ((Map) items.get(position)).get("category"));
           category_money.setText((CharSequence) ((Map) items.get(position)).get("cost"));
           category_rate.setText((CharSequence) ((Map) items.get(position)).get("rate"));
           
           // The first ten categories get their own color, the rest share a grey
           category_color.setBackgroundColor(position < 10 ? AppUtils.monthColors[position] : -4935001);
		return currentView;
        }
    }

    
    public void loadExpenses() {
    	
        String sDate = "";
        if (selectedMonth.equals("")){
        	sDate = AppUtils.getCurrentMonthRange(this);
        }else{
        	sDate = AppUtils.getMonthRange(this, selectedMonth);
        }
        
        String cate_expense_id = " and A.category_expense_id = B.category_expense_id";
        // The month range string opens the WHERE clause and the join condition is appended; rows
        // are grouped per category and sorted by summed expense, largest first.
        String where = sDate + cate_expense_id;
        
            SQLiteDatabase db = new ExpenseDbHelper(this).getWritableDatabase();
        try {
        	Cursor cursor= db.query("expense_tb as A, category_expense_tb as B", 
        			new String[] {"B.category", "sum(A.expense)", "A.category_expense_id"}, 
        			where, null, "B.category_expense_id", null, "sum(A.expense) desc");
            cursor.moveToFirst();

            while(!cursor.isAfterLast()){
            Map temp = new HashMap();
            temp.put("category", cursor.getString(0));
            temp.put("cost", cursor.getString(1));
            temp.put("category_id", cursor.getString(2));
            
            rateData.add(temp);
            // totalCost accumulates each sum as an int, while the map keeps the string form that
            // is later parsed again.
            totalCost += cursor.getInt(1);
            
            cursor.moveToNext();
            }
            
            
            cursor.close();
        
        } catch (Exception e) {    
        	
        }
        db.close();
    }

    /**
     * Treats num as hundredths: 1250 becomes 12.5 and 1200 becomes 12 with no decimals; zero gives
     * an empty string.
     */
    public String formatAmount(int num){
        String s;
        if (num == 0) {
            s = "";
        }else{
        	float value = num/100.0f;
        	int whole = (int)value;
        	s = (value==whole)? (String.format("%d", whole)):(String.format("%s", value)) ;
        }
        return s; 
   }    
    
    public void showRateList()
    {
       
    	FrameLayout layout = (FrameLayout) findViewById(R.id.graphics_layout1);
        
        ListView listView = (ListView)findViewById(android.R.id.list);
        
        // Adds a chart view on each call; the chart reads the statics filled by loadExpenses, so
        // this must run after it.
        layout.addView(new PieChartView(this));
        
        rateItems = new ArrayList();
        
        for (int i=0; i < ViewRate.rateData.size(); i++){
        	Map temp = new HashMap();
        	
        	// Percent share, truncated rather than rounded to one decimal by the BigDecimal step:
        	// 2 out of 3 gives 66.666..., shown as 66.6. Going through String.valueOf hands
        	// BigDecimal the float's short decimal form instead of its exact binary value.
        	Float rate = (Float.parseFloat((String) ((Map) rateData.get(i)).get("cost")) / ViewRate.totalCost) * 100;
        	
        	BigDecimal bd = new BigDecimal(String.valueOf(rate));
        	bd=bd.setScale(1,BigDecimal.ROUND_DOWN);
        	Float roundRate = bd.floatValue();
        	
        	temp.put("category", ((Map) rateData.get(i)).get("category"));
        	// The shown cost goes through formatAmount; category_id is copied unchanged for the
        	// detail screen.
        	temp.put("cost", formatAmount(Integer.parseInt((String) ((Map) rateData.get(i)).get("cost"))));
        	temp.put("rate", String.valueOf(roundRate));
        	temp.put("category_id", ((Map) rateData.get(i)).get("category_id"));
        	rateItems.add(temp);
        } 
        
        RateListAdapter listAdapter = new RateListAdapter(this, rateItems);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
                // Passes the selected month (empty when none was picked), the category name and
                // its id to the detail screen.
                Intent intent = new Intent();
                intent.setClass(ViewRate.this ,ViewDetailOfCategory.class);  
                intent.putExtra("date", selectedMonth);
                intent.putExtra("category", (String) ((Map) rateItems.get(position)).get("category"));
                intent.putExtra("category_id", (String) ((Map) rateItems.get(position)).get("category_id"));
                startActivity(intent); 
			}});

        
    }
    
	public void showHintDialog(){
		 AlertDialog.Builder builder = new AlertDialog.Builder(this);
		 builder.setTitle(getString(R.string.hint));
		 builder.setMessage(getString(R.string.hint1));
       
		 // This button stores IS_SHOW_HINT1 as false so onStart stops showing the hint; the OK
		 // button only closes the dialog.
		 builder.setNegativeButton(getString(R.string.noshow_nexttime), new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int which) {
             dialog.cancel();
             SharedPreferences.Editor editor = prefs.edit();     
             editor.putBoolean("IS_SHOW_HINT1", false); 
	         editor.commit();
         }
		});
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
        }
	    });
        
        builder.show();
	}
	
    public void setupSpinner(){

    	
    	Spinner spinner = (Spinner) findViewById(R.id.spinner_graphics);
    	
    	
        
    	// Today as year plus two-digit month, compared with each year_month value to preselect the
    	// current month.
    	String currentDate = new SimpleDateFormat("yyyyMM").format(new Date());
        
    	SQLiteDatabase db;
        Cursor cursor;
        db = new ExpenseDbHelper(this).getWritableDatabase();
        // Months arrive in ascending order, and each one's index in monthList is its spinner
        // position.
        cursor = db.rawQuery("SELECT year_month from balance_tb order by year_month;",null);
        int i = 0;
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext())
        {
        	monthList.add(cursor.getString(0));
        	if (currentDate.equals(cursor.getString(0))){
        		selectedIndex = i;
        	}
        	i+=1;
        }
        cursor.close();
        
        db.close();
        
        spinnerAdapter= new ArrayAdapter(this, android.R.layout.simple_spinner_item, monthList);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        
        spinner.setAdapter(spinnerAdapter);
        spinner.setSelection(selectedIndex);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
        	
              @Override
              public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        			
        			// The statics are reset before loading because loadExpenses adds to them.
        			ViewRate.totalCost = 0;
        			ViewRate.rateData.clear();
        			selectedMonth = (String) spinnerAdapter.getItem(position);
        			
        			loadExpenses();
        	        showRateList();
        	        parent.setVisibility(View.VISIBLE);
        	       
        			}
              @Override
              public void onNothingSelected(AdapterView parent) {
                parent.setVisibility(View.VISIBLE);
               }
           });
       
        spinner.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				 v.setVisibility(View.VISIBLE);
				// Returning false leaves the touch unconsumed, so the spinner still opens its
				// dropdown.
				return false;
			}}
        );
        
        spinner.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				v.setVisibility(View.VISIBLE);
			}});


    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_view_rate);
	     
	    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
	    toolbar.setTitle(R.string.buttom_name_rate);
	    toolbar.setTitleTextColor(getResources().getColor(R.color.text_icons));
	    setSupportActionBar(toolbar);
	    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		setupSpinner();
		
		// prefs is assigned here, before onStart reads it.
		this.prefs = PrefsHelper.getPreferences(this);
	}

	   @Override
	   public boolean onKeyDown(int keyCode, KeyEvent event) 
	   {  
	        if (keyCode == KeyEvent.KEYCODE_BACK) {  
	        	// Clearing the statics here keeps the next opening of this screen from starting
	        	// with old entries.
	        	ViewRate.rateData.clear();
	    		ViewRate.totalCost = 0;
	        	
	        	this.finish();
	        	return true;
	        } else {  
	            return super.onKeyDown(keyCode, event);  
	        }  
	   }  
	   
		/**
		 * Reloads the selected month, so the chart and list are current when the screen comes back.
		 */
		public void refreshData() {
			ViewRate.totalCost = 0;
			ViewRate.rateData.clear();
			loadExpenses();
			showRateList();
		}

		@Override
		public void onStart(){
			super.onStart();
						
			if (prefs.getBoolean("IS_SHOW_HINT1", true)){
				showHintDialog();
			}

			// Reloads the chosen month, or the current month when none was chosen, each time the
			// screen starts.
			this.refreshData();
		}
		
}
