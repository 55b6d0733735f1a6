/*
 * Tests receipt recognition on the expense and income forms against a local MockWebServer, whose
 * address reaches the forms through the ocr.base.url system property. The first test follows one
 * receipt from upload to saved record, including the confirmation dialogs and the use count kept
 * in preferences. The second passes OcrResult objects straight to handleOcrResult to check how the
 * amount, date, memo, shop and detail views are filled.
 */
package mo.in.an;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.lorderex.ocr.OcrResult;
import com.lorderex.ocr.OcrText;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class OcrTest {

    /**
     * Holds the full text, an empty ocrTexts list and three key-value groups for shop, date and
     * amount, in that order.
     */
    static final String ANSWER = "{\"text\":\"CORNER SHOP\\n2024/03/05\\nTOTAL 1,280\",\"ocrTexts\":[],"
            + "\"keyvalues\":[[{\"id\":1,\"description\":\"CORNER SHOP\",\"vertices\":[]}],"
            + "[{\"id\":2,\"description\":\"2024年3月5日\",\"vertices\":[]}],"
            + "[{\"id\":3,\"description\":\"¥1,280\",\"vertices\":[]}]]}";

    private final MockWebServer server = new MockWebServer();

    @After
    public void stop() throws IOException {
        // Clearing the property keeps this server's address out of later tests in the same JVM.
        System.clearProperty("ocr.base.url");
        server.shutdown();
    }

    @Test
    public void receiptIsRecognisedFillsTheFormAndIsKeptWithTheRecord() throws Exception {
        // Queued before start so the first request gets this answer.
        server.enqueue(new MockResponse().setHeader("Content-Type", "application/json").setBody(ANSWER));
        server.start();
        System.setProperty("ocr.base.url", server.url("/").toString());
        LedgerSeed seed = new LedgerSeed();
        seed.main.insertExpenseCategory("Food");
        NewMoneyOut form = formWithPhoto();

        form.ocrButton.performClick();
        // Waits up to five seconds for the upload, which is sent off the main thread.
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/ocr", request.getPath());
        // The image goes up as a multipart part named image that carries the picture's file name.
        assertTrue(request.getBody().readUtf8().contains("name=\"image\"; filename=\"receipt.jpg\""));
        // Polls up to five seconds, idling the main looper each time so the posted result can fill
        // the form.
        for (int i = 0; i < 100 && form.amountEdit.getText().length() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The yen sign and comma are dropped from ¥1,280, leaving 1280 whole units.
        assertEquals("1280", form.amountEdit.getText().toString());
        assertEquals("CORNER SHOP\n2024/03/05\nTOTAL 1,280", form.memoEdit.getText().toString());
        assertEquals("金額：¥1,280", form.receiptMoneyView.getText().toString());
        // The date differs from today's: asked first.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // The recognised date differs from the date button's, so the form asks before changing it.
        assertEquals(form.getString(R.string.confirm_ocr_date, "2024-03-05"), shadowOf(ask).getMessage());
        NewMoneyTest.press(ask, DialogInterface.BUTTON_POSITIVE);
        assertEquals("2024-03-05", form.dateButton.getText().toString());
        // Each handled result takes one from OCR_COUNT, leaving 9 after this first one.
        assertEquals(9, form.prefs.getInt("OCR_COUNT", 10));

        // A stored result shows again without a new call.
        form.showPictureView();
        // With a result stored, the button shows it again instead of calling the server, as the
        // unchanged request count shows.
        form.ocrButton.performClick();
        assertEquals(View.VISIBLE, form.ocrScrollView.getVisibility());
        assertEquals(1, server.getRequestCount());

        NewMoneyTest.save(form);
        // 1280 whole units are saved as 128000 hundredths, and the whole result is kept as JSON in
        // ocr_data.
        assertEquals("128000", seed.query("select expense from expense_tb"));
        assertEquals("CORNER SHOP", new com.google.gson.Gson().fromJson(seed.query("select ocr_data from expense_tb"),
                OcrResult.class).getKeyvalues().get(0).get(0).getDescription());

        // A different amount asks before it is replaced.
        NewMoneyOut again = formWithPhoto();
        again.amountEdit.setText("99");
        again.memoEdit.setText("CORNER SHOP\n2024/03/05\nTOTAL 1,280");
        again.dateButton.setText("2024-03-05");
        // Memo and date already match, so only the amount differs; the form asks about it and
        // keeps 99 until answered.
        again.handleOcrResult(new com.google.gson.Gson().fromJson(ANSWER, OcrResult.class));
        assertEquals(again.getString(R.string.confirm_ocr_money, "1280"), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals("99", again.amountEdit.getText().toString());

        // With the free count used up and ads on, the ad dialog shows instead of a call.
        again.prefs.edit().putInt("OCR_COUNT", 0).commit();
        // Clearing ocrJson makes the button ask for a new result instead of showing a stored one.
        again.ocrJson = null;
        again.ocrButton.performClick();
        assertEquals(again.getString(R.string.ocr_count_over), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void amountDateAndMemoParsing() {
        new LedgerSeed().main.insertIncomeCategory("Wage");
        NewMoneyIn form = Robolectric.buildActivity(NewMoneyIn.class).setup().get();
        form.dateButton.setText("2024-03-05");
        // Yen sign, commas and 円 are dropped; the same date asks nothing.
        form.handleOcrResult(result("¥12,345円", "2024年3月5日", "x"));
        assertEquals("12345", form.amountEdit.getText().toString());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // No whole figure: the amount is left alone; one-digit month and day are padded.
        form.amountEdit.setText("");
        // 12.50 has a decimal point and gives no whole figure, while 2024/3/5 reads as 2024-03-05,
        // equal to the button's date.
        form.handleOcrResult(result("12.50", "2024/3/5", "x"));
        assertEquals("", form.amountEdit.getText().toString());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // No date form: nothing asked; a long text replaces another memo, cut at 100 characters, after asking.
        String text = new String(new char[150]).replace('\0', 'm');
        // 3/5 has no year, so the date is left as it was, and the long text differs from the
        // current memo, so it is offered first.
        form.handleOcrResult(result("7", "3/5", text));
        NewMoneyTest.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(text.substring(0, 100) + "...", form.memoEdit.getText().toString());
        assertEquals("2024-03-05", form.dateButton.getText().toString());
        // No shop found and no amount list: the date still shows.
        form.handleOcrResult(new OcrResult(Arrays.asList(Collections.emptyList(),
                Collections.singletonList(new OcrText(2, "2024/3/5", Collections.emptyList()))), Collections.emptyList(), "x"));
        // The shop label shows with nothing after it, and the date appears as recognised, not
        // reformatted.
        assertEquals("店舗名：", form.receiptShopView.getText().toString());
        assertEquals("日付：2024/3/5", form.receiptDateView.getText().toString());
        // Without key values only the text shows, here from the stored result.
        form.handleOcrResult(new OcrResult(Collections.emptyList(), Collections.emptyList(), "plain"));
        // The result stored by the call above is shown by the button without any request.
        form.ocrButton.performClick();
        assertEquals(View.GONE, form.receiptMoneyView.getVisibility());
        assertEquals("plain", form.receiptDetailView.getText().toString());
        // Five handled results take the count from 10 down to 5, and showing the stored one does
        // not count.
        assertEquals(5, form.prefs.getInt("OCR_COUNT", 10));
    }

    private static OcrResult result(String amount, String date, String text) {
        // Groups in the order shop, date and amount, with ids 1 to 3 and no vertices.
        return new OcrResult(Arrays.asList(Collections.singletonList(new OcrText(1, "Shop", Collections.emptyList())),
                Collections.singletonList(new OcrText(2, date, Collections.emptyList())),
                Collections.singletonList(new OcrText(3, amount, Collections.emptyList()))), Collections.emptyList(), text);
    }

    private static NewMoneyOut formWithPhoto() throws IOException {
        NewMoneyOut form = Robolectric.buildActivity(NewMoneyOut.class).setup().get();
        // Names a picture and writes a three-byte file under the app's external Pictures folder so
        // the form has an image to send.
        form.pictureName = "receipt.jpg";
        Files.write(new File(form.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "receipt.jpg").toPath(), new byte[]{1, 2, 3});
        return form;
    }
}
