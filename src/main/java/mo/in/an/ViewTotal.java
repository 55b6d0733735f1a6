/*
 * Shows overall income, expense and balance, the same three figures for one year, and that year's
 * income and expense per category, with buttons stepping the year. refresh drives every update:
 * changeYear sets the year string, the totals are read through BalanceDbHelper, the two category
 * loaders rebuild incomeItems and expenseItems from prefix-matched date queries, and
 * renderItemLists turns those lists into rows. onCreate calls refresh with 0 to show the current
 * year.
 */
package mo.in.an;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import app.almelin.sync.BaseActivity;
import app.ledger.BalanceDbHelper;
import app.ledger.ExpenseDbHelper;
import app.calc.AppUtils;

public class ViewTotal extends BaseActivity
{
	ArrayList incomeItems;
	ArrayList expenseItems;
	
	Calendar calendar;
	/**
	 * Overwritten by changeYear, which refresh runs before any query reads it.
	 */
	String year = "2016";
	
    private void showOverallTotals() 
    {
    		BalanceDbHelper balDbHelper = new BalanceDbHelper(this);
    		// Each total is read from the first column of the first row of the cursor sumColumn
    		// returns.
    		Cursor cursor = balDbHelper.sumColumn("income");
    		
            cursor.moveToFirst();
            int totalIncome = cursor.getInt(0);
            cursor.close();
            
            cursor = balDbHelper.sumColumn("expense");
            cursor.moveToFirst();
            int totalExpense = cursor.getInt(0);
            cursor.close();
            
            balDbHelper.close();
            
            int total = totalIncome - totalExpense;
            
            ((TextView) findViewById(R.id.totalIncome)).setText(AppUtils.formatAmount(totalIncome));
            ((TextView) findViewById(R.id.totalExpenseTV)).setText(AppUtils.formatAmount(totalExpense));
            ((TextView) findViewById(R.id.totalTV)).setText(AppUtils.formatAmount(total));
            
           // Income 5000 against expense 7500 gives -2500, shown in the tomato color; zero or more
           // is shown in black.
           if (total < 0){
        	   ((TextView) findViewById(R.id.totalTV)).setTextColor(this.getResources().getColor(R.color.tomato));
           } else {
        	   ((TextView) findViewById(R.id.totalTV)).setTextColor(this.getResources().getColor(android.R.color.black));
           }
   }
    
    /**
     * direction is 1 or -1 to step one year. Any other value keeps the year and only refreshes `year` and
     * the label. The calendar is created at the current date on first use.
     */
    private void changeYear(int direction)
    {
    	if (this.calendar == null){this.calendar = Calendar.getInstance();}
    	if (direction == 1){
    	this.calendar.add(Calendar.YEAR, 1);
    	} else if (direction == -1) {
    	this.calendar.add(Calendar.YEAR, -1);
    	}
    	year = String.valueOf(calendar.get(Calendar.YEAR));
    	
    	((TextView)findViewById(R.id.yearTotalLabelTV)).setText(getString(R.string.year_total, year));
    }
    
    private void showYearTotals(String date)
    {
    	BalanceDbHelper balDbHelper = new BalanceDbHelper(this);
        // date is the year string, the same value refresh passes to both category loaders.
        Cursor cursor = balDbHelper.sumColumnByMonth("income", date);
        cursor.moveToFirst();
        int income = cursor.getInt(0);
        cursor.close();
        
        cursor = balDbHelper.sumColumnByMonth("expense", date);
        cursor.moveToFirst();
        int expense = cursor.getInt(0);
        cursor.close();
        
        balDbHelper.close();
        
        int total = income - expense;
        
        ((TextView) findViewById(R.id.yearIncomeTV)).setText(AppUtils.formatAmount(income));
        ((TextView) findViewById(R.id.yearExpenseTV)).setText(AppUtils.formatAmount(expense));
        ((TextView) findViewById(R.id.yearTotalTV)).setText(AppUtils.formatAmount(total));
        
        if (total < 0){
     	   ((TextView) findViewById(R.id.yearTotalTV)).setTextColor(this.getResources().getColor(R.color.tomato));
        } else {
     	   ((TextView) findViewById(R.id.yearTotalTV)).setTextColor(this.getResources().getColor(android.R.color.black));
        }
        
	}

    
    private void renderItemLists()
    {
    	LinearLayout incomeLayout = (LinearLayout) findViewById(R.id.inLL);
        LinearLayout expenseLayout = (LinearLayout) findViewById(R.id.exLL);
        
        // Emptying both layouts first keeps a refresh from stacking new rows under old ones.
        incomeLayout.removeAllViews();
        expenseLayout.removeAllViews();

        int i = 0;
        // Each map gives the name and value strings set by the loaders; category_id is not shown.
        while(i < this.incomeItems.size()){
        Map temp = (Map) this.incomeItems.get(i);
        
        LinearLayout row = (LinearLayout) View.inflate(ViewTotal.this, R.layout.item_list, null);
        incomeLayout.addView(row);
        
        TextView totalName = (TextView)row.findViewById(R.id.text1);
        totalName.setText((String)temp.get("name"));

        TextView totalValue = (TextView)row.findViewById(R.id.text2);
        totalValue.setText((String)temp.get("value"));
        
        i += 1;
        }
        int j = 0;
        while(j < this.expenseItems.size()){
        Map temp = (Map) this.expenseItems.get(j);

        LinearLayout row = (LinearLayout) View.inflate(ViewTotal.this, R.layout.item_list, null);
        expenseLayout.addView(row);
        
        
        TextView totalName = (TextView)row.findViewById(R.id.text1);
        totalName.setText((String)temp.get("name"));

        TextView totalValue = (TextView)row.findViewById(R.id.text2);
        totalValue.setText((String)temp.get("value"));
        
        j += 1;
        }

    }

