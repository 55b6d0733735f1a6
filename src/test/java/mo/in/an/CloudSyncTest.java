/*
 * Exercises sign-in, sign-out and sync on the Save screen against Firebase stubs that keep their
 * data as files under a temporary folder. signIn answers the account chooser the screen starts,
 * either with a picked account name or with an empty result. The sync test uploads records and a
 * picture, then wipes the local tables, preferences and picture as if on a new install. It syncs
 * back and checks that records, categories, picture name and the month's balance return exactly
 * once.
 */
package mo.in.an;

import static mo.in.an.BackupTest.first;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import app.ledger.BalanceDbHelper;
import app.ledger.MainDbHelper;

@RunWith(RobolectricTestRunner.class)
public class CloudSyncTest {

    @Rule
    public TemporaryFolder cloud = new TemporaryFolder();

    @Before
    public void shareCloudFolder() {
        // Set before each test so every Firebase stub writes under this test's own folder, which
        // the rule deletes afterwards.
        System.setProperty("firebase.stub.dir", cloud.getRoot().getPath());
    }

    /** Opens the Save screen and answers its sign-in with the picked account (null: none picked). */
    private static SaveActivity signIn(String email) {
        SaveActivity save = Robolectric.buildActivity(SaveActivity.class).setup().get();
        save.findViewById(R.id.sign_in_button).performClick();
        Intent chooser = shadowOf(save).getNextStartedActivity();
        shadowOf(save).receiveResult(chooser, Activity.RESULT_OK,
                email == null ? new Intent() : new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, email));
        return save;
    }

    @Test
    public void signInShowsUserAndSyncControlsSignOutHidesThem() throws Exception {
        SaveActivity save = signIn("ann@example.com");
        assertEquals("ann@example.com", ((TextView) save.findViewById(R.id.status)).getText().toString());
        // Once signed in, the sync controls group is shown and the sign-in button is hidden.
        assertEquals(View.VISIBLE, save.findViewById(R.id.sign_in).getVisibility());
        assertEquals(View.GONE, save.findViewById(R.id.sign_in_button).getVisibility());
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        JSONObject db = new JSONObject(new String(Files.readAllBytes(new File(cloud.getRoot(), "database.json").toPath())));
        // The user's entry in database.json, under its uid, stores the part of the email before
        // the @ as username.
        assertEquals("ann", db.getJSONObject("users").getJSONObject(uid).getString("username"));

        save.findViewById(R.id.sign_out_button).performClick();
        assertEquals(View.VISIBLE, save.findViewById(R.id.sign_in_button).getVisibility());
        assertEquals(View.GONE, save.findViewById(R.id.sign_in).getVisibility());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        // A sign-in with no account leaves the screen in its signed-out state.
        SaveActivity failed = signIn(null);
        assertEquals(View.VISIBLE, failed.findViewById(R.id.sign_in_button).getVisibility());
        assertEquals(View.GONE, failed.findViewById(R.id.sign_in).getVisibility());
    }

    @Test
    public void syncCarriesRecordsAndPicturesBetweenInstalls() throws Exception {
        MainDbHelper db = BackupTest.seed("money_1.jpg");
        signIn("ann@example.com").findViewById(R.id.sync_btn).performClick();
        String finished = RuntimeEnvironment.getApplication().getString(R.string.update_finish);
        assertEquals(finished, ShadowToast.getTextOfLatestToast());
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // Syncing uploads each record's picture to storage under images/<uid>/.
        assertTrue(new File(cloud.getRoot(), "storage/images/" + uid + "/money_1.jpg").exists());

        // Another install: its own device id, no records or categories, only this month's balance row
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
        for (String table : new String[]{"income_tb", "expense_tb", "category_income_tb", "category_expense_tb", "balance_tb"}) {
            db.getWritableDatabase().delete(table, null, null);
        }
        // The records' month gets its balance row back only through the sync below.
        new BalanceDbHelper(RuntimeEnvironment.getApplication()).updateBalances();
        // The local picture file is gone as well, so only the stored name and the upload remain.
        new File(BackupTest.pictures(), "money_1.jpg").delete();
        // Toasts are reset so the next assert sees only the second sync's toast.
        ShadowToast.reset();

        SaveActivity other = signIn("ann@example.com");
        other.findViewById(R.id.sync_btn).performClick();
        assertEquals(finished, ShadowToast.getTextOfLatestToast());
        // first returns the query's single concatenated text, and the natural joins check that
        // each record points at a restored category of the same name.
        assertEquals("1000 money_1.jpg uid-in Pay", first(db, "select income || ' ' || picture || ' ' || uid || ' ' || category"
                + " from income_tb natural join category_income_tb"));
        assertEquals("500 lunch Food", first(db, "select expense || ' ' || memo || ' ' || category"
                + " from expense_tb natural join category_expense_tb"));
        // A single balance row for the records' month holds the synced 1000 and 500.
        assertEquals("1 1000 500", first(db, "select count(*) || ' ' || income || ' ' || expense from balance_tb where year_month = 202403"));

        // A second sync adds neither the records nor their categories again
        other.findViewById(R.id.sync_btn).performClick();
        // A count of 1 in each table shows the repeated sync matched what was already there.
        assertEquals("1 1 1", first(db, "select (select count(*) from income_tb) || ' ' || (select count(*) from expense_tb)"
                + " || ' ' || (select count(*) from category_income_tb)"));
    }
}
