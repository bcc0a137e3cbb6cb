/*
 * Looks up an English word and shows its two stored text blocks, falling back to an online
 * translation page when the local word database has no entry. As the user types, the suggestion
 * list is filled from the Note table by prefix. Tapping the click view runs WordDao.search on a
 * pooled thread, which stores the result in the static array s and sends message 1 to the static
 * handler. The handler, on the main thread, either moves the typed word into text and fills text3
 * and text5 from s, or loads the web page into searchnet when s is null. An intent carrying word,
 * word1 and word2 takes the same handler path without a search.
 */
package com.qualazo.once;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.FilterQueryProvider;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobads.AdView;
import com.baidu.mobads.AppActivity;
import com.qualazo.DB_WR_Util.DataBaseHelper;
import com.qualazo.DB_WR_Util.WordDao;
import com.qualazo.my_views.MyMarqueeTextView;
import com.qualazo.my_views.TinyWebView;
import com.qualazo.once.tw.R;
import com.qualazo.service.InnerService;
import com.qualazo.service.StartLockService;
import com.qualazo.tool.AutoCompleteAdapter;
import com.qualazo.tool.CrashHandler;
import com.qualazo.tool.NetworkStatus;
import com.qualazo.tool.OpenAssestsMp3;
import com.qualazo.tool.SharedPreferencesUtils;
import com.qualazo.yixing.NotchScreenManager;

