/*
 * Sets up process-wide services before any activity starts: crash reporting, the mobile ads SDK,
 * and a shared image loader exposed through the static imageLoader field.
 */
package com.ab.backgrounderaser;

import android.app.Application;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.MobileAds;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import io.fabric.sdk.android.Fabric;

public class MyApplication extends Application{

    private static MyApplication instance;
    public static ImageLoader imageLoader;

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());
        instance = this;
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        imageLoader= ImageLoader.getInstance();
        // The same placeholder drawable is used while loading, for an empty URI and on failure;
        // results are cached in memory and on disk, and EXIF orientation is ignored.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.background_pannel)
                .showImageForEmptyUri(R.drawable.background_pannel)
                .showImageOnFail(R.drawable.background_pannel)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(false)
                .build();
        // Each cache is 50 * 1024 * 1024 = 52,428,800 bytes. Five threads do the loading, and only
        // one decoded size per image URI is kept in memory.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .defaultDisplayImageOptions(options)
                .memoryCacheSize(50*1024*1024)
                .diskCacheSize(50*1024*1024)
                .threadPoolSize(5)
                .denyCacheImageMultipleSizesInMemory()
                .build();
        // The loader has to be initialised here before any screen asks it to display an image.
        imageLoader.init(config);
    }
}
