package com.ab.backgrounderaser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ab.backgrounderaser.source.StickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.IOException;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreviewTest {

    static void layout() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    Frame_Preview open() throws IOException {
        AppSession.imagePath = PhotoTest.writePng(new File(Environment.getExternalStorageDirectory(), "cut.png"), 40, Color.RED).getPath();
        Frame_Preview preview = Robolectric.buildActivity(Frame_Preview.class).setup().get();
        layout();
        return preview;
    }

    RelativeLayout addText(Frame_Preview preview, String text) {
        shadowOf(preview).clickMenuItem(R.id.add_text);
        ShadowActivity.IntentForResult request = shadowOf(preview).getNextStartedActivityForResult();
        assertEquals(AddText.class.getName(), request.intent.getComponent().getClassName());
        shadowOf(preview).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("TADA", text));
        layout();
        return (RelativeLayout) preview.findViewById(R.id.frame);
    }

    @Test
    public void textStandsOnThePictureWhichMovesAndIsSaved() throws IOException {
        AppSession.textColor = Color.BLUE;
        AppSession.textTypeface = null;
        Frame_Preview preview = open();
        RelativeLayout frame = addText(preview, "Hello");
        StickerView sticker = (StickerView) frame.getChildAt(1);
        assertEquals(View.VISIBLE, sticker.findViewById(R.id.del).getVisibility());

        ImageView picture = (ImageView) preview.findViewById(R.id.preview_image);
        float[] before = new float[9];
        picture.getImageMatrix().getValues(before);
        SelectionTest.touch(picture, MotionEvent.ACTION_DOWN, 10, 10);
        SelectionTest.touch(picture, MotionEvent.ACTION_MOVE, 30, 10);
        float[] after = new float[9];
        picture.getImageMatrix().getValues(after);
        assertEquals(before[Matrix.MTRANS_X] + 20, after[Matrix.MTRANS_X], 0.01f);
        assertEquals(View.INVISIBLE, sticker.findViewById(R.id.del).getVisibility());

        shadowOf(preview).clickMenuItem(R.id.done);
        assertEquals(FinalScreenActivity.class.getName(), shadowOf(preview).getNextStartedActivity().getComponent().getClassName());
        File saved = new File(AppSession.photoPath);
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Change Photo Background/Saved Album"), saved.getParentFile());
        Bitmap picture2 = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(frame.getWidth(), picture2.getWidth());
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, shadowOf(preview.getApplication()).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void emptyTextAddsNothing() throws IOException {
        assertEquals(1, addText(open(), "").getChildCount());
    }

    @Test
    public void stickerDragsScalesRotatesAndDeletes() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout parent = new RelativeLayout(host);
        host.setContentView(parent);
        StickerView sticker = new StickerView(host, Bitmap.createBitmap(120, 60, Bitmap.Config.ARGB_8888), 120, 60);
        parent.addView(sticker);
        layout();

        SelectionTest.touch(sticker, MotionEvent.ACTION_DOWN, 60, 30);
        SelectionTest.touch(sticker, MotionEvent.ACTION_MOVE, 90, 50);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) sticker.getLayoutParams();
        assertEquals(30, params.leftMargin);
        assertEquals(20, params.topMargin);
        layout();

        View scale = sticker.findViewById(R.id.sacle);
        SelectionTest.touch(scale, MotionEvent.ACTION_DOWN, 0, 0);
        SelectionTest.touch(scale, MotionEvent.ACTION_MOVE, 40, 0);
        assertEquals(200, params.width);
        assertEquals(60, params.height);
        // Turned a quarter, a sideways drag changes the height.
        sticker.setRotation(90);
        SelectionTest.touch(scale, MotionEvent.ACTION_DOWN, 0, 0);
        SelectionTest.touch(scale, MotionEvent.ACTION_MOVE, -50, 0);
        assertEquals(60 + 100, params.height);
        sticker.setRotation(0);
        SelectionTest.touch(scale, MotionEvent.ACTION_UP, 40, 0);
        assertEquals(View.INVISIBLE, scale.getVisibility());
        layout();

        SelectionTest.touch(sticker, MotionEvent.ACTION_DOWN, 50, 30);
        assertEquals(View.VISIBLE, scale.getVisibility());
        View rotate = sticker.findViewById(R.id.rotate);
        SelectionTest.touch(rotate, MotionEvent.ACTION_DOWN, 200, 50);
        SelectionTest.touch(rotate, MotionEvent.ACTION_MOVE, 130, 150);
        assertNotEquals(0f, sticker.getRotation(), 1f);

        sticker.findViewById(R.id.del).performClick();
        assertTrue(parent.getChildCount() == 0);
    }
}
