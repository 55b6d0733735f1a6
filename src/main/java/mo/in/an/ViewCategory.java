/*
 * Lists the income or expense categories, chosen by the isMoneyOut extra, and lets the user add,
 * rename, delete and reorder them. onStart calls loadCategories, which reads the category table
 * into categoryItems, the list that CategoryAdapter shows in the DragListView. Tapping a row
 * records its position and id, then opens a context menu whose choices lead to showCategoryDialog
 * or confirmDelete, and both of those end by reloading the list. A category is deleted only when
 * no income or expense record refers to it, and reSetOrder writes the list's current order back as
 * display_order values.
 */
package mo.in.an;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.almelin.sync.BaseActivity;
import app.ledger.IncomeDbHelper;
import app.ledger.MainDbHelper;
import prefs.PrefsHelper;
import mo.in.an.utils.DragListView;

public class ViewCategory extends BaseActivity {

    /**
     * Created on first use by deleteCategory and closed in onStop if it exists; the dialog's add
     * and edit paths use their own local helper of the same name instead.
     */
    private MainDbHelper categoryDbHelper;
    private LinearLayout adLayout;
    private DragListView dragList;
    private CategoryAdapter adapter;
    /**
     * Id of the row last tapped, set by the item click listener; deleteCategory uses it both to
     * count referencing records and to pick the row to remove.
     */
    private String categoryId = "";
    /**
     * True for expense categories and false for income; read from the launching intent in onCreate
     * and used throughout to choose between the expense and income tables and id columns.
     */
    private Boolean isMoneyOut = Boolean.FALSE;
    private SharedPreferences prefs;
    /**
     * Index into categoryItems of the last tapped row, read by the edit choice of the context
     * menu.
     */
    private int selectedPosition = 0;
    /**
     * Holds one Map per category with the keys id, category and display_order, all stored as
     * strings; the adapter is built on this same list object, so loadCategories refills it in
     * place.
     */
    private List categoryItems = new ArrayList();
    /**
     * Counts the income or expense records that reference categoryId and removes the category only
     * if that count is zero, so no record is left pointing at a category that no longer exists;
     * otherwise it shows error_11. It relies on the item click listener having set categoryId
     * first.
     */
    public void deleteCategory() {

        SQLiteDatabase recordListDatabase;
        Cursor recordListCursor;

        if (isMoneyOut) {

            IncomeDbHelper ieDbHelper = new IncomeDbHelper(ViewCategory.this);
            recordListDatabase = ieDbHelper.getWritableDatabase();

            String sql_statement = " category_expense_id =" + categoryId;

            recordListCursor = recordListDatabase.query("expense_tb", new String[]{"expense"}, sql_statement, null, null, null, null);

        } else {


            IncomeDbHelper ieDbHelper = new IncomeDbHelper(ViewCategory.this);
            recordListDatabase = ieDbHelper.getWritableDatabase();

            String sql_statement = " category_income_id =" + categoryId;
            recordListCursor = recordListDatabase.query("income_tb", new String[]{"income"}, sql_statement, null, null, null, null);
        }

        // Walks the cursor to count the matching rows; when no record uses the category the cursor
        // is empty, isAfterLast is true at once and the count stays 0.
        recordListCursor.moveToFirst();
        int total_number_of_records = 0;

        while (recordListCursor.isAfterLast() == false) {
            total_number_of_records += 1;
            recordListCursor.moveToNext();
        }

        recordListCursor.close();
        recordListDatabase.close();

        if (total_number_of_records == 0) {

            // The field helper is created here on first delete and reused after that until onStop
            // closes it.
            if (categoryDbHelper == null) {
                categoryDbHelper = new MainDbHelper(ViewCategory.this);
            }

            SQLiteDatabase sqLiteDatabase = categoryDbHelper.getWritableDatabase();

            if (isMoneyOut) {

                categoryDbHelper.deleteRow(sqLiteDatabase, categoryId, "category_expense_tb");

            } else {

                categoryDbHelper.deleteRow(sqLiteDatabase, categoryId, "category_income_tb");

            }

            sqLiteDatabase.close();

            Toast.makeText(ViewCategory.this,
                    getString(R.string.haddelete), Toast.LENGTH_SHORT)
                    .show();

            // Reloads so the removed category disappears from the list.
            loadCategories();

        } else {

            showErrorMessage(R.string.error_11);
        }
    }

