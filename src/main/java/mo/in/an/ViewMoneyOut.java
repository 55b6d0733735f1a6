/*
 * Shows the expense records for one month, chosen from a spinner, as a list with a running total,
 * and lets the user edit or delete a record. setupMonthSpinner fills the spinner with the
 * year_month values stored in balance_tb, and each spinner selection sets selectedMonth and calls
 * loadItems. loadItems queries ExpenseDbHelper, turns each row into a map held in items, binds
 * MoneyOutAdapter and wires the list listeners. A tap copies that record's fields into the
 * selected* fields and opens a context menu, and its edit and delete actions read those fields, so
 * a tap must come before them. Deleting also lowers the month's expense in balance_tb, then the
 * list reloads.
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

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.almelin.sync.BaseActivity;
import app.ledger.BalanceDbHelper;
import app.ledger.ExpenseDbHelper;
import prefs.PrefsHelper;
import app.calc.AppUtils;
import app.calc.FontUtils;

public class ViewMoneyOut extends BaseActivity {

    private ListView listView;
    private Button sortButton;
    private TextView totalText;
    /**
     * One map per listed expense, keyed by the key fields below; loadItems clears and refills it,
     * and the click listener and adapter index into it by position.
     */
    private List<Map<String, Object>> items = new ArrayList<>();

    private ExpenseDbHelper moneyOutDbHelper;
    private BalanceDbHelper balanceDbHelper;

    /**
     * The spinner's current year_month value; while empty, loadItems applies no month filter.
     */
    private String selectedMonth = "";
    /**
     * A year_month to preselect, taken from the "month_edit" extra; setupMonthSpinner clears it
     * once a spinner entry matches it.
     */
    private String pendingMonth = "";
    private List<String> months = new ArrayList<>();
    /**
     * Stays null until setupMonthSpinner finds a matching month, which is how it tells "no match"
     * from index 0.
     */
    private Integer selectedMonthIndex;
    private ArrayAdapter<String> monthAdapter;

    private SharedPreferences prefs;
    private String moneyIntKey = "money_int_str", moneyFloatKey = "money_float_str",
            costKey = "cost", dateKey = "date", idKey = "id", memoKey = "memo",
            image1Key = "image1", image2Key = "image2", categoryKey = "category",
            categoryIncomeIdKey = "category_income_id",
            pictureNameKey = "pictureName", ocrDataKey = "ocr_data";

    /**
     * Fields of the last tapped record, filled by the item click listener and read by openEditor
     * and deleteSelected; selectedCost holds the amount in hundredths as a string.
     */
    private String selectedId = "";
    private String selectedCost = "";
    private String selectedDate = "";
    private String selectedCategory = "";
    private String selectedCategoryIncomeId = "";
    private String selectedMemo = "";
    private String selectedPictureName = "";
    private String selectedOcrData = "";
    private Boolean sortAscending = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_view_money_out);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.confirm_out_notes);
        toolbar.setTitleTextColor(getResources().getColor(R.color.text_icons));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        LinearLayout layout = (LinearLayout) findViewById(R.id.ad_layout);
        prefs = PrefsHelper.getPreferences(this);
        setAdLayout(layout);
        addAdView();

        listView = (ListView) findViewById(android.R.id.list);
        totalText = (TextView) findViewById(R.id.total_out_put);

        // Back from the edit screen, the list opens on the record's month
        if (getIntent().getStringExtra("month_edit") != null) {
            pendingMonth = getIntent().getStringExtra("month_edit");
        }

        setupMonthSpinner();

        Typeface awfont = FontUtils.loadTypeface(getApplicationContext(), "fonts/fontawesome-webfont.ttf");
        sortButton = (Button) findViewById(R.id.sortBtn);
        sortButton.setTypeface(awfont);
        // The sort direction is stored in preferences so it survives restarts; loadItems reads the
        // preference rather than this field.
        sortAscending = prefs.getBoolean("isSortAsc", true);
        updateSortButton();
        sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortAscending = !sortAscending;
                // The preference is written before loadItems runs because loadItems takes its sort
                // order from the preference, not from sortAscending.
                prefs.edit().putBoolean("isSortAsc", sortAscending).commit();
                updateSortButton();
                loadItems();
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloads on every start, so the list is fresh after returning from the editor.
        loadItems();
    }

    /**
     * Rebuilds items from the expense table for selectedMonth, sorted by date in the stored
     * direction, then binds a new adapter, shows the total and reattaches the list listeners.
     */
    private void loadItems() {
        items.clear();

        moneyOutDbHelper = new ExpenseDbHelper(this);
        SQLiteDatabase db = moneyOutDbHelper.getWritableDatabase();
        Cursor cursor = null;
        try {
            String sortOrder = "date desc";
            if (prefs.getBoolean("isSortAsc", true)) {
                sortOrder = "date asc";
            } else {
                sortOrder = "date desc";
            }
            String where = "";
            // With no month chosen yet, the empty where string is passed through, so no month
            // range is applied.
            if (!selectedMonth.equals("")) {
                where = AppUtils.getMonthRange(this, selectedMonth);
            }
            cursor = moneyOutDbHelper.queryExpenses(this, db, where, sortOrder);
        } catch (Exception e) {
        }

        cursor.moveToFirst();
        float total = 0;
        while (!cursor.isAfterLast()) {
            Map<String, Object> map = new HashMap<>();
            // Column order assumed here: 0 id, 1 category, 2 amount in hundredths, 3 date, 4 memo,
            // 5 category income id, 6 picture name, 7 OCR data.
            map.put(dateKey, cursor.getString(3));
            map.put(categoryKey, cursor.getString(1));
            int moneyInt = cursor.getInt(2);
            // Amounts are stored as whole hundredths: 1250 becomes 12.5 and is shown as "12.5",
            // while 1200 becomes 12.0 and is shown as "12".
            float moneyFloat = ((float) moneyInt) / 100;
            String moneyFloatStr;
            if (moneyFloat == (int) moneyFloat) {
                moneyFloatStr = String.format("%d", (int) moneyFloat);
            } else {
                moneyFloatStr = String.format("%s", moneyFloat);
            }
            // Both forms are kept: the integer string goes to editing and delete arithmetic, and
            // the formatted string goes to display.
            map.put(moneyIntKey, String.valueOf(moneyInt));
            map.put(moneyFloatKey, moneyFloatStr);
            map.put(idKey, cursor.getString(0));
            map.put(memoKey, cursor.getString(4));
            map.put(categoryIncomeIdKey, cursor.getString(5));

            // The memo icon tracks whether a memo exists; the picture and OCR columns may be null
            // and are turned into empty strings so later equals checks on them work.
            if (!cursor.getString(4).equals("")) {
                map.put(image1Key, R.drawable.text_file_ari);
            } else {
                map.put(image1Key, R.drawable.no);
            }

            if (cursor.getString(6) != null && !cursor.getString(6).equals("")) {
                map.put(image2Key, R.drawable.picture);
                map.put(pictureNameKey, cursor.getString(6));
            } else {
                map.put(image2Key, R.drawable.no);
                map.put(pictureNameKey, "");
            }

            if (cursor.getString(7) != null && !cursor.getString(7).equals("")) {
                map.put(ocrDataKey, cursor.getString(7));
            } else {
                map.put(ocrDataKey, "");
            }

            items.add(map);
            // The total is summed in float from the per-row values, so small rounding drift can
            // build up before the rounding step below.
            total += moneyFloat;
            cursor.moveToNext();
        }

        cursor.close();
        db.close();

        MoneyOutAdapter adapter = new MoneyOutAdapter(this, items);
        listView.setAdapter(adapter);

        //display total of output
        final BigDecimal bd = new BigDecimal(total);
        // Rounds the float total to two places, half up, and then uses the same whole-number test
        // as the rows: 40.0 shows as "40", 37.5 as "37.5".
        BigDecimal res = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
        float resFloat = res.floatValue();
        if (resFloat == (int) resFloat) {
            totalText.setText(String.format("%d", (int) resFloat));
        } else {
            totalText.setText(String.format("%s", resFloat));
        }

        //display contextmenu
        listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // Item ids 2, 3 and 4 must match the cases in onContextItemSelected.
                menu.add(0, 2, 0, R.string.menu_edit);
                menu.add(0, 3, 0, R.string.menu_delete);
                menu.add(0, 4, 0, R.string.cancel);
            }
        });

        //display contextmenu
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View v, int position, long id) {
                selectedId = "";
                selectedCost = "";
                selectedDate = "";
                selectedCategory = "";
                selectedCategoryIncomeId = "";
                selectedMemo = "";
                selectedPictureName = "";
                selectedOcrData = "";
                // For an ArrayAdapter the row id equals its position, so id indexes straight into
                // items.
                selectedId = (String) items.get((int) id).get(idKey);
                selectedCost = (String) items.get((int) id).get(moneyIntKey);
                selectedDate = (String) items.get((int) id).get(dateKey);
                selectedCategory = (String) items.get((int) id).get(categoryKey);
                selectedCategoryIncomeId = (String) items.get((int) id).get(categoryIncomeIdKey);
                selectedMemo = (String) items.get((int) id).get(memoKey);
                selectedPictureName = (String) items.get((int) id).get(pictureNameKey);
                selectedOcrData = (String) items.get((int) id).get(ocrDataKey);
                // Opening the menu from a plain tap means the selection fields are always set
                // before an edit or delete choice is handled.
                listView.showContextMenu();
            }
        });

        //something while long click
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
                // Returning true consumes the long press, so the context menu opens from a tap
                // rather than a long press.
                return true;
            }

        });

    }

    /**
     * Sets the button's icon-font text from the current direction; the string shown depends only
     * on sortAscending.
     */
    public void updateSortButton() {
        if (sortAscending) {
            sortButton.setText(getString(R.string.fa_sort_desc));
        } else {
            sortButton.setText(getString(R.string.fa_sort_asc));
        }

    }

    /**
     * Deletes the selected expense row, then subtracts its amount from that month's expense in
     * balance_tb, calls updateBalances, and reloads the list.
     */
    public void deleteSelected() {
        moneyOutDbHelper = new ExpenseDbHelper(this);
        SQLiteDatabase db = moneyOutDbHelper.getWritableDatabase();
        moneyOutDbHelper.deleteExpense(db, selectedId);
        db.close();

        // selectedDate is split on "-" and its first two parts are joined, so a date of the form
        // YYYY-MM-DD gives the year_month key YYYYMM.
        String dateList[] = selectedDate.split("-");
        String yearAndMonthOnly = dateList[0] + dateList[1];
        String where = "year_month =" + yearAndMonthOnly;
        balanceDbHelper = new BalanceDbHelper(this);
        SQLiteDatabase balanceDb = balanceDbHelper.getWritableDatabase();
        // If several rows match, the loop keeps the last one's expense; if none match, newSum
        // stays 0.
        Cursor cursor = balanceDb.query("balance_tb", new String[]{"expense"}, where, null, null, null, null);
        cursor.moveToFirst();
        int newSum = 0;
        while (!cursor.isAfterLast()) {
            newSum = cursor.getInt(0);
            cursor.moveToNext();
        }
        cursor.close();
        // selectedCost is in hundredths, matching the stored expense; for example, 5000 minus 1250
        // leaves 3750.
        newSum = newSum - Integer.parseInt(selectedCost);
        String sqlStr = "update balance_tb set expense =" + newSum + " where " + where + ";";
        balanceDb.execSQL(sqlStr);
        // Runs after the month's expense is written, so the balances it updates include the
        // deletion.
        balanceDbHelper.updateBalances();

        Toast.makeText(this, getString(R.string.haddelete), Toast.LENGTH_SHORT).show();
        balanceDb.close();

        loadItems();
    }

    /**
     * Passes the selected record's fields to EditMoneyOut under the same key strings; the amount
     * goes under costKey as the hundredths string.
     */
    public void openEditor() {
        Intent intent = new Intent();
        intent.setClass(ViewMoneyOut.this, EditMoneyOut.class);
        Bundle bundle = new Bundle();
        bundle.putString(costKey, selectedCost);
        bundle.putString(categoryKey, selectedCategory);
        bundle.putString(idKey, selectedId);
        bundle.putString(memoKey, selectedMemo);
        bundle.putString(dateKey, selectedDate);
        bundle.putString(categoryIncomeIdKey, selectedCategoryIncomeId);
        bundle.putString(pictureNameKey, selectedPictureName);
        bundle.putString(ocrDataKey, selectedOcrData);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Deletion runs only from the positive button; cancel closes the dialog and leaves the
     * selection as it was.
     */
    public void confirmDelete() {
        String message = getString(R.string.delete4);
        new AlertDialog.Builder(this)
                .setTitle(R.string.make_sure)
                .setMessage(message)
                .setPositiveButton(R.string.sure,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteSelected();
                            }
                        }
                )
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back closes this screen directly instead of using the default back handling.
            case KeyEvent.KEYCODE_BACK:
                this.finish();
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Binds each map in items to a list_item row: date, category, formatted amount, the memo
     * (hidden when empty) and a picture button (hidden when there is no picture name).
     */
    public class MoneyOutAdapter extends ArrayAdapter {

        public MoneyOutAdapter(Context context, List objects) {
            super(context, 0, objects);
        }

        class ViewHolder {
            TextView dateView;
            TextView categoryView;
            TextView moneyView;
            TextView memoView;
            ImageButton pictureButton;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Return the view for position
            final Map<String, Object> item = (Map<String, Object>) getItem(position);
            final String id = (String) item.get(idKey);
            final String date = (String) item.get(dateKey);
            final String category = (String) item.get(categoryKey);
            final String money = (String) item.get(moneyFloatKey);
            final String memo = (String) item.get(memoKey);
            final String pictureName = (String) item.get(pictureNameKey);

            ViewHolder listViewHolder = null;
            // Rows are recycled: a new row is inflated only when convertView is null, and its
            // child views are stored in a ViewHolder tag so later reuse skips the lookups.
            if (convertView == null) {
                listViewHolder = new ViewHolder();
                convertView = LayoutInflater.from(getContext()).inflate(
                        R.layout.list_item, null);
                listViewHolder.dateView = (TextView) convertView.findViewById(R.id.date);
                listViewHolder.categoryView = (TextView) convertView.findViewById(R.id.category);
                listViewHolder.memoView = (TextView) convertView.findViewById(R.id.memo);
                listViewHolder.moneyView = (TextView) convertView.findViewById(R.id.money);
                listViewHolder.pictureButton = (ImageButton) convertView.findViewById(R.id.picture);


                convertView.setTag(listViewHolder);
            } else {
                listViewHolder = (ViewHolder) convertView.getTag();
            }

            listViewHolder.dateView.setText(date);
            listViewHolder.categoryView.setText(category);
            listViewHolder.moneyView.setText(money);

            // Visibility is set in both branches because a recycled row may still show the
            // previous record's button or memo.
            if (!pictureName.equals("")) {
                listViewHolder.pictureButton.setVisibility(View.VISIBLE);
                // The picture name is stored on the button so the click uses the value of the row
                // it is currently bound to.
                listViewHolder.pictureButton.setTag(pictureName);
                listViewHolder.pictureButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPicture((String) v.getTag());
                    }
                });
            } else {
                listViewHolder.pictureButton.setVisibility(View.GONE);
            }

            if (!memo.equals("")) {
                listViewHolder.memoView.setText(memo);
                listViewHolder.memoView.setVisibility(View.VISIBLE);
            } else {
                listViewHolder.memoView.setVisibility(View.GONE);
            }

            return convertView;
        }

        @Override
        public boolean isEnabled(int position) {
            return super.isEnabled(position);
        }
    }

    /**
     * Fills the spinner with every year_month in balance_tb in ascending order and selects
     * pendingMonth if one is set, otherwise the current month in yyyyMM form, otherwise the last
     * entry.
     */
    public void setupMonthSpinner() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMM");
        Date nowDate = new Date();
        String currentMonth = dateFormat.format(nowDate);

        moneyOutDbHelper = new ExpenseDbHelper(this);
        SQLiteDatabase db = moneyOutDbHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT year_month from balance_tb order by year_month ;", null);
        int counter = 0;
        cursor.moveToFirst();
        int monthCount = cursor.getCount();
        // The two loops differ only in the value compared against: the current month when no
        // pending month is set, or the pending month otherwise.
        if (pendingMonth.equals("")) {
            while (!cursor.isAfterLast()) {
                months.add(cursor.getString(0));
                if (currentMonth.equals(cursor.getString(0))) {
                    selectedMonthIndex = counter;
                    pendingMonth = "";
                }
                counter++;
                cursor.moveToNext();
            }
        } else {
            while (!cursor.isAfterLast()) {
                months.add(cursor.getString(0));
                if (pendingMonth.equals(cursor.getString(0))) {
                    selectedMonthIndex = counter;
                    pendingMonth = "";
                }
                counter++;
                cursor.moveToNext();
            }
        }

        cursor.close();
        db.close();

        if (selectedMonthIndex == null) {
            // With no match, the last month is selected; for example, 5 stored months give index
            // 4.
            selectedMonthIndex = monthCount - 1;
        }

        Spinner monthSpinner = (Spinner) findViewById(R.id.month_spinner);
        monthAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, months);
        monthAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        monthSpinner.setAdapter(monthAdapter);
        monthSpinner.setSelection(selectedMonthIndex);

        monthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Each selection, including the first one made after setSelection, stores the month
            // and reloads the list.
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedMonth = monthAdapter.getItem(position);
                loadItems();
                parent.setVisibility(View.VISIBLE);
            }

            public void onNothingSelected(AdapterView<?> parent) {
                parent.setVisibility(View.VISIBLE);
            }
        });

        monthSpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Keeps the spinner visible on touch; returning false lets the spinner still
                // handle the touch normally.
                v.setVisibility(View.VISIBLE);
                return false;
            }
        });

        monthSpinner.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                v.setVisibility(View.VISIBLE);
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar up arrow behaves like the back key.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The menu info is read but not used; each case relies on the selected* fields set by the
        // last tap.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        switch (item.getItemId()) {
            case 2:
                openEditor();
                return true;
            case 3:
                confirmDelete();
                return true;
            case 4:
                // Cancel only closes the menu.
                return true;
        }
        return super.onContextItemSelected(item);
    }

}
