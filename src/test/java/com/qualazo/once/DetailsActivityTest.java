/*
 * Drives the word-card screen end to end under Robolectric. Each test seeds the preferences and
 * ky.db as a first start would, builds the centre screen, and taps a word on its unknown or known
 * page. It then starts DetailsActivity from the intent that tap produced. Tests act on the card
 * stack through clicks, synthetic touch events and removeCover, then check the top card's text,
 * toasts, the flags read back through WordDao, and the speech shadow. open sets the shared fields
 * centre and details, so it must run before anything reads them. idle follows every action because
 * the screens post their work to the main looper.
 */
package com.qualazo.once;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualazo.DB_WR_Util.CenterDao;
import com.qualazo.DB_WR_Util.DataBaseHelper;
import com.qualazo.DB_WR_Util.WordDao;
import com.qualazo.card.ImageCardItem;
import com.qualazo.card.StackCardsView;
import com.qualazo.once.tw.R;
import com.qualazo.tool.SharedPreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/** The word cards, opened from the centre screen as a user does. */
@RunWith(RobolectricTestRunner.class)
public class DetailsActivityTest {
    Application app;
    /**
     * Reads the same ky.db the activities write, so flags set by a card can be checked here.
     */
    WordDao book;
    CenterActivityFull centre;
    ActivityController<DetailsActivity> details;

    /** The splash's first start: book 1, day 1, words 1..18 planned, the books copied. */
    @Before
    public void firstStart() throws Exception {
        app = RuntimeEnvironment.getApplication();
        SharedPreferencesUtils.put(app, "datebaseID", 1);
        SharedPreferencesUtils.put(app, "learn_data", 1);
        SharedPreferencesUtils.put(app, "last_wordID", 18);
        // Copies the bundled book into the app's database path; WordDao on the next line needs the
        // copy to exist.
        new DataBaseHelper(app, "ky.db").createDataBase("ky.db");
        book = new WordDao(app, "ky.db");
        // Without an available English locale, the cards' speech engines would not speak, and
        // getLastSpokenText would stay empty.
        ShadowTextToSpeech.addLanguageAvailability(Locale.ENGLISH);
        // The app kills its process when the cards close, which a test run does not.
        DetailsActivity.PicList = new ArrayList<>();
    }

    @Test
    public void swipeAndMarkThroughTheStack() throws Exception {
        DetailsActivity d = open(0, 2);
        // Read before any marking, because marking removes the word from this page's list.
        String word = centre.pages[0].adapter.words.get(2).getEnglish();
        // Kept to check at the end that closing the cards left exactly one word fewer on the page.
        int before = centre.pages[0].adapter.getCount();
        View card = top(d);
        assertEquals(word, label(card));
        // The background is set as soon as the stack opens, before any card is swiped.
        assertTrue(((ImageView) d.findViewById(R.id.details_image)).getDrawable() instanceof BitmapDrawable);

        View more = card.findViewById(R.id.more);
        TextView mean = card.findViewById(R.id.item_mean);
        // The button toggles the meaning. A second click makes it INVISIBLE rather than GONE, so
        // the card keeps its layout.
        more.performClick();
        assertEquals(View.VISIBLE, mean.getVisibility());
        assertEquals(book.search(word)[0], mean.getText().toString());
        more.performClick();
        assertEquals(View.INVISIBLE, mean.getVisibility());
        TextView bar = card.findViewById(R.id.moremore);
        // The sentence bar toggles between the book's sentence and an empty text.
        bar.performClick();
        assertEquals(book.getsentence(word), bar.getText().toString());
        bar.performClick();
        assertEquals("", bar.getText().toString());
        card.findViewById(R.id.label).performClick();
        ImageCardItem first = d.mAdapter.getmItems().get(0);
        // The speech engine is private to the card item, so it is read through reflection in
        // tts().
        assertEquals(word, shadowOf(tts(first)).getLastSpokenText());

        // Read before the mark, since marking moves the stack on to the next card.
        int id = d.mAdapter.getid();
        card.findViewById(R.id.move).performClick();
        idle();
        assertEquals("已将单词标记为熟悉", ShadowToast.getTextOfLatestToast());
        assertEquals(1, book.getWordIsOk(id));
        String second = label(top(d));
        assertNotEquals(word, second);
        // Each card item owns its own engine. The removed card's engine is shut down and the new
        // top card's is not.
        assertTrue("a card gone lets its speech go", shadowOf(tts(first)).isShutdown());
        assertFalse(shadowOf(tts(d.mAdapter.getmItems().get(0))).isShutdown());

        // 200 px is far enough to throw the card off. Compare drag(d, 20) in
        // onlyTheTopCardAnswers, which snaps back.
        drag(d, 200);
        assertNotEquals(second, label(top(d)));
        // After ten swipes the adapter still holds at least nine cards, so it must be refilled
        // from the word list as it empties.
        for (int i = 0; i < 10; i++) { // the stack gets low and is refilled from the list
            d.detailscards.removeCover(StackCardsView.SWIPE_LEFT);
            idle();
        }
        assertTrue(d.mAdapter.getCount() >= 9);
        assertEquals(d.mAdapter.getword(), label(top(d)));

        d.findViewById(R.id.details_close).performClick();
        idle();
        assertTrue(d.isFinishing());
        // One word was marked as known, so the centre page shows one entry fewer once the cards
        // close: before - 1.
        assertEquals(before - 1, centre.pages[0].adapter.getCount()); // F5 reloaded it
        // Drives the finished activity through the rest of its lifecycle, as the system would
        // after finish().
        details.pause().stop().destroy();
    }

