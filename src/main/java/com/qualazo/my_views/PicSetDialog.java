/*
 * Builds a popup panel with two switches and three picture-source labels, taking its starting
 * state from stored preferences and writing changes back as the user toggles. The constructor
 * inflates the layout and fills the label array. It sets both switches from the stored values
 * before attaching their listeners, then highlights the stored source. The picture flag is kept in
 * a multi-process preferences file edited here directly, while the fetch-mode flag goes through
 * AppPrefs. Tapping any label only shows a notice.
 */
package com.qualazo.my_views;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.qualazo.once.tw.R;
import com.qualazo.tool.AppPrefs;
import com.qualazo.tool.SharedPreferencesUtils;

public class PicSetDialog extends BasePopupWindow {
//控件
    TextView picsettext1,picsettext2,picsettext3;
//显示图片的TextView数组
    int[] pst = {R.id.picsettext1,R.id.picsettext2,R.id.picsettext3};
    /**
     * Holds nulls until the constructor loop fills each slot from the inflated layout, so no entry
     * may be used before that loop.
     */
    TextView[] TV = {picsettext1,picsettext2,picsettext3};
    Switch s,s2;
//shareprefences
    SharedPreferencesUtils appconfig;
    SharedPreferences sharedPreferences_picset;
    SharedPreferences.Editor editor;
//一些参数
    int needpics;
//是否需要加载图片
    int needfull;
//完全获取还是部分获取
    int whichpics;
//图片来源，以数组下标对应
    public PicSetDialog(final Context context, int wwh,int hhh) {
        super(context, 0, wwh, hhh);
        // Both branches open the same named preferences file in multi-process mode, and the editor
        // taken from it is reused by the first switch's listener.
        if (Build.VERSION.SDK_INT >= 24) {
            sharedPreferences_picset = context.getSharedPreferences("thsre", Activity.MODE_PRIVATE + Activity.MODE_MULTI_PROCESS);
        } else {
            sharedPreferences_picset = context.getSharedPreferences("thsre", Activity.MODE_MULTI_PROCESS);
        }
        editor = sharedPreferences_picset.edit();
        final View picsetdialog = LayoutInflater.from(context).inflate(R.layout.picset_layout, null);
        s = (Switch) picsetdialog.findViewById(R.id.picsetswitch);
        s2 = (Switch)picsetdialog.findViewById(R.id.picsetswitch2);
        //找到对应控件，并且获取已存储的信息
        needpics = sharedPreferences_picset.getInt("needpics",1);
        // needpics and needfull default to 1 (on) when nothing is stored, and any stored value
        // other than 1 is treated as off below.
        needfull = AppPrefs.getSharedInt(context,"needfull",1);
        // The default source index comes from a numeric string resource, and parseInt throws if it
        // is not an integer. The value must lie in 0–2 because it indexes the three labels at the
        // end of the constructor.
        whichpics = sharedPreferences_picset.getInt("whichpics",Integer.parseInt(context.getResources().getString(R.string.mrtp)));
        for(int i = 0;i<3;i++){
            TV[i] = (TextView)picsetdialog.findViewById(pst[i]);
            // The tag keeps the label's position, matching the order of the ids in pst.
            TV[i].setTag(i);
            TV[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Every label shows the same short notice toast, and no source is selected or
                    // saved on click.
                    Toast.makeText(context,"个人网站欠费关停\n请加QQ群123456789获取图片资源",Toast.LENGTH_SHORT).show();
                }
            });
        }
        //图片上部分的控件用于显示目前选择的图片资源
        if(needpics == 1){
            // The switch is set before its listener is attached, so restoring state here writes
            // nothing back.
            s.setChecked(true);
            for (int i = 0; i < 3; i++) {
                TV[i].setVisibility(View.VISIBLE);
            }
        }
        else{
            // When pictures are off, the labels are hidden with INVISIBLE rather than GONE, so
            // they keep their space in the layout.
            picsetdialog.setBackgroundResource(R.drawable.picset_background);
            s.setChecked(false);
            for (int i = 0; i < 3; i++) {
                TV[i].setVisibility(View.INVISIBLE);
            }
            //假如不需要加载图片则上部分设置隐藏没有状态
        }
        if(needfull == 1){
            s2.setChecked(true);
        }
        else{
            s2.setChecked(false);
        }
        s.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() { @Override
        public void onCheckedChanged(CompoundButton button, boolean isCheck) {
            if(isCheck == true){
                picsetdialog.setBackgroundResource(R.drawable.theme_background);
                // commit writes synchronously, so the flag is stored before the callback returns.
                editor.putInt("needpics",1).commit();
                for (int i = 0; i < 3; i++) {
                    TV[i].setVisibility(View.VISIBLE);
                }}
            else{
                picsetdialog.setBackgroundResource(R.drawable.picset_background);
                for (int i = 0; i < 3; i++) {
                    TV[i].setVisibility(View.INVISIBLE);
                }
                editor.putInt("needpics", 0).commit();
            }}});
        s2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isCheck) {
                if(isCheck == true){
                    // This flag is stored through AppPrefs rather than the editor above and is
                    // only read again after a restart, hence the toast.
                    AppPrefs.putSharedInt(context,"needfull",1);
                }
                else{
                    AppPrefs.putSharedInt(context,"needfull",0);
                }
                Toast.makeText(s2.getContext(), "模式已修改，重启后生效", Toast.LENGTH_SHORT).show();
            }
        });
        //s2用于切换图片获取模式，重启后生效
        clean();
        // Alpha 0x88 gives the stored source a half-transparent tint after clean cleared all three
        // to alpha 0. A whichpics outside 0–2 throws here.
        TV[whichpics].setBackgroundColor(Color.parseColor("#88663366"));
        setContentView(picsetdialog);
    }
    //用于清除TextView的背景
    public void clean(){
        for (int i = 0;i<3;i++){
            // The same colour with alpha 00 is fully transparent, which removes any highlight.
            TV[i].setBackgroundColor(Color.parseColor("#00663366"));
        }
    }
}
