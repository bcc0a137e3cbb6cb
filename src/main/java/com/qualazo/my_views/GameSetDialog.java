/*
 * Each switch makes a round trip: its flag is read from the shared preferences into the checked
 * state, and a toggle writes the flag back with commit before telling the listener. Within each
 * switch's pair of codes, the even one means off and the odd one means on.
 */
package com.qualazo.my_views;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.qualazo.once.tw.R;

/**
 * Settings popup of the snake game: switches for music, voice and touch control, kept in "thsre"
 * needmusic/needvoice/needtouch. Each change tells the listener 0/1 (music off/on), 2/3 (voice),
 * 4/5 (touch).
 */
public class GameSetDialog extends BasePopupWindow {
	Switch musicswitch, voiceswitch, touchswitch;
	SharedPreferences sharedPreferences_picset;
	SharedPreferences.Editor editor;
	PriorityListener listener;

	public interface PriorityListener {
		void refreshPriorityUI(int flag);
	}

	public GameSetDialog(Context context, int wwh, int hhh, PriorityListener priorityListener) {
		super(context, 0, wwh, hhh);
		listener = priorityListener;
		// MODE_MULTI_PROCESS makes the file reload from disk on access, so values written by
		// another process are seen.
		sharedPreferences_picset = context.getSharedPreferences("thsre", Activity.MODE_MULTI_PROCESS);
		// One editor serves all three switches; each put is committed at once, so no change waits
		// on another.
		editor = sharedPreferences_picset.edit();
		View gamesetdialog = LayoutInflater.from(context).inflate(R.layout.gameset_layout, null);
		musicswitch = (Switch) gamesetdialog.findViewById(R.id.gamesetswitch1);
		voiceswitch = (Switch) gamesetdialog.findViewById(R.id.gamesetswitch2);
		touchswitch = (Switch) gamesetdialog.findViewById(R.id.gamesetswitch3);
		// States are set before the listeners, so opening the dialog changes nothing.
		musicswitch.setChecked(sharedPreferences_picset.getInt("needmusic", 1) == 1);
		// A missing key counts as 1, so every option starts switched on.
		voiceswitch.setChecked(sharedPreferences_picset.getInt("needvoice", 1) == 1);
		touchswitch.setChecked(sharedPreferences_picset.getInt("needtouch", 1) == 1);
		musicswitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isCheck) {
				// commit finishes the write before the listener runs, so a listener that rereads
				// the file gets the new value.
				editor.putInt("needmusic", isCheck ? 1 : 0).commit();
				listener.refreshPriorityUI(isCheck ? 1 : 0);
			}
		});
		voiceswitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isCheck) {
				editor.putInt("needvoice", isCheck ? 1 : 0).commit();
				listener.refreshPriorityUI(isCheck ? 3 : 2);
			}
		});
		// The game lays out its controls when it opens, so the touch choice shows next time.
		touchswitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isCheck) {
				editor.putInt("needtouch", isCheck ? 1 : 0).commit();
				// Codes 5 and 4 keep the same pattern of odd for on and even for off.
				listener.refreshPriorityUI(isCheck ? 5 : 4);
			}
		});
		// The layout is handed to the popup only after all three switches are wired.
		setContentView(gamesetdialog);
	}
}
