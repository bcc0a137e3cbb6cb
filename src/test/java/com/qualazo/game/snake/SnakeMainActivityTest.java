/*
 * Drives the snake word game under Robolectric. Each test opens the game from the centre screen's
 * game button, then plays by swiping and by running the panel's private loop steps through
 * reflection. Before each test, the splash's first-start settings are stored and ky.db is copied,
 * and open resets the game's static lists. eat plans a breadth-first path on the wrapping grid and
 * steers the snake onto a chosen word, and assertTimes polls the database for writes the game
 * makes in the background.
 */
package com.qualazo.game.snake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.qualazo.DB_WR_Util.DataBaseHelper;
import com.qualazo.DB_WR_Util.Word;
import com.qualazo.once.CenterActivityFull;
import com.qualazo.once.tw.R;
import com.qualazo.service.MusicServer;
import com.qualazo.tool.SharedPreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * The snake word game as a new user meets it from the centre screen's game button. But for the
 * pause test, the panel's game thread is not started: the test makes each pass of its loop itself.
 */
@RunWith(RobolectricTestRunner.class)
public class SnakeMainActivityTest {
    static final int UP = 2, RIGHT = 3; // the game's direction codes: 1 left, 2 up, 3 right, 4 down
    /**
     * Indexed by direction code, with index 0 unused; y grows downward, so DY[2] is -1 (up) and
     * DX[3] is 1 (right).
     */
    static final int[] DX = {0, -1, 0, 1, 0}, DY = {0, 0, -1, 0, 1};
    final Application app = RuntimeEnvironment.getApplication();
    ActivityController<SnakeMainActivity> shown;
    SnakeMainActivity game;
    SnakePanelView panel;

    @Before
    public void firstStart() throws Exception {
        ShadowChoreographer.setPaused(true); // frames only as the clock moves: start pulses for ever
        // What the splash stores and copies on a first start.
        SharedPreferencesUtils.put(app, "datebaseID", 1);
        SharedPreferencesUtils.put(app, "learn_data", 1);
        SharedPreferencesUtils.put(app, "last_wordID", 18);
        // Today's date as last_data means a day-change check (TimeMachine.ischanged) reports no
        // change.
        SharedPreferencesUtils.put(app, "last_data", new SimpleDateFormat("yyyyMMdd").format(new Date()));
        new DataBaseHelper(app, "ky.db").createDataBase("ky.db");
    }

    /** Taps the centre screen's game button and opens the game it starts, in a fresh process. */
    void open() throws Exception {
        SnakeMainActivity.LearnWordList = null; // the game's static state as a new process has it
        // Emptied in place, because the static lists themselves persist across tests in the same
        // JVM.
        for (List<Word> l : Arrays.asList(SnakeMainActivity.LearnWordListbak, SnakeMainActivity.ErrorWordList,
                SnakeMainActivity.RightWordList, SnakeMainActivity.SnakeWordList)) {
            l.clear();
        }
        SnakeMainActivity.loopmark = 1;
        SnakeMainActivity.endpiont = 3;
        SnakeMainActivity.nowword = new Word();
        // setup runs the centre screen through create, start and resume; the click's startActivity
        // is recorded by the application shadow rather than run.
        Robolectric.buildActivity(CenterActivityFull.class).setup().get().findViewById(R.id.choicegame).performClick();
        // Takes the recorded intent off the shadow's queue.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(SnakeMainActivity.class.getName(), intent.getComponent().getClassName());
        shown = Robolectric.buildActivity(SnakeMainActivity.class, intent).setup();
        game = shown.get();
        // Polls for at most 100 × 50 ms = 5 s.
        for (int i = 0; i < 100 && SnakeMainActivity.LearnWordList == null; i++) {
            Thread.sleep(50); // the word list loads on a thread of its own
        }
        assertNotNull(SnakeMainActivity.LearnWordList);
        idle();
        game.onWindowFocusChanged(true);
        idle();
        // Drains every recorded start and stop, so later checks on getNextStartedService or
        // getNextStoppedService see only what the test itself causes.
        while (shadowOf(app).getNextStartedService() != null || shadowOf(app).getNextStoppedService() != null) {
        }
        panel = SnakeMainActivity.mSnakePanelView;
        panel.frist = 1; // no game thread
    }

