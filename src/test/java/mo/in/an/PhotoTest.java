/*
 * Robolectric test of the expense form's camera flow. Granting CAMERA and registering an activity
 * for ACTION_IMAGE_CAPTURE lets the camera button start a capture, and takePhoto plays the camera
 * app by writing a JPEG under the name the output URI carries, then returning RESULT_OK. The test
 * checks that the preview shows, that a confirmed delete removes both the file and the preview,
 * and that saving with a second photo stores that photo's file name in expense_tb.
 */
package mo.in.an;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class PhotoTest {

    @Test
    public void cameraPhotoShowsCanBeDeletedAndIsSavedWithTheRecord() throws IOException {
        LedgerSeed seed = new LedgerSeed();
        seed.main.insertExpenseCategory("Food");
        // Without this grant and a resolvable capture activity, the click in takePhoto would start
        // no capture, and getNextStartedActivityForResult would return null there.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        NewMoneyOut form = Robolectric.buildActivity(NewMoneyOut.class).setup().get();

        File first = takePhoto(form);
        assertEquals(View.VISIBLE, form.pictureView.getVisibility());
        assertNotNull(((BitmapDrawable) form.pictureView.getDrawable()).getBitmap());
        assertEquals(View.VISIBLE, form.deleteButton.getVisibility());
        form.deleteButton.performClick();
        NewMoneyTest.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        // Confirming the delete dialog removes the file from storage, not just the preview.
        assertFalse(first.exists());
        assertEquals(View.GONE, form.pictureView.getVisibility());

        LedgerSeed.idle();
        File second = takePhoto(form);
        NewMoneyTest.fill(form, R.id.money_in_edit, "8");
        NewMoneyTest.save(form);
        // Only the file name is kept in the picture column, not the full path, so the assertion
        // compares against getName().
        assertEquals(second.getName(), seed.query("select picture from expense_tb"));
        // Saving the record leaves the photo file in place.
        assertTrue(second.exists());
    }

    /** Presses the camera button and plays the camera app: writes the photo where asked and returns OK. */
    static File takePhoto(Activity form) throws IOException {
        // The form must start the capture for a result, since the shadow returns that
        // started-for-result entry.
        form.findViewById(R.id.mCamera).performClick();
        Intent capture = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output URI must come from the app's own "mo.in.an.provider" authority.
        assertEquals("mo.in.an.provider", output.getAuthority());
        // The file is rebuilt from the URI's last path segment inside the pictures directory, so
        // the form has to name its output file that way for the written photo to land where it
        // looks.
        File photo = new File(form.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment());
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A real 40x30 JPEG is written so the form has something to decode into the bitmap
            // asserted above.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result carries null data, so the form must find the photo through the output URI it
        // handed out.
        shadowOf(form).receiveResult(capture, Activity.RESULT_OK, null);
        return photo;
    }
}
