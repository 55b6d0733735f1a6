/*
 * Runs the main menu of a money ledger: each button opens one screen, onCreate runs one-time
 * database upgrades, and the class manages a color theme and a prompt that opens the app's page.
 * Each upgrade is skipped once its boolean flag in the inherited prefs is true. The upgrades seed
 * default categories, scale stored amounts by 100, add columns, and give every income and expense
 * row a random uid. The scaling and the uid filling run on worker threads that lock the same
 * MenuActivity.class object, so they never overlap. onStart reapplies the theme and opens the
 * theme chooser until one is picked, and that choice returns through this class's onClick.
 */
package mo.in.an;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.util.UUID;

import app.calc.AppUtils;
import app.calc.ColorPalette;
import app.calc.FontUtils;
import app.ledger.BalanceDbHelper;
import app.ledger.MainDbHelper;
import app.almelin.sync.BaseActivity;

/**
 * Acts as the single-choice listener of the theme dialog, which is why onClick(DialogInterface,
 * int) is implemented here.
 */
public class MenuActivity extends BaseActivity implements DialogInterface.OnClickListener{
	
	private LinearLayout adLayout;
	/**
	 * Created only when the amount scaling runs, and stays null otherwise; the worker thread
	 * cancels it once scaling and the balance refresh are reached.
	 */
	private	ProgressDialog progressDialog;
    
