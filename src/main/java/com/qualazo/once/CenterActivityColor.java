/*
 * Shows a full-screen page that opens a color picker dialog as soon as it is created. Live and
 * picked colors repaint a preview layout, and only the confirm button stores the chosen color as
 * an int under "color" in the "thsre" preferences. The picker is built once and reused: one button
 * shows it again and the other finishes the activity. Whenever window focus changes, the lock
 * services are stopped and then restarted only if the stored "is_lock" value is 1.
 */
package com.qualazo.once;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qualazo.colorpicker.ColorPickerClickListener;
import com.qualazo.colorpicker.ColorPickerDialogBuilder;
import com.qualazo.colorpicker.ColorPickerView;
import com.qualazo.colorpicker.OnColorChangedListener;
import com.qualazo.colorpicker.OnColorSelectedListener;
import com.qualazo.once.tw.R;
import com.qualazo.service.InnerService;
import com.qualazo.service.StartLockService;
import com.qualazo.tool.CrashHandler;
import com.qualazo.tool.SharedPreferencesUtils;
import com.qualazo.yixing.NotchScreenManager;

public class CenterActivityColor extends Activity {
	LinearLayout cf;
	LinearLayout colorlayout;//点击后的颜色变化背景
	LinearLayout zhuangtailan;
	/**
	 * Read only through get with a context and key; an "is_lock" value of 1 is what keeps the lock
	 * services running.
	 */
	static SharedPreferencesUtils appconfig;
	TextView rebulid;
	SharedPreferences sharedPreferences_picset;
	TextView exit;
	SharedPreferences.Editor editor;
/////////////////////刘海屏部分/////////////////////////
private NotchScreenManager notchScreenManager = NotchScreenManager.getInstance();

	//获取状态栏高度
	public int getStatusBarHeight() {
		int result = 0;
		// Looks up the platform's own status_bar_height dimension by name. An id of 0 means it was
		// not found, so the method returns 0 and the spacer collapses.
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Runs on both focus gain and focus loss. Both services are stopped first and restarted
		// only when the flag is 1, so with any other value they end up stopped.
		Intent menuservice=new Intent(this, StartLockService.class);
		menuservice.setAction("android.intent.action.BOOT_COMPLETED");
		Intent innerservice=new Intent(this, InnerService.class);
		stopService(menuservice);
		stopService(innerservice);
		if((Integer) appconfig.get(this, "is_lock", 0)==1) {
			//启动服务
			startService(menuservice);
			startService(innerservice);
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.center_main_color);
		notchScreenManager.setDisplayInNotch(this);
		if(Build.VERSION.SDK_INT>=24){
			sharedPreferences_picset = getSharedPreferences("thsre",4);
		}else{
			sharedPreferences_picset = getSharedPreferences("thsre",4);
		}
		// The editor is kept in a field because the confirm handler inside the dialog writes
		// through it.
		editor=sharedPreferences_picset.edit();
		colorlayout = (LinearLayout) findViewById(R.id.colorlayout);
		zhuangtailan = (LinearLayout) findViewById(R.id.zhuangtailan);
		cf =(LinearLayout)findViewById(R.id.centerly_color);
		rebulid = (TextView) findViewById(R.id.colorrebuild);
		exit = (TextView) findViewById(R.id.colorexit);
		getWindow().getDecorView().setSystemUiVisibility(70913);
		CrashHandler.getInstance().init(this);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		LinearLayout.LayoutParams laParams = (LinearLayout.LayoutParams) zhuangtailan.getLayoutParams();
		laParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
		// Sets the spacer to the status bar height so that the content starts below the bar.
		laParams.height = getStatusBarHeight();
		zhuangtailan.setLayoutParams(laParams);
		// The layout is resized when the height is less than 1.9 times the width: 1920/1080 is, and
		// 2340/1080 is not.
		if((float)getWindowManager().getDefaultDisplay().getHeight()/dm.widthPixels<1.9) {
			LinearLayout.LayoutParams laParams1 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 0, 85);
			cf.setLayoutParams(laParams1);
		}

		// The dialog is built once and held in a final local, so the rebuild button's listener can
		// show this same instance again.
		final AlertDialog alertdialog=ColorPickerDialogBuilder
				.with(this)
				.setTitle("知否 知否")
				.initialColor(0xff1a6197)
				.wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
				.density(7)
				.lightnessSliderOnly()
				.setOnColorSelectedListener(new OnColorSelectedListener() {
					@Override
					public void onColorSelected(int selectedColor) {
						colorlayout.setBackgroundColor(selectedColor);
						colorlayout.invalidate();
					}
				})
				.setOnColorChangedListener(new OnColorChangedListener() {
					@Override
					public void onColorChanged(int selectedColor) {
						// Both listeners only repaint the preview, and nothing is stored until the
						// confirm button is pressed.
						colorlayout.setBackgroundColor(selectedColor);
						colorlayout.invalidate();
					}
				})
				.setPositiveButton("确定", new ColorPickerClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
						// commit writes synchronously. Cancelling leaves the stored "color"
						// unchanged.
						editor.putInt("color",selectedColor).commit();
						Toast.makeText(CenterActivityColor.this, "颜色已修改",Toast.LENGTH_SHORT).show();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.build();
		//保留dialog实例，以便之后再次显示
		alertdialog.show();
		WindowManager.LayoutParams layoutParams = alertdialog.getWindow().getAttributes();
		// A dimAmount of 0 with FLAG_DIM_BEHIND keeps dimming on but fully transparent, so the
		// page behind the picker stays fully visible.
		layoutParams.dimAmount = 0.0f;
		alertdialog.getWindow().setAttributes(layoutParams);
		//设置dialog背景的透明度
		alertdialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		rebulid.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertdialog.show();
			}
		});
		exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CenterActivityColor.this.finish();
			}
		});
	}

}
