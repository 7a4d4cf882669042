/*
 * Robolectric tests for the home screen, MainActivityV, each starting from a fresh instance built
 * by openHome with overlay permission granted. A test clicks a view, taps a theme in the grid or
 * presses back, then checks the intent the shadow recorded as the next started activity or
 * service. The theme test also follows the started intent into ShowIconActivity to check that the
 * touch service is launched. Stored choices are read from the SharedPreferences named by
 * MainActivityV.APPLOCK.
 */
package oblevo.easytouchv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.widget.GridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;

import oblevo.easytouchv.acti.ExitActivity;
import oblevo.easytouchv.acti.SplashActivity;
import oblevo.easytouchv.activity.MainActivityV;
import oblevo.easytouchv.activity.MyPhotoThemeActivity;
import oblevo.easytouchv.activity.ShowIconActivity;
import oblevo.easytouchv.service.EasyTouchService;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private MainActivityV home;

    @Before
    public void openHome() {
        // Permission is granted before the activity is built, so the start button goes to
        // ShowIconActivity; the permission test revokes it afterwards, which shows the check runs
        // at click time rather than at creation.
        ShadowSettings.setCanDrawOverlays(true);
        home = Robolectric.buildActivity(MainActivityV.class).setup().get();
    }

    private Intent next() {
        // Each call pops the oldest recorded start, so successive calls in one test see starts in
        // the order they happened; it returns null once none remain.
        return shadowOf(home).getNextStartedActivity();
    }

    private void tapTheme(int position) {
        GridView grid = home.findViewById(R.id.gvthemes);
        // The item view comes from the grid's own adapter, and the click goes through the grid's
        // item-click listener with the position also passed as the row id.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    @Test
    public void launchThroughSplashReachesHome() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(MainActivityV.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void buttonsOpenWhatTheyName() {
        home.findViewById(R.id.btnstart).performClick();
        assertEquals(ShowIconActivity.class.getName(), next().getComponent().getClassName());
        home.findViewById(R.id.btnphototheme).performClick();
        assertEquals(MyPhotoThemeActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void themeTapStoresThemeAndStartsTheTouch() {
        SharedPreferences sp = home.getSharedPreferences(MainActivityV.APPLOCK, 0);
        // Photo values are seeded first so the test can show that a theme tap switches the type
        // back and drops the stored image data.
        sp.edit().putString("type_pad", "from_photo").putString("image_data_pad", "abc").apply();
        tapTheme(2);
        assertEquals("from_theme", sp.getString("type_pad", ""));
        assertEquals(R.drawable.theme3, sp.getInt("theme_pad", 0));
        assertFalse(sp.contains("image_data_pad"));

        // The intent from the tap is fed into ShowIconActivity, because Robolectric records
        // started activities but does not run them.
        ShowIconActivity show = Robolectric.buildActivity(ShowIconActivity.class, next()).setup().get();
        Intent service = shadowOf(show).getNextStartedService();
        assertEquals(EasyTouchService.class.getName(), service.getComponent().getClassName());
        assertEquals("oblevo.easytouchv.foregroundservice.action.startforeground", service.getAction());
        assertTrue(show.isFinishing());

        // A second tap overwrites theme_pad: position 0 stores theme1, just as position 2 stored
        // theme3.
        tapTheme(0);
        assertEquals(R.drawable.theme1, sp.getInt("theme_pad", 0));
    }

    @Test
    public void withoutOverlayPermissionTheSettingsScreenOpens() {
        ShadowSettings.setCanDrawOverlays(false);
        home.findViewById(R.id.btnstart).performClick();
        Intent intent = next();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, intent.getAction());
        // The settings intent targets this app through a "package:" URI built from its package
        // name.
        assertEquals("package:oblevo.easytouchv", intent.getDataString());
    }

    @Test
    public void backOpensTheExitScreen() {
        home.onBackPressed();
        assertEquals(ExitActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }
}
