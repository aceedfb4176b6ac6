/*
 * Tests BitmapUtils.display against a local HttpServer: sizing for the view, the memory and file
 * caches, a failed download, and a view given a second address before the first arrives. Each test
 * gets a fresh server on a free port; hits counts its requests and broken makes it answer 404.
 * await and idleFor keep running the main looper while real time passes, since downloads happen on
 * other threads and their results are posted back to it.
 */
package com.ixmerel.tools.bitmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.robolectric.RuntimeEnvironment;

import com.ixmerel.tools.bitmap.callback.BitmapLoadCallBack;
import com.ixmerel.tools.bitmap.callback.BitmapLoadFrom;
import com.ixmerel.tools.bitmap.config.BitmapDisplayConfig;
import com.eltevio.dgc.UrlApi;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import selnotia.ixoshop.R;
import selnotia.ixoshop.TestServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapUtilsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;
    private String base;
    /**
     * Atomic because the handler runs on the server's threads while the test reads it; broken is
     * volatile for the same reason, written by the test and read by the handler.
     */
    private final AtomicInteger hits = new AtomicInteger();
    private volatile boolean broken;

    @Before
    public void startServer() throws Exception {
        final byte[] red = png(40, 30, Color.RED);
        final byte[] blue = png(40, 30, Color.BLUE);
        // Port 0 lets the system pick a free port; a backlog of 0 leaves it to the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // a server that fails or answers late, which the server replacement does not; id 1 answers late
        server.createContext("/api/comm_cut_img", exchange -> {
            // Counted first, so a 404 answer or a delayed one still counts as a request.
            hits.incrementAndGet();
            String query = exchange.getRequestURI().getQuery();
            // Only a query starting "id=2&" gets the blue picture, so id must be the first
            // parameter; any other id gets red.
            byte[] body = query.startsWith("id=2&") ? blue : red;
            // id 1 answers 400 ms late, so a later request for id 2 finishes first.
            if (query.startsWith("id=1&")) sleep(400);
            if (broken) {
                body = "no such picture".getBytes();
                exchange.sendResponseHeaders(404, body.length);
            } else {
                exchange.sendResponseHeaders(200, body.length);
            }
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // Has no query; tests append "?id=...&w=...&h=..." to it.
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/api/comm_cut_img";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void picture_from_the_server_shows_in_image_view_then_comes_from_memory_and_disk() {
        // This test goes through the test server and UrlApi instead of the local server above.
        TestServer.pointApp();
        BitmapUtils bitmapUtils = new BitmapUtils(app);
        String url = UrlApi.getImgUrl(app, R.string.comm_cut_img_url, "106", 500, 600);
        final List<BitmapLoadFrom> froms = new ArrayList<>();
        // as the post page does: an anonymous callback that changes the background and calls super
        BitmapLoadCallBack callBack = new BitmapLoadCallBack() {
            @Override
            public void onLoadCompleted(View container, String uri, Bitmap bitmap,
                                        BitmapDisplayConfig displayConfig, BitmapLoadFrom loadFrom) {
                // Changes the background before super, which shows the bitmap; froms records where
                // each load came from, in order.
                container.setBackgroundColor(Color.WHITE);
                super.onLoadCompleted(container, uri, bitmap, displayConfig, loadFrom);
                froms.add(loadFrom);
            }
        };

        final ImageView iv = imageView(200, 150);
        bitmapUtils.display(iv, url, callBack);
        await(() -> iv.getDrawable() != null);
        Bitmap shown = ((BitmapDrawable) iv.getDrawable()).getBitmap();
        assertEquals(240, shown.getWidth());
        assertEquals(BitmapLoadFrom.URI, froms.get(0));

        // the same picture for a view of the same size is there at once
        ImageView again = imageView(200, 150);
        // Same BitmapUtils and same view size, so the bitmap is in place at once with no waiting,
        // and it is the very same object.
        bitmapUtils.display(again, url, callBack);
        assertEquals(shown, ((BitmapDrawable) again.getDrawable()).getBitmap());
        assertEquals(BitmapLoadFrom.MEMORY_CACHE, froms.get(1));

        // a view of another size decodes again, from the file cache
        final ImageView other = imageView(20, 15);
        // A new BitmapUtils has an empty memory cache, and the smaller view needs another decode,
        // so the picture comes from the file cache.
        new BitmapUtils(app).display(other, url, callBack);
        await(() -> other.getDrawable() != null);
        assertEquals(BitmapLoadFrom.DISK_CACHE, froms.get(2));
        Bitmap small = ((BitmapDrawable) other.getDrawable()).getBitmap();
        // Compares centres: x 120 is half of the 240-pixel width of the large bitmap, and the
        // small bitmap is read at half its own size.
        assertEquals(shown.getPixel(120, 80), small.getPixel(small.getWidth() / 2, small.getHeight() / 2));
    }

    @Test
    public void failed_download_leaves_the_view_and_is_not_cached() {
        // Every answer is now a 404 with a text body.
        broken = true;
        String url = base + "?id=9&w=100&h=100";
        final ImageView iv = imageView(100, 100);
        iv.setBackgroundColor(Color.GRAY);
        new BitmapUtils(app).display(iv, url);
        await(() -> hits.get() == 1);
        // Gives a result posted after the request 300 ms more to reach the view.
        idleFor(300);
        // The failed load leaves the view without a picture.
        assertNull(iv.getDrawable());

        broken = false;
        final ImageView later = imageView(100, 100);
        // A second request, hits reaching 2, shows the 404 was not kept in the file cache.
        new BitmapUtils(app).display(later, url);
        await(() -> later.getDrawable() != null);
        assertEquals(2, hits.get());
    }

    @Test
    public void reused_view_shows_only_the_last_picture_given_to_it() {
        final ImageView iv = imageView(100, 100);
        final List<String> completed = new ArrayList<>();
        BitmapLoadCallBack callBack = new BitmapLoadCallBack() {
            @Override
            public void onLoadCompleted(View container, String uri, Bitmap bitmap,
                                        BitmapDisplayConfig displayConfig, BitmapLoadFrom loadFrom) {
                super.onLoadCompleted(container, uri, bitmap, displayConfig, loadFrom);
                completed.add(uri);
            }
        };
        BitmapUtils bitmapUtils = new BitmapUtils(app);
        // Both loads go to the same view; the slow id 1 is asked for first.
        bitmapUtils.display(iv, base + "?id=1&w=100&h=100", callBack);  // slow
        bitmapUtils.display(iv, base + "?id=2&w=100&h=100", callBack);
        await(() -> iv.getDrawable() != null);
        // 800 ms is well past the 400 ms delay, so the id 1 answer has arrived by the checks
        // below.
        idleFor(800);
        // Only the last address given to the view completes, and the view shows its blue picture,
        // even though id 1 also answered.
        assertEquals(1, completed.size());
        assertTrue(completed.get(0).contains("id=2&"));
        assertEquals(Color.BLUE, ((BitmapDrawable) iv.getDrawable()).getBitmap().getPixel(5, 5));
    }

    private ImageView imageView(int w, int h) {
        ImageView iv = new ImageView(app);
        // The layout size is the size the picture is decoded for, as the 200 by 150 and 20 by 15
        // views show.
        iv.setLayoutParams(new ViewGroup.LayoutParams(w, h));
        return iv;
    }

    private static byte[] png(int w, int h, int color) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the colours come back exactly; the quality argument has no effect
        // for PNG.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static void await(BooleanSupplier done) {
        // Ten-second limit; each round runs posted tasks and then sleeps 10 ms so other threads
        // can progress.
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(10);
        }
        // Checked once more after the loop, failing with "timed out" if the deadline passed first.
        assertTrue("timed out", done.getAsBoolean());
    }

    private static void idleFor(long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(10);
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Rethrown unchecked so it can be called from lambdas such as the server handler.
            throw new RuntimeException(e);
        }
    }
}