    private void refresh(int direction)
    {	
    	
    	// changeYear must run first since it sets year, which every later step reads; 0 from
    	// onCreate keeps the current year.
    	this.changeYear(direction);
    	
    	
    	this.showOverallTotals();
    	
    	this.showYearTotals(year);

    	this.loadExpenseByCategory(year);
    	this.loadIncomeByCategory(year);
    	
    	// Runs last because it reads the lists the two loaders have just rebuilt.
    	this.renderItemLists();

    }
    
   public void loadExpenseByCategory(String date){

	   // Created on first use and cleared afterwards, so the rows never carry entries from an
	   // earlier year.
	   if (this.expenseItems == null) {
		   this.expenseItems = new ArrayList();
	   }else{
		   this.expenseItems.clear();
	   }

	   
	   
       String cate_expense_id = " and A.category_expense_id = B.category_expense_id";
       // The LIKE prefix selects every row whose date text starts with the year string; the join
       // ties each expense to its category, grouped per category and ordered by summed expense,
       // largest first.
       String where = "date LIKE '" + date + "%'" + cate_expense_id;
       
       SQLiteDatabase db = new ExpenseDbHelper(this).getWritableDatabase();
       try {
            
    	   Cursor cursor= db.query("expense_tb as A, category_expense_tb as B", 
       			new String[] {"B.category", "sum(A.expense)", "A.category_expense_id"}, 
       			where, null, "B.category_expense_id", null, "sum(A.expense) desc");
    	   cursor.moveToFirst();
           
           while(!cursor.isAfterLast()){
           Map temp = new HashMap();
           temp.put("name", cursor.getString(0));
           // Values are formatted here, so the list holds display strings rather than numbers.
           temp.put("value", AppUtils.formatAmount(cursor.getInt(1)));
           temp.put("category_id", cursor.getString(2));
           this.expenseItems.add(temp);

           cursor.moveToNext();
           }
           
           cursor.close();
       
       } catch (Exception e) {  	
       } 
       db.close();
   }
   
   public void loadIncomeByCategory(String date){

	   if (this.incomeItems == null) {
		   this.incomeItems = new ArrayList();
	   }else{
		   this.incomeItems.clear();
	   }

	   
	   
       String cate_income_id = " and A.category_income_id = B.category_income_id";
       // Same prefix match, grouping and ordering as the expense query, applied to the income
       // tables.
       String where = "date LIKE '" + date + "%'" + cate_income_id;
       
       SQLiteDatabase db = new ExpenseDbHelper(this).getWritableDatabase();
       try {
            
    	   Cursor cursor= db.query("income_tb as A, category_income_tb as B", 
       			new String[] {"B.category", "sum(A.income)", "A.category_income_id"}, 
       			where, null, "B.category_income_id", null, "sum(A.income) desc");
    	   cursor.moveToFirst();
           
           while(!cursor.isAfterLast()){
           Map temp = new HashMap();
           temp.put("name", cursor.getString(0));
           temp.put("value", AppUtils.formatAmount(cursor.getInt(1)));
           temp.put("category_id", cursor.getString(2));
           this.incomeItems.add(temp);

           cursor.moveToNext();
           }
           
           cursor.close();
       
       } catch (Exception e) {  	
       } 
       db.close();
   }
    
    public void goNext(View view)
    {
        // Steps the shown year forward by one and reloads every section; goPre does the same
        // backwards.
        refresh(1);
    }
    public void goPre(View view)
    {
        refresh(-1);

    }
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_view_total);
		
	    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
	    toolbar.setTitle(getString(R.string.total));
	    toolbar.setTitleTextColor(getResources().getColor(R.color.text_icons));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		refresh(0);
	}
	
	   @Override
	   public boolean onKeyDown(int keyCode, KeyEvent event) {
	        if (keyCode == KeyEvent.KEYCODE_BACK) {
	            finish();
	            return true;
	        } else {
	            return super.onKeyDown(keyCode, event);
	        }
	    }
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	switch ( item.getItemId() ) {
    	// The up arrow enabled in onCreate arrives as android.R.id.home and is handed to
    	// onBackPressed.
    	case android.R.id.home:
    		onBackPressed();
    		return true;
    	default:
    		return super.onOptionsItemSelected(item);
    	}
    }
	
	@Override
	public void onStart(){
		super.onStart();
	}
	
	@Override
	public void onStop(){
		super.onStop();
	}
    
}
