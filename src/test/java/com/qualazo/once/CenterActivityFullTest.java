/*
 * Tests CenterActivityFull, a screen with a pager of two word grids: page 0 holds words not yet
 * known and page 1 holds known ones. Before each test, the preferences are set and the five book
 * databases are created as a first start leaves them. The static helpers read a page's list name,
 * the word ids its grid adapter holds and whether its none view shows. Started activities are
 * checked through the intents queued on the application. After each click, next() takes one intent
 * off the queue, so a test always sees the intent that click produced.
 */
package com.qualazo.once;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.qualazo.DB_WR_Util.DataBaseHelper;
import com.qualazo.DB_WR_Util.Word;
import com.qualazo.DB_WR_Util.WordDao;
import com.qualazo.game.snake.SnakeMainActivity;
import com.qualazo.once.tw.R;
import com.qualazo.tool.GetPicLearnList;
import com.qualazo.tool.SharedPreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CenterActivityFullTest {
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Formatted the way the todaydata extras are expected to be, so the two can be compared as
     * equal strings.
     */
    final String today = new SimpleDateFormat("yyyyMMdd").format(new Date());

    /** The state the splash leaves on a first start: book 1 on day 1 (words 1..18), books copied. */
    @Before
    public void firstStart() throws Exception {
        SharedPreferencesUtils.put(app, "datebaseID", 1);
        SharedPreferencesUtils.put(app, "learn_data", 1);
        SharedPreferencesUtils.put(app, "last_wordID", 18);
        for (int name : new int[]{R.string.ky, R.string.sl, R.string.gk, R.string.zk, R.string.all}) {
            // Creates each book under the name held in its string resource, the combined one
            // included.
            new DataBaseHelper(app, app.getString(name)).createDataBase(app.getString(name));
        }
    }

    static <T extends Activity> T open(Class<T> screen) {
        T activity = Robolectric.buildActivity(screen).setup().get();
        // Idles so that work the screen posts during creation is done before the test reads the
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The view of page 0 (not known yet) or 1 (known), as the pager's adapter tags it. */
    static View page(Activity centre, int position) {
        // Fragments added through a FragmentPagerAdapter are tagged android:switcher:<pager
        // id>:<position>, which gives the page without a reference to the adapter.
        return ((FragmentActivity) centre).getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + position).getView();
    }

    static String name(View page) {
        return ((TextView) page.findViewById(R.id.now_full_right)).getText().toString();
    }

    static List<Integer> ids(View page) {
        GridView grid = (GridView) page.findViewById(R.id.pictestlist_full_right);
        List<Integer> ids = new ArrayList<>();
        // Reads the adapter rather than child views, so words scrolled out of sight still count.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            ids.add(((Word) grid.getAdapter().getItem(i)).getId());
        }
        return ids;
    }

    static boolean noneShown(View page) {
        return page.findViewById(R.id.none_full_right).getVisibility() == View.VISIBLE;
    }

    Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void showsTodaysWordsAndATapOpensTheCard() {
        CenterActivityFull centre = open(CenterActivityFull.class);
        View unknown = page(centre, 0);
        View known = page(centre, 1);
        assertEquals("   now℃", name(unknown));
        List<Integer> shown = ids(unknown);
        // containsAll lets the list hold more than these 18 words.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 9, 10,
                11, 12, 13, 14, 15, 16, 17, 18)));
        assertTrue(!noneShown(unknown));
        assertEquals("   now℃", name(known));
        assertTrue(ids(known).isEmpty());
        assertTrue(noneShown(known));

        GridView grid = (GridView) unknown.findViewById(R.id.pictestlist_full_right);
        // Child 2 is adapter position 2 only while the grid is scrolled to the top, as it is right
        // after opening.
        View item = grid.getChildAt(2);
        Word word = (Word) grid.getAdapter().getItem(2);
        assertEquals(word.getEnglish(), ((TextView) item.findViewById(R.id.gradtextView)).getText().toString());
        assertEquals(View.VISIBLE, item.findViewById(R.id.gradimageView).getVisibility());
        grid.performItemClick(item, 2, grid.getAdapter().getItemId(2));
        Intent card = next();
        assertEquals(DetailsActivity.class.getName(), card.getComponent().getClassName());
        assertEquals("   now℃", card.getStringExtra("now"));
        assertEquals(1, card.getIntExtra("whichstate", 0));
        assertEquals(2, card.getIntExtra("position", -1));
        assertEquals(word.getEnglish(), card.getStringExtra("word"));
        assertEquals(today, card.getStringExtra("todaydata"));
    }

    @Test
    public void lastAndNextSwitchTheListsAndAnEmptyOneShowsNone() {
        // Gives word 3 an error before the screen opens, so the Top100 list holds one word.
        new WordDao(app, app.getString(R.string.ky)).update_error_time("3");
        CenterActivityFull centre = open(CenterActivityFull.class);
        View unknown = page(centre, 0);
        List<String> names = new ArrayList<>();
        // Nine names come from the first list and eight next clicks, the last of which wraps back
        // to now.
        for (int i = 0; i < 9; i++) {
            if (i > 0) {
                unknown.findViewById(R.id.next_full_right).performClick();
            }
            String name = name(unknown);
            names.add(name);
            // The page shows the list GetPicLearnList gives for the name shown.
            List<Integer> expected = new ArrayList<>();
            for (Word word : new GetPicLearnList(app).getlearnlist(name, 1, 0)) {
                expected.add(word.getId());
            }
            // Compared with equals, so the grid must keep GetPicLearnList's order as well as its
            // words.
            assertEquals(name, expected, ids(unknown));
            assertEquals(name, expected.isEmpty(), noneShown(unknown));
        }
        assertEquals(Arrays.asList("   now℃", "   复习列表℃", "   Top100℃", "   周列表℃", "   月列表℃",
                "第1天", "第1周", "第1月", "   now℃"), names);
        unknown.findViewById(R.id.next_full_right).performClick();
        assertTrue(ids(unknown).isEmpty()); // no words to review on day 1
        assertTrue(noneShown(unknown));
        unknown.findViewById(R.id.next_full_right).performClick();
        assertEquals(Arrays.asList(3), ids(unknown)); // Top100: the one word with an error
        assertTrue(!noneShown(unknown));
        // Going back from Top100 passes the review list, then now, then wraps to 第1月, the last
        // name in the cycle.
        for (int i = 0; i < 3; i++) {
            unknown.findViewById(R.id.last_full_right).performClick();
        }
        assertEquals("第1月", name(unknown));
        // On day 1, the first month holds exactly the 18 words of the first day.
        assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18), ids(unknown));
        // The other page keeps its own list.
        assertEquals("   now℃", name(page(centre, 1)));
    }

    @Test
    public void buttonsOpenSettingsSearchAndGameAndTheSimpleScreen() {
        CenterActivityFull centre = open(CenterActivityFull.class);
        centre.findViewById(R.id.sousuo).performClick();
        // Each click queues an intent that next() removes at once, so every check is matched to
        // its own click.
        assertEquals(SearchActivity.class.getName(), next().getComponent().getClassName());
        centre.findViewById(R.id.choicegame).performClick();
        Intent game = next();
        assertEquals(SnakeMainActivity.class.getName(), game.getComponent().getClassName());
        assertEquals("   now℃", game.getStringExtra("now"));
        assertEquals("第1天", game.getStringExtra("level"));
        assertEquals(0, game.getIntExtra("all_is_ok", -1));
        assertEquals(today, game.getStringExtra("todaydata"));
        assertEquals(0, game.getIntExtra("whichstate", -1));

        centre.findViewById(R.id.shezhi).performClick();
        Intent settings = next();
        assertEquals(HomeActivity.class.getName(), settings.getComponent().getClassName());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, settings).setup().get();
        // Opens the mode dialog and flips its switch; finishing the settings screen then starts
        // the simple CenterActivity.
        home.findViewById(R.id.textView_mode2).performClick();
        home.modesetdialog.getContentView().findViewById(R.id.modeswitch).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        home.finish();
        Intent simple = next();
        assertEquals(CenterActivity.class.getName(), simple.getComponent().getClassName());
        CenterActivity plain = open(CenterActivity.class);
        assertTrue(ids(page(plain, 0)).contains(1));
    }

    @Test
    public void reloadsOnF5AndPullAndShowsColourAndNewsOnce() throws Exception {
        // commit writes at once, so the screen reads these values when it opens.
        app.getSharedPreferences("thsre", Context.MODE_PRIVATE).edit().putInt("color", 0xff336699).commit();
        app.getSharedPreferences("to", Context.MODE_PRIVATE).edit().putString("news", "hello").putInt("reed", 0).commit();
        CenterActivityFull centre = open(CenterActivityFull.class);
        assertEquals(0xff336699, ((ColorDrawable) centre.findViewById(R.id.anim_layout).getBackground()).getColor());
        AlertDialog news = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("hello", shadowOf(news).getMessage().toString());
        // Showing the news turns reed from 0 to 1.
        assertEquals(1, app.getSharedPreferences("to", Context.MODE_PRIVATE).getInt("reed", 0));
        open(CenterActivityFull.class);
        // The second screen found reed at 1, so the news is still the only dialog shown in this
        // test.
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        View known = page(centre, 1);
        WordDao book = new WordDao(app, app.getString(R.string.ky));
        // Marks word 1 right; the F5 broadcast then reloads the lists, which moves the word from
        // page 0 to page 1.
        book.update_right_time("1");
        app.sendBroadcast(new Intent("android.intent.F5"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(1), ids(known));
        assertTrue(!noneShown(known));
        assertTrue(!ids(page(centre, 0)).contains(1));

        // Word 2 is marked right with no broadcast, so only the pull below can bring it onto the
        // page.
        book.update_right_time("2");
        View pull = known.findViewById(R.id.id_swipe_ly_full_right);
        long t = SystemClock.uptimeMillis();
        // Touches down at y=20, then moves in 20 px steps to y=1000, a drag far longer than the
        // layout needs to start refreshing.
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 20, 0));
        for (int y = 40; y <= 1000; y += 20) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 1000, 0));
        SwipeRefreshLayout srl = (SwipeRefreshLayout) pull;
        assertTrue(srl.isRefreshing());
        // The spinner calls the page's listener when its animation ends, which is drawn on a real
        // screen only; call it as the spinner does.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(srl)).onRefresh();
        // The page's listener also stops the spinner, besides reloading the list.
        assertTrue(!srl.isRefreshing());
        assertEquals(Arrays.asList(1, 2), ids(known));
    }

    @Test
    public void opensWithTheCircleAnimation() {
        CenterActivityFull centre = open(CenterActivityFull.class);
        View layout = centre.findViewById(R.id.anim_layout);
        int w = layout.getWidth();
        int h = layout.getHeight();
        // Each frame of the animation hides what lies inside an oval around the middle.
        final List<RectF> holes = new ArrayList<>();
        // Records the bounds of each DIFFERENCE clip, which is the hole cut out, and a null for
        // any other op, so the list also counts every clip made.
        Canvas canvas = new Canvas(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)) {
            @Override
            public boolean clipPath(Path path, Region.Op op) {
                RectF hole = new RectF();
                path.computeBounds(hole, true);
                holes.add(op == Region.Op.DIFFERENCE ? hole : null);
                return super.clipPath(path, op);
            }
        };
        // The looper advances 0, 500, 1500 and 500 ms before each draw, so the frames fall at 0,
        // 500, 2000 and 2500 ms after opening.
        for (int ms : new int[]{0, 500, 1500, 500}) {
            ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
            layout.draw(canvas);
        }
        assertEquals(3, holes.size()); // the fourth frame, after the end, is drawn whole
        // At the start the oval covers the whole layout, so nothing shows yet.
        assertTrue(holes.get(0).contains(0, 0, w, h));
        // The hole is centred on the layout horizontally to within 1 px; the width check after
        // this allows w/20, so for w=480 it expects about 339 px, give or take 24.
        assertEquals(new RectF(0, 0, w, h).centerX(), holes.get(1).centerX(), 1);
        // About half way (sqrt(2)/2 of the width): the oval shrinks and the screen shows.
        assertEquals(Math.sqrt(2) / 2 * w, holes.get(1).width(), w / 20f);
        // By 2000 ms the oval has closed to no width.
        assertEquals(0, holes.get(2).width(), 0.01);
    }
}
