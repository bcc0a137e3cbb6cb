/*
 * Reads a learner's plan settings through SharedPreferencesUtils, where the "datebaseID" value
 * (default 1) selects one of four word databases named by the string resources ky, sl, gk and zk.
 * Each getter reads the preference again on every call, so a changed selection applies to the next
 * call, and every DAO getter constructs a new DAO each time. Per-database values use an unsuffixed
 * key for database 1 and suffixes 2 to 4 for the others. For an id outside 1 to 4, the DAO getters
 * return null and the number getters return 0, except getDatename, which falls back to ky.
 */
package com.qualazo.tool;

import android.content.Context;

import com.qualazo.DB_WR_Util.CenterDao;
import com.qualazo.DB_WR_Util.WordDao;
import com.qualazo.once.tw.R;

public class GetPlanInfo {
    SharedPreferencesUtils appconfig;
    Context context;
    public GetPlanInfo(Context context){
        this.context = context;
    }

    /**
     * Returns one WordDao per database, with index k holding database k + 1, in the same order as
     * the ids used by getDAO.
     */
    public WordDao[] getalldatebase(){
        WordDao[] dao = new WordDao[]{
                new WordDao(context, context.getResources().getString(R.string.ky)),
                new WordDao(context, context.getResources().getString(R.string.sl)),
                new WordDao(context, context.getResources().getString(R.string.gk)),
                new WordDao(context, context.getResources().getString(R.string.zk))};

        return dao;
    }
    /**
     * Index k holds the value for database k + 1. The initial 18s are overwritten, so the
     * effective defaults are the 18s passed to get.
     */
    public int[] getalllastword(){
        int[] lastword = {18, 18, 18, 18};
        lastword[0]=(int)SharedPreferencesUtils.get(context, "last_wordID", 18);
        lastword[1]=(int)SharedPreferencesUtils.get(context, "last_wordID2", 18);
        lastword[2]=(int)SharedPreferencesUtils.get(context, "last_wordID3", 18);
        lastword[3]=(int)SharedPreferencesUtils.get(context, "last_wordID4", 18);
        return lastword;
    }
    /**
     * Same layout as getalllastword, with learning days defaulting to 1.
     */
    public int[] getalllearndata(){
        int[] learndata = {1, 1, 1, 1};
        learndata[0]=(int)SharedPreferencesUtils.get(context, "learn_data", 1);
        learndata[1]=(int)SharedPreferencesUtils.get(context, "learn_data2", 1);
        learndata[2]=(int)SharedPreferencesUtils.get(context, "learn_data3", 1);
        learndata[3]=(int)SharedPreferencesUtils.get(context, "learn_data4", 1);
        return learndata;
    }
    /**
     * The four ifs are independent, but at most one can match. Any id other than 1 to 4 leaves dao
     * null.
     */
    public CenterDao getDAO(){
        int datebaseID;
        CenterDao dao = null;
        datebaseID =(int)SharedPreferencesUtils.get(context, "datebaseID", 1);
        if(datebaseID == 1){
            dao =
                    new CenterDao(this.context, context.getResources().getString(R.string.ky));
        }if(datebaseID == 2){
            dao =
                    new CenterDao(this.context, context.getResources().getString(R.string.sl));
        }if(datebaseID == 3){
            dao =
                    new CenterDao(this.context, context.getResources().getString(R.string.gk));
        }if(datebaseID == 4){
            dao =
                    new CenterDao(this.context, context.getResources().getString(R.string.zk));
        }
        return dao;
    }
    /**
     * Same id-to-resource mapping as getDAO, but returns a WordDao.
     */
    public WordDao getOldDAO(){
        int datebaseID;
        WordDao dao = null;
        datebaseID =(int)SharedPreferencesUtils.get(context, "datebaseID", 1);
        if(datebaseID == 1){
            dao =
                    new WordDao(this.context, context.getResources().getString(R.string.ky));
        }if(datebaseID == 2){
            dao =
                    new WordDao(this.context, context.getResources().getString(R.string.sl));
        }if(datebaseID == 3){
            dao =
                    new WordDao(this.context, context.getResources().getString(R.string.gk));
        }if(datebaseID == 4){
            dao =
                    new WordDao(this.context, context.getResources().getString(R.string.zk));
        }
        return dao;
    }
    /**
     * For example, datebaseID 3 reads "learn_data3", which is 1 when unset. An id outside 1 to 4
     * returns 0.
     */
    public int getLEARNDATA(){
        int datebaseID;
        int LEARNDATA = 0;
        datebaseID =(int)SharedPreferencesUtils.get(context, "datebaseID", 1);
        if(datebaseID == 1){
            LEARNDATA = (int)SharedPreferencesUtils.get(context, "learn_data", 1);
        }if(datebaseID == 2){
            LEARNDATA = (int)SharedPreferencesUtils.get(context, "learn_data2", 1);
        }if(datebaseID == 3){
            LEARNDATA = (int)SharedPreferencesUtils.get(context, "learn_data3", 1);
        }if(datebaseID == 4){
            LEARNDATA = (int)SharedPreferencesUtils.get(context, "learn_data4", 1);
        }
        return LEARNDATA;
    }
    /**
     * Defaults to 18 when the per-database key is unset, and returns 0 for an id outside 1 to 4.
     */
    public int getLastWord(){
        int datebaseID;
        int LastWord = 0;
        datebaseID =(int)SharedPreferencesUtils.get(context, "datebaseID", 1);
        if(datebaseID == 1){
            LastWord = (int)SharedPreferencesUtils.get(context, "last_wordID", 18);
        }if(datebaseID == 2){
            LastWord = (int)SharedPreferencesUtils.get(context, "last_wordID2", 18);
        }if(datebaseID == 3){
            LastWord = (int)SharedPreferencesUtils.get(context, "last_wordID3", 18);
        }if(datebaseID == 4){
            LastWord = (int)SharedPreferencesUtils.get(context, "last_wordID4", 18);
        }
        return LastWord;
    }
    /**
     * Every branch reads the same "finish_day" key, so the value is shared by all four databases.
     * It is 0 when unset or when the id is outside 1 to 4.
     */
    public int getFinishDay(){
        int datebaseID;
        int FinishDay = 0;
        datebaseID =(int)SharedPreferencesUtils.get(context, "datebaseID", 1);
        if(datebaseID == 1){
            FinishDay = (int)SharedPreferencesUtils.get(context, "finish_day", 0);
        }if(datebaseID == 2){
            FinishDay = (int)SharedPreferencesUtils.get(context, "finish_day", 0);
        }if(datebaseID == 3){
            FinishDay = (int)SharedPreferencesUtils.get(context, "finish_day", 0);
        }if(datebaseID == 4){
            FinishDay = (int)SharedPreferencesUtils.get(context, "finish_day", 0);
        }
        return FinishDay;
    }
    /**
     * Starts from ky, so an id outside 1 to 4 still yields a name rather than null.
     */
    public String getDatename(){
        String datename = context.getResources().getString(R.string.ky);
        int datebaseID =(int)SharedPreferencesUtils.get(context, "datebaseID", 1);
        if(datebaseID == 1){
            datename = context.getResources().getString(R.string.ky);
        }
        if(datebaseID == 2){
            datename = context.getResources().getString(R.string.sl);
        }
        if(datebaseID == 3){
            datename = context.getResources().getString(R.string.gk);
        }
        if(datebaseID == 4){
           datename = context.getResources().getString(R.string.zk);
        }
        return datename;
    }
}
