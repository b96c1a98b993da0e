/*
 * Hosts the app's main screen: a banner ad, three tabs wired to a ViewPager whose pages come from
 * TabPagerAdapter, and a storage permission request on Android M and later. A denied request leads
 * to a dialog that either opens the app's system settings or closes the activity. When online, the
 * back key opens a custom exit dialog sized from the screen; if AppSession.holders has at least
 * four entries, the dialog shows the first four as pulsing icons that open their source URLs.
 * Offline, back finishes the activity directly. The options menu opens the store page or loads a
 * rewarded video ad behind a blocking progress dialog.
 */
package com.ab.backgrounderaser;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class WelcomeActivity extends AppCompatActivity {

    ViewPager viewPager;

    /**
     * Screen size in pixels from onCreate; onBackPressed derives every exit dialog dimension from
     * these two values.
     */
    int screenWidth, screenHeight;
    RelativeLayout uiLayout;

    private AdView adView;

    /**
     * One animation is shared by all four exit dialog icons so they pulse in step: it scales from
     * 100% to 90% about the centre in 300 ms, then reverses, so each full pulse takes 600 ms and
     * repeats forever.
     */
    private Animation pulseAnimation;

    public static InterstitialAd interstitialAd;

    private RewardedVideoAd rewardedAd;

    ProgressDialog progressDialog;

    /**
     * Set to true only in the rewarded ad's onRewarded callback.
     */
    boolean adLoaded = false;

    /**
     * Pairs the request made in ensureStoragePermission with its answer in
     * onRequestPermissionsResult.
     */
    private final int permissionRequestCode = 1001;
    /**
     * Set when the user follows the rationale dialog to the settings screen.
     */
    private boolean openedSettings = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

        pulseAnimation = new ScaleAnimation(1, 0.9f, 1, 0.9f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        pulseAnimation.setDuration(300);
        pulseAnimation.setInterpolator(new LinearInterpolator());
        pulseAnimation.setRepeatCount(Animation.INFINITE);
        pulseAnimation.setRepeatMode(Animation.REVERSE);

        uiLayout = (RelativeLayout) findViewById(R.id.ui_layout);

        adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        // The banner loads with a default request as soon as the layout is set.
        adView.loadAd(adRequest);

        // Runtime permission checks exist only from API 23 (M); on earlier versions manifest
        // permissions are granted at install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ensureStoragePermission();
        }

        final TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText("Creation"));
        tabLayout.addTab(tabLayout.newTab().setText("Free Apps  [AD]"));
        tabLayout.addTab(tabLayout.newTab().setText("Album"));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        viewPager = (ViewPager) findViewById(R.id.pager);
        // The pager gets the tab count, so pages and tabs stay one to one.
        final TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(adapter);
        // Syncing runs both ways: swiping updates the selected tab through this listener, and
        // tapping a tab moves the pager through the listener below.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("onResume", "onResume");
        if (viewPager != null) {
            viewPager.setCurrentItem(0);
        }
    }

    /**
     * Returns true only when write access is already granted; otherwise it fires the request and
     * returns false at once, and the user's answer arrives later in onRequestPermissionsResult.
     */
    public boolean ensureStoragePermission() {
        boolean permissionResult = false;
        int hasWriteStoragePermission = ContextCompat.checkSelfPermission(WelcomeActivity.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (hasWriteStoragePermission != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            }
            ActivityCompat.requestPermissions(WelcomeActivity.this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    permissionRequestCode
            );
            permissionResult = false;
        } else {
            permissionResult = true;
        }
        return permissionResult;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case permissionRequestCode: {
                // An empty grantResults array, which the system delivers when the request is
                // interrupted, counts as a denial, as does any value other than granted.
                if (!(grantResults.length > 0) || !(grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    showPermissionRationale();
                }
                return;
            }
        }
    }

    /**
     * Non-cancelable, so the user has to choose: Ok opens this app's details page in system
     * settings, addressed by a package URI built from the app's package name; Exit finishes the
     * activity.
     */
    private void showPermissionRationale() {
        AlertDialog.Builder permissionRationaleDialog = new AlertDialog.Builder(WelcomeActivity.this);

        permissionRationaleDialog.setCancelable(false);
        permissionRationaleDialog.setMessage("App requires Storage permissions to work perfectly..!");
        permissionRationaleDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                openedSettings = true;
                dialog.dismiss();
                Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);

            }
        });
        permissionRationaleDialog.setNegativeButton("Exit", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                finish();

            }
        });
        permissionRationaleDialog.show();
    }

    @Override
    public void onBackPressed() {

        // Offline, back closes the activity at once; the exit dialog with promoted apps appears
        // only when a connection is available.
        if (AppSession.isOnline(WelcomeActivity.this)) {

            final Dialog dialog = new Dialog(WelcomeActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Non-cancelable, so the back key and outside taps do not close it; only the cancel
            // and exit areas do.
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.custom_layout);
            final RelativeLayout main_hold_lay = (RelativeLayout) dialog.findViewById(R.id.main_hold_lay);
            final RelativeLayout moreapps_title_lay = (RelativeLayout) dialog.findViewById(R.id.moreapps_title_lay);
            final RelativeLayout cancel_lay = (RelativeLayout) dialog.findViewById(R.id.cancel_lay);

            final RelativeLayout apps_layout = (RelativeLayout) dialog.findViewById(R.id.apps_layout);
            final ImageView icon1 = (ImageView) dialog.findViewById(R.id.icon1);
            final ImageView icon2 = (ImageView) dialog.findViewById(R.id.icon2);
            final ImageView icon3 = (ImageView) dialog.findViewById(R.id.icon3);
            final ImageView icon4 = (ImageView) dialog.findViewById(R.id.icon4);
            TextView title1 = (TextView) dialog.findViewById(R.id.title1);
            TextView title2 = (TextView) dialog.findViewById(R.id.title2);
            TextView title3 = (TextView) dialog.findViewById(R.id.title3);
            TextView title4 = (TextView) dialog.findViewById(R.id.title4);

            final RelativeLayout exit_layout = (RelativeLayout) dialog.findViewById(R.id.exit_layout);

            final RelativeLayout exit_inner_lay = (RelativeLayout) dialog.findViewById(R.id.exit_inner_lay);


            // Worked example for a 1080x1920 screen: the panel is 1080 - 108 = 972 wide and 1920 -
            // 480 = 1440 tall, the title bar 972x154, the cancel button 154 square, the app area
            // 972x960 and each icon 360 square.
            main_hold_lay.getLayoutParams().width = screenWidth - screenWidth / 10;
            main_hold_lay.getLayoutParams().height = screenHeight - screenHeight / 4;

            moreapps_title_lay.getLayoutParams().width = screenWidth - screenWidth / 10;
            moreapps_title_lay.getLayoutParams().height = screenWidth / 7;

            cancel_lay.getLayoutParams().width = screenWidth / 7;
            cancel_lay.getLayoutParams().height = screenWidth / 7;
            // Cancel only closes the dialog and leaves the activity running.
            cancel_lay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });


            apps_layout.getLayoutParams().width = screenWidth - screenWidth / 10;
            apps_layout.getLayoutParams().height = screenHeight / 2;

            icon1.getLayoutParams().width = screenWidth / 3;
            icon1.getLayoutParams().height = screenWidth / 3;

            icon2.getLayoutParams().width = screenWidth / 3;
            icon2.getLayoutParams().height = screenWidth / 3;

            icon3.getLayoutParams().width = screenWidth / 3;
            icon3.getLayoutParams().height = screenWidth / 3;

            icon4.getLayoutParams().width = screenWidth / 3;
            icon4.getLayoutParams().height = screenWidth / 3;

            // With fewer than four holders, or none loaded yet, the code sets no images, titles,
            // animation or click handlers, and the icons keep whatever the layout defines.
            if (AppSession.holders != null && AppSession.holders.size() >= 4) {

                Log.e("size", "" + AppSession.holders.size());

                // Each slot shows the holder at its own index, with its label and a click that
                // opens that holder's source string through ACTION_VIEW.
                icon1.setImageBitmap(AppSession.holders.get(0).getBitmap());
                icon1.startAnimation(pulseAnimation);
                title1.setText("" + AppSession.holders.get(0).getLabel());
                icon1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String url = AppSession.holders.get(0).getSource();
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        startActivity(i);
                    }
                });

                icon2.setImageBitmap(AppSession.holders.get(1).getBitmap());
                icon2.startAnimation(pulseAnimation);
                title2.setText("" + AppSession.holders.get(1).getLabel());
                icon2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String url = AppSession.holders.get(1).getSource();
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        startActivity(i);
                    }
                });

                icon3.setImageBitmap(AppSession.holders.get(2).getBitmap());
                icon3.startAnimation(pulseAnimation);
                title3.setText("" + AppSession.holders.get(2).getLabel());
                icon3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String url = AppSession.holders.get(2).getSource();
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        startActivity(i);
                    }
                });

                icon4.setImageBitmap(AppSession.holders.get(3).getBitmap());
                icon4.startAnimation(pulseAnimation);
                title4.setText("" + AppSession.holders.get(3).getLabel());
                icon4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String url = AppSession.holders.get(3).getSource();
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        startActivity(i);
                    }
                });
            }

            // For the same 1080-pixel width, the exit strip is 972x270 and its button 540x180.
            exit_layout.getLayoutParams().width = screenWidth - screenWidth / 10;
            exit_layout.getLayoutParams().height = screenWidth / 4;

            exit_inner_lay.getLayoutParams().width = screenWidth / 2;
            exit_inner_lay.getLayoutParams().height = screenWidth / 6;
            // Exit dismisses the dialog before finishing, so the dialog does not outlive the
            // activity's window.
            exit_inner_lay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    finish();
                }
            });

            dialog.show();
        } else {
            finish();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Returning true lets the inflated menu be displayed.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.like) {

            // Opens this app's store listing in whatever app handles the link.
            Intent approveAppIntent = new Intent(Intent.ACTION_VIEW);
            approveAppIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.ab.backgrounderaser"));
            startActivity(approveAppIntent);

            return true;
        } else if (id == R.id.ad_button) {

            // Without a connection no ad is requested, and a short toast says so instead.
            if (AppSession.isOnline(WelcomeActivity.this)) {

                // The non-cancelable progress dialog is cleared only by the listener callbacks
                // below, on load failure or when the ad closes.
                progressDialog = new ProgressDialog(WelcomeActivity.this);
                progressDialog.setCancelable(false);
                progressDialog.setMessage("Loading ....");
                progressDialog.show();

                // Use an activity context to get the rewarded video instance.
                rewardedAd = MobileAds.getRewardedVideoAdInstance(WelcomeActivity.this);
                // The listener is attached before loadAd, so the loaded callback that triggers
                // show cannot be missed.
                rewardedAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
                    @Override
                    public void onRewarded(RewardItem rewardItem) {
                        // Only a completed reward sets adLoaded; closing the ad early leaves the
                        // flag unchanged.
                        adLoaded = true;
                    }

                    // Shows the ad once it is loaded.
                    @Override
                    public void onRewardedVideoAdLoaded() {
                        if (rewardedAd.isLoaded()) {
                            rewardedAd.show();
                        }
                    }

                    @Override
                    public void onRewardedVideoAdOpened() {
                    }

                    @Override
                    public void onRewardedVideoStarted() {
                    }

                    @Override
                    public void onRewardedVideoAdClosed() {
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onRewardedVideoAdLeftApplication() {
                    }

                    @Override
                    public void onRewardedVideoAdFailedToLoad(int i) {
                        progressDialog.dismiss();
                    }
                });
                // Each tap builds a new progress dialog and listener before loading, so the
                // callbacks dismiss the dialog that this tap opened.
                rewardedAd.loadAd("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX",
                        new AdRequest.Builder().build());


            } else {

                Toast toast = Toast.makeText(WelcomeActivity.this, "No Internet Connection", Toast.LENGTH_SHORT);
                toast.show();
            }
            // Both branches report the item as handled, so the superclass never sees it.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


}
