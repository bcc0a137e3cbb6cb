/*
 * Drives the word-book code under Robolectric. It copies the book databases, sets the book and day
 * prefs, marks words wrong and right through a WordDao, and compares the comma-joined id lists
 * from GetPicLearnList for each named list and state. It also answers a book's words with
 * update_is_choiced and checks how LearnProgressCheck.check moves the learn_data, last_wordID and
 * finish_day prefs and the per-id day table.
 */
package com.qualazo.tool;

import static com.qualazo.DB_WR_Util.Books.days;
import static com.qualazo.DB_WR_Util.Books.range;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.qualazo.DB_WR_Util.Books;
import com.qualazo.DB_WR_Util.WordDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The lists of a book (GetPicLearnList) and the close of a study day (LearnProgressCheck). */
@RunWith(RobolectricTestRunner.class)
public class WordBooksTest {
    final Context c = RuntimeEnvironment.getApplication();

    /**
     * The asserts show whichstate 1 giving the words not yet known and -1 the known ones; the
     * third argument is always 0 here.
     */
    String list(String name, int whichstate) {
        return Books.ids(new GetPicLearnList(c).getlearnlist(name, whichstate, 0));
    }

    /**
     * Book 3 on day 5, SuperMode on with 2 words a day: day d > 1 holds ids 2d+15 and 2d+16 (day 8,
     * the first of week 2, starts at id 31). Known: 2, 20, 24, 26; errors: 25 twice, 3 and 24 once.
     */
    void bookThreeOnDay(int day) throws Exception {
        // The books are copied and both prefs are set before GetPlanInfo opens book 3's DAO.
        Books.copy(c);
        SharedPreferencesUtils.put(c, "datebaseID", 3);
        SharedPreferencesUtils.put(c, "learn_data3", day);
        WordDao gk = new GetPlanInfo(c).getOldDAO();
        gk.SuperMode(18, 2, 1);
        // 25 is wrong twice and 3 once, and the asserts expect 25 first in Top100. 24 is also
        // marked right, which puts it in the -1 list.
        for (String id : new String[]{"25", "25", "3", "24"}) {
            gk.update_error_time(id);
        }
        for (String id : new String[]{"2", "20", "24", "26"}) {
            gk.update_right_time(id);
        }
    }

    @Test
    public void listsOfTheCurrentBook() throws Exception {
        bookThreeOnDay(5);
        // On day 5, now covers day 4 (ids 23, 24) and day 5 (ids 25, 26); the known 24 and 26 move
        // to -1.
        assertEquals("23,25", list("   now℃", 1));
        assertEquals("24,26", list("   now℃", -1));
        assertEquals("23,25,24,26", list("   now℃", 0));
        // range(1, 22, 2, 20) reads as ids 1 to 22 without the known 2 and 20, which is days 1 to
        // 3.
        assertEquals(range(1, 22, 2, 20), list("   复习列表℃", 1));
        assertEquals("2,20", list("   复习列表℃", -1));
        assertEquals("25,3", list("   Top100℃", 1));
        assertEquals("24", list("   Top100℃", -1));
        assertEquals("25,3,24", list("   Top100℃", 0));
        assertEquals(range(1, 26, 2, 20, 24, 26), list("   周列表℃", 1));
        assertEquals("2,20,24,26", list("   月列表℃", -1));
        assertEquals("25", list("第5天", 1));
        assertEquals("26", list("第5天", -1));
        // State 0 gives nothing for a single day even though 25 has errors.
        assertEquals("", list("第5天", 0));
        // Week 2 starts on day 8 at id 31, and the book's last ids, 39 and 40, fall on day 12.
        assertEquals(range(31, 40), list("第2周", 1));
        assertEquals("2,20,24,26", list("第1月", -1));
    }

    @Test
    public void listWindowsLeaveOutTheirBounds() throws Exception {
        bookThreeOnDay(8);
        assertEquals(range(29, 32), list("   now℃", 1));         // days 7 and 8, not 6 or 9
        assertEquals(range(1, 28, 2, 20, 24, 26), list("   复习列表℃", 1)); // days 1 to 6
        assertEquals("29,30", list("第7天", 1));
        // Week 1 is days 1 to 7, so it ends at 30 (day 7: 2*7+16).
        assertEquals(range(1, 30, 2, 20, 24, 26), list("第1周", 1));
        assertEquals("39,40", list("第12天", 1));
        assertEquals("", list("第13天", 1));
        // book 1 as shipped on day 1: only ids 1..18 have a day; no review yet
        SharedPreferencesUtils.put(c, "datebaseID", 1);
        assertEquals(range(1, 18), list("   周列表℃", 1));
        assertEquals("", list("   复习列表℃", 1));
    }

    int pref(String key) {
        // An unset key reads back as -1, so a missing pref fails the asserts rather than passing
        // as 0.
        return (int) SharedPreferencesUtils.get(c, key, -1);
    }

    @Test
    public void dayMovesOnOnlyWhenAllItsWordsWereAnswered() throws Exception {
        Books.copy(c);
        SharedPreferencesUtils.put(c, "learn_data", 1);
        SharedPreferencesUtils.put(c, "last_wordID", 18);
        WordDao ky = new WordDao(c, "ky.db");
        // Ids 1 to 17 are answered, one short of the 18 ids of day 1.
        for (int id = 1; id <= 17; id++) {
            ky.update_is_choiced("20240101", id + "");
        }
        new LearnProgressCheck(c).check(); // id 18 not answered: the day stays
        assertEquals(1, pref("learn_data"));
        assertEquals(18, pref("last_wordID"));
        assertEquals(days(id -> id <= 18 ? 1 : 0), days(c, "ky.db"));

        ky.update_is_choiced("20240102", "18");
        SharedPreferencesUtils.put(c, "supermode", 1);
        new LearnProgressCheck(c).check(); // SuperMode gives the days, the check only moves on
        assertEquals(2, pref("learn_data"));
        // Moving on takes the next 18 ids, 19 to 36, so last_wordID becomes 36.
        assertEquals(36, pref("last_wordID"));
        assertEquals(days(id -> id <= 18 ? 1 : 0), days(c, "ky.db"));
        assertEquals("0,1", Books.query(c, "ky.db", "select is_ok from day_record order by _id"));

        SharedPreferencesUtils.put(c, "supermode", 0);
        new LearnProgressCheck(c).check(); // the last 4 words: the book is finished on day 3
        assertEquals(3, pref("learn_data"));
        assertEquals(40, pref("last_wordID"));
        assertEquals(3, pref("finish_day"));
        // Ids 19 to 36 keep day 0 as left by the SuperMode check, while the last four ids, 37 to
        // 40, get day 3.
        assertEquals(days(id -> id <= 18 ? 1 : id <= 36 ? 0 : 3), days(c, "ky.db"));
        for (int id = 37; id <= 40; id++) {
            ky.update_is_choiced("20240103", id + "");
        }
        new LearnProgressCheck(c).check(); // past the finish day the days start again at 1
        // Once day 3's words are answered on the finish day, learn_data goes back to 1 while
        // last_wordID stays at 40.
        assertEquals(1, pref("learn_data"));
        assertEquals(40, pref("last_wordID"));
    }
}
