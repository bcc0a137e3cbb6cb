/*
 * Tests the dictionary search screen by copying all.db into place, building the activity and
 * driving its views. The open helper builds the screen with window focus. The search helper types
 * a word, clicks the search button and then waits in two steps: first for the activity's thread
 * pool to finish the look-up, then for the main looper to deliver the handler's message. The type
 * helper polls the suggestion adapter until it reflects the new prefix. The tests cover
 * suggestions, found and unknown words with and without a network, an empty field, and words
 * passed in as extras.
 */
package com.qualazo.once;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.qualazo.DB_WR_Util.DataBaseHelper;
import com.qualazo.once.tw.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The dictionary search screen, opened as the centre screen's search button opens it (no extras). */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    /** Copies the dictionary as the splash does on every start, then opens the screen. */
    static SearchActivity open(Intent intent) throws Exception {
        new DataBaseHelper(RuntimeEnvironment.getApplication(), "all.db").createDataBase("all.db");
        return Robolectric.buildActivity(SearchActivity.class, intent).setup().windowFocusChanged(true).get();
    }

    /** Types the word and presses "搜索"; waits for the look-up thread and the handler's message. */
    static SearchActivity search(SearchActivity a, String word) throws Exception {
        // The field is kept as a plain View because it is both given text and set as the current
        // focus.
        View field = a.findViewById(R.id.editText);
        ((TextView) field).setText(word);
        shadowOf(a).setCurrentFocus(field); // Robolectric reports no focus unless told
        a.findViewById(R.id.click).performClick();
        // Shutting down lets the submitted look-up finish but refuses new tasks, so search can be
        // run only once on a given activity.
        a.cachedThreadPool.shutdown();
        // awaitTermination returns false if the look-up takes more than 10 seconds, which fails
        // the assertion.
        assertTrue(a.cachedThreadPool.awaitTermination(10, TimeUnit.SECONDS));
        // The look-up thread reports back through a handler on the main looper, so the views
        // change only after this idle.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    static String text(SearchActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Types the prefix and waits (bounded) until the field's suggestions are those of the prefix. */
    static List<String> type(AutoCompleteTextView field, String prefix) throws Exception {
        // Setting the text starts the adapter's filter, whose results replace the earlier cursor.
        field.setText(prefix);
        CursorAdapter adapter = (CursorAdapter) field.getAdapter();
        List<String> words = new ArrayList<>();
        // Only the first suggestion is checked: after typing amb, a leftover list from a with a
        // first word not starting with amb is rejected and the loop keeps waiting, for about 5
        // seconds at most.
        for (int i = 0; i < 500 && (words.isEmpty() || !words.get(0).startsWith(prefix)); i++) {
            Thread.sleep(10); // the filter queries on its own thread
            shadowOf(Looper.getMainLooper()).idle();
            words.clear();
            for (int n = 0; n < adapter.getCount(); n++) {
                // convertToString gives the text the field would take if that row were picked.
                words.add(adapter.convertToString((android.database.Cursor) adapter.getItem(n)).toString());
            }
        }
        return words;
    }

    @Test
    public void typingSuggestsWordsOfTheDictionaryAndAPickFillsTheField() throws Exception {
        SearchActivity a = open(new Intent());
        AutoCompleteTextView field = a.findViewById(R.id.editText);

        List<String> words = type(field, "a");
        assertEquals(21, words.size()); // all.db holds more words on "a"; at most 21 are offered
        for (String w : words) {
            assertTrue(w, w.startsWith("a"));
        }

        assertTrue(type(field, "amb").contains("ambiguous"));
        // Robolectric gives the window no visibility, so the field does not open its list itself.
        field.showDropDown();
        shadowOf(Looper.getMainLooper()).idle();
        // The latest popup window is the drop-down list, and its content view is the ListView of
        // rows.
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView();
        // The index comes from the laid-out child rows, not the adapter, so it matches the child
        // passed to performItemClick; a word that is not laid out gives -1 and a null child.
        int at = words(list).indexOf("ambiguous");
        list.performItemClick(list.getChildAt(at), at, list.getItemIdAtPosition(at));
        assertEquals("ambiguous", field.getText().toString());
    }

    /**
     * Reads only rows that exist as child views, that is, the rows laid out in the popup.
     */
    static List<String> words(ListView list) {
        List<String> words = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            words.add(((TextView) list.getChildAt(i)).getText().toString());
        }
        return words;
    }

    @Test
    public void foundWordShowsMeaningAndSentenceAndIsSpokenWhenTapped() throws Exception {
        SearchActivity a = search(open(new Intent()), "apple");

        assertEquals("apple", text(a, R.id.Text));
        assertEquals("n. 苹果", text(a, R.id.Text3));
        assertEquals("An apple a day keeps the doctor away.", text(a, R.id.Text5));
        // A found word clears the input field and keeps the web view hidden.
        assertEquals("", text(a, R.id.editText));
        assertEquals(View.GONE, a.findViewById(R.id.searchnet).getVisibility());

        a.findViewById(R.id.Text).performClick(); // no voice file ships: text-to-speech reads it
        assertEquals("apple", shadowOf(a.mTextToSpeech).getLastSpokenText());
    }

    @Test
    public void wordNotFoundOpensTheWebLookUpOrAsksForANetwork() throws Exception {
        SearchActivity a = search(open(new Intent()), "qwerty");
        WebView web = a.findViewById(R.id.searchnet);
        assertEquals(View.VISIBLE, web.getVisibility());
        // An unknown word makes the web view visible and loads the look-up page with the word
        // appended after the language pair.
        assertEquals("https://fanyi.baidu.com/?aldtype=16047#zh/en/qwerty", shadowOf(web).getLastLoadedUrl());

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the screen treats the device as offline; a new activity is
        // opened because the first one's pool is already shut down.
        shadowOf(cm).setActiveNetworkInfo(null);
        SearchActivity offline = search(open(new Intent()), "qwerty");
        assertEquals("请联网后重试", text(offline, R.id.Text));
        // Offline, nothing is loaded into the web view; only the message in the Text view appears.
        assertNull(shadowOf((WebView) offline.findViewById(R.id.searchnet)).getLastLoadedUrl());
    }

    @Test
    public void emptyFieldAsksForAWord() throws Exception {
        SearchActivity a = search(open(new Intent()), "");
        assertEquals("请输入要查询的单词", ShadowToast.getTextOfLatestToast());
        // An empty word shows only a toast and leaves the result views empty.
        assertEquals("", text(a, R.id.Text));
    }

    @Test
    public void extrasAreShownAtOnceFormattedEvenAfterAWordWasNotFound() throws Exception {
        // The not-found search runs on its own activity before the second one opens, to show that
        // the leftover state does not block the extras.
        search(open(new Intent()), "qwerty"); // leaves no result behind

        // The extras are stored escaped: the escaped br becomes a line break, the escaped
        // ampersand becomes a slash, the escaped apostrophe becomes an apostrophe, and the literal
        // /r/n becomes a line break, as the expected texts below show.
        SearchActivity a = open(new Intent().putExtra("word", "apple")
                .putExtra("word1", "n.&lt;br&gt;苹果 &amp; 果").putExtra("word2", "It&apos;s red./r/nEat it."));
        assertEquals("apple", text(a, R.id.Text));
        assertEquals("n.\n苹果 / 果", text(a, R.id.Text3));
        assertEquals("It's red.\nEat it.", text(a, R.id.Text5));
    }
}
