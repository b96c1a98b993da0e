/*
 * Prints WelcomeActivity's title and tab labels to standard output and writes the drawn window to
 * a PNG. It contains no assertion, so it passes whenever startup and drawing throw no exception.
 */
package com.ab.backgrounderaser;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app as a phone would (MyApplication, then SplashActivity), lets the splash finish,
 * then reports what WelcomeActivity shows and saves it as target/welcome.png.
 * Run with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next;
        // Sleeps in real time between looper drains, so work finished off the main thread can post
        // back. The loop has no limit and waits as long as the splash takes.
        while ((next = shadowOf(splash).getNextStartedActivity()) == null) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Builds WelcomeActivity from the splash's own intent. One second of looper time then lets
        // delayed work finish before drawing.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        System.out.println("Screen: " + welcome.getClass().getSimpleName() + ", title: " + welcome.getTitle());
        TabLayout tabs = (TabLayout) welcome.findViewById(R.id.tab_layout);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            System.out.println("Tab " + (i + 1) + ": " + tabs.getTabAt(i).getText());
        }
        View screen = welcome.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so drawing into it captures the whole
        // window.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The relative path resolves against the process's working directory.
        try (FileOutputStream out = new FileOutputStream("target/welcome.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/welcome.png");
    }
}