    @Test
    public void markingTheLastWordOfAListShowsTheInfo() throws Exception {
        CenterDao dao = new CenterDao(app, "ky.db");
        // Ids 3 and 5 become the known page's only two entries. The second argument is passed as
        // given.
        dao.export_error("3", "20260801"); // two known words
        dao.export_error("5", "20260801");
        // Position 1 opens the second of the two known words.
        DetailsActivity d = open(1, 1);
        String word = label(top(d));
        assertEquals(centre.pages[1].adapter.words.get(1).getEnglish(), word);
        // On the known page the mark button sends the word back to unknown, with its own toast.
        top(d).findViewById(R.id.move).performClick();
        idle();
        assertEquals("已将单词标记为陌生", ShadowToast.getTextOfLatestToast());
        String other = label(top(d));
        assertNotEquals(word, other);
        assertEquals(View.VISIBLE, d.detailscards.getVisibility());
        // Marking the last remaining card leaves the stack empty, so the info text takes its
        // place.
        top(d).findViewById(R.id.move).performClick();
        idle();
        assertEquals(View.VISIBLE, d.details_info.getVisibility());
        assertEquals("学海无涯苦作舟！", d.details_info.getText().toString());
        assertNotEquals(View.VISIBLE, d.detailscards.getVisibility());
        assertEquals(0, book.getWordIsOk(3));
        assertEquals(0, book.getWordIsOk(5));

        d.findViewById(R.id.details_close).performClick();
        idle();
        // Both words left the known page, so its list is empty and its empty-state view is shown.
        assertEquals(0, centre.pages[1].adapter.getCount());
        assertEquals(View.VISIBLE, centre.pages[1].fragment.getNone().getVisibility());
    }

    /** A short drag puts the card back; a tap on the edge of the card below marks nothing. */
    @Test
    public void onlyTheTopCardAnswers() throws Exception {
        DetailsActivity d = open(0, 0);
        String word = label(top(d));
        int count = d.mAdapter.getCount();
        // A 20 px drag is below the swipe distance. The card returns to translation 0 and the
        // count is unchanged.
        drag(d, 20);
        assertEquals(word, label(top(d)));
        assertEquals(count, d.mAdapter.getCount());
        assertEquals(0, top(d).getTranslationX(), 0);

        ViewGroup stack = d.detailscards;
        // The second-to-last child is the card just under the top one, since the stack draws its
        // last child on top.
        View below = stack.getChildAt(stack.getChildCount() - 2).findViewById(R.id.move);
        // 3 px below the top card's bottom, where only the lower card shows.
        float x = stack.getWidth() / 2f, y = top(d).getBottom() + 3;
        float[] at = at(below, stack);
        // Guards the test itself: the tap point must really fall on the lower card's mark button,
        // or the checks below would prove nothing.
        assertTrue(y > at[1] && y < at[1] + below.getHeight()); // its mark button shows there
        touch(stack, MotionEvent.ACTION_DOWN, x, y);
        touch(stack, MotionEvent.ACTION_UP, x, y);
        idle();
        // No toast and no flag set: the stack does not pass the tap on to the lower card.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(0, book.getWordIsOk(d.mAdapter.getmItems().get(1).getid()));
        assertEquals(word, label(top(d)));
    }

