/*
 * Runs all SQL for one word book through DataBaseHelper, opening the database for each call and
 * closing it before returning, so no handle outlives a method. Writes go through execute, lists
 * through words and single numbers through queryInt; CenterDao builds its own queries on execute
 * and words. The learn columns tie each word to a plan day with its week and month, while is_ok,
 * right_time, error_time and is_choiced record the answers given. The book must already have been
 * copied by DataBaseHelper.createDataBase.
 */
package com.qualazo.DB_WR_Util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes one word book (or all.db): look-ups, answer records, and the days given to
 * the words (LEARN_DATA with its week and month).
 */
public class WordDao {
    /**
     * words reads the result by index 0 to 4, so this column order and words must change together.
     */
    static final String WORD_COLUMNS = "select _id,words,mean,sentence,is_ok from Note";
    private final DataBaseHelper helper;
    /**
     * The book's file name, passed to openDataBase on every call.
     */
    private final String name;

    public WordDao(Context context, String name) {
        this.helper = new DataBaseHelper(context, name);
        this.name = name;
    }

    /** {mean, sentence} of the word, or null when the book does not hold it. */
    public String[] search(String word) {
        SQLiteDatabase db = helper.openDataBase(name);
        // The word is bound, not pasted, so any characters in it are matched literally; only exact
        // matches count.
        Cursor c = db.rawQuery("select mean,sentence from Note where words=?", new String[]{word});
        try {
            // When the book holds the word more than once, only the first row is read.
            return c.moveToFirst() ? new String[]{c.getString(0), c.getString(1)} : null;
        } finally {
            c.close();
            db.close();
        }
    }

    public String getsentence(String word) {
        // Reuses search, so a word the book lacks gives null.
        String[] s = search(word);
        return s == null ? null : s[1];
    }

    public void update_right_time(String id) {
        // One right answer both counts up right_time and marks the word known; update_error_time
        // does the reverse. An id not in the table changes nothing.
        execute("update Note set right_time=right_time+1,is_ok=1 where _id=?", id);
    }

    public void update_error_time(String id) {
        execute("update Note set error_time=error_time+1,is_ok=0 where _id=?", id);
    }

    public void update_is_choiced(String day, String id) {
        execute("update Note set is_choiced=? where _id=?", day, id);
    }

    public int getWordIsOk(int id) {
        // queryInt gives 0 for an id with no row, the same as not known.
        return queryInt("select is_ok from Note where _id=?", id + "");
    }

    /** Words of days 1..learndata-2, not known yet (r 1) or known (r -1). */
    public List<Word> getoldword(String learndata, int r) {
        // Binds learndata-1 with a strict less-than: learndata "5" gives LEARN_DATA<4, so days 1
        // to 3. A non-numeric learndata throws NumberFormatException.
        return words(WORD_COLUMNS + " where LEARN_DATA>0 and LEARN_DATA<? and is_ok=? order by _id",
                (Integer.parseInt(learndata) - 1) + "", (r == -1 ? 1 : 0) + "");
    }

    /** 1 when every word of the day has been answered (is_choiced set), else 0. */
    public int plan_is_ok(int learndata) {
        // A word counts as open while is_choiced is null or empty; a day with no words gives 0
        // open and so returns 1.
        int open = queryInt("select count(*) from Note where LEARN_DATA=?"
                + " and (is_choiced is null or is_choiced='')", learndata + "");
        return open == 0 ? 1 : 0;
    }

    public void day_record_insert(String isOk, String day) {
        execute("insert into day_record(is_ok,day) values(?,?)", isOk, day);
    }

    /** Gives the ids strictly between from and to the day, with its week and month. */
    public void update_learn_data(String from, String to, String day) {
        int d = Integer.parseInt(day);
        // Integer division: day 10 gives week 9/7+1 = 2 and month 9/30+1 = 1; day 31 gives week 5
        // and month 2. Both id bounds are exclusive.
        execute("update Note set LEARN_DATA=?,LEARN_WEEK=?,LEARN_MONTH=? where _id>? and _id<?",
                d, (d - 1) / 7 + 1, (d - 1) / 30 + 1, from, to);
    }

    /** The highest word id. */
    public int getMaxId() {
        return queryInt("select max(_id) from Note");
    }

    /**
     * Gives every id above lastword a day ahead: learndata + 1 + (id-lastword-1)/planWords, with
     * its week ((day-1)/7+1) and month ((day-1)/30+1).
     */
    public void SuperMode(int lastword, int planWords, int learndata) {
        int first = lastword + 1;
        // SQL integer division on bound integers: lastword 100, planWords 20, learndata 5 gives
        // ids 101 to 120 day 6 and ids 121 to 140 day 7. The week and month use day-1, the same
        // rule as update_learn_data. With planWords 0 SQLite's division gives NULL, so the three
        // columns become NULL.
        execute("update Note set LEARN_DATA=(_id-?)/?+?+1,"
                        + "LEARN_WEEK=((_id-?)/?+?)/7+1,LEARN_MONTH=((_id-?)/?+?)/30+1 where _id>?",
                first, planWords, learndata, first, planWords, learndata, first, planWords, learndata,
                lastword);
    }

    /** Takes the days of the ids above lastword back to 0. */
    public void SuperMode_Close(int lastword) {
        // Undoes SuperMode for the same lastword; ids at or below lastword keep their days.
        execute("update Note set LEARN_DATA=0,LEARN_WEEK=0,LEARN_MONTH=0 where _id>?", lastword);
    }

    /**
     * The arguments are bound by execSQL; the database is closed even when the statement throws.
     */
    void execute(String sql, Object... args) {
        SQLiteDatabase db = helper.openDataBase(name);
        try {
            db.execSQL(sql, args);
        } finally {
            db.close();
        }
    }

    /**
     * Reading by index needs sql to begin with WORD_COLUMNS; no rows give an empty list, never
     * null.
     */
    List<Word> words(String sql, String... args) {
        List<Word> list = new ArrayList<>();
        SQLiteDatabase db = helper.openDataBase(name);
        Cursor c = db.rawQuery(sql, args);
        try {
            while (c.moveToNext()) {
                Word word = new Word();
                word.setId(c.getInt(0));
                word.setEnglish(c.getString(1));
                word.setmean(c.getString(2));
                word.setSentence_en(c.getString(3));
                word.setIs_ok(c.getInt(4));
                list.add(word);
            }
        } finally {
            c.close();
            db.close();
        }
        return list;
    }

    private int queryInt(String sql, String... args) {
        SQLiteDatabase db = helper.openDataBase(name);
        Cursor c = db.rawQuery(sql, args);
        try {
            // 0 when the query returns no row.
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
            db.close();
        }
    }
}
