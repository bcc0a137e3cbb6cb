/*
 * Popup that lets the user pick one of nine backgrounds and stores the chosen index under "theme".
 * The frame, text and image arrays are parallel, so slot i of each comes from the i-th layout id.
 * The constructor shows the stored choice when the popup opens. The changetext view opens
 * MainActivity, but only when "is_lock" is nonzero.
 */
package com.qualazo.my_views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.qualazo.once.MainActivity;
import com.qualazo.once.tw.R;
import com.qualazo.tool.SharedPreferencesUtils;

public class ThemeDialog extends BasePopupWindow {

	@SuppressWarnings("unused")
	SharedPreferencesUtils appconfig;
	TextView changetext;

	FrameLayout fl1, fl2, fl3, fl4, fl5, fl6, fl7, fl8, fl9;
	/**
	 * The array is filled with the fields while they are still null. The constructor loop stores
	 * the found views only in the array slots, so the fl1…fl9 fields stay null. The same holds for
	 * the image and text arrays.
	 */
	FrameLayout[] frameLayouts = new FrameLayout[] { fl1, fl2, fl3, fl4, fl5, fl6, fl7, fl8, fl9 };
	int[] frameLayoutIds = new int[] { R.id.fl1, R.id.fl2, R.id.fl3, R.id.fl4, R.id.fl5, R.id.fl6, R.id.fl7, R.id.fl8,
			R.id.fl9 };

	ImageView theme1, theme2, theme3, theme4, theme5, theme6, theme7, theme8, theme9;
	ImageView[] themeImages = new ImageView[] { theme1, theme2, theme3, theme4, theme5, theme6, theme7, theme8, theme9 };
	int[] themeImageIds = new int[] { R.id.theme1, R.id.theme2, R.id.theme3, R.id.theme4, R.id.theme5, R.id.theme6,
			R.id.theme7, R.id.theme8, R.id.theme9 };

	TextView themetext1, themetext2, themetext3, themetext4, themetext5, themetext6, themetext7, themetext8,
			themetext9;
	TextView[] themeTexts = new TextView[] { themetext1, themetext2, themetext3, themetext4, themetext5, themetext6,
			themetext7, themetext8, themetext9 };
	int[] themeTextIds = new int[] { R.id.themetext1, R.id.themetext2, R.id.themetext3, R.id.themetext4,
			R.id.themetext5, R.id.themetext6, R.id.themetext7, R.id.themetext8, R.id.themetext9 };
	Intent startLockIntent;

	public ThemeDialog(final Context context, int result, int result2) {
		super(context, 0, result, result2);
		View view = LayoutInflater.from(context).inflate(R.layout.theme_layout, null);

		for (int i = 0; i < frameLayouts.length; i++) {
			frameLayouts[i] = (FrameLayout) view.findViewById(frameLayoutIds[i]);
			themeTexts[i] = (TextView) view.findViewById(themeTextIds[i]);
			themeImages[i] = (ImageView) view.findViewById(themeImageIds[i]);
			// The tag carries the slot index, so the click handler reads which theme was tapped
			// from the clicked view.
			themeImages[i].setTag(i);
			// 点击主题保存所选背景
			themeImages[i].setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// Clearing every slot first leaves exactly one slot highlighted and
							// marked after the tap.
							clean();
							int i = (Integer) view.getTag();
							frameLayouts[i].setBackgroundColor(Color.parseColor("#80ff3366"));
							themeTexts[i].setText("■");
							SharedPreferencesUtils.put(context, "theme", i);
							Toast.makeText(context, "已选择当前背景", Toast.LENGTH_SHORT).show();
						}
					});
		}
		 startLockIntent = new Intent(context, MainActivity.class);
		 // The context may not be an Activity, and this flag lets startActivity launch from such a
		 // context.
		 startLockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		 startLockIntent.putExtra("changetext", true);

		// With no saved value, index 4 (the fifth slot) is marked. A stored value must be within
		// 0–8 to index the arrays.
		int themei = (Integer) SharedPreferencesUtils.get(context, "theme", 4);
		frameLayouts[themei].setBackgroundColor(Color.parseColor("#80ff3366"));
		themeTexts[themei].setText("■");
		

		changetext = (TextView) view.findViewById(R.id.changetext);
		changetext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if ((Integer) SharedPreferencesUtils.get(context, "is_lock", 0) == 0) {
					Toast.makeText(context, "请先开启锁屏", Toast.LENGTH_SHORT).show();
				} else {
					// The flag is written before the activity starts, so MainActivity can read it.
					SharedPreferencesUtils.put(context, "is_change_text", 1);
					context.startActivity(startLockIntent);
				}

			}
		});

		setContentView(view);
	}

	public void clean() {
		for (int i = 0; i < frameLayouts.length; i++) {
			// A fully transparent color, with alpha 00, so unselected frames show no highlight.
			frameLayouts[i].setBackgroundColor(Color.parseColor("#00FF0000"));
			themeTexts[i].setText("");
		}
	}

}
