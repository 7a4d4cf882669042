/*
 * Lets the user preview the bitmap held in MyPhotoThemeActivity.SelectedBitmap2 inside one of six
 * shape-framed ImageViews and save the chosen preview as a PNG. Each shape button shows its own
 * preview view, hides the other five and records the choice in the static type_of_selected_img.
 * The done button stores "done_clicked" as "true" in the preferences named by
 * MainActivityV.APPLOCK, renders the selected preview through loadBitmapFromView, hands it to
 * ImageSaver and finishes. Back press stores "false" instead. bindview has to run before
 * setDefaultRectImage and the listeners, because both dereference the bound views.
 */
package oblevo.easytouchv.activity;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import oblevo.easytouchv.ImageSave.ImageSaver;
import oblevo.easytouchv.R;

public class SelectShapeActivity extends AppCompatActivity {
    /**
     * Used by makeMaskImage as the alpha source and as the size of its output bitmap.
     */
    Bitmap mask;
    /**
     * Six tappable shape buttons, one per shape choice.
     */
    private ImageView rect,roundrect,circle,star,diamond,heart;
    /**
     * Six preview views, one per shape; after any tap exactly one of them is visible.
     */
    private ImageView imgrect,imgroundrect,imgcircle,imgstar,imgdiamond,imgheart;
    private Bitmap bitmap,drawBitmap;
    private Button btndone;
    private ImageView upselectshape;
    private SharedPreferences.Editor editor;
    /**
     * Static, so the choice outlives this instance; it holds one of six strings that the done
     * handler compares against.
     */
    public static  String type_of_selected_img = "rect";
    private Canvas canvas;
    SharedPreferences sp1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_shape);
        sp1 = getApplicationContext().getSharedPreferences(MainActivityV.APPLOCK, MODE_PRIVATE);
        bindview();
        // Rect is the starting preview; type_of_selected_img is reset to match it on every visit.
        setDefaultRectImage();
        // All six listeners follow the same pattern. The bitmap is re-read on every tap, so the
        // preview reflects whatever SelectedBitmap2 holds at that moment.
        rect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imgrect.setVisibility(View.VISIBLE);
                imgrect.setImageBitmap(MyPhotoThemeActivity.SelectedBitmap2);
                imgroundrect.setVisibility(View.GONE);
                imgcircle.setVisibility(View.GONE);
                imgstar.setVisibility(View.GONE);
                imgdiamond.setVisibility(View.GONE);
                imgheart.setVisibility(View.GONE);
                type_of_selected_img = "rect";
            }
        });
        roundrect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imgrect.setVisibility(View.GONE);
                imgroundrect.setVisibility(View.VISIBLE);
                imgroundrect.setImageBitmap(MyPhotoThemeActivity.SelectedBitmap2);
                imgcircle.setVisibility(View.GONE);
                imgstar.setVisibility(View.GONE);
                imgdiamond.setVisibility(View.GONE);
                imgheart.setVisibility(View.GONE);
                type_of_selected_img = "roundrect";
            }
        });
        circle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imgrect.setVisibility(View.GONE);
                imgroundrect.setVisibility(View.GONE);
                imgcircle.setVisibility(View.VISIBLE);
                imgcircle.setImageBitmap(MyPhotoThemeActivity.SelectedBitmap2);
                imgstar.setVisibility(View.GONE);
                imgdiamond.setVisibility(View.GONE);
                imgheart.setVisibility(View.GONE);
                type_of_selected_img = "circle";
            }
        });
        star.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imgrect.setVisibility(View.GONE);
                imgroundrect.setVisibility(View.GONE);
                imgcircle.setVisibility(View.GONE);
                imgstar.setVisibility(View.VISIBLE);
                imgstar.setImageBitmap(MyPhotoThemeActivity.SelectedBitmap2);
                imgdiamond.setVisibility(View.GONE);
                imgheart.setVisibility(View.GONE);
                type_of_selected_img = "star";
            }
        });
        diamond.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imgrect.setVisibility(View.GONE);
                imgroundrect.setVisibility(View.GONE);
                imgcircle.setVisibility(View.GONE);
                imgstar.setVisibility(View.GONE);
                imgdiamond.setVisibility(View.VISIBLE);
                imgdiamond.setImageBitmap(MyPhotoThemeActivity.SelectedBitmap2);
                imgheart.setVisibility(View.GONE);
                type_of_selected_img = "diamond";
            }
        });
        heart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imgrect.setVisibility(View.GONE);
                imgroundrect.setVisibility(View.GONE);
                imgcircle.setVisibility(View.GONE);
                imgstar.setVisibility(View.GONE);
                imgdiamond.setVisibility(View.GONE);
                imgheart.setVisibility(View.VISIBLE);
                imgheart.setImageBitmap(MyPhotoThemeActivity.SelectedBitmap2);
                type_of_selected_img = "heart";
            }
        });
        btndone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // apply updates the in-memory preferences at once and writes to disk in the
                // background, so readers see "true" before this activity finishes.
                editor = sp1.edit();
                editor.putString("done_clicked", "true");  // value to store
                editor.apply();
                // Picks the preview view that matches the stored choice. Every branch passes the
                // same file name and directory. If the string matches none of the six, nothing is
                // saved but the activity still finishes.
                if (type_of_selected_img.equals("rect")) {
                    // The saved image is the rendered view, so it carries whatever shape framing
                    // that view draws rather than the raw SelectedBitmap2.
                    bitmap = loadBitmapFromView(imgrect);
                    new ImageSaver(SelectShapeActivity.this).setFileName("myImage.png").setDirectoryName("images")
                            .save(bitmap);
                } else if (type_of_selected_img.equals("roundrect")) {
                    bitmap = loadBitmapFromView(imgroundrect);
                    new ImageSaver(SelectShapeActivity.this).setFileName("myImage.png").setDirectoryName("images")
                            .save(bitmap);
                } else if (type_of_selected_img.equals("circle")) {
                    bitmap = loadBitmapFromView(imgcircle);
                    new ImageSaver(SelectShapeActivity.this).setFileName("myImage.png").setDirectoryName("images")
                            .save(bitmap);
                } else if (type_of_selected_img.equals("star")) {
                    bitmap = loadBitmapFromView(imgstar);
                    new ImageSaver(SelectShapeActivity.this).setFileName("myImage.png").setDirectoryName("images")
                            .save(bitmap);
                } else if (type_of_selected_img.equals("diamond")) {
                    bitmap = loadBitmapFromView(imgdiamond);
                    new ImageSaver(SelectShapeActivity.this).setFileName("myImage.png").setDirectoryName("images")
                            .save(bitmap);
                } else if (type_of_selected_img.equals("heart")) {
                    bitmap = loadBitmapFromView(imgheart);
                    new ImageSaver(SelectShapeActivity.this).setFileName("myImage.png").setDirectoryName("images")
                            .save(bitmap);
                }
                finish();
            }
        });
        upselectshape.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves "done_clicked" untouched, unlike onBackPressed.
                finish();
            }
        });

    }
    /**
     * Joins name and extension, so ("icon", "png") becomes "icon.png" in the app's private files
     * directory. The data is always PNG whatever the extension, and PNG ignores the quality value.
     * Exceptions are printed and swallowed.
     */
    public void saveImage(Context context, Bitmap image,String name, String extension){
        name = name + "." + extension;
        try
        {
            FileOutputStream out = context.openFileOutput(name, MODE_PRIVATE);
            image.compress(Bitmap.CompressFormat.PNG,90,out);
            out.close();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Sets only the image; visibility of the preview views is left as the layout defines it.
     */
    private void setDefaultRectImage()
    {
        type_of_selected_img = "rect";
        imgrect.setImageBitmap(MyPhotoThemeActivity.SelectedBitmap2);
    }

    private void bindview() {
        btndone = findViewById(R.id.btndone);
        upselectshape = findViewById(R.id.upselectshape);
        rect = findViewById(R.id.rect);
        roundrect = findViewById(R.id.roundrect);
        circle = findViewById(R.id.circle);
        star = findViewById(R.id.star);
        diamond = findViewById(R.id.diamond);
        heart = findViewById(R.id.heart);
        imgrect = findViewById(R.id.imgrect);
        imgroundrect = findViewById(R.id.imgroundrect);
        imgcircle = findViewById(R.id.imgcircle);
        imgstar = findViewById(R.id.imgstar);
        imgdiamond = findViewById(R.id.imgdiamond);
        imgheart = findViewById(R.id.imgheart);
    }
    /**
     * getDir creates the "imageDir" directory on demand inside the app's private storage. The
     * method writes Image.png there and returns the directory path, not the file path.
     */
    private String saveToInternalStorage(Bitmap bitmapImage) throws IOException {
        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
        File mypath = new File(directory,"Image.png");

        FileOutputStream fos = null;
        try {

            // A compress failure is printed, not rethrown; the stream is still closed in finally.
            fos = new FileOutputStream(mypath);
            // Use the compress method on the BitMap object to write image to the OutputStream
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            fos.close();
        }
        return directory.getAbsolutePath();
    }
    /**
     * Writes Image.png into an "xx" folder under the external storage root, creating the folder if
     * needed. Any existing file is deleted first. Errors are printed and swallowed.
     */
    private void SaveImage(Bitmap finalBitmap) {

        String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(root + "/xx");
        myDir.mkdirs();
        String fname = "Image"+".png";
        File file = new File (myDir, fname);
        if (file.exists ())
            file.delete ();

        try {
            OutputStream out = new FileOutputStream(file);
            finalBitmap.compress(Bitmap.CompressFormat.PNG, 90, out);

            out.flush();
            out.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * The output takes the mask's size. src is drawn at the origin, then the mask is drawn with
     * DST_IN, which keeps destination pixels only where the mask is opaque and scales them by the
     * mask alpha. src pixels outside the mask become transparent, and any part of src beyond the
     * mask's bounds is clipped.
     */
    private Bitmap makeMaskImage(ImageView img, Bitmap src) {
        // String concatenation appends "1.0" to the number, so a width of 200 logs as "2001.0".
        Log.d("width ",src.getWidth() + "1.0");
        Log.d("height ", src.getHeight() + "1.0");

        Bitmap result =
                Bitmap.createBitmap(
                        mask.getWidth(),
                        mask.getHeight(),
                        Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        mCanvas.drawBitmap(src, 0, 0, null);
        mCanvas.drawBitmap(mask, 0, 0, paint);
        paint.setXfermode(null);
        // The result is shown in the given view as well as returned.
        img.setImageBitmap(result);
        return result;
    }
    // Renders the view into a new bitmap, measuring and laying it out first if it has no height yet
    private Bitmap loadBitmapFromView(ImageView v) {
        // With UNSPECIFIED specs the view reports its desired size, for example an ImageView
        // wrapping a 300x200 bitmap, plus padding. If either measured dimension comes out 0,
        // Bitmap.createBitmap throws IllegalArgumentException.
        if (v.getMeasuredHeight() <= 0) {
            v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            // drawBitmap and canvas are fields that every call overwrites.
            drawBitmap = Bitmap.createBitmap(v.getMeasuredWidth() , v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            canvas = new Canvas(drawBitmap);
            v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
            v.draw(canvas);
            return drawBitmap;
        } else {
            // Once the view is already measured, its current on-screen size is used, and re-laying
            // it out at its own bounds keeps its position.
            drawBitmap = Bitmap.createBitmap(v.getWidth() , v.getHeight(), Bitmap.Config.ARGB_8888);
            canvas = new Canvas(drawBitmap);
            v.layout(v.getLeft(), v.getTop() , v.getRight() , v.getBottom());
            v.draw(canvas);
            return drawBitmap;
        }

    }

    /**
     * The drawing cache is copied into a new bitmap so that disabling the cache afterwards does
     * not affect the returned image.
     */
    private Bitmap getMainFrameBitmap(View view) {
        view.setDrawingCacheEnabled(true);
        Bitmap bmp = Bitmap.createBitmap(view.getDrawingCache());
        // Bitmap.setConfig exists only from KitKat on, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            bmp.setConfig(Bitmap.Config.ARGB_8888);
        }
        view.setDrawingCacheEnabled(false);
        return bmp;
    }
    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity, but the preference write below still runs,
        // since finish does not stop this method.
        super.onBackPressed();
        editor = sp1.edit();
        editor.putString("done_clicked", "false");  // value to store
        editor.apply();
    }
}
