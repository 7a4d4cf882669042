/*
 * Robolectric tests that drive EasyTouchService through the intent ShowIconActivity sends and
 * inspect the overlay windows through the shadow WindowManager. Preferences and the saved icon
 * file choose what each window shows, and the tests read the centre pixel of each ImageView's
 * bitmap to tell which image it got.
 */
package oblevo.easytouchv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import oblevo.easytouchv.ImageSave.ImageSaver;
import oblevo.easytouchv.activity.MainActivityV;
import oblevo.easytouchv.activity.ShowIconActivity;
import oblevo.easytouchv.service.EasyTouchService;

/**
 * Native graphics mode, so bitmaps hold real pixels that compress, decode and getPixel act on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EasyTouchServiceTest {
    private static final int DEFAULT_IMAGE = 0xFF00897B;
    private ServiceController<EasyTouchService> controller;

    @Before
    public void grantOverlay() {
        // The service only adds views when overlays are allowed, so every test starts with the
        // permission granted.
        ShadowSettings.setCanDrawOverlays(true);
    }

    /** Starts the service with the intent that ShowIconActivity sends. */
    private List<View> start() {
        ShowIconActivity show = Robolectric.buildActivity(ShowIconActivity.class).create().get();
        Intent intent = shadowOf(show).getNextStartedService();
        // The controller is reused, so a second call sends a new start to the same service, which
        // must not add a second button.
        if (controller == null) {
            controller = Robolectric.buildService(EasyTouchService.class, intent).create();
        }
        controller.withIntent(intent).startCommand(0, 1);
        return views();
    }

    private List<View> views() {
        return ((ShadowWindowManagerImpl) Shadow.extract(controller.get().getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    private static int centre(View view) {
        // Reads the middle pixel of the drawable's bitmap; the cast throws if the view shows a
        // drawable that is not a BitmapDrawable.
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private static Bitmap filled(int colour) {
        Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        return bitmap;
    }

    @Test
    public void showsTheChosenIconAndTogglesThePad() {
        Context context = RuntimeEnvironment.getApplication();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // JPEG is lossy, so the pad check below accepts near-red instead of an exact colour.
        filled(Color.RED).compress(Bitmap.CompressFormat.JPEG, 100, jpeg);
        // Saved under the same name and directory that the service reads for the icon.
        new ImageSaver(context).setFileName("myImage.png").setDirectoryName("images").save(filled(Color.GREEN));
        context.getSharedPreferences(MainActivityV.APPLOCK, 0).edit()
                .putString("type_pad", "from_photo")
                .putString("image_data_pad", Base64.encodeToString(jpeg.toByteArray(), Base64.DEFAULT))
                .putString("type_icon", "from_photo").apply();

        assertEquals(1, start().size());
        assertNotNull(shadowOf(controller.get()).getLastForegroundNotification());
        View button = views().get(0);
        assertEquals(Color.GREEN, centre(button));

        button.performClick();
        // A click adds the pad as the second window, and a second click removes it.
        assertEquals(2, views().size());
        int pad = centre(views().get(1));
        assertTrue(Color.red(pad) > 240 && Color.green(pad) < 16);
        button.performClick();
        assertEquals(1, views().size());

        // A restart reuses the existing button, and destroy removes every window.
        assertEquals(1, start().size());
        controller.destroy();
        assertEquals(0, views().size());
    }

    @Test
    public void padShowsTheChosenTheme() {
        RuntimeEnvironment.getApplication().getSharedPreferences(MainActivityV.APPLOCK, 0).edit()
                .putString("type_pad", "from_theme").putInt("theme_pad", R.drawable.theme3).apply();
        start().get(0).performClick();
        // The expected value is the centre pixel of the theme3 drawable.
        assertEquals(0xFF3F51B5, centre(views().get(1)));
    }

    @Test
    public void withNothingChosenBothShowTheDefaultImage() {
        View button = start().get(0);
        // With no preferences set, button and pad both fall back to R.drawable.image, whose centre
        // pixel is DEFAULT_IMAGE.
        assertEquals(DEFAULT_IMAGE, centre(button));
        button.performClick();
        assertEquals(DEFAULT_IMAGE, centre(views().get(1)));
    }
}
