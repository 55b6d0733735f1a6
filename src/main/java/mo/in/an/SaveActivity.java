/*
 * Exports the ledger's income and expense records, its two category tables and its monthly balance
 * rows, and imports them back. Each get* loader fills a shared map from one cursor and returns
 * "right", "no_exist" or "error". goWriteFile needs all five to be "right". It then writes the
 * maps as JSON into the app's Pictures folder and zips that whole folder, photos included, into
 * Downloads on a worker thread. Restoring unpacks the picked zip into the Pictures folder and then
 * reads the JSON back into the databases.
 */
package mo.in.an;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import androidx.documentfile.provider.DocumentFile;

import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import app.ledger.BalanceDbHelper;
import app.ledger.ExpenseDbHelper;
import app.ledger.IncomeDbHelper;
import app.ledger.MainDbHelper;

import mo.in.an.model.ImageTask;

import org.apache.commons.compress.archivers.zip.Zip64Mode;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;
import org.json.JSONObject;

import prefs.PrefsHelper;

import app.almelin.sync.CloudSyncActivity;

public class SaveActivity extends CloudSyncActivity {

    private SharedPreferences prefs;

    /**
     * Written into a record's picture field on export when it has no picture or the file is gone
     * from the Pictures folder; importJsonData turns the same literal back into an empty string,
     * so both must change together.
     */
    private String imgNoExists = "noPhoto";

    /**
     * Stands in for a null or empty memo on export; importJsonData compares against the same
     * literal.
     */
    private String memoNoExists = "noMemo";

    public String separator = "\t";

    /**
     * Flipped by the transfer label's click listener; false means the transfer section is hidden.
     */
    Boolean transferDataVisible = false;

    /**
     * Resolves the stored picture name against the app's Pictures folder, the same folder that
     * createPicturesZip archives and unzipBackup restores into.
     */
    private boolean checkImgExists(String newFileName) {
        File imgFile = new File (
                getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                newFileName
        );
        return imgFile.exists();
    }

    private String getBalanceData(){
        // A new map replaces the old one on each call, so an early no_exist return leaves it empty
        // rather than holding rows from a previous load. Rows are keyed by year_month, so two rows
        // for the same month keep only the last one read.
        extraData = new HashMap<>();
        BalanceDbHelper mHelper = new BalanceDbHelper(SaveActivity.this);
        SQLiteDatabase db = mHelper.getWritableDatabase();
        String balanceExists = "right";

        try {
            Cursor cursor = mHelper.getBalanceCursor(db);
            // An empty cursor is closed and returns "no_exist" at once. Otherwise the result is
            // "right", or "error" if reading threw.
            if(cursor.getCount() == 0){
                cursor.close();
                db.close();
                return "no_exist";
            }
            while (cursor.moveToNext()) {
                Map<String, String> extra = new HashMap<>();

                extra.put("income", cursor.getString(0));
                extra.put("expense", cursor.getString(1));
                extra.put("balance", cursor.getString(2));
                extra.put("year_month", cursor.getString(3));
                extraData.put(cursor.getString(3), extra);
            }
            cursor.close();
        } catch(Exception e) {
            balanceExists = "error";
            e.printStackTrace();
        }
        db.close();

        return balanceExists;
    }


    private String getCategoryExpense(){
        // Rows are keyed by the category id in column 0, and the three columns are copied as
        // strings; the status values follow the same rules as getBalanceData.
        categoryOutData = new HashMap<>();
        MainDbHelper mHelper = new MainDbHelper(SaveActivity.this);
        SQLiteDatabase db = mHelper.getWritableDatabase();
        String categoryExists = "right";

        try {
            Cursor cursor = mHelper.getExpenseCategories(db);
            if(cursor.getCount() == 0){
                cursor.close();
                db.close();
                return "no_exist";
            }
            while (cursor.moveToNext()) {
                Map<String, String> out = new HashMap<>();

                out.put("id", cursor.getString(0));
                out.put("category", cursor.getString(1));
                out.put("display_order", cursor.getString(2));
                categoryOutData.put(cursor.getString(0), out);
            }
            cursor.close();
        } catch(Exception e) {
            categoryExists = "error";
            e.printStackTrace();
        }
        db.close();

        return categoryExists;
    }


