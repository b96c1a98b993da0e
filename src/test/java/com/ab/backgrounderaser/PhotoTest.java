package com.ab.backgrounderaser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoTest {

    ActivityController<WelcomeActivity> controller;
    WelcomeActivity welcome;

    @Before
    public void openWelcome() {
        StartTest.offline();
        AppSession.originalBitmap = null;
        AppSession.imagePath = null;
    }

    static File writePng(File file, int size, int color) throws IOException {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    ShadowActivity.IntentForResult click(int button) {
        controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
        welcome = controller.get();
        WelcomeTest.page(welcome, ImageSourceFragment.class).getView().findViewById(button).performClick();
        return shadowOf(welcome).getNextStartedActivityForResult();
    }

    void assertSelectionOpensWith(String path) {
        assertEquals(SelectionActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertEquals(path, AppSession.imagePath);
    }

    @Test
    public void cameraPhotoOpensSelection() throws IOException {
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(camera, filter);

        ShadowActivity.IntentForResult capture = click(R.id.action_a);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.ab.backgrounderaser.provider", output.getAuthority());

        File photo = writePng(new File(Environment.getExternalStorageDirectory(), "privider.jpg"), 30, Color.RED);
        // The screen is made anew (a turn) while the camera app is open.
        welcome = controller.recreate().get();
        shadowOf(welcome).receiveResult(capture.intent, Activity.RESULT_OK, null);
        assertSelectionOpensWith(photo.getAbsolutePath());
        assertNotNull(AppSession.originalBitmap);
    }

    public static class Gallery extends ContentProvider {
        static String path;

        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void galleryPhotoIsDecodedAtAThird() throws IOException {
        Gallery.path = writePng(new File(Environment.getExternalStorageDirectory(), "DCIM/pick.png"), 90, Color.BLUE).getAbsolutePath();
        Robolectric.setupContentProvider(Gallery.class, "media");

        ShadowActivity.IntentForResult pick = click(R.id.action_b);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        shadowOf(welcome).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")));
        assertSelectionOpensWith(Gallery.path);
        assertEquals(30, AppSession.originalBitmap.getWidth());

        pick = click(R.id.action_b);
        shadowOf(welcome).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        // A cancelled pick opens nothing after the picker.
        assertEquals(Intent.ACTION_PICK, shadowOf(welcome).getNextStartedActivity().getAction());
    }

    RecyclerView openAlbum() {
        welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ((TabLayout) welcome.findViewById(R.id.tab_layout)).getTabAt(2).select();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return (RecyclerView) WelcomeTest.page(welcome, AlbumFragment.class).getView();
    }

    @Test
    public void albumListsSavedPhotosLastFirstAndOpensOne() throws IOException {
        File album = new File(Environment.getExternalStorageDirectory(), "Change Photo Background/Saved Album");
        writePng(new File(album, "one.png"), 10, Color.RED);
        writePng(new File(album, "two.png"), 10, Color.GREEN);
        String[] listed = album.list();

        RecyclerView grid = openAlbum();
        assertEquals(2, grid.getAdapter().getItemCount());
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(FinalScreenActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertEquals(new File(album, listed[1]).getAbsolutePath(), AppSession.photoPath);

        // Back from another tab, the grid is made anew and still shows the album.
        TabLayout tabs = (TabLayout) welcome.findViewById(R.id.tab_layout);
        tabs.getTabAt(0).select();
        PreviewTest.layout();
        tabs.getTabAt(2).select();
        PreviewTest.layout();
        RecyclerView newGrid = (RecyclerView) WelcomeTest.page(welcome, AlbumFragment.class).getView();
        assertTrue(grid != newGrid);
        assertEquals(2, newGrid.getAdapter().getItemCount());
    }

    @Test
    public void albumMakesItsFoldersWhenMissing() {
        File app = new File(Environment.getExternalStorageDirectory(), "Change Photo Background");
        assertEquals(0, openAlbum().getAdapter().getItemCount());
        assertTrue(app.isDirectory());
        assertEquals(0, openAlbum().getAdapter().getItemCount());
        assertTrue(new File(app, "Saved Album").isDirectory());
    }
}
