/*
 * Moves a study plan forward by one day after checking the day's plan. check() reads the current
 * day, last word ID and daily word count, and writes a day record. If the plan is met, it saves
 * the next day and last word ID under keys chosen by the "datebaseID" setting (1 to 4). Without
 * supermode it also updates the database. The constructor must run first, so that date_end holds
 * the highest word ID.
 */
package com.qualazo.tool;

import android.content.Context;

public class LearnProgressCheck {
	Context context;
	GetPlanInfo getplaninfo;
	SharedPreferencesUtils appconfig;
	int date_end=5520;

    public LearnProgressCheck(Context context) {//构造函数
    this.context=context;
    getplaninfo=new GetPlanInfo(context);
    // date_end is the highest word ID and always comes from getMaxId().
    date_end=getplaninfo.getOldDAO().getMaxId();
    }
    
    /**
     * Example: lastwordid 100 and plan_words 18 give last_wordID 119, which is stored as 118. If
     * lastwordid is 5510 and date_end is 5520, 5529 is clamped to 5521, 5520 is stored, and that
     * day is saved as the finish day.
     */
    public void check(){//验证学习进度
    	int learndata=getplaninfo.getLEARNDATA();
    	int lastwordid=getplaninfo.getLastWord();
		int plan_words=(int)SharedPreferencesUtils.get(context,"plan_words", 18);
		String last_data=(String)SharedPreferencesUtils.get(context,"last_data", "0");
    	int last_wordID=lastwordid+plan_words+1;

    	int learn_data=learndata+1;
    	
		// Any nonzero result from plan_is_ok counts as met (1).
		int is_plan_ok=getplaninfo.getOldDAO().plan_is_ok(learndata)==0?0:1;

        // The day record is written whether or not the plan was met, with "0" or "1" as text.
        getplaninfo.getOldDAO().day_record_insert(is_plan_ok+"", last_data);
    	if(is_plan_ok!=0){

			int datebaseID=(int)SharedPreferencesUtils.get(context,"datebaseID",1);
    		int finish_day=getplaninfo.getFinishDay();
			
			if(finish_day==0){
				if(last_wordID>date_end){
					last_wordID=date_end+1;
					if(datebaseID==1){SharedPreferencesUtils.put(context,"finish_day", learn_data);};			
					if(datebaseID==2){SharedPreferencesUtils.put(context,"finish_day2", learn_data);};
					if(datebaseID==3){SharedPreferencesUtils.put(context,"finish_day3", learn_data);};
		   			if(datebaseID==4){SharedPreferencesUtils.put(context,"finish_day4", learn_data);};
		        }}
				    // Reaching the finish day starts the count again: day 1 is stored next, and
				    // learn_data is set to 1.
				    if(finish_day==learndata){learndata=0;learn_data=1;}
				    //存当前天数
					if(datebaseID==1){SharedPreferencesUtils.put(context,"learn_data", learndata+1);};			
					if(datebaseID==2){SharedPreferencesUtils.put(context,"learn_data2", learndata+1);};
					if(datebaseID==3){SharedPreferencesUtils.put(context,"learn_data3", learndata+1);};
		   			if(datebaseID==4){SharedPreferencesUtils.put(context,"learn_data4", learndata+1);};
		// finish_day is the value read before the put calls above, so on the day the finish is
		// first saved, the last word ID is still stored here.
		if(finish_day==0){	
			if(datebaseID==1){SharedPreferencesUtils.put(context,"last_wordID", last_wordID-1);};
			if(datebaseID==2){SharedPreferencesUtils.put(context,"last_wordID2", last_wordID-1);};
			if(datebaseID==3){SharedPreferencesUtils.put(context,"last_wordID3", last_wordID-1);};
			if(datebaseID==4){SharedPreferencesUtils.put(context,"last_wordID4", last_wordID-1);};
			
        int supermode = (int) SharedPreferencesUtils.get(context,"supermode", 0);
		if(supermode==1){;} else {//如果不是强化模式才存数据库
			getplaninfo.getOldDAO().update_learn_data(""+(lastwordid), ""+last_wordID, ""+learn_data);
		}}//存当前学到哪一个词条 上面已经 存好了，这里只不过是个备份。
		}
    }
}