    private String getFileExtension(Uri uri) {
        ContentResolver contentResolver = getContentResolver();
        // A MIME type from the resolver takes precedence; MimeTypeMap can still return null for a
        // type it does not know.
        String mimeType = contentResolver.getType(uri);
        if (mimeType != null) {
            MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
            return mimeTypeMap.getExtensionFromMimeType(mimeType);
        } else {
            String path = uri.getPath();
            if (path != null) {
                // The fallback only takes text after a dot past index 0, so a path
                // "/docs/backup.zip" gives "zip" while "/x" gives null.
                int lastIndex = path.lastIndexOf('.');
                if (lastIndex > 0) {
                    return path.substring(lastIndex + 1);
                }
            }
        }
        return null;
    }


    private String getCategoryIncome(){
        // Same steps as getCategoryExpense, but over the income categories, filling categoryInData
        // keyed by id.
        categoryInData = new HashMap<>();
        MainDbHelper mHelper = new MainDbHelper(SaveActivity.this);
        SQLiteDatabase db = mHelper.getWritableDatabase();
        String categoryExists = "right";

        try {
            Cursor cursor = mHelper.getIncomeCategories(db);
            if(cursor.getCount() == 0){
                cursor.close();
                db.close();
                return "no_exist";
            }
            while (cursor.moveToNext()) {
                Map<String, String> in = new HashMap<>();
                in.put("id", cursor.getString(0));
                in.put("category", cursor.getString(1));
                in.put("display_order", cursor.getString(2));
                categoryInData.put(cursor.getString(0), in);
            }
            cursor.close();
        } catch(Exception e) {
            categoryExists = "error";
            e.printStackTrace();
        }
        db.close();

        return categoryExists;
    }


    private String getInData(){
        // Cursor columns are read by position (0 id, 1 category, 2 amount, 3 memo, 4 date, 5
        // category id, 6 picture), while uid and ocr_data are looked up by name.
        inData = new HashMap<>();

        IncomeDbHelper inputHelper = new IncomeDbHelper(SaveActivity.this);
        SQLiteDatabase dbIn = inputHelper.getWritableDatabase();
        String inputExists = "right";


        try {
            Cursor cursor = inputHelper.getIncomeJoined(dbIn);
            if(cursor.getCount() == 0){
                cursor.close();
                dbIn.close();
                return "no_exist";
            }
            while (cursor.moveToNext()) {
                Map<String, String> in = new HashMap<>();
                in.put("id", cursor.getString(0));
                in.put("category", cursor.getString(1));
                in.put("income", cursor.getString(2));
                in.put("date", cursor.getString(4));
                in.put("category_income_id", cursor.getString(5));
                in.put("uid", cursor.getString(cursor.getColumnIndex("uid")));
                in.put("memo", ((cursor.getString(3) != null) && !cursor.getString(3).equals("") ? cursor.getString(3) : memoNoExists));

                // A picture is kept only when its name is non-empty and its file is still in the
                // Pictures folder. Each kept picture also appends an ImageTask with the picture
                // name, the record id and the "in" tag.
                if (cursor.getString(6) != null && !cursor.getString(6).equals("")) {
                    if (checkImgExists(cursor.getString(6))) {
                        in.put("picture", cursor.getString(6));

                        imageTasks.add(
                                new ImageTask(
                                        cursor.getString(6),
                                        cursor.getString(0),
                                        "in"
                                )
                        );
                    } else {
                        in.put("picture", imgNoExists);
                    }
                } else {
                    in.put("picture", imgNoExists);
                }

                in.put("ocr_data", cursor.getString(cursor.getColumnIndex("ocr_data")));
                // The key joins date and id, so date d and id 7 give "d_7". This keeps each
                // record's key unique, and the JSON export groups records by it.
                inData.put(cursor.getString(4) + "_" + cursor.getString(0), in);
            }
            cursor.close();
        } catch(Exception e) {
            // A failure mid-loop leaves inData partly filled; callers see "error" and do not
            // export it.
            inputExists = "error";
            e.printStackTrace();
        }
        dbIn.close();

        return inputExists;
    }


