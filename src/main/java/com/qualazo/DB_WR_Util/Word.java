/*
 * Plain holder that WordDao.words fills from one Note row for the lists and cards; it has no logic
 * and no checks.
 */
package com.qualazo.DB_WR_Util;

/**
 * One row of a word book's Note table: the word, its meaning, an example sentence and is_ok
 * (0 not known yet, 1 known).
 */
public class Word {
    /**
     * The row's _id, the key used when answers and marks are written back.
     */
    private int id;
    private String english;
    private String mean;
    private String sentence_en;
    /**
     * Taken when the row was read; later updates to the row do not reach this object.
     */
    private int is_ok;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getEnglish() {
        return english;
    }

    public void setEnglish(String english) {
        this.english = english;
    }

    public String getmean() {
        return mean;
    }

    public void setmean(String mean) {
        this.mean = mean;
    }

    public String getSentence_en() {
        return sentence_en;
    }

    public void setSentence_en(String sentence_en) {
        this.sentence_en = sentence_en;
    }

    public int getIs_ok() {
        return is_ok;
    }

    public void setIs_ok(int is_ok) {
        this.is_ok = is_ok;
    }
}
