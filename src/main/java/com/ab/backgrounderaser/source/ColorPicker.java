/*
 * Draws a square color picker: a hue and saturation disc in the middle, inside a ring split in
 * two. The ring's left half is filled with the current color, and its right half is a brightness
 * slider with a line and an arrow marking the current value. All state is the hsv array; touches
 * write it, onDraw reads it, and setColor, getColor and the saved Bundle convert it to and from an
 * ARGB int. onSizeChanged derives every radius, both ring paths, the gradient rotation and the
 * pre-rendered disc bitmap from the width, and onDraw relies on them being built first.
 */
package com.ab.backgrounderaser.source;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ColorPicker extends View {

    private Bitmap wheelBitmap;
    private Paint wheelPaint, valuePaint, fillPaint, indicatorPaint, markerPaint, trianglePaint;
    private Path huePath, valuePath, trianglePath;
    private RectF outerRect, innerRect, markerRect;
    /**
     * Set in onSizeChanged: outerRadius is the ring's outside edge and innerRadius its inside
     * edge. wheelRadius is the disc's edge, leaving hueRingWidth of undrawn space between disc and
     * ring.
     */
    private int wheelRadius, outerRadius, innerRadius, valueRingWidth, hueRingWidth;
    private int padding, triangleSize;
    private Matrix rotationMatrix;
    private final int ringStrokeWidth = 2;
    private final int shadowOffset = 5;
    private final int markerRadius = 10;
    private final int shadowAlpha = 4;
    private float[] hsv = {0, 0, 1}; // {hue, saturation, value}

    public ColorPicker(Context context) {
        super(context);
        initPaints();
    }

    public ColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public ColorPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }


    /**
     * Initializes the six different paints used for drawing the wheel, arrow, marker, and line on the value slider.
     */
    private void initPaints() {
        markerPaint = new Paint();
        markerPaint.setStyle(Paint.Style.STROKE);
        markerPaint.setStrokeWidth(ringStrokeWidth);
        markerPaint.setARGB(128, 0, 0, 0);
        indicatorPaint = new Paint();
        indicatorPaint.setStyle(Paint.Style.STROKE);
        indicatorPaint.setStrokeWidth(ringStrokeWidth);
        trianglePaint = new Paint();
        wheelPaint = new Paint();
        wheelPaint.setAntiAlias(true);
        wheelPaint.setDither(true);
        valuePaint = new Paint();
        valuePaint.setAntiAlias(true);
        valuePaint.setDither(true);
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        huePath = new Path();
        valuePath = new Path();
        trianglePath = new Path();
        outerRect = new RectF();
        innerRect = new RectF();
        markerRect = new RectF();
    }

    /**
     * Makes the ColorPicker a square to prevent the color ring from being stretched.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Takes the smaller of the two offered sizes regardless of measure mode, so the view is
        // always square.
        int size = Math.min(width, height);
        setMeasuredDimension(size, size);
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth() / 2;
        int height = getHeight() / 2;

        // The disc bitmap is centered by offsetting it by wheelRadius from the view center.
        canvas.drawBitmap(wheelBitmap, width - wheelRadius, height - wheelRadius, null);

        // slices and the "selected" color
        int color = Color.HSVToColor(hsv);
        fillPaint.setColor(color);
        canvas.drawPath(huePath, fillPaint);

        // the gradient value slider
        final int[] gradColors = {Color.BLACK, Color.HSVToColor(new float[]{hsv[0], hsv[1], 1f}), Color.WHITE};
        // With null positions the three colors spread evenly around the full circle, and
        // rotationMatrix moves the start to the top. This puts black at the top, the hue at full
        // brightness at the bottom, and white back at the top across the undrawn left half.
        SweepGradient gradient = new SweepGradient(width, height, gradColors, null);
        gradient.setLocalMatrix(rotationMatrix);
        valuePaint.setShader(gradient);
        canvas.drawPath(valuePath, valuePaint);

        // the position marker
        float rad = (float) Math.toRadians(hsv[0]);
        // The cosine and sine are negated because the disc's hue runs 180 degrees ahead of the
        // screen angle: hue 180 at full saturation lands wheelRadius to the right of center, and
        // saturation 0 lands on the center.
        int markerX = (int) (-Math.cos(rad) * hsv[1] * wheelRadius) + width;
        int markerY = (int) (-Math.sin(rad) * hsv[1] * wheelRadius) + height;
        // For wheelRadius 116 the marker is 8.7 pixels across.
        float markerDiameter = 0.075f * wheelRadius;
        markerRect.set((int) (markerX - markerDiameter / 2),
                (int) (markerY - markerDiameter / 2),
                (int) (markerX - markerDiameter / 2) + markerDiameter,
                (int) (markerY - markerDiameter / 2) + markerDiameter);
        canvas.drawOval(markerRect, markerPaint);

        // the white/grey line marking the currently selected value
        indicatorPaint.setColor(Color.HSVToColor(new float[]{0f, 0f, 1f - hsv[2]}));
        // Maps value 0..1 to angles -90..90 degrees, from the top through the right to the bottom,
        // with 0.5 pointing straight right; the line is grey at 1 minus the value, white at value
        // 0 and black at value 1.
        double valRad = (hsv[2] - 0.5f) * Math.PI;
        float valCos = (float) Math.cos(valRad);
        float valSin = (float) Math.sin(valRad);
        canvas.drawLine(valCos * innerRadius + width,
                valSin * innerRadius + height,
                valCos * outerRadius + width,
                valSin * outerRadius + height, indicatorPaint);

        // the small arrow thing pointing to the value slider
        if (triangleSize > 0) {
            drawTriangle(canvas);
        }
    }


    /**
     * Builds a three-point path whose tip sits on the ring's outer edge at the value angle, with a
     * base triangleSize further out, spread by a fixed angle to each side. It fills the path with
     * the current color, then outlines it in black.
     */
    private void drawTriangle(Canvas canvas) {
        int cX = getWidth() / 2;
        int cY = getHeight() / 2;
        double rad = (hsv[2] - 0.5f) * Math.PI;
        // Angle in radians added and subtracted around the value angle to place the two base
        // corners.
        double triangleAngle = 0.032724923474893676;
        double right = rad + triangleAngle;
        double left = rad - triangleAngle;
        double cosLeft = Math.cos(left);
        double sinLeft = Math.sin(left);
        double cosRight = Math.cos(right);
        double sinRight = Math.sin(right);
        double centerX = Math.cos(rad) * outerRadius;
        double centerY = Math.sin(rad) * outerRadius;
        double rightX = cosRight * (outerRadius + triangleSize);
        double rightY = sinRight * (outerRadius + triangleSize);
        double leftX = cosLeft * (outerRadius + triangleSize);
        double leftY = sinLeft * (outerRadius + triangleSize);
        trianglePath.reset();
        trianglePath.moveTo((float) centerX + cX, (float) centerY + cY);
        trianglePath.lineTo((float) rightX + cX, (float) rightY + cY);
        trianglePath.lineTo((float) leftX + cX, (float) leftY + cY);
        trianglePath.lineTo((float) centerX + cX, (float) centerY + cY);
        trianglePaint.setColor(Color.HSVToColor(hsv));
        trianglePaint.setStyle(Paint.Style.FILL);
        canvas.drawPath(trianglePath, trianglePaint);
        trianglePaint.setStyle(Paint.Style.STROKE);
        trianglePaint.setStrokeJoin(Paint.Join.ROUND);
        trianglePaint.setColor(Color.BLACK);
        canvas.drawPath(trianglePath, trianglePaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        int cx = w / 2;
        int cy = h / 2;
        // All sizes are whole-pixel percentages of the width; for w = 400 this gives a 20 pixel
        // gap, 8 padding, a 16 pixel arrow and a 40 pixel ring, so outerRadius is 200 - 8 - 16 =
        // 176, innerRadius 136 and wheelRadius 116.
        hueRingWidth = w * 5 / 100;
        padding = w * 2 / 100;
        triangleSize = w * 4 / 100;
        valueRingWidth = w * 10 / 100;
        outerRadius = w / 2 - padding - triangleSize;
        innerRadius = outerRadius - valueRingWidth;
        wheelRadius = innerRadius - hueRingWidth;
        outerRect.set(cx - outerRadius, cy - outerRadius, cx + outerRadius, cy + outerRadius);
        innerRect.set(cx - innerRadius, cy - innerRadius, cx + innerRadius, cy + innerRadius);
        wheelBitmap = createHueWheel(wheelRadius * 2, wheelRadius * 2);
        rotationMatrix = new Matrix();

        // Rotates the slider's sweep gradient by 270 degrees about the center, so its start sits
        // at the top instead of the right.
        rotationMatrix.preRotate(270.f, w / 2, h / 2);
        // Paths are rebuilt for each size.
        huePath.reset();
        valuePath.reset();
        // Android arc angles start at the right and grow clockwise, so this runs from the top
        // anticlockwise over the left side to the bottom on the outer edge, then back along the
        // inner edge, giving the left half ring.
        huePath.arcTo(outerRect, 270, -180);
        huePath.arcTo(innerRect, 90, 180);

        // The mirror shape: top to bottom clockwise over the right side on the outer edge, then
        // back on the inner edge, forming the right half ring that the value slider fills.
        valuePath.arcTo(outerRect, 270, 180);
        valuePath.arcTo(innerRect, 90, -180);
    }

    private Bitmap createHueWheel(int w, int h) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // Twelve hues 30 degrees apart starting at 180 (180, 210, ..., 150), plus a thirteenth
        // equal to the first so the sweep closes without a seam. At screen angle 0 the disc shows
        // hue 180, matching the touch and marker formulas.
        int[] hues = new int[13];
        float[] color = new float[]{0, 1, 1};
        for (int i = 0; i < hues.length; i++) {
            color[0] = (i * 30 + 180) % 360;
            hues[i] = Color.HSVToColor(color);
        }
        hues[12] = hues[0];

        SweepGradient sweepGradient = new SweepGradient(w / 2, h / 2, hues, null);
        // Opaque white at the center fading to transparent white at wheelRadius, drawn over the
        // hues, so colors pale toward the middle; distance from center is the saturation.
        RadialGradient radialGradient = new RadialGradient(w / 2, h / 2, wheelRadius, 0xFFFFFFFF, 0x00FFFFFF, Shader.TileMode.CLAMP);
        ComposeShader composeShader = new ComposeShader(sweepGradient, radialGradient, PorterDuff.Mode.SRC_OVER);

        wheelPaint.setShader(composeShader);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawCircle(w / 2, h / 2, wheelRadius, wheelPaint);
        return bitmap;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        boolean ret = true;
        switch (e.getAction()) {
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_DOWN: {
                // Coordinates relative to the view center, in whole pixels.
                int x = (int) e.getX() - getWidth() / 2;
                int y = (int) e.getY() - getHeight() / 2;
                double distance = Math.sqrt((x * x) + (y * y));
                // Inside the disc, atan2 gives -180..180 degrees, so the hue falls in 0..360; a
                // touch straight right of center gives hue 180, and saturation is distance over
                // wheelRadius. Outside the disc, only touches on the right half at or beyond
                // innerRadius, with no outer limit, set the value: atan2 in radians over pi plus
                // 0.5, clamped, so top gives 0 and bottom gives 1. Other touches are consumed
                // without effect.
                if (distance <= wheelRadius) {
                    // hue/saturation selection

                    hsv[0] = (float) (Math.toDegrees(Math.atan2(y, x)) + 180f);
                    hsv[1] = Math.max(0f, Math.min(1f, (float) (distance / wheelRadius)));
                    invalidate();
                } else if ((int) e.getX() >= getWidth() / 2 && distance >= innerRadius) {
                    // value selection

                    hsv[2] = (float) Math.max(0, Math.min(1, (Math.atan2(y, x) / Math.PI) + .5));
                    invalidate();
                }
                break;
            }
            default:
                // Other actions, such as ACTION_UP, get View's default handling.
                ret = super.onTouchEvent(e);
                break;
        }
        return ret;
    }

    /**
     * Only rewrites hsv; the view shows the new color on its next redraw.
     */
    public void setColor(int color) {
        Color.colorToHSV(color, hsv);
    }

    public int getColor() {
        return Color.HSVToColor(hsv);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        // The hsv array goes under "color" and the parent state under "super"; restore reads the
        // same two keys.
        bundle.putFloatArray("color", hsv);
        bundle.putParcelable("super", super.onSaveInstanceState());
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable parcel) {
        if (parcel instanceof Bundle) {
            Bundle bundle = (Bundle) parcel;
            // Replaces the hsv array with the one from the bundle.
            hsv = bundle.getFloatArray("color");
            super.onRestoreInstanceState(bundle.getParcelable("super"));
        } else {
            super.onRestoreInstanceState(parcel);
        }
    }

}