    private String getOutData(){
        // Mirrors getInData over the expense helper, with expense as the amount field and "out" as
        // the ImageTask tag.
        outData = new HashMap<>();

        ExpenseDbHelper outputHelper = new ExpenseDbHelper(SaveActivity.this);
        SQLiteDatabase dbOut = outputHelper.getWritableDatabase();
        String outputExists = "right";


        try {
            Cursor cursor = outputHelper.getExpenseJoined(dbOut);
            if(cursor.getCount() == 0){
                cursor.close();
                dbOut.close();
                return "no_exist";
            }
            while (cursor.moveToNext()) {
                Map<String, String> out = new HashMap<>();
                out.put("id", cursor.getString(0));
                out.put("category", cursor.getString(1));
                out.put("expense", cursor.getString(2));
                out.put("date", cursor.getString(4));
                out.put("category_expense_id", cursor.getString(5));
                out.put("uid", cursor.getString(cursor.getColumnIndex("uid")));
                out.put("memo", ((cursor.getString(3) != null) && !cursor.getString(3).equals("") ? cursor.getString(3) : memoNoExists));

                if (cursor.getString(6) != null && !cursor.getString(6).equals("")) {
                    if (checkImgExists(cursor.getString(6))) {
                        out.put("picture", cursor.getString(6));

                        imageTasks.add(
                                new ImageTask(
                                        cursor.getString(6),
                                        cursor.getString(0),
                                        "out"
                                )
                        );
                    } else {
                        out.put("picture", imgNoExists);
                    }
                } else {
                    out.put("picture", imgNoExists);
                }
                out.put("ocr_data", cursor.getString(cursor.getColumnIndex("ocr_data")));
                outData.put(cursor.getString(4) + "_" + cursor.getString(0), out);
            }
            cursor.close();
        } catch(Exception e) {
            outputExists = "error";
            e.printStackTrace();
        }
        dbOut.close();

        return outputExists;
    }

    private void showSavedToast() {
        Toast.makeText(SaveActivity.this, getString(R.string.saved), Toast.LENGTH_SHORT).show();
    }

    private void showExistsToast() {
        Toast.makeText(SaveActivity.this, getString(R.string.failed_exist), Toast.LENGTH_SHORT).show();
    }


    /**
     * Runs on the executor thread, so the zip is built off the UI thread while the toast and the
     * dismissal are posted back to it. The dismiss is posted after the toast, so they run in that
     * order.
     */
    private void finishSaving(ProgressDialog progressDialog) {
        runOnUiThread(createPicturesZip()
            ? this::showSavedToast
            : this::showExistsToast);

        runOnUiThread(progressDialog::dismiss);
    }

    // Guards against zip entries that would resolve outside the target directory
    private static File createFile(File parentDir, String entryFileName) throws IOException {
        // Example: parent /p and entry "../x" resolve to /x, which lacks the "/p/" prefix and
        // throws. Appending the separator also stops a sibling path such as /p2/x from passing.
        File resultFile = new File(parentDir, entryFileName);
        String resultFilePath = resultFile.getCanonicalPath();

        String parentDirPath = parentDir.getCanonicalPath();
        if (!resultFilePath.startsWith(parentDirPath + File.separator)) {
            throw new IOException("Entry is outside of the target dir: " + entryFileName);
        }

        return resultFile;
    }

