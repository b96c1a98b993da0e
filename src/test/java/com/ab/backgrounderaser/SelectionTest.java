/*
 * Drives SelectionActivity under Robolectric with native graphics. A crop outline is traced with
 * synthetic touch events, and the tests check the cut-out handed to EraseActivity through
 * AppSession, the PNG saved on external storage, the guard for an empty outline, and EXIF
 * orientation handling. open() fills the shared AppSession fields imagePath and originalBitmap
 * before the activity is built, because the activity reads them during setup. The static touch and
 * stroke helpers are also used by TextTest.
 */
package com.ab.backgrounderaser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SelectionTest {

    /**
     * Sends one event through the view's full dispatch path, so touch listeners and onTouchEvent
     * both see it. The event is then recycled back into MotionEvent's pool.
     */
    static void touch(View view, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * points holds x,y pairs. The first pair becomes the DOWN, every later pair a MOVE, and the
     * last pair is repeated as the UP, so a stroke needs at least one pair.
     */
    static void stroke(View view, float[] points) {
        touch(view, MotionEvent.ACTION_DOWN, points[0], points[1]);
        for (int i = 2; i < points.length; i += 2) {
            touch(view, MotionEvent.ACTION_MOVE, points[i], points[i + 1]);
        }
        touch(view, MotionEvent.ACTION_UP, points[points.length - 2], points[points.length - 1]);
    }

    SelectionActivity open() throws IOException {
        // writePng creates a 64-pixel red PNG. Its path is stored because the activity reads the
        // file itself.
        File photo = PhotoTest.writePng(new File(Environment.getExternalStorageDirectory(), "photo.png"), 64, Color.RED);
        AppSession.imagePath = photo.getAbsolutePath();
        // Left half red, right half blue.
        AppSession.originalBitmap = BitmapFactory.decodeFile(AppSession.imagePath).copy(Bitmap.Config.ARGB_8888, true);
        Paint blue = new Paint();
        blue.setColor(Color.BLUE);
        // The copy is made mutable because a plain decoded bitmap cannot be drawn on; painting x
        // 32 to 64 makes the two-colour picture.
        new Canvas(AppSession.originalBitmap).drawRect(32, 0, 64, 64, blue);
        // setup() runs create, start and resume, so AppSession must already be filled at this
        // point.
        return Robolectric.buildActivity(SelectionActivity.class).setup().get();
    }

    @Test
    public void tracedAreaIsCutOutAndOpensErase() throws IOException {
        SelectionActivity selection = open();
        // Continue hides the hint overlay. The crop view shows the 64-pixel photo scaled to 320
        // pixels wide, a factor of 5.
        selection.findViewById(R.id.continue_lay).performClick();
        assertEquals(View.GONE, selection.findViewById(R.id.hint_lay).getVisibility());
        assertEquals(320, selection.cropView.getBitmap().getWidth());

        // An L from (20,20); the colours meet at x = 160 of the picture.
        stroke(selection.cropView, new float[]{20, 20, 300, 20, 300, 140, 140, 140, 140, 300, 20, 300});
        // Done cuts out the traced outline, stores it in AppSession.bitmap and starts
        // EraseActivity.
        shadowOf(selection).clickMenuItem(R.id.done);
        assertEquals(EraseActivity.class.getName(), shadowOf(selection).getNextStartedActivity().getComponent().getClassName());
        Bitmap cutOut = AppSession.bitmap;
        // The expected width is the outline's horizontal span, 300 - 20 = 280, plus 30.
        assertEquals(280 + 30, cutOut.getWidth());
        assertEquals(Color.RED, cutOut.getPixel(60, 60));
        // Points inside the L keep the photo's colours, red on the left and blue past the
        // boundary. (260,260) lies in the notch of the L, outside the outline, so it is fully
        // transparent.
        assertEquals(Color.BLUE, cutOut.getPixel(145, 60));
        assertEquals(0, Color.alpha(cutOut.getPixel(260, 260)));

        // Exactly one file is saved in the hidden folder. Its name ends in .png and contains no
        // colon, and decoding it shows the same blue pixel as the cut-out in memory.
        File[] saved = new File(Environment.getExternalStorageDirectory(), ".Photo Background Eraser").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".png"));
        assertFalse(saved[0].getName().contains(":"));
        assertEquals(Color.BLUE, BitmapFactory.decodeFile(saved[0].getPath()).getPixel(145, 60));
    }

    @Test
    public void withoutAPathItClosesAndUnreadableExifKeepsThePhoto() {
        // With no image path, the activity finishes during setup.
        AppSession.imagePath = null;
        assertTrue(Robolectric.buildActivity(SelectionActivity.class).setup().get().isFinishing());

        // The path names a file that does not exist, so no orientation can be read. The activity
        // still shows originalBitmap, scaled to 320 pixels wide.
        AppSession.imagePath = new File(Environment.getExternalStorageDirectory(), "gone.jpg").getPath();
        AppSession.originalBitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        assertEquals(320, Robolectric.buildActivity(SelectionActivity.class).setup().get().cropView.getBitmap().getWidth());
    }

    @Test
    public void doneNeedsAnOutlineAndResetClearsIt() throws IOException {
        SelectionActivity selection = open();
        // Done with no outline shows a toast and starts nothing.
        shadowOf(selection).clickMenuItem(R.id.done);
        assertEquals("Please select area to continue", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(selection).getNextStartedActivity());

        stroke(selection.cropView, new float[]{100, 100, 200, 100, 200, 200});
        // Reset empties the crop path that the stroke before it had built.
        shadowOf(selection).clickMenuItem(R.id.reset);
        assertTrue(selection.cropView.getCropPath().isEmpty());
        // Touches outside the picture add no point.
        stroke(selection.cropView, new float[]{0, 0, 330, 10});
        assertTrue(selection.cropView.getCropPath().isEmpty());
    }

    @Test
    public void exifOrientationTurnsOrMirrorsThePhoto() throws IOException {
        // A 40x20 red photo with a single blue pixel at (0,0). Each transform shows up in where
        // that pixel lands and in the bitmap's size.
        Bitmap photo = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        photo.setPixel(0, 0, Color.BLUE);
        File jpeg = new File(Environment.getExternalStorageDirectory(), "exif.jpg");
        try (FileOutputStream out = new FileOutputStream(jpeg)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        ExifInterface exif = new ExifInterface(jpeg.getPath());
        // ROTATE_90 turns the photo clockwise. Width and height swap to 20x40, and the top-left
        // pixel moves to the top-right corner, (19,0).
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        // fixOrientation reads the tag from the file at the path, not from the bitmap. That is why
        // each saveAttributes call comes before it.
        Bitmap turned = SelectionActivity.fixOrientation(photo, jpeg.getPath());
        assertEquals(20, turned.getWidth());
        assertEquals(Color.BLUE, turned.getPixel(19, 0));

        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_FLIP_HORIZONTAL));
        exif.saveAttributes();
        // A horizontal flip keeps the 40x20 size and moves (0,0) to the right edge, (39,0).
        assertEquals(Color.BLUE, SelectionActivity.fixOrientation(photo, jpeg.getPath()).getPixel(39, 0));

        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_NORMAL));
        exif.saveAttributes();
        // With ORIENTATION_NORMAL, the very same bitmap object is returned.
        assertTrue(photo == SelectionActivity.fixOrientation(photo, jpeg.getPath()));
    }
}
