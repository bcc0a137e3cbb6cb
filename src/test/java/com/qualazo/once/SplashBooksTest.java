/*
 * Starts the splash under different stored preferences and checks what its background work did to
 * the word-book databases and preferences. The start helper builds the splash through its whole
 * lifecycle and then waits for its thread pool, so all book work is done before anything is
 * checked. Expected day assignments are built with Books.days from a rule that maps a word id to a
 * day, and compared with the days read from each book. The three cases are a first start with
 * nothing stored, a new day after the day's words were answered, and a start that finds a progress
 * backup file.
 */
package com.qualazo.once;

import static com.qualazo.DB_WR_Util.Books.days;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import com.qualazo.DB_WR_Util.Books;
import com.qualazo.DB_WR_Util.WordDao;
import com.qualazo.tool.GetPlanInfo;
import com.qualazo.tool.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/** The splash's work on the word books: first start, a new day, a backup of the progress. */
@RunWith(RobolectricTestRunner.class)
public class SplashBooksTest {
    final Context c = RuntimeEnvironment.getApplication();
    /**
     * Same yyyyMMdd form the splash writes to last_data, so it can be compared as a string.
     */
    final String today = new SimpleDateFormat("yyyyMMdd").format(new Date());

    /** Starts the splash and waits for the book work it hands to its threads. */
    RSplashActivity start() throws Exception {
        RSplashActivity splash = Robolectric.buildActivity(RSplashActivity.class).setup().get();
        // Shutdown lets already submitted work run; awaiting up to 20 seconds makes the checks see
        // the finished books.
        splash.cachedThreadPool.shutdown();
        assertTrue(splash.cachedThreadPool.awaitTermination(20, TimeUnit.SECONDS));
        return splash;
    }

    int pref(String key) {
        // A default of -1 separates a missing key from a stored 0, which the backup test relies on
        // for learn_data.
        return (int) SharedPreferencesUtils.get(c, key, -1);
    }

    @Test
    public void firstStartCopiesTheBooksAndTurnsSuperModeOn() throws Exception {
        // Nothing is stored before this start, so the splash takes the first-start path.
        start();
        assertEquals(1, pref("supermode"));
        for (String book : Books.NAMES) {
            // 18 words a day from day 2 on, after the 18 words of day 1
            assertEquals(book, days(id -> id <= 18 ? 1 : id <= 36 ? 2 : 3), days(c, book));
        }
        assertEquals("160", Books.query(c, "all.db", "select count(*) from Note"));
    }

    @Test
    public void newDayMovesOnWhenTodaysWordsWereAnswered() throws Exception {
        SharedPreferencesUtils.put(c, "frist_start", 1);
        SharedPreferencesUtils.put(c, "last_data", "20240101");
        // Books are copied without a splash, so the book state is exactly what this test sets.
        Books.copy(c);
        WordDao book = new GetPlanInfo(c).getOldDAO();
        // Ids 1 to 18 are all of day 1, so marking them chosen on the earlier date answers that
        // whole day.
        for (int id = 1; id <= 18; id++) {
            book.update_is_choiced("20240101", id + "");
        }
        RSplashActivity splash = start();
        assertTrue(splash.ok);
        assertEquals(today, SharedPreferencesUtils.get(c, "last_data", ""));
        // the splash stores today as last_data before the check, so the record bears today's date
        assertEquals("1|" + today, Books.query(c, "ky.db", "select is_ok,day from day_record"));
        // Two days of 18 words each give 36 as the last word id.
        assertEquals(2, pref("learn_data"));
        assertEquals(36, pref("last_wordID"));
        assertEquals(days(id -> id <= 18 ? 1 : id <= 36 ? 2 : 0), days(c, "ky.db"));
        // Only one book moves on; sl.db keeps just its first 18 words on day 1.
        assertEquals(days(id -> id <= 18 ? 1 : 0), days(c, "sl.db"));
    }

    @Test
    public void backupRestoresTheProgressOfTheBook() throws Exception {
        SharedPreferencesUtils.put(c, "frist_start", 1);
        SharedPreferencesUtils.put(c, "last_data", today);
        // datebaseID is set to 2 along with supermode 1, so the splash starts from a known mode
        // and book choice.
        SharedPreferencesUtils.put(c, "datebaseID", 2);
        SharedPreferencesUtils.put(c, "supermode", 1);
        Books.copy(c);
        for (String book : Books.NAMES) {
            new WordDao(c, book).SuperMode(18, 18, 1);
        }
        File bak = new File(Environment.getExternalStorageDirectory(), "bbt/bak");
        bak.mkdirs();
        // The backup holds 3-30, which reappears below as learn_data2 3 and last_wordID2 30.
        try (FileWriter w = new FileWriter(new File(bak, "sl.db-bakinf0.txt"))) {
            w.write("3-30");
        }
        start();
        assertEquals(3, pref("learn_data2"));
        assertEquals(30, pref("last_wordID2"));
        // learn_data is still missing, so only the second-set keys were written from the backup.
        assertEquals(-1, pref("learn_data"));
        assertEquals(0, pref("supermode"));
        // After the start, the file named with a zero is gone and the one named bakinfo exists.
        assertFalse(new File(bak, "sl.db-bakinf0.txt").exists());
        assertTrue(new File(bak, "sl.db-bakinfo.txt").exists());
        // SuperMode is off: the words past each book's last word lose their days
        assertEquals(days(id -> id <= 18 ? 1 : id <= 30 ? 2 : 0), days(c, "sl.db"));
        assertEquals(days(id -> id <= 18 ? 1 : 0), days(c, "ky.db"));
    }
}
