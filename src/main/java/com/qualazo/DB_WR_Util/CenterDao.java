/*
 * Builds the centre screens' list queries and card marks as SQL on top of WordDao's helpers, so
 * every call opens the book, runs one statement and closes it again. Lists come back as Word
 * objects filled in the column order of WordDao.WORD_COLUMNS.
 */
package com.qualazo.DB_WR_Util;

import android.content.Context;

import java.util.List;

/**
 * The lists of the centre screens and cards: words of a day, week or month window, the Top100 of
 * errors, and the marks a card sets by hand.
 */
public class CenterDao {
    /**
     * The WordDao all queries go through, bound to the book file named in the constructor.
     */
    private final WordDao dao;

    public CenterDao(Context context, String name) {
        dao = new WordDao(context, name);
    }

    /** Words not known yet with from < column < to; column is LEARN_DATA, LEARN_WEEK or LEARN_MONTH. */
    public List<Word> show_of_which_error(String column, String from, String to) {
        return show(column, from, to, 0);
    }

    /** Known words with from < column < to. */
    public List<Word> show_of_which_right(String column, String from, String to) {
        return show(column, from, to, 1);
    }

    /** The 100 words with the most errors: not known yet (r 1), known (r -1) or all (r 0). */
    public List<Word> show_of_top100(int r) {
        if (r == 0) {
            // With r 0 no is_ok filter is needed, so no argument is bound; ties in error_time fall
            // back to _id, which keeps the order stable.
            return dao.words(WordDao.WORD_COLUMNS + " where error_time>0 order by error_time desc,_id limit 100");
        }
        // Any r other than -1 binds "0" (not known yet); r -1 binds "1" (known).
        return dao.words(WordDao.WORD_COLUMNS + " where error_time>0 and is_ok=?"
                + " order by error_time desc,_id limit 100", (r == -1 ? 1 : 0) + "");
    }

    /** Marks a known word as not known yet. */
    public void export_right(String id, String day) {
        // Writing the day into is_choiced also makes WordDao.plan_is_ok count the word as answered
        // for its day.
        dao.execute("update Note set is_ok=0,is_choiced=? where _id=?", day, id);
    }

    /** Marks a word as known. */
    public void export_error(String id, String day) {
        dao.execute("update Note set is_ok=1,is_choiced=? where _id=?", day, id);
    }

    private List<Word> show(String column, String from, String to, int isOk) {
        // The column is pasted into the SQL text because only values can be bound; from and to are
        // bound, and both bounds are exclusive.
        return dao.words(WordDao.WORD_COLUMNS + " where is_ok=? and " + column + ">? and " + column
                + "<? order by _id", isOk + "", from, to);
    }
}
