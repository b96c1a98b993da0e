/*
 * Tests WelcomeActivity, the home screen with three tabbed pages, a storage permission request, a
 * menu and an exit dialog. Before each test, noFeed clears AppSession's feed list and loaded flag
 * and points the apps.feed.url system property at a loopback address. page() finds an attached
 * fragment by its type. idle() drains the main looper after actions whose effects are posted.
 */
package com.ab.backgrounderaser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.ab.backgrounderaser.source.ImageHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {

    @Before
    public void noFeed() {
        AppSession.holders = null;
        AppSession.appsLoaded = false;
        System.setProperty("apps.feed.url", "http://127.0.0.1:9/apps.xml");
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the first attached fragment of the given type, or null. The pager may keep several
     * pages attached at once, so callers check visibility separately.
     */
    static Fragment page(WelcomeActivity welcome, Class<?> type) {
        for (Fragment fragment : welcome.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment;
            }
        }
        return null;
    }

    @Test
    public void tabsShowTheirPagesAndResumeGoesBackToTheFirst() {
        StartTest.offline();
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
        WelcomeActivity welcome = controller.get();
        TabLayout tabs = (TabLayout) welcome.findViewById(R.id.tab_layout);
        ViewPager pager = (ViewPager) welcome.findViewById(R.id.pager);
        assertEquals("Creation", tabs.getTabAt(0).getText());
        assertEquals("Free Apps  [AD]", tabs.getTabAt(1).getText());
        assertEquals("Album", tabs.getTabAt(2).getText());
        // The first tab's page is visible right after setup.
        assertTrue(page(welcome, ImageSourceFragment.class).isVisible());

        // Selecting a tab moves the pager, and idle lets the page change settle before visibility
        // is checked.
        tabs.getTabAt(2).select();
        idle();
        assertEquals(2, pager.getCurrentItem());
        assertTrue(page(welcome, AlbumFragment.class).isVisible());
        tabs.getTabAt(1).select();
        idle();
        assertTrue(page(welcome, AppListFragment.class).isVisible());

        // A pause followed by a resume resets the pager to the first tab, whichever tab was open
        // before.
        controller.pause().resume();
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void storageDenialOffersSettings() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Setup requests WRITE_EXTERNAL_STORAGE. The result below reuses this request's code so
        // that it matches the request.
        ShadowActivity.PermissionsRequest request = shadowOf(welcome).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);

        // A denial shows a dialog that cannot be cancelled.
        welcome.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(shadowOf(dialog).isCancelable());
        // Discards any activity started earlier, so the next read returns the settings intent.
        shadowOf(welcome).getNextStartedActivity();
        // The positive button opens this app's details page in system settings and leaves the
        // activity running.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent settings = shadowOf(welcome).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.ab.backgrounderaser", settings.getDataString());
        assertFalse(welcome.isFinishing());
    }

    @Test
    public void emptyPermissionResultOffersExit() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(welcome).getLastRequestedPermission();
        // An empty result array also brings up the dialog, and its negative button finishes the
        // activity.
        welcome.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[0]);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void menuLikesAndLoadsTheRewardedAd() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Like opens this app's store page by URL.
        shadowOf(welcome).clickMenuItem(R.id.like);
        assertEquals("https://play.google.com/store/apps/details?id=com.ab.backgrounderaser",
                shadowOf(welcome).getNextStartedActivity().getDataString());

        // The ad button shows a loading dialog, which is dismissed once the looper has run.
        shadowOf(welcome).clickMenuItem(R.id.ad_button);
        ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Loading ....", shadowOf(loading).getMessage().toString());
        assertTrue(loading.isShowing());
        idle();
        assertFalse(loading.isShowing());

        // Once offline, the same button shows a toast instead.
        StartTest.offline();
        shadowOf(welcome).clickMenuItem(R.id.ad_button);
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backOnlineShowsTheFeedAppsThenExits() {
        // Four feed apps make back show the exit dialog, whose title and icon slots are numbered 1
        // to 4.
        AppSession.holders = new ArrayList<>();
        for (int i = 1; i <= 4; i++) {
            ImageHolder holder = new ImageHolder();
            holder.setLabel("App " + i);
            holder.setSource("https://apps.example/app" + i);
            holder.setBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
            AppSession.holders.add(holder);
        }
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        welcome.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("App 4", ((TextView) dialog.findViewById(R.id.title4)).getText().toString());
        // Tapping an icon opens that app's source URL.
        dialog.findViewById(R.id.icon3).performClick();
        assertEquals("https://apps.example/app3", shadowOf(welcome).getNextStartedActivity().getDataString());

        // Cancel closes the dialog and keeps the activity open.
        dialog.findViewById(R.id.cancel_lay).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(welcome.isFinishing());

        welcome.onBackPressed();
        // A second back shows the dialog again, and tapping the exit area finishes the activity.
        ShadowDialog.getLatestDialog().findViewById(R.id.exit_inner_lay).performClick();
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void backOfflineFinishes() {
        // Offline, back finishes the activity at once and shows no dialog.
        StartTest.offline();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        welcome.onBackPressed();
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(welcome.isFinishing());
    }
}
