/*
 * Checks CSV export from the Save screen into Downloads. The file is tab-separated: the income
 * table's header and rows, two blank lines, then the expense table's header and rows. It also
 * checks that a second export replaces the file and that writeCsv leaves off trailing empty cells.
 * A failed write must show an error dialog and no toast, and nothing is written when the expense
 * table is empty.
 */
package mo.in.an;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import app.ledger.MainDbHelper;

@RunWith(RobolectricTestRunner.class)
public class CsvTest {

    /**
     * The expected text for the records that BackupTest.seed inserts, with noMemo and noPhoto
     * written as they appear for those records.
     */
    private static final String LAYOUT = "date\tcategory\tincome\tmemo\tpicture\n"
            + "2024-03-05\tPay\t1000\tnoMemo\tmoney_1.jpg\n\n\n"
            + "date\tcategory\texpense\tmemo\tpicture\n"
            + "2024-03-06\tFood\t500\tlunch\tnoPhoto\n";

    private static File csv() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "3q_almelin.csv");
    }

    @Test
    public void exportCsvWritesIncomeThenExpenseToDownloads() throws Exception {
        BackupTest.seed("money_1.jpg");
        Robolectric.buildActivity(SaveActivity.class).setup().get().goWriteCSVFile(null);

        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.export_csv_ok), ShadowToast.getTextOfLatestToast());
        assertEquals(LAYOUT, new String(Files.readAllBytes(csv().toPath())));
    }

    @Test
    public void csvIsReplacedDropsTrailingEmptyCellsAndNeedsBothTables() throws Exception {
        MainDbHelper db = BackupTest.seed("money_1.jpg");
        SaveActivity save = Robolectric.buildActivity(SaveActivity.class).setup().get();
        save.goWriteCSVFile(null);
        save.goWriteCSVFile(null);
        // Exporting twice leaves a single copy of the text, so the file is replaced, not appended
        // to.
        assertEquals(LAYOUT, new String(Files.readAllBytes(csv().toPath())));

        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "rows.csv");
        // A row with only date, under the columns date and memo, writes "D" alone rather than "D"
        // followed by a tab.
        SaveActivity.writeCsv(Collections.singletonMap("k", Collections.singletonMap("date", "D")), file, List.of("date", "memo"));
        assertEquals("date\tmemo\nD\n", new String(Files.readAllBytes(file.toPath())));

        // A file that can't be written shows the error, not the success toast.
        csv().delete();
        // A non-empty directory at the file's path makes the write fail.
        csv().mkdirs();
        File kept = new File(csv(), "kept");
        kept.createNewFile();
        ShadowToast.reset();
        save.goWriteCSVFile(null);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        kept.delete();
        csv().delete();
        ShadowToast.reset();
        // With the expense table empty, the export writes no file and shows no toast.
        db.getWritableDatabase().delete("expense_tb", null, null);
        save.goWriteCSVFile(null);
        assertFalse(csv().exists());
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
