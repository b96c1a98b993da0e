/*
 * Lets the user cut the background out of the shared image in AppSession.bitmap by painting
 * transparency into a copy of it, then saves that copy as a PNG and opens Frame_Preview. The
 * activity hosts an inner EraseView and wires a bottom navigation bar to erase, repair, undo, redo
 * and zoom, and two seek bars to brush size and cursor offset. EraseView keeps a mask bitmap the
 * size of the source, shows it through imageMatrix, and maps touches back into bitmap pixels with
 * inverseMatrix. The navigation listener re-derives inverseMatrix whenever an item is chosen while
 * erase mode is on, so panning and zooming must come before switching back to erase or repair.
 * Finished strokes are kept in strokeHistory, and undo, redo and reset rebuild the mask by
 * replaying that list over a fresh copy of the source.
 */
package com.ab.backgrounderaser;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import com.ab.backgrounderaser.source.DrawnPath;
import com.ab.backgrounderaser.source.NavigationUtils;

public class EraseActivity extends AppCompatActivity {
    int screenWidth, screenHeight;
    LinearLayout seekbarLayout;
    EraseView eraseView;
    SeekBar spaceSeekBar, sizeSeekBar;
    Menu optionsMenu;
    String savedPath;

    BottomNavigationView bottomNavigation;
    RelativeLayout optionsLayout;