    // False when the file could not be written
    public static boolean writeCsv(Map<String, Map<String, String>> data, File filePath, List<String> headers) {
        // Existence is checked before the writer opens, because opening in append mode creates the
        // file. A file that already existed gets two blank lines before the new header, so the
        // blocks stay apart.
        boolean fileExists = filePath.exists();

        try (BufferedWriter writer = new BufferedWriter(new FileWriter(filePath, true))) {
            if (fileExists) {
                writer.newLine();
                writer.newLine();
            }

            // Every call writes its own header row, joined by tabs in the order given.
            String headerRow = String.join("\t", headers);
            writer.write(headerRow);
            writer.newLine();

            // HashMap entry order is unspecified, so rows are not sorted by date or id.
            for (Map.Entry<String, Map<String, String>> entry : data.entrySet()) {
                Map<String, String> rowData = entry.getValue();

                StringBuilder rowBuilder = new StringBuilder();
                for (String header : headers) {
                    // A missing column becomes an empty cell. Example: a, b, 100, noMemo, noPhoto
                    // builds "a\tb\t100\tnoMemo\tnoPhoto\t", and trim removes the last tab. trim
                    // also drops trailing empty cells and any spaces at the ends of the first and
                    // last values.
                    rowBuilder.append(rowData.getOrDefault(header, "")).append("\t");
                }
                String rowString = rowBuilder.toString().trim();
                writer.write(rowString);
                writer.newLine();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Reloads all five maps, and every loader runs even after an earlier one fails. "no_exist"
     * counts as success, so only a loader that threw makes this false.
     */
    @Override
    public boolean isImportSuccessful() {
        String outputExists = getOutData();
        String inputExists = getInData();
        String categoryIn = getCategoryIncome();
        String categoryOut = getCategoryExpense();
        String balanceData = getBalanceData();

        if(outputExists.equals("error") || inputExists.equals("error")
                || categoryIn.equals("error") || categoryOut.equals("error")
                || balanceData.equals("error")){
            return false;
        }
        return true;
    }

    /**
     * Reads the JSON that goWriteFile wrote into the Pictures folder and unzipBackup has just
     * restored; without that file nothing happens and no message shows.
     */
    public void importJsonData() {
        File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "3q_almelin_data.json");
        if (file.exists()) {
            MainDbHelper mHelper = new MainDbHelper(SaveActivity.this);
            try {
                FileReader fr = new FileReader(file);
                BufferedReader br = new BufferedReader(fr);
                StringBuilder sb = new StringBuilder();
                String line;
                // Lines are joined without separators, which is enough for JSON because newlines
                // between tokens are only whitespace.
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
                br.close();
                fr.close();

                String jsonString = sb.toString();
                JSONObject jsonObject = new JSONObject(jsonString);

                SQLiteDatabase db = mHelper.getWritableDatabase();

                // Each record goes in as a new row through the helper; the exported id is not
                // copied. Every key read with get must be present, or a JSONException ends in the
                // error dialog.
                if(jsonObject.has("expense")){
                    JSONObject expense = jsonObject.getJSONObject("expense");
                    Iterator<String> keys = expense.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        JSONObject dataObject = expense.getJSONObject(key);

                        ContentValues values = new ContentValues();

                        values.put("category_expense_id", dataObject.get("category_expense_id").toString());
                        values.put("expense", dataObject.get("expense").toString());
                        values.put("date", dataObject.get("date").toString());

                        // The export sentinels become empty strings again, so restored records
                        // look like ones never given a memo or picture.
                        String memo = dataObject.get("memo").toString();
                        if (memo.equals("noMemo")) {
                            memo = "";
                        }
                        String picture = dataObject.get("picture").toString();
                        if (picture.equals("noPhoto")) {
                            picture = "";
                        }
                        values.put("memo", memo);
                        values.put("picture", picture);
                        values.put("uid", dataObject.get("uid").toString());
                        values.put("ocr_data", dataObject.get("ocr_data").toString());

                        mHelper.insertExpense(values);
                    }
                }

                // Same steps as the expense block, using category_income_id and insertIncome.
                if(jsonObject.has("income")){
                    JSONObject income = jsonObject.getJSONObject("income");
                    Iterator<String> keys = income.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        JSONObject dataObject = income.getJSONObject(key);

                        ContentValues values = new ContentValues();

                        values.put("category_income_id", dataObject.get("category_income_id").toString());
                        values.put("income", dataObject.get("income").toString());
                        values.put("date", dataObject.get("date").toString());

                        String memo = dataObject.get("memo").toString();
                        if (memo.equals("noMemo")) {
                            memo = "";
                        }
                        String picture = dataObject.get("picture").toString();
                        if (picture.equals("noPhoto")) {
                            picture = "";
                        }
                        values.put("memo", memo);
                        values.put("picture", picture);
                        values.put("uid", dataObject.get("uid").toString());
                        values.put("ocr_data", dataObject.get("ocr_data").toString());

                        mHelper.insertIncome(values);
                    }
                }
                // The category table is dropped and recreated, so imported categories replace the
                // existing ones, and keep their exported ids, which the records refer to. A plain
                // "drop table" throws if the table does not exist, which ends in the error dialog.
                if(jsonObject.has("category_expense")) {
                    String dropExpenseCategory = "drop table category_expense_tb;";
                    db.execSQL(dropExpenseCategory);
                    String createTableExpenseCategory = "create table category_expense_tb("
                            + "category_expense_id integer primary key autoincrement,"
                            + "category varchar,"
                            + "display_order integer);";
                    db.execSQL(createTableExpenseCategory);

                    JSONObject expenseCategory = jsonObject.getJSONObject("category_expense");
                    Iterator<String> keys = expenseCategory.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        JSONObject dataObject = expenseCategory.getJSONObject(key);
                        ContentValues values = new ContentValues();
                        values.put("category_expense_id", dataObject.get("id").toString());
                        values.put("category", dataObject.get("category").toString());
                        values.put("display_order", dataObject.get("display_order").toString());

                        db.insert("category_expense_tb", null, values);
                    }
                }

                if(jsonObject.has("category_income")) {
                    String dropIncomeCategory = "drop table category_income_tb;";
                    db.execSQL(dropIncomeCategory);
                    String createTableIncomeCategory = "create table category_income_tb("
                            + "category_income_id integer primary key autoincrement,"
                            + "category varchar,"
                            + "display_order integer);";
                    db.execSQL(createTableIncomeCategory);

                    JSONObject incomeCategory = jsonObject.getJSONObject("category_income");
                    Iterator<String> keys = incomeCategory.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        JSONObject dataObject = incomeCategory.getJSONObject(key);
                        ContentValues values = new ContentValues();
                        values.put("category_income_id", dataObject.get("id").toString());
                        values.put("category", dataObject.get("category").toString());
                        values.put("display_order", dataObject.get("display_order").toString());

                        db.insert("category_income_tb", null, values);
                    }
                }

                // Balance rows are appended to balance_tb without dropping it first, unlike the
                // category tables.
                if(jsonObject.has("balance")) {

                    JSONObject balanceData = jsonObject.getJSONObject("balance");
                    Iterator<String> keys = balanceData.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        JSONObject dataObject = balanceData.getJSONObject(key);

                        ContentValues values = new ContentValues();
                        values.put("income", dataObject.get("income").toString());
                        values.put("expense", dataObject.get("expense").toString());
                        values.put("balance", dataObject.get("balance").toString());
                        values.put("year_month", dataObject.get("year_month").toString());

                        db.insert("balance_tb", null, values);
                    }
                }

