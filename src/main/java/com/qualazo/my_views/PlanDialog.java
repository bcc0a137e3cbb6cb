/*
 * Builds a popup for choosing the active word list, a daily word quota and an on/off super mode,
 * and persists each choice through SharedPreferencesUtils. The constructor reads the stored list
 * id, quota and mode, then wires the arrow buttons, the four quota buttons and the switch, and
 * finally highlights the stored quota. Quota changes and switch toggles hand the four WordDao
 * objects from GetPlanInfo to a background thread pool. That pool recomputes or clears each list's
 * schedule and then stores the mode flag. Dismissing the dialog sends a broadcast and feeds two
 * messages to the Handler passed in by the caller.
 */
package com.qualazo.my_views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.qualazo.DB_WR_Util.WordDao;
import com.qualazo.once.tw.R;
import com.qualazo.tool.GetPlanInfo;
import com.qualazo.tool.SharedPreferencesUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PlanDialog extends BasePopupWindow {
    //控件
    TextView plantext1, plantext2, plantext3, plantext4;
    //4个按钮 都写成数组 便于管理
    int[] pt = {R.id.plantext1, R.id.plantext2, R.id.plantext3, R.id.plantext4};
    /**
     * Starts as four nulls, and the loop in the constructor replaces each entry with the inflated
     * view.
     */
    TextView[] TV = {plantext1, plantext2, plantext3, plantext4};
    //重新开启APP用的handler
    Handler reboot;

    TextView plannext;
    TextView planlast;
    TextView plannow;

    Switch planswitch;

    /**
     * Indexed by the stored list id. The arrows keep the id between 1 and 4, so index 0 appears
     * only if 0 is already stored.
     */
    String[] plandatename = {"自定义", "考研词汇", "四六级词汇", "高考词汇", "中考词汇"};

    //change表示在此对话框中切换词库的次数
    int change = 0;

    //专门处理plan事务用的类
    GetPlanInfo getplaninfo;

    //学霸模式是否开启
    int supermode = 1;

    //用线程池异步处理数据库操作
    ExecutorService cachedThreadPool;

    //用于显示学霸模式状态
    private Handler planhandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The handler runs on the main looper, so a message sent from any thread can show its
            // toast. what 0 reports the mode off, 1 reports it on, and other values are ignored.
            switch (msg.what) {
                case 0:
                    Toast.makeText(getContext(), "学霸模式关闭", Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    Toast.makeText(getContext(), "SuperMode has started", Toast.LENGTH_SHORT).show();
                default:
                    break;
            }
        }
    };

    //share_preferences用于存储配置用
    SharedPreferencesUtils appconfig;

    public PlanDialog(final Context context, Handler da, int wwh, int hhh) {
        super(context, 0, wwh, hhh);
        final View plandialog = LayoutInflater.from(context).inflate(R.layout.plan_layout, null);
        reboot = da;
        //专门处理数据库中比较复杂的查找校验的类
        getplaninfo = new GetPlanInfo(context);
        //找到对应控件，并设置对应的监听
        planlast = (TextView) plandialog.findViewById(R.id.planlast);
        plannext = (TextView) plandialog.findViewById(R.id.plannext);
        plannow = (TextView) plandialog.findViewById(R.id.plannow);
        planswitch = (Switch) plandialog.findViewById(R.id.planswitch);
        // The stored list id defaults to 1. It serves both as the label index and as the tag the
        // arrow handlers step from.
        final int now = (int) appconfig.get(context,"datebaseID",1);
        plannow.setText(plandatename[now]);
        plannow.setTag(now);
        cachedThreadPool = Executors.newCachedThreadPool();
        //上一个函数 用于切换到当前词典的上一个
        planlast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current id is read back from the tag, not from storage, so repeated taps
                // step from the value last shown. For example, tag 3 becomes 2, and 2 is saved as
                // datebaseID.
                int tag = (int) plannow.getTag();
                //只有不是第一个的时候才生效
                if (tag != 1) {
                    change--;
                    plannow.setTag(tag - 1);
                    plannow.setText(plandatename[tag - 1]);
                    appconfig.put(context,"datebaseID",tag-1);
                } else {
                    Toast.makeText(context, "已经到头啦 ^_^", Toast.LENGTH_SHORT).show();
                }
            }
        });
        plannext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The id stops at 4, the last index of plandatename, so from tag 4 only a toast is
                // shown.
                int tag = (int) plannow.getTag();
                //只有不是最后一个的时候才生效
                if (tag != 4) {
                    change++;
                    plannow.setTag(tag + 1);
                    plannow.setText(plandatename[tag + 1]);
                    appconfig.put(context,"datebaseID",tag+1);
                } else {
                    Toast.makeText(context, "已经到头啦~", Toast.LENGTH_SHORT).show();
                }
            }
        });
        //单独处理每个按钮事务
        for (int i = 0; i < 4; i++) {
            TV[i] = (TextView) plandialog.findViewById(pt[i]);
            // The tag is the button's position, 0 to 3, and the quota is derived from it.
            TV[i].setTag(i);
            TV[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clean();
                    final int clickid = (int) view.getTag();
                    // The quota is nine words per step, so positions 0, 1, 2 and 3 store 9, 18, 27
                    // and 36.
                    appconfig.put(context,"plan_words",((clickid + 1) * 9));
                    Toast.makeText(context, "计划已修改，隔日生效。", Toast.LENGTH_SHORT).show();
                    // This reads the stored mode rather than the field, so it reflects the latest
                    // write made by the switch task.
                    int supermode = (int)appconfig.get(context,"supermode",1);
                    //只有在学霸模式开启的状态下才重新计算
                    if (supermode == 1) {
                        // The DAOs and their last-word and learned-count arrays are fetched on the
                        // UI thread. The task below indexes 0 to 3, so each array must hold at
                        // least four entries.
                        final WordDao[] oldDao = getplaninfo.getalldatebase();
                        final int[] lastword = getplaninfo.getalllastword();
                        final int[] learndata = getplaninfo.getalllearndata();
                        cachedThreadPool.execute(new Runnable() {
                            @Override
                            public void run() {
                                int aa = 18;
                                // Reads back the quota just saved above, falling back to 18 if
                                // none is stored, and passes it with each list's last word and
                                // learned count to SuperMode.
                                int plan_words = (int)appconfig.get(context,"plan_words",aa);
                                oldDao[0].SuperMode(lastword[0], plan_words, learndata[0]);
                                oldDao[1].SuperMode(lastword[1], plan_words, learndata[1]);
                                oldDao[2].SuperMode(lastword[2], plan_words, learndata[2]);
                                oldDao[3].SuperMode(lastword[3], plan_words, learndata[3]);
                                appconfig.put(context,"supermode",1);
                            }
                        });
                    }
                    view.setBackgroundColor(Color.parseColor("#88663366"));
                }
            });
        }
        //切换学霸模式开关控件监听
        planswitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isCheck) {
                // The arrays are fetched again on every toggle, so the background task works on
                // the current state of all four lists.
                final WordDao[] oldDao = getplaninfo.getalldatebase();
                final int[] lastword = getplaninfo.getalllastword();
                final int[] learndata = getplaninfo.getalllearndata();
                //判断是开启还是关闭模式
                if (isCheck == true) {
                    plandialog.setBackgroundResource(R.drawable.plan_background);
                    cachedThreadPool.execute(new Runnable() {
                        @Override
                        public void run() {
                            int plan_words = 18;
                            plan_words = (int)appconfig.get(context,"plan_words",plan_words);
                            oldDao[0].SuperMode(lastword[0], plan_words, learndata[0]);
                            oldDao[1].SuperMode(lastword[1], plan_words, learndata[1]);
                            oldDao[2].SuperMode(lastword[2], plan_words, learndata[2]);
                            oldDao[3].SuperMode(lastword[3], plan_words, learndata[3]);
                            // The flag is saved only after all four lists are recomputed, so it
                            // keeps its old value if a SuperMode call throws.
                            appconfig.put(context,"supermode",1);
                        }
                    });
                    Toast.makeText(context, "SuperMode has started", Toast.LENGTH_SHORT).show();
                } else {
                    plandialog.setBackgroundResource(R.drawable.theme_background);
                    cachedThreadPool.execute(new Runnable() {
                        @Override
                        public void run() {
                            // Turning the mode off only needs each list's last word.
                            oldDao[0].SuperMode_Close(lastword[0]);
                            oldDao[1].SuperMode_Close(lastword[1]);
                            oldDao[2].SuperMode_Close(lastword[2]);
                            oldDao[3].SuperMode_Close(lastword[3]);
                            appconfig.put(context,"supermode",0);
                        }
                    });
                    Toast.makeText(context, "学霸模式关闭", Toast.LENGTH_SHORT).show();
                }
            }
        });
        supermode = (int)appconfig.get(context,"supermode",1);
        if (supermode == 1) {
            // The listener is already attached, so if this call changes the switch state it runs
            // the toggle handler, which starts the background work and shows its toast.
            planswitch.setChecked(true);
            plandialog.setBackgroundResource(R.drawable.plan_background);
        }else{
            planswitch.setChecked(false);
            plandialog.setBackgroundResource(R.drawable.theme_background);
        }
        //获取所有的状态信息
        supermode = (int)appconfig.get(context,"supermode",1);
        int plan_words = 18;
        plan_words = (int)appconfig.get(context,"plan_words",plan_words);
        //设置默认的背景
        clean();
        // Inverts the quota formula, so a quota of 18 gives 18 / 9 - 1 = 1 and highlights the
        // second button. A stored quota below 9 or above 44 gives an index outside 0–3 and throws.
        TV[plan_words / 9 - 1].setBackgroundColor(Color.parseColor("#88663366"));
        setContentView(plandialog);
    }

    //用于将控件背景设置成透明
    public void clean() {
        for (int i = 0; i < 4; i++) {
            // Alpha 00 makes the background transparent, removing the highlight from every quota
            // button before one is marked again.
            TV[i].setBackgroundColor(Color.parseColor("#00663366"));
        }
    }

    @Override
    public void dismiss() {
        // The popup closes first, then the broadcast goes out. The caller's handler is then
        // invoked directly rather than queued, so what 7 and then what 6 are handled
        // synchronously, in that order, on the calling thread and with one shared Message object.
        super.dismiss();
        //关闭后发送广播并通知handler
        getContext().sendBroadcast(new Intent("android.intent.F6"));
        Message msg = Message.obtain();
        msg.what = 7;
        reboot.handleMessage(msg);
        msg.what = 6;
        reboot.handleMessage(msg);
    }
}
