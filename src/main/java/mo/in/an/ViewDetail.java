/*
 * Shows the expense entries stored for one day, passed in the starting Intent as "date", with the
 * day's total above the list. Each time the screen becomes visible, loadItemsForDate queries the
 * expense table, turns every row into a map keyed by the key fields, and hands the list to
 * DetailAdapter, which draws the rows. Tapping a row copies that map's values into the selected
 * fields and opens a context menu. Its edit choice forwards those values to EditMoneyOut, and its
 * delete choice removes the entry, subtracts its amount from the month's expense in balance_tb and
 * reloads the list. Amounts travel as whole hundredths and become decimals only for display.
 */
package mo.in.an;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.almelin.sync.BaseActivity;
import app.ledger.BalanceDbHelper;
import app.ledger.ExpenseDbHelper;
import prefs.PrefsHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ViewDetail extends BaseActivity {
	private TextView totalText;
	/**
	 * Row maps built by loadItemsForDate. The adapter is built on this same list and the click
	 * handler indexes it by row id, so it must stay in adapter order.
	 */
	private List items = new ArrayList();
	private ListView listView;
	
	// Intent传递的日期
	private String currentDate;
	// 共享参数对象
	private SharedPreferences prefs;
	// ListView选中信息
    private String selectedId = "";
    /**
     * Together with selectedId, these hold the last tapped row. They are filled in onItemClick and
     * read later by startEditEntry and deleteEntry, so both act on the row tapped most recently.
     * selectedMoney is the amount in hundredths as text, e.g. "1250", which deleteEntry parses.
     */
    private String selectedMoney = ""; 
    private String selectedDate = ""; 
    private String selectedCategory = ""; 
    private String selectedCategoryId = "";  
    private String selectedMemo = "";
    private String selectedPicture = ""; 
    // 数据库操做对象
    private BalanceDbHelper dbHelper;
    
	
	//定义数据字段名
	private String moneyIntKey = "money_int_str";
	private String moneyFloatKey = "money_float_str";
	/**
	 * Used only as the extra name under which startEditEntry passes the amount in hundredths. The
	 * other keys serve both as map keys and as extra names, so renaming one changes what
	 * EditMoneyOut receives.
	 */
	private String costKey = "cost";
	private String dateKey = "date";
	private String idKey = "id";
	private String memoKey = "memo";
	private String image1Key = "image1";
	private String image2Key = "image2";
	private String categoryKey = "category";
	private String categoryIdKey = "category_income_id";
	private String pictureNameKey = "pictureName";
	
	@Override
	public void onStart() {
		super.onStart();

		// Reloading here as well as at creation makes the list and total show edits made in
		// EditMoneyOut once this screen is visible again. onCreate has already set prefs, listView
		// and totalText, which the load needs.
		loadItemsForDate(currentDate);
		
	}
	/**
	 * 从数据库加载指定日期的身支出清单
	 * @param date
	 */
	private void loadItemsForDate(String date) {
        // Cleared first so a reload replaces the rows instead of appending to them.
        items.clear();
		// Read
        ExpenseDbHelper expDbHelper = new ExpenseDbHelper(ViewDetail.this);
        SQLiteDatabase db = expDbHelper.getWritableDatabase();
        Cursor datacursor = null;
		// Only the exact stored date string matches. sqlEscapeString wraps it in quotes and
		// doubles any quote inside.
		String selection = "date = " + DatabaseUtils.sqlEscapeString(date);
		String sortOrder;
		// A missing preference defaults to ascending order.
		if (prefs.getBoolean("isSortAsc", true)) {
			sortOrder = "date asc";
		} else {
			sortOrder = "date desc";
		}        
		
		try {
			datacursor = expDbHelper.queryExpenses(ViewDetail.this, db, selection, sortOrder);
		} catch (Exception e) {
		}
		
		datacursor.moveToFirst();
        // 求支出总额
        // Summed in hundredths, so the total is exact
        int out_put = 0;
        // The loop reads columns by position: 0 id, 1 category, 2 amount in hundredths, 3 date, 4
        // memo, 5 category id, 6 picture name. It depends on that column order from queryExpenses.
        while (!datacursor.isAfterLast()) {
			Map map = new HashMap();
			map.put(dateKey, datacursor.getString(3));
			map.put(categoryKey, datacursor.getString(1));
			
			int amount_int = datacursor.getInt(2);
			// Worked example: 1999 gives 19.99f, which differs from its int part 19, so "%s"
			// prints "19.99". 500 gives 5.0f, equal to 5, so "%d" prints "5" with no trailing
			// ".0".
			float amount = amount_int / 100f;
			int r = (int) amount;
			String amount_text = "";
			if (amount == r) {
				amount_text = String.format("%d", r);
			} else {
				amount_text = String.format("%s", amount);
			}
			
			// Both forms are kept: the raw hundredths for the edit and delete arithmetic, and the
			// display text for the adapter.
			map.put(moneyIntKey, String.valueOf(amount_int));
			map.put(moneyFloatKey, amount_text);
			map.put(idKey, datacursor.getString(0));
			map.put(memoKey, datacursor.getString(4));
			map.put(categoryIdKey, datacursor.getString(5));
			
			// 备注
			if (!datacursor.getString(4).equals("")) {
				map.put(image1Key, mo.in.an.R.drawable.text_file_ari);
			} else {
				map.put(image1Key, mo.in.an.R.drawable.no);
			}
			// 照片
			if (datacursor.getString(6) != null && !datacursor.getString(6).equals("")) {
				map.put(image2Key, mo.in.an.R.drawable.picture);
				map.put(pictureNameKey, datacursor.getString(6));
			} else {
				map.put(image2Key, mo.in.an.R.drawable.no);
				map.put(pictureNameKey, "");
			}
			
			items.add(map);
			out_put += amount_int;
			datacursor.moveToNext();
		}
        datacursor.close();
        db.close();
        
        // 加载ListView
        listView.setAdapter(new DetailAdapter(this, items));
        
        // 显示支出总额
        // shown as the rows are: 1250 as "12.5" and 1200 as "12"
        float total = out_put / 100f;
        totalText.setText(total == (int) total ? String.format("%d", (int) total) : String.format("%s", total));
	}
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_view_detail);

        //换ToolBar,并设置字色
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.text_icons));
        //获得数据
        Bundle bundle = getIntent().getExtras();
        currentDate= (String) bundle.get("date");
        // Expects a dash-separated date with month and day in parts 1 and 2. parseInt drops
        // leading zeros, so parts "03" and "07" give the title "3/7".
        String date[] = currentDate.split("-");
    	toolbar.setTitle(Integer.parseInt(date[1]) + "/"+ Integer.parseInt(date[2]));
    	setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
        /**
         * 加载广告条目
         */
        LinearLayout viewAdLayout = (LinearLayout) findViewById(R.id.ad_layout);
        // 共享参数对象
        prefs = PrefsHelper.getPreferences(this);
        setAdLayout(viewAdLayout);
        // 初始化广告
        addAdView();

        totalText = (TextView) findViewById(R.id.total_out_put);
        listView = (ListView) findViewById(android.R.id.list);
        
        // 上下文菜单
        listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
        	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        		// Item ids Menu.FIRST + 1 to + 3 are the ones onContextItemSelected switches on,
        		// so both places must stay in step.
        		menu.add(Menu.NONE, Menu.FIRST + 1, Menu.NONE, R.string.menu_edit);
        		menu.add(Menu.NONE, Menu.FIRST + 2, Menu.NONE, R.string.menu_delete);
        		menu.add(Menu.NONE, Menu.FIRST + 3, Menu.NONE,R.string.cancel);
        	}
        });
          
        // 单击ListView条目
        listView.setOnItemClickListener(new OnItemClickListener() {
			
			@Override 
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Fields are cleared before refilling. A key missing from the map leaves its field
				// null rather than keeping the old row's value.
				selectedId = "";   
				selectedMoney = "";    
				selectedDate = "";
				selectedCategory = "";   
				selectedCategoryId = "";  
				selectedMemo = "";
				selectedPicture = "";   
				
				// ArrayAdapter reports each row's position as its id, so id indexes items
				// directly.
				selectedId = (String) ((Map) items.get((int) id)).get(idKey);
				selectedMoney = (String) ((Map) items.get((int) id)).get(moneyIntKey);
				selectedDate = (String) ((Map) items.get((int) id)).get(dateKey);
				selectedCategory = (String) ((Map) items.get((int) id)).get(categoryKey);
				selectedCategoryId = (String) ((Map) items.get((int) id)).get(categoryIdKey);
				selectedMemo = (String) ((Map) items.get((int) id)).get(memoKey);
				selectedPicture = (String) ((Map) items.get((int) id)).get(pictureNameKey);								
				// Opens the menu built by the listener above. The choice made there then reads the
				// fields just set.
				listView.showContextMenu();				
			}
		});
        
        listView.setOnItemLongClickListener(new OnItemLongClickListener() {
			
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Returning true marks the long press as handled, so it does not open the context
				// menu; only a tap does.
				return true;
			}
		});
        // The sort button in this layout is hidden on this screen.
        findViewById(R.id.sortBtn).setVisibility(View.GONE);
     
        
        
    }
    
    public void onDestroy() {
        super.onDestroy();
     }
    
	// 返回键动作
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back only finishes the activity, returning to whatever started it.
        if (keyCode == KeyEvent.KEYCODE_BACK) { // 返回           
			finish();
			return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }   

    
    // 上下文菜单选择
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = 
        	(AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        switch (item.getItemId()) {
            case Menu.FIRST + 1:
            	// 修改记录
            	startEditEntry();
                return true;
            case Menu.FIRST + 2:
                // 删除记录
            	showDeleteDialog();
            	return true;
            case Menu.FIRST + 3:            	
                // Cancel closes the menu with no further action.
                return true;
        }
        return super.onContextItemSelected(item);
    }
	
    /* 
     * 删除记录确认对话框
     */  
    public void showDeleteDialog() {
    	String s = getString(R.string.delete4);
    	new AlertDialog.Builder(ViewDetail.this)
    	.setTitle(R.string.make_sure)
    	.setMessage(s)
    	.setPositiveButton(R.string.sure,
    		new DialogInterface.OnClickListener() {
    			public void onClick(
    					DialogInterface dialog,
    					int whichButton) {    				
    				// Deletion runs only on confirm; the negative button just dismisses the
    				// dialog.
    				deleteEntry();
    		     }
    	})
    	.setNegativeButton(R.string.cancel,
    		new DialogInterface.OnClickListener() {
    			public void onClick(
    					DialogInterface dialog,
    					int whichButton) {
    				
    				 dialog.cancel();
    		     }
    	})
    	.show();     
    }
    /*
     * 删除一笔支出记录
     */
    public void deleteEntry() {
		ExpenseDbHelper expDbHelper = new ExpenseDbHelper(ViewDetail.this);
		SQLiteDatabase db = expDbHelper.getWritableDatabase();
		// The expense row is removed first. The month total is then corrected from selectedMoney
		// and selectedDate, which still describe the removed row.
		expDbHelper.deleteExpense(db, selectedId);
		db.close();	
		
		// 获取支出日期
		String [] dateParts = selectedDate.split("-");
        // The first two dash-separated parts are joined without a separator to form the year_month
        // value matched in balance_tb.
        String ym = dateParts[0] + dateParts[1];
        String selection = "year_month =" + ym;
        
        // 更新数据表
    	dbHelper = new BalanceDbHelper(this);
        SQLiteDatabase balance_db = dbHelper.getWritableDatabase();
    	// 读
		Cursor cur = balance_db.query("balance_tb",
				new String[] { "expense" },
				selection, null, null, null, null);
		cur.moveToFirst();
		int monthExpense = 0;

		// If several rows match, the last one wins. With no row, monthExpense stays 0.
		while (!cur.isAfterLast()) {
			monthExpense = cur.getInt(0);
			cur.moveToNext();
		}
		cur.close();
		// Both values are in hundredths. A month expense of 5000 minus a removed 1250 stores 3750;
		// with no matching row the stored value becomes -1250.
		int newExpense = monthExpense - Integer.parseInt(selectedMoney);
    	balance_db.execSQL("update balance_tb set expense =" + newExpense + " where " + selection + ";");
		// 更新余额
        dbHelper.updateBalances();
    	Toast.makeText(ViewDetail.this, this.getString(R.string.haddelete), Toast.LENGTH_SHORT).show();	
    	// The balance database is closed before the reload, which opens its own connection to the
    	// expense table.
    	balance_db.close();
    	
    	// 重新加载Record
    	loadItemsForDate(currentDate);

    }
    /*
     * 启动修改支出记录窗口
     */
    public void startEditEntry() {
    	// Passes the tapped row's values, with the amount in hundredths under costKey, so
    	// EditMoneyOut can fill in its form. The list is refreshed by onStart when this screen
    	// returns.
    	Intent intent = new Intent();
        intent.setClass(this, EditMoneyOut.class);
        Bundle bundle = new Bundle();
        bundle.putString(costKey, selectedMoney);
        bundle.putString(categoryKey, selectedCategory);
        bundle.putString(idKey, selectedId);
        bundle.putString(memoKey, selectedMemo);
        bundle.putString(dateKey, selectedDate);
       
        bundle.putString(categoryIdKey, selectedCategoryId);
        bundle.putString(pictureNameKey, selectedPicture);	            
        intent.putExtras(bundle);
        startActivity(intent);
    }
    /**
     * Draws one list_item row per map. Passing 0 as the resource to ArrayAdapter works because
     * getView inflates the layout itself and never uses the default binding.
     */
    public class DetailAdapter extends ArrayAdapter{
    	public DetailAdapter(Context context, List items) {
			super(context, 0, items);
		}
       
        public View getView(int position, View convertView, ViewGroup parent) {
        	final ViewHolder holder;  
        	Map map = (Map) getItem(position);
    		String id = (String) map.get(idKey);       
            String date = (String) map.get(dateKey);
            String category = (String) map.get(categoryKey);
            String moneyFloat = (String) map.get(moneyFloatKey);
           
            String memo = (String) map.get(memoKey);
            String pictureName = (String) map.get(pictureNameKey);
               
            // 视图构建
            if (convertView == null) {
            	// A new row caches its child views in a ViewHolder stored as the view's tag, so
            	// recycled rows skip findViewById.
            	holder = new ViewHolder();
            	convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item, null);
            	holder.dateView = (TextView) convertView.findViewById(R.id.date);
            	holder.categoryView = (TextView) convertView.findViewById(R.id.category);
            	holder.memoView = (TextView) convertView.findViewById(R.id.memo);
            	holder.moneyView = (TextView) convertView.findViewById(R.id.money);
            	holder.pictureButton = (ImageButton) convertView.findViewById(R.id.picture);
            	convertView.setTag(holder);            
            } else {
            	holder = (ViewHolder) convertView.getTag();            	
            }

            // 日期
            holder.dateView.setText(date);
            
            // 支出类别
            holder.categoryView.setText(category);     
           	
            // 支出额度
            holder.moneyView.setText(moneyFloat);
                    
            // 照片       
            if (!pictureName.equals("")) {
            	// Visibility and listener are set on both branches because a recycled row may
            	// still show the previous row's button. The picture name rides in the button's tag
            	// and is read back on click.
            	holder.pictureButton.setVisibility(View.VISIBLE);
            	holder.pictureButton.setTag(pictureName);
            	holder.pictureButton.setOnClickListener(new OnClickListener() {
    				public void onClick(View v) {
    					showPicture((String)v.getTag());
    				}
            	});
            } else {
            	holder.pictureButton.setVisibility(View.GONE);
            }
            
            // 备注
            if (!memo.equals("")) {
            	// Memo text is replaced only when non-empty, and an empty memo hides the view, so
            	// stale text from a recycled row is never shown.
            	holder.memoView.setText(memo);
            	holder.memoView.setVisibility(View.VISIBLE);
            } else {
            	holder.memoView.setVisibility(View.GONE);           	
            }
            return convertView;        
            
        }   

        // 元素是否可用
        public boolean isEnabled(int position) {
            return super.isEnabled(position);
        }
 
        /**
         * Holds the child views looked up once for an inflated row.
         */
        class ViewHolder {
        	TextView dateView;
        	TextView categoryView;
        	TextView memoView;
        	TextView moneyView;
        	ImageButton pictureButton;
        }
    }
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's up arrow, enabled in onCreate, behaves like back.
                onBackPressed();
                return true;
        }
        return (super.onOptionsItemSelected(item));
    }
}
