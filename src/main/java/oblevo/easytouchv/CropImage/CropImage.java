/*
 * Lets the user crop an image file and overwrites that file with the result as PNG. onCreate
 * decodes the file into CropImageView, which owns the crop rectangle; Save takes the view's
 * cropped bitmap and writes it back to the same path before finishing.
 */
package oblevo.easytouchv.CropImage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import java.io.FileOutputStream;
import java.io.IOException;

import oblevo.easytouchv.R;

/**
 * Crops the image file named by the "image-path" extra in place. Save writes the part inside the
 * crop rectangle back to that file and returns RESULT_OK with "image-path"; Cancel returns
 * RESULT_CANCELED.
 */
public class CropImage extends Activity {
    private static final String TAG = "CropImage";
    private String imagePath;
    private CropImageView cropImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crop_image);
        imagePath = getIntent().getStringExtra("image-path");
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
        // An unreadable or missing file closes the screen before any result is set, so the caller
        // gets the default RESULT_CANCELED.
        if (bitmap == null) {
            finish();
            return;
        }
        cropImageView = findViewById(R.id.cropimage);
        cropImageView.setImageBitmap(bitmap);

        findViewById(R.id.discard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveOutput();
            }
        });
    }

    private void saveOutput() {
        // The source is already decoded in memory, so truncating its file here does not disturb
        // the crop; the data is PNG whatever the path's extension.
        try (FileOutputStream out = new FileOutputStream(imagePath)) {
            cropImageView.getCroppedBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
            setResult(RESULT_OK, new Intent().putExtra("image-path", imagePath));
        } catch (IOException e) {
            Log.w(TAG, "saveOutput: " + e);
        }
        finish();
    }
}
