/*
 * Tests AddText, the screen that styles a label, and the ColorPicker wheel. Picks in AddText's
 * font and colour strips update the preview label. Done returns the text as the TADA result extra
 * and stores the colour and typeface in AppSession. The wheel test lays the picker out at 400x400
 * and drives it with SelectionTest.touch.
 */
package com.ab.backgrounderaser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ab.backgrounderaser.source.ColorPicker;
import com.ab.backgrounderaser.source.ColorPickerDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextTest {

    @Test
    public void styledTextIsReturned() {
        AddText addText = Robolectric.buildActivity(AddText.class).setup().get();
        ViewGroup fonts = (ViewGroup) addText.findViewById(R.id.font_scrolllinear);
        ViewGroup colors = (ViewGroup) addText.findViewById(R.id.color_scrolllinear);
        // The strips hold one child per choice: 21 fonts and 13 colours.
        assertEquals(21, fonts.getChildCount());
        assertEquals(13, colors.getChildCount());

        ((EditText) addText.findViewById(R.id.editText_label)).setText("Hi");
        // Text typed into the edit field is mirrored on the label.
        TextView label = (TextView) addText.findViewById(R.id.label);
        assertEquals("Hi", label.getText().toString());
        fonts.getChildAt(4).performClick();
        Typeface font = label.getTypeface();
        assertNotNull(font);
        ((ViewGroup) colors.getChildAt(2)).getChildAt(0).performClick();
        assertEquals(Color.parseColor("#f47b1e"), label.getCurrentTextColor());

        // Confirming the picker dialog without touching the wheel applies black. The looper is
        // drained before the check so any posted update has run.
        addText.findViewById(R.id.colorPicker).performClick();
        ColorPickerDialog picker = (ColorPickerDialog) ShadowDialog.getLatestDialog();
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Color.BLACK, label.getCurrentTextColor());

        // Done returns RESULT_OK with the text and stores the very Typeface object the label used.
        shadowOf(addText).clickMenuItem(R.id.done);
        assertEquals(Activity.RESULT_OK, shadowOf(addText).getResultCode());
        assertEquals("Hi", shadowOf(addText).getResultIntent().getStringExtra("TADA"));
        assertEquals(Color.BLACK, AppSession.textColor);
        assertSame(font, AppSession.textTypeface);
    }

    @Test
    public void fontNeedsTextAndBackReturnsNothing() {
        AddText addText = Robolectric.buildActivity(AddText.class).setup().get();
        ((ViewGroup) addText.findViewById(R.id.font_scrolllinear)).getChildAt(4).performClick();
        shadowOf(addText).clickMenuItem(R.id.done);
        assertNull(AppSession.textTypeface);

        addText = Robolectric.buildActivity(AddText.class).setup().get();
        ((EditText) addText.findViewById(R.id.editText_label)).setText("Hi");
        // Back returns an empty string as the extra, even though text was typed.
        addText.onBackPressed();
        assertEquals("", shadowOf(addText).getResultIntent().getStringExtra("TADA"));
    }

    @Test
    public void colorWheelSetsHueAndSaturationAndTheRingSetsValue() {
        ColorPicker picker = new ColorPicker(RuntimeEnvironment.getApplication());
        // A fixed 400x400 layout puts the centre at (200,200), and the touch coordinates below are
        // measured from that point.
        picker.measure(400, 400);
        picker.layout(0, 0, 400, 400);
        float[] hsv = new float[3];
        // Right edge of the value ring: value one half.
        SelectionTest.touch(picker, MotionEvent.ACTION_DOWN, 350, 200);
        // Inside the wheel, half way out on the left: hue 360, saturation one half.
        SelectionTest.touch(picker, MotionEvent.ACTION_MOVE, 142, 200);
        // The three components are read back from the packed colour, so they are checked only to
        // within 0.02.
        Color.colorToHSV(picker.getColor(), hsv);
        assertEquals(0.5f, hsv[1], 0.02f);
        assertEquals(0.5f, hsv[2], 0.02f);
        // A hue near 360 and a hue near 0 are the same colour, so the hue is compared modulo 360
        // with half a degree of slack.
        assertEquals(0f, hsv[0] % 360, 0.5f);
        // The left half outside the wheel is ignored.
        int color = picker.getColor();
        // A move at x = 30 falls outside the wheel and leaves the colour unchanged.
        SelectionTest.touch(picker, MotionEvent.ACTION_MOVE, 30, 200);
        assertEquals(color, picker.getColor());
    }
}
