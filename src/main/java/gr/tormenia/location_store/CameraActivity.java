/*
 * Asks the system camera app to write a photo into a new file in the app's Pictures folder. When
 * the result comes back, it can write a coordinate-stamped JPEG copy beside that file, and it
 * returns the kept file's absolute path to the caller. onActivityResult depends on the photoFile
 * that onCreate chose, and it always finishes the activity.
 */
package gr.tormenia.location_store;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import gr.tormenia.location_store.Global.GlobalMethods;
import gr.tormenia.location_store.utilities.WatermarkTransformation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Takes a photo through the system camera into the app's Pictures folder. With sShowStamp the
 * kept file is a copy stamped with sLatitude/sLongitude, and the original is deleted unless
 * sKeepInitPhoto. Returns the kept file's path in "sPhotoPath".
 */
public class CameraActivity extends AppCompatActivity {

    /**
     * onActivityResult does not check this code, since this activity starts only this one request.
     */
    private static final int CAPTURE_CODE = 1;
    private File photoFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The current millisecond time keeps each capture's file name distinct from earlier ones.
        photoFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "IMG_" + System.currentTimeMillis() + ".jpg");
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera app gets a content URI from the FileProvider rather than a file path, and the
        // write grant lets it write to that URI.
        capture.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getString(R.string.my_file_provider), photoFile));
        capture.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(capture, CAPTURE_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        File kept = photoFile;
        // An empty file means the camera wrote nothing even if it reported success, so it is
        // handled like a cancel.
        if (resultCode == RESULT_OK && photoFile.length() > 0) {
            if (getIntent().getBooleanExtra("sShowStamp", true)) {
                kept = new File(photoFile.getParent(), "STAMP_" + photoFile.getName());
                String stamp = GlobalMethods.getSixDigitCoord(getIntent().getDoubleExtra("sLatitude", 0))
                        + ", " + GlobalMethods.getSixDigitCoord(getIntent().getDoubleExtra("sLongitude", 0));
                Bitmap stamped = new WatermarkTransformation(stamp).transform(BitmapFactory.decodeFile(photoFile.getPath()));
                try (FileOutputStream out = new FileOutputStream(kept)) {
                    stamped.compress(Bitmap.CompressFormat.JPEG, 90, out);
                } catch (IOException e) {
                    // If the stamped copy cannot be written, the original is returned instead, and
                    // because kept is then photoFile, the original is not deleted.
                    kept = photoFile;
                }
                if (kept != photoFile && !getIntent().getBooleanExtra("sKeepInitPhoto", false))
                    photoFile.delete();
            }
            setResult(RESULT_OK, new Intent().putExtra("sPhotoPath", kept.getAbsolutePath()));
        } else {
            photoFile.delete();
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
