/*
 * Test helpers for the word books: copies the four book databases, runs read-only queries on them,
 * and builds the expected comma-joined strings to compare against.
 */
package com.qualazo.DB_WR_Util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;
import java.util.List;
import java.util.function.IntUnaryOperator;

/** For the word-book tests: the four books as a start of the splash copies them, read back. */
public class Books {
    /**
     * The four book database names, copied in this order.
     */
    public static final String[] NAMES = {"ky.db", "sl.db", "gk.db", "zk.db"};

    public static void copy(Context c) throws IOException {
        for (String name : NAMES) {
            // Each book is copied under its own name.
            new DataBaseHelper(c, name).createDataBase(name);
        }
    }

    /** The rows of a query on a book: columns joined by '|', rows by ','. */
    public static String query(Context c, String book, String sql) {
        // Opens the book read-only from the app's database path, so it must already be copied.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(c.getDatabasePath(book).getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        try (Cursor cur = db.rawQuery(sql, null)) {
            StringBuilder s = new StringBuilder();
            while (cur.moveToNext()) {
                for (int i = 0; i < cur.getColumnCount(); i++) {
                    // Example: rows (1, "a") and (2, "b") give "1|a,2|b"; an empty result gives
                    // "".
                    s.append(i == 0 ? (s.length() == 0 ? "" : ",") : "|").append(cur.getString(i));
                }
            }
            return s.toString();
        } finally {
            // Runs after the cursor closes, whether the query succeeded or failed.
            db.close();
        }
    }

    /** The day (LEARN_DATA) of each of the book's 40 words, in id order. */
    public static String days(Context c, String book) {
        return query(c, book, "select LEARN_DATA from Note order by _id");
    }

    /** The days of ids 1..40 as {@link #days} gives them, each id's day taken from rule. */
    public static String days(IntUnaryOperator rule) {
        // Example: the rule id -> (id + 1) / 2 gives "1,1,2,2,...,20,20".
        StringBuilder s = new StringBuilder();
        for (int id = 1; id <= 40; id++) {
            s.append(id == 1 ? "" : ",").append(rule.applyAsInt(id));
        }
        return s.toString();
    }

    /**
     * The ids of the words, comma-joined, in list order.
     */
    public static String ids(List<Word> words) {
        StringBuilder s = new StringBuilder();
        for (Word w : words) {
            s.append(s.length() == 0 ? "" : ",").append(w.getId());
        }
        return s.toString();
    }

    /** "from,...,to" without the ids given in but. */
    public static String range(int from, int to, int... but) {
        StringBuilder s = new StringBuilder();
        next:
        for (int id = from; id <= to; id++) {
            for (int b : but) {
                if (b == id) {
                    // Moves on to the next id in the outer loop, so an excluded id is never
                    // appended.
                    continue next;
                }
            }
            s.append(s.length() == 0 ? "" : ",").append(id);
        }
        return s.toString();
    }
}