    /** Pictures from the server, which has none: the background blurs the bundled picture. */
    @Test
    public void aCardWithoutPictureStillGetsABackground() throws Exception {
        // Written straight into the "thsre" preference file, not through SharedPreferencesUtils,
        // so it is in place before the screen opens.
        app.getSharedPreferences("thsre", 0).edit().putInt("whichpics", 0).commit();
        DetailsActivity d = open(0, 0);
        // A swipe loads the next card's picture. With none available, the background must still be
        // a bitmap.
        d.detailscards.removeCover(StackCardsView.SWIPE_LEFT);
        idle();
        assertTrue(((ImageView) d.findViewById(R.id.details_image)).getDrawable() instanceof BitmapDrawable);
    }

    /** Opens the centre screen and taps the word at position on its page (0 not known, 1 known). */
    DetailsActivity open(int page, int position) {
        centre = Robolectric.buildActivity(CenterActivityFull.class).setup().get();
        idle();
        centre.findViewById(page == 0 ? R.id.mosheng : R.id.shuxi).performClick();
        idle();
        // Item click with a null view; position and id are both given as the same position.
        centre.pages[page].fragment.getMv().performItemClick(null, position, position);
        // The centre screen's tap only records the start intent, so the details screen is built
        // from that intent here.
        Intent intent = shadowOf(app).getNextStartedActivity();
        details = Robolectric.buildActivity(DetailsActivity.class, intent).setup();
        idle();
        return details.get();
    }

    static View top(DetailsActivity d) {
        // The last child is the one drawn on top, i.e. the card the user sees.
        return d.detailscards.getChildAt(d.detailscards.getChildCount() - 1);
    }

    static String label(View card) {
        return ((TextView) card.findViewById(R.id.label)).getText().toString();
    }

    static TextToSpeech tts(ImageCardItem item) throws Exception {
        // getDeclaredField throws if the field is renamed, which fails the test rather than
        // passing silently.
        Field f = ImageCardItem.class.getDeclaredField("mTextToSpeech");
        f.setAccessible(true);
        return (TextToSpeech) f.get(item);
    }

    /** Drags the top card by its word dx to the right and lets go. */
    static void drag(DetailsActivity d, float dx) {
        // Offset into the stack, plus 10 px, so the down event lands inside the word's label on
        // the top card.
        float[] p = at(top(d).findViewById(R.id.label), d.detailscards);
        float x = p[0] + 10, y = p[1] + 10;
        touch(d.detailscards, MotionEvent.ACTION_DOWN, x, y);
        // Two moves, half and then full distance, so the stack sees motion before the release.
        touch(d.detailscards, MotionEvent.ACTION_MOVE, x + dx / 2, y);
        touch(d.detailscards, MotionEvent.ACTION_MOVE, x + dx, y);
        touch(d.detailscards, MotionEvent.ACTION_UP, x + dx, y);
        idle();
    }

    static float[] at(View v, View in) {
        int[] a = new int[2];
        int[] b = new int[2];
        v.getLocationInWindow(a);
        in.getLocationInWindow(b);
        // The difference of the two window positions gives v's offset inside in. For example, v at
        // (110, 340) and in at (10, 40) gives (100, 300).
        return new float[] {a[0] - b[0], a[1] - b[1]};
    }

    static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Down time and event time are equal and metaState is 0. Each event is dispatched to the
        // view as if from its parent.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    static void idle() {
        // Runs every task due within the next second, so delayed posts up to one second also run.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }
}
