/*
 * Opens MoreAppActivity from MainActivityNew's menu and checks what it shows for what a local HTTP
 * server returns. serve() hands out files from stubs/sponsor-ads or a replacement list, and
 * await() polls with the main looper idled until the loaded result shows. One test checks the two
 * grid items, the icon replacing the placeholder, and the store link a click opens. The other
 * checks that an empty list and a stopped server both show no_app_found.
 */
package common.Moreapp.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.velteno.callernameannouncer.pro.MainActivityNew;
import com.velteno.callernameannouncer.pro.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MoreAppActivityTest {

    private HttpServer server;

    /**
     * Serves stubs/sponsor-ads at the sponsor-ads address; list, where given, replaces its JSON.
     */
    private void serve(String list) throws Exception {
        // Binds a fixed local port, so a second serve without stop first would fail with the
        // address in use.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8765), 0);
        server.createContext("/", ex -> {
            // The request path minus its leading slash is the file name, e.g. "/icon.png" reads
            // stubs/sponsor-ads/icon.png relative to the working directory.
            String name = ex.getRequestURI().getPath().substring(1);
            byte[] body = list != null && name.equals("sponsor_ads.json")
                    ? list.getBytes() : Files.readAllBytes(Paths.get("stubs/sponsor-ads", name));
            // The length is sent as the body's exact size, e.g. 2 for "[]"; a missing file makes
            // readAllBytes throw before any headers go out.
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
    }

    @After
    public void stop() {
        // The null check and reset let stop run twice, once inside a test and again after it.
        if (server != null) {
            server.stop(0);
        }
        server = null;
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Gives up after ten seconds, sleeping 20 ms between checks and idling the main looper
        // each pass so posted results reach the views.
        for (long end = System.currentTimeMillis() + 10_000; !done.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static MoreAppActivity open() {
        MainActivityNew main = Robolectric.buildActivity(MainActivityNew.class).setup().get();
        // Reaches the screen through the menu so the intent it is started with is the app's own.
        shadowOf(main).clickMenuItem(R.id.more_appz);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(MoreAppActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(MoreAppActivity.class, next).setup().get();
    }

    /**
     * Joins the item's title and category as "title/category" for one-line comparisons.
     */
    private static String texts(View item) {
        return ((TextView) item.findViewById(R.id.grid_item_title)).getText() + "/"
                + ((TextView) item.findViewById(R.id.grid_item_cateogry)).getText();
    }

    @Test
    public void moreAppsShowsTheSponsorAppsAndOpensTheirLinks() throws Exception {
        serve(null);
        MoreAppActivity a = open();
        RecyclerView grid = a.findViewById(R.id.recycler_view);
        await(() -> grid.getChildCount() == 2);
        assertEquals("Sample Notes/Productivity", texts(grid.getChildAt(0)));
        assertEquals("Sample Weather/Weather", texts(grid.getChildAt(1)));
        // the icon shows the served icon.png, not the placeholder R.drawable.default_image_app
        ImageView icon = grid.getChildAt(0).findViewById(R.id.grid_item_image);
        // Takes the served icon's centre pixel so the shown bitmap can be told apart from the
        // placeholder.
        int served = BitmapFactory.decodeFile("stubs/sponsor-ads/icon.png").getPixel(32, 32);
        await(() -> icon.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(32, 32) == served);
        grid.getChildAt(1).performClick();
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The second item opens a market details link for its package id.
        assertEquals("market://details?id=com.example.weather", view.getDataString());
    }

    private static void assertNoApps() throws InterruptedException {
        MoreAppActivity a = open();
        await(() -> a.findViewById(R.id.no_app_found).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, a.findViewById(R.id.recycler_view).getVisibility());
    }

    @Test
    public void emptyListOrServerDownShowsNoAppFound() throws Exception {
        // Stopping the server midway repeats the check with no server at all.
        serve("[]");
        assertNoApps();
        stop();
        assertNoApps();
    }
}
