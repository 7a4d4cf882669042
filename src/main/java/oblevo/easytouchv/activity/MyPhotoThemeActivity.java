/*
 * Lets the user pick two gallery photos, one for the pad background and one for the icon, and crop
 * each one before it is shown and stored. Each photo follows a chain of activity results. For the
 * pad, the pick is copied into mFileTemp and cropped, then Base64-encoded into preferences. For
 * the icon, the pick is copied into mFileTemp2 and cropped, then passed to SelectShapeActivity,
 * whose saved images/myImage.png is shown. The preferences flags "type_pad" and "type_icon" record
 * which source to show, and onResume restores both views from them.
 */
package oblevo.easytouchv.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.ads.AdView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import oblevo.easytouchv.CropImage.CropImage;
import oblevo.easytouchv.ImageSave.ImageSaver;
import oblevo.easytouchv.R;
import oblevo.easytouchv.service.EasyTouchService;

public class MyPhotoThemeActivity extends Activity {
    private Button donebtn;
    private ImageView upphoto, imageicon, padimage;

    /**
     * Cropped icon bitmap. It is public static, so other classes can read it without it being
     * passed in an intent.
     */
    public static Bitmap SelectedBitmap2;
    /**
     * Scratch file that the pad photo is copied into and that the crop screen is pointed at. It is
     * set by createtempImage in onCreate, so it must exist before any result arrives.
     */
    private File mFileTemp;
    private File mFileTemp2;

    /**
     * Cropped pad bitmap, which is then compressed and Base64-encoded into preferences.
     */
    public static Bitmap SelectedBitmap;

    LinearLayout padphototxt;
    LinearLayout iconphototxt;
    private SharedPreferences.Editor editor;
    SharedPreferences sp1;
    private AdView adViewfb;

    /**
     * The five request codes (66, 99, 77, 33, 88) are all distinct, so onActivityResult can tell
     * each step of the two flows apart by code alone.
     */
    private static final int REQUEST_CODE_CROP_IMAGE_FOR_ICON = 66;
    private static final int REQUEST_CODE_CROP_IMAGE = 99;
    private static final int GALLERY_IMAGE_FOR_ICON = 77;
    private static final int SELECT_SHAPE_ACTIVITY = 33;
    private static final String TEMP_PHOTO_FILE_NAME = "tmp.png";
    private static final String TEMP_PHOTO_FILE_NAME2 = "tmp2.png";

