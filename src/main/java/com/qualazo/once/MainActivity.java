/*
 * Shows a quiz lock screen. On create it picks a word from today's list and shows its English with
 * up to three distinct meanings. The screen unlocks on the right meaning, on a strong enough
 * shake, or on an F6 broadcast. Every unlock path goes through unlock, which removes the overlay
 * before finishing; onDestroy releases the receiver, the shake listener, the speech engine and the
 * sound pool, and removes the overlay if it is still up. With the changetext extra, the same
 * layout becomes an editor of lock_text, and none of the quiz setup runs. All switches are integer
 * settings where 1 means on.
 */
package com.qualazo.once;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.qualazo.DB_WR_Util.Word;
import com.qualazo.DB_WR_Util.WordDao;
import com.qualazo.once.tw.R;
import com.qualazo.tool.GetPicLearnList;
import com.qualazo.tool.GetPlanInfo;
import com.qualazo.tool.LockLayer;
import com.qualazo.tool.OpenAssestsMp3;
import com.qualazo.tool.SharedPreferencesUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The lock screen: a word of today's list and three meanings; the right one unlocks. It is shown in
 * the LockLayer overlay, or as a plain screen in compatible mode. With the extra "changetext" it
 * edits the line of text (lock_text) instead.
 */
public class MainActivity extends Activity {
    /**
     * Indexed by the stored "theme" setting, which must stay within 0..8; the default 4 picks
     * main_screen5.
     */
    static final int[] THEMES = { R.drawable.main_screen1, R.drawable.main_screen2, R.drawable.main_screen3,
            R.drawable.main_screen4, R.drawable.main_screen5, R.drawable.main_screen6, R.drawable.main_screen7,
            R.drawable.main_screen8, R.drawable.main_screen9 };

    /**
     * The single inflated view, used either as the LockLayer view or as this activity's content
     * view, never both.
     */
    View mainView;
    TextView[] choices = new TextView[3];
    /**
     * Set by showWord and read by answer and by the speech init callback, so showWord must run
     * before either of them.
     */
    Word nowword;
    boolean changeText;
    /**
     * True only while lockLayer shows mainView; removeOverlay clears it, so the layer is unlocked
     * at most once.
     */
    boolean overlay;
    /**
     * When this is 1, soundPool was created in onCreate; answer checks it before playing.
     */
    int is_sound;
    SoundPool soundPool;
    /**
     * Sample ids returned by soundPool.load, passed to play.
     */
    int rightSound, wrongSound;
    LockLayer lockLayer;
    TextToSpeech mTextToSpeech;
    SensorManager sensorManager;

