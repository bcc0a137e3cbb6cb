/*
 * Drives the plan popup of HomeActivity and checks the day number (LEARN_DATA) that each book
 * stores for every word after each change. The popup changes the books on another thread, so each
 * click is followed by await. await polls a preference or one row until it shows the new state,
 * and only then are whole books compared through Books.days. inPopup searches every window root
 * because the popup is not part of the activity's own view tree.
 */
package com.qualazo.my_views;

import static com.qualazo.DB_WR_Util.Books.days;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;

import com.qualazo.DB_WR_Util.Books;
import com.qualazo.once.HomeActivity;
import com.qualazo.once.tw.R;
import com.qualazo.tool.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** SuperMode through the settings' PlanDialog: the switch and the daily word count. */
@RunWith(RobolectricTestRunner.class)
public class SuperModeTest {
    final Context c = RuntimeEnvironment.getApplication();

    /**
     * Only shown views count, so a matching id in a hidden window is passed over; it throws
     * instead of returning null so that a missing view fails at once.
     */
    static View inPopup(int id) {
        for (View v : WindowManagerGlobal.getInstance().getWindowViews()) {
            View found = v.findViewById(id);
            if (found != null && found.isShown()) {
                return found;
            }
        }
        throw new AssertionError("not shown: " + id);
    }

    /** Waits, 10 s at most, for the dialog's thread to leave the books in a state. */
    static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // Checked again after the loop so that running out of time fails the test instead of
        // letting it carry on.
        assertTrue(done.getAsBoolean());
    }

    int day(String book, int id) {
        return Integer.parseInt(Books.query(c, book, "select LEARN_DATA from Note where _id=" + id));
    }

    @Test
    public void switchAndDailyCountGiveOrClearTheDaysPastTheLastWord() throws Exception {
        Books.copy(c);
        SharedPreferencesUtils.put(c, "supermode", 0);
        // The expectations below depend on these per-book values: in sl.db, words up to 30 stay at
        // 0 and later ones start at day 4; in gk.db, later words start at 8.
        SharedPreferencesUtils.put(c, "last_wordID2", 30);
        SharedPreferencesUtils.put(c, "learn_data2", 3);
        SharedPreferencesUtils.put(c, "learn_data3", 7);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.textView2).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        inPopup(R.id.planswitch).performClick(); // on: 18 words a day
        await(() -> (int) SharedPreferencesUtils.get(c, "supermode", 0) == 1);
        // At 18 words a day, ids 1..18 stay on day 1, 19..36 get day 2 and the rest get day 3; id
        // 40, for example, gets 3.
        String fresh = days(id -> id <= 18 ? 1 : id <= 36 ? 2 : 3);
        assertEquals(fresh, days(c, "ky.db"));
        assertEquals(days(id -> id <= 18 ? 1 : id <= 30 ? 0 : 4), days(c, "sl.db"));
        assertEquals(days(id -> id <= 18 ? 1 : id <= 36 ? 8 : 9), days(c, "gk.db"));
        assertEquals("2|1", Books.query(c, "gk.db", "select LEARN_WEEK,LEARN_MONTH from Note where _id=40"));
        assertEquals(fresh, days(c, "zk.db"));

        inPopup(R.id.plantext1).performClick(); // 9 words a day
        // Read without waiting, so the count must be stored during the click itself, while the
        // books are rewritten later.
        assertEquals(9, SharedPreferencesUtils.get(c, "plan_words", 0));
        // At 9 a day after the first 18 words, ids 19..27 are day 2, 28..36 day 3 and 37..45 day
        // 4, so id 40 reaching 4 shows the rewrite has finished.
        await(() -> day("zk.db", 40) == 4);
        assertEquals(days(id -> id <= 18 ? 1 : id <= 27 ? 2 : id <= 36 ? 3 : 4), days(c, "ky.db"));
        assertEquals(days(id -> id <= 18 ? 1 : id <= 30 ? 0 : id <= 39 ? 4 : 5), days(c, "sl.db"));

        inPopup(R.id.planswitch).performClick(); // off
        await(() -> (int) SharedPreferencesUtils.get(c, "supermode", 1) == 0);
        // Switching off returns every book to 1 for the first 18 words and 0 beyond, which also
        // clears the days seeded for sl.db and gk.db.
        for (String book : Books.NAMES) {
            assertEquals(book, days(id -> id <= 18 ? 1 : 0), days(c, book));
        }
    }
}
