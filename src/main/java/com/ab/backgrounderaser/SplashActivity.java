/*
 * Shows a splash screen and then opens WelcomeActivity, trying to show an interstitial ad first
 * when online. Online, it loads the ad and starts a Timer that posts a check to the main thread
 * every 500 ms. A loaded ad is shown and the timer stopped, and the welcome screen then opens from
 * onAdClosed; if no ad loads within 15 ticks, the timer is stopped and the welcome screen opens
 * directly. Offline, the welcome screen opens after a two-second delay.
 */
package com.ab.backgrounderaser;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends AppCompatActivity {
    static Context appContext;
    public static InterstitialAd interstitialAd;
    public static int screenWidth,screenHeight;
    Timer timer;
    TimerTask timerTask;
    /**
     * Created on the main thread, so the runnables posted from the timer thread run on the UI
     * thread, where showing the ad and starting an activity take place.
     */
    final Handler handler = new Handler();
    /**
     * Incremented on the timer thread and read in the posted runnable on the main thread.
     */
    int elapsedTicks = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        getSupportActionBar().hide();

        // Any exception during setup is swallowed; the splash then stays up, since back is
        // ignored.
        try {
            setContentView(R.layout.activity_splash);
            appContext = this;

            DisplayMetrics displaymetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            screenWidth = displaymetrics.widthPixels;
            screenHeight = displaymetrics.heightPixels;

            if (AppSession.isOnline(SplashActivity.this)) {

                String adUnit = "ca-app-pub-0000000000000000/0000000000";
                interstitialAd = new InterstitialAd(SplashActivity.this);
                interstitialAd.setAdUnitId(adUnit);
                // The listener is set right after this on the main thread, and the first posted
                // check cannot run until onCreate returns, so onAdClosed is registered before show
                // can be called.
                loadAd();
                startTimer();


                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                    }

                    @Override
                    public void onAdClosed() {
                        // The static reference is cleared before the welcome screen opens.
                        interstitialAd = null;
                        openWelcome();
                    }
                });


            } else {
                // Offline, no ad is tried and the welcome screen opens after 2000 ms.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        openWelcome();
                    }
                }, 2000);
            }


        } catch (Exception e) {

        }
    }

    private void loadAd() {
        try {

            AdRequest adRequest = new AdRequest.Builder()
                    .build();

            interstitialAd.loadAd(adRequest);


        } catch (Exception e) {
            // A failed request is only printed; the timer's timeout still opens the welcome
            // screen.
            e.printStackTrace();
        }
    }


    /**
     * Starts a timer that checks every 500 milliseconds, without initial
     * delay, whether the interstitial ad can be shown.
     */
    public void startTimer() {
        timer = new Timer();

        createTimerTask();

        // With a delay of 0 and a period of 500, tick n fires at about (n - 1) * 500 ms, so tick
        // 15 comes at about 7000 ms.
        timer.schedule(timerTask, 0, 500);

    }

    /**
     * Creates the polling task: shows the ad once it is ready, or opens the
     * welcome screen after more than 14 ticks.
     */
    public void createTimerTask() {
        timerTask = new TimerTask() {
            @Override
            public void run() {

                // The counter rises on every tick whether or not the ad has loaded.
                elapsedTicks++;
                // run the check on the main thread
                handler.post(new Runnable() {
                    public void run() {


                        if (interstitialAd.isLoaded()) {
                            interstitialAd.show();
                            // The null check skips cancelling when a check queued earlier runs
                            // after the timer has already been stopped.
                            if (timer != null) {
                                timer.cancel();
                                timer = null;
                                timerTask.cancel();
                            }

                        }
                        else if (elapsedTicks > 14) {

                            if (timer != null) {
                                timer.cancel();
                                timer = null;
                                timerTask.cancel();
                            }
                            openWelcome();
                        }
                    }
                });

            }
        };

    }

    private void openWelcome() {

        // finish removes the splash from the back stack, so back from the welcome screen does not
        // return here.
        startActivity(new Intent(SplashActivity.this, WelcomeActivity.class));
        finish();

    }

    @Override
    public void onBackPressed() {
        // back is ignored on the splash screen
    }

}
