/*
 * Robolectric tests of ExitActivity against a local HTTP server that serves the promo list file
 * from the project and counts requests. Each test points Utils.strURLExitHalf at that server and
 * resets the static Utils state, then checks the grids, the kept exit_json, the started intents
 * and the rate prompt. Online tests wait for the screen's two requests before idling the main
 * looper so posted results are applied; offline tests clear the active network and expect no
 * request.
 */
package oblevo.easytouchv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.GridView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import oblevo.easytouchv.acti.ExitActivity;
import oblevo.easytouchv.acti.SplashActivity;
import oblevo.easytouchv.parser.Utils;

@RunWith(RobolectricTestRunner.class)
public class ExitActivityTest {
    private static final String STORE = "https://play.google.com/store/apps/details?id=";
    private static final String TWO_APPS = "{\"data\":[{\"app_name\":\"A\",\"app_image\":\"\",\"app_url\":\"" + STORE + "a\"},"
            + "{\"app_name\":\"B\",\"app_image\":\"\",\"app_url\":\"" + STORE + "b\"}]}";
    private HttpServer server;
    private final AtomicInteger requests = new AtomicInteger();
    private byte[] promoList;
    private SharedPreferences prefs;
    private ExitActivity exit;

    @Before
    public void serveThePromoList() throws Exception {
        // Utils fields are static and survive between tests in one process, so they are reset
        // first.
        Utils.exitAppLists.clear();
        Utils.dialog = true;
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        promoList = Files.readAllBytes(Paths.get("stubs/promo/exit_apps.json"));
        // Port 0 lets the system pick a free port, read back below to build the URL.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, promoList.length);
            exchange.getResponseBody().write(promoList);
            exchange.close();
            // Counted after the body is sent, so a count of two means both responses went out.
            requests.incrementAndGet();
        });
        server.start();
        Utils.strURLExitHalf = "http://localhost:" + server.getAddress().getPort() + "/exit_apps.json";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private void open() {
        exit = Robolectric.buildActivity(ExitActivity.class).setup().get();
    }

    /** Waits for both requests that the screen sends, and for their answers on the main thread. */
    private void awaitRequests() throws InterruptedException {
        // Polls every 20 ms for up to 250 rounds, about 5 s, then stops waiting even if fewer than
        // two requests arrived.
        for (int i = 0; i < 250 && requests.get() < 2; i++) {
            Thread.sleep(20);
        }
        // Gives the worker threads time to parse and post to the main thread; idle then runs what
        // they posted.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private GridView grid(int id) {
        return exit.findViewById(id);
    }

    private static void goOffline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the tests below expect no request to reach the server.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    private Intent next() {
        return shadowOf(exit).getNextStartedActivity();
    }

    @Test
    public void onlineShowsThePromoListInThreeGridsAndOpensAnApp() throws Exception {
        open();
        awaitRequests();
        // The three grids show six, four and three items of the served list.
        assertEquals(6, grid(R.id.gvAppList).getAdapter().getCount());
        assertEquals(4, grid(R.id.gvAppList1).getAdapter().getCount());
        assertEquals(3, grid(R.id.gvAppList2).getAdapter().getCount());
        assertEquals(View.VISIBLE, grid(R.id.gvAppList2).getVisibility());
        // Expanded, each grid lays out all its rows inside the ScrollView.
        assertEquals(6, grid(R.id.gvAppList).getChildCount());
        // The raw response text is kept exactly as decoded from UTF-8.
        assertEquals(new String(promoList, "UTF-8"), prefs.getString("exit_json", ""));

        GridView second = grid(R.id.gvAppList1);
        // Clicking the second item of the middle grid must open that app's store link from the
        // served list.
        second.performItemClick(second.getChildAt(1), 1, 1);
        Intent intent = next();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(STORE + "promo.app08", intent.getDataString());
    }

    @Test
    public void aFailedOrBadResponseKeepsTheKeptList() throws Exception {
        // A body that is not JSON must leave the kept list untouched and set no grid adapter.
        promoList = "<html>not json</html>".getBytes("UTF-8");
        prefs.edit().putString("exit_json", "{\"data\":[]}").apply();
        open();
        awaitRequests();
        assertEquals("{\"data\":[]}", prefs.getString("exit_json", ""));
        assertNull(grid(R.id.gvAppList).getAdapter());
    }

    @Test
    public void offlineShowsTheKeptList() {
        prefs.edit().putString("exit_json", TWO_APPS).apply();
        goOffline();
        open();
        // Offline, the two kept apps fill the first grid only, and no request reaches the server.
        assertEquals(2, grid(R.id.gvAppList).getAdapter().getCount());
        assertEquals(View.GONE, grid(R.id.gvAppList1).getVisibility());
        assertEquals(0, requests.get());
    }

    @Test
    public void offlineWithNothingKeptShowsNoGrid() {
        goOffline();
        open();
        // With no network and nothing kept, the whole apps section is hidden.
        assertEquals(View.GONE, exit.findViewById(R.id.loutApps).getVisibility());
        assertNull(grid(R.id.gvAppList).getAdapter());
    }

    @Test
    public void aConnectivityChangeLoadsTheListAgain() {
        goOffline();
        open();
        // Kept only after opening, so the grid can only come from the reload that the broadcast
        // triggers.
        prefs.edit().putString("exit_json", TWO_APPS).apply();
        exit.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, grid(R.id.gvAppList).getAdapter().getCount());
    }

    @Test
    public void yesClosesNoGoesBackThroughSplashRateOpensTheStore() {
        goOffline();
        open();
        // Rate opens this app's store page, No starts SplashActivity and finishes, and Yes
        // finishes without starting anything.
        exit.findViewById(R.id.btnRate).performClick();
        assertEquals(STORE + "oblevo.easytouchv", next().getDataString());
        exit.findViewById(R.id.btnNo).performClick();
        assertEquals(SplashActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(exit.isFinishing());

        goOffline();
        open();
        exit.findViewById(R.id.btnYes).performClick();
        assertTrue(exit.isFinishing());
        assertNull(next());
    }

    private Dialog ratePromptAfterDelay() {
        goOffline();
        Dialog before = ShadowDialog.getLatestDialog();
        open();
        // The prompt is not shown at once; it appears only after the looper advances three
        // seconds.
        assertSame(before, ShadowDialog.getLatestDialog());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotSame(before, dialog);
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void rateNowOpensTheStoreAndStartsTheRatedCycle() {
        ratePromptAfterDelay().findViewById(R.id.rate).performClick();
        // Rate now opens the market link rather than the web store page that the Rate button uses.
        assertEquals("market://details?id=oblevo.easytouchv", next().getDataString());
        assertEquals(2, prefs.getInt("dialog_count", 0));
        assertTrue(prefs.getBoolean("isRated", false));
    }

    @Test
    public void remindLaterAndNoThanksResetTheCount() {
        Dialog dialog = ratePromptAfterDelay();
        // Set after the prompt shows, so the checks prove the buttons reset these values.
        prefs.edit().putInt("dialog_count", 4).putBoolean("isRated", true).apply();
        dialog.findViewById(R.id.nothanks).performClick();
        assertEquals(1, prefs.getInt("dialog_count", 0));
        assertFalse(prefs.getBoolean("isRated", true));
        assertTrue(Utils.dialog);

        dialog = ratePromptAfterDelay();
        prefs.edit().putInt("dialog_count", 4).putBoolean("isRated", true).apply();
        dialog.findViewById(R.id.remindlater).performClick();
        assertEquals(1, prefs.getInt("dialog_count", 0));
        assertFalse(prefs.getBoolean("isRated", true));
        // Only Remind later clears Utils.dialog; No thanks leaves it true.
        assertFalse(Utils.dialog);
    }

    @Test
    public void ratedVisitsCycleThePromptEveryFifthTime() {
        // Traces the rated cycle: the stored 5 becomes 1 on this visit with no prompt, and the
        // next visit makes it 2 and shows the prompt.
        prefs.edit().putInt("dialog_count", 5).putBoolean("isRated", true).apply();
        goOffline();
        open();
        assertEquals(1, prefs.getInt("dialog_count", 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(ShadowDialog.getLatestDialog());

        open();
        assertEquals(2, prefs.getInt("dialog_count", 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
