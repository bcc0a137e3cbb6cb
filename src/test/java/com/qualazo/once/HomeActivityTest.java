/*
 * Drives the settings screen under Robolectric from a first-start state: five books copied, day 1
 * and last word 18 for each book's keys, and SuperMode applied to every book. Tests open
 * HomeActivity, click switches and dialog views found in any window, and check stored preferences,
 * toasts, started activities and services, and rows of sl.db. idle drains the plan dialog's
 * private thread pool before running the main looper, so database work started by a click ends
 * before any assertion. It reads home.plandialog, so it works only after open. started() consumes
 * the queue of started intents, so tests call it to clear earlier starts before the step they
 * check.
 */
package com.qualazo.once;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.Switch;
import android.widget.TextView;

import com.qualazo.DB_WR_Util.DataBaseHelper;
import com.qualazo.DB_WR_Util.WordDao;
import com.qualazo.my_views.PlanDialog;
import com.qualazo.once.tw.R;
import com.qualazo.service.InnerService;
import com.qualazo.service.StartLockService;
import com.qualazo.tool.GetPlanInfo;
import com.qualazo.tool.SharedPreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/** The settings screen, as a new user reaches it from the centre screen's settings button. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    final Application app = RuntimeEnvironment.getApplication();
    HomeActivity home;

    /** What the splash leaves on a first start: books copied, day 1, 18 words a day, SuperMode on. */
    @Before
    public void firstStart() throws Exception {
        // All five books are copied, because getalldatebase and the plan dialog's book steps open
        // them.
        for (String book : new String[]{"ky.db", "sl.db", "gk.db", "zk.db", "all.db"}) {
            new DataBaseHelper(app, book).createDataBase(book);
        }
        // One key pair per book, with the suffixes "", "2", "3" and "4", exactly as the app names
        // them.
        for (String n : new String[]{"", "2", "3", "4"}) {
            SharedPreferencesUtils.put(app, "learn_data" + n, 1);
            SharedPreferencesUtils.put(app, "last_wordID" + n, 18);
        }
        SharedPreferencesUtils.put(app, "datebaseID", 1);
        SharedPreferencesUtils.put(app, "plan_words", 18);
        SharedPreferencesUtils.put(app, "is_lock", 0);
        // The key is spelled as the app reads it.
        SharedPreferencesUtils.put(app, "frist_start", 1);
        // SuperMode runs on every book getalldatebase returns, and the flag stored below matches
        // that state.
        for (WordDao dao : new GetPlanInfo(app).getalldatebase()) {
            dao.SuperMode(18, 18, 1);
        }
        SharedPreferencesUtils.put(app, "supermode", 1);
    }

    void open() throws Exception {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
    }

    /** Lets the plan dialog's database work end, then the main looper run. */
    void idle() throws Exception {
        // The pool is a private field, so it is taken by reflection from the screen's plan dialog.
        Field f = PlanDialog.class.getDeclaredField("cachedThreadPool");
        f.setAccessible(true);
        ExecutorService pool = (ExecutorService) f.get(home.plandialog);
        // shutdown lets the queued tasks finish. awaitTermination fails the test if they take more
        // than 10 seconds.
        pool.shutdown();
        assertTrue(pool.awaitTermination(10, TimeUnit.SECONDS));
        // A shut-down pool refuses new tasks, so a fresh one replaces it for the next click.
        f.set(home.plandialog, Executors.newCachedThreadPool());
        // Runs what those tasks posted back to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The view with this id shown in the screen or a popup over it, or null. */
    static View shown(int id) {
        // Popups are separate windows, so every root is searched. isShown skips hidden views, and
        // the first match wins.
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            View found = root.findViewById(id);
            if (found != null && found.isShown()) {
                return found;
            }
        }
        return null;
    }

    void click(int id) throws Exception {
        // Throws if the view is not shown, which fails the test at the click.
        shown(id).performClick();
        idle();
    }

    /** The back key, sent to the popup on top. */
    void back() throws Exception {
        List<View> roots = WindowManagerGlobal.getInstance().getWindowViews();
        // The last root is the most recently added window, i.e. the popup on top.
        View top = roots.get(roots.size() - 1);
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    /** Leaves the settings: back ends in finish() (Robolectric's back press skips the override). */
    void leave() throws Exception {
        // Clears earlier starts, so started() afterwards lists only what leaving opened.
        started();
        home.finish();
        idle();
    }

    int pref(String key) {
        // -1 means the key was never stored. The cast expects an Integer value.
        return (Integer) SharedPreferencesUtils.get(app, key, -1);
    }

    int thsre(String key) {
        return app.getSharedPreferences("thsre", Context.MODE_PRIVATE).getInt(key, -1);
    }

    boolean checked(int id) {
        return ((Switch) home.findViewById(id)).isChecked();
    }

    String text(int id) {
        return ((TextView) shown(id)).getText().toString();
    }

    /** Class names of the activities started since the last call. */
    List<String> started() {
        List<String> names = new ArrayList<>();
        // Pops started intents until none is left. Implicit intents have no component, so their
        // action is used instead.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            names.add(i.getComponent() == null ? i.getAction() : i.getComponent().getClassName());
        }
        return names;
    }

    /** How many words after day one are not on the given day. */
    long wordsAfter18NotOnDay(String book, int day) {
        // Flag 0 opens read-write. The count is the rows past word 18 whose LEARN_DATA differs
        // from day, so 0 means every one of them is on that day.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath(book).getPath(), null, 0);
        try {
            return DatabaseUtils.longForQuery(db, "select count(*) from Note where _id>18 and LEARN_DATA<>?",
                    new String[]{String.valueOf(day)});
        } finally {
            db.close();
        }
    }

    @Test
    public void showsPlanAndSwitchesAsStoredAndEachSwitchStoresItsKey() throws Exception {
        SharedPreferencesUtils.put(app, "is_sound", 1);
        SharedPreferencesUtils.put(app, "is_voice", 0);
        open();
        // The label is built from datebaseID 1 and plan_words 18.
        assertEquals("[考研 18个/天]", text(R.id.textView2));
        assertFalse(checked(R.id.switch1));
        assertTrue(checked(R.id.switch2));
        assertFalse(checked(R.id.switch3));
        assertTrue(checked(R.id.switch4)); // shake unlock is on when never stored
        assertFalse(checked(R.id.switch5));

        // Each click flips the switch, stores 0 or 1 under its own key, and shows a toast.
        click(R.id.switch2);
        assertEquals(0, pref("is_sound"));
        assertEquals("音效关闭", ShadowToast.getTextOfLatestToast());
        click(R.id.switch3);
        assertEquals(1, pref("is_voice"));
        assertEquals("语音开启", ShadowToast.getTextOfLatestToast());
        click(R.id.switch4);
        assertEquals(0, pref("is_quickly_unlock"));
        assertEquals("摇动解锁关闭", ShadowToast.getTextOfLatestToast());
        // Compatible mode needs the lock: it says so and turns itself off again.
        click(R.id.switch5);
        assertTrue(ShadowToast.showedToast("请先开启锁屏功能"));
        assertFalse(checked(R.id.switch5));
        // Not-equal, because the key may be absent (-1) or 0.
        assertNotEquals(1, pref("is_compatible"));
    }

    @Test
    public void lockSwitchAsksConsentOnFirstUse() throws Exception {
        open();
        // On first use the click opens a consent popup instead of storing the lock.
        click(R.id.switch1);
        assertEquals(0, pref("is_lock"));
        // Declining closes the popup and turns the switch back off.
        click(R.id.no_last);
        assertNull(shown(R.id.no_last));
        assertFalse(checked(R.id.switch1));
        assertEquals(0, pref("is_lock"));

        // Cleared so the next two started services are the ones consent starts.
        shadowOf(app).clearStartedServices();
        click(R.id.switch1);
        click(R.id.yes_last);
        assertNull(shown(R.id.yes_last));
        assertTrue(checked(R.id.switch1));
        assertEquals(1, pref("is_lock"));
        assertEquals(1, pref("suo"));
        assertEquals(StartLockService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // The lock service is started first, then InnerService.
        assertEquals(InnerService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // With the lock on, compatible mode is stored.
        click(R.id.switch5);
        assertEquals(1, pref("is_compatible"));
        // Consent given once: switching on again stores the lock at once and shows the lock screen.
        click(R.id.switch1);
        assertEquals(0, pref("is_lock"));
        started();
        // Consent is already given, so no popup appears and MainActivity starts straight away.
        click(R.id.switch1);
        assertNull(shown(R.id.yes_last));
        assertEquals(1, pref("is_lock"));
        assertTrue(started().contains(MainActivity.class.getName()));
    }

    @Test
    public void planDialogStepsBookPicksCountAndSuperMode() throws Exception {
        open();
        click(R.id.textView2);
        assertEquals("考研词汇", text(R.id.plannow));
        // Each step moves to the next book and stores its datebaseID at once: here 2.
        click(R.id.plannext);
        assertEquals("四六级词汇", text(R.id.plannow));
        assertEquals(2, pref("datebaseID"));
        // This pick stores 36 words a day.
        click(R.id.plantext4);
        assertEquals(36, pref("plan_words"));
        // SuperMode on: the words after day one are given days again, now 36 a day: all on day 2.
        assertEquals(0, wordsAfter18NotOnDay("sl.db", 2));
        // With SuperMode off, the words past 18 go back to day 0.
        click(R.id.planswitch);
        assertEquals(0, pref("supermode"));
        assertEquals(0, wordsAfter18NotOnDay("sl.db", 0));
        // Back goes to the popup on top and closes it. The screen's label then shows the new book
        // and count.
        back();
        assertNull(shown(R.id.plannow));
        assertEquals("[四六级 36个/天]", text(R.id.textView2));
        leave();
        // The plan changed, so leaving reopens the centre screen.
        assertEquals(CenterActivityFull.class.getName(), started().get(0));
    }

    @Test
    public void themeDialogMarksAndStoresTheme() throws Exception {
        open();
        click(R.id.textView6);
        // The marker starts on the fifth theme. Picking the second moves the marker and stores
        // theme 1.
        assertEquals("■", text(R.id.themetext5));
        click(R.id.theme2);
        assertEquals("■", text(R.id.themetext2));
        assertEquals("", text(R.id.themetext5));
        assertEquals(1, pref("theme"));
        back();
        // A theme is no change of the centre screen: leaving opens nothing.
        leave();
        assertTrue(started().isEmpty());
    }

    @Test
    public void modeDialogStoresSimpleScreenAndOpensColourScreen() throws Exception {
        open();
        click(R.id.textView_mode2);
        // This key lives in the "thsre" file, so it is read with thsre() and not pref().
        click(R.id.modeswitch);
        assertEquals(1, thsre("needjijian"));
        assertEquals("风格已刷新", ShadowToast.getTextOfLatestToast());
        started();
        // The colour button closes the dialog and starts the colour screen.
        click(R.id.modecolor);
        assertNull(shown(R.id.modecolor));
        assertEquals(CenterActivityColor.class.getName(), started().get(0));
        // Leaving the settings reopens the centre screen in the simple mode chosen.
        leave();
        assertEquals(CenterActivity.class.getName(), started().get(0));
    }

    @Test
    public void pictureDialogStoresItsTwoSwitches() throws Exception {
        open();
        click(R.id.textView_pic2);
        // The first switch writes to the "thsre" file and the second to the default store, each
        // turning its stored value to 0.
        click(R.id.picsetswitch);
        assertEquals(0, thsre("needpics"));
        click(R.id.picsetswitch2);
        assertEquals(0, pref("needfull"));
        assertEquals("模式已修改，重启后生效", ShadowToast.getTextOfLatestToast());
    }
}
