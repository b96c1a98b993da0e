/*
 * Lets the user get a photo either from a camera app or from the gallery, then hands the decoded
 * bitmap and its file path to SelectionActivity through AppSession. onViewCreated sizes the button
 * area and prepares a folder named after the app on external storage. onClick launches the camera
 * or the picker with its own request code. onActivityResult tells the two results apart by that
 * code, decodes the image, and starts the editor only when decoding produced a bitmap. photoFile,
 * imagePath and selectedBitmap are static, so they are shared by every instance of this fragment.
 */
package com.ab.backgrounderaser;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.getbase.floatingactionbutton.FloatingActionButton;

import java.io.File;

public class ImageSourceFragment extends Fragment implements View.OnClickListener{

    RelativeLayout actionsLayout;
    FloatingActionButton cameraButton,galleryButton;
    public static File photoFile;

    public static int screenWidth,screenHeight;

    /**
     * Request codes that let onActivityResult tell a camera result (12) from a gallery result
     * (35).
     */
    int cameraRequestCode=12,pickRequestCode=35;
    Uri photoUri;

    static String imagePath;
    static Bitmap selectedBitmap;

    public ImageSourceFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tab_fragment_1, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        DisplayMetrics displayMetrics=new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenHeight=displayMetrics.heightPixels;
        screenWidth=displayMetrics.widthPixels;

        actionsLayout=(RelativeLayout)view.findViewById(R.id.hold_actions_lay);
        // The action area spans the screen width and is half as tall, for example 1080x540 on a
        // 1080-pixel-wide screen.
        actionsLayout.getLayoutParams().width=screenWidth;
        actionsLayout.getLayoutParams().height=screenWidth/2;

        cameraButton=(FloatingActionButton)view.findViewById(R.id.action_a);
        cameraButton.setOnClickListener(this);

        galleryButton=(FloatingActionButton)view.findViewById(R.id.action_b);
        galleryButton.setOnClickListener(this);

        File folder=new File(Environment.getExternalStorageDirectory() +
                File.separator + getString(R.string.app_name) + File.separator);
        // An existing folder is deleted and re-created; File.delete only removes an empty
        // directory, so a folder that holds files stays in place and mkdirs then has nothing to
        // do.
        if (!folder.exists()){
            folder.mkdirs();
        }else{
            folder.delete();
            folder.mkdirs();
        }
        // The timestamp prefix keeps each name distinct, though a camera click replaces this file
        // anyway; a capture still pending when the view is made anew keeps its file.
        if (photoFile == null)
            photoFile = new File(folder, String.valueOf(System.currentTimeMillis()) + "frame.jpg");

    }

    @Override
    public void onClick(View view) {

        if(view==cameraButton){

            // The camera writes to one fixed file at the storage root, and photoFile is pointed at
            // it so onActivityResult reads back the file this capture wrote.
            File storageRoot=new File(Environment.getExternalStorageDirectory() + File.separator);
            photoFile = new File(storageRoot, "privider.jpg");
            photoUri = Uri.fromFile(photoFile);
            Log.e("jbujb sjn"," Before flag"+photoUri);
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Before Android N a file URI can go straight to the camera app; from N on, exposing a
            // file URI to another app throws, so the file is wrapped in a content URI from the
            // FileProvider whose authority is the package name plus .provider.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            } else {
                File file = new File(photoUri.getPath());
                Uri outputFileUri = FileProvider.getUriForFile(getActivity(),getActivity().getPackageName() + ".provider", file);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
            }
            Log.e("jbujb sjn"," Before flag");
            // Grants the receiving app read access to the URI passed in EXTRA_OUTPUT.
            cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Log.e("jbujb sjn"," After flag");
            // Launches only if some app handles image capture, so on a device without one the tap
            // does nothing instead of throwing.
            if (cameraIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                startActivityForResult(cameraIntent, cameraRequestCode);
            }

        }

        if(view==galleryButton){

            // Picks from the shared external image collection; the chosen item's content URI comes
            // back as the result intent's data.
            Intent pickerIntent=new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(pickerIntent, pickRequestCode);

        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
        /*Handle result of Camera or Gallery app, with resultCode, resultData as below*/
        selectedBitmap = null;
        // The photo is read back from photoFile, which onClick set before launch, rather than from
        // the result intent.
        if(requestCode==cameraRequestCode && resultCode==Activity.RESULT_OK){

            Uri targetUri = Uri.fromFile(photoFile);
            imagePath= AppSession.getRealPath(getActivity(),targetUri);
            try {
                selectedBitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), targetUri);
            }catch (Exception e){
                e.printStackTrace();
            }

        }
        if(requestCode==pickRequestCode && resultCode==Activity.RESULT_OK){

            try{
                Uri selectedImageUri = resultIntent.getData();
                // Asks the media provider for the file path column; the value in the first row is
                // taken as the picture's path.
                String[] filePathColumn = { MediaStore.Images.Media.DATA };
                Cursor cursor =getActivity().getContentResolver().query(selectedImageUri, filePathColumn, null, null, null);
                cursor.moveToFirst();
                Log.d("tag", DatabaseUtils.dumpCursorToString(cursor));
                String picturePath = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
                cursor.close();
                BitmapFactory.Options options= new BitmapFactory.Options();
                // Requests a subsampled decode so that large photos use less memory than a
                // full-size bitmap.
                options.inSampleSize=3;
                // A missing path leaves selectedBitmap null, so no editor opens; an exception from
                // the query or the decode is logged and has the same outcome.
                if(picturePath!=null){
                    imagePath=picturePath;
                    selectedBitmap = BitmapFactory.decodeFile(picturePath,options);
                }
            }catch (Exception e){
                e.printStackTrace();
                Log.e("Image  Error", "****" + e.getMessage());
            }

        }
        // Only a photo read by this result opens the editor; a cancelled or failed pick opens
        // nothing.
        if(selectedBitmap!=null){
            // The editor gets the image and its path through AppSession rather than through intent
            // extras.
            AppSession.originalBitmap=selectedBitmap;
            AppSession.imagePath=imagePath;
            startActivity(new Intent(getActivity(),SelectionActivity.class));
        }
    }
}