	/**
	 * Each button only starts another activity; none returns a result here.
	 */
	private	Button  moneyOutBtn,
			listMoneyOutBtn,
			moneyInBtn,
			listMoneyInBtn,
			balanceBtn,
			listCategoryMoneyInBtn,
			listCategoryMoneyOutBtn,
			rateBtn,
			changeBtn,
			saveBtn,
			totalBtn;
    
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);    
        setContentView(R.layout.layout_menu);     

        adLayout = (LinearLayout)findViewById(R.id.ad_layout);
        // The layout is registered with the base class before addAdView runs, and this order is
        // kept here.
        setAdLayout(adLayout);
        addAdView();
        
        // For Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle("　　" + getString(R.string.app_name));
		toolbar.setTitleTextColor (getResources().getColor(R.color.text_icons));
		
		this.setSupportActionBar(toolbar);
		this.getSupportActionBar().setDisplayShowTitleEnabled(false);
		
		Typeface iconFont = FontUtils.loadTypeface(getApplicationContext(), "fonts/fontawesome-webfont.ttf");    
        // Applies the icon font to the whole main layout with the saved theme index, which is 0
        // when none is stored.
        FontUtils.applyTypeface(findViewById(R.id.mainLL),iconFont,prefs.getInt("THEME", 0));
        
        moneyOutBtn = (Button)findViewById(R.id.moneyOutBtn);        
        listMoneyOutBtn = (Button)findViewById(R.id.listMoneyOutBtn);
        moneyInBtn = (Button)findViewById(R.id.moneyInBtn);
        listMoneyInBtn = (Button)findViewById(R.id.listMoneyInBtn);
        balanceBtn = (Button)findViewById(R.id.balanceBtn);
        listCategoryMoneyInBtn = (Button)findViewById(R.id.listCategoryMoneyInBtn);
        listCategoryMoneyOutBtn = (Button)findViewById(R.id.listCategoryMoneyOutBtn);
        rateBtn = (Button)findViewById(R.id.rateBtn);
        changeBtn = (Button)findViewById(R.id.changeBtn);
        saveBtn = (Button)findViewById(R.id.saveBtn);
        totalBtn = (Button)findViewById(R.id.totalBtn);
        
        // Each listener below builds an explicit Intent and starts one screen without waiting for
        // a result.
        moneyOutBtn.setOnClickListener(new View.OnClickListener(){
        	@Override
        	public void onClick(View v){
        		Intent myIntent = new Intent();
        		myIntent.setClass(MenuActivity.this, NewMoneyOut.class);
        		startActivity(myIntent);
        	}
        });
        
        listMoneyOutBtn.setOnClickListener(new View.OnClickListener(){
        	@Override
        	public void onClick(View v){
        		Intent myIntent = new Intent();
        		myIntent.setClass(MenuActivity.this, ViewMoneyOut.class);
        		startActivity(myIntent);
        	}
        });
        
        moneyInBtn.setOnClickListener(new View.OnClickListener(){
        	@Override
        	public void onClick(View v){
        		Intent myIntent = new Intent();
        		myIntent.setClass(MenuActivity.this, NewMoneyIn.class);
        		startActivity(myIntent);
        	}
        });
        
        listMoneyInBtn.setOnClickListener(new View.OnClickListener(){
        	@Override
        	public void onClick(View v){
        		Intent myIntent = new Intent();
        		myIntent.setClass(MenuActivity.this, ViewMoneyIn.class);
        		startActivity(myIntent);
        	}
        });
        
        balanceBtn.setOnClickListener(new View.OnClickListener(){
        	@Override
        	public void onClick(View v){
        		Intent myIntent = new Intent();
        		myIntent.setClass(MenuActivity.this, Balance.class);
        		startActivity(myIntent);
        	}
        }); 
        
        listCategoryMoneyInBtn.setOnClickListener(new View.OnClickListener(){
        	@Override
        	public void onClick(View v){
        		Intent myIntent = new Intent();
        		// Both category buttons open ViewCategory; false here selects income categories,
        		// and the next button passes true for expenses.
        		myIntent.putExtra("isMoneyOut", false);
        		myIntent.setClass(MenuActivity.this, ViewCategory.class);
        		startActivity(myIntent);
        	}
        });
        
        listCategoryMoneyOutBtn.setOnClickListener(new View.OnClickListener(){
        	@Override
        	public void onClick(View v){
        		Intent myIntent = new Intent();
        		myIntent.putExtra("isMoneyOut", true);
        		myIntent.setClass(MenuActivity.this, ViewCategory.class);
        		startActivity(myIntent);
        	}
        });
        
        rateBtn.setOnClickListener(new View.OnClickListener(){
        	@Override
        	public void onClick(View v){
        		Intent myIntent = new Intent();
        		myIntent.setClass(MenuActivity.this, ViewRate.class);
        		startActivity(myIntent);
        	}
        });
        
        changeBtn.setOnClickListener(new View.OnClickListener(){
        	@Override
        	public void onClick(View v){
        		Intent myIntent = new Intent();
        		myIntent.setClass(MenuActivity.this, ViewChange.class);
        		startActivity(myIntent);
        	}
        });
        
        saveBtn.setOnClickListener(new View.OnClickListener(){
        	@Override
        	public void onClick(View v){
        		Intent myIntent = new Intent();
        		myIntent.setClass(MenuActivity.this, SaveActivity.class);
        		startActivity(myIntent);
        	}
        });
        
        totalBtn.setOnClickListener(new View.OnClickListener(){
        	@Override
        	public void onClick(View v){
        		Intent myIntent = new Intent();
        		myIntent.setClass(MenuActivity.this, ViewTotal.class);
        		startActivity(myIntent);
        	}
        });
        
        // First upgrade step: add the picture column and seed default categories. The flag is
        // written after the try block, so this step runs at most once, even when something inside
        // the try throws partway.
        if (prefs.getBoolean("ADDED_COLUMNS", false) == false) {

        	try {
				MainDbHelper mainDbHelper = new MainDbHelper(MenuActivity.this);
        		// The column is added through the helper before the writable database is opened
        		// for the seeding below.
        		mainDbHelper.addPictureColumn();
        		SQLiteDatabase db = mainDbHelper.getWritableDatabase();
        		Cursor cursor;
        		ContentValues values;
        		String[] selectColumns;
        		int emptyRowCount = 0;

        		selectColumns = new String[]{"category_income_id",
        				"category",
        				"display_order"};

        		cursor = db.query ("category_income_tb",
        				selectColumns,
        				null,
        				null,
        				null,
        				null,
        				"display_order");

        		// emptyRowCount is 0, so defaults are inserted only into an empty table, and
        		// categories that already exist are never duplicated.
        		if (cursor.getCount() == emptyRowCount) {
        			String category[] = {getString(R.string.wage),
        					getString(R.string.bonus),
        					getString(R.string.specialRevenue),
        					getString(R.string.serviceRevenue),};

        			for (int i = 0; i < category.length; i++) {
        				values = new ContentValues();
        				values.put("category",category[i]);
        				// Every default gets display_order 1, so the display_order sort does not
        				// tell the defaults apart.
        				values.put("display_order", 1);

        				db.insert("category_income_tb", "category", values);
        			}
        		}

        		cursor.close();

        		selectColumns = new String[]{"category_expense_id",
        				"category",
        				"display_order"};

        		// The same empty-table check for expenses: the 16 expense defaults go in only when
        		// the table has no rows.
        		cursor = db.query ("category_expense_tb",
        				selectColumns,
        				null,
        				null,
        				null,
        				null,
        				"display_order");

        		if (cursor.getCount() == emptyRowCount) {
        			String category[] = {getString(R.string.meals),
        					getString(R.string.commodity),
        					getString(R.string.clothingCosts),
        					getString(R.string.entertainmentExpenses),
        					getString(R.string.communicationCosts),
        					getString(R.string.transportationCosts),
        					getString(R.string.rent),
        					getString(R.string.medicalExpenses),
        					getString(R.string.eductaionExpenses),
        					getString(R.string.insurance),
        					getString(R.string.waterFee),
        					getString(R.string.electrical),
        					getString(R.string.coalGasExpense),
        					getString(R.string.taxRevenue),
        					getString(R.string.spencialExpenditure),
        					getString(R.string.others)};

        			for (int i = 0; i < category.length; i++) {
        				values = new ContentValues();
        				values.put("category", category[i]);
        				values.put("display_order", 1);

        				db.insert("category_expense_tb", "category", values);
        			}
        		} 

        		cursor.close();

        		db.close();
        		mainDbHelper.close();
        	}catch(Exception e){
        		
        	}
        	SharedPreferences.Editor editor = prefs.edit();
    		editor.putBoolean("ADDED_COLUMNS", true);
    		editor.commit();
        }
        
        // Second upgrade step: multiply stored amounts by 100 on a worker thread behind a spinner.
        // refreshData runs after the scaling, so balances are rebuilt from the scaled values. When
        // the flag is already set, refreshData runs at once on the main thread.
        if (prefs.getBoolean("CHANGE_DATA", false) == false) {
        	
        	progressDialog = new ProgressDialog(MenuActivity.this);
    		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    		progressDialog.setMessage("Loading...");
    		progressDialog.show();
    	
	    	new Thread(new Runnable(){
	        	public void run(){
	        		Cursor c;
	        		ContentValues values;
	        		String[] selectColumns;
	        		
					synchronized (MenuActivity.class) {
	        		MainDbHelper mainDbHelper = new MainDbHelper(MenuActivity.this);
	        		SQLiteDatabase db = mainDbHelper.getWritableDatabase();        		
					// One transaction, so a failure or a kill partway converts no row twice
					db.beginTransaction();
					
	        		selectColumns = new String[]{"income_id",
							"income"};

					c = db.query ("income_tb",
	        			selectColumns,
	        			null,
	        			null,
	        			null,
	        			null,
	        			null);
					while (c.moveToNext()){
						
						values = new ContentValues();
						// Each amount is read as an int and written back times 100, so 12 becomes
						// 1200; rows are matched by their id.
						values.put("income",c.getInt(1)*100);
						db.update ("income_tb",
									values,
									"income_id = " + c.getInt(0),
									null);
					}
					c.close();

					selectColumns = new String[]{"expense_id",
							"expense"};

	        		c = db.query ("expense_tb",
		        		selectColumns,
		        		null,
		        		null,
		        		null,
		        		null,
		        		null);
	        		while (c.moveToNext()){
						
						values = new ContentValues();
						values.put("expense",c.getInt(1)*100);
						db.update ("expense_tb",
									values,
									"expense_id = " + c.getInt(0),
									null);
					}
					c.close();

	        		selectColumns = new String[]{"balance_id",
							"income",
							"expense",
							"balance"};

					c = db.query ("balance_tb",
							selectColumns,
							null,
							null,
							null,
							null,
							null);
					// All three balance_tb columns get the same factor, so sums and differences
					// between them still hold: 30 - 10 = 20 becomes 3000 - 1000 = 2000.
					while (c.moveToNext()){
						
						values = new ContentValues();
						values.put("income",c.getInt(1)*100);
						values.put("expense",c.getInt(2)*100);
						values.put("balance",c.getInt(3)*100);
						db.update ("balance_tb",
									values,
									"balance_id = " + c.getInt(0),
									null);
					}
					c.close();
					// Commit happens only after all three tables are scaled, and the flag is saved
					// only after the commit. A run that stops earlier rolls back and leaves the
					// flag false, so the whole scaling is redone on the next launch.
					db.setTransactionSuccessful();
					db.endTransaction();
					db.close();
					
					SharedPreferences.Editor editor = prefs.edit();
					editor.putBoolean("CHANGE_DATA", true);
					editor.commit();
					}
					
					// This runs on the worker thread after the lock is released; balances are
					// recomputed here too, after the scaling.
					if (progressDialog != null && progressDialog.isShowing()){
						  progressDialog.cancel();
					}
					
					refreshData();
	        	}           
			}).start();
        	
        } else {
	    	refreshData();
        }  
    	
	    // Third upgrade step, on the main thread: add the recurring columns through the helper,
	    // then mark the step done.
	    if (prefs.getBoolean("ADDED_FIXED_COLUMNS", false) == false) {
	    	MainDbHelper mainDbHelper = new MainDbHelper(MenuActivity.this);
			mainDbHelper.addRecurringColumns();	        		
			mainDbHelper.close();
	    	
	    	SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("ADDED_FIXED_COLUMNS", true);
			editor.commit();
		}
	    
	    // Fourth upgrade step: add the uid column synchronously, then fill it on a worker thread;
	    // the column exists before any of the thread's updates run.
	    if (prefs.getBoolean("ADDED_Uid_COLUMNS", false) == false) {
			
	    	MainDbHelper mainDbHelper = new MainDbHelper(MenuActivity.this);
			mainDbHelper.addUidColumn();
			mainDbHelper.close();
			
			new Thread(new Runnable(){
				public void run(){
					Cursor c;
					ContentValues values;
					String[] selectColumns;
					
					// Waits for the amount conversion, so the two never write at once
					synchronized (MenuActivity.class) {
					MainDbHelper mainDbHelper = new MainDbHelper(MenuActivity.this);
					SQLiteDatabase db = mainDbHelper.getWritableDatabase();
	 		        
	        		selectColumns = new String[]{"income_id",
	        				"date"};
	        		
					c = db.query ("income_tb",
	        			selectColumns,
	        			null,
	        			null,
	        			null,
	        			null,
	        			null);
					
					while (c.moveToNext()){
					
						// Each row gets a fresh random UUID in its standard 36-character text
						// form.
						UUID uuid = UUID.randomUUID();
					
						values = new ContentValues();
						values.put("uid",uuid.toString());
						
						db.update ("income_tb",
									values,
									"income_id = " + c.getInt(0),
									null);
					}
					c.close();
					
					selectColumns = new String[]{"expense_id",
							"date"};
						
	        		c = db.query ("expense_tb",
	        			selectColumns,
	        			null,
	        			null,
	        			null,
	        			null,
	        			null);
					
		        	while (c.moveToNext()){
		        		UUID uuid = UUID.randomUUID();
						
	        			values = new ContentValues();
	        			values.put("uid",uuid.toString());
		        		
						db.update ("expense_tb",
									values,
									"expense_id = " + c.getInt(0),
									null);
					}
					c.close();
					
					db.close();
					
					// The flag is saved only after both tables are filled, with no transaction
					// around the updates. A run that stops earlier repeats the fill on the next
					// launch and overwrites any uids already written.
					SharedPreferences.Editor editor = prefs.edit();
					
					editor.putBoolean("ADDED_Uid_COLUMNS", true);
	        		editor.commit();
					}
				}           
			}).start();
		}
	    
	    // Fifth upgrade step, same pattern as the recurring columns: add the OCR column on the
	    // main thread, then set its flag.
	    if (prefs.getBoolean("ADDED_OCR_DATA_COLUMNS", false) == false) {
	    	MainDbHelper mainDbHelper = new MainDbHelper(MenuActivity.this);
			mainDbHelper.addOcrColumn();	        		
			mainDbHelper.close();
	    	
	    	SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("ADDED_OCR_DATA_COLUMNS", true);
			editor.commit();
		}
	}
	
	/**
	 * Recomputes stored balances through BalanceDbHelper and closes the helper. onCreate calls it
	 * either directly or from the scaling thread, once amounts are in their new scale.
	 */
	public void refreshData(){
		
		BalanceDbHelper balanceDbHelper = new BalanceDbHelper(MenuActivity.this);        	        
		balanceDbHelper.updateBalances();
		balanceDbHelper.close();
	}
	
	/**
	 * Lists one row per entry of ColorPalette.colors with row 0 checked at first. A tap reaches
	 * this activity's onClick with the row position, which becomes the theme index.
	 */
	public void showThemeDialog(){
    	
    	ArrayAdapter adapter = new ThemeListAdapter(this, R.layout.theme_select_list_item,R.id.textview, ColorPalette.colors);
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	Dialog dialog;
    	
    	builder.setTitle(getString(R.string.theme_select));
    	builder.setSingleChoiceItems(adapter,0,this);
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
    
    /**
     * Shows a color swatch instead of text: each row's background is the first color of colorPairs
     * at that position, and its label is cleared.
     */
    class ThemeListAdapter extends ArrayAdapter{
    	public ThemeListAdapter(Context context, int resId, int textViewId, String[] list){
            super(context, resId, textViewId, list);
        }
    	
    	@Override
      	public View getView(int position, View convertView, ViewGroup parent){
            View v = super.getView(position, convertView, parent);
            TextView textView = (TextView)v.findViewById(R.id.textview);
            textView.setBackgroundColor(Color.parseColor(ColorPalette.colorPairs[position][0]));
            textView.setText("");
            
            return v;
      }
    }
    
    /**
     * Counts calls in COMMENT_VIEW and shows the prompt only when the count read before
     * incrementing is 20 or 200; starting from 0, those are the 21st and 201st calls. The count is
     * saved on every call, whether or not the prompt is shown.
     */
    public void showCommentDialog(){
		int times = prefs.getInt("COMMENT_VIEW", 0);
	    if (times == 20 || times == 200){
	    		
	    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.my_comment)); 
			builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
	    		   public void onClick(DialogInterface dialog, int id) {
	    			   dialog.cancel();
	    		   }
		    	});
			// OK opens the app's page through AppUtils, while Cancel only closes the dialog.
			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int id) {
			    	AppUtils.openAppPage(MenuActivity.this,1);
		    	}
		    });
	    	builder.show();
	    	}
	    	SharedPreferences.Editor editor = prefs.edit();
	    	times ++;
	    	editor.putInt("COMMENT_VIEW", times);
	    	editor.commit();
	    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	getMenuInflater().inflate(R.menu.menu_setting, menu);
		return true;
	}
    
    /**
     * Only the settings item is handled here; every other item goes to the superclass.
     */
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.item_setting:
			Intent myIntent = new Intent();
			myIntent.setClass(MenuActivity.this, SettingActivity.class);
			startActivity(myIntent);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	/**
	 * Called when the activity comes back after being stopped, so the prompt counter counts such
	 * returns, not first launches.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();		
		showCommentDialog();
	}
	
	/**
	 * Reapplies the current THEME each time the screen becomes visible, and keeps opening the
	 * chooser on every start until a choice has been saved.
	 */
	@Override
	public void onStart(){
		super.onStart();
		applyTheme();
		if (prefs.getBoolean("isSelsectedTheme", false) == false) {
			showThemeDialog();
		}
	}
	
	/**
	 * The saved THEME index selects a row of colorPairs; that row's first color fills the toolbar,
	 * and the icon font is reapplied with the same index.
	 */
	@Override
	public void applyTheme(){		
		
		int theme = prefs.getInt("THEME", 0);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setBackgroundColor(Color.parseColor(ColorPalette.colorPairs[theme][0]));
		Typeface iconFont = FontUtils.loadTypeface(getApplicationContext(), "fonts/fontawesome-webfont.ttf");
		FontUtils.applyTypeface(findViewById(R.id.mainLL),iconFont,prefs.getInt("THEME", 0));
	}
	
	/**
	 * Theme dialog callback: which is the tapped row and is stored as THEME, and isSelsectedTheme
	 * stops onStart from reopening the dialog. Both commits finish before applyTheme reads the
	 * prefs.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which){
		dialog.cancel();
		prefs.edit().putInt("THEME",which).commit();
		prefs.edit().putBoolean("isSelsectedTheme",true).commit();
		applyTheme();
	}
}
