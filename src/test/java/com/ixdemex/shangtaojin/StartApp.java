/*
 * Runs the app as a user would and reports what it shows: SplashActivity is built from the
 * package's launch intent, its visible texts are printed and its window is saved as a PNG, then
 * MainTabActivity is built from whatever intent the splash started and reported the same way. If
 * the splash started nothing during setup, clickText taps the first visible clickable TextView to
 * move it on. Native graphics mode and a fixed 360x640dp xhdpi screen make the saved images real
 * rendered pixels.
 */
package com.ixdemex.shangtaojin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README), not a job test: runs the app in Robolectric, its host here, with the backend
 * stand-in on loopback. It opens the launcher activity from the manifest, follows it to the main screen, prints
 * what the screen shows and saves target/screenshots/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // Prints the address the app talks to, so the run can be matched with the server.
        System.out.println("backend stand-in: " + AppTestSupport.server().baseUrl());
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        show(splash);
        Intent next = shadowOf(splash).getNextStartedActivity();
        // The splash started nothing during setup, so it needs a tap to move on.
        if (next == null) {
            clickText(splash.getWindow().getDecorView());
            next = shadowOf(splash).getNextStartedActivity();
        }
        // Built from the splash's own intent, so extras such as position reach the main screen
        // unchanged.
        Activity main = Robolectric.buildActivity(MainTabActivity.class, next).setup().get();
        // A condition that never holds means the wait cannot end early, which gives the main
        // screen's loads time to finish before the snapshot.
        AppTestSupport.waitFor(() -> false, 3000);
        show(main);
    }

    /**
     * Depth-first search that skips hidden subtrees and stops at the first visible TextView with a
     * click listener; it returns what performClick reports.
     */
    private static boolean clickText(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView && view.hasOnClickListeners()) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (clickText(group.getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView().getRootView();
        System.out.println("== " + activity.getClass().getSimpleName() + " shows:");
        print(root);
        // The size comes from the laid-out root; createBitmap rejects a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screenshots/" + activity.getClass().getSimpleName() + ".png");
        // Creates the output directory on the first run; each activity's file is overwritten on
        // later runs.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== saved " + file.getAbsolutePath());
    }

    /**
     * Same traversal as clickText, but prints every non-empty visible text in tree order.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