    /**
     * Clears categoryItems and refills it from the expense or income category query, reading
     * columns 0, 1 and 2 as id, name and display order, then tells the adapter to redraw. If the
     * query throws, it returns early and the list stays empty.
     */
    public void loadCategories(){

        categoryItems.clear();
        MainDbHelper dbHelper = new MainDbHelper(ViewCategory.this);
        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
        Cursor cursor;

        try {

            if (isMoneyOut) {

                cursor = dbHelper.getExpenseCategories(sqLiteDatabase);

            } else {

                cursor = dbHelper.getIncomeCategories(sqLiteDatabase);

            }

        } catch (Exception e) {

            return;
        }

        while (cursor.moveToNext()) {

            Map categoryMap = new HashMap();
            categoryMap.put("id", cursor.getString(0));
            categoryMap.put("category",
                    cursor.getString(1));
            categoryMap.put("display_order",
                    cursor.getString(2));
            categoryItems.add(categoryMap);
        }

        cursor.close();
        dbHelper.close();

        // The adapter is handed the same list object it already wraps, so the redraw shows the
        // refilled rows.
        adapter.setItems(categoryItems);
        adapter.notifyDataSetChanged();
    }

    /**
     * Shows a dialog that creates a category when isAdd is true, or renames the given category map
     * otherwise. On OK a blank trimmed name is ignored, a name already used by another row of the
     * same table shows error_20, and otherwise the row is inserted or updated and the list
     * reloads. category may be null only when isAdd is true.
     */
    public void showCategoryDialog(final Boolean isAdd, final Map category) {

        View categoryView = getLayoutInflater().inflate(R.layout.dialog_put_tag, null);

        final EditText input = (EditText) categoryView.findViewById(R.id.categoryET);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(categoryView);

        if (isAdd) {

            alertDialogBuilder.setTitle(getString(R.string.category_add));

        } else {

            alertDialogBuilder.setTitle(getString(R.string.category_edit));
            input.setText((CharSequence) category.get("category"));
        }

        alertDialogBuilder.setPositiveButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        String udpcategory = input.getText().toString().trim();

                        // Blank input closes the dialog with nothing saved and no reload.
                        if (udpcategory.equals("")) {

                            return;
                        }

                        Cursor categoryCursor;
                        MainDbHelper categoryDbHelper;

                        if (isAdd) {

                            categoryDbHelper = new MainDbHelper(ViewCategory.this);
                            SQLiteDatabase lbDatabase = categoryDbHelper
                                    .getWritableDatabase();

                            String sql_statement = "category = ?";

                            if (isMoneyOut) {

                                categoryCursor = lbDatabase.query(
                                        "category_expense_tb",
                                        new String[]{"category_expense_id"},
                                        sql_statement, new String[]{udpcategory}, null, null, null);

                            } else {

                                categoryCursor = lbDatabase.query(
                                        "category_income_tb",
                                        new String[]{"category_income_id"},
                                        sql_statement, new String[]{udpcategory}, null, null, null);

                            }

                            // Any row that already has this exact name counts as a duplicate.
                            if (categoryCursor.getCount() != 0) {

                                showErrorMessage(R.string.error_20);

                            } else {

                                ContentValues contentValuesForUpdatets = new ContentValues();

                                contentValuesForUpdatets.put("category",
                                        udpcategory);

                                // This branch runs only when the cursor is empty, so the count is
                                // 0 and the new row gets display_order 1.
                                contentValuesForUpdatets.put(
                                        "display_order",
                                        categoryCursor
                                                .getCount() + 1);

                                // An exception from insert is caught and ignored, so the success
                                // toast is skipped and no message is shown.
                                try {

                                    if (isMoneyOut) {

                                        lbDatabase.insert(
                                                "category_expense_tb", null,
                                                contentValuesForUpdatets);

                                    } else {

                                        lbDatabase.insert(
                                                "category_income_tb", null,
                                                contentValuesForUpdatets);

                                    }

                                    Toast.makeText(ViewCategory.this,
                                            getString(R.string.hadadd),
                                            Toast.LENGTH_SHORT).show();

                                } catch (Exception e) {
                                }
                            }

                            categoryCursor.close();

                        } else {

                            String sql_statement = null;

                            categoryDbHelper = new MainDbHelper(ViewCategory.this);
                            SQLiteDatabase lbDatabase = categoryDbHelper
                                    .getWritableDatabase();

                            // check if the category is exists or not
                            if (isMoneyOut) {

                                // Excludes the edited row's own id, so saving an unchanged name is
                                // not treated as a duplicate; for example, renaming row 5 to a
                                // name held only by row 5 finds no rows.
                                sql_statement = "category = ? and category_expense_id !="
                                        + (String) category.get("id");

                                categoryCursor = lbDatabase.query(
                                        "category_expense_tb",
                                        new String[]{"category_expense_id"},
                                        sql_statement, new String[]{udpcategory}, null, null, null);

                            } else {

                                sql_statement = "category = ? and category_income_id !="
                                        + (String) category.get("id");

                                categoryCursor = lbDatabase.query(
                                        "category_income_tb",
                                        new String[]{"category_income_id"},
                                        sql_statement, new String[]{udpcategory}, null, null, null);

                            }

                            if (categoryCursor.getCount() != 0) {

                                showErrorMessage(R.string.error_20);

                            } else {

                                if (isMoneyOut) {

                                    sql_statement = "category_expense_id =" + (String) category.get("id");
                                    ContentValues contentValues = new ContentValues();
                                    contentValues.put("category", udpcategory);
                                    lbDatabase.update("category_expense_tb", contentValues,
                                            sql_statement, null);

                                } else {

                                    sql_statement = "category_income_id =" + (String) category.get("id");
                                    ContentValues contentValues = new ContentValues();
                                    contentValues.put("category", udpcategory);
                                    lbDatabase.update("category_income_tb", contentValues,
                                            sql_statement, null);

                                }

                                Toast.makeText(ViewCategory.this,
                                        getString(R.string.hadchange),
                                        Toast.LENGTH_SHORT).show();
                            }

                            categoryCursor.close();
                        }

                        // Closes this local helper, not the field of the same name, then reloads
                        // for both the add and edit paths, including when a duplicate was
                        // reported.
                        categoryDbHelper.close();
                        loadCategories();
                    }
                });

        alertDialogBuilder.setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        alertDialogBuilder.create().show();
    }

    /**
     * Asks for confirmation before calling deleteCategory; the cancel button only dismisses the
     * dialog.
     */
    public void confirmDelete() {

        new AlertDialog.Builder(this)
                .setTitle(R.string.make_sure)
                .setMessage(R.string.delete4)
                .setPositiveButton(R.string.sure,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                deleteCategory();
                            }

                        })
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                dialog.cancel();
                            }
                        }).show();
    }

    /**
     * Shows a message dialog with the given string resource and an OK button that only dismisses
     * it.
     */
    public void showErrorMessage(int id) {

        new AlertDialog.Builder(this)
                .setTitle(R.string.message)
                .setMessage(id)
                .setPositiveButton(R.string.ok,
                        null).show();
    }

    /**
     * Click handler for a layout view; it behaves like pressing back.
     */
    public void goBack(View view) {
        onBackPressed();
    }

    /**
     * Handles the choices added in onCreateContextMenu: 1 opens the add dialog, 4 edits the map at
     * selectedPosition, and 2 asks to delete the row in categoryId. Choice 3, cancel, goes to the
     * default branch.
     */
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
                .getMenuInfo();

        switch (item.getItemId()) {

            case 1:

                showCategoryDialog(true, null);
                return true;

            case 4:

                Map selectedItem = (Map) categoryItems.get(selectedPosition);
                showCategoryDialog(false, selectedItem);
                return true;

            case 2:

                confirmDelete();
                return true;

            default:
                return super.onContextItemSelected(item);
        }
    }

    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_view_category);

        Bundle extras = getIntent().getExtras();
        // The launching intent must carry extras; a missing isMoneyOut key reads as false, which
        // shows income categories.
        isMoneyOut = extras.getBoolean("isMoneyOut");

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(isMoneyOut ? getString(R.string.category_out_edit) : getString(R.string.category_in_edit));
        toolbar.setTitleTextColor(getResources().getColor(R.color.text_icons));
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        prefs = PrefsHelper.getPreferences(this);

        adLayout = (LinearLayout) findViewById(R.id.ad_layout);

        // initialise the ads
        setAdLayout(adLayout);
        // Ads are placed in ad_layout, which was handed to the base class on the line above.
        addAdView();

        dragList = (DragListView) findViewById(R.id.drag_list);
        // The adapter wraps categoryItems itself, so filling that list in loadCategories is what
        // fills the screen.
        adapter = new CategoryAdapter(ViewCategory.this,
                categoryItems);
        dragList.setAdapter(adapter);

        // The menu ids added here are the ones onContextItemSelected switches on; id 3 is a cancel
        // entry with no handler of its own.
        dragList.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

            public void onCreateContextMenu(ContextMenu menu, View v,
                                            ContextMenu.ContextMenuInfo menuInfo) {

                menu.add(Menu.NONE, 1, Menu.NONE,
                        R.string.menu_new);
                menu.add(Menu.NONE, 4, Menu.NONE,
                        R.string.menu_edit);
                menu.add(Menu.NONE, 2, Menu.NONE,
                        R.string.menu_delete);
                menu.add(Menu.NONE, 3, Menu.NONE,
                        R.string.cancel);
            }
        });

        // An ArrayAdapter gives each item an id equal to its position, so id serves as an index
        // into categoryItems. The position and id stored here are what the edit and delete choices
        // read later.
        dragList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                selectedPosition = (int) id;
                categoryId = (String) ((Map) categoryItems.get(
                        (int) id)).get("id");
                dragList.showContextMenu();
            }
        });

        // Returning true marks the long press as handled, so it triggers no further action here.
        dragList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {

                return true;
            }
        });

        // Shown once on each create as a usage hint.
        Toast.makeText(ViewCategory.this,
                getString(R.string.show_hint2), Toast.LENGTH_LONG)
                .show();
    }

    /**
     * Inflates the toolbar menu whose item_add entry opens the add dialog.
     */
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_add, menu);

        return true;
    }

    /**
     * The back key finishes the activity directly and skips the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            finish();

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * The toolbar add item opens the add dialog, and the up arrow acts like back.
     */
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.item_add:

                showCategoryDialog(true, null);

                return true;

            case android.R.id.home:

                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Reloading on every start refreshes the list when the user returns to this screen, and fills
     * it the first time, because onCreate leaves categoryItems empty.
     */
    @Override
    public void onStart() {
        super.onStart();
        loadCategories();
    }

    /**
     * Closes the helper that deleteCategory may have created.
     */
    public void onStop() {

        super.onStop();

        if (categoryDbHelper != null)
            categoryDbHelper.close();
    }

    /**
     * Saves the order currently shown: the row at index i of the adapter gets display_order i + 1,
     * so three rows A, B and C become 1, 2 and 3. It then shows a toast and leaves the screen.
     */
    public void reSetOrder(View view) {

        SQLiteOpenHelper dbHelper = new MainDbHelper(this);
        int count = dragList.getAdapter().getCount();

        for (int i = 0; i < count; i++) {

            String catgoryId = (String) ((Map) ((CategoryAdapter) dragList
                    .getAdapter()).getItems().get(i)).get("id");

            if (isMoneyOut) {
                ((MainDbHelper) dbHelper)
                        .updateDisplayOrder("category_expense_tb",
                                "category_expense_id = '" + catgoryId + "';", i + 1);
            } else {
                ((MainDbHelper) dbHelper)
                        .updateDisplayOrder("category_income_tb",
                                "category_income_id = '" + catgoryId + "';", i + 1);
            }
        }

        dbHelper.close();
        Toast.makeText(ViewCategory.this, getString(R.string.hadchange), Toast.LENGTH_SHORT).show();
        onBackPressed();
    }

    /**
     * ArrayAdapter over the category maps that shows each category name in a row layout; items is
     * the same list passed to the superclass, which getItem reads from.
     */
    public class CategoryAdapter extends ArrayAdapter {

        Context context;
        List items;

        public CategoryAdapter(Context context,
                               List items) {

            super(context, 0, items);
            this.context = context;
            this.items = items;
        }

        public List getItems() {
            return items;
        }

        public void setItems(List items) {
            this.items = items;
        }

        /**
         * The row count comes from the items field.
         */
        @Override
        public int getCount() {
            return items.size();
        }

        /**
         * Inflates a new row for each call and sets its text to the map's category value.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            Map categoryInfo = (Map) getItem(position);

            LayoutInflater inflater = LayoutInflater.from(getContext());
            View view = inflater.inflate(R.layout.item_row_darg, null);

            TextView categoryName = (TextView) view.findViewById(R.id.foldername);
            categoryName.setText((CharSequence) categoryInfo.get("category"));

            return view;
        }

        @Override
        public boolean isEnabled(int position) {
            return super.isEnabled(position);
        }
    }
}
