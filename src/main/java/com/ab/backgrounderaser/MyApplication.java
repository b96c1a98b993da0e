package com.ab.backgrounderaser;

import android.app.Application;

import com.a.a.b.c_2;
import com.a.a.b.d_2;
import com.a.a.b.e_2;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.g;

import io.fabric.sdk.android.Fabric;

public class MyApplication extends Application{

    private static MyApplication instance;
    public static d_2 imageLoader;

    @Override
    public void onCreate() {
        super.onCreate();
        // Crash reporting starts first so that failures in the rest of the setup are reported.
        Fabric.with(this, new Crashlytics());
        instance = this;
        g.a(this, "ca-app-pub-0000000000000000~0000000000");
        imageLoader= d_2.a();
        c_2 options = new c_2.a()
                .b(R.drawable.background_pannel)
                .c(R.drawable.background_pannel)
                .a(R.drawable.background_pannel)
                .a(true)
                .c(true)
                .b(false)
                .a();
        e_2 config = new e_2.a(getApplicationContext())
                .a(options)
                .b(50*1024*1024)
                .c(50*1024*1024)
                .a(5)
                .a()
                .b();
        imageLoader.a(config);
    }
}