import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SearchActivity extends Activity {
    static AutoCompleteTextView editText;
    static SharedPreferencesUtils appconfig;
    static MyMarqueeTextView text;
    static TextView click, text0, text3, text5, moreandmore;
    static TinyWebView searchnet;
    TextToSpeech mTextToSpeech;
    DataBaseHelper mOpenHelper;
    private SQLiteDatabase mDb;
    static NetworkStatus nisok;
    ExecutorService cachedThreadPool;
    static String c;
    AdView adView;
    WordDao wd;
    static Boolean neadthread = true;
    private NotchScreenManager notchScreenManager=NotchScreenManager.getInstance();
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Intent startLockIntent, startCenterIntent;
        startLockIntent = new Intent(SearchActivity.this, StartLockService.class);
        startLockIntent.setAction("android.intent.action.BOOT_COMPLETED");
        startCenterIntent = new Intent(SearchActivity.this, InnerService.class);
        stopService(startLockIntent);
        stopService(startCenterIntent);
        Integer is_lock = (Integer) SharedPreferencesUtils.get(SearchActivity.this, "is_lock", 0);
        if (is_lock == 1) {
            startService(startLockIntent);
            startService(startCenterIntent);

        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        notchScreenManager.setDisplayInNotch(this);
        // LAYOUT_STABLE | IMMERSIVE_STICKY | 0x10000
        getWindow().getDecorView().setSystemUiVisibility(69888);
        CrashHandler handler = CrashHandler.getInstance();
        handler.init(this);
        nisok = new NetworkStatus(SearchActivity.this);
        // The database name comes from the "all" string resource; mDb is the connection the
        // suggestion query reads.
        mOpenHelper = new DataBaseHelper(SearchActivity.this, getResources().getString(R.string.all));
        mDb = mOpenHelper.openDataBase(getResources().getString(R.string.all));
        // Lookups run on this pool so the database search stays off the main thread.
        cachedThreadPool = Executors.newCachedThreadPool();
        RelativeLayout adContainer = (RelativeLayout) findViewById(R.id.searchmain);
        searchnet = (TinyWebView) findViewById(R.id.searchnet);
        searchnet.setVisibility(View.GONE);
        searchnet.setWebViewClient(new WebViewClient());
        moreandmore = (TextView) findViewById(R.id.moreandmore);
        moreandmore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "·" marks that the web page is already showing, so a second tap does nothing.
                // The handler sets "···" after a local result, which is what makes this tap load
                // the page for the current headword.
                if (!moreandmore.getText().toString().equals("·")) {
                    if (nisok.isNetworkAvailable()) {
                        searchnet.setVisibility(View.VISIBLE);
                        // The headword is appended to the URL fragment as it is, without encoding.
                        searchnet.loadUrl("https://fanyi.baidu.com/?aldtype=16047#zh/en/" + text.getText().toString());
                        moreandmore.setText("·");
                    } else {
                        Toast.makeText(SearchActivity.this, "请联网后重试", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        AppActivity.setActionBarColorTheme(AppActivity.ActionBarColorTheme.ACTION_BAR_WHITE_THEME);
        mTextToSpeech = new TextToSpeech(SearchActivity.this,
                new TextToSpeech.OnInitListener() {
                    @Override
                    public void onInit(int status) {
                        if (status == TextToSpeech.SUCCESS) {
                            int result = mTextToSpeech.setLanguage(Locale.ENGLISH);
                            // Only a missing English voice is reported; if the engine itself fails
                            // to initialise, status is not SUCCESS and nothing is shown.
                            if (result != TextToSpeech.LANG_AVAILABLE && result != TextToSpeech.LANG_COUNTRY_AVAILABLE) {
                                Toast.makeText(SearchActivity.this, "不支持当前语言", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
        editText = (AutoCompleteTextView) findViewById(R.id.editText);
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        // Picking a suggestion only replaces the field text; the lookup still waits for a tap on
        // the click view.
        editText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int arg2, long arg3) {
                TextView t = (TextView) view;
                editText.setText(t.getText().toString());
            }
        });
        AutoCompleteAdapter adapter = new AutoCompleteAdapter(this);
        adapter.setFilterQueryProvider(new FilterQueryProvider() {
            @Override
            public Cursor runQuery(CharSequence constraint) {
                // An empty or null constraint returns a null cursor, so no suggestions appear. The
                // query binds the current field text with "%" appended, not the constraint, for a
                // prefix match of at most 21 rows from offset 0; for example "app" becomes "app%"
                // and matches "apple" and "apply".
                if (constraint != null && constraint.length() != 0) {
                    return mDb.rawQuery("select _id,words from Note where words LIKE ?  limit 0,21",
                            new String[]{editText.getText().toString() + "%"});
                } else {
                    return null;
                }
            }
        });
        editText.setAdapter(adapter);
        click = (TextView) findViewById(R.id.click);
        text = (MyMarqueeTextView) findViewById(R.id.Text);
        text.setTextSize(40);
        text0 = (TextView) findViewById(R.id.Text0);
        text0.setVisibility(View.INVISIBLE);
        text3 = (TextView) findViewById(R.id.Text3);
        text5 = (TextView) findViewById(R.id.Text5);
        String word = null;
        String wordnet = null;
        Intent intent = getIntent();
        if (intent != null) {
            word = intent.getStringExtra("word");
            wordnet = intent.getStringExtra("wordnet");
        } else {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        }
        // With no "word" extra the screen stays empty. When word equals the fixed marker string,
        // the page for "wordnet" is loaded instead of local text.
        if (word != null) {
            if (!word.equals("超纲词汇")) {
                searchnet.setVisibility(View.GONE);
                // Both text blocks arrive already looked up in "word1" and "word2", so no database
                // search runs. s must be set before the message is sent, because the handler reads
                // it.
                s = new String[]{intent.getStringExtra("word1"), intent.getStringExtra("word2")};
                editText.setText(word);
                Message message = new Message();
                message.what = 1;
                // The handler runs this after editText holds the word, so it moves the word into
                // text and clears the field.
                SearchActivity.handler.sendMessage(message);
            } else {
                if (nisok.isNetworkAvailable()) {
                    searchnet.setVisibility(View.VISIBLE);
                    searchnet.loadUrl("https://fanyi.baidu.com/?aldtype=16047#zh/en/" + wordnet);
                } else {
                    searchnet.setVisibility(View.INVISIBLE);
                    text.setText("请联网后重试");
                    text0.setVisibility(View.INVISIBLE);
                    text3.setVisibility(View.INVISIBLE);
                    text5.setVisibility(View.INVISIBLE);
                }
            }
        }
        text.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!text.getText().toString().equals("")) {
                    // Tapping the headword passes it and the speech engine to the helper, which
                    // plays its pronunciation; an empty headword is ignored.
                    OpenAssestsMp3.openAssestsMp3(v.getContext(), text.getText().toString(), mTextToSpeech);
                }
            }
        });
        // This local helper is separate from the mOpenHelper field. It makes sure the database
        // file exists, and an IOException is rethrown as an Error that nothing here catches.
        DataBaseHelper mOpenHelper = new DataBaseHelper(SearchActivity.this, getResources().getString(R.string.all));
        try {
            mOpenHelper.createDataBase(getResources().getString(R.string.all));
        } catch (IOException mIOException) {
            throw new Error("Unable to create database");
        }
        wd = new WordDao(SearchActivity.this, getResources().getString(R.string.all));
        click.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The keyboard is hidden before the input is read, using the window token of
                // whichever view has focus.
                InputMethodManager imm = (InputMethodManager) SearchActivity.this.getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(SearchActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                final String ss = editText.getText().toString();
                // Empty input shows a toast and starts no search.
                if (!ss.equals("")) {
                    cachedThreadPool.execute(new Runnable() {
                        @Override
                        public void run() {
                            // s is replaced by the search result, and a null result makes the
                            // handler fall back to the web page.
                            s = new String[]{"", ""};
                            s = wd.search(ss);
                            Message message = new Message();
                            message.what = 1;
                            SearchActivity.handler.sendMessage(message);
                        }
                    });
                } else {
                    Toast.makeText(SearchActivity.this, "请输入要查询的单词", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The connection, the helper and the speech engine are released before the superclass
        // teardown.
        mDb.close();
        mOpenHelper.close();
        mTextToSpeech.shutdown();
        super.onDestroy();
    }

    static String[] mean = new String[5];
    static String[] stence = new String[4];
    /**
     * Holds the two text blocks from the latest lookup: s[0] goes to text3 and s[1] to text5. A
     * null s means the word was not found. The array is written by the search thread and by
     * onCreate, and read by the handler.
     */
    static String[] s = new String[2];
    /**
     * Message 1 shows the lookup result held in s; any other message only clears the input field.
     */
    static Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    try {
                        // Moving focus to text0 takes it away from the input field once a lookup
                        // finishes.
                        text0.setFocusable(true);
                        text0.setFocusableInTouchMode(true);
                        text0.requestFocus();
                        text0.requestFocusFromTouch();
                        if (s != null) {
                            moreandmore.setText("···");
                            searchnet.setVisibility(View.GONE);
                            text0.setVisibility(View.VISIBLE);
                            text3.setVisibility(View.VISIBLE);
                            text5.setVisibility(View.VISIBLE);
                            // The headword is copied from editText before the field is cleared, so
                            // these two steps must stay in this order.
                            text.setText(editText.getText().toString());
                            editText.setText("");
                            text3.setText("");
                            text5.setText("");
                            // Stored text is unescaped, e.g. "a&lt;br&gt;b" becomes "a" and "b" on
                            // two lines, and "&amp;" becomes "/".
                            text3.setText(s[0].replace("&lt;br&gt;", "\n").replace("&amp;", "/"));
                            // The literal four characters "/r/n" become a newline, and "&apos;"
                            // becomes an apostrophe.
                            text5.setText(s[1].replace("/r/n", "\n").replace("&apos;", "'"));
                            neadthread = false;
                        } else {
                            // When the word is not found and the device is online, the typed text
                            // is loaded as the web page and the field cleared. When offline, a
                            // retry message replaces the headword and all result views are hidden.
                            if (nisok.isNetworkAvailable()) {
                                searchnet.setVisibility(View.VISIBLE);
                                moreandmore.setText("·");
                                searchnet.loadUrl("https://fanyi.baidu.com/?aldtype=16047#zh/en/" + editText.getText().toString());
                                editText.setText("");
                            } else {
                                text.setText("请联网后重试");
                                searchnet.setVisibility(View.INVISIBLE);
                                text0.setVisibility(View.INVISIBLE);
                                text3.setVisibility(View.INVISIBLE);
                                text5.setVisibility(View.INVISIBLE);
                            }
                        }
                    } catch (Exception e) {
                        // Exceptions raised while updating views are printed and swallowed, and
                        // the message still reaches super.handleMessage.
                        e.printStackTrace();
                    }
                    break;
                default:
                    editText.setText("");
                    break;
            }
            super.handleMessage(msg);
        }
    };
}
