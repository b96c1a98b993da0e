/*
 * Lets the user outline an area of the chosen picture and passes the cut-out on to the eraser
 * screen. onCreate reads AppSession.imagePath and AppSession.originalBitmap, rotates or flips the
 * bitmap to match its EXIF orientation, stretches it to the drawing area and places it in a
 * CropingView. A hint panel covers that view until Continue is tapped. The done action stores the
 * cropped bitmap in AppSession.bitmap and starts EraseActivity, while reset clears the outlined
 * path.
 */
package com.ab.backgrounderaser;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.IOException;

public class SelectionActivity extends AppCompatActivity{
    String imagePath;
    Bitmap bitmap,resultBitmap;
    RelativeLayout drawingLayout,hintLayout,hintTopLayout,continueLayout;
    CropingView cropView;
    int screenWidth, screenHeight;
    Menu menu;
    MenuItem doneItem;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.selection_activity);


        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Select Photo Area");
        getSupportActionBar().setElevation(0.0F);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        screenWidth = displaymetrics.widthPixels;
        screenHeight = displaymetrics.heightPixels;

        // Without a path the activity finishes immediately, and the return stops any of the setup
        // below from running.
        if (AppSession.imagePath == null) {
            finish();
            return;
        } else {
            imagePath = AppSession.imagePath;
        }


        drawingLayout= (RelativeLayout)findViewById(R.id.drawing_layout);
        try {
            // If the EXIF data cannot be read, the IOException falls back to the bitmap as it was
            // decoded, without any rotation.
            bitmap = fixOrientation(AppSession.originalBitmap, imagePath);
        } catch (IOException e) {
            bitmap = AppSession.originalBitmap;
        }

        // Width and height are set independently, so the aspect ratio is not kept. A 1920 px tall
        // screen gives 1920/4*3 - 1920/15 = 1440 - 128 = 1312 px of height.
        bitmap= Bitmap.createScaledBitmap(bitmap, screenWidth, screenHeight/4*3 - screenHeight/15, true);
        cropView= new CropingView(SelectionActivity.this);
        cropView.setBitmap(bitmap);
        RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        lparams.addRule(RelativeLayout.CENTER_IN_PARENT);
        drawingLayout.addView(cropView,lparams);



        hintLayout= (RelativeLayout)findViewById(R.id.hint_lay);
        hintLayout.getLayoutParams().width = screenWidth - screenWidth/10;
        hintLayout.getLayoutParams().height = screenWidth - screenWidth/10;
        hintLayout.setVisibility(View.VISIBLE);

        // The empty listener makes the hint panel clickable, so taps on it are consumed and do not
        // reach the crop view underneath.
        hintLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });

        hintTopLayout= (RelativeLayout)findViewById(R.id.hint_top_lay);
        hintTopLayout.getLayoutParams().width = screenWidth;
        hintTopLayout.getLayoutParams().height = screenWidth/6;


        continueLayout= (RelativeLayout)findViewById(R.id.continue_lay);
        continueLayout.getLayoutParams().width = screenWidth/3;
        continueLayout.getLayoutParams().height = screenWidth/6;

        continueLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hintLayout.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Only the three rotations and the two plain flips are handled; transpose, transverse, normal
     * and unknown tags all return the same bitmap instance unchanged.
     */
    public static Bitmap fixOrientation(Bitmap bitmap,String image) throws IOException {

        ExifInterface exif = new ExifInterface(image);
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

        Bitmap newBitmap;
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                newBitmap = rotate(bitmap, 90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                newBitmap = rotate(bitmap, 180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                newBitmap = rotate(bitmap, 270);
                break;

            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                newBitmap = flip(bitmap, true, false);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                newBitmap = flip(bitmap, false, true);
                break;

            default:
                newBitmap = bitmap;
        }

        return newBitmap;

    }

    /**
     * A 90 or 270 degree turn swaps the dimensions, for example 400 x 300 becomes 300 x 400;
     * filtering smooths the resampled pixels.
     */
    public static Bitmap rotate(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    public static Bitmap flip(Bitmap src, boolean horizontal, boolean vertical) {
        Matrix matrix = new Matrix();
        // A scale of -1 on an axis mirrors the image along it, and a scale of 1 leaves that axis
        // as it is.
        matrix.preScale(horizontal ? -1 : 1, vertical ? -1 : 1);
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }




    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.selection_menu, menu);
        this.menu=menu;
        doneItem= this.menu.findItem(R.id.done);

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        return super.onPrepareOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.done) {
            // An empty path means nothing has been outlined yet, so the user gets a message and
            // stays on this screen.
            if(cropView.getCropPath().isEmpty()){
                Toast.makeText(getApplicationContext(), "Please select area to continue", Toast.LENGTH_SHORT).show();
            }
            else{

                // Feathering is enabled before the cropped bitmap is requested.
                cropView.setFeather(true);
                resultBitmap = cropView.getCroppedBitmap();

                // A null result leaves the user on this screen with nothing passed on.
                if(resultBitmap != null) {

                    AppSession.bitmap = resultBitmap;


                    Intent i = new Intent(SelectionActivity.this, EraseActivity.class);
                    startActivity(i);
                    // This screen is finished so that back from the eraser does not return to it.
                    finish();
                }

            }
        }
        else {
            // After a reset, control continues to the home check; reset is not the home id, so it
            // returns the superclass result.
            if (id == R.id.reset){
                cropView.clearPath();
            }
            if (item.getItemId() == android.R.id.home) {
                onBackPressed();
            }
            else{

                return super.onOptionsItemSelected(item);
            }
        }

        return true;


    }

}