    /**
     * Committed strokes in drawing order, replayed by redrawMask; redoStrokes works as a stack
     * whose last entry is the next one redo restores, and any new stroke empties it.
     */
    ArrayList<DrawnPath> strokeHistory = new ArrayList();
    ArrayList<DrawnPath> redoStrokes = new ArrayList();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.erase_activity);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Erase");
        getSupportActionBar().setElevation(0.0F);

        // Display size in pixels; only the height is used here, to size the seek bar strip.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        seekbarLayout = (LinearLayout) findViewById(R.id.seekbarLayout);
        // The seek bar strip takes one tenth of the screen height, for example 192 px on a 1920 px
        // tall display.
        seekbarLayout.getLayoutParams().height = screenHeight / 10;

        bottomNavigation = (BottomNavigationView) findViewById(R.id.bottom_navigation);
        NavigationUtils.adjustNavigation(bottomNavigation);
        optionsLayout = (RelativeLayout) findViewById(R.id.opt_lay);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        eraseView = new EraseView(this);
        optionsLayout.addView(eraseView, params);

        spaceSeekBar = (SeekBar) findViewById(R.id.seekBar_space);
        sizeSeekBar = (SeekBar) findViewById(R.id.seekBar_size);

        // These initial values are set before the listeners are attached, so onProgressChanged
        // does not run for them and EraseView keeps its own defaults; a space value of 70 matches
        // the default cursorOffset of 140 because the listener doubles it.
        sizeSeekBar.setProgress(10);
        spaceSeekBar.setProgress(70);


        // The sliders only make sense while painting, so they stay hidden until erase or repair is
        // chosen.
        setSeekbarVisible(false);
        spaceSeekBar.setOnSeekBarChangeListener(seekBarListener);
        sizeSeekBar.setOnSeekBarChangeListener(seekBarListener);

        // Marks the item at index 4, the fifth one, as selected when the screen opens.
        bottomNavigation.getMenu().getItem(4).setChecked(true);


        bottomNavigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {

                // Every action is ignored until a source bitmap has been loaded in onSizeChanged,
                // because each one reads or redraws that bitmap.
                switch (item.getItemId()) {
                    case R.id.menu_erase:
                        if (eraseView.sourceBitmap != null) {
                            setSeekbarVisible(true);
                            eraseView.enableEraseMode();
                        }

                        break;

                    case R.id.menu_repair:
                        if (eraseView.sourceBitmap != null) {
                            setSeekbarVisible(true);
                            eraseView.enableRepairMode();
                        }

                        break;

                    case R.id.menu_undo:
                        if (eraseView.sourceBitmap != null) {
                            setSeekbarVisible(false);
                            eraseView.undo();
                        }

                        break;

                    case R.id.menu_redo:
                        if (eraseView.sourceBitmap != null) {
                            setSeekbarVisible(false);
                            eraseView.redo();
                        }

                        break;

                    case R.id.menu_zoom:
                        if (eraseView.sourceBitmap != null) {
                            setSeekbarVisible(false);
                            eraseView.enableZoomMode();
                        }

                        break;
                }
                // Runs after any choice made while erase mode is on, so a pan or zoom done in zoom
                // mode is reflected in the matrix that maps screen touches into mask pixels;
                // without it new strokes would land where the image used to be.
                if (eraseView.isEraseMode() && eraseView.maskBitmap != null){
                    eraseView.imageMatrix.invert(eraseView.inverseMatrix);
                }

                return true;
            }
        });

    }


    /**
     * Shared by both sliders and dispatched by view id.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            switch (seekBar.getId()) {
                case R.id.seekBar_size:
                    // Values of 10 or less are ignored, so the brush never gets thinner than the
                    // last accepted width; a progress of 40 gives a 40 px wide stroke and a cursor
                    // radius of 20.
                    if (progress > 10) {
                        eraseView.strokePaint.setStrokeWidth(progress);
                        eraseView.strokeRadius = progress * 1.0f / 2.0f;
                    }

                    break;
                case R.id.seekBar_space:
                    // The offset is twice the slider value, so 70 lifts the brush 140 px above the
                    // finger.
                    eraseView.cursorOffset = progress * 2;
                    break;
            }

            // Redraws so the cursor circle immediately shows the new size or offset.
            eraseView.invalidate();
        }
    };

    /**
     * Shows or hides the slider strip; INVISIBLE keeps its space in the layout, so nothing around
     * it moves.
     */
    public void setSeekbarVisible(boolean check) {
        if (check) {
            seekbarLayout.setVisibility(View.VISIBLE);
        } else {
            seekbarLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.earser_menu, menu);
        this.optionsMenu = menu;
        return true;
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal = true;
        switch (item.getItemId()) {
            // Reset only asks for confirmation here; the mask is rebuilt only if the user accepts
            // in the dialog.
            case R.id.reset:
                if (eraseView.sourceBitmap != null)
                    eraseView.reset();
                break;

            // Saves the current mask, with its erased pixels transparent, as a PNG under external
            // storage in a hidden ".Crop History" folder, then hands the path on and closes this
            // screen.
            case R.id.done:
                Bitmap bitmap = eraseView.maskBitmap;
                File sdCard = new File(Environment.getExternalStorageDirectory().getAbsolutePath());

                File dir = new File(sdCard, "Change Photo Background");
                if (!dir.exists())
                    dir.mkdirs();

                File historyDir = new File(dir, ".Crop History");
                if (!historyDir.exists())
                    historyDir.mkdirs();

                // The file name is the current time in milliseconds, so each save normally gets a
                // new file.
                File file = new File(historyDir.getAbsolutePath(), System.currentTimeMillis() + ".png");
                Log.i("file", "" + file);

                // Any file already at that name is removed and a fresh empty one created before
                // writing.
                if (file.exists())
                    file.delete();

                if (!file.exists())
                    try {
                        file.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                try {
                    FileOutputStream fos = new FileOutputStream(file);
                    // PNG is lossless, so the quality argument has no effect and the alpha channel
                    // is kept.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    savedPath = file.getAbsolutePath();
                    fos.flush();
                    fos.close();
                    Log.e("saved", "" + savedPath);
                    // The next screen reads the saved image path from AppSession; finish removes
                    // this screen from the back stack.
                    AppSession.imagePath = savedPath;
                    Intent i = new Intent(this, Frame_Preview.class);
                    startActivity(i);

                    finish();

                } catch (Exception e) {
                    Log.e("not saved", "" + savedPath);
                    e.printStackTrace();

                }


                break;


            case android.R.id.home:
                onBackPressed();
                break;
            default:
                retVal = super.onOptionsItemSelected(item);
                break;
        }

        return retVal;
    }

    /**
     * Shows the mask bitmap under a pan/zoom/rotate matrix and turns single-finger drags into
     * erase or repair strokes, or into gestures that move the image when erase mode is off.
     */
    public class EraseView extends View {
        /**
         * The unmodified original image; the mask is rebuilt from it and repair strokes copy
         * pixels from it.
         */
        private Bitmap sourceBitmap;
        /**
         * An ARGB_8888 copy of the source, the same size, whose alpha is cleared by erase strokes;
         * this is the bitmap that is displayed and saved.
         */
        Bitmap maskBitmap;
        /**
         * Canvas drawing into maskBitmap; its matrix is switched between identity and saved stroke
         * matrices while replaying, and inverseMatrix while painting live.
         */
        Canvas drawCanvas;
        /**
         * Shader over the source bitmap used by repair strokes to paint original pixels back.
         */
        private Shader maskShader;
        /**
         * Last point added to the current stroke, in screen coordinates lifted by cursorOffset.
         */
        private float lastX, lastY;
        private int viewWidth, viewHeight;
        /**
         * Inverse of imageMatrix, mapping screen coordinates to mask pixel coordinates.
         */
        Matrix inverseMatrix;
        /**
         * True while erase or repair mode is active; false in zoom mode.
         */
        boolean eraseMode = false;
        /**
         * Maps mask pixels to screen; savedMatrix holds a snapshot taken when a drag or pinch
         * starts, and each move rebuilds imageMatrix from that snapshot rather than adding to it.
         */
        public Matrix imageMatrix = new Matrix();
        public Matrix savedMatrix = new Matrix();

        /**
         * Which zoom-mode gesture is in progress: NONE, DRAG with one finger, or ZOOM with two.
         */
        int touchMode = NONE;


        private static final int NONE = 0;
        private static final int DRAG = 1;
        private static final int ZOOM = 2;

        // Remember some things for zooming
        PointF startPoint = new PointF();
        PointF midPoint = new PointF();

        /**
         * Finger spacing when the pinch started; the zoom factor is the current spacing divided by
         * this.
         */
        float oldDistance = 1f;
        /**
         * Only its null state is read: it is non-null from a second finger touching down in zoom
         * mode until a finger lifts, and enables rotation in that period.
         */
        float[] touchCoords = null;
        /**
         * Angle in degrees between the two fingers when the second one touched down; each move
         * rotates by the difference from it.
         */
        float oldRotation = 0;
        float newRotation = 0;
        /**
         * Handle to draw the cursor on the screen.
         */
        private Bitmap iconBitmap;

        /**
         * Matrix for positioning the cursor.
         */
        private Matrix iconMatrix;

        /**
         * Where the brush cursor is drawn: the finger position moved up by cursorOffset.
         */
        float cursorX, cursorY;

        /**
         * How much to offset the circle cursor so we can see it above the user's finger.
         */
        int cursorOffset = 140;

        /**
         * Paintbrush radius.
         */
        float strokeRadius = 10f;

        /**
         * Factor that scales the icon so its width equals the brush diameter.
         */
        float iconScale = 0f;

        /**
         * Touch position.
         */
        float cursorPosX = 50;
        float cursorPosY = 100;

        /**
         * Paint object for strokes.
         */
        Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        /**
         * Paint object for drawing the cursor.
         */
        Paint circlePaint;

        /**
         * Current stroke.
         */
        Path strokePath;


        /**
         * Starts in the same eraser configuration that enableEraseMode sets, with a stroke width
         * of twice the 10 px radius, which is 20 px.
         */
        public EraseView(Context context) {
            super(context);


            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setColor(Color.TRANSPARENT);
            strokePaint.setDither(true);
            strokePaint.setStrokeJoin(Paint.Join.ROUND);
            strokePaint.setStrokeWidth(strokeRadius * 2);
            strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

            // Filled red paint used for the brush circle and the small finger marker.
            circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            circlePaint.setStyle(Paint.Style.FILL);
            circlePaint.setColor(Color.RED);
            circlePaint.setStrokeWidth(5);

            strokePath = new Path();

            iconBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_add_circle_white_48dp);
            iconMatrix = new Matrix();


        }

        public boolean isEraseMode() {
            return eraseMode;
        }

        /**
         * Only clears the flag; the stroke paint keeps its erase or repair setup for the next time
         * painting is enabled.
         */
        public void enableZoomMode() {
            setToggle(false);
        }

        /**
         * Repair paints the source back through a shader instead of clearing pixels.
         */
        public void enableRepairMode() {
            setToggle(true);
            // The shader's local matrix is the current imageMatrix, which cancels the
            // inverseMatrix set on drawCanvas while painting, so each restored pixel comes from
            // the same position in the source; it is rebuilt on every call so it follows the
            // latest zoom.
            maskShader = new BitmapShader(sourceBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            maskShader.setLocalMatrix(new Matrix(imageMatrix));

            strokePaint.setShader(maskShader);
            strokePaint.setColor(Color.WHITE);
            strokePaint.setXfermode(null);
        }

        /**
         * Moves the newest stroke onto the redo stack and rebuilds the mask without it; shows a
         * message when there is nothing to undo.
         */
        public void undo() {
            if (strokeHistory.isEmpty() == false) {
                int lastStrokeIdx = strokeHistory.size() - 1;
                // Removing by index from the end keeps the two lists as stacks: the stroke undone
                // last is the first one redone.
                redoStrokes.add(strokeHistory.remove(lastStrokeIdx));

                redrawMask();
                invalidate();
            } else {
                Toast.makeText(getApplicationContext(), "U can not undo", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Returns the most recently undone stroke to the history and replays everything, so the
         * mask matches the history again.
         */
        public void redo() {
            if (redoStrokes.isEmpty() == false) {
                int lastStrokeIdx = redoStrokes.size() - 1;
                strokeHistory.add(redoStrokes.remove(lastStrokeIdx));

                redrawMask();
                invalidate();
            } else {
                Toast.makeText(getApplicationContext(), "U can not redo", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Sets whether touches paint strokes or move the image, and redraws so the brush cursor
         * appears or disappears.
         */
        public void setToggle(boolean toggle) {

            eraseMode = toggle;
            invalidate();
        }

        /**
         * CLEAR with a transparent colour sets the alpha of covered mask pixels to zero; the
         * repair shader is removed so it cannot affect erase strokes.
         */
        public void enableEraseMode() {
            setToggle(true);
            strokePaint.setColor(Color.TRANSPARENT);
            strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            strokePaint.setShader(null);
        }

        /**
         * Reset the mask to its original configuration.
         */
        public void reset() {
            showResetDialog();

        }


        //show reset dialog
        @SuppressLint("NewApi")
        private void showResetDialog() {
            // On Lollipop and later the dialog uses the Material alert theme; earlier versions use
            // the default theme.
            android.app.AlertDialog.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder = new android.app.AlertDialog.Builder(
                        EraseActivity.this, android.R.style.Theme_Material_Dialog_Alert);
            } else {
                builder = new android.app.AlertDialog.Builder(EraseActivity.this);
            }
            builder.setTitle("Reset");
            builder.setMessage("Do you want to Reset?");
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    // Accepting empties both stacks and replays nothing, which leaves the mask
                    // equal to the source; the reset itself cannot be undone.
                    redoStrokes.clear();
                    strokeHistory.clear();
                    redrawMask();
                    invalidate();
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();

        }

        /**
         * Rebuilds the whole mask from scratch: clear it, copy the source, then replay each stored
         * stroke with the paint and matrix it was drawn with.
         */
        public void redrawMask() {
            Matrix matrix = new Matrix();
            // The identity matrix is needed because onDraw leaves inverseMatrix set on this
            // canvas; without it the source copy would be drawn scaled or shifted.
            drawCanvas.setMatrix(matrix);

            drawCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            // The mask has the source's dimensions, so drawing at the origin with no matrix copies
            // it pixel for pixel.
            drawCanvas.drawBitmap(sourceBitmap, 0, 0, null);

            // Each stroke uses the inverse matrix stored with it, so strokes made at different
            // zoom levels still land on the mask pixels they covered on screen.
            for (DrawnPath path : strokeHistory) {
                drawCanvas.setMatrix(path.getMatrix());
                drawCanvas.drawPath(path.getPath(), path.getPaint());
            }
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            viewWidth = w;
            viewHeight = h;

            // The bitmap is set only once the view has a size, because the fit scale needs
            // viewWidth and viewHeight; this also clears undo and redo history whenever the size
            // changes. Without a bitmap the view shows its "No image" text.
            if (AppSession.bitmap != null)
                setBitmap(AppSession.bitmap);
        }

        /**
         * Creates a fresh mask from the bitmap, fits it to the view and drops all stroke history.
         */
        private void setBitmap(Bitmap bitmap) {
            this.sourceBitmap = bitmap;
            // ARGB_8888 gives the mask an alpha channel for erase strokes to clear.
            maskBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);

            // Both axis ratios are computed and the larger one is used, so the image covers the
            // whole view and may extend past one side.
            float scaleX = (viewWidth * 1f) / (sourceBitmap.getWidth() * 1f);
            float scaleY = (viewHeight * 1f) / (sourceBitmap.getHeight() * 1f);
            // For a 1080x1500 view and a 540x1000 bitmap, scaleX is 2.0 and scaleY is 1.5, so 2.0
            // is chosen and the image shows 1080x2000, overflowing vertically.
            float scale = scaleX > scaleY ? scaleX : scaleY;

            imageMatrix.setScale(scale, scale);

            // inverseMatrix must be computed here because onDraw uses it for painting before any
            // navigation choice refreshes it.
            drawCanvas = new Canvas(maskBitmap);
            inverseMatrix = new Matrix();
            imageMatrix.invert(inverseMatrix);
            drawCanvas.drawBitmap(bitmap, 0, 0, null);
            // Prepares a repair shader for the new bitmap; enableRepairMode builds its own from
            // the current matrix anyway.
            maskShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            maskShader.setLocalMatrix(new Matrix(imageMatrix));
            // History is cleared because stored strokes belong to the previous mask.
            strokeHistory.clear();
            redoStrokes.clear();
            invalidate();
        }

        /**
         * Draws the mask on screen and, while painting, both the cursor and the in-progress stroke
         * into the mask; without a bitmap it draws a placeholder text instead.
         */
        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            if (maskBitmap != null) {


                canvas.drawBitmap(maskBitmap, imageMatrix, null);

                if (eraseMode == true) {
                    // The brush sits cursorOffset pixels above the finger so the finger does not
                    // hide the area being edited.
                    cursorX = cursorPosX;
                    cursorY = cursorPosY - cursorOffset;

                    // Update the cursor position.
                    iconScale = (2f * strokeRadius) / (iconBitmap.getWidth() * 1f);
                    // The icon is scaled to the brush diameter and shifted by the radius so it is
                    // centred on the cursor; with a radius of 20 and an icon 160 px wide the scale
                    // is 0.25.
                    iconMatrix.setScale(iconScale, iconScale);
                    iconMatrix.postTranslate(cursorX - strokeRadius, cursorY - strokeRadius);

                    // A red disc of brush size is drawn under the icon at the cursor.
                    canvas.drawCircle(cursorX, cursorY, strokeRadius, circlePaint);
                    canvas.drawBitmap(iconBitmap, iconMatrix, null);
                    // A small marker at the actual touch point; its radius is viewWidth / 40 in
                    // integer division, for example 27 px on a 1080 px wide view.
                    canvas.drawCircle(cursorPosX, cursorPosY, viewWidth / 40, circlePaint);

                    // Draw the current stroke onto the mask in bitmap coordinates.
                    drawCanvas.setMatrix(inverseMatrix);
                    drawCanvas.drawPath(strokePath, strokePaint);
                }
            } else {
                // The placeholder reuses the stroke paint, only changing its text size to 50, and
                // is placed at a quarter of the width and half the height.
                strokePaint.setTextSize(50);
                canvas.drawText("No image", viewWidth / 4, viewHeight / 2, strokePaint);
            }
        }

        /**
         * Every event records the finger position for the cursor and ends with a redraw; the
         * method always returns true so the view keeps receiving the rest of the gesture.
         */
        @Override
        public boolean onTouchEvent(final MotionEvent event) {
            cursorPosX = event.getX();
            cursorPosY = event.getY();

            // Stroke points use the same upward offset as the cursor, so the stroke follows the
            // cursor rather than the finger.
            final float x = cursorPosX;
            final float y = cursorPosY - cursorOffset;

            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    if (eraseMode == true) {
                        // Starting a new stroke discards the redo stack, since those strokes no
                        // longer follow from the current history.
                        if (redoStrokes.isEmpty() == false) {
                            redoStrokes.clear();
                        }

                        startStroke(x, y);
                    } else {
                        // Zoom mode: snapshot the matrix and start point so each move applies the
                        // total offset from the start, not an accumulated step.
                        savedMatrix.set(imageMatrix);

                        startPoint.set(event.getX(), event.getY());
                        touchMode = DRAG;
                    }

                    break;
                case MotionEvent.ACTION_UP:
                    // Lifting the finger in erase mode commits the stroke; it then falls through
                    // to the pointer-up case, which does nothing while erase mode is on.
                    if (eraseMode == true) {
                        finishStroke();
                    }
                // In zoom mode, lifting any finger ends the gesture; a finger left on screen moves
                // nothing until a new touch begins.
                case MotionEvent.ACTION_POINTER_UP:
                    if (eraseMode == false) {
                        touchCoords = null;
                        touchMode = NONE;
                    }

                    break;
                case MotionEvent.ACTION_MOVE:
                    if (eraseMode == true) {
                        extendStroke(x, y);
                    } else {
                        // Dragging starting at (100,100) and now at (130,80) sets the matrix to
                        // the snapshot translated by (30,-20).
                        if (touchMode == DRAG) {
                            imageMatrix.set(savedMatrix);
                            imageMatrix.postTranslate(event.getX() - startPoint.x, event.getY() - startPoint.y);
                        } else if (touchMode == ZOOM) {
                            // The scale is only applied while the fingers are more than 10 px
                            // apart, avoiding extreme ratios from very close fingers.
                            float newDistance = distanceBetween(event);

                            if (newDistance > 10f) {
                                imageMatrix.set(savedMatrix);
                                // Fingers 200 px apart at the start and 300 px now give a scale of
                                // 1.5 about the initial midpoint.
                                float scale = (newDistance / oldDistance);
                                imageMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
                            }

                            // Rotation is added after the scale by the angle change since the
                            // second finger touched, turning about the view centre rather than the
                            // fingers' midpoint.
                            if (touchCoords != null) {
                                newRotation = angleBetween(event);
                                float deltaAngle = newRotation - oldRotation;
                                imageMatrix.postRotate(deltaAngle, EraseActivity.this.eraseView.getMeasuredWidth() / 2, EraseActivity.this.eraseView.getMeasuredHeight() / 2);
                            }
                        }
                    }

                    break;
                // A second finger in zoom mode switches to pinching; the spacing, midpoint and
                // matrix snapshot are taken only when the fingers are more than 10 px apart.
                case MotionEvent.ACTION_POINTER_DOWN:
                    if (eraseMode == false) {
                        oldDistance = distanceBetween(event);

                        if (oldDistance > 10f) {
                            savedMatrix.set(imageMatrix);
                            midpoint(midPoint, event);
                            touchMode = ZOOM;
                        }

                        // Stores the two fingers' positions and marks that rotation may now apply.
                        touchCoords = new float[4];
                        touchCoords[0] = event.getX(0);
                        touchCoords[1] = event.getX(1);
                        touchCoords[2] = event.getY(0);
                        touchCoords[3] = event.getY(1);
                        oldRotation = angleBetween(event);
                    }

                    break;
            }


            invalidate();


            return true;

        }

        /*Start a new stroke*/
        private void startStroke(float x, float y) {
            // Drops any leftover path and begins a new one at the lifted cursor point.
            strokePath.reset();
            strokePath.moveTo(x, y);
            lastX = x;
            lastY = y;
        }

        /**
         * Extends the path only once the finger has moved at least 4 px on either axis, smoothing
         * it with a quadratic curve.
         */
        private void extendStroke(float x, float y) {
            float dx = Math.abs(x - lastX);
            float dy = Math.abs(y - lastY);
            if (dx >= 4 || dy >= 4) {
                // The previous point is the control and the midpoint is the end; from (100,100) to
                // (110,104) the curve ends at (105,102).
                strokePath.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                lastX = x;
                lastY = y;
            }
        }

        private void finishStroke() {
            // Closes the gap between the last curve midpoint and the last point reached.
            strokePath.lineTo(lastX, lastY);

            // Stores the stroke with the current inverse matrix and paint so redrawMask can replay
            // it the same way, then clears the path for the next stroke.
            strokeHistory.add(new DrawnPath(strokePath, inverseMatrix, strokePaint));
            strokePath.reset();
        }

        // Determine the angle of the pointers in relation to each other.
        private float angleBetween(MotionEvent event) {
            // Angle of the vector from the second finger to the first, in degrees from -180 to
            // 180; fingers at (200,100) and (100,100) give 0.
            double delta_x = (event.getX(0) - event.getX(1));
            double delta_y = (event.getY(0) - event.getY(1));
            double radians = Math.atan2(delta_y, delta_x);
            return (float) Math.toDegrees(radians);
        }

        @SuppressLint("FloatMath")
        private float distanceBetween(MotionEvent event) {
            // Straight-line distance between the first two fingers; a 30 px by 40 px offset gives
            // 50.
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);

            return (float) Math.sqrt((x * x) + (y * y));
        }

        /**
         * Calculate the mid point of the first two fingers
         */
        private void midpoint(PointF point, MotionEvent event) {
            // The midpoint is the average of the two fingers' coordinates, used as the pivot for
            // pinch scaling.
            float x = event.getX(0) + event.getX(1);
            float y = event.getY(0) + event.getY(1);
            point.set(x / 2, y / 2);
        }
    }
}