    /**
     * Any "android.intent.F6" broadcast the receiver gets unlocks, whether the screen is in
     * overlay or plain mode.
     */
    private final BroadcastReceiver f6Receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            unlock();
        }
    };

    private final SensorEventListener shakeListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // Worked example: at rest the squared magnitude is about 96.2 (9.81²), and the
            // threshold is 4 × 96.2 ≈ 384.7, so only a total acceleration above about 19.6 m/s²
            // unlocks.
            float x = event.values[0], y = event.values[1], z = event.values[2];
            // Twice the pull of gravity counts as a shake.
            if (x * x + y * y + z * z > 4 * SensorManager.GRAVITY_EARTH * SensorManager.GRAVITY_EARTH) {
                unlock();
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sendBroadcast(new Intent("android.intent.killwelcome"));
        IntentFilter filter = new IntentFilter("android.intent.F6");
        // From API 33 on, a dynamic receiver needs an export flag; NOT_EXPORTED takes only
        // broadcasts sent from within this app.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(f6Receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(f6Receiver, filter);
        }

        // Read before any view setup, because it decides between the editor path and the quiz
        // path.
        changeText = getIntent().getBooleanExtra("changetext", false);
        mainView = LayoutInflater.from(this).inflate(R.layout.activity_main, null);
        mainView.setBackgroundResource(THEMES[(int) SharedPreferencesUtils.get(this, "theme", 4)]);
        ((TextView) mainView.findViewById(R.id.mainText1))
                .setText((String) SharedPreferencesUtils.get(this, "lock_text", "Just for you"));
        // The editor returns before choices, sound, speech, sensor and overlay are set up, so
        // onDestroy finds those null and overlay false.
        if (changeText) {
            showEditor();
            setContentView(mainView);
            return;
        }
        // The three choice views in display order; a click passes the tapped view to answer, which
        // compares its text.
        int[] choiceIds = { R.id.mainText4, R.id.mainText5, R.id.mainText6 };
        for (int i = 0; i < choices.length; i++) {
            choices[i] = (TextView) mainView.findViewById(choiceIds[i]);
            choices[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    answer((TextView) v);
                }
            });
        }
        // An empty word list finishes at once, and the lock is never shown.
        if (!showWord()) {
            finish();
            return;
        }

        // Defaults to 0, so sounds stay off until the setting is turned on.
        is_sound = (int) SharedPreferencesUtils.get(this, "is_sound", 0);
        if (is_sound == 1) {
            // Two streams let the right and wrong sounds overlap.
            soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
            rightSound = soundPool.load(this, R.raw.c1, 1);
            wrongSound = soundPool.load(this, R.raw.e1, 1);
        }
        if ((int) SharedPreferencesUtils.get(this, "is_voice", 1) == 1) {
            // Speech starts asynchronously; onInit speaks nowword only when the engine
            // initialised, and nowword is already set by showWord above.
            mTextToSpeech = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    if (status == TextToSpeech.SUCCESS) {
                        mTextToSpeech.setLanguage(Locale.ENGLISH);
                        OpenAssestsMp3.openAssestsMp3(getApplicationContext(), nowword.getEnglish(), mTextToSpeech);
                    }
                }
            });
        }
        // Defaults to 1, so shake-to-unlock is on unless turned off; events come at the UI rate.
        if ((int) SharedPreferencesUtils.get(this, "is_quickly_unlock", 1) == 1) {
            sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            sensorManager.registerListener(shakeListener,
                    sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
        }

        // The settings start the lock before the overlay permission may be granted; adding the
        // overlay then would throw, so the plain screen stands in.
        overlay = (int) SharedPreferencesUtils.get(this, "is_compatible", 0) == 0
                && (Build.VERSION.SDK_INT < 23 || Settings.canDrawOverlays(this));
        // In overlay mode the activity never sets a content view; the LockLayer singleton shows
        // mainView, tied to the application context rather than to this activity.
        if (overlay) {
            lockLayer = LockLayer.getInstance(getApplicationContext());
            lockLayer.setLockView(mainView);
            lockLayer.lock();
        } else {
            // Plain mode shows the screen over the keyguard, dismisses the keyguard and hides the
            // status bar.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                    | WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setContentView(mainView);
        }
    }

    /**
     * MainActivity is singleInstance: the lock asked while the editor is open (or the editor while
     * a plain lock is open) replaces it.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // When the mode matches, the open screen is kept and the new intent is dropped.
        if (changeText != intent.getBooleanExtra("changetext", false)) {
            finish();
            startActivity(intent);
        }
    }

    /**
     * Hides the word and the three choices, shows the text field filled with the current
     * lock_text, and wires the save button.
     */
    void showEditor() {
        int[] hidden = { R.id.mainText2, R.id.mainText3, R.id.mainText4, R.id.mainText5, R.id.mainText6 };
        for (int id : hidden) {
            mainView.findViewById(id).setVisibility(View.GONE);
        }
        final EditText editText = (EditText) mainView.findViewById(R.id.maineditText1);
        editText.setVisibility(View.VISIBLE);
        editText.setText((String) SharedPreferencesUtils.get(this, "lock_text", "Just for you"));
        View save = mainView.findViewById(R.id.mainStart);
        save.setVisibility(View.VISIBLE);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferencesUtils.put(MainActivity.this, "lock_text", editText.getText().toString());
                // Saving also writes is_change_text back to 0.
                SharedPreferencesUtils.put(MainActivity.this, "is_change_text", 0);
                finish();
            }
        });
    }

    /**
     * Picks a word of today's list and puts its meaning among two others; false when there is no
     * word to ask.
     */
    boolean showWord() {
        // getlearnlist hands back one shared list, so it is copied.
        List<Word> pool = new ArrayList<>(new GetPicLearnList(this).getlearnlist("   now℃", 0, 0));
        // With no word to ask, the caller finishes the screen.
        if (pool.isEmpty()) {
            return false;
        }
        // After the shuffle, the first word is a random pick, and it is the one asked.
        Collections.shuffle(pool);
        nowword = pool.get(0);
        // The pool is scanned from index 0, so nowword's meaning always enters first and the right
        // answer is always among the choices. Worked example: shuffled meanings A, B, A, C, D give
        // A, B, C. A pool whose words all share one meaning gives a single choice.
        List<String> means = new ArrayList<>();
        for (Word w : pool) {
            if (means.size() < choices.length && !means.contains(w.getmean())) {
                means.add(w.getmean());
            }
        }
        // Without this shuffle, the right answer would always sit in the first slot.
        Collections.shuffle(means);
        ((TextView) mainView.findViewById(R.id.mainText2)).setText(nowword.getEnglish());
        for (int i = 0; i < choices.length; i++) {
            // Unused slots are hidden and emptied; for example, two distinct meanings leave the
            // third view gone.
            choices[i].setVisibility(i < means.size() ? View.VISIBLE : View.GONE);
            choices[i].setText(i < means.size() ? means.get(i) : "");
        }
        return true;
    }

    void answer(TextView choice) {
        // The DAO takes the id as a string.
        String id = nowword.getId() + "";
        // The meanings shown are distinct, so only the slot holding nowword's meaning matches.
        boolean right = choice.getText().toString().equals(nowword.getmean());
        if (is_sound == 1) {
            soundPool.play(right ? rightSound : wrongSound, 1, 1, 0, 0, 1);
        }
        WordDao dao = new GetPlanInfo(this).getOldDAO();
        if (right) {
            dao.update_right_time(id);
            // Records the word as chosen on today's date, in yyyyMMdd form.
            dao.update_is_choiced(new SimpleDateFormat("yyyyMMdd").format(new Date()), id);
            unlock();
        } else {
            dao.update_error_time(id);
            ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(300);
            // A wrong choice stays on screen in red, so the user can try the other meanings.
            choice.setTextColor(0xFFFF5252);
        }
    }

    /**
     * Takes the overlay away at once (finishing alone would leave it up until onDestroy) and drops
     * its view, so the end of a later call does not bring this lock back.
     */
    void unlock() {
        removeOverlay();
        finish();
    }

    /**
     * Both unlock and onDestroy call this; the flag makes the second call do nothing.
     */
    void removeOverlay() {
        if (overlay) {
            overlay = false;
            lockLayer.unlock();
            lockLayer.setLockView(null);
        }
    }

    /**
     * The lock is not left by Back; the editor is.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumed in lock mode; in editor mode Back finishes as usual.
        if (keyCode == KeyEvent.KEYCODE_BACK && !changeText) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // onCreate registers the receiver before any early return, so it is always registered
        // here.
        unregisterReceiver(f6Receiver);
        if (sensorManager != null) {
            sensorManager.unregisterListener(shakeListener);
        }
        if (mTextToSpeech != null) {
            mTextToSpeech.shutdown();
        }
        if (soundPool != null) {
            soundPool.release();
        }
        // Covers a screen destroyed without going through unlock.
        removeOverlay();
        super.onDestroy();
    }
}
