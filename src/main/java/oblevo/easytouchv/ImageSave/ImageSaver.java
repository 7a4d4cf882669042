/*
 * Writes a bitmap as PNG to, and reads it back from, a file in a private app directory; the
 * setters return this for chaining, and the path is rebuilt from the current names on each save or
 * load.
 */
package oblevo.easytouchv.ImageSave;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves and loads one PNG image in the app's private directory of the given name.
 */
public class ImageSaver {
    private static final String TAG = "ImageSaver";
    private final Context context;
    private String directoryName = "images";
    private String fileName = "image.png";

    public ImageSaver(Context context) {
        this.context = context;
    }

    public ImageSaver setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public ImageSaver setDirectoryName(String directoryName) {
        this.directoryName = directoryName;
        return this;
    }

    public void save(Bitmap bitmap) {
        try (FileOutputStream out = new FileOutputStream(getFile())) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            // Failures are only logged; the caller gets no signal that nothing was written.
            Log.w(TAG, "save: " + e);
        }
    }

    /** Null when no image has been saved under this name. */
    public Bitmap load() {
        File file = getFile();
        // decodeFile also gives null when the file exists but cannot be decoded.
        return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
    }

    private File getFile() {
        // getDir creates the directory when it is missing, so save works on a fresh install.
        return new File(context.getDir(directoryName, Context.MODE_PRIVATE), fileName);
    }
}
