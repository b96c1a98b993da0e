package com.ab.backgrounderaser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.ab.backgrounderaser.source.ImageHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest {

    /**
     * The saved PNG that each test shares or deletes; it is recreated before every test.
     */
    File photo;

    @Before
    public void savedPhoto() throws IOException {
        // Cleared so that a feed list left by an earlier test cannot fill the recommended row.
        AppSession.holders = null;
        photo = PhotoTest.writePng(new File(Environment.getExternalStorageDirectory(),
                "Change Photo Background/Saved Album/1.png"), 20, Color.GREEN);
        AppSession.photoPath = photo.getAbsolutePath();
    }

    /**
     * Registers a fake activity with the package manager as a receiver of image SEND intents. The
     * screen's share query then finds it under the given label and package.
     */
    static void installShareApp(String label, String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.name = packageName + ".Share";
        info.activityInfo.packageName = packageName;
        info.activityInfo.nonLocalizedLabel = label;
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/*"), info);
    }

    FinalScreenActivity open() {
        FinalScreenActivity screen = Robolectric.buildActivity(FinalScreenActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return screen;
    }

    /**
     * Sharing goes through a chooser, and the real SEND intent is carried as the chooser's
     * EXTRA_INTENT. Reading it also consumes the started-activity record, so each call sees the
     * next share.
     */
    static Intent sharedIntent(FinalScreenActivity screen) {
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void shareGridSendsThePhotoToTheMatchingApps() {
        StartTest.offline();
        installShareApp("Instagram", "com.example.pictures");
        installShareApp("Notes", "com.example.notes");
        installShareApp("WhatsApp", "com.example.chat");
        installShareApp("Gmail Beta", "com.example.mail");
        installShareApp("Facebook", "com.example.friends");
        FinalScreenActivity screen = open();
        GridView grid = (GridView) screen.findViewById(R.id.share_grid);
        // Of the five apps installed, only the three whose labels the screen matches appear. They
        // keep their install order and are followed by a More entry.
        String[] names = {"WhatsApp", "Gmail Beta", "Facebook", "More"};
        assertEquals(names.length, grid.getAdapter().getCount());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ((TextView) grid.getChildAt(i).findViewById(R.id.appnametv)).getText().toString());
        }

        grid.getChildAt(0).findViewById(R.id.shareicon).performClick();
        Intent send = sharedIntent(screen);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.example.chat", send.getPackage());
        assertEquals(Uri.parse("file://" + photo.getAbsolutePath()), send.getParcelableExtra(Intent.EXTRA_STREAM));

        // More names no package, so the choice is left to the chooser.
        grid.getChildAt(3).findViewById(R.id.shareicon).performClick();
        assertNull(sharedIntent(screen).getPackage());

        // Offline with no feed list, the label shows an error text. Tapping the more title opens
        // the market search URL.
        TextView label = (TextView) screen.findViewById(R.id.internet_label);
        assertEquals(View.VISIBLE, label.getVisibility());
        assertEquals("Something Wrong..!", label.getText().toString());
        screen.findViewById(R.id.more_title_lay).performClick();
        assertEquals("market://search?q=pub:Example+Apps", shadowOf(screen).getNextStartedActivity().getDataString());
    }

    @Test
    public void recommendedRowShowsTheFeedApps() {
        List<ImageHolder> apps = new ArrayList<>();
        ImageHolder app = new ImageHolder();
        app.setLabel("Painter");
        app.setSource("https://apps.example/painter");
        app.setBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        apps.add(app);
        // A single feed app in holders fills the recommended row and hides the internet label.
        AppSession.holders = apps;
        FinalScreenActivity screen = open();
        assertEquals(View.GONE, screen.findViewById(R.id.internet_label).getVisibility());
        RecyclerView row = (RecyclerView) screen.findViewById(R.id.recycler_view_recommend);
        // Tapping the row's first item opens that app's source URL.
        row.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("https://apps.example/painter", shadowOf(screen).getNextStartedActivity().getDataString());

        // An empty but non-null list still shows the label.
        AppSession.holders = new ArrayList<>();
        assertEquals(View.VISIBLE, open().findViewById(R.id.internet_label).getVisibility());
    }

    @Test
    public void deleteRemovesThePhotoAndGoesBack() {
        FinalScreenActivity screen = open();
        shadowOf(screen).clickMenuItem(R.id.delete);
        assertFalse(photo.exists());
        // get(0) works because the scan is the first broadcast this test produces.
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals("file://" + photo.getAbsolutePath(), scan.getDataString());
        assertTrue(screen.isFinishing());
    }
}
