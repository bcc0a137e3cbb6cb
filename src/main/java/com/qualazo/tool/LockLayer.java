/*
 * Keeps one full-screen overlay window for the lock view, added and removed through WindowManager.
 * getInstance() returns a shared instance built from the first Context passed in. lock() and
 * update() add the current view only while unlocked. unlock() removes it, and setLockView()
 * unlocks before swapping views. onCallStateChanged() removes the overlay when given 1 and re-adds
 * it for any other state. isLocked tracks whether the view is attached.
 */
package com.qualazo.tool;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.qualazo.once.tw.R;

public class LockLayer  {
	private static LockLayer mLockLayer;

	
	private View mLockView;
	
	private boolean isLocked;
	
	private Context mContext;
	ImageView openlock;
	int is_compatible=0;
	int is_change_text=0;
	

	

	SharedPreferencesUtils appconfig;
	
	public LockLayer(Context context){
		mContext = context;
		init();
	}

	/**
	 * Synchronized, so concurrent first calls cannot build two instances. Any Context passed after
	 * the first call is ignored.
	 */
	public static synchronized LockLayer getInstance(Context context){
		if(mLockLayer==null){
			mLockLayer = new LockLayer(context);
		}
		return mLockLayer;
	}

	private void init(){
		openlock=new android.widget.ImageView(mContext);
		openlock.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT));
		openlock.setScaleType(android.widget.ImageView.ScaleType.FIT_XY);
		openlock.setImageResource(R.drawable.open_lock);
		is_compatible=(int)SharedPreferencesUtils.get(mContext,"is_compatible", 0);

		is_change_text=(int)SharedPreferencesUtils.get(mContext,"is_change_text", 0);




		isLocked = false;
		mWindowManager = (WindowManager) mContext.getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);

		wmParamsall = new WindowManager.LayoutParams();
		 // From API 26, apps must use TYPE_APPLICATION_OVERLAY for such windows; older releases
		 // take TYPE_SYSTEM_ALERT.
		 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			 wmParamsall.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;

		 }else{
			 wmParamsall.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		 }// 类型
		wmParamsall.x = 0; // 设置控件坐标x
		wmParamsall.y = 0; // 设置控件坐标y
		// RGBA_8888 gives the window an alpha channel, so transparent parts of the view show what
		// lies beneath.
		wmParamsall.format = PixelFormat.RGBA_8888; // 设置图片格式，效果为背景透明

		wmParamsall.width = WindowManager.LayoutParams.MATCH_PARENT; // 设置控件宽度
		wmParamsall.height = WindowManager.LayoutParams.MATCH_PARENT; // 设置控件高度
		// SHOW_WHEN_LOCKED and DISMISS_KEYGUARD let the overlay appear over the keyguard. With no
		// FLAG_NOT_FOCUSABLE or FLAG_NOT_TOUCHABLE, the window takes focus and touches.
		wmParamsall.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
				| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_FULLSCREEN
				| WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
				| WindowManager.LayoutParams.FLAG_DIM_BEHIND
				| WindowManager.LayoutParams.FLAG_DITHER
				| WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
				| WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
				| WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
				| WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS;
		}

	/**
	 * The guard keeps the same view from being added twice, which WindowManager rejects. With no
	 * view set nothing is added, and it stays unlocked.
	 */
	public synchronized void lock(){
		if(mLockView!=null&&!isLocked){

			mWindowManager.addView(mLockView, wmParamsall);
			isLocked = true;
		}
	}

	
	/**
	 * The view is removed only when it is attached. The flag is cleared and true is returned in
	 * every case.
	 */
	public synchronized Boolean unlock(){
		if(mWindowManager!=null&&isLocked){
			mWindowManager.removeView(mLockView);
			
		}
		isLocked = false;
		return true;
	}
	
	/**
	 * 更新页面，如果页面被移除了 则重新添加
	 */
	public synchronized void update(){
		// Re-adds the view after a call ends; locked again, so unlock() can take it away.
		if(mLockView!=null&&!isLocked){
			mWindowManager.addView(mLockView, wmParamsall);
			isLocked = true;
		}
	}
	
	/**
	 * A new view takes effect on the next lock() or update(); one shown before it is removed now.
	 */
	public synchronized void setLockView(View view){
		unlock();
		mLockView = view;
	}
	public void onCallStateChanged(int state) {       //0-电话进程结束,1-电话进程开始
		// Only state 1 removes the overlay; every other value goes to update(), which re-adds it
		// if it is detached.
		if (state == 1) {
			unlock();
		} else {
			update();
		}
	}	private WindowManager mWindowManager;



	/**
	 * Static, so every instance shares these params, and each init() overwrites them.
	 */
	static WindowManager.LayoutParams wmParamsall;
}
