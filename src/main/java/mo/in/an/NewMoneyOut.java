/*
 * Collects one expense from the form, optionally with a receipt photo whose OCR result fills empty
 * fields or offers to replace filled ones, and writes it to the expense table and the month's
 * balance row. onCreate wires the views, sets the date button to today, fills the category spinner
 * and registers the OCR observer. The camera writes into a file named by pictureName, which
 * onActivityResult shows and the OCR button sends for recognition; handleOcrResult then caches the
 * result as JSON in ocrJson and lowers OCR_COUNT in prefs. saveExpense reads the fields back,
 * stores the amount in cents and closes or restarts the screen. The category cursor stays open
 * from setupCategorySpinner until onDestroy because the spinner listener maps names back to ids
 * through it.
 */
package mo.in.an;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.google.gson.Gson;
import com.lorderex.ocr.OcrResult;
import com.lorderex.ocr.OcrText;

import app.calc.CalculatorActivity;
import app.image.ImageLoader;
import app.ledger.BalanceDbHelper;
import app.ledger.ExpenseDbHelper;
import app.ledger.MainDbHelper;
import app.scan.OcrViewModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Screen for entering one expense record, the twin of NewMoneyIn: an amount in whole and cent
 * fields, a category, a date, a memo and an optional receipt photo with OCR. Saving inserts into
 * expense_tb and adds the amount to the month's expense in balance_tb.
 */
public class NewMoneyOut extends CalculatorActivity {

    /**
     * Target table of the INSERT in saveExpense.
     */
    public String tableName = "expense_tb";

    public EditText amountEdit;
    public EditText cents;
    public EditText memoEdit;
    public Button dateButton;
    public ImageButton cameraButton;
    public ImageView pictureView;
    public ImageButton deleteButton;
    public ImageButton ocrButton;
    public ScrollView ocrScrollView;
    public ImageButton imageToggleButton;
    public TextView receiptShopView;
    public TextView receiptDateView;
    public TextView receiptMoneyView;
    public TextView receiptDetailView;

    /**
     * Each helper is made at a different point: expenseDb in onCreate, balanceDb on every save,
     * categoryDb in setupCategorySpinner.
     */
    public ExpenseDbHelper expenseDb;
    public BalanceDbHelper balanceDb;
    public MainDbHelper categoryDb;

    /**
     * After saveExpense joins the whole and cent fields this holds the amount in cents as digits,
     * for example "1250" for 12.50.
     */
    public String amount = "";
    public String memo = "";
    public String categoryName = "";
    /**
     * Set only by the spinner's selection listener from column 0 of the category cursor; it stays
     * "" until a selection fires.
     */
    public String categoryId = "";
    public String date = "";
    /**
     * Today's date as set in onCreate, zero-padded; onCreateDialog seeds the picker from these,
     * and neither the picker nor OCR updates them.
     */
    private String year;
    private String month;
    private String day;
    /**
     * Filled in cursor order, so an index in this list equals the spinner position.
     */
    private List categoryNames = new ArrayList();

    private ArrayAdapter categoryAdapter;
    private Cursor categoryCursor = null;

    /**
     * The FileProvider uri handed to the camera; onActivityResult loads it, and
     * confirmDeletePicture may swap it for a file uri.
     */
    public Uri pictureUri;
    /**
     * Bare file name under the app's external Pictures directory; saved in the picture column,
     * where "" means no photo.
     */
    String pictureName = "";
    /**
     * JSON of the last OCR result for the current photo. Null or "" makes the OCR button send a
     * new request; it is cleared when a new photo arrives or the photo is deleted.
     */
    String ocrJson;
    private OcrViewModel ocrViewModel;

    @Override
    public void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The income screen's layout is reused; the toolbar title set below is what marks this as
        // the expense form.
        setContentView(R.layout.layout_new_money_in);

