package com.ab.backgrounderaser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EraseTest {

    EraseActivity erase;
    EraseActivity.EraseView view;

    @Before
    public void open() {
        AppSession.bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        AppSession.bitmap.eraseColor(Color.RED);
        erase = Robolectric.buildActivity(EraseActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        view = erase.eraseView;
        // The cursor sits right under the finger.
        erase.spaceSeekBar.setProgress(0);
    }

    void choose(int index) {
        ((ViewGroup) erase.bottomNavigation.getChildAt(0)).getChildAt(index).performClick();
    }

    /** One stroke across the picture's row 20, drawn into the mask by a frame before the finger lifts. */
    void strokeRow() {
        float scale = view.getWidth() / 40f;
        if (view.getHeight() / 40f > scale) scale = view.getHeight() / 40f;
        SelectionTest.touch(view, MotionEvent.ACTION_DOWN, 2 * scale, 20 * scale);
        SelectionTest.touch(view, MotionEvent.ACTION_MOVE, 30 * scale, 20 * scale);
        SelectionTest.touch(view, MotionEvent.ACTION_MOVE, 38 * scale, 20 * scale);
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        SelectionTest.touch(view, MotionEvent.ACTION_UP, 38 * scale, 20 * scale);
    }

    int alphaAtCentre() {
        return Color.alpha(view.maskBitmap.getPixel(20, 20));
    }

    @Test
    public void eraseRepairUndoRedoThenSave() {
        choose(0);
        strokeRow();
        assertEquals(0, alphaAtCentre());
        assertEquals(Color.RED, view.maskBitmap.getPixel(20, 2));

        erase.eraseView.undo();
        assertEquals(255, alphaAtCentre());
        choose(3);
        assertEquals(0, alphaAtCentre());

        choose(1);
        strokeRow();
        assertEquals(Color.RED, view.maskBitmap.getPixel(20, 20));
        choose(2);
        assertEquals(0, alphaAtCentre());

        shadowOf(erase).clickMenuItem(R.id.done);
        assertEquals(Frame_Preview.class.getName(), shadowOf(erase).getNextStartedActivity().getComponent().getClassName());
        File saved = new File(AppSession.imagePath);
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Change Photo Background/.Crop History"), saved.getParentFile());
        assertEquals(0, Color.alpha(BitmapFactory.decodeFile(saved.getPath()).getPixel(20, 20)));
    }

    @Test
    public void withoutAPictureTheScreenStillOpens() {
        AppSession.bitmap = null;
        erase = Robolectric.buildActivity(EraseActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertNull(erase.eraseView.maskBitmap);
        shadowOf(erase).clickMenuItem(R.id.reset);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void bottomBarKeepsEveryItemAsWideAsTheOthers() {
        ViewGroup items = (ViewGroup) erase.bottomNavigation.getChildAt(0);
        assertEquals(5, items.getChildCount());
        for (int i = 1; i < 5; i++) {
            assertEquals(items.getChildAt(0).getWidth(), items.getChildAt(i).getWidth());
        }
    }

    @Test
    public void undoAndRedoWithNothingOnlyToast() {
        choose(2);
        assertEquals("U can not undo", ShadowToast.getTextOfLatestToast());
        choose(3);
        assertEquals("U can not redo", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void resetAsksThenRestoresTheCutOut() {
        choose(0);
        strokeRow();
        shadowOf(erase).clickMenuItem(R.id.reset);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(255, alphaAtCentre());
        choose(3);
        assertEquals("U can not redo", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void slidersSetBrushSizeAndCursorOffset() {
        erase.sizeSeekBar.setProgress(40);
        assertEquals(40f, view.strokePaint.getStrokeWidth(), 0f);
        assertEquals(20f, view.strokeRadius, 0f);
        // Sizes of 10 or less are ignored.
        erase.sizeSeekBar.setProgress(6);
        assertEquals(20f, view.strokeRadius, 0f);
        erase.spaceSeekBar.setProgress(30);
        assertEquals(60, view.cursorOffset);
    }

    static MotionEvent twoFingers(int action, float x0, float y0, float x1, float y1) {
        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        properties[1].id = 1;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        coords[0].x = x0;
        coords[0].y = y0;
        coords[1].x = x1;
        coords[1].y = y1;
        return MotionEvent.obtain(0, 0, action | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void zoomPansPinchesAndRotates() {
        choose(4);
        float[] before = new float[9];
        view.imageMatrix.getValues(before);
        SelectionTest.touch(view, MotionEvent.ACTION_DOWN, 10, 10);
        SelectionTest.touch(view, MotionEvent.ACTION_MOVE, 30, 15);
        float[] after = new float[9];
        view.imageMatrix.getValues(after);
        assertEquals(before[Matrix.MTRANS_X] + 20, after[Matrix.MTRANS_X], 0.01f);
        assertEquals(before[Matrix.MTRANS_Y] + 5, after[Matrix.MTRANS_Y], 0.01f);

        view.onTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN, 100, 100, 200, 100));
        view.onTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 100, 100, 300, 100));
        float[] pinched = new float[9];
        view.imageMatrix.getValues(pinched);
        assertEquals(after[Matrix.MSCALE_X] * 2, pinched[Matrix.MSCALE_X], 0.01f);

        view.onTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 100, 100, 100, 300));
        view.imageMatrix.getValues(pinched);
        assertTrue(Math.abs(pinched[Matrix.MSKEW_X]) > 0.1f);
    }
}
