/*
 * Screenshots the app's start-up path. run builds the splash activity and passes it to follow,
 * which drains the application's queue of started intents, builds each named activity with its
 * intent and stops at the first class in FIRST_SCREENS. While the queue is empty, follow keeps
 * advancing the main looper and closes the first-run notice when it appears. save draws the
 * current window and its attached popups, and numbers each file through the shared shot counter so
 * the PNGs sort in the order the screens were visited.
 */
package com.qualazo.once;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;

import com.qualazo.once.tw.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app as its host would: launches the manifest's launcher activity, follows each
 * activity the app starts until the first screen a user works on, and saves every screen it passes
 * as a PNG under target/screens. First run: the splash (its first-run notice is closed as a user
 * would), then the welcome pages, paged to the last, where the user's tap on the start button opens
 * the centre screen; a later run then goes from the splash straight to the centre screen.
 * Run: mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    static final List<String> FIRST_SCREENS = Arrays.asList(WelcomeActivity.class.getName(),
            CenterActivityFull.class.getName(), CenterActivity.class.getName());
    /**
     * Incremented before each file name, so the first screenshot is 01-… and numbering runs on
     * across both launches in start.
     */
    int shot;

    @Test
    public void start() throws Exception {
        Activity welcome = run();
        // Three swipes from the first page reach the fourth and last one.
        for (int page = 1; page < 4; page++) {
            WelcomeActivityTest.swipeLeft(welcome.findViewById(R.id.welcome_pager));
        }
        save(welcome);
        View start = welcome.findViewById(R.id.imageView1);
        // A down and an up at the same point make a tap that goes through the view's own touch
        // handling rather than performClick.
        start.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        start.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        follow(welcome);
        // The second launch finds the first-run state already stored; its result is unused,
        // because follow's own assertion is the check.
        run();
    }

    /** Launches StoryStart and follows the started activities to the first working screen. */
    Activity run() throws Exception {
        Activity a = Robolectric.buildActivity(StoryStart.class).setup().get();
        return follow(a);
    }

    Activity follow(Activity from) throws Exception {
        Activity a = from;
        // Each empty round sleeps 100 ms and advances the looper one second, so the 60 rounds give
        // delayed starts about a minute of looper time.
        for (int second = 0; second < 60; second++) {
            // getNextStartedActivity removes the intent it returns, so each started activity is
            // built only once.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null) {
                Thread.sleep(100);
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
                View close = findInWindows(R.id.fristyes);
                if (close != null) {
                    // Saved before closing, so the notice appears in a screenshot.
                    save(a);
                    close.performClick();
                }
                continue;
            }
            if (next.getComponent() == null) {
                continue; // a system screen, such as the permission request
            }
            // Built with the started intent so that its extras reach the activity, and given
            // window focus as a shown screen would have.
            a = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().windowFocusChanged(true).get();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            save(a);
            if (FIRST_SCREENS.contains(a.getClass().getName())) {
                return a;
            }
        }
        throw new AssertionError("no first screen reached after " + a.getClass().getName());
    }

    static View findInWindows(int id) {
        for (View v : WindowManagerGlobal.getInstance().getWindowViews()) {
            View found = v.findViewById(id);
            if (found != null && found.isShown()) {
                return found;
            }
        }
        return null;
    }

    /** Draws the activity's window and the popups over it into target/screens/NN-Name.png. */
    void save(Activity a) throws Exception {
        View decor = a.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas); // a first frame starts the screen's entry animation; let it end
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // Opaque white replaces the first frame, so the second draw is not laid over it.
        canvas.drawColor(Color.WHITE);
        decor.draw(canvas);
        for (View v : WindowManagerGlobal.getInstance().getWindowViews()) {
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) v.getLayoutParams();
            // Only other shown windows attached to this activity's token, such as dialogs and
            // popups, are drawn on top.
            if (v != decor && v.isShown() && lp.token == decor.getWindowToken()) {
                Rect at = new Rect();
                // A window view carries no position within the decor, so its place in the bitmap
                // is worked out from its gravity and x/y offsets.
                Gravity.apply(lp.gravity, v.getWidth(), v.getHeight(),
                        new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), lp.x, lp.y, at);
                canvas.save();
                canvas.translate(at.left, at.top);
                v.draw(canvas);
                canvas.restore();
            }
        }
        File dir = new File("target/screens");
        dir.mkdirs();
        String file = String.format("%02d-%s.png", ++shot, a.getClass().getSimpleName());
        try (FileOutputStream out = new FileOutputStream(new File(dir, file))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved target/screens/" + file);
    }
}