        final Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.buttom_name_new_out);
        toolbar.setTitleTextColor(getResources().getColor(R.color.text_icons));
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        LinearLayout adLayout = (LinearLayout) findViewById(R.id.ad_layout);
        setAdLayout(adLayout);

        addAdView();

        setInterstitialAD();

        amountEdit = (EditText) findViewById(R.id.money_in_edit);
        cents = (EditText) findViewById(R.id.money_in_edit2);
        memoEdit = (EditText) findViewById(R.id.memo_in);
        dateButton = (Button) findViewById(R.id.money_in_date);
        cameraButton = (ImageButton) findViewById(R.id.mCamera);
        pictureView = (ImageView) findViewById(R.id.mPicture);
        deleteButton = (ImageButton) findViewById(R.id.delete);
        imageToggleButton = (ImageButton) findViewById(R.id.imageBtn);
        ocrButton = (ImageButton) findViewById(R.id.ocrImage);
        ocrScrollView = (ScrollView) findViewById(R.id.ocrTextView);
        receiptShopView = (TextView) findViewById(R.id.receipt_shop);
        receiptDateView = (TextView) findViewById(R.id.receipt_date);
        receiptMoneyView = (TextView) findViewById(R.id.receipt_money);
        receiptDetailView = (TextView) findViewById(R.id.receipt_detail);

        // Both amount fields open the calculator instead of taking typed input, and onCalculated
        // writes the two parts back.
        amountEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showCalculatorDialog();
            }
        });

        cents.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showCalculatorDialog();
            }
        });

        final Calendar now = Calendar.getInstance();
        year = String.valueOf(now.get(Calendar.YEAR));

        // Calendar.MONTH is zero-based, so January gives 0 and the +1 makes it 1.
        int monthDate = now.get(Calendar.MONTH) + 1;
        int dayDate = now.get(Calendar.DATE);

        // Month and day are padded to two digits so the button shows yyyy-MM-dd, the form
        // saveExpense splits on "-".
        if (String.valueOf(monthDate).length() == 1) {
            month = "0" + String.valueOf(monthDate);
        }
        else
            month = String.valueOf(monthDate);

        if (String.valueOf(dayDate).length() == 1) {
            day = "0" + String.valueOf(dayDate);
        }
        else
            day = String.valueOf(dayDate);

        // From here on the button text is the date that saveExpense stores, whether it is changed
        // by the picker or by OCR.
        dateButton.setText(year + "-" + month + "-" + day);

        // Opens its own MainDbHelper and, with no expense categories, shows the dialog that leaves
        // this screen.
        setupCategorySpinner();

        expenseDb = new ExpenseDbHelper(this);

        dateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Id 0 is the only id onCreateDialog builds: the date picker.
                showDialog(0);
            }
        });

        cameraButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                // Both permission checks must pass before a file is named; a false result returns
                // without launching the camera.
                if(!checkCameraPermission()) {
                    return;
                }
                if(!checkStoragePermission()) {
                    return;
                }

                // The millisecond timestamp gives each capture its own name, in the form
                // money_<millis>.jpg.
                final long now = System.currentTimeMillis();

                // 写真ファイルを外部ストレージに保存する
                pictureName = "money_" + now + ".jpg";
                final File cameraFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), pictureName);
                // FileProvider.getUriForFile throws IllegalArgumentException when the authority or
                // path is not configured for the app's provider.
                pictureUri = FileProvider.getUriForFile(NewMoneyOut.this, "mo.in.an.provider", cameraFile);
                if (pictureUri != null)
                {
                    final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, pictureUri);

                    // resolveActivity is null when no app handles ACTION_IMAGE_CAPTURE; starting
                    // the intent then would throw ActivityNotFoundException, so a toast is shown
                    // instead.
                    if (intent.resolveActivity(getPackageManager()) != null)
                    {
                        // Request code 0 is what onActivityResult checks to recognise this camera
                        // result.
                        startActivityForResult(intent, 0);
                    }
                    else
                    {
                        final Toast cameraErr = Toast.makeText(NewMoneyOut.this, getString(R.string.camera_startup_failed), Toast.LENGTH_SHORT);
                        cameraErr.show();
                    }
                }
                else
                {
                    final Toast cameraErr = Toast.makeText(NewMoneyOut.this, getString(R.string.try_again), Toast.LENGTH_SHORT);
                    cameraErr.show();
                }
            }
        });

        pictureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v)
            {
                // The viewer is given the bare file name, not the uri.
                showPicture(pictureName);
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v)
            {
                confirmDeletePicture();
            }
        });

        ocrButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v)
            {
                // A cached result is parsed back from JSON and shown, with no request and no
                // change to OCR_COUNT.
                if(ocrJson != null && !ocrJson.equals("")) {
                    Gson gson = new Gson();
                    OcrResult ocrResult = gson.fromJson(ocrJson, OcrResult.class);
                    showOcrResult(ocrResult);
                    return;
                }

                // OCR_COUNT reads as 10 when unset and drops by one per handled result; the dialog
                // blocks only when it is 0 and AD_VIEW is true, so with AD_VIEW false recognition
                // goes on.
                int ocrCount = prefs.getInt("OCR_COUNT", 10);
                Boolean isAdView = prefs.getBoolean("AD_VIEW", true);
                if(ocrCount == 0 && isAdView) {
                    showAdDialog();
                    return;
                }

                File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), pictureName);
                // Without the photo file on disk the tap does nothing. The progress dialog is only
                // built here and passed to the view model along with the activity.
                if (file.exists()) {
                    ProgressDialog progress = new ProgressDialog(v.getContext());
                    progress.setMessage("Loading...");
                    progress.setCancelable(false);
                    ocrViewModel.recognizeImage(file, progress, NewMoneyOut.this);
                }
            }
        });

        imageToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v)
            {
                showPictureView();
            }
        });

        // getExtras() returns null when the screen starts without extras; the exception that
        // follows is caught and the box stays unchecked. Only a true isContinueWrite, as sent by
        // saveExpense in continue mode, pre-checks it.
        try {
            Bundle bundle = getIntent().getExtras();
            Boolean isContinueWrite = (Boolean)bundle.get("isContinueWrite");
            if(isContinueWrite != null && isContinueWrite) {
                CheckBox mMode = (CheckBox) findViewById(R.id.write_mode);
                mMode.setChecked(true);
            }
        } catch(Exception ex) {
            // do nothing
        }

        // Runs last in onCreate but before any click can be handled, so ocrViewModel is set by the
        // time the OCR button calls recognizeImage.
        observeOcrResult();
    }

    public void observeOcrResult() {
        // A ViewModelProvider keyed on this activity returns the same OcrViewModel across
        // configuration changes, and observe(this, ...) delivers results only while the activity's
        // lifecycle is active.
        ocrViewModel = new ViewModelProvider(this).get(OcrViewModel.class);
        ocrViewModel.getResultLiveData().observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                handleOcrResult((OcrResult)o);
            }
        });
    }

    /**
     * Applies one OCR result: key-value list 2 feeds the amount, list 1 the date and the full text
     * the memo. Each empty field is filled directly, while a filled one that differs gets a
     * confirmation dialog. A null result does nothing and leaves the count as it is.
     */
    public void handleOcrResult(OcrResult ocrResult) {
        if(ocrResult != null) {
            // ocrResultを見て、key:valueが取れている場合、AlertDialogで各項目を変更するか確認する
            if(ocrResult.getKeyvalues().size() > 0) {
                showOcrResult(ocrResult);
                try {
                    // Index 2 is the amount list, matching the label showOcrResult gives it. The
                    // yen sign, commas and 円 are stripped before parsing, so "¥1,280" becomes
                    // 1280. A missing list, non-digit text or a value beyond int range throws and
                    // the catch leaves the amount untouched; the cents field is never set here.
                    List<OcrText> ocrAmount = ocrResult.getKeyvalues().get(2);
                    String amount = ocrAmount.get(0).getDescription();
                    amount = amount.replaceAll("[¥,円]", "");
                    Integer ocrAmountInt = Integer.parseInt(amount);

                    if(this.amountEdit.getText().toString().equals("")) {
                        this.amountEdit.setText(ocrAmountInt.toString());
                    }
                    else {
                        // An equal value asks nothing; a different one keeps the current amount
                        // unless the user confirms.
                        if(!this.amountEdit.getText().toString().equals(ocrAmountInt.toString())) {
                            String confirmText = getString(R.string.confirm_ocr_money, ocrAmountInt.toString());
                            new AlertDialog.Builder(NewMoneyOut.this)
                                    .setTitle(R.string.make_sure)
                                    .setMessage(confirmText)
                                    .setPositiveButton(R.string.sure, (DialogInterface dialog, int which) -> {
                                        this.amountEdit.setText(ocrAmountInt.toString());
                                    })
                                    .setNegativeButton(R.string.cancel, (dialog, which) -> {
                                        dialog.cancel();
                                    })
                                    .show();
                        }
                    }
                }
                catch(Exception ex) {
                    // do nothing
                }

                try {
                    List<OcrText> ocrDate = ocrResult.getKeyvalues().get(1);
                    String ocrDateText = ocrDate.get(0).getDescription();

                    // Matches a four-digit year, then month and day separated by 年/月, a slash or a
                    // hyphen, with an optional trailing 日; find() takes the first match anywhere
                    // in the text.
                    Pattern datePattern = Pattern.compile("(\\d{4})[年\\/\\-](\\d{1,2})[月\\/\\-](\\d{1,2})日?");
                    Matcher matcher = datePattern.matcher(ocrDateText);
                    if(matcher.find()) {
                        String year = matcher.group(1);
                        // Padding puts the OCR date in the button's yyyy-MM-dd form so the
                        // comparison below works; a month of 4 becomes "04".
                        String month = String.format("%02d", Integer.parseInt(matcher.group(2)));
                        String day = String.format("%02d", Integer.parseInt(matcher.group(3)));

                        if(!this.dateButton.getText().toString().equals(year + "-" + month + "-" + day)) {
                            String confirmText = getString(R.string.confirm_ocr_date, year + "-" + month + "-" + day);
                            new AlertDialog.Builder(NewMoneyOut.this)
                                    .setTitle(R.string.make_sure)
                                    .setMessage(confirmText)
                                    .setPositiveButton(R.string.sure, (DialogInterface dialog, int which) -> {
                                        this.dateButton.setText(year + "-" + month + "-" + day);
                                    })
                                    .setNegativeButton(R.string.cancel, (dialog, which) -> {
                                        dialog.cancel();
                                    })
                                    .show();
                        }
                    }
                } catch(Exception ex) {
                    // do nothing
                }
            }

            // The memo step runs even when no key-values came back. Text longer than 100
            // characters keeps its first 100 plus "...", so a 150-character text becomes 103
            // characters. The trimmed memo is compared with this untrimmed text.
            String ocrMemo = ocrResult.getText();
            if(ocrMemo.length() > 100) {
                ocrMemo = ocrMemo.substring(0, 100) + "...";
            }
            // ocrResultからMemo情報を取得する
            if(memoEdit.getText().toString().trim().equals("")) {
                memoEdit.setText(ocrMemo);
            }
            else if(memoEdit.getText().toString().trim().equals(ocrMemo)) {
                // do nothing
            }
            else {
                String confirmText = getString(R.string.confirm_ocr_memo);
                final String ocrMemoText = ocrMemo;

                new AlertDialog.Builder(NewMoneyOut.this)
                        .setTitle(R.string.make_sure)
                        .setMessage(confirmText)
                        .setPositiveButton(R.string.sure, (DialogInterface dialog, int which) -> {
                            memoEdit.setText(ocrMemoText);
                        })
                        .setNegativeButton(R.string.cancel, (dialog, which) -> {
                            dialog.cancel();
                        })
                        .show();
            }

            // The JSON serves both the OCR button's re-show and the ocr_data column in
            // saveExpense. The count is read again with default 10 and lowered by one, so a first
            // result on a fresh install leaves 9; commit writes synchronously.
            Gson gson = new Gson();
            ocrJson = gson.toJson(ocrResult);
            int ocrCount = prefs.getInt("OCR_COUNT", 10);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("OCR_COUNT", ocrCount - 1);
            editor.commit();
        }
    }

    /**
     * Swaps the photo for the OCR panel and shows the toggle back to the photo. Lists 1 and 2 may
     * be absent and fall back to empty lists, while list 0 is read whenever any list exists.
     */
    public void showOcrResult(OcrResult ocrResult) {
        ocrScrollView.setVisibility(View.VISIBLE);
        pictureView.setVisibility(View.GONE);
        imageToggleButton.setVisibility(View.VISIBLE);
        ocrButton.setVisibility(View.GONE);
        // 領収書に写っている情報を表示する
        if(ocrResult.getKeyvalues().size() > 0) {
            List<OcrText> ocrShop = ocrResult.getKeyvalues().get(0);
            List<OcrText> ocrDate = ocrResult.getKeyvalues().size() > 1 ? ocrResult.getKeyvalues().get(1) : new ArrayList<>();
            List<OcrText> ocrAmount = ocrResult.getKeyvalues().size() > 2 ? ocrResult.getKeyvalues().get(2) : new ArrayList<>();

            // A missing or empty list, such as no shop found, shows its label alone
            String shopText = ocrShop.isEmpty() ? "" : ocrShop.get(0).getDescription();
            String dateText = ocrDate.isEmpty() ? "" : ocrDate.get(0).getDescription();
            String amountText = ocrAmount.isEmpty() ? "" : ocrAmount.get(0).getDescription();

            receiptShopView.setText("店舗名：" + shopText);
            receiptDateView.setText("日付：" + dateText);
            receiptMoneyView.setText("金額：" + amountText);
        }
        else {
            // With no key-values only the full recognised text is shown.
            receiptShopView.setVisibility(View.GONE);
            receiptDateView.setVisibility(View.GONE);
            receiptMoneyView.setVisibility(View.GONE);
        }
        receiptDetailView.setText(ocrResult.getText());
    }

    /**
     * Reverse of showOcrResult, and it also brings back the delete button.
     */
    public void showPictureView() {
        ocrScrollView.setVisibility(View.GONE);
        pictureView.setVisibility(View.VISIBLE);
        imageToggleButton.setVisibility(View.GONE);
        ocrButton.setVisibility(View.VISIBLE);
        deleteButton.setVisibility(View.VISIBLE);
    }

    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

        public void onDateSet(DatePicker view, int year,
                              int monthOfYear, int dayOfMonth) {

            String yearText = String.valueOf(year);
            // DatePicker months are zero-based, so +1 turns 0 into January's 1; single digits are
            // then padded to match yyyy-MM-dd.
            String monthText = String.valueOf(monthOfYear+1);
            String dayText = String.valueOf(dayOfMonth);

            if (monthText.length() == 1) {
                monthText = "0" + monthText;
            }

            if (dayText.length() == 1) {
                dayText = "0" + dayText;
            }

            dateButton.setText(yearText + "-" + monthText + "-" + dayText);

        }
    };

    /**
     * Seeds the picker with today's fields, turning the padded month back to zero-based, so "04"
     * gives 3. Any id other than 0 returns null.
     */
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 0:
                return new DatePickerDialog(this,
                        dateSetListener, Integer.parseInt(year),Integer.parseInt(month) -1 ,Integer.parseInt(day));
        }
        return null;

    }

    @Override
    public void onDestroy(){
        // The category cursor stays open for the spinner until the screen goes
        categoryCursor.close();
        // The helper opened in setupCategorySpinner.
        categoryDb.close();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_input, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int id = item.getItemId();
        switch (id) {
            case R.id.item_fixed_cost:
                final Intent intent=new Intent();
                // Any type other than 1 opens the fixed-cost screen for expenses; this form closes.
                intent.putExtra("type", 0);
                intent.setClass(this, SetFixed.class);
                startActivity(intent);
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void onSave(final View v){
        saveExpense();
    }

    /**
     * Order: validate, build the cents string, read the month's current expense, insert the
     * record, write the new total, refresh balances, then close or restart.
     */
    private void saveExpense() {
        amount = amountEdit.getText().toString().trim();
        // バリデーション
        if (amount.equals("")) {
            showEmptyAmountError();
            return;
        }
        // Cents rule: empty appends "00", a single digit counts as tens, two digits append as they
        // are. With whole part "12": cents "5" gives "1250", "05" gives "1205", none gives "1200".
        // A longer cents text is appended whole.
        String amountCents = cents.getText().toString().trim();
        if(amountCents.equals("")) {
            amount = amount + "00";
        }
        else {
            if(amountCents.length() == 1) {
                amountCents = amountCents.concat("0");
            }
            amount = amount + amountCents;
        }

        // Read from the button, so picker and OCR changes both land here.
        date = dateButton.getText().toString();

        memo = memoEdit.getText().toString().trim();

        // 入力データを登録
        final SQLiteDatabase db = expenseDb.getWritableDatabase();
        // The button text must be yyyy-MM-dd. The month key is the year and month run together
        // (yyyyMM).
        String[] dateArr = date.split("-");
        // With button text yyyy-04-15 the key is yyyy04, matching the year_month column.
        String year_month = dateArr[0] + dateArr[1];
        String balanceSelection = "year_month = ?";

        // A new helper is made on every save; it and db are closed after the update below.
        balanceDb = new BalanceDbHelper(this);
        final SQLiteDatabase dbBalance = balanceDb.getWritableDatabase();
        String[] columns = {"expense"};

        // The last matching row's expense is kept. With no row the total stays 0.
        Cursor cursor = dbBalance.query("balance_tb", columns, balanceSelection, new String[]{year_month}, null, null, null);
        cursor.moveToFirst();
        int balance = 0;
        while (!cursor.isAfterLast()) {
            balance = cursor.getInt(0);
            cursor.moveToNext();
        }
        cursor.close();

        if(cursor.getCount() == 0) {
            // 指定した年月のレコードがない場合、空レコードを登録しておく
            balanceDb.ensureMonthRow(date);
        }

        // The new expense total for the month: the earlier expense plus this entry in cents.
        balance = balance + Integer.parseInt(amount);

        try{
            // Each record gets a random UUID in its uid column.
            String uid = UUID.randomUUID().toString();
            // Only the table name is concatenated; every value is bound, and all as strings,
            // including the amount in cents. ocr_data gets "" when no OCR ran.
            final SQLiteStatement statement = db.compileStatement("INSERT INTO " + this.tableName + " (category_expense_id, expense, memo, date, picture, uid, ocr_data) VALUES (?, ?, ?, ?, ?, ?, ?);");
            // Still "" if the spinner listener never ran.
            statement.bindString(1, this.categoryId);
            statement.bindString(2, this.amount);
            statement.bindString(3, this.memo);
            statement.bindString(4, this.date);
            statement.bindString(5, this.pictureName);
            statement.bindString(6, uid);
            statement.bindString(7, this.ocrJson != null ? this.ocrJson : "");
            statement.execute();
            // 残高管理テーブルの支出を更新する
            dbBalance.execSQL("update balance_tb set expense = ? where " + balanceSelection + ";", new Object[]{balance, year_month});
        }catch(Exception e){
        }

        // Called whether or not the statements above threw, because the catch swallows exceptions.
        balanceDb.updateBalances();

        final Toast hadSave= Toast.makeText(this,getString(R.string.hadadd),Toast.LENGTH_SHORT);
        hadSave.show();
        db.close();
        dbBalance.close();

        final CheckBox mMode = (CheckBox) findViewById(R.id.write_mode);
        // Continue mode opens a fresh copy of this screen with isContinueWrite so its box starts
        // checked; finish() then closes this copy in either case.
        if (mMode.isChecked()){
            final Intent intent=new Intent(this, NewMoneyOut.class);
            intent.putExtra("isContinueWrite", true);
            startActivity(intent);
        }
        finish();
    }

    @Override
    public void onCalculated(String integerPart, String fractionPart) {
        // The calculator returns the two parts as strings; saveExpense joins them later.
        amountEdit.setText(integerPart);
        cents.setText(fractionPart);
    }

    /**
     * Shown when the whole-number field is empty; a cents value alone does not count as an amount.
     */
    public void showEmptyAmountError() {
        new AlertDialog.Builder(NewMoneyOut.this)
                .setTitle(R.string.message)
                .setMessage(R.string.error_02)
                .setPositiveButton(R.string.ok,null)
                .show();
    }

    /**
     * The dialog has only a positive button; choosing it leaves this form for the category screen.
     */
    public void showNoCategoryError() {
        new AlertDialog.Builder(NewMoneyOut.this)
                .setTitle(R.string.message)
                .setMessage(R.string.error_03)
                .setPositiveButton(R.string.sure,new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent=new Intent();
                        intent.setClass(NewMoneyOut.this,ViewCategory.class);
                        startActivity(intent);
                        finish();
                    }
                })
                .show();
    }

    public void showAdDialog() {
        // The free recognitions are used up: nothing is sent, and the count stays at 0.
        new AlertDialog.Builder(NewMoneyOut.this)
                .setTitle(R.string.message)
                .setMessage(R.string.ocr_count_over)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    public void confirmDeletePicture() {
        String confirmText = getString(R.string.delete5);

        new AlertDialog.Builder(NewMoneyOut.this)
                .setTitle(R.string.make_sure)
                .setMessage(confirmText)
                .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        // 外部ストレージのファイルを削除する
                        File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), pictureName);
                        if (file.exists()) {
                            // A file uri replaces the FileProvider uri here so that getPath()
                            // below gives the file's path on disk.
                            pictureUri = Uri.fromFile(file);
                        }
                        // The picture fields and views are reset only when the file is deleted.
                        if (new File(pictureUri.getPath()).delete()) {
                            pictureUri = null;
                            pictureName = "";
                            // Clearing the cache means the next photo gets a fresh OCR request.
                            ocrJson = null;

                            pictureView.setVisibility(View.GONE);
                            deleteButton.setVisibility(View.GONE);
                            ocrButton.setVisibility(View.GONE);
                            ocrScrollView.setVisibility(View.GONE);
                            imageToggleButton.setVisibility(View.GONE);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .show();
    }

    public void setupCategorySpinner() {
        final Spinner categorySpinner = (Spinner) findViewById(R.id.category_spinner);

        int position = 0;
        categoryDb = new MainDbHelper(this);
        final SQLiteDatabase db = categoryDb.getWritableDatabase();
        try{
            // Column 0 is read as the category id and column 1 as its name, both here and in the
            // selection listener.
            categoryCursor = categoryDb.getExpenseCategories(db);
        }catch(Exception e){
        }

        categoryCursor.moveToFirst();
        // With no expense categories, the error dialog sends the user to the category screen and
        // closes this form.
        if (categoryCursor.getCount() == 0) {
            showNoCategoryError();
        } else {
            int num = 0;
            while (!categoryCursor.isAfterLast()) {
                categoryNames.add(categoryCursor.getString(1));
                // categoryName is "" on a fresh form, so position normally stays 0, the first
                // category.
                if (categoryName.equals(categoryCursor.getString(1))) {
                    position = num;
                }

                num = num + 1;
                categoryCursor.moveToNext();
            }
        }

        categoryAdapter = new ArrayAdapter(NewMoneyOut.this,
                android.R.layout.simple_spinner_item, categoryNames);

        categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        categorySpinner.setAdapter(categoryAdapter);
        // categoryId is filled only by the listener below, not by this call.
        categorySpinner.setSelection(position);

        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView parent,
                                       View view, int position, long id) {
                // Maps the chosen name back to its id by scanning the whole cursor; with duplicate
                // names the last matching row's id wins.
                categoryName = (String) categoryAdapter.getItem(
                        position);
                categoryCursor.moveToFirst();
                while (!categoryCursor.isAfterLast()) {
                    if (categoryName.equals(categoryCursor.getString(1))) {
                        categoryId = categoryCursor.getString(0);
                    }
                    categoryCursor.moveToNext();
                }
                parent.setVisibility(View.VISIBLE);
            }

            /**
             * 選択されたものがない場合.
             */
            @Override
            public void onNothingSelected(AdapterView parent) {
                parent.setVisibility(View.VISIBLE);
            }
        });

        categorySpinner.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.setVisibility(View.VISIBLE);
                return false;
            }
        });

        categorySpinner.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                v.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * 画像を撮影した場合に呼び出される.
     *
     * @param _requestCode リクエストコード
     * @param _resultCode レスポンスコード
     * @param _data インテント
     */
    @Override
    protected void onActivityResult(final int _requestCode, final int _resultCode, final Intent _data) {
        // Only request code 0 from the camera button with RESULT_OK goes on; a cancelled capture
        // leaves the earlier photo and OCR state alone.
        super.onActivityResult(_requestCode, _resultCode, _data);

        // 撮影で無い場合は終わり
        if (_requestCode != 0) {
            return;
        }

        // エラーの場合
        if (_resultCode != RESULT_OK) {
            return;
        }

        // URIがnullでない場合
        if(pictureUri != null) {
            try
            {
                // A new photo drops any cached OCR so the OCR button sends it again. fit() decodes
                // at the view's width once it is laid out, otherwise at the default 800.
                ocrJson = null;
                ImageLoader.with(this).load(pictureUri).fit().into(pictureView);
                pictureView.setVisibility(View.VISIBLE);
                deleteButton.setVisibility(View.VISIBLE);
                ocrButton.setVisibility(View.VISIBLE);
                return;
            }catch(Exception e){
            }
        }
        // 写真の読み込みに失敗した場合
        final Toast cameraErr = Toast.makeText(NewMoneyOut.this, getString(R.string.try_again), Toast.LENGTH_SHORT);
        cameraErr.show();
    }
}
