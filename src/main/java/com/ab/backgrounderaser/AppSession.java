package com.ab.backgrounderaser;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;

import com.ab.backgrounderaser.source.ImageHolder;

import java.util.List;

/**
 * State shared between the screens: the feed's apps, the images and paths handed from one screen
 * to the next, and the text style chosen in AddText.
 */
public class AppSession {

    public static List<ImageHolder> holders;
    public static boolean appsLoaded;
    public static String imagePath;
    public static String photoPath;
    public static Bitmap originalBitmap;
    public static Bitmap bitmap;
    public static int pendingAction;
    public static int textColor;
    public static Typeface textTypeface;

    public static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * The file path behind a file: URI, or the MediaStore DATA column of a content: URI.
     */
    public static String getRealPath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex(projection[0])) : null;
        } finally {
            cursor.close();
        }
    }

    public static void notifyMediaScanner(Context context, Uri uri) {
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
    }
}
