/*
 * Exercises the lock screen as the services bring it up. setUp copies the books, stores the lock
 * as on, allows overlays, adds an accelerometer, and creates StartLockService and InnerService so
 * the screen-off broadcast reaches the app. screenOff sends ACTION_SCREEN_OFF and builds
 * MainActivity from the intent that follows; the lock's view lives in an application-overlay
 * window, which overlay() finds. Tests answer through choice(), which looks up the asked word's
 * meaning in ky.db to tell right from wrong. They check the rows an answer writes, vibration,
 * sounds, speech, sensor listeners, call handling and the keyguard. shown holds the last lock
 * built, so a test can destroy it before the next screen-off.
 */
package com.qualazo.once;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.TextView;

import com.qualazo.DB_WR_Util.DataBaseHelper;
import com.qualazo.my_views.ThemeDialog;
import com.qualazo.once.tw.R;
import com.qualazo.service.InnerService;
import com.qualazo.service.StartLockService;
import com.qualazo.tool.LockLayer;
import com.qualazo.tool.SharedPreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The lock screen as the app brings it: StartLockService runs (the lock switched on) and the
 * screen turns off.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    Application app;
    ActivityController<MainActivity> shown;
    ServiceController<InnerService> keyguardService;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The overlay keeps the first context it was given: a new one for each test's application.
        ReflectionHelpers.setStaticField(LockLayer.class, "mLockLayer", null);
        // What the splash sets up on a first start, and the lock switched on in the settings.
        for (String book : new String[] { "ky.db", "sl.db", "gk.db", "zk.db", "all.db" }) {
            new DataBaseHelper(app, book).createDataBase(book);
        }
        SharedPreferencesUtils.put(app, "datebaseID", 1);
        SharedPreferencesUtils.put(app, "learn_data", 1);
        SharedPreferencesUtils.put(app, "last_wordID", 18);
        SharedPreferencesUtils.put(app, "plan_words", 18);
        SharedPreferencesUtils.put(app, "is_lock", 1);
        // Without overlay permission the lock could not add its window over the keyguard.
        ShadowSettings.setCanDrawOverlays(true);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // The shake unlock needs an accelerometer to register on.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        Robolectric.buildService(StartLockService.class).create();
        // Its controller is kept so a test can destroy the service later and read its keyguard
        // lock.
        keyguardService = Robolectric.buildService(InnerService.class).create();
    }

    /** Turns the screen off; the lock screen it opens, or null. */
    MainActivity screenOff() {
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        // No activity is started when the lock is off.
        if (started == null) {
            return null;
        }
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        shown = Robolectric.buildActivity(MainActivity.class, started).setup();
        return shown.get();
    }

    /** The lock's view shown in the overlay window, or null. */
    static View overlay() {
        shadowOf(Looper.getMainLooper()).idle(); // a window goes in a posted step
        for (View v : WindowManagerGlobal.getInstance().getWindowViews()) {
            // Only an attached overlay window counts. A removed lock view fails this test, so the
            // method returns null for it.
            if (((WindowManager.LayoutParams) v.getLayoutParams()).type
                    == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY && v.isAttachedToWindow()) {
                return v;
            }
        }
        return null;
    }

    /** The choice holding the right meaning of the word asked (from the book), or a wrong one. */
    static TextView choice(View lock, boolean right) {
        // The right choice is the visible one equal to the book's meaning. The wrong one is the
        // first visible one that differs. If none fits, the test fails.
        String mean = row("select mean from Note where words=?", word(lock));
        for (int id : new int[] { R.id.mainText4, R.id.mainText5, R.id.mainText6 }) {
            TextView c = lock.findViewById(id);
            if (c.getVisibility() == View.VISIBLE && c.getText().toString().equals(mean) == right) {
                return c;
            }
        }
        throw new AssertionError("no " + (right ? "right" : "wrong") + " choice for " + word(lock));
    }

    static String row(String sql, String word) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(
                RuntimeEnvironment.getApplication().getDatabasePath("ky.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        // Opened read-only on each call, so each query sees what the lock last committed.
        try (Cursor c = db.rawQuery(sql, new String[] { word })) {
            // The first column of the first row, or null when no row matches.
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            db.close();
        }
    }

    static String word(View lock) {
        return ((TextView) lock.findViewById(R.id.mainText2)).getText().toString();
    }

    @Test
    public void wrongMeaningStaysLockedRightOneUnlocksAndIsRecorded() {
        MainActivity lock = screenOff();
        View view = overlay();
        assertNotNull("the lock is shown over the keyguard", view);
        String word = word(view);
        // The asked word belongs to day 1 or earlier.
        assertNotNull("a word of today's list", row("select _id from Note where words=? and LEARN_DATA<=1", word));

        // A wrong answer raises error_time to 1 and vibrates, and the lock stays up.
        choice(view, false).performClick();
        assertEquals("1", row("select error_time from Note where words=?", word));
        assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        assertFalse(lock.isFinishing());
        assertNotNull(overlay());

        // A right answer records right_time, is_ok and today's date as yyyyMMdd, then finishes the
        // lock and removes the overlay.
        choice(view, true).performClick();
        assertEquals("1", row("select right_time from Note where words=?", word));
        assertEquals("1", row("select is_ok from Note where words=?", word));
        assertEquals(new SimpleDateFormat("yyyyMMdd").format(new Date()),
                row("select is_choiced from Note where words=?", word));
        assertTrue(lock.isFinishing());
        assertNull(overlay());
    }

    @Test
    public void themeDialogChangesTheTextAndTheThemeOfTheNextLock() {
        // The dialog is built on the application context with the size 600 by 800.
        ThemeDialog dialog = new ThemeDialog(app, 600, 800);
        dialog.getContentView().findViewById(R.id.theme3).performClick();
        // Asks to change the lock text, which starts MainActivity as an editor rather than a lock.
        dialog.getContentView().findViewById(R.id.changetext).performClick();
        MainActivity editor = Robolectric.buildActivity(MainActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        EditText edit = editor.findViewById(R.id.maineditText1);
        assertEquals(View.VISIBLE, edit.getVisibility());
        assertNull("the editor is no lock", overlay());
        edit.setText("Keep going");
        // Saving stores the text, finishes the editor, and stores is_change_text as 0.
        editor.findViewById(R.id.mainStart).performClick();
        assertTrue(editor.isFinishing());
        assertEquals(0, SharedPreferencesUtils.get(app, "is_change_text", 1));

        // The screen turning off while the editor is open: the one (singleInstance) screen turns lock.
        dialog.getContentView().findViewById(R.id.changetext).performClick();
        ActivityController<MainActivity> open = Robolectric.buildActivity(MainActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        // The screen-off intent reaches the open editor as a new intent.
        open.newIntent(shadowOf(app).getNextStartedActivity());
        assertTrue(open.get().isFinishing());
        Intent relock = shadowOf(app).getNextStartedActivity();
        // The editor finishes and starts a fresh lock without the changetext extra.
        assertFalse(relock.getBooleanExtra("changetext", false));
        Robolectric.buildActivity(MainActivity.class, relock).setup();
        View view = overlay();
        assertEquals("Keep going", ((TextView) view.findViewById(R.id.mainText1)).getText().toString());
        // The third theme picked above gives the next lock its background.
        assertEquals(R.drawable.main_screen3, shadowOf(view.getBackground()).getCreatedFromResId());
    }

    @Test
    public void settingsVoiceSoundAndShake() {
        SharedPreferencesUtils.put(app, "is_sound", 1);
        MainActivity lock = screenOff();
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The shadow engine does not report init on its own, so success is delivered by hand
        // before the word is spoken.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(word(overlay()), shadowOf(tts).getLastSpokenText());
        choice(overlay(), false).performClick();
        // A wrong answer plays e1; c1 plays only on a right answer.
        assertTrue(shadowOf(lock.soundPool).wasResourcePlayed(R.raw.e1));
        assertFalse(shadowOf(lock.soundPool).wasResourcePlayed(R.raw.c1));
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[] { 1, 2, 9.8f }).build());
        assertFalse("lying still is no shake", lock.isFinishing());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[] { 15, 10, 9.8f }).build());
        assertTrue("a shake unlocks", lock.isFinishing());
        assertNull(overlay());

        // All off: silent, no shake, and the lock as a plain screen.
        SharedPreferencesUtils.put(app, "is_voice", 0);
        SharedPreferencesUtils.put(app, "is_quickly_unlock", 0);
        SharedPreferencesUtils.put(app, "is_compatible", 1);
        // The first lock is destroyed so its overlay and listeners are gone before the next
        // screen-off.
        shown.destroy();
        lock = screenOff();
        // Voice off: no new speech engine is made.
        assertEquals(tts, ShadowTextToSpeech.getLastTextToSpeechInstance());
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
        assertNull(overlay());
        // Compatible mode shows the lock as a plain activity window over the keyguard instead of
        // an overlay.
        assertTrue(shadowOf(lock.getWindow()).getFlag(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED));
        lock.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        lock.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse("Back does not leave the lock", lock.isFinishing());
        // Without an overlay, the choices are in the activity's own decor view.
        choice(lock.getWindow().getDecorView(), true).performClick();
        assertTrue(shadowOf(lock.soundPool).wasResourcePlayed(R.raw.c1));
        assertTrue(lock.isFinishing());
    }

    @Test
    public void callsF6AndTheLockSwitchedOff() {
        MainActivity lock = screenOff();
        View view = overlay();
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("a call takes the lock away", overlay());
        for (int i = 0; i < 2; i++) { // the end of a call may be told twice
            app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                    .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The same view object comes back when the call ends.
        assertEquals("its end puts it back", view, overlay());
        choice(view, true).performClick();
        assertNull(overlay());
        // After a right answer the lock is done, so a call ending does not restore it.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("a later call does not bring an unlocked lock back", overlay());

        lock = screenOff();
        // The broadcast named android.intent.F6 finishes an open lock.
        app.sendBroadcast(new Intent("android.intent.F6"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(lock.isFinishing());
        assertNull(overlay());

        // Switched off: the settings store is_lock 0 and stop the services.
        KeyguardManager.KeyguardLock keyguard = ReflectionHelpers.getField(keyguardService.get(), "keyguardLock");
        assertFalse("the system keyguard is off while the lock is on", shadowOf(keyguard).isEnabled());
        SharedPreferencesUtils.put(app, "is_lock", 0);
        // Destroying the service re-enables the system keyguard.
        keyguardService.destroy();
        assertTrue(shadowOf(keyguard).isEnabled());
        assertNull("with the lock off the screen turning off brings nothing", screenOff());
    }
}
