/*
 * Edits one existing income record. onCreate reads the record from the launching intent's extras,
 * splits the stored cents string into the whole and cents boxes, and shows the attached picture
 * from local storage or Firebase Storage. Saving runs updateRecord, which rewrites the income row
 * and takes the old cost out of the original month's income in balance_tb. It then adds the new
 * amount to the chosen month, asks BalanceDbHelper to update balances, and reopens ViewMoneyIn on
 * the new month. originalDate, captured in onCreate, drives both the save and the back key.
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
import app.ledger.IncomeDbHelper;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.io.File;

/**
 * Reuses the NewMoneyIn form, its widgets and its shared fields; recordId, originalDate and cost
 * are assigned only in onCreate, so they keep the pre-edit values that updateRecord needs to back
 * the old amount out.
 */
public class EditMoneyIn extends NewMoneyIn {

    private String recordId;
    private String originalDate;
    /**
     * Pre-edit amount as a string of cents with no separator, e.g. "1250" for 12.50; updateRecord
     * parses it and subtracts it from the original month.
     */
    private String cost;

    @Override
    public void onSave(final View view) {
        updateRecord();
    }

    public void updateRecord() {
        // Without originalDate the old month cannot be derived, so nothing is written.
        if (originalDate == null || originalDate.equals("")) {
            return;
        }

        amount = amountEdit.getText().toString().trim();
        if (amount.equals("")) {
            showEmptyAmountError();
            return;
        }

        incomeDb = new IncomeDbHelper(this);
        SQLiteDatabase incomeDbData = incomeDb.getWritableDatabase();
        // The stored amount is the whole part followed by two cent digits. Empty cents become "00"
        // and a single digit is padded on the right, so 12 and 5 give "1250" (12.50); two or more
        // digits are appended as typed.
        String userInputCents = amountCentsEdit.getText().toString();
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
            values.put("category_income_id", categoryId);
            values.put("income", amount);
            values.put("memo", memo);
            values.put("date", date);
            values.put("picture", pictureFileName);
            String where = "income_id = ?";
            // Only the row whose income_id equals recordId changes; exceptions are caught here, so
            // the balance steps below run either way.
            incomeDbData.update(tableName, values, where, new String[]{recordId});
        } catch (Exception updatetransaction) {
        }

        // get original balance date time line
        String originalDates[] = originalDate.split("-");

        // original
        String original_year_month = originalDates[0] + originalDates[1];
        // balance_tb rows are keyed by year_month, built by joining the first two '-' separated
        // parts of a date (year then month, with no separator).
        String year_month = "year_month = ?";
        String columns[] = {"income"};
        Cursor cursor = balanceDbData.query("balance_tb", columns, year_month,
                new String[]{original_year_month}, null, null, null);
        int amount_balance = 0;
        cursor.moveToFirst();
        // If several rows match, the loop keeps the last one's income; with no match
        // amount_balance stays 0.
        while (!cursor.isAfterLast()) {
            amount_balance = cursor.getInt(0);
            cursor.moveToNext();
        }
        cursor.close();
        // The old amount leaves its month before the new amount is added, which matters when the
        // month is unchanged. With a month income of 5000, old cost 1200 and new amount 1500, this
        // writes 3800, and the next step reads 3800 and writes 5300, a net change of 300.
        int new_amount_in_month = amount_balance - Integer.parseInt(cost);
        String sql = "update balance_tb set income = ? where " + year_month + ";";
        try {
            balanceDbData.execSQL(sql, new Object[]{new_amount_in_month, original_year_month});
        } catch (Exception updatebalance) {
        }

        // update balance
        String update_dates[] = date.split("-");
        // The target month comes from the date now shown on dateButton, which may differ from
        // originalDate.
        String update_year_month = update_dates[0] + update_dates[1];
        String year_month_set = "year_month = ?";
        String columns_next[] = {"income"};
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

        // When the month had no row, amount_balance_next is still 0, so the month's income becomes
        // just this record's amount. Integer.parseInt throws NumberFormatException for non-digits
        // or a value above 2147483647, and nothing in this method catches it.
        int amount_in_month = amount_balance_next + Integer.parseInt(amount);
        String sql_next = "update balance_tb set income = ? where " + year_month_set + ";";
        try {
            balanceDbData.execSQL(sql_next, new Object[]{amount_in_month, update_year_month});
        } catch (Exception e) {
        }

        balanceDb.updateBalances();

        balanceDb.close();
        incomeDb.close();
        String makeChange = getString(R.string.hadchange);
        CharSequence _HadChange = makeChange;
        Toast toast = Toast.makeText(this, _HadChange, Toast.LENGTH_SHORT);
        toast.show();

        Bundle args = new Bundle();
        // month_edit carries the new year_month, so the list opens on the month the record now
        // belongs to.
        args.putString("month_edit", update_year_month);

        Intent intent = new Intent();
        intent.putExtras(args);
        intent.setClass(EditMoneyIn.this, ViewMoneyIn.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Record fields are taken from the extras before super.onCreate runs; the form widgets are
        // filled only after it returns.
        Bundle bundle = getIntent().getExtras();

        categoryName = bundle.getString("category");
        cost = bundle.getString("cost");
        recordId = bundle.getString("id");
        memo = bundle.getString("memo");
        date = bundle.getString("date");
        originalDate = date;
        categoryId = bundle.getString("category_income_id");
        pictureFileName = bundle.getString("pictureName");
        ocrJson = bundle.getString("ocr_data");

        String original_cost;
        String original_cost_cents;
        // Splits the cents string for the two boxes. "1234" gives 12 and "34", "1200" gives 12 and
        // an empty cents box, "5" gives 0 and "05", and "45" gives 0 and "45".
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
        tb.setTitle(R.string.note_edit_in);

        amountEdit.setText(original_cost);
        amountCentsEdit.setText(original_cost_cents);
        memoEdit.setText(memo);
        // The picture widgets are made visible only when the record names a picture file.
        if (!pictureFileName.equals("")) {
            pictureView.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.VISIBLE);
            File localFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), pictureFileName);
            if (localFile.exists()) {
                pictureUri = Uri.fromFile(localFile);
                // picture file is already exists
                ImageLoader.with(this).load(pictureUri).withLocalOptions().into(pictureView);
                showPictureView();
            } else {
                try {
                    StorageReference storageRef = FirebaseStorage.getInstance().getReference();
                    FirebaseAuth mAuth = FirebaseAuth.getInstance();
                    storageRef.child("images").child(mAuth.getCurrentUser().getUid()).child(pictureFileName).getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                        @Override
                        public void onSuccess(Uri uri) {
                            // Show the picture from its remote download URL
                            ImageLoader.with(EditMoneyIn.this).load(uri).into(pictureView);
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
        // The write_mode control is hidden while an existing record is being edited.
        findViewById(R.id.write_mode).setVisibility(View.GONE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens ViewMoneyIn on the record's original month and returns true to consume the
        // key; without an originalDate the default handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // check if original date string is exist
            if (originalDate != null && !originalDate.equals("")) {
                String[] datetransaction = originalDate.split("-");

                Bundle args = new Bundle();
                args.putString("month_edit", datetransaction[0] +
                        datetransaction[1]);

                Intent intent = new Intent();
                intent.putExtras(args);
                intent.setClass(EditMoneyIn.this, ViewMoneyIn.class);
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
