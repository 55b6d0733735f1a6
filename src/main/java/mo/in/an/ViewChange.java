/*
 * Shows a line chart of spending per category over the six months ending at a month picked from a
 * spinner, with a user-chosen maximum for the vertical scale. The spinner is filled from the
 * year_month values of balance_tb. Each selection runs loadMonthlyData, loadCategoryTotals,
 * buildChartData and addChartView in that order, passing results through fields: monthlyExpenses
 * holds each month's per-category sums, categorys the categories to plot, and monthlyCosts one map
 * per category with its six costs. MonthChartView reads monthlyCosts, maxMoney and currentMonth
 * when it draws. The options menu opens a dialog whose choice is stored in preferences and reloads
 * the spinner.
 */
package mo.in.an;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.almelin.sync.BaseActivity;
import app.ledger.ExpenseDbHelper;
import prefs.PrefsHelper;
import app.calc.AppUtils;

public class ViewChange extends BaseActivity {

	private SharedPreferences prefs;
	
	public DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
	public Date date = new Date();	
	/**
	 * Split into year, month and day strings; the first two are the fallback month when no month
	 * is selected yet.
	 */
	private String []today = df.format(date).split("-");
	
	private ArrayList categorys;
	/**
	 * One entry per looked-back month: index 0 is the selected month and index 5 is five months
	 * earlier. Each entry is a list of maps with "category" and "cost" keys, sorted by ascending
	 * sum.
	 */
	private ArrayList monthlyExpenses = new ArrayList();
	private SQLiteDatabase db;
	/**
	 * Rebuilt by buildChartData: one map per category holding "category" and the cost strings
	 * "tag0" (selected month) to "tag5" (five months earlier). MonthChartView.onDraw reads it.
	 */
	public static ArrayList monthlyCosts;
	private String defaultCost = "0";
	private List monthList = new ArrayList();
	private int maxMoney;
	private String selectedMonth = "";
	private String selectedYear = "";
	private String selectedMonthNum = "";
    /**
     * Selected month number, 1 to 12, set by loadMonthlyData; onDraw uses it to label the
     * horizontal axis.
     */
    public static int currentMonth;
    private final String maxKeyString = "mySetMax"; // used for custom max
    /**
     * Row of the maximum dialog that OK saves; an index into that dialog's items array.
     */
    private int selectedMaxIndex;
    private ArrayAdapter monthAdapter;
	/**
	 * Row to select in the month spinner. Being a field, it keeps the row from an earlier call (or
	 * 0) when the current yyyyMM is not in the table.
	 */
	int spinnerIndex = 0;
 
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_view_change);
        
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(R.string.buttom_name_change);
		toolbar.setTitleTextColor(getResources().getColor(R.color.text_icons));
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		setupMonthSpinner();
    }
	 
    /**
     * Loads the saved vertical maximum and fills the month spinner with every year_month in
     * balance_tb, pre-selecting the current month. Selecting a month triggers the load, build and
     * draw chain, so the maximum dialog calls this to refresh maxMoney and the spinner.
     */
    public  void setupMonthSpinner() {
		prefs = PrefsHelper.getPreferences(this);
		// 100000 is the maximum used until one is chosen in the dialog.
		maxMoney = prefs.getInt(maxKeyString, 100000);
		
		final Spinner monthSpinner = (Spinner) findViewById(R.id.month_spinner_graphics);
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMM");
		String formattedDate = simpleDateFormat.format(new Date());
		
		// Read data from database

		ExpenseDbHelper helper = new ExpenseDbHelper(this);
		// A local connection, closed below; the db field is not touched here.
		SQLiteDatabase db = helper.getWritableDatabase();
		String sql = "SELECT year_month from balance_tb order by year_month ;";
		Cursor cursor = db.rawQuery(sql, null);
		cursor.moveToFirst();
		int i = 0;
		monthList.clear();
		// i counts rows, so spinnerIndex ends at the row whose value equals the current yyyyMM.
		while (cursor.isAfterLast() == false) {

			monthList.add(cursor.getString(0));

			if (formattedDate.equals(cursor.getString(0))) {
				spinnerIndex = i;
			}
			i++;
			cursor.moveToNext();
		}
		cursor.close();
		db.close();
		monthAdapter = new ArrayAdapter(this,
				android.R.layout.simple_spinner_item, monthList);
		monthAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		monthSpinner.setAdapter(monthAdapter);
		
		// Select the current month
		 monthSpinner.setSelection(spinnerIndex);
		 
			// The chain runs in a fixed order: loadMonthlyData opens db and sets selectedYear,
			// selectedMonthNum and currentMonth, which loadCategoryTotals relies on before closing
			// db. buildChartData needs both results, and the chart view reads what it builds.
			monthSpinner
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int position, long id) {
							// Items are yyyyMM strings, which loadMonthlyData splits by character
							// position.
							selectedMonth = (String) monthAdapter.getItem(position);
							loadMonthlyData();
						    loadCategoryTotals();
							buildChartData();
							addChartView();
							parent.setVisibility(View.VISIBLE);
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {
							parent.setVisibility(View.VISIBLE);
						}

					});

			monthSpinner.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					v.setVisibility(View.VISIBLE);
			        return false;
				}

			});

			monthSpinner.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					 v.setVisibility(View.VISIBLE);
		           
				}
			});
	}
    

    /**
     * Fills monthlyExpenses with per-category sums for the selected month and the five months
     * before it. Opens the db field and leaves it open for loadCategoryTotals.
     */
    public void loadMonthlyData(){
    	ExpenseDbHelper helper = new ExpenseDbHelper(this);
    	db = helper.getWritableDatabase();
    	
    	
		 // An empty selection falls back to today's year and month; otherwise characters 0 to 3
		 // are the year and 4 to 5 the month.
		 if (selectedMonth.equals("")){
			 selectedYear = today[0];
			 selectedMonthNum = today[1];		 
		 }else {
			 selectedYear = selectedMonth.substring(0, 4);
			 selectedMonthNum = selectedMonth.substring(4, 6);
		 }
		 // Parsing "03" gives 3; the value is 1-based.
		 currentMonth = Integer.parseInt(selectedMonthNum);
		 
		monthlyExpenses.clear();
		for (int i = 0; i <6; i++) {
			ArrayList tagExpenses = new ArrayList();
					String begin = selectedYear +"-"+ selectedMonthNum +"-01";
					String lastDate = null;
					// SQLite's date() steps back i whole months from the first day of the selected
					// month. With month 03 and i = 4 the result is the first day of month 11 of
					// the previous year. Starting from day 01 keeps the result in the intended
					// month.
					String sql = "SELECT date('"+ begin +"', '-"+i+" month') ;";
					Cursor cursor = db.rawQuery(sql,null);
					cursor.moveToFirst();
					while (cursor.isAfterLast() == false) {
						 lastDate = cursor.getString(0);
						cursor.moveToNext();
					}
					cursor.close();			
					try {
						String [] dateTemp = lastDate.split("-");
						// The year and month of that date, joined as yyyyMM, give the where clause
						// for that month. The join condition is appended to it, and the query
						// returns one row per category name, ordered by ascending sum.
						String range = AppUtils.getMonthRange(this, dateTemp[0]+dateTemp[1]);
						String [] columns = new String[]{"B.category","sum(A.expense)"};
						range += " and A.category_expense_id = B.category_expense_id";
						Cursor  cursor2 = db.query("expense_tb as A, category_expense_tb as B",
								columns, range, null, "B.category",null, "sum(A.expense)");
					cursor2.moveToFirst();
					while (cursor2.isAfterLast() == false) {
						Map tag = new HashMap();
						tag.put("category", cursor2.getString(0));
						tag.put("cost", cursor2.getString(1));

						tagExpenses.add(tag);
						cursor2.moveToNext();
				     }
					cursor2.close();
			// Appended only when the month's query completes. Any exception drops that month's
			// list, and the loop moves on to the next month.
			monthlyExpenses.add(tagExpenses);

			} catch (Exception e) {
			}
			
		}
		
    }	 
    
    /**
     * Collects into categorys the category names with expenses in the range from two months before
     * the selected month to the selected month, largest total first. These decide which lines the
     * chart draws and their legend order. Must follow loadMonthlyData, whose open db and selected
     * year and month it uses; it closes db afterwards.
     */
    public void loadCategoryTotals(){
		// Read the categorys labels
		String begin = selectedYear+"-"+selectedMonthNum+"-01";		
		// Same month arithmetic as loadMonthlyData: month 01 minus two months gives month 11 of
		// the previous year.
		String query = "SELECT date('"+ begin +"', '-2 month') ;";
		String lastCategoryDate = null;
			Cursor cursor = db.rawQuery(query,null);
			cursor.moveToFirst();
			while (cursor.isAfterLast() == false) {
				lastCategoryDate = cursor.getString(0);
				cursor.moveToNext();
			}
			cursor.close();
		
		 String []dateTemp = lastCategoryDate.split("-");
        String rangeCategory = AppUtils.getRangeBetween(this, dateTemp[0]+dateTemp[1],selectedYear + selectedMonthNum);
        String selection = rangeCategory + " and A.category_expense_id = B.category_expense_id";
        // Grouped by category id but only the name is kept. Ordering by descending sum puts the
        // biggest total first, so it gets the first colour.
        cursor  = db.query(true, "expense_tb as A, category_expense_tb as B", 
        		new String[]{"B.category", "sum(A.expense)"}, selection,  null, "B.category_expense_id", null,"sum(A.expense) desc",null);
  	    cursor.moveToFirst();
		 categorys = new ArrayList();
  	    while (cursor.isAfterLast() == false) {
  			categorys.add(cursor.getString(0));
  			cursor.moveToNext();
  		}
  	    cursor.close();
  	    db.close();
    }
    // Build the six monthly costs of each category
    @SuppressWarnings("unchecked")
	public void buildChartData(){
		// Matches each name in categorys against each month's list in monthlyExpenses. A month
		// with no row for the category, or with no rows at all, gets defaultCost "0". For example,
		// with categorys ["Food"] and month 1 holding only {Rent, 500}, the scan reaches its last
		// row without a match and tag1 becomes "0".
		monthlyCosts = new ArrayList();
		for (int i = 0; i < categorys.size(); i++) {
			String category = (String) categorys.get(i);
		Map tagCost = new HashMap();
			tagCost.put("category", category);
			for (int j = 0; j < monthlyExpenses.size(); j++) {
			String tag ="";
			// Keys follow the month index j, so tag0 is the selected month and tag5 the oldest.
			if(j==0) tag = "tag0"; 
			else if (j==1) tag = "tag1";
			else if (j==2) tag = "tag2";
			else if (j==3) tag = "tag3";
			else if (j==4) tag = "tag4";
			else if (j==5) tag = "tag5";
				ArrayList categoryExpense = (ArrayList) monthlyExpenses.get(j);
				if(categoryExpense.size()!=0){
					for (int l = 0; l < categoryExpense.size(); l++) {
						String categoryDB = (String) ((Map)categoryExpense.get(l)).get("category");
						
						// Names are compared; the first matching row wins and stops the scan.
						if(categoryDB.equals(category)){
							tagCost.put(tag, ((Map)categoryExpense.get(l)).get("cost"));
							break;
						}else if (l == categoryExpense.size()-1 ){
							tagCost.put(tag, defaultCost);
						}
					}
				}else{
					tagCost.put(tag, defaultCost);
				}	
			}
			monthlyCosts.add(tagCost);
		}
			// categorys is emptied once its names have been copied into monthlyCosts.
			categorys.clear();
    }
    // Add the chart view
    public void addChartView(){
    	FrameLayout layout = (FrameLayout) findViewById(R.id.month_graphics_layout);
    	// Each call adds a new chart view to the frame layout.
    	layout.addView(new MonthChartView(this));
    }
	/**
	 * Draws the chart from monthlyCosts: axes with ten tick marks, month labels, and one coloured
	 * polyline per category running from the oldest month (left) to the selected month (right). A
	 * legend sits to the right of rightEdge.
	 */
	class MonthChartView extends View {
		 float margin;
		 float rowHeight;
		 float strokeWidth;
		 float rightMargin;
		 float textSize;
		 float smallTextSize;
		 
		int rightEdge;
		int chartHeight;
		int chartWidth;
		int stepDistance;

		public MonthChartView(Context context) {
			super(context);
			margin = getResources().getDimension(R.dimen.changeview_16);
			rowHeight = getResources().getDimension(R.dimen.changeview_20);
			strokeWidth = getResources().getDimension(R.dimen.changeview_2);
			textSize = getResources().getDimension(R.dimen.changeview_text);
			rightMargin = getResources().getDimension(R.dimen.changeview_60);
			smallTextSize =getResources().getDimension(R.dimen.changeview_text_small);
		}
		
		/**
		 * Maps a value in 0..maxMoney to a y coordinate: 0 lands on the horizontal axis at
		 * chartHeight - margin, and values at or above maxMoney land at the top. With chartHeight
		 * 500, margin 20 and maxMoney 1000, a value of 250 gives 480 - 480 * 0.25 = 360.
		 */
		public Float valueToY(Float value) {
			Float result = 0f;
			// values at or above the maximum are drawn at the top
			if( value < maxMoney){
				result = (chartHeight-margin) - (chartHeight-margin) * (value / maxMoney);
			}else {
				result = 0f;
			}
			
		return result;
	}		
		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			chartWidth = w;
			rightEdge = (int) (w - rightMargin);
			chartHeight = h; 
			// Six points share the width from margin to rightEdge minus margin, so there are five
			// gaps. With rightEdge 600 and margin 20, each step is 112 pixels.
			stepDistance = (int) ((rightEdge -2* margin )/5);
			
		}
		
		@Override
		protected void onDraw(Canvas canvas) {
			
			int backgroundColor = getResources().getColor(R.color.snow );
			canvas.drawColor(backgroundColor);

			Paint paint = new Paint();
			paint.setTextSize(textSize);
			paint.setAntiAlias(true);
			paint.setStyle(Paint.Style.FILL);
			
				paint.setColor(Color.BLUE);
			
			// Draw axes
			// Vertical axis
			canvas.drawLine(margin, 0, margin, chartHeight - margin, paint);
			// Horizontal axis
			canvas.drawLine(margin, chartHeight - margin, rightEdge-30,
					chartHeight - margin, paint);

			// Draw ticks
			float lineOne = (chartHeight - margin) - ((chartHeight - margin) / 10);
			// Tick positions are tenths of the axis height: lineOne is 1/10 up, lineTwo 2/10,
			// lineFive half, lineTen 6/10, lineNine 7/10, lineSix 8/10, lineSeven 9/10 and
			// lineEight the top.
			float lineTwo = (chartHeight - margin)-((chartHeight - margin) / 5);
			float lineThree = (chartHeight - margin)- (((chartHeight - margin) / 10)*3);
			float lineFour = (chartHeight - margin)-(((chartHeight - margin)/10)*4);
			float lineFive = (chartHeight - margin)-((chartHeight - margin) / 2);
			float lineSix = (chartHeight - margin) - (((chartHeight - margin) / 10)*8);
			float lineSeven = (chartHeight - margin) - (((chartHeight - margin) / 10)*9);
			float lineEight = (chartHeight - margin) - (((chartHeight - margin) / 10)*10);
			paint.setColor(Color.BLACK);
			float lineNine = (chartHeight - margin) - (((chartHeight - margin) / 10)*7);
			float lineTen = (chartHeight - margin) - (((chartHeight - margin) / 10) *6);
			canvas.drawRect(margin - strokeWidth, lineOne - strokeWidth, margin+ strokeWidth , + lineOne+ strokeWidth, paint);
			canvas.drawRect(margin - strokeWidth, lineTwo - strokeWidth, margin+ strokeWidth , + lineTwo+ strokeWidth, paint);
			canvas.drawRect(margin - strokeWidth, lineThree - strokeWidth, margin+ strokeWidth , + lineThree+ strokeWidth, paint);
			canvas.drawRect(margin - strokeWidth, lineFour - strokeWidth, margin+ strokeWidth , + lineFour+ strokeWidth, paint);
			canvas.drawRect(margin - strokeWidth, lineFive - strokeWidth, margin+ strokeWidth , + lineFive+ strokeWidth, paint);
			canvas.drawRect(margin - strokeWidth, lineTen - strokeWidth, margin+ strokeWidth , + lineTen+ strokeWidth, paint);
			canvas.drawRect(margin - strokeWidth, lineNine - strokeWidth, margin+ strokeWidth , + lineNine+ strokeWidth, paint);
			canvas.drawRect(margin - strokeWidth, lineSix - strokeWidth, margin+ strokeWidth , + lineSix+ strokeWidth, paint);
			canvas.drawRect(margin - strokeWidth, lineSeven - strokeWidth, margin+ strokeWidth , + lineSeven+ strokeWidth, paint);
			canvas.drawRect(margin - strokeWidth, lineEight - strokeWidth, margin+ strokeWidth , + lineEight+ strokeWidth, paint);

			
			paint.setColor(Color.BLACK);
			// Labels 0 to 9 mark the tenths; the top of the axis carries the maxMoney value
			// itself.
			canvas.drawText("0", strokeWidth, chartHeight - margin, paint);
			canvas.drawText("1", strokeWidth, lineOne, paint);
			canvas.drawText("2", strokeWidth, lineTwo, paint);
			canvas.drawText("3", strokeWidth, lineThree, paint);
			canvas.drawText("4", strokeWidth, lineFour, paint);
			canvas.drawText("5", strokeWidth, lineFive, paint);
			canvas.drawText("6", strokeWidth, lineTen, paint);
			canvas.drawText("7", strokeWidth, lineNine, paint);
			canvas.drawText("8", strokeWidth, lineSix, paint);
			canvas.drawText("9", strokeWidth, lineSeven, paint);
			canvas.drawText(String.valueOf(maxMoney), 0, margin, paint);		
			
			// Month labels, the newest one with the month suffix
			String monthSuffix = getResources().getString(R.string.strMonth);
			Calendar c = Calendar.getInstance();
			// Day 1 keeps the month changes below from rolling over into the next month on days
			// such as the 31st.
			c.set(Calendar.DAY_OF_MONTH, 1);
			for(int i=6;i >0;i--){
				// Calendar months are 0-based and currentMonth is 1-based, so i = 1 gives the
				// selected month and i = 6 five months before it. Negative values wrap into the
				// previous year: currentMonth 2 and i = 3 sets -1, which is labelled 12.
				c.set(Calendar.MONTH,currentMonth-i);				
				String monthLabel = String.valueOf(c.get(Calendar.MONTH)+1);
				if (i == 1) {
					monthLabel += monthSuffix;
				}
				// x matches the plot points: i = 6 sits at margin and i = 1 at margin + 5 *
				// stepDistance.
				canvas.drawText(monthLabel,margin+ stepDistance*(6-i), chartHeight - strokeWidth, paint);
			}
			
			
			// Fifteen line colours, indexed by the category's position in monthlyCosts.
			int [] colorCube = new int[]{0xFFff4000,0xFFffc000,0xFFa0ff00,0xFF00ff40,0xFF00ffc0,0xFF0060ff,
					0xFFa000ff,0xFFff00c0,0xFFf1bfaa,0xFF99ab4e,0xFFeeeaec,0xFFcc3300,0xFF38a1db,0xFFc3d825,0xFFff8c00};
			

			if (monthlyCosts.size() != 0) {
				float height = 0;
				for (int i = 0; i <monthlyCosts.size() ; i++) {

					paint.setStyle(Paint.Style.STROKE);
					// tag5, the oldest month, is plotted leftmost and tag0 rightmost. Each stored
					// sum is divided by 100 before valueToY scales it.
					Float v0 = Float.parseFloat((String) ((Map) monthlyCosts.get(i)).get("tag5"))/100;
					Float v1 = Float.parseFloat((String) ((Map) monthlyCosts.get(i)).get("tag4"))/100;
					Float v2 = Float.parseFloat((String) ((Map) monthlyCosts.get(i)).get("tag3"))/100;
					Float v3 = Float.parseFloat((String) ((Map) monthlyCosts.get(i)).get("tag2"))/100;
					Float v4 = Float.parseFloat((String) ((Map) monthlyCosts.get(i)).get("tag1"))/100;
					Float v5 = Float.parseFloat((String) ((Map) monthlyCosts.get(i)).get("tag0"))/100;
	
					Float y0 = valueToY(v0);
					Float y1 = valueToY(v1);
					Float y2 = valueToY(v2);
					Float y3 = valueToY(v3);
					Float y4 = valueToY(v4);
					Float y5 = valueToY(v5);
					
	
					
					Path path = new Path();
					paint.setColor(colorCube[i]);
					path.moveTo(margin, y0);
					path.lineTo(margin+stepDistance, y1);
					path.lineTo(margin+stepDistance*2, y2);
					path.lineTo(margin+stepDistance*3, y3);
					path.lineTo(margin+stepDistance*4, y4);
					path.lineTo(margin+stepDistance*5, y5);
					canvas.drawPath(path, paint);
					paint.setStyle(Paint.Style.FILL);
					
					// Legend rows start chartHeight/20 from the top and move down rowHeight per
					// category. Each row is a colour swatch from rightEdge to the view's right
					// edge, with the name drawn over it in the small text size.
					canvas.drawRect(rightEdge, (chartHeight/20)+height,  chartWidth, (chartHeight/20)+rowHeight+height, paint);
					paint.setColor(Color.BLACK);
					paint.setTextSize(smallTextSize);
					canvas.drawText((String) ((Map) monthlyCosts.get(i)).get("category"), rightEdge, (chartHeight/20)+margin+height , paint);
					height +=rowHeight;
					
					paint.setColor(colorCube[i]);
					canvas.drawRect(margin - strokeWidth, y0 - strokeWidth, margin+ strokeWidth , + y0+ strokeWidth, paint);
					canvas.drawRect(margin+stepDistance - strokeWidth, y1 - strokeWidth, margin+stepDistance + strokeWidth , + y1+ strokeWidth, paint);
					canvas.drawRect(margin+stepDistance*2 - strokeWidth, y2 - strokeWidth, margin+stepDistance*2+ strokeWidth , + y2+ strokeWidth, paint);
					canvas.drawRect(margin+stepDistance*3 - strokeWidth, y3 - strokeWidth, margin+stepDistance*3+ strokeWidth , + y3+ strokeWidth, paint);
					canvas.drawRect(margin+stepDistance*4 - strokeWidth, y4 - strokeWidth, margin+stepDistance*4+ strokeWidth , + y4+ strokeWidth, paint);
					canvas.drawRect(margin+stepDistance*5 - strokeWidth, y5 - strokeWidth, margin+stepDistance*5+ strokeWidth , + y5+ strokeWidth, paint);
					// Stopping after the fifteenth category keeps colorCube[i] in range; any
					// further categories are not drawn.
					if(i==colorCube.length-1){
					    break;
					}
				}				

			} else {
				paint.setStyle(Paint.Style.FILL); // 采用填充绘制模式
				paint.setColor(0xffffa07a);
				paint.setColor(Color.BLACK);
	            paint.setTextSize(textSize);
	            paint.setTextScaleX(2.0f);  
	            // Shown when buildChartData produced no category, that is, when loadCategoryTotals
	            // found no expenses in its range.
	            canvas.drawText("No Data!", rightEdge/3, chartHeight/2, paint);
	        }
		}
	}
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu;
		getMenuInflater().inflate(R.menu.menu_setting, menu);
		return true;
	}
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen directly.
		if (keyCode == event.KEYCODE_BACK) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
    	// Only the settings item is handled here; it opens the maximum dialog.
    	switch (item.getItemId()) { 	
		case R.id.item_setting:
			showMaxDialog();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
    }
  

    
    /**
     * Lets the user pick the vertical maximum from four fixed values. The current value is
     * pre-ticked; a stored value outside the list ticks nothing.
     */
    public void showMaxDialog() {
    	ListView listView = new ListView(this);
		listView.setScrollingCacheEnabled(false);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setBackgroundColor(getResources().getColor(R.color.snow ));
        final String[] items = new String[] { "100","1000","10000","100000"};
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_single_choice, items);
		listView.setAdapter(adapter);
		if (String.valueOf(maxMoney).equals("100")) {
			listView.setItemChecked(0, true);
		}else if (String.valueOf(maxMoney).equals("1000")) {
			listView.setItemChecked(1, true);
		}else if (String.valueOf(maxMoney).equals("10000")) {
			listView.setItemChecked(2, true);
		}else if (String.valueOf(maxMoney).equals("100000")) {
			listView.setItemChecked(3, true);
		}
		// OK without a tap keeps the ticked maximum (the first row when none is ticked, as before)
		selectedMaxIndex = Math.max(0, listView.getCheckedItemPosition());

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// For an ArrayAdapter the row id equals its position, so this indexes items.
				selectedMaxIndex = (int) id;
				view.setPressed(true);
				
			}
		});
		AlertDialog.Builder maxDialog = new AlertDialog.Builder(this);
		maxDialog.setTitle(R.string.maxMoney).setView(
				listView).setPositiveButton(R.string.sure,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int id) {
								// Store the chosen maximum in the shared preferences
							SharedPreferences.Editor editor = prefs.edit();
							// commit writes synchronously, so setupMonthSpinner reads the new
							// value straight back into maxMoney and reloads the spinner.
							editor.putInt(maxKeyString, Integer.parseInt(items[selectedMaxIndex]));
							editor.commit();
							setupMonthSpinner();
										
								}
						}).setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						}).show();
    }
   
}
