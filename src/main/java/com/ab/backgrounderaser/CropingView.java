/*
 * Shows a bitmap at the view's origin and lets the user trace a freehand outline over it by touch,
 * drawn as a dashed white line. While a finger is down inside the bitmap, a circle shows the area
 * under it at twice the size, placed on the opposite side of the screen. getCroppedBitmap closes
 * the outline and passes the bitmap to renderCutout. renderCutout masks the bitmap to the outline,
 * optionally feathered, trims it to the outline's bounds, saves it as a PNG and returns it.
 * setBitmap must be called before any touch, because onTouchEvent reads the bitmap's size.
 */
package com.ab.backgrounderaser;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class CropingView extends View {

    /**
     * Collects every stroke; a later ACTION_DOWN joins the previous point with lineTo instead of
     * starting a new contour, and only clearPath or setCropPath resets it.
     */
    Path cropPath;
    Paint dashPaint;
    Bitmap sourceBitmap;
    float density;
    String savedFilePath;
    boolean feather = false;
    private Paint shaderPaint;
    private Shader shader;
    /**
     * Screen position of the magnifier circle, recomputed on every touch event.
     */
    private PointF magnifierCenter;
    private Matrix matrix;
    private Paint ringPaint;
    private boolean drawing = false;
    private int screenWidth;
    private int screenHeight;
    /**
     * Last touch point in view coordinates, used as the focus point the magnifier enlarges.
     */
    float touchX, touchY;
    Context context;

    public boolean isFeather() {
        return feather;
    }

    public void setFeather(boolean feather) {
        this.feather = feather;
    }

    public String getSavedFilePath() {
        return savedFilePath;
    }

    public Path getCropPath() {
        return cropPath;
    }

    public void setCropPath(Path path) {
        cropPath = path;
    }

    public CropingView(Context context) {
        super(context);
        this.context = context;
        initPaints();
    }

    public CropingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaints();
    }

    /**
     * Sets up a white 4 px dashed stroke (10 on, 10 off) for the outline and a 2 px white ring for
     * the magnifier; the screen size comes from display metrics, not from the view's own size.
     */
    private void initPaints() {

        cropPath = new Path();
        dashPaint = new Paint();
        dashPaint.setAntiAlias(true);
        dashPaint.setPathEffect(new DashPathEffect(new float[]{10, 10, 10, 10}, 0));
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setColor(Color.WHITE);
        dashPaint.setStrokeWidth(4.0f);

        ringPaint = new Paint();
        ringPaint.setAntiAlias(true);
        ringPaint.setColor(Color.WHITE);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(2.0f);
        matrix = new Matrix();
        magnifierCenter = new PointF();
        shaderPaint = new Paint();
        shaderPaint.setAntiAlias(true);
        shaderPaint.setStyle(Paint.Style.FILL);

        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;

        density = getResources().getDisplayMetrics().density;

    }

    public Bitmap getBitmap() {
        return sourceBitmap;
    }

    /**
     * The shader clamps at the edges, so magnifying near a bitmap border repeats the edge pixels.
     */
    public void setBitmap(Bitmap bm) {
        this.sourceBitmap = bm;
        shader = new BitmapShader(bm, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
    }

    protected void onDraw(Canvas canvas) {
        if (sourceBitmap != null) {
            canvas.drawBitmap(sourceBitmap, 0, 0, null);
            canvas.drawPath(cropPath, dashPaint);

            // The matrix scales by 2 about the touch point and then shifts that point onto
            // magnifierCenter, so the pixel under the finger sits at the circle's centre; with a
            // 1080 px wide screen the circle radius is 216 px and the centre dot is 1080 / 80 = 13
            // px.
            if (drawing) {
                matrix.reset();
                matrix.postScale(2, 2, touchX, touchY);
                matrix.postTranslate(magnifierCenter.x - touchX, magnifierCenter.y - touchY);
                shaderPaint.setShader(shader);
                shaderPaint.getShader().setLocalMatrix(matrix);

                canvas.drawCircle(magnifierCenter.x, magnifierCenter.y, screenWidth / 5, ringPaint);
                canvas.drawCircle(magnifierCenter.x, magnifierCenter.y, screenWidth / 5, shaderPaint);
                canvas.drawCircle(magnifierCenter.x, magnifierCenter.y, screenWidth / 80, ringPaint);
            }
        }
        super.onDraw(canvas);
    }


    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();

        // Puts the magnifier on the half away from the finger; on a 1080 x 1920 screen a touch at
        // the left gives x = 540 + 216 = 756, else 216, and a touch above y = 576 gives y = 576 +
        // 216 = 792, else 216.
        if (event.getX() <= screenWidth / 2) {
            magnifierCenter.x = screenWidth / 2 + screenWidth / 5;

        } else if (event.getX() > screenWidth / 2) {
            magnifierCenter.x = screenWidth / 5;

        }
        if (event.getY() <= ((screenHeight * 3 / 5) / 2)) {
            magnifierCenter.y = ((screenHeight * 3 / 5) / 2) + screenWidth / 5;
        } else if (event.getY() > ((screenHeight * 3 / 5) / 2)) {
            magnifierCenter.y = screenWidth / 5;
        }

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                // A down outside the bitmap, or on its top or left edge, is ignored; inside, the
                // first point starts the path and any later one is joined to the previous end
                // point.
                if (touchX >= sourceBitmap.getWidth() || touchY >= sourceBitmap.getHeight()
                        || touchX <= 0 || touchY <= 0) {

                } else {
                    drawing = true;
                    if (cropPath.isEmpty()) {
                        cropPath.moveTo(touchX, touchY);
                    } else {
                        cropPath.lineTo(touchX, touchY);
                    }
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // Leaving the bitmap hides the magnifier but keeps the path; coming back continues
                // with lineTo from the last point inside.
                if (touchX >= sourceBitmap.getWidth() || touchY >= sourceBitmap.getHeight()
                        || touchX <= 0 || touchY <= 0) {
                    drawing = false;
                } else {
                    drawing = true;
                    if (cropPath.isEmpty()) {
                        cropPath.moveTo(touchX, touchY);
                    }
                    cropPath.lineTo(touchX, touchY);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                drawing = false;
                invalidate();
                break;
            default:
                break;
        }
        // Returning true for every action keeps the move and up events coming to this view.
        return true;
    }

    /**
     * close() changes cropPath itself, so a later stroke continues from the closed outline.
     */
    public Bitmap getCroppedBitmap() {
        cropPath.close();
        return renderCutout(sourceBitmap);
    }

    public void clearPath() {
        cropPath.reset();
        invalidate();
    }

    /**
     * Fills the outline in opaque grey, then draws the bitmap with SRC_IN so only pixels under the
     * fill survive, taking their alpha from the fill.
     */
    public Bitmap renderCutout(Bitmap bitmap) {

        // The canvas is 60 px larger in each dimension, which leaves room for the feather blur.
        Bitmap resultImage = Bitmap.createBitmap(bitmap.getWidth() + 60,
                bitmap.getHeight() + 60, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultImage);

        Paint myPaint = new Paint();
        myPaint.setAntiAlias(true);
        myPaint.setColor(0xff424242);
        Path myPath = new Path();
        int offset = 0;
        // With feathering, the fill is blurred with radius 30 and the trimmed size grows by 30 px
        // so the soft edge is kept.
        if (isFeather()) {
            myPath.moveTo(10, 10);
            myPaint.setMaskFilter(new BlurMaskFilter(30, BlurMaskFilter.Blur.NORMAL));
            offset = 30;
        }
        myPath.addPath(cropPath);
        RectF controlBounds = new RectF();
        myPath.close();
        // The bounds come from cropPath, so the (10, 10) start point added for feathering does not
        // move the trim box.
        cropPath.computeBounds(controlBounds, true);
        canvas.drawPath(myPath, myPaint);
        myPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, myPaint);

        // Example: bounds from (50, 80) to (250, 300) give w = 200, h = 220, trimmed to 230 x 250
        // with feathering; because touches stay inside the bitmap, left + w + offset stays within
        // the 60 px padding.
        int w = (int) Math.abs(controlBounds.left - controlBounds.right);
        int h = (int) Math.abs(controlBounds.top - controlBounds.bottom);
        if (w > 0 && h > 5) {
            resultImage = Bitmap.createBitmap(resultImage, (int) controlBounds.left,
                    (int) controlBounds.top, w + offset, h + offset);
        }
        // Each rendered cutout is written to storage before it is returned.
        saveBitmap(resultImage);

        return resultImage;
    }

    /**
     * Writes to a dot-prefixed folder under the external storage root, naming the file by
     * timestamp to the second, so two saves in the same second share one name.
     */
    @SuppressLint("SimpleDateFormat")
    public void saveBitmap(Bitmap bitmap) {
        String root = Environment.getExternalStorageDirectory()
                .toString();
        File myDir = new File(root + "/.Photo Background Eraser");
        myDir.mkdirs();
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
        String formattedDate = df.format(c.getTime());
        String fname = "Cut-" + formattedDate + ".png";
        File file = new File(myDir, fname);
        // Any file with the same name is deleted first, so the new cutout replaces it.
        if (file.exists())
            file.delete();
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            // savedFilePath is set only after compress returns; a failed save clears it.
            savedFilePath = file.getAbsolutePath();
            out.flush();
            out.close();


        } catch (Exception e) {
            savedFilePath = null;
            e.printStackTrace();
        }

    }
}
