/*
 * Pages through a welcome screen by sending synthetic swipes to its ViewPager. On each page it
 * checks the page index, the picture's drawable, the indicator dots and whether the start view is
 * visible. It then presses the start view with a small finger move and checks that frist_start
 * becomes 1 and that the centre screen starts. Finally it resumes the activity again, runs it to
 * destruction, and checks that its broadcastReceiver field is not among the receivers still
 * registered. The single test runs this for both welcome screens with their four pictures.
 */
package com.qualazo.once;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.qualazo.once.tw.R;
import com.qualazo.tool.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

/** Both welcome screens: four pictures paged by swiping, the dots following, start on the last. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    /**
     * The finger goes down at 90% of the width, makes eight moves of 10% each at 20 ms steps, and
     * lifts at 10% after 200 ms, at mid-height; a width of 480 gives x = 432, then 384 down to 48.
     */
    static void swipeLeft(View pager) {
        long t = SystemClock.uptimeMillis();
        float y = pager.getHeight() / 2f, w = pager.getWidth();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.9f, y, 0));
        for (int i = 1; i <= 8; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, w * (0.9f - i * 0.1f), y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, w * 0.1f, y, 0));
        // Idling one second lets the pager's settle scroll finish before the current item is read.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    static int pictureOf(FragmentActivity a, int page) {
        View v = a.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.welcome_pager + ":" + page).getView();
        // getCreatedFromResId gives the drawable resource the background was inflated from, so
        // pictures are compared by resource id.
        return shadowOf(v.findViewById(R.id.welcome_Img).getBackground()).getCreatedFromResId();
    }

    void pageThrough(Class<? extends FragmentActivity> screen, int... pictures) {
        ActivityController<? extends FragmentActivity> shown = Robolectric.buildActivity(screen).setup();
        FragmentActivity a = shown.get();
        // Idling lets the pager attach its page fragments before they are looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = (ViewPager) a.findViewById(R.id.welcome_pager);
        ViewGroup dots = (ViewGroup) a.findViewById(R.id.director);
        View start = a.findViewById(R.id.imageView1);
        for (int page = 0; page < 4; page++) {
            // Page 0 is shown without a swipe, so its dots are not checked.
            if (page > 0) {
                swipeLeft(pager);
                for (int d = 0; d < 4; d++) {
                    assertEquals(screen + " page " + page + " dot " + d,
                            d == page ? R.drawable.pageindicator_on : R.drawable.pageindicator_off,
                            shadowOf(dots.getChildAt(d).getBackground()).getCreatedFromResId());
                }
            }
            assertEquals(page, pager.getCurrentItem());
            assertEquals(pictures[page], pictureOf(a, page));
            // Start is invisible on pages 0 to 2, not gone, and visible only on page 3.
            assertEquals(page == 3 ? View.VISIBLE : View.INVISIBLE, start.getVisibility());
        }

        // On a first start the start button opens the centre screen.
        long t = SystemClock.uptimeMillis();
        // The move is one pixel, from (1,1) to (2,1), and nothing happens before the finger lifts.
        start.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        start.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 2, 1, 0));
        assertFalse("a finger moving a little is still a press", a.isFinishing());
        start.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 2, 1, 0));
        assertEquals(1, SharedPreferencesUtils.get(a, "frist_start", 0));
        assertEquals(CenterActivityFull.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        // Reset to 0 so the next screen's run also starts as a first start.
        SharedPreferencesUtils.put(a, "frist_start", 0);

        // Resumed again (back from another screen), then gone: nothing of it stays registered.
        shown.pause().resume().pause().stop().destroy();
        // The private field is read by reflection and compared by identity with each registered
        // receiver.
        Object receiver = ReflectionHelpers.getField(a, "broadcastReceiver");
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            assertFalse(screen + " receiver left registered", w.getBroadcastReceiver() == receiver);
        }
    }

    @Test
    public void bothWelcomeScreensPageThroughFourPicturesAndShowStartOnLast() {
        pageThrough(WelcomeActivity.class,
                R.drawable.helpjin, R.drawable.helpmu, R.drawable.helpshui, R.drawable.helphuo);
        pageThrough(WelcomeLockActivity.class,
                R.drawable.help1, R.drawable.help2, R.drawable.helpja, R.drawable.help3);
    }
}
