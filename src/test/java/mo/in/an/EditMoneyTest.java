/*
 * Checks the income and expense edit screens as reached from their lists: openFromList taps the
 * first row and picks Edit, and the captured intent builds the edit screen. The tests change the
 * amount and date, save, then read expense_tb, income_tb and balance_tb through LedgerSeed.query
 * to see the amount leave the old month's balance and join the new one. Others cover the back key
 * reopening the list on the record's month and a picture shown from Firebase storage when the
 * record holds only its name. The last splits a stored count of hundredths into whole and cents
 * fields and joins it back.
 */
package mo.in.an;

import static mo.in.an.LedgerSeed.date;
import static mo.in.an.LedgerSeed.month;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.storage.FirebaseStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class EditMoneyTest {

    @Test
    public void editExpenseMovesItsAmountToTheNewMonthAndBackReturnsToItsList() {
        LedgerSeed seed = new LedgerSeed();
        seed.main.insertExpenseCategory("Food");
        long rent = seed.main.insertExpenseCategory("Rent");
        // Rent is not the first category, so the saved category id shows that editing keeps the
        // record's own category.
        seed.expense(rent, 1200, date(0, 10)).expense(rent, 500, date(0, 11));
        Intent open = openFromList(Robolectric.buildActivity(ViewMoneyOut.class).setup().get(), android.R.id.list);

        EditMoneyOut edit = Robolectric.buildActivity(EditMoneyOut.class, open).setup().get();
        // 1200 hundredths show as 12 with the cents field empty.
        assertEquals("12", edit.amountEdit.getText().toString());
        NewMoneyTest.fill(edit, R.id.money_in_edit, "15");
        NewMoneyTest.pickDate(edit, date(1, 4));
        NewMoneyTest.save(edit);
        // The 15 is saved as 1500, dated last month and still under Rent.
        assertEquals("1500|" + rent, seed.query("select expense || '|' || category_expense_id from expense_tb where date = ?", date(1, 4)));
        // This month's balance keeps only the 5 record, and last month's gains the 15.
        assertEquals("500", seed.query("select expense from balance_tb where year_month = ?", month(0)));
        assertEquals("1500", seed.query("select expense from balance_tb where year_month = ?", month(1)));

        // Back from the moved record's edit screen, its list opens on the record's month
        EditMoneyOut back = Robolectric.buildActivity(EditMoneyOut.class, open.putExtra("date", date(1, 4))).setup().get();
        back.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent list = shadowOf(back).getNextStartedActivity();
        assertEquals(ViewMoneyOut.class.getName(), list.getComponent().getClassName());
        ViewMoneyOut expenses = Robolectric.buildActivity(ViewMoneyOut.class, list).setup().get();
        // The spinner's selected item is the month string that month(1) gives.
        assertEquals(month(1), ((Spinner) expenses.findViewById(R.id.month_spinner)).getSelectedItem());
    }

    @Test
    public void editIncomeMovesItsAmountAndReopensTheNewMonthsList() {
        LedgerSeed seed = new LedgerSeed();
        seed.income(seed.main.insertIncomeCategory("Wage"), 5000, date(0, 2), "");
        EditMoneyIn edit = Robolectric.buildActivity(EditMoneyIn.class,
                openFromList(Robolectric.buildActivity(ViewMoneyIn.class).setup().get(), R.id.listview)).setup().get();
        NewMoneyTest.fill(edit, R.id.money_in_edit, "60");
        // The whole 60 and cents 25 join to 6025.
        NewMoneyTest.fill(edit, R.id.money_in_edit2, "25");
        NewMoneyTest.pickDate(edit, date(2, 20));
        NewMoneyTest.save(edit);
        assertEquals("6025", seed.query("select income from income_tb"));
        // The old month's income drops to 0 and the new month's takes the full 6025.
        assertEquals("0", seed.query("select income from balance_tb where year_month = ?", month(0)));
        assertEquals("6025", seed.query("select income from balance_tb where year_month = ?", month(2)));
        // The list started after saving gets the new month in month_edit.
        assertEquals(month(2), shadowOf(edit).getNextStartedActivity().getStringExtra("month_edit"));
    }

    @Test
    public void editScreenShowsThePictureFromStorageWhenNotLocal() throws IOException {
        File storage = Files.createTempDirectory("storage").toFile();
        // Points the Firebase stubs at a fresh folder; the finally block clears the property and
        // signs out so later tests don't inherit either.
        System.setProperty("firebase.stub.dir", storage.getPath());
        try {
            FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("ann@example.com", null));
            File photo = new File(storage, "upload.jpg");
            try (FileOutputStream out = new FileOutputStream(photo)) {
                // A real 40 × 30 JPEG gives the screen an image to decode.
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            FirebaseStorage.getInstance().getReference().child("images")
                    .child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("remote.jpg").putFile(Uri.fromFile(photo));
            LedgerSeed seed = new LedgerSeed();
            // The record names remote.jpg, which exists only in storage.
            seed.income(seed.main.insertIncomeCategory("Wage"), 700, date(0, 3), "remote.jpg");

            EditMoneyIn edit = Robolectric.buildActivity(EditMoneyIn.class,
                    openFromList(Robolectric.buildActivity(ViewMoneyIn.class).setup().get(), R.id.listview)).setup().get();
            assertEquals(View.VISIBLE, edit.pictureView.getVisibility());
            // The drawable holds a decoded bitmap, which shows the storage copy reached the view.
            assertNotNull(((BitmapDrawable) edit.pictureView.getDrawable()).getBitmap());
        } finally {
            FirebaseAuth.getInstance().signOut();
            System.clearProperty("firebase.stub.dir");
        }
    }

    @Test
    public void centsJoiningAndSplitting() {
        LedgerSeed seed = new LedgerSeed();
        seed.expense(seed.main.insertExpenseCategory("Rent"), 5, date(0, 10));
        Intent open = openFromList(Robolectric.buildActivity(ViewMoneyOut.class).setup().get(), android.R.id.list);
        // A stored count of cents splits into the whole and cents fields.
        for (String[] split : new String[][]{{"1250", "12|50"}, {"1200", "12|"}, {"45", "0|45"}, {"5", "0|05"}}) {
            // Each pass overwrites the cost extra on the same intent, so the last value, 5, stays
            // for the save below.
            open.putExtra("cost", split[0]);
            EditMoneyOut edit = Robolectric.buildActivity(EditMoneyOut.class, open).setup().get();
            assertEquals(split[1], edit.amountEdit.getText() + "|" + edit.cents.getText());
        }
        // The last one saved as shown joins back to 5; "12" with "05" joins to 1205.
        NewMoneyTest.save(Robolectric.buildActivity(EditMoneyOut.class, open).setup().get());
        assertEquals("5", seed.query("select expense from expense_tb"));
        NewMoneyOut form = Robolectric.buildActivity(NewMoneyOut.class).setup().get();
        NewMoneyTest.fill(form, R.id.money_in_edit, "12");
        NewMoneyTest.fill(form, R.id.money_in_edit2, "05");
        NewMoneyTest.save(form);
        assertEquals("1205", seed.query("select expense from expense_tb where expense <> 5"));
        // This month's balance sums both records: 5 + 1205 = 1210.
        assertEquals("1210", seed.query("select expense from balance_tb where year_month = ?", month(0)));
    }

    /** Taps the list's first row and picks Edit, as the user does; returns the edit screen's intent. */
    static Intent openFromList(Activity list, int listId) {
        ((ListView) list.findViewById(listId)).performItemClick(null, 0, 0);
        // Item 2 is the edit choice of the list's context menu, the same id as Menu.FIRST + 1 in
        // the day detail screen.
        list.onContextItemSelected(new RoboMenuItem(2));
        return shadowOf(list).getNextStartedActivity();
    }
}
