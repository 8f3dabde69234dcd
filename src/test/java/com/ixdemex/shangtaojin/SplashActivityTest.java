/*
 * Checks the app's entry point: the manifest's launch intent names SplashActivity and the app
 * label, a first launch shows a four-page guide whose last page opens MainTabActivity at position
 * 0, and a later launch skips the guide and moves on after a timed delay. launch() builds the
 * splash from that launch intent through setup(), so every check sees a laid-out, resumed
 * activity. The first test leaves ConfigPrefs untouched, and the second sets is_first_launch to
 * false before launching.
 */
package com.ixdemex.shangtaojin;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.ixdemex.shangtaojin.common.utils.ConfigPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void setUp() {
        // Called for its setup effect; the returned server is not kept here.
        AppTestSupport.server();
    }

    private SplashActivity launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.ixdemex.shangtaojin");
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
        assertEquals("上淘金", RuntimeEnvironment.getApplication().getApplicationInfo().loadLabel(RuntimeEnvironment.getApplication().getPackageManager()).toString());
        // setup() drives create, start and resume, so the views are laid out when it returns.
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class, launcher);
        return controller.setup().get();
    }

    @Test
    public void firstStartShowsTheGuideAndItsLastPageOpensTheHomeTab() {
        SplashActivity splash = launch();
        ViewPager pager = splash.findViewById(R.id.view_pager);
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.dots_indicator).getVisibility());

        pager.setCurrentItem(3, false);
        // Runs queued main-thread work so the page change has taken effect before the indicator is
        // checked.
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, splash.findViewById(R.id.dots_indicator).getVisibility());
        View enjoy = null;
        // The pager holds several pages as children, so each page's button is checked and the one
        // that is visible is kept; if none is visible, enjoy stays null and the click throws.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View button = pager.getChildAt(i).findViewById(R.id.enjoy_it_now_tv);
            if (button.getVisibility() == View.VISIBLE) {
                enjoy = button;
            }
        }
        enjoy.performClick();

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
        // The default of -1 separates a missing extra from a real position 0.
        assertEquals(0, next.getIntExtra("position", -1));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void laterStartOpensTheMainScreenAfterItsDelay() {
        ConfigPrefs.putBoolean("is_first_launch", false);
        SplashActivity splash = launch();
        assertEquals(View.GONE, splash.findViewById(R.id.view_pager).getVisibility());
        // Nothing may start before the clock moves.
        assertEquals(null, shadowOf(splash).getNextStartedActivity());

        // Advancing 1100 ms of main-looper time lets the delayed start run.
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        assertNull("the analytics SDK starts without complaint", ShadowToast.getTextOfLatestToast());
        assertTrue(com.umeng.commonsdk.UMConfigure.getInitStatus());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
