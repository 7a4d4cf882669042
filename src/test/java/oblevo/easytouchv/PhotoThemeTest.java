/*
 * Robolectric tests for the photo theme screen, the crop screen and the shape picker, run in
 * native graphics mode so that bitmaps are really encoded, decoded and drawn. A gallery pick is
 * simulated by registering a generated PNG under a content URI and delivering that URI as the pick
 * result. Robolectric only records the activities that MyPhotoThemeActivity starts, so the helpers
 * build CropImage and SelectShapeActivity from the recorded requests, press their buttons, and
 * pass each outcome back through receiveResult. Results are checked in three places: the stored
 * preferences, the bitmap behind a view's background, and the icon file that ImageSaver loads from
 * the "images" directory.
 */
package oblevo.easytouchv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import oblevo.easytouchv.CropImage.CropImage;
import oblevo.easytouchv.ImageSave.ImageSaver;
import oblevo.easytouchv.activity.MainActivityV;
import oblevo.easytouchv.activity.MyPhotoThemeActivity;
import oblevo.easytouchv.activity.SelectShapeActivity;
import oblevo.easytouchv.service.EasyTouchService;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoThemeTest {
    /**
     * The colour the icon view shows before any photo is applied, as the cancelled-shape test
     * asserts.
     */
    private static final int DEFAULT_IMAGE = 0xFF00897B;
    private MyPhotoThemeActivity photo;
    private SharedPreferences sp;

    @Before
    public void openPhotoTheme() {
        photo = Robolectric.buildActivity(MyPhotoThemeActivity.class).setup().get();
        sp = photo.getSharedPreferences(MainActivityV.APPLOCK, 0);
    }

    /** A PNG whose left half is one colour and right half another. */
    private static byte[] png(int left, int right) {
        // The bitmap is 120x60; setPixels with stride 60 writes a 60x60 block at x=60, so pixel
        // (0,0) has the left colour and pixel (60,30) the right.
        Bitmap bitmap = Bitmap.createBitmap(120, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(left);
        bitmap.setPixels(solid(right, 60 * 60), 0, 60, 60, 0, 60, 60);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static int[] solid(int colour, int n) {
        int[] pixels = new int[n];
        java.util.Arrays.fill(pixels, colour);
        return pixels;
    }

    private static int pixel(Bitmap bitmap, boolean corner) {
        // On the 120x60 test image the centre is (60,30), which lies in the right half; with
        // corner false this reads the right-hand colour.
        return corner ? bitmap.getPixel(0, 0) : bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** The pad photo is kept as JPEG, which may move a channel by a step or two. */
    private static void assertNear(int expected, int actual) {
        for (int shift = 0; shift < 32; shift += 8) {
            // All four 8-bit channels, alpha included, are compared with a tolerance of 4:
            // expected 0xFFFF0000 against 0xFFFC0102 differs by 3, 1 and 2 and passes.
            assertTrue(Math.abs((expected >>> shift & 0xFF) - (actual >>> shift & 0xFF)) <= 4);
        }
    }

    private static int shown(View view) {
        // Assumes the background is a BitmapDrawable; any other drawable makes the cast throw and
        // the test fail.
        return pixel(((BitmapDrawable) view.getBackground()).getBitmap(), false);
    }

    /** Taps a photo row, answers the gallery with a PNG of one colour, and returns the crop request. */
    private Intent pickPhoto(int rowId, int colour) {
        photo.findViewById(rowId).performClick();
        // The pick intent is kept because receiveResult matches it to the request code the
        // activity used.
        Intent pick = shadowOf(photo).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri uri = Uri.parse("content://media/picked/" + colour);
        // The colour is put into the URI so each pick has its own address; the resolver hands back
        // this stream when the activity opens the URI.
        shadowOf(photo.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png(colour, colour)));
        shadowOf(photo).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        // Once it handles the pick, the activity starts the crop for result, and that request is
        // what this helper returns.
        return shadowOf(photo).getNextStartedActivityForResult().intent;
    }

    /** Runs the crop screen on the request, presses Save and hands its result back. */
    private void saveCrop(Intent request) {
        assertEquals(CropImage.class.getName(), request.getComponent().getClassName());
        CropImage crop = Robolectric.buildActivity(CropImage.class, request).setup().get();
        crop.findViewById(R.id.save).performClick();
        ShadowActivity result = shadowOf(crop);
        // The crop's own result code and intent are delivered under the original request, as the
        // system would do.
        shadowOf(photo).receiveResult(request, result.getResultCode(), result.getResultIntent());
    }

    private Bitmap chooseShape(Intent request, int shapeId) {
        SelectShapeActivity shapes = Robolectric.buildActivity(SelectShapeActivity.class, request).setup().get();
        // A shapeId of 0 keeps whatever shape the screen starts on; idling the main looper runs
        // any work the shape click posted before Done.
        if (shapeId != 0) {
            shapes.findViewById(shapeId).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        shapes.findViewById(R.id.btndone).performClick();
        // No result data is passed; the shaped icon is read back from the file that ImageSaver
        // loads.
        shadowOf(photo).receiveResult(request, Activity.RESULT_OK, null);
        return new ImageSaver(photo).setFileName("myImage.png").setDirectoryName("images").load();
    }

    @Test
    public void padPhotoIsCroppedStoredAndShown() {
        saveCrop(pickPhoto(R.id.txtphotopad, Color.RED));
        assertEquals("from_photo", sp.getString("type_pad", ""));
        assertNear(Color.RED, shown(photo.findViewById(R.id.padimage)));

        // A freshly built activity still shows red, so the pad photo is restored from storage
        // rather than held in memory.
        photo = Robolectric.buildActivity(MyPhotoThemeActivity.class).setup().get();
        assertNear(Color.RED, shown(photo.findViewById(R.id.padimage)));
    }

    @Test
    public void iconPhotoIsCroppedShapedAndShown() {
        saveCrop(pickPhoto(R.id.txtphotoicon, Color.BLUE));
        // Unlike the pad photo, a cropped icon photo goes on to shape selection.
        Intent request = shadowOf(photo).getNextStartedActivityForResult().intent;
        assertEquals(SelectShapeActivity.class.getName(), request.getComponent().getClassName());

        Bitmap circle = chooseShape(request, R.id.circle);
        // The icon is stored as PNG, so exact colours are expected: the circle clears the corner
        // to alpha 0 and keeps the centre blue.
        assertEquals(0, Color.alpha(pixel(circle, true)));
        assertEquals(Color.BLUE, pixel(circle, false));
        assertEquals("from_photo", sp.getString("type_icon", ""));
        assertEquals(Color.BLUE, shown(photo.findViewById(R.id.imageicon)));

        // A second visit starts on the rect again, whose corner stays.
        Bitmap rect = chooseShape(request, 0);
        assertEquals(Color.BLUE, pixel(rect, true));
    }

    @Test
    public void backFromTheShapesKeepsTheDefaultIcon() {
        saveCrop(pickPhoto(R.id.txtphotoicon, Color.BLUE));
        Intent request = shadowOf(photo).getNextStartedActivityForResult().intent;
        SelectShapeActivity shapes = Robolectric.buildActivity(SelectShapeActivity.class, request).setup().get();
        shapes.onBackPressed();
        // Back is delivered as RESULT_CANCELED, so the icon keeps its default colour and no
        // type_icon entry is written.
        shadowOf(photo).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertEquals(DEFAULT_IMAGE, shown(photo.findViewById(R.id.imageicon)));
        assertFalse(sp.contains("type_icon"));
    }

    @Test
    public void aCancelledPickChangesNothing() {
        photo.findViewById(R.id.txtphotopad).performClick();
        shadowOf(photo).receiveResult(shadowOf(photo).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // No crop request follows a cancelled pick.
        assertNull(shadowOf(photo).getNextStartedActivityForResult());
        assertFalse(sp.contains("type_pad"));
    }

    @Test
    public void doneStartsTheTouch() {
        photo.findViewById(R.id.donebtn).performClick();
        Intent service = shadowOf(photo).getNextStartedService();
        assertEquals(EasyTouchService.class.getName(), service.getComponent().getClassName());
        assertEquals(EasyTouchService.ACTION_START_FOREGROUND, service.getAction());
        assertTrue(photo.isFinishing());
    }

    private static void drag(View view, float fromX, float toX, float y) {
        long now = SystemClock.uptimeMillis();
        // All three events share one down time, so the view handles them as a single gesture.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, toX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, toX, y, 0));
    }

    @Test
    public void cropSavesTheDraggedRectangleInPlaceAndCancelKeepsTheFile() throws Exception {
        File file = new File(photo.getFilesDir(), "crop.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(png(Color.RED, Color.BLUE));
        }
        Intent request = new Intent(photo, CropImage.class).putExtra("image-path", file.getPath());
        CropImage crop = Robolectric.buildActivity(CropImage.class, request).setup().get();
        // Idling lets pending layout run, so the crop view has a real size before coordinates are
        // computed from it.
        shadowOf(Looper.getMainLooper()).idle();
        View view = crop.findViewById(R.id.cropimage);
        // The test assumes the image is scaled to fit the view and centred across it: for a
        // 600x400 view, scale is min(5, 6.67) = 5, the image is drawn 600x300, and left is 0.
        float scale = Math.min(view.getWidth() / 120f, view.getHeight() / 60f);
        float left = (view.getWidth() - 120 * scale) / 2;
        float y = view.getHeight() / 2f;
        // The right edge in to the middle, then the rectangle as far right as the image allows.
        drag(view, left + 120 * scale, left + 60 * scale, y);
        // The drag starts at image x 30, inside the 0–60 rectangle, and ends past the right edge,
        // so the rectangle is held against it at 60–120, the blue half.
        drag(view, left + 30 * scale, left + 200 * scale, y);
        crop.findViewById(R.id.save).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        // The result names the same path, because the crop overwrites the input file in place.
        assertEquals(file.getPath(), shadowOf(crop).getResultIntent().getStringExtra("image-path"));
        Bitmap saved = BitmapFactory.decodeFile(file.getPath());
        assertEquals(60, saved.getWidth());
        assertEquals(Color.BLUE, pixel(saved, true));

        crop = Robolectric.buildActivity(CropImage.class, request).setup().get();
        crop.findViewById(R.id.discard).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
        // Discard returns RESULT_CANCELED and leaves the earlier 60-pixel-wide crop on disk
        // unchanged.
        assertEquals(60, BitmapFactory.decodeFile(file.getPath()).getWidth());
    }
}