    private static final int GALLERY_IMAGE = 88;
    private static final String TAG = "vvvv";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_my_photo_theme);
        sp1 = getApplicationContext().getSharedPreferences(MainActivityV.APPLOCK, MODE_PRIVATE);

        // The views must be bound before the listeners below are attached to them.
        bindView();


        // Both temp files are chosen before any gallery or crop result can be handled, because
        // those results write to and read from them.
        createtempImage();
        createtempImage2();






        padphototxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openGallery();
            }
        });
        iconphototxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openGalleryForIcon();
            }
        });


        // Starts the service, then closes the screen, and stores nothing itself. The images were
        // already saved to preferences or to a file when each crop or shape step finished.
        donebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startService();
                Toast.makeText(MyPhotoThemeActivity.this, "Done", Toast.LENGTH_SHORT).show();
                finish();
            }
        });
        upphoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }


    /**
     * Chooses the icon scratch file. It uses the external storage root when that storage is
     * mounted, and otherwise the app's private files directory.
     */
    private void createtempImage2() {

        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            mFileTemp2 = new File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE_NAME2);
        } else {
            mFileTemp2 = new File(getFilesDir(), TEMP_PHOTO_FILE_NAME2);
        }


    }

    /**
     * Opens any app that can pick an image. Its result comes back under GALLERY_IMAGE_FOR_ICON.
     */
    private void openGalleryForIcon() {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");
        startActivityForResult(photoPickerIntent, GALLERY_IMAGE_FOR_ICON);
    }


    /**
     * Same choice as createtempImage2, but for the pad scratch file.
     */
    private void createtempImage() {


        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            mFileTemp = new File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE_NAME);
        } else {
            mFileTemp = new File(getFilesDir(), TEMP_PHOTO_FILE_NAME);
        }


    }


    private void openGallery() {

        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");
        startActivityForResult(photoPickerIntent, GALLERY_IMAGE);

    }


    private void bindView() {
        upphoto = findViewById(R.id.upphoto);
        donebtn = findViewById(R.id.donebtn);

        padphototxt = findViewById(R.id.txtphotopad);
        iconphototxt = findViewById(R.id.txtphotoicon);

        padimage = findViewById(R.id.padimage);
        imageicon = findViewById(R.id.imageicon);

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The switch only handles successful results, so a cancelled pick or crop just leaves the
        // current images as they are.
        if (resultCode == Activity.RESULT_OK) {

            switch (requestCode) {
                case GALLERY_IMAGE_FOR_ICON:

                    try {
                        // The picked content URI is copied into the temp file so the crop screen
                        // gets a plain file path. try-with-resources closes both streams before
                        // cropping starts.
                        try (InputStream inputStream = getContentResolver().openInputStream(data.getData());
                             FileOutputStream fileOutputStream = new FileOutputStream(mFileTemp2)) {
                            copyStream(inputStream, fileOutputStream);
                        }
                        startCropImage2();

                    } catch (Exception e) {
                        Log.i(TAG, "onActivityResult: " + e);
                    }
                    break;
                case REQUEST_CODE_CROP_IMAGE_FOR_ICON:
                    // The extra only serves as a presence check. The bitmap is then decoded from
                    // mFileTemp2, the same path that was handed to the crop screen.
                    String filePath2 = data.getStringExtra("image-path");
                    if (filePath2 == null) {
                        return;
                    }

                    SelectedBitmap2 = BitmapFactory.decodeFile(mFileTemp2.getPath());

                    // The icon goes through one more step. The shape screen's answer is handled
                    // below, outside the RESULT_OK check.
                    Intent selectShapeIntent = new Intent(MyPhotoThemeActivity.this, SelectShapeActivity.class);
                    startActivityForResult(selectShapeIntent, SELECT_SHAPE_ACTIVITY);
                    break;

                case SELECT_SHAPE_ACTIVITY:
                    Toast.makeText(this, "yyyyyyy..", Toast.LENGTH_SHORT).show();

                    break;
                case GALLERY_IMAGE:
                    try {
                        try (InputStream inputStream = getContentResolver().openInputStream(data.getData());
                             FileOutputStream fileOutputStream = new FileOutputStream(mFileTemp)) {
                            copyStream(inputStream, fileOutputStream);
                        }
                        startCropImage();
                    } catch (Exception e) {
                        Log.i(TAG, "onActivityResult: " + e);
                    }

                    break;

                case REQUEST_CODE_CROP_IMAGE:
                    // As with the icon, a missing "image-path" extra stops processing. Otherwise
                    // the temp file passed to the crop screen is decoded.
                    String filePath = data.getStringExtra("image-path");
                    if (filePath == null) {
                        return;
                    }
                    SelectedBitmap = BitmapFactory.decodeFile(mFileTemp.getPath());

                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // The bitmap is stored as JPEG at quality 100 and then Base64-encoded into
                    // preferences under "image_data_pad". onResume decodes this same key with
                    // Base64.DEFAULT as well.
                    SelectedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                    byte[] b = baos.toByteArray();
                    String encodedImage = Base64.encodeToString(b, Base64.DEFAULT);
                    Log.e("encodedImage", encodedImage);
                    //Saving image data into preferences
                    SharedPreferences.Editor edit = sp1.edit();
                    edit.putString("image_data_pad", encodedImage);
                    Log.e("imagedata", encodedImage);
                    edit.apply();

                    // apply() updates the in-memory preferences at once, so this read already
                    // returns the string that was just stored.
                    String previouslyEncodedImage = sp1.getString("image_data_pad", "");
                    Log.e("previos", previouslyEncodedImage);

                    if (!previouslyEncodedImage.equalsIgnoreCase("")) {
                        byte[] bb = Base64.decode(previouslyEncodedImage, Base64.DEFAULT);
                        Bitmap bitmap = BitmapFactory.decodeByteArray(bb, 0, bb.length);
                        Drawable dr = new BitmapDrawable(getResources(), bitmap);

                        // "type_pad" is set to "from_photo" only when an encoded image exists.
                        // That way onResume reads "image_data_pad" rather than falling back to the
                        // default drawable.
                        editor = sp1.edit();
                        editor.putString("type_pad", "from_photo");
                        editor.apply();


                        // setBackground exists from API 16 (JELLY_BEAN). Older versions use the
                        // deprecated setBackgroundDrawable, and the same check is repeated
                        // wherever a background is set.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            padimage.setBackground(dr);
                        } else {
                            padimage.setBackgroundDrawable(dr);
                        }
                    }

                    break;

            }
        }

        // This is checked for every result code, not just RESULT_OK, so returning from the shape
        // screen in any way reaches it. "done_clicked" decides whether the saved file is used.
        if (requestCode == SELECT_SHAPE_ACTIVITY) {

            String done_checked = sp1.getString("done_clicked", "false");

            if (done_checked.equals("true")) {
                // Loads the image named images/myImage.png through ImageSaver and marks the icon
                // as coming from a photo.
                Bitmap bitmap = new ImageSaver(this)
                        .setFileName("myImage.png")
                        .setDirectoryName("images")
                        .load();
                Drawable dr = new BitmapDrawable(getResources(), bitmap);

                editor = sp1.edit();
                editor.putString("type_icon", "from_photo");
                editor.apply();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    imageicon.setBackground(dr);
                } else {
                    imageicon.setBackgroundDrawable(dr);
                }
            } else {
                // Only the view changes here, and "type_icon" keeps whatever value it already had
                // for the next onResume.
                imageicon.setBackgroundResource(R.drawable.image);
            }
        }

    }

    /**
     * Opens CropImage on the icon scratch file with scaling enabled and aspect values of 0. Its
     * result returns under REQUEST_CODE_CROP_IMAGE_FOR_ICON.
     */
    private void startCropImage2() {
        Intent intent = new Intent(this, CropImage.class);
        intent.putExtra("image-path", mFileTemp2.getPath());
        intent.putExtra("scale", true);
        intent.putExtra("aspectX", 0);
        intent.putExtra("aspectY", 0);


        startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE_FOR_ICON);
    }

    /**
     * Same as startCropImage2, but for the pad file and REQUEST_CODE_CROP_IMAGE.
     */
    private void startCropImage() {

        Intent intent = new Intent(this, CropImage.class);
        intent.putExtra("image-path", mFileTemp.getPath());
        intent.putExtra("scale", true);
        intent.putExtra("aspectX", 0);
        intent.putExtra("aspectY", 0);


        startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
    }

    /**
     * Copies until read returns -1, writing only the bytes actually read. A 2500-byte stream read
     * in full chunks writes 1024, 1024, then 452 bytes. Neither stream is closed here, so that is
     * left to the caller.
     */
    public static void copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }


    /**
     * The Intent overload resolves to Context.startService. The action tells EasyTouchService to
     * start in the foreground.
     */
    public void startService() {
        Intent startIntent = new Intent(MyPhotoThemeActivity.this, EasyTouchService.class);
        startIntent.setAction(EasyTouchService.ACTION_START_FOREGROUND);
        startService(startIntent);
    }


    @Override
    protected void onResume() {
        super.onResume();

        // When "type_pad" was never set, the default "from_bydefault" shows the built-in drawable.
        // Any other value restores the Base64 image, and an empty stored string leaves the
        // background untouched.
        String type1 = sp1.getString("type_pad", "from_bydefault");
        Log.i(TAG, "onResume: "+type1);
        if (type1.equals("from_bydefault")) {
            Log.i(TAG, "onResume: default");
            padimage.setBackgroundResource(R.drawable.image);
        } else {
            Log.i(TAG, "onResume: photo");
            String previouslyEncodedImage = sp1.getString("image_data_pad", "");
            Log.e("previos", previouslyEncodedImage);

            if (!previouslyEncodedImage.equalsIgnoreCase("")) {
                byte[] bb = Base64.decode(previouslyEncodedImage, Base64.DEFAULT);
                Bitmap bitmap = BitmapFactory.decodeByteArray(bb, 0, bb.length);
                Drawable dr = new BitmapDrawable(getResources(), bitmap);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    padimage.setBackground(dr);
                } else {
                    padimage.setBackgroundDrawable(dr);
                }
            }
        }


        // The icon uses the same flag scheme. Any value other than "from_bydefault" loads the file
        // that the shape step saved.
        String type2 = sp1.getString("type_icon", "from_bydefault");
        if (type2.equals("from_bydefault")) {
            imageicon.setBackgroundResource(R.drawable.image);
        } else {
            Bitmap bitmap = new ImageSaver(this)
                    .setFileName("myImage.png")
                    .setDirectoryName("images")
                    .load();
            Drawable dr = new BitmapDrawable(getResources(), bitmap);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                imageicon.setBackground(dr);
            } else {
                imageicon.setBackgroundDrawable(dr);
            }

        }
    }

    /**
     * Returns false when there is no active network, since getActiveNetworkInfo gives null, and
     * also when the network is neither connected nor connecting.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }


}
