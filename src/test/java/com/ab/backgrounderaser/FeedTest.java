package com.ab.backgrounderaser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

/** Serves a small feed and its icons on 127.0.0.1, through the apps.feed.url setting. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeedTest {

    HttpServer server;
    AtomicInteger feedRequests = new AtomicInteger();
    String base;

    static void send(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @Before
    public void serveFeed() throws IOException {
        AppSession.holders = null;
        AppSession.appsLoaded = false;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        final String feed = "<apps><app><name>Painter</name><url>https://apps.example/painter</url><image>" + base
                + "/icon.png</image></app><app><name>Notes</name><url>https://apps.example/notes</url><image>" + base
                + "/missing.png</image></app></apps>";
        server.createContext("/apps.xml", exchange -> {
            feedRequests.incrementAndGet();
            send(exchange, feed.getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/icon.png", exchange -> {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
            send(exchange, png.toByteArray());
        });
        server.start();
        System.setProperty("apps.feed.url", base + "/apps.xml");
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    static View freeAppsPage(WelcomeActivity welcome) throws InterruptedException {
        View page = WelcomeTest.page(welcome, AppListFragment.class).getView();
        for (int i = 0; i < 200 && page.findViewById(R.id.progress_loading).getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return page;
    }

    @Test
    public void freeAppsShowTheFeedAndOpenTheirUrl() throws InterruptedException {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        View page = freeAppsPage(welcome);
        RecyclerView grid = (RecyclerView) page.findViewById(R.id.recycler_view);
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals(View.GONE, page.findViewById(R.id.progress_loading).getVisibility());
        assertEquals(16, AppSession.holders.get(0).getBitmap().getWidth());
        // The second icon fails to download: the app stays, without a picture.
        assertEquals("Notes", AppSession.holders.get(1).getLabel());
        assertEquals("https://apps.example/notes", AppSession.holders.get(1).getSource());
        assertNull(AppSession.holders.get(1).getBitmap());

        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("https://apps.example/painter", shadowOf(welcome).getNextStartedActivity().getDataString());
    }

    @Test
    public void offlineMakesNoFetch() throws InterruptedException {
        StartTest.offline();
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
        assertEquals(View.GONE, freeAppsPage(controller.get()).findViewById(R.id.progress_loading).getVisibility());
        assertEquals(0, feedRequests.get());
        // Its poll for the list ends with the page.
        AppListFragment page = (AppListFragment) WelcomeTest.page(controller.get(), AppListFragment.class);
        controller.destroy();
        assertFalse(page.handler.hasCallbacks(AppListFragment.pollRunnable));
    }

    @Test
    public void failedFetchHidesTheSpinner() throws InterruptedException {
        server.stop(0);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals(View.GONE, freeAppsPage(welcome).findViewById(R.id.progress_loading).getVisibility());
        assertNull(AppSession.holders);
    }
}
