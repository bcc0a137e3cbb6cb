/*
 * Binds one switch to needjijian and one text to the colour screen. A toggle stores the flag with
 * commit and then sends message 11, so the handler can read the new value. Tapping the colour text
 * closes the popup before starting CenterActivityColor.
 */
package com.qualazo.my_views;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.qualazo.once.CenterActivityColor;
import com.qualazo.once.tw.R;

/**
 * Popup for the centre screen's look: a switch for the simple screen ("thsre" needjijian 1/0),
 * which sends message 11 to the handler, and a text that opens the colour screen.
 */
public class ModeSetDialog extends BasePopupWindow {
    Switch modeswitch;
    TextView modecolor;
    SharedPreferences sharedPreferences_picset;

    /**
     * The context must be an Activity, both for the dimming and to start CenterActivityColor
     * without a new-task flag.
     */
    public ModeSetDialog(final Context context, final Handler handler, int wwh, int hhh) {
        super(context, 0, wwh, hhh);
        View modesetdialog = LayoutInflater.from(context).inflate(R.layout.modeset_layout, null);
        // The same file and mode HomeActivity reads needjijian from.
        sharedPreferences_picset = context.getSharedPreferences("thsre", Context.MODE_MULTI_PROCESS);
        modeswitch = (Switch) modesetdialog.findViewById(R.id.modeswitch);
        modecolor = (TextView) modesetdialog.findViewById(R.id.modecolor);
        // Set before the listener is attached, so showing the stored state stores nothing.
        modeswitch.setChecked(sharedPreferences_picset.getInt("needjijian", 0) == 1);
        modeswitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isCheck) {
                // A fresh editor is made for each toggle; commit is synchronous, so the flag is on
                // disk before message 11 is queued.
                sharedPreferences_picset.edit().putInt("needjijian", isCheck ? 1 : 0).commit();
                handler.sendEmptyMessage(11);
            }
        });
        modecolor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissing first lifts the dimming before the new screen covers this one.
                dismiss();
                context.startActivity(new Intent(context, CenterActivityColor.class));
            }
        });
        setContentView(modesetdialog);
    }
}
