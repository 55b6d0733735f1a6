/*
 * Edits one existing expense record. onCreate fills the NewMoneyOut form from the intent's extras
 * and shows the attached picture from local storage or Firebase Storage. updateRecord rewrites the
 * expense row, subtracts the old cost from the original month's expense in balance_tb, adds the
 * new amount to the chosen month and calls updateBalances. After saving it only finishes, while
 * the back key explicitly opens ViewMoneyOut on the original month.
 */
package mo.in.an;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.image.ImageLoader;
import app.ledger.BalanceDbHelper;
import app.ledger.ExpenseDbHelper;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.io.File;

/**
 * Reuses the NewMoneyOut form and fields; recordId, originalDate and cost are set only in onCreate
 * and keep the pre-edit values used to back the old amount out on save.
 */
public class EditMoneyOut extends NewMoneyOut {

    private String recordId;
    private String originalDate;
    /**
     * Pre-edit expense as a cents string with no separator, e.g. "1250" for 12.50.
     */
    private String cost;

    @Override
    public void onSave(final View view) {
        updateRecord();
    }

    public void updateRecord() {
        // The original month cannot be found without originalDate, so the save is abandoned.
        if (originalDate == null || originalDate.equals("")) {
            return;
        }

        amount = amountEdit.getText().toString().trim();
        if (amount.equals("")) {
            showEmptyAmountError();
            return;
        }

        expenseDb = new ExpenseDbHelper(this);
        SQLiteDatabase expenseDbData = expenseDb.getWritableDatabase();
        // cents is padded to two digits and appended to the whole part. For example, 8 and "3"
        // give "830" (8.30), and an empty cents box gives "800".
        String userInputCents = cents.getText().toString();
        if (userInputCents.equals("")) {
            userInputCents = "00";
            amount = String.valueOf(amount) + userInputCents;
        } else if  (userInputCents.length() == 1) {
            userInputCents = userInputCents + "0";
            amount = String.valueOf(amount) + userInputCents;
        } else {
            amount = String.valueOf(amount) + userInputCents;
        }
        memo = memoEdit.getText().toString().trim();
        date = dateButton.getText().toString();

        balanceDb = new BalanceDbHelper(this);
        SQLiteDatabase balanceDbData = balanceDb.getWritableDatabase();

        try {
            ContentValues values = new ContentValues();
            values.put("category_expense_id", categoryId);
            values.put("expense", amount);
            values.put("memo", memo);
            values.put("date", date);
            values.put("picture", pictureName);
            String where = "expense_id = ?";
            // The row is matched by expense_id; exceptions are caught so the balance adjustment
            // still runs.
            expenseDbData.update(tableName, values, where, new String[]{recordId});
        } catch (Exception updatetransaction) {
        }

        // 取得原始的時間軸
        String originalDates[] = originalDate.split("-");

        // original
        String original_year_month = originalDates[0] + originalDates[1];
        // year_month is the first two '-' separated parts of the date joined, year then month.
        String year_month = "year_month = ?";
        String columns[] = {"expense"};
        Cursor cursor = balanceDbData.query("balance_tb", columns, year_month,
                new String[]{original_year_month}, null, null, null);
        int amount_balance = 0;
        cursor.moveToFirst();
        // With several matching rows the last one's expense wins; with none the value stays 0.
        while (!cursor.isAfterLast()) {
            amount_balance = cursor.getInt(0);
            cursor.moveToNext();
        }
        cursor.close();
        // Subtracting first keeps a same-month edit correct. With an expense of 4000, old cost
        // 1000 and new amount 700, this writes 3000, and the add step reads it back and writes
        // 3700.
        int new_amount_in_month = amount_balance - Integer.parseInt(cost);
        String sql = "update balance_tb set expense = ? where " + year_month + ";";
        try {
            balanceDbData.execSQL(sql, new Object[]{new_amount_in_month, original_year_month});
        } catch (Exception updatebalance) {
        }

        // update
        String update_dates[] = date.split("-");
        // The destination month comes from the date currently on dateButton.
        String update_year_month = update_dates[0] + update_dates[1];
        String year_month_set = "year_month = ?";
        String columns_next[] = {"expense"};
        Cursor cursor_next = balanceDbData.query("balance_tb", columns_next, year_month_set,
                new String[]{update_year_month}, null, null, null);
        int amount_balance_next = 0;
        cursor_next.moveToFirst();
        while (!cursor_next.isAfterLast()) {
            amount_balance_next = cursor_next.getInt(0);
            cursor_next.moveToNext();
        }
        cursor_next.close();

        // This query would get count 0 if there is no record
        if (cursor_next.getCount() == 0) { // It means current date record is not exist, insert new record automatically
            balanceDb.ensureMonthRow(date);
        }

        // For a month that had no row, amount_balance_next is 0 and the month's expense becomes
        // just this amount. Integer.parseInt throws NumberFormatException for non-digits or values
        // above 2147483647.
        int amount_in_month = amount_balance_next + Integer.parseInt(amount);
        String sql_next = "update balance_tb set expense = ? where " + year_month_set + ";";
        try {
            balanceDbData.execSQL(sql_next, new Object[]{amount_in_month, update_year_month});
        } catch (Exception e) {

        }

        balanceDb.updateBalances();

        balanceDb.close();
        expenseDb.close();
        String makeChange = getString(R.string.hadchange);
        CharSequence _HadChange = makeChange;
        Toast.makeText(this, _HadChange, Toast.LENGTH_SHORT).show();

        // Finishes without starting ViewMoneyOut, so the previous screen shows again.
        finish();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Extras are read before super.onCreate; widgets are touched only after it returns.
        Bundle bundle = getIntent().getExtras();

        categoryName = bundle.getString("category");
        cost = bundle.getString("cost");
        recordId = bundle.getString("id");
        memo = bundle.getString("memo");
        date = bundle.getString("date");
        originalDate = date;
        // The category id is read from the extra named "category_income_id", the same key the
        // income editor reads.
        categoryId = bundle.getString("category_income_id");
        pictureName = bundle.getString("pictureName");
        ocrJson = bundle.getString("ocr_data");

        String original_cost;
        String original_cost_cents;
        // "1234" fills 12 and "34", "1200" fills 12 with empty cents, "5" fills 0 and "05", and
        // "45" fills 0 and "45".
        if (cost.length() >= 3) {
            original_cost = cost.substring(0, cost.length() - 2);
            original_cost_cents = cost.substring(cost.length() - 2);
            if (original_cost_cents.equals("00")) {
                original_cost_cents = "";
            }
        } else if (cost.length() == 1) {
            original_cost = "0";
            original_cost_cents = "0" + cost;
        } else {
            original_cost = "0";
            original_cost_cents = cost;
        }

        super.onCreate(savedInstanceState);

        Toolbar tb = findViewById(R.id.toolbar);
        tb.setTitle(R.string.note_edit_out);

        amountEdit.setText(original_cost);
        cents.setText(original_cost_cents);
        memoEdit.setText(memo);
        dateButton.setText(date);
        // Picture widgets are shown only when the record names a picture file.
        if (!pictureName.equals("")) {
            pictureView.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.VISIBLE);
            File localFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), pictureName);
            if (localFile.exists()) {
                pictureUri = Uri.fromFile(localFile);
                // picture file is already exists
                ImageLoader.with(this).load(pictureUri).withLocalOptions().into(pictureView);
                showPictureView();
            } else {
                try {
                    StorageReference storageRef = FirebaseStorage.getInstance().getReference();
                    FirebaseAuth mAuth = FirebaseAuth.getInstance();
                    storageRef.child("images").child(mAuth.getCurrentUser().getUid()).child(pictureName).getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                        @Override
                        public void onSuccess(Uri uri) {
                            // Show the picture from its remote download URL
                            ImageLoader.with(EditMoneyOut.this).load(uri).into(pictureView);
                            showPictureView();
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            // Ignored
                        }
                    });
                } catch (Exception e) {
                    // Ignored
                }
            }

        }
        dateButton.setText(date);
        // The write_mode control is hidden in edit mode.
        findViewById(R.id.write_mode).setVisibility(View.GONE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens ViewMoneyOut on the original month and consumes the key; otherwise the
        // default handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (originalDate != null && !originalDate.equals("")) {
                String[] datetransaction = originalDate.split("-");

                Bundle args = new Bundle();
                args.putString("month_edit", datetransaction[0] +
                        datetransaction[1]);

                Intent intent = new Intent();
                intent.putExtras(args);
                intent.setClass(EditMoneyOut.this, ViewMoneyOut.class);
                startActivity(intent);
                finish();
                return true;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
