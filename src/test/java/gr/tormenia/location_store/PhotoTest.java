/*
 * Robolectric tests of the photo paths. One follows the full trip from the new-location FAB
 * through CameraActivity, stamping and the save form into the database; the other checks the
 * parallax screen's share action. writePhoto plays the camera app's part by putting a real JPEG
 * where the capture intent points, since Robolectric starts no other app.
 */
package gr.tormenia.location_store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import gr.tormenia.location_store.Database.DBAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PhotoTest {

    /** The camera app's part: a small JPEG written where the capture intent asked. */
    private static File writePhoto(Context context, Uri output) throws IOException {
        // Only the URI's last path segment is used, so the file lands under the same name in the
        // app's Pictures folder, where CameraActivity created its target.
        File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment());
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank 64 by 48 bitmap gives a real JPEG for CameraActivity to decode and stamp.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    @Test
    public void photoTakenStampedAndStoredWithTheLocation() throws Exception {
        MainActivity activity = AppTestSupport.startApp();
        // With stamping on and keeping the original off, the camera result must be a new file and
        // the original must be gone.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putBoolean("stamp_photo", true).putBoolean("keep_init_photo", false).commit();
        AppTestSupport.giveFix(38.8977, -77.0365, 17.5);

        activity.findViewById(R.id.fab).performClick();
        AppTestSupport.idle();
        ShadowActivity.IntentForResult toCamera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CameraActivity.class.getName(), toCamera.intent.getComponent().getClassName());
        // Robolectric does not follow startActivityForResult, so CameraActivity is built by hand
        // from the intent MainActivity sent, keeping its extras.
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, toCamera.intent).setup().get();
        Intent capture = shadowOf(camera).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("gr.tormenia.location_store.fileprovider", output.getAuthority());
        File original = writePhoto(camera, output);
        // Delivers the camera app's success result, which runs CameraActivity.onActivityResult.
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);
        AppTestSupport.idle();

        assertTrue(camera.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        String photoPath = shadowOf(camera).getResultIntent().getStringExtra("sPhotoPath");
        File stamped = new File(photoPath);
        assertNotEquals(original, stamped);
        assertTrue(stamped.length() > 0);
        assertFalse(original.exists());

        // Hands CameraActivity's result back to MainActivity, as the framework would after it
        // finishes; this opens the save form.
        shadowOf(activity).receiveResult(toCamera.intent, Activity.RESULT_OK, shadowOf(camera).getResultIntent());
        AppTestSupport.idle();
        AlertDialog form = (AlertDialog) AppTestSupport.latestDialog();
        ((EditText) form.findViewById(R.id.editTextLocationTitle)).setText("Hydrant");
        form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle();

        Cursor c = DBAdapter.getInstance(activity).getAllStoredLocations();
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("Hydrant", c.getString(c.getColumnIndex(DBAdapter.STORED_LOCATION_TITLE)));
        // The stored image path is the stamped file's path, and that file is kept after saving.
        assertEquals(photoPath, c.getString(c.getColumnIndex(DBAdapter.STORED_LOCATION_IMAGE_PATH)));
        c.close();
        assertTrue(stamped.exists());
    }

    @Test
    public void parallaxSharesThePhotoThroughTheFileProvider() throws Exception {
        // Only a new process is needed: the parallax screen is opened directly with its extras,
        // without MainActivity.
        Context app = AppTestSupport.newProcess();
        // The URI here only carries the file name IMG_1.jpg.
        File photo = writePhoto(app, Uri.parse("content://x/pictures/IMG_1.jpg"));
        Intent open = new Intent(app, PhotoParallaxActivity.class)
                .putExtra("ImageLink", photo.getAbsolutePath())
                .putExtra("sLatitude", -33.8568).putExtra("sLongitude", 151.2153)
                .putExtra("address", "Bennelong Point").putExtra("notes", "Steps").putExtra("Title", "Opera House");
        PhotoParallaxActivity activity = Robolectric.buildActivity(PhotoParallaxActivity.class, open).setup().get();
        AppTestSupport.idle();

        activity.findViewById(R.id.fab).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The photo is shared through the FileProvider's pictures root, not as a file path.
        assertEquals(Uri.parse("content://gr.tormenia.location_store.fileprovider/pictures/IMG_1.jpg"), share.getParcelableExtra(Intent.EXTRA_STREAM));
        // Coordinates are printed with six decimals, separated by a tab.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Latitude: -33.856800\tLongitude: 151.215300"));
    }
}
