/*
 * Follows the launcher path with no server running: StoryStart is built, the intent it starts for
 * the splash is captured, and the splash is built from that intent with window focus. The next
 * helper idles the main looper for 5 seconds, checks that the splash is finishing, and returns the
 * class of the screen it started. The tests cover a first start, where the notice must be accepted
 * before the welcome screen, a later start that goes to the centre screen, and a tap on the link
 * that must start exactly one screen.
 */
package com.qualazo.once;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.qualazo.once.tw.R;
import com.qualazo.tool.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The launcher's start: StoryStart, the splash, then the first screen (no server running). */
@RunWith(RobolectricTestRunner.class)
public class StoryStartTest {
    final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void firstStartShowsNoticeThenWelcomeLaterStartGoesToCentre() {
        RSplashActivity splash = launch();
        // frist_start is unset at this point, so the first-run notice is up.
        assertTrue(splash.fristdialog.isShowing());
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        // Even after 5 seconds of scheduled work, nothing has started while the notice is open.
        assertNull("the splash waits for the first-run notice", shadowOf(app).getNextStartedActivity());
        splash.fristdialog.getContentView().findViewById(R.id.fristyes).performClick();
        assertEquals(WelcomeActivity.class.getName(), next(splash));

        SharedPreferencesUtils.put(app, "frist_start", 1); // what the welcome pages store
        splash = launch();
        assertFalse(splash.fristdialog.isShowing());
        assertEquals(CenterActivityFull.class.getName(), next(splash));
    }

    @Test
    public void tapOnTheLinkStartsOneScreen() {
        SharedPreferencesUtils.put(app, "frist_start", 1);
        RSplashActivity splash = launch();
        splash.findViewById(R.id.bottonText).performClick();
        assertEquals(CenterActivityFull.class.getName(), next(splash));
        // next() has already run 5 seconds of delayed work, so an empty queue shows that the timed
        // start did not add a second centre screen after the tap.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    RSplashActivity launch() {
        shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE");
        Robolectric.buildActivity(StoryStart.class).setup();
        // The intent is popped from the queue and reused, so the splash receives whatever
        // StoryStart put in it.
        Intent toSplash = shadowOf(app).getNextStartedActivity();
        assertEquals(RSplashActivity.class.getName(), toSplash.getComponent().getClassName());
        return Robolectric.buildActivity(RSplashActivity.class, toSplash).setup().windowFocusChanged(true).get();
    }

    String next(RSplashActivity splash) {
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        // Each path must finish the splash as well as start the next screen.
        assertTrue(splash.isFinishing());
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }
}
