/*
 * Drives SaveActivity's backup export and restore end to end under Robolectric. seed fills
 * MainDbHelper with one income and one expense, their balances and optionally a picture file;
 * export calls goWriteFile and pumps the main looper until a toast appears; restore serves a zip
 * through a fake content provider and answers the ACTION_OPEN_DOCUMENT picker with its URI. The
 * tests check the zip's entries, a full round trip onto emptied tables and pictures, the noMemo
 * and noPhoto placeholders, the empty-table error and the refusal of an entry that climbs out of
 * the pictures folder.
 */
package mo.in.an;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import app.ledger.BalanceDbHelper;
import app.ledger.MainDbHelper;

@RunWith(RobolectricTestRunner.class)
public class BackupTest {

    /** One income (no memo, the given picture) and one expense (memo, no picture), as the entry screens store them. */
    static MainDbHelper seed(String picture) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainDbHelper db = new MainDbHelper(app);
        // Opens the database before the column calls, so they run against an existing schema.
        db.getWritableDatabase();
        db.addPictureColumn();
        db.addUidColumn();
        db.addOcrColumn();
        ContentValues in = new ContentValues();
        in.put("category_income_id", db.insertIncomeCategory("Pay"));
        in.put("income", 1000);
        in.put("date", "2024-03-05");
        // An empty memo is what the export writes out as noMemo.
        in.put("memo", "");
        in.put("picture", picture);
        in.put("uid", "uid-in");
        db.insertIncome(in);
        ContentValues out = new ContentValues();
        out.put("category_expense_id", db.insertExpenseCategory("Food"));
        out.put("expense", 500);
        out.put("date", "2024-03-06");
        out.put("memo", "lunch");
        out.put("picture", "");
        out.put("uid", "uid-out");
        db.insertExpense(out);
        // Fills balance_tb, which the round-trip test compares month by month.
        new BalanceDbHelper(app).updateBalances();
        if (!picture.isEmpty()) {
            // Only a named picture gets a file; seed("") leaves the pictures folder without one.
            Files.write(new File(pictures(), picture).toPath(), new byte[]{1, 2, 3});
        }
        // The export writes 3q_almelin.zip into Downloads, so the folder must exist first.
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdirs();
        return db;
    }

    static File pictures() {
        return RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
    }

    /**
     * Returns the first column of the first row, or null when the query finds no row.
     */
    static String first(MainDbHelper db, String sql) {
        Cursor c = db.getReadableDatabase().rawQuery(sql, null);
        String value = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return value;
    }

    private static File backup() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "3q_almelin.zip");
    }

    private static SaveActivity export() throws Exception {
        SaveActivity save = Robolectric.buildActivity(SaveActivity.class).setup().get();
        save.goWriteFile(null);
        // Waits at most 500 rounds of 10 ms, idling the main looper each round so posted work
        // runs; it returns even without a toast, and the callers' toast assertions then fail.
        for (int i = 0; i < 500 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return save;
    }

    /** The picked document's provider: answers the name queries of a content: URI (its bytes are registered with the resolver). */
    public static class Picked extends ContentProvider {
        /**
         * Set by restore before the provider is registered; static because the provider instance
         * is created by Robolectric.
         */
        static File file;

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }

        @Override
        public Cursor query(Uri uri, String[] projection, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            // Every requested column gets the file's name, so a display-name or any other name
            // lookup on the URI reads the zip's name.
            java.util.Arrays.fill(row, file.getName());
            cursor.addRow(row);
            return cursor;
        }
    }

    private static void restore(File zip) throws Exception {
        Picked.file = zip;
        // The authority matches the content URI built next.
        Robolectric.setupContentProvider(Picked.class, "picked.documents");
        Uri uri = Uri.parse("content://picked.documents/" + zip.getName());
        // Gives the resolver the zip's bytes for this URI; the stream can be read only once.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(uri, new FileInputStream(zip));
        SaveActivity save = Robolectric.buildActivity(SaveActivity.class).setup().get();
        save.goReadFile(null);
        Intent picker = shadowOf(save).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        // Hands the picked URI back as if the user chose it in the picker.
        shadowOf(save).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(uri));
    }

    @Test
    public void exportZipsDataAndPicturesToDownloads() throws Exception {
        seed("money_1.jpg");
        export();

        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.saved), ShadowToast.getTextOfLatestToast());
        List<String> names = new ArrayList<>();
        try (ZipFile zip = new ZipFile(backup())) {
            zip.stream().forEach(e -> names.add(e.getName()));
        }
        // Both the data JSON and the picture are stored under the Pictures/ prefix.
        assertTrue(names.toString(), names.contains("Pictures/3q_almelin_data.json"));
        assertTrue(names.toString(), names.contains("Pictures/money_1.jpg"));
    }

    @Test
    public void restoreOnAnotherInstallBringsRecordsAndPictures() throws Exception {
        MainDbHelper db = seed("money_1.jpg");
        // Eleven categories a table, and a second month with the same income
        for (int i = 2; i <= 10; i++) {
            db.insertIncomeCategory("In" + i);
            db.insertExpenseCategory("Out" + i);
        }
        ContentValues in = new ContentValues();
        in.put("category_income_id", db.insertIncomeCategory("Bonus"));
        in.put("income", 1000);
        in.put("date", "2024-04-05");
        in.put("uid", "uid-in2");
        // This income has no memo or picture keys; the check below expects its picture back as an
        // empty string, since a null would make the whole concatenation null and group_concat
        // would drop it.
        db.insertIncome(in);
        new BalanceDbHelper(RuntimeEnvironment.getApplication()).updateBalances();
        // Captured before the export so the restored balance months can be compared with the
        // originals.
        String months = first(db, "select group_concat(year_month) from (select year_month from balance_tb order by year_month)");
        export();
        // The other install: no records and no pictures
        db.clearAllTables();
        for (File f : pictures().listFiles()) {
            f.delete();
        }

        restore(backup());

        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.toast_readed), ShadowToast.getTextOfLatestToast());
        // Rows ordered by date: 2024-03-05 gives "1000 money_1.jpg Pay", 2024-04-05 gives "1000
        // Bonus" with an empty picture between the two spaces.
        assertEquals("1000 money_1.jpg Pay,1000  Bonus", first(db, "select group_concat(income || ' ' || picture || ' ' || category)"
                + " from (select * from income_tb natural join category_income_tb order by date)"));
        assertEquals("500 lunch Food", first(db, "select expense || ' ' || memo || ' ' || category"
                + " from expense_tb natural join category_expense_tb"));
        // Food is id 1 and Out2 to Out10 take ids 2 to 10 in insertion order, so this checks that
        // a two-digit id comes back with its own name.
        assertEquals("Out10", first(db, "select category from category_expense_tb where category_expense_id = 10"));
        assertEquals(months, first(db, "select group_concat(year_month) from (select year_month from balance_tb order by year_month)"));
        assertTrue(new File(pictures(), "money_1.jpg").exists());
    }

    @Test
    public void placeholdersRoundTripAndEmptyTableStopsExport() throws Exception {
        // The picture's file is gone: it is written as noPhoto, like an empty one
        MainDbHelper db = seed("");
        // Points the expense at a picture file that was never written.
        db.getWritableDatabase().execSQL("update expense_tb set picture = 'gone.jpg'");
        export();

        JSONObject json = new JSONObject(new String(Files.readAllBytes(new File(pictures(), "3q_almelin_data.json").toPath())));
        JSONObject in = json.getJSONObject("income").getJSONObject("2024-03-05_1");
        assertEquals("noMemo noPhoto", in.getString("memo") + " " + in.getString("picture"));
        assertEquals("noPhoto", json.getJSONObject("expense").getJSONObject("2024-03-06_1").getString("picture"));
        // ocr_data is present in the JSON as null.
        assertTrue(in.isNull("ocr_data"));

        db.clearAllTables();
        restore(backup());
        // The restore turns noMemo and noPhoto back into empty strings and keeps the uid.
        assertEquals("||uid-in", first(db, "select memo || '|' || picture || '|' || uid from income_tb"));

        // An empty table stops the export with error_21
        db.clearAllTables();
        ShadowToast.reset();
        // With empty tables the error dialog is already showing when goWriteFile returns; no
        // looper pumping happens before it is read.
        Robolectric.buildActivity(SaveActivity.class).setup().get().goWriteFile(null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_21),
                shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void restoreRefusesEntriesOutsideThePicturesFolder() throws Exception {
        // An earlier export leaves its data file in the pictures folder: a refused zip imports none of it
        MainDbHelper db = seed("");
        export();
        ShadowToast.reset();
        // Same file name as a real backup, but built by hand in the cache folder.
        File zip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "3q_almelin.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // Resolved against the extraction folder, this name lands two levels above the
            // pictures folder, the place checked below.
            out.putNextEntry(new ZipEntry("Pictures/../../evil.txt"));
            out.write(1);
            out.closeEntry();
        }

        restore(zip);

        assertFalse(new File(pictures().getParentFile().getParentFile(), "evil.txt").exists());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.failed), ShadowToast.getTextOfLatestToast());
        // The tables were not cleared, so importing the data file left by the earlier export would
        // raise these counts to 2.
        assertEquals("1 1", first(db, "select (select count(*) from income_tb) || ' ' || (select count(*) from expense_tb)"));
    }
}