                Toast.makeText(SaveActivity.this, getString(R.string.readed), Toast.LENGTH_SHORT).show();

            }catch (Exception e) {
                e.printStackTrace();
                showErrorDialog();
            } finally {
                mHelper.close();
            }
        }
    }

    public void goBack(View v){
        onBackPressed();
    }

    public void goReadFile(View v){
        // When hasReadPermission returns false, the picker is not opened.
        if (!hasReadPermission()) {
            return;
        }

        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        // Request code 1 is the value onActivityResult checks. Any type can be picked here, and
        // the zip extension is checked only after the pick.
        startActivityForResult(intent, 1);
    }

    public void goWriteCSVFile(View v) {
        if (!checkStoragePermission()) {
            return;
        }

        // Both maps must load with rows; an empty table gives "no_exist", and the method returns
        // without a message.
        String outputExists = getOutData();
        String inputExists = getInData();
        if (!outputExists.equals("right") || !inputExists.equals("right")) {
            return;

        }
        File downloadsPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

        List<String> headersIn = List.of("date", "category", "income", "memo", "picture");
        File fileIn = new File(downloadsPath, "3q_almelin.csv");
        // The old file is removed first because writeCsv appends. The income block then begins the
        // file, and the expense block follows after two blank lines.
        if(fileIn.exists()){
            fileIn.delete();
        }
        boolean written = writeCsv(inData, fileIn, headersIn);

        List<String> headersOut = List.of("date", "category", "expense", "memo", "picture");
        // The expense block is written only when the income block succeeded; either failure shows
        // the error dialog.
        if (written && writeCsv(outData, fileIn, headersOut)) {
            Toast.makeText(this, getString(R.string.export_csv_ok), Toast.LENGTH_SHORT).show();
        } else {
            showErrorDialog();
        }
    }

    public void goWriteFile(View v){
        if (!checkStoragePermission()) {
            return;
        }

        // Every loader must report "right", and an empty table counts as a failure here. A ledger
        // with no income rows, for example, cannot be exported.
        String outputExists = getOutData();
        String inputExists = getInData();
        String categoryIn = getCategoryIncome();
        String categoryOut = getCategoryExpense();
        String balanceData = getBalanceData();
        Boolean goProcess = false;

        if(outputExists.equals("right") && inputExists.equals("right")
                && categoryIn.equals("right") && categoryOut.equals("right")
                && balanceData.equals("right")){
            Map<String, Map<String, Map<String, String>>> mapData = new HashMap<>();
            mapData.put("expense", outData);
            mapData.put("income", inData);
            mapData.put("category_income", categoryInData);
            mapData.put("category_expense", categoryOutData);
            mapData.put("balance", extraData);
            // serializeNulls keeps keys whose value is null, such as an empty ocr_data, so every
            // record carries the keys that importJsonData reads with get.
            String jsonData = new GsonBuilder().serializeNulls().create().toJson(mapData);

            // The JSON goes into the Pictures folder so that the zip built next carries it along
            // with the photos.
            File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "3q_almelin_data.json");
            try (FileWriter writer = new FileWriter(file)) {
                writer.write(jsonData);
                goProcess = true;
            } catch (IOException e) {
                e.printStackTrace();
                showErrorDialog();
            }
        }else{
            showErrorDialog();
        }

        // The maps are cleared on success and on failure alike, so later calls start from empty
        // maps.
        outData.clear();
        inData.clear();
        categoryInData.clear();
        categoryOutData.clear();
        extraData.clear();

        if (!goProcess) {
            return;
        }

        // The dialog cannot be cancelled, so it stays until finishSaving dismisses it.
        ProgressDialog progressDialog = new ProgressDialog(SaveActivity.this);
        progressDialog.setMessage(getString(R.string.saving_images));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(false);
        progressDialog.show();

        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.submit(() -> finishSaving(progressDialog));
        // The thread ends once the zip is done
        executor.shutdown();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 comes from goReadFile.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            if(data != null && data.getData() != null){
                Uri uri = data.getData();
                String fileType = getFileExtension(uri);

                // Only an extension of "zip" goes on, and any other pick is ignored silently.
                // unzipBackup also requires the display name "3q_almelin.zip".
                if ("zip".equalsIgnoreCase(fileType)) {
                    if (unzipBackup(uri)) {
                        importJsonData();

                        Toast.makeText(SaveActivity.this, getString(R.string.toast_readed), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.layout_save);
        super.onCreate(savedInstanceState);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.buttom_name_save);
        toolbar.setTitleTextColor(getResources().getColor(R.color.text_icons));
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        prefs = PrefsHelper.getPreferences(this);

        LinearLayout transferDataLayout = findViewById(R.id.transfer_data_ll);
        TextView transferDataText = findViewById(R.id.transfer_data_label);
        transferDataText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click inverts the flag and shows or hides the transfer section to match.
                transferDataVisible = !transferDataVisible;
                transferDataLayout.setVisibility(transferDataVisible ? View.VISIBLE : View.GONE);
            }
        });

        TextView webLink = findViewById(R.id.infoLink);
        webLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a fixed page in whatever app handles ACTION_VIEW for that URI.
                Uri webPage = Uri.parse("https://notes.example/transfer-data/");
                Intent intent = new Intent(Intent.ACTION_VIEW, webPage);
                startActivity(intent);
            }
        });
    }

    public void showErrorDialog(){
        // The OK listener does nothing, so pressing it only closes the dialog.
        new AlertDialog.Builder(this)
                .setTitle(R.string.message)
                .setMessage(R.string.error_21)

                .setPositiveButton(R.string.ok, (dialog, which) -> {
                })
                .show();
    }

    // True only when the whole backup was unzipped
    public boolean unzipBackup(Uri uri) {
        // The display name must match the exported zip name exactly; any other file returns false
        // without a message.
        DocumentFile file = DocumentFile.fromSingleUri(this, uri);
        if (file != null && file.exists() && file.getName().equals("3q_almelin.zip")) {
            final File folder = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            try (InputStream inputStream = getContentResolver().openInputStream(uri)) {
                try (ZipInputStream zipInputStream = new ZipInputStream(inputStream)) {
                    ZipEntry zipEntry;
                    while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                        if (!zipEntry.isDirectory()) {
                            String entryName = zipEntry.getName();
                            // createPicturesZip stores entries under "Pictures/", so this
                            // nine-character prefix is cut to put files directly in the Pictures
                            // folder. For example, "Pictures/a.jpg" becomes "a.jpg".
                            if (entryName.startsWith("Pictures/")) {
                                entryName = entryName.substring(9);
                            }
                            // Each entry path passes through createFile, so a name that escapes
                            // the folder throws and the whole restore reports failure.
                            final File newFile = createFile(folder, entryName);
                            // write file
                            try (FileOutputStream fos = new FileOutputStream(newFile)) {
                                byte[] buffer = new byte[1024];
                                int len;
                                // read returns bytes of the current entry only and -1 at its end,
                                // which stops the copy before the next entry.
                                while ((len = zipInputStream.read(buffer)) > 0) {
                                    fos.write(buffer, 0, len);
                                }
                            }
                        }
                        zipInputStream.closeEntry();
                    }
                }
                return true;
            } catch (IOException e) {
                // An IOException shows a toast and falls through to false; files written before it
                // stay in the folder.
                Toast.makeText(this, getString(R.string.failed), Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
        return false;
    }

    public void addToZip(File imgFolder, String relativePath, ZipArchiveOutputStream zip) throws IOException {
        // Hidden files and folders are left out of the archive.
        if (imgFolder.isHidden()) {
            return;
        }

        if (imgFolder.isDirectory()) {
            // A directory gets its own entry ending in "/", ahead of its children. Each child path
            // is the parent path plus "/" plus its name, for example "Pictures" then
            // "Pictures/a.jpg".
            String dirEntry = relativePath;
            if (!dirEntry.endsWith("/")) {
                dirEntry += "/";
            }

            ZipArchiveEntry zipEntry = new ZipArchiveEntry(dirEntry);
            zip.putArchiveEntry(zipEntry);
            zip.closeArchiveEntry();

            // listFiles returns null when the folder cannot be read, and that case is treated as
            // empty.
            File[] files = imgFolder.listFiles();
            if (files != null) {
                for (File file : files) {
                    addToZip(file, relativePath + "/" + file.getName(), zip);
                }
            }
        } else {
            try (FileInputStream fis = new FileInputStream(imgFolder)) {
                ZipArchiveEntry zipEntry = new ZipArchiveEntry(relativePath);
                zip.putArchiveEntry(zipEntry);
                byte[] buffer = new byte[1024];
                int len;
                // With a 1024-byte buffer, read returns -1 at end of file, so the loop stops
                // there.
                while ((len = fis.read(buffer)) >= 0) {
                    zip.write(buffer, 0, len);
                }
                zip.closeArchiveEntry();
            }
        }
    }

    /**
     * Returns true only when the folder exists and the whole tree was written to
     * Downloads/3q_almelin.zip. A missing folder or an IOException gives false, which shows the
     * failed_exist toast.
     */
    public Boolean createPicturesZip() {
        final File imgFolder = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (imgFolder != null && imgFolder.exists()) {
            final File downloadsFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            final File outputFile = new File(downloadsFolder, "3q_almelin.zip");
            try (ZipArchiveOutputStream zip = new ZipArchiveOutputStream(outputFile)) {
                // Zip64 records are written only when sizes or entry counts need them, so small
                // archives keep the plain format.
                zip.setUseZip64(Zip64Mode.AsNeeded);
                // The top folder's own name becomes the entry root. For the Pictures folder this
                // gives the "Pictures/" prefix that unzipBackup strips.
                addToZip(imgFolder, imgFolder.getName(), zip);
                return true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return false;
    }
}
