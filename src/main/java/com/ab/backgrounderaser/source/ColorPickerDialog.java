/*
 * Shows a ColorPicker view, centred in a RelativeLayout, inside an AlertDialog with OK and Cancel
 * buttons that share one click listener. OK reports the picker's current color to the caller's
 * listener through both onColorPicked and onColorApplied with true. Cancel reports onColorApplied
 * with color 0 and false, then dismisses the dialog.
 */
package com.ab.backgrounderaser.source;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * Allows user to pick a color.
 */
public class ColorPickerDialog extends AlertDialog {

    private final OnColorPickedListener callback;
    private ColorPicker colorPicker;
    /**
     * Both buttons use this listener; the which argument tells them apart.
     */
    private DialogInterface.OnClickListener clickListener =
            new DialogInterface.OnClickListener() {

                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            // Read when the button is clicked, so it holds the user's last pick,
                            // not initialColor.
                            final int newColor = colorPicker.getColor();
                            callback.onColorPicked(newColor);
                            callback.onColorApplied(newColor,true);
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                            // The color here is 0 with applied set to false, so receivers must
                            // check the flag to tell a cancel from a real black pick.
                            callback.onColorApplied(0,false);
                            dialog.dismiss();
                            break;
                    }
                }
            };

    public ColorPickerDialog(final Context context, final int initialColor,
                             final OnColorPickedListener callback) {
        super(context);

        this.callback = callback;

        final RelativeLayout relativeLayout = new RelativeLayout(context);
        final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);

        colorPicker = new ColorPicker(context);
        // Set before the picker is shown, so the dialog opens on the caller's color.
        colorPicker.setColor(initialColor);
        relativeLayout.addView(colorPicker, lp);

        setButton(Dialog.BUTTON_POSITIVE, context.getString(android.R.string.ok),
                clickListener);
        setButton(Dialog.BUTTON_NEGATIVE, context.getString(android.R.string.cancel),
                clickListener);

        setView(relativeLayout);
    }

    /**
     * Callback the dialog reports to; onColorApplied is called on both OK and Cancel,
     * onColorPicked only on OK.
     */
    public interface OnColorPickedListener {
        void onColorPicked(int color);
        void onColorApplied(int color, Boolean applied);
    }
}
