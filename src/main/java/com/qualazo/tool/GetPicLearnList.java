/*
 * Builds the list of Word entries to show for a named list and a difficulty, with GetPlanInfo
 * supplying the DAOs for the selected word database and the current learning day. Fixed list
 * names, matched exactly including their leading spaces and trailing ℃, map to preset queries. Any
 * other name is parsed into a period column and a number. recite_num 1 picks show_of_which_error,
 * -1 picks show_of_which_right, and 0 (only for the "now" list) merges both. The result is stored
 * in a static list that is shared by every instance and returned directly.
 */
package com.qualazo.tool;

import android.content.Context;

import com.qualazo.DB_WR_Util.Word;
import com.qualazo.DB_WR_Util.WordDao;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

public class GetPicLearnList {
    /**
     * Static, so every instance shares it. getlearnlist returns this very reference, and the
     * fallback branch clears it in place before reassigning.
     */
    static List<Word> LearnWordList = new ArrayList<>();
    static List<Word> ErrorWordList = new ArrayList<>();
    static List<Word> RightWordList = new ArrayList<>();
    static WordDao wdall;
    /**
     * Column keys passed as the first DAO argument. The fixed lists always use the day key, while
     * the fallback picks one from the last character of the name.
     */
    static String day_in_date ="LEARN_DATA";
    static String month_in_date ="LEARN_MONTH";
    static String week_in_date ="LEARN_WEEK";
    boolean neadthread = true;
    String whichnow;
    String check;
    int which;
    SharedPreferencesUtils config;
    Context context;
    GetPlanInfo getplaninfo ;
    ExecutorService cachedThreadPool;
    public GetPicLearnList(Context context){
        this.context = context;
        getplaninfo = new GetPlanInfo(context);
    }

    // recite_num: 1 难词, -1 简单词
    public List<Word> getlearnlist(String listname,int recite_num,int with_old) {
        boolean ishandle = false;
        if(listname != null) {
          if(listname.equals("   now℃"))
           {
            ishandle = true;
            if (recite_num == 0) {
                // Bounds are built from the current learning day. For example, day 5 passes "3"
                // and "6".
                LearnWordList = getplaninfo.getDAO().show_of_which_error(day_in_date, (getplaninfo.getLEARNDATA() - 2) + "", (getplaninfo.getLEARNDATA() + 1) + "");
                LearnWordList.addAll(getplaninfo.getDAO().show_of_which_right(day_in_date, (getplaninfo.getLEARNDATA() - 2) + "", (getplaninfo.getLEARNDATA() + 1) + ""));
                // with_old == 1 also appends old words of both difficulties from the WordDao for
                // the same learning day.
                if (with_old == 1) {
                    LearnWordList.addAll(getplaninfo.getOldDAO().getoldword(getplaninfo.getLEARNDATA()+"",1));
                    LearnWordList.addAll(getplaninfo.getOldDAO().getoldword(getplaninfo.getLEARNDATA()+"",-1));
                }
            }
            if(recite_num == -1) {
                LearnWordList = getplaninfo.getDAO().show_of_which_right(day_in_date, (getplaninfo.getLEARNDATA() - 2) + "", (getplaninfo.getLEARNDATA() + 1) + "");
                if (with_old == 1) {
                    LearnWordList.addAll(getplaninfo.getOldDAO().getoldword(getplaninfo.getLEARNDATA()+"",-1));
                }
            }
            if( recite_num == 1) {
                LearnWordList = getplaninfo.getDAO().show_of_which_error(day_in_date, (getplaninfo.getLEARNDATA() - 2) + "", (getplaninfo.getLEARNDATA() + 1) + "");
                if (with_old == 1) {
                    LearnWordList.addAll(getplaninfo.getOldDAO().getoldword(getplaninfo.getLEARNDATA()+"",1));
                }
            }
           }
            if(listname.equals("   复习列表℃")){
                ishandle = true;
                if(recite_num == 1) {
                    LearnWordList = getplaninfo.getOldDAO().getoldword(getplaninfo.getLEARNDATA()+"",1);
                }
                if(recite_num == -1) {
                    LearnWordList = getplaninfo.getOldDAO().getoldword(getplaninfo.getLEARNDATA()+"",-1);
                }
            } if(listname.equals("   Top100℃")) {
                ishandle = true;
               // recite_num is passed through as is, with no check on its value.
               LearnWordList = getplaninfo.getDAO().show_of_top100(recite_num);
            }
			// Week and month lists run the same day-column query from "0" up to the day after
			// today, so for the same recite_num they return the same words.
			if(listname.equals("   周列表℃")||listname.equals("   月列表℃")) {
                ishandle = true;
				if(recite_num == 1) {
                    LearnWordList = getplaninfo.getDAO().show_of_which_error(day_in_date, "0", (getplaninfo.getLEARNDATA() + 1) + "");
                }
                if(recite_num == -1) {
                    LearnWordList = getplaninfo.getDAO().show_of_which_right(day_in_date, "0", (getplaninfo.getLEARNDATA() + 1) + "");
                }
            }
            // Handles names such as "第3周". The last character "周" selects LEARN_WEEK, and removing
            // 第/月/周/天 leaves "3", so the query bounds are "2" and "4". If the last character is
            // none of the three, it stays as the column name. If the remainder is not an integer,
            // parseInt throws NumberFormatException. For recite_num other than ±1, the list stays
            // empty after the clear.
            if( ishandle != true&& listname != null) {
                LearnWordList.clear();
                whichnow = listname.substring( listname.length()-1);
                check = listname.replace("第","").replace("月","").replace("周","").replace("天","");
                if(whichnow.equals("月")) {
                    whichnow = month_in_date;
                }
                if(whichnow.equals("周")) {
                    whichnow = week_in_date;
                }
                if(whichnow.equals("天")) {
                    whichnow = day_in_date;
                }
            if(recite_num == 1) {
                LearnWordList= getplaninfo.getDAO().show_of_which_error(whichnow,(Integer.parseInt(check)-1)+"",(Integer.parseInt(check)+1)+"");
            }
            if(recite_num == -1) {
                LearnWordList= getplaninfo.getDAO().show_of_which_right(whichnow,(Integer.parseInt(check)-1)+"",(Integer.parseInt(check)+1)+"");
            }
        }
        }
        return LearnWordList;
    }
}