    /** Runs what is due, past the next frame (a pending layout holds the game's messages back). */
    static void idle() {
        // 20 ms is longer than one 60 Hz frame of about 16.7 ms, so a paused choreographer still
        // delivers one frame.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    @SuppressWarnings("unchecked")
    <T> T get(String name) throws Exception {
        Field f = SnakePanelView.class.getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(panel);
    }

    void call(String name, Object... args) throws Exception {
        // Supports only no-argument methods and methods taking one int, such as moveSnake(int).
        Method m = args.length == 0 ? SnakePanelView.class.getDeclaredMethod(name)
                : SnakePanelView.class.getDeclaredMethod(name, int.class);
        m.setAccessible(true);
        m.invoke(panel, args);
    }

    /** One pass of the game thread's loop. */
    void step() throws Exception {
        // Calls the steps in the loop's order: move, redraw the grid, handle the tail, refresh the
        // food, check for collision. When the game is not started, only the main looper is run.
        if ((Boolean) get("GameStart")) {
            call("moveSnake", (Integer) get("mSnakeDirection"));
            call("refreshGridSquare");
            call("handleSnakeTail");
            call("refreshFood");
            call("checkCollision");
        }
        idle();
    }

    /** A user's swipe over the board (it lands on the shade laid over the panel). */
    void swipe(int dir) {
        View board = game.findViewById(R.id.snake_frame_view);
        // A drag of 100 px from the board's centre toward dir; for example, UP ends at (x, y −
        // 100).
        int x = board.getWidth() / 2, y = board.getHeight() / 2;
        board.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        board.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x + 100 * DX[dir], y + 100 * DY[dir], 0));
    }

    int next(int cell, int d) {
        int w = panel.mGridSizeX, h = panel.mGridSizeY;
        // Wraps on both axes. Example on a 10×10 grid: cell 5 (row 0, column 5) moving up goes to
        // row (0 − 1 + 10) % 10 = 9, that is, cell 95.
        return (cell / w + DY[d] + h) % h * w + (cell % w + DX[d] + w) % w;
    }

    int head() throws Exception {
        GridPosition p = get("mSnakeHeader");
        // The head as a cell index, row × width + column, matching next.
        return p.getY() * panel.mGridSizeX + p.getX();
    }

    /** Whether a word other than exceptId lies on the cell. */
    boolean food(int cell, int exceptId) throws Exception {
        List<GridPosition> food = get("mFoodPositions");
        for (int j = 0; j < food.size(); j++) {
            // Food positions and SnakeWordList share the index j.
            if (food.get(j).getY() * panel.mGridSizeX + food.get(j).getX() == cell
                    && SnakePanelView.SnakeWordList.get(j).getId() != exceptId) {
                return true;
            }
        }
        return false;
    }

    /** Steers by swipes along a shortest way, around the body and the other words, onto word id. */
    void eat(int id) throws Exception {
        // Each try searches again from the current head, since the board changes after every step.
        for (int tries = 0; tries < 40; tries++) {
            int start = head(), dir = get("mSnakeDirection"), end = -1;
            // came holds 0 for unvisited, −1 for blocked or the start, or the direction code that
            // first reached the cell.
            int[] came = new int[panel.mGridSizeX * panel.mGridSizeY];
            // (dir + 1) % 4 + 1 is the opposite direction, which maps 1↔3 and 2↔4; for example,
            // heading right (3) blocks the cell to the left (1).
            came[start] = came[next(start, (dir + 1) % 4 + 1)] = -1; // no turning straight back
            for (GridPosition p : this.<List<GridPosition>>get("mSnakePositions")) {
                came[p.getY() * panel.mGridSizeX + p.getX()] = -1;
            }
            ArrayDeque<Integer> queue = new ArrayDeque<>(Arrays.asList(start));
            while (!queue.isEmpty() && end < 0) {
                int c = queue.poll();
                for (int d = 1; d <= 4; d++) {
                    int n = next(c, d);
                    // Words other than the target are obstacles, so the path never eats a wrong
                    // word on the way.
                    if (came[n] == 0 && !food(n, id)) {
                        came[n] = d;
                        queue.add(n);
                        // Only the target can pass both food checks, and breadth-first order makes
                        // the first hit a shortest way.
                        end = food(n, -1) ? n : end;
                    }
                }
            }
            ArrayDeque<Integer> way = new ArrayDeque<>();
            // Walks back from the end by the opposite of each arrival direction; pushing onto the
            // deque yields the directions in head-to-word order.
            for (int c = end; c >= 0 && c != start; c = next(c, (came[c] + 1) % 4 + 1)) {
                way.push(came[c]);
            }
            // With no way found, the step is taken toward the first neighbour reached directly
            // from the start.
            for (int d = 1; end < 0 && d <= 4; d++) {
                if (came[next(start, d)] == d) {
                    way.push(d); // the word lies under the snake: one step aside, then again
                    break;
                }
            }
            for (int d : way) {
                // Swipes only when the direction changes, and checks that the game took the turn.
                if (d != (Integer) get("mSnakeDirection")) {
                    swipe(d);
                    assertEquals(d, (int) (Integer) get("mSnakeDirection"));
                }
                step();
            }
            // The word was reached on this try; otherwise the loop plans again from the new head.
            if (end >= 0) {
                return;
            }
        }
        throw new AssertionError("no way to word " + id);
    }

    int wrongId() {
        // The first word on the board that is not the one asked.
        for (Word w : SnakePanelView.SnakeWordList) {
            if (w.getId() != SnakeMainActivity.nowword.getId()) {
                return w.getId();
            }
        }
        throw new AssertionError("no wrong word on the board");
    }

    /** Waits (bounded) for the game's background writes: right_time and error_time of a word. */
    void assertTimes(int id, int right, int error) throws Exception {
        // Compared as "right/error" and polled for up to about 5 s, because the game updates the
        // counts off the main thread.
        String want = right + "/" + error, got = null;
        for (int i = 0; i < 100 && !want.equals(got); i++) {
            Thread.sleep(i == 0 ? 0 : 50);
            // Flag 0 is OPEN_READWRITE.
            SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("ky.db").getPath(), null, 0);
            try (Cursor c = db.rawQuery("select right_time, error_time from Note where _id=" + id, null)) {
                c.moveToFirst();
                got = c.getInt(0) + "/" + c.getInt(1);
            } finally {
                db.close();
            }
        }
        assertEquals(want, got);
    }

    void assertExit(String message) {
        // The dialog must be showing and its text must match exactly.
        assertTrue(game.exitdialog.isShowing());
        TextView text = game.exitdialog.getContentView().findViewById(R.id.exitmessage);
        assertEquals(message, text.getText().toString());
    }

    @Test
    public void roundWithRightWrongWordAndCollision() throws Exception {
        open();
        ImageView help = game.findViewById(R.id.imsnake_pic);
        assertEquals(R.drawable.snakehelp, shadowOf(help.getDrawable()).getCreatedFromResId());
        TextView meaning = game.findViewById(R.id.snake_text), info = game.findViewById(R.id.info_nobtn);
        int total = SnakeMainActivity.LearnWordList.size();
        View rocker = game.findViewById(R.id.rockerView);
        // A drag from (48, 48) straight up to (48, 0) on the rocker sets UP before the game
        // starts.
        rocker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 48, 48, 0));
        rocker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 48, 0, 0));
        assertEquals(UP, (int) (Integer) get("mSnakeDirection"));

        game.findViewById(R.id.start_nobtn).performClick();
        idle();
        // Starting removes the help picture from the view tree.
        assertNull(help.getParent());
        // Music is on by default, so starting the game starts MusicServer.
        assertEquals(MusicServer.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        Word first = SnakeMainActivity.nowword;
        assertEquals(first.getmean(), meaning.getText().toString());
        // The counter reads " [ right/total ]", with total the size of the loaded word list.
        assertEquals(" [ 0/" + total + " ]", info.getText().toString());
        assertEquals(3, panel.getmFoodPositionsLength());
        assertEquals(3, SnakePanelView.SnakeWordList.size());

        // A wrong word: the snake turns red and speeds up, both words get an error, the meaning stays.
        int wrong = wrongId();
        eat(wrong);
        assertEquals(1, (int) (Integer) get("harm"));
        call("refreshGridSquare");
        GridPosition h = get("mSnakeHeader");
        assertEquals(Color.rgb(153, 0, 0), this.<List<List<GridSquare>>>get("mGridSquare")
                .get(h.getY()).get(h.getX()).getColor());
        // A wrong word raises the speed value to 6, against 4 for a fresh round (checked at the
        // end).
        assertEquals(6L, (long) (Long) get("mSpeed"));
        assertEquals(first.getmean(), meaning.getText().toString());
        // Only the word asked goes to ErrorWordList, although both words get an error_time.
        assertEquals(Arrays.asList(first), SnakeMainActivity.ErrorWordList);
        assertTimes(first.getId(), 0, 1);
        assertTimes(wrong, 0, 1);

        // The right word: counted, its sound played, right_time written, the next meaning shown.
        eat(first.getId());
        // The sound is marked loaded in the shadow before the check that it was played.
        shadowOf(SnakeMainActivity.soundPool).notifyResourceLoaded(R.raw.zfb, true);
        assertTrue(shadowOf(SnakeMainActivity.soundPool).wasResourcePlayed(R.raw.zfb));
        assertTimes(first.getId(), 1, 1);
        assertEquals(" [ 1/" + total + " ]", info.getText().toString());
        assertNotEquals(first.getId(), SnakeMainActivity.nowword.getId());
        assertEquals(SnakeMainActivity.nowword.getmean(), meaning.getText().toString());
        assertEquals(3, SnakePanelView.SnakeWordList.size());

        // The word once wrong comes back after six to nine others.
        int n = 1;
        // n counts eats since the first word was eaten. If k other words come before it returns, n
        // ends at k + 1, so 7..10 means k is 6..9; the bound 12 stops the loop if it never
        // returns.
        for (; SnakeMainActivity.nowword.getId() != first.getId() && n < 12; n++) {
            eat(SnakeMainActivity.nowword.getId());
        }
        assertTrue("came back after " + n, n >= 7 && n <= 10);
        assertEquals(first.getmean(), meaning.getText().toString());

        // Running into itself: a tight turn back onto the body ends the round, in one dialog.
        int d = get("mSnakeDirection"), side = d % 2 + 1, back = (d + 1) % 4 + 1;
        // When a word lies on the cells of the turn, side + 2 takes the other side instead (2 → 4,
        // 1 → 3).
        if (food(next(head(), side), -1) || food(next(next(head(), side), back), -1)) {
            side += 2;
        }
        // side, back, then the opposite of side is a U-turn; heading right, the moves up, left,
        // down bring the head onto its own body.
        for (int turn : new int[] {side, back, (side + 1) % 4 + 1}) {
            swipe(turn);
            step();
        }
        assertExit("游戏结束，是否退出?");
        // The game over shows only the exit dialog, with no AlertDialog alongside it.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        game.exitdialog.getContentView().findViewById(R.id.exitno).performClick();
        assertFalse(game.isFinishing());

        // Start plays again: a new snake in the middle heading right, a meaning and three words.
        game.findViewById(R.id.start_nobtn).performClick();
        idle();
        // A new snake's head starts at column 11 of row 11.
        assertEquals(11 * panel.mGridSizeX + 11, head());
        assertEquals(RIGHT, (int) (Integer) get("mSnakeDirection"));
        assertTrue((Boolean) get("GameStart"));
        assertEquals("unharmed again", 0, (int) (Integer) get("harm"));
        assertEquals(4L, (long) (Long) get("mSpeed"));
        assertEquals(SnakeMainActivity.nowword.getmean(), meaning.getText().toString());
        assertEquals(3, panel.getmFoodPositionsLength());
    }

    @Test
    public void pauseThenStartMovesTheSnakeAgain() throws Exception {
        open();
        panel.frist = 0; // this round runs on the game's own thread
        View start = game.findViewById(R.id.start_nobtn);
        start.performClick();
        // These sleeps run in real time, because this round uses the game's own thread.
        Thread.sleep(600);
        start.performClick(); // pause
        Thread.sleep(1500); // the paused loop spins long enough to be compiled
        idle();
        int paused = head();
        start.performClick();
        Thread.sleep(1000);
        int moved = head();
        // After resuming, the head must have left the cell where the pause held it.
        assertNotEquals(paused, moved);
        Thread thread = get("thread");
        shown.pause().stop().destroy();
        // Waits at most 2 s for the thread to end after the screen is destroyed.
        thread.join(2000);
        assertFalse("the game thread ends with the screen", thread.isAlive());
    }

    @Test
    public void settingsDialogKeepsChoicesAndBackAsksThroughExitDialog() throws Exception {
        open();
        game.findViewById(R.id.menu_nobtn).performClick();
        assertTrue(game.gamesetdialog.isShowing());
        int[] switches = {R.id.gamesetswitch1, R.id.gamesetswitch2, R.id.gamesetswitch3};
        for (int id : switches) {
            Switch s = game.gamesetdialog.getContentView().findViewById(id);
            assertTrue(s.isChecked());
            // All three switches start on, so each click turns one off.
            s.performClick();
        }
        // Turning music off stops MusicServer.
        assertEquals(MusicServer.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(0, game.needmusic + game.needvoice + game.needtouch);
        // The game switches live in the separate "thsre" preferences file; a default of 1 makes a
        // sum of 0 prove all three were stored as 0.
        SharedPreferences thsre = app.getSharedPreferences("thsre", 0);
        assertEquals(0, thsre.getInt("needmusic", 1) + thsre.getInt("needvoice", 1) + thsre.getInt("needtouch", 1));

        // The next game keeps them: arrow buttons instead of swipes and rocker, no music, switches off.
        open();
        // With touch off, the arrow buttons replace the swipe and rocker panel.
        assertEquals(View.VISIBLE, game.findViewById(R.id.btn_view).getVisibility());
        assertEquals(View.GONE, game.findViewById(R.id.nobtn_view).getVisibility());
        game.findViewById(R.id.top_btn).performClick();
        assertEquals(UP, (int) (Integer) get("mSnakeDirection"));
        game.findViewById(R.id.start_btn).performClick();
        idle();
        // With music off, starting the game starts no service.
        assertNull(shadowOf(app).getNextStartedService());
        game.findViewById(R.id.menu_btn).performClick();
        for (int id : switches) {
            assertFalse(((Switch) game.gamesetdialog.getContentView().findViewById(id)).isChecked());
        }
        game.gamesetdialog.dismiss();

        // Back asks; no stays, yes leaves.
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertExit("是否退出当前记忆?");
        game.exitdialog.getContentView().findViewById(R.id.exitno).performClick();
        assertFalse(game.exitdialog.isShowing());
        assertFalse(game.isFinishing());
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Yes finishes the game screen.
        game.exitdialog.getContentView().findViewById(R.id.exityes).performClick();
        assertTrue(game.isFinishing());
    }
}
