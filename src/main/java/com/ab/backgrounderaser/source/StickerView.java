/*
 * Implements a sticker that the user can move, resize, rotate or delete on a RelativeLayout
 * parent. It inflates its own layout of an image, a border and delete, rotate and scale buttons,
 * and places itself through the margins of its LayoutParams. Dragging the body moves it, the scale
 * button resizes it about its center along its rotated axes, the rotate button turns it about its
 * center, and the delete button removes it. The frozen flag blocks these edits. The handlers share
 * the touchOffset, pivot and start fields, each set on ACTION_DOWN and read on the moves that
 * follow.
 */
package com.ab.backgrounderaser.source;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.os.Build;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ab.backgrounderaser.R;

public class StickerView extends RelativeLayout {
    float scaleFactor;
    Context context;
    boolean frozen;
    RelativeLayout parentLayout;
    /**
     * Gesture state written on ACTION_DOWN by whichever control is touched; the body, scale and
     * rotate handlers reuse touchOffsetX and touchOffsetY with different meanings.
     */
    int pivotX, pivotY;
    int touchOffsetX;
    int touchOffsetY;
    int startWidth, startHeight;
    int startLeftMargin, startTopMargin;
    float startRotation;
    RelativeLayout root;
    ImageButton deleteButton;
    ImageButton rotateButton;
    ImageButton scaleButton;
    /**
     * The sticker's own params; dragging changes their margins, and the scale and rotate handlers
     * reload them from getLayoutParams on each event.
     */
    RelativeLayout.LayoutParams layoutParams;
    ImageView clipartView;
    ImageView border;
    public LayoutInflater inflater;

    /**
     * w and h set the sticker's starting size, and each button becomes a square one sixth of w
     * wide; for w = 300 the buttons are 50 pixels.
     */
    public StickerView(Context c, Bitmap icon, int w, int h) {
        super(c);
        frozen = false;
        scaleFactor = 1.0f;
        this.context = c;
        root = this;
        touchOffsetX = 0;
        touchOffsetY = 0;

        pivotX = 0;
        pivotY = 0;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.clipart, this, true);
        deleteButton = (ImageButton) findViewById(R.id.del);
        rotateButton = (ImageButton) findViewById(R.id.rotate);
        scaleButton = (ImageButton) findViewById(R.id.sacle);
        border = (ImageView) findViewById(R.id.image);
        layoutParams = new RelativeLayout.LayoutParams(w, h);
        root.setLayoutParams(layoutParams);
        clipartView = (ImageView) findViewById(R.id.clipart);
        clipartView.setImageBitmap(icon);

        ViewGroup.LayoutParams para;
        para = deleteButton.getLayoutParams();
        para.width = w / 6;
        para.height = w / 6;

        para = rotateButton.getLayoutParams();
        para.width = w / 6;
        para.height = w / 6;

        para = scaleButton.getLayoutParams();
        para.width = w / 6;
        para.height = w / 6;
        // The tag holds the tint color, 0 until setColor stores one.
        clipartView.setTag(0);
        setOnTouchListener(new OnTouchListener() {
            final GestureDetector gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDoubleTap(MotionEvent e) {

                    return false;
                }
            });

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Controls are shown on every touch of the body, even while frozen, and returning
                // true keeps the rest of the gesture coming to this listener.
                showControls();
                if (!frozen) {
                    int x, y;

                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            root.invalidate();
                            gestureDetector.onTouchEvent(event);
                            root.bringToFront();
                            root.performClick();

                            // Offset from the pointer to the current margins in raw screen
                            // coordinates, so a move keeps the grab point under the finger.
                            touchOffsetX = (int) (event.getRawX() - layoutParams.leftMargin);
                            touchOffsetY = (int) (event.getRawY() - layoutParams.topMargin);
                            break;

                        case MotionEvent.ACTION_MOVE:
                            x = (int) event.getRawX();
                            y = (int) event.getRawY();
                            parentLayout = (RelativeLayout) getParent();

                            // Each axis is updated only if at least a third of the sticker stays
                            // inside the parent; for a 300 pixel wide sticker in a 1000 pixel
                            // parent, leftMargin must lie strictly between -200 and 900, otherwise
                            // the old margin is kept.
                            if (x - touchOffsetX > -(root.getWidth() * 2 / 3)
                                    && x - touchOffsetX < (parentLayout.getWidth() - root
                                    .getWidth() / 3))
                                layoutParams.leftMargin = x - touchOffsetX;

                            if (y - touchOffsetY > -(root.getHeight() * 2 / 3)
                                    && y - touchOffsetY < (parentLayout.getHeight() - root
                                    .getHeight() / 3))
                                layoutParams.topMargin = y - touchOffsetY;

                            // Large negative right and bottom margins keep RelativeLayout from
                            // shrinking the sticker when its left or top margin pushes it past the
                            // parent's right or bottom edge.
                            layoutParams.rightMargin = -9999999;
                            layoutParams.bottomMargin = -9999999;

                            root.setLayoutParams(layoutParams);
                            break;
                    }
                }
                return true;
            }
        });

        scaleButton.setOnTouchListener(new OnTouchListener() {
            @SuppressLint("NewApi")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // When frozen the else branch returns true, so the button still consumes the touch
                // but changes nothing.
                if (!frozen) {
                    int x = (int) event.getRawX();
                    int y = (int) event.getRawY();
                    float newRotation;

                    layoutParams = (RelativeLayout.LayoutParams) root
                            .getLayoutParams();

                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            root.invalidate();
                            // Here touchOffset is the raw pointer position at touch-down, and the
                            // size and margins are the baseline for the whole drag.
                            touchOffsetX = x;
                            touchOffsetY = y;
                            startWidth = root.getWidth();
                            startHeight = root.getHeight();
                            int[] location = new int[2];
                            root.getLocationOnScreen(location);
                            startLeftMargin = layoutParams.leftMargin;
                            startTopMargin = layoutParams.topMargin;
                            break;

                        case MotionEvent.ACTION_MOVE:
                            // Angle of the drag vector, in degrees folded into 0..360, with screen
                            // y pointing down.
                            newRotation = (float) Math.toDegrees(Math.atan2(y
                                            - touchOffsetY,
                                    x - touchOffsetX));

                            newRotation = newRotation < 0 ? newRotation + 360
                                    : newRotation;

                            int deltaX = x - touchOffsetX;
                            int deltaY = y - touchOffsetY;

                            // current distance from rotation axis
                            double currentLength = Math.sqrt(deltaX * deltaX
                                    + deltaY * deltaY);
                            // Projects the drag onto the sticker's rotated axes.
                            float rotationOffset = newRotation
                                    - root.getRotation();
                            // offset deltaX for scaling
                            deltaX = (int) (currentLength
                                    * Math.cos(Math.toRadians(rotationOffset)));
                            // offset deltaY for scaling
                            deltaY = (int) (currentLength
                                    * Math.sin(Math.toRadians(rotationOffset)));

                            // Width and height grow by twice the projected delta while the margins
                            // move back by it, so the sticker grows about its center. With
                            // rotation 0, a 300 by 300 start and a drag 30 right and 40 down,
                            // length 50 at 53.13 degrees gives 360 by 380, with margins shifted by
                            // -30 and -40. Each axis changes only while its new size exceeds 150
                            // pixels.
                            int newWidth = startWidth + 2 * deltaX;
                            int newHeight = startHeight + 2 * deltaY;
                            if (newWidth > 150) {
                                layoutParams.width = newWidth;
                                layoutParams.leftMargin = startLeftMargin - deltaX;
                            }
                            if (newHeight > 150) {
                                layoutParams.height = newHeight;
                                layoutParams.topMargin = startTopMargin - deltaY;
                            }

                            root.setLayoutParams(layoutParams);
                            // Each resize step fires the long-click listeners.
                            root.performLongClick();
                            break;

                        case MotionEvent.ACTION_UP:
                            // Releasing the scale control hides every control.
                            hideControls();

                            break;
                    }
                    return true;
                } else
                    return frozen;
            }
        });

        rotateButton.setOnTouchListener(new OnTouchListener() {
            @SuppressLint("NewApi")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!frozen) {
                    float newRotation;
                    layoutParams = (RelativeLayout.LayoutParams) root
                            .getLayoutParams();
                    parentLayout = (RelativeLayout) getParent();
                    int[] location = new int[2];
                    parentLayout.getLocationOnScreen(location);
                    int x = (int) event.getRawX() - location[0]; // take care
                    // about
                    // position
                    // within its parent
                    int y = (int) event.getRawY() - location[1]; // take care
                    // about
                    // position
                    // within its parent

                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            root.invalidate();

                            startRotation = root.getRotation();
                            // The pivot is the sticker's center in parent coordinates, its margins
                            // plus half its size; touchOffset becomes the vector from the pivot to
                            // the touch, with y flipped to point up.
                            pivotX = layoutParams.leftMargin + getWidth() / 2;
                            pivotY = layoutParams.topMargin + getHeight() / 2;
                            touchOffsetX = x - pivotX;
                            touchOffsetY = pivotY - y;
                            break;

                        case MotionEvent.ACTION_MOVE:
                            // adjacent is just pivotX, so newX and newY form the same up-positive
                            // vector from the pivot as at touch-down.
                            int adjacent = pivotX;
                            int opposite = pivotY - y;
                            int newX = x - adjacent;
                            int newY = opposite;
                            // Rotation is the touch-down angle minus the current angle, cut to
                            // whole degrees and folded into 0..360, then added to the rotation at
                            // touch-down. A grab directly right of the center dragged to directly
                            // below gives 0 - (-90) = 90, a quarter turn clockwise.
                            newRotation = (int) (Math.toDegrees(Math.atan2(
                                    touchOffsetY, touchOffsetX)) - Math
                                    .toDegrees(Math.atan2(newY, newX)));
                            if (newRotation < 0) {
                                newRotation += 360;
                            }
                            root.setRotation((newRotation + startRotation) % 360);
                            break;

                        case MotionEvent.ACTION_UP:
                            hideControls();

                            break;
                    }
                    return true;
                } else
                    return frozen;
            }
        });
        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!frozen) {
                    parentLayout = (RelativeLayout) getParent();
                    // The parent is clicked before the sticker removes itself from it.
                    parentLayout.performClick();
                    parentLayout.removeView(root);
                }
            }
        });
    }

    /**
     * INVISIBLE keeps the controls' layout space, so hiding them does not shift the image.
     */
    public void hideControls() {
        deleteButton.setVisibility(View.INVISIBLE);
        rotateButton.setVisibility(View.INVISIBLE);
        scaleButton.setVisibility(View.INVISIBLE);
        border.setVisibility(View.INVISIBLE);

    }

    public ImageView getImageView() {
        return clipartView;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public float getOpacity() {
        // Alpha of the image view, from 0 to 1.
        return clipartView.getAlpha();
    }

    public void setColor(int color) {
        clipartView.getDrawable().setColorFilter(null);
        // Each output color channel is 0.33 times the sum of the pixel's red, green and blue, plus
        // the matching channel of the chosen color, and alpha passes through unchanged; a grey
        // pixel of (90, 90, 90) tinted with (100, 0, 0) becomes about (189, 89, 89).
        float[] mat = new float[]{0.33f, 0.33f, 0.33f, 0, Color.red(color), 0.33f, 0.33f,
                0.33f, 0, Color.green(color), 0.33f, 0.33f, 0.33f, 0, Color.blue(color),
                0, 0, 0, 1, 0};
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(mat);
        clipartView.getDrawable().setColorFilter(f);
        // The tint color is kept in the image view's tag, and long-click listeners fire as after
        // each resize step.
        clipartView.setTag(color);
        root.performLongClick();
    }

    /**
     * While frozen, moving, resizing, rotating and deleting are ignored, though touching the body
     * still shows the controls.
     */
    public void setFreeze(boolean freeze) {
        frozen = freeze;
    }

    public void showControls() {
        deleteButton.setVisibility(View.VISIBLE);
        rotateButton.setVisibility(View.VISIBLE);
        scaleButton.setVisibility(View.VISIBLE);
        border.setVisibility(View.VISIBLE);

    }
}
