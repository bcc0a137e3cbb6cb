/*
 * Settings home screen that loads stored flags into five switches and a study-plan label, writes
 * each switch change back to preferences, and starts or stops StartLockService and InnerService to
 * match the stored is_lock flag. Dialogs built with the shared handler post message codes back to
 * refresh the label, show toasts, or turn the lock switch off. Clicks and some messages set the
 * change flag. When change is set, the overridden finish opens CenterActivity or
 * CenterActivityFull, chosen by the needjijian value in the "thsre" preferences.
 */
package com.qualazo.once;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.qualazo.my_views.LastInfoDialog;
import com.qualazo.my_views.ModeSetDialog;
import com.qualazo.my_views.PicSetDialog;
import com.qualazo.my_views.PlanDialog;
import com.qualazo.my_views.ThemeDialog;
import com.qualazo.once.tw.R;
import com.qualazo.service.InnerService;
import com.qualazo.service.StartLockService;
import com.qualazo.tool.AppPrefs;
import com.qualazo.tool.CrashHandler;
import com.qualazo.tool.SharedPreferencesUtils;
import com.qualazo.tool.WriteToSD;
import com.qualazo.yixing.NotchScreenManager;

import java.util.Random;

public class HomeActivity extends Activity{
	/**
	 * Static, so one pool with a single stream is shared by every instance. playingStreamId of -1
	 * and logoSoundId of 0 are the values the touch handler reads as nothing playing and nothing
	 * loaded.
	 */
	static SoundPool soundPool = new SoundPool(1,  AudioManager.STREAM_MUSIC, 0);
	static int playingStreamId = -1;
	static int logoSoundId = 0;
	private BroadcastReceiver broadcastReceiver;
	int screenWidth;
	int screenHeight;
	Switch is_locked;
	Switch is_sounded;
	Switch is_voiced;
	Switch is_shaked;
	Switch is_compatibled;
	
	TextView modeset;
	TextView pic;
	
	TextView t2;
	TextView t6;
	ImageView logo;
	/**
	 * Index into the seven-entry info array for the next logo toast; it cycles 0 to 6.
	 */
	int news;

	Intent startLockIntent;
	Intent intent_bootstart;
	Intent intent_other;

	WriteToSD wr;
	/**
	 * Nonzero makes finish launch a center activity. Click handlers and messages 7 and 11 set it
	 * to 1, and nothing in this class resets it.
	 */
	int change=0;
	int is_lock;
	int is_sound;
	int is_voice;
	int is_quickly_unlock;
	int is_compatible;
	int yourChoice;

	SharedPreferencesUtils appconfig;
	
	ThemeDialog themedialog;
	ModeSetDialog modesetdialog;
	PicSetDialog picsetdialog;
	PlanDialog plandialog;
	LastInfoDialog lastinfodialog;
	
	SharedPreferences sharedPreferences_picset;
	
	private KeyguardManager mKeyguardManager = null;
	private KeyguardManager.KeyguardLock mKeyguardLock = null;
	 
	
	 /**
	  * Receives codes from the dialogs that were given this handler. Unlisted codes are ignored.
	  */
	 private Handler handler = new Handler(){
	        @Override
	        public void handleMessage(Message msg) {
	   
	        	switch (msg.what) {
					
				// Rebuilds the plan label from stored values. For example, datebaseID 2 and
				// plan_words 27 give "[四六级 27个/天]". An unmatched datebaseID leaves only the count
				// part, and an unmatched count leaves the bracket unclosed.
				case 6:
					int planwordexist = (int) SharedPreferencesUtils.get(HomeActivity.this, "plan_words",18);
					int index_exist = (int) SharedPreferencesUtils.get(HomeActivity.this, "datebaseID",1);
					String head = "";
					
					if (index_exist == 4) {
						head = "[中考 ";
					}else if (index_exist == 3) {
						head = "[高考 ";
					}else if (index_exist == 2) {
						head = "[四六级 ";
					}else if (index_exist == 1) {
						head = "[考研 ";
					}
					
					if(planwordexist == 36){
						head += "36个/天]";
					}else if(planwordexist == 27){
						head += "27个/天]";
					}else if(planwordexist == 18){
						head += "18个/天]";
					}
					else if(planwordexist == 9){
						head += "9个/天]";
					}
					t2.setText(head);
					break;
					
				case 7:
					change=1;
					Toast.makeText(HomeActivity.this, "词库已更新", Toast.LENGTH_SHORT).show();
					
					break;
				
				case 8:
					Toast.makeText(HomeActivity.this, "SuperMode has started", Toast.LENGTH_SHORT).show();	
					break;
					
				case 9:
					Toast.makeText(HomeActivity.this, "学霸模式已关闭", Toast.LENGTH_SHORT).show();
					break;
					
				case 10:
					// Only when the switch is currently checked, this fires the is_locked
					// listener's unchecked branch, which also stops both services and toasts. The
					// two puts below repeat its writes either way.
					is_locked.setChecked(false);
					SharedPreferencesUtils.put(HomeActivity.this, "is_lock", 0);
					AppPrefs.putSharedInt(HomeActivity.this, "suo", 0);
					break;
					
				case 11:
					change=1;
					Toast.makeText(HomeActivity.this, "风格已刷新", Toast.LENGTH_SHORT).show();
					break;

				default:
					break;
				}
	        }
	    };
	    private NotchScreenManager notchScreenManager = NotchScreenManager.getInstance();
	    
	    /**
	     * Runs on both gaining and losing focus. It always stops both services, then starts them
	     * again only if the stored is_lock is 1, so each focus change restarts them.
	     */
	    @Override
	    public void onWindowFocusChanged(boolean hasFocus) {
	        super.onWindowFocusChanged(hasFocus);
	        Intent intent=new Intent(this,StartLockService.class);
	        intent.setAction(Intent.ACTION_BOOT_COMPLETED);
	        Intent intent_other=new Intent(this,InnerService.class);
	        stopService(intent);
	        stopService(intent_other);

	        int is_lock=(int) SharedPreferencesUtils.get(HomeActivity.this, "is_lock", 0);
	        if(is_lock==1){
	        	startService(intent);
	            startService(intent_other);
	        }    
	    }
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Goes through the overridden finish below, so a pending change still opens a
				// center activity.
				finish();
			}
		};
		
		// Only MODE_MULTI_PROCESS; the file stays private to the app.
		if (Build.VERSION.SDK_INT >= 24) {
			sharedPreferences_picset = getSharedPreferences("thsre",
					Context.MODE_MULTI_PROCESS);
		} else {
			sharedPreferences_picset = getSharedPreferences("thsre",
					Context.MODE_MULTI_PROCESS);
		}

		// 获取键盘锁，用于禁用系统锁屏
		mKeyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		// This lock is the one disableKeyguard is called on below, both at startup when lock is on
		// and when the switch is turned on.
		mKeyguardLock = mKeyguardManager.newKeyguardLock("");
		
		CrashHandler crashHandler = CrashHandler.getInstance();
		//注册crashHandler 
		crashHandler.init(this);
		
		//获取屏幕的宽和高
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = getWindowManager().getDefaultDisplay().getHeight();

		//实例化那几个弹窗
		themedialog=new ThemeDialog(HomeActivity.this,screenWidth,screenHeight);
		themedialog.setShowAlpha(0.2f);
		
		// Dialogs built with the handler are the ones that can post the message codes handled
		// above.
		modesetdialog=new ModeSetDialog(HomeActivity.this,handler,screenWidth,screenHeight);
		modesetdialog.setShowAlpha(0.2f);
		
		picsetdialog=new PicSetDialog(HomeActivity.this,screenWidth,screenHeight);
		picsetdialog.setShowAlpha(0.2f);
		
		plandialog=new PlanDialog(HomeActivity.this,handler,screenWidth,screenHeight);
		plandialog.setShowAlpha(0.2f);
		
		lastinfodialog=new LastInfoDialog(HomeActivity.this,handler,screenWidth,screenHeight);
		lastinfodialog.setShowAlpha(0.2f);

		
		wr=new WriteToSD();
		// Started after lock mode is turned on with frist_lock already set to 1.
		startLockIntent=new Intent(HomeActivity.this,MainActivity.class);
		
		// Carries the same boot action as the intent built in onWindowFocusChanged, so both paths
		// stop and start the same service.
		intent_bootstart=new Intent(HomeActivity.this,StartLockService.class);
        intent_bootstart.setAction(Intent.ACTION_BOOT_COMPLETED);
        
		intent_other=new Intent(HomeActivity.this,InnerService.class);

		// Must come before the findViewById calls, which return views from this layout.
		setContentView(R.layout.activity_home);
		notchScreenManager.setDisplayInNotch(this);
		
		is_locked=(Switch)findViewById(R.id.switch1);
		is_sounded=(Switch)findViewById(R.id.switch2);
		is_voiced=(Switch)findViewById(R.id.switch3);
		is_shaked=(Switch)findViewById(R.id.switch4);
		is_compatibled=(Switch)findViewById(R.id.switch5);

		t2 = (TextView) findViewById(R.id.textView2);
		t6 = (TextView) findViewById(R.id.textView6);
		

		
		modeset=(TextView)findViewById(R.id.textView_mode2);
		pic=(TextView)findViewById(R.id.textView_pic2);

		
		final String[] info={
				"来和我说说话呀","欢迎联系，支持作者","本应用所有素材来自网络分享","个人作品 请多关照","QQ:10000000","JUST FOR YOU","作者：小明"
		};

		logo = (ImageView) findViewById(R.id.imageView1);
		
		
		Random x = new Random();
		// nextInt(7) yields 0..6, matching the seven entries of info.
		news=x.nextInt(7);
		
		
		logo.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				// On press, the code swaps the image, stops any stream still playing, unloads the
				// previous sample, and starts loading again. Playback starts only in the load
				// callback, once loading finishes. Returning true here is what lets the later
				// ACTION_UP reach this listener.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {   
					logo.setImageResource(R.drawable.logo2);
					if(playingStreamId!=-1){
						soundPool.stop(playingStreamId);
					}
					// The sound is loaded again on each press, the previous one unloaded, and the
					// load listener is replaced each time. It plays the soundID captured from this press.
					if (logoSoundId != 0) {
						soundPool.unload(logoSoundId);
					}
					int soundID = logoSoundId = soundPool.load(v.getContext(), R.raw.zfb, 1);
					
					soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
						
						@Override
						public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
				            // Plays the ID captured from this press, not sampleId, once at full
				            // volume with no loop. The stream ID is kept so the next press can
				            // stop it.
				            playingStreamId  = soundPool.play(soundID, 1, 1, 0, 0, 1);  
						}
					});
					
					return true;
				}
				else if(event.getAction() == MotionEvent.ACTION_UP){
					logo.setImageResource(R.drawable.logo);
					
					Toast.makeText(HomeActivity.this, info[news], Toast.LENGTH_SHORT)
					.show();
					
					// Advances with wraparound. Starting at 5, successive releases show entries 5,
					// 6, 0.
					if(news==6){
						news=0;
					}
					else {
						news++;
					}
				}
				
				return true;
			}                                  
			});

		// Opening the plan or mode dialog marks a change. The theme and picture dialogs do not.
		t2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				change=1;
				plandialog.showAtLocation(arg0, Gravity.CENTER, 0, 0);
			}
		});
		t6.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				themedialog.showAtLocation(arg0, Gravity.CENTER, 0, 0);
			}
		});
		modeset.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				change=1;
				modesetdialog.showAtLocation(arg0, Gravity.CENTER, 0, 0);
			}
		});
		pic.setOnClickListener(new View.OnClickListener() {//图片
			
			@Override
			public void onClick(View arg0) {
				
				picsetdialog.showAtLocation(arg0, Gravity.CENTER, 0, 0);	
			}
		});

		
		
		// Same mapping as message 6. With nothing stored, the defaults 18 and 1 give "[考研 18个/天]".
		int planwordexist = (int) SharedPreferencesUtils.get(HomeActivity.this, "plan_words",18);
		int index_exist = (int) SharedPreferencesUtils.get(HomeActivity.this, "datebaseID",1);
		String head = "";
		
		if (index_exist == 4) {
			head = "[中考 ";
		}else if (index_exist == 3) {
			head = "[高考 ";																																		
		}else if (index_exist == 2) {
			head = "[四六级 ";
		}else if (index_exist == 1) {
			head = "[考研 ";
		}
		
		if(planwordexist == 36){
			head += "36个/天]";
		}else if(planwordexist == 27){
			head += "27个/天]";
		}else if(planwordexist == 18){
			head += "18个/天]";
		}
		else if(planwordexist == 9){
			head += "9个/天]";
		}
		t2.setText(head);
		
		

		// Defaults differ per key. Voice and shake unlock read as on when unset, the rest as off.
		is_lock=(int) SharedPreferencesUtils.get(HomeActivity.this, "is_lock", 0);
		is_sound=(int) SharedPreferencesUtils.get(HomeActivity.this, "is_sound", 0);
		is_voice=(int) SharedPreferencesUtils.get(HomeActivity.this, "is_voice", 1);
		is_quickly_unlock=(int) SharedPreferencesUtils.get(HomeActivity.this, "is_quickly_unlock", 1);
		is_compatible=(int) SharedPreferencesUtils.get(HomeActivity.this, "is_compatible", 0);
		
		// Switches are set before any listener is attached, so restoring state here triggers no
		// writes, toasts or service calls.
		if(is_lock==0){
			is_locked.setChecked(false);
		}
		else{
			// With lock on, the keyguard is disabled and both services are stopped then started,
			// which restarts them if already running.
			is_locked.setChecked(true);
			mKeyguardLock.disableKeyguard();	
			stopService(intent_bootstart);
            stopService(intent_other);
            startService(intent_bootstart);
            startService(intent_other);
		}
		if(is_sound==0){
			is_sounded.setChecked(false);
		}
		else{
			is_sounded.setChecked(true);
		}
		if(is_voice==0){
			is_voiced.setChecked(false);
		}
		else{
			is_voiced.setChecked(true);
		}
		if(is_quickly_unlock==0){
			is_shaked.setChecked(false);
		}
		else{
			is_shaked.setChecked(true);
		}
		
		if(is_compatible==0){
			is_compatibled.setChecked(false);
		}
		else{
			is_compatibled.setChecked(true);
		}

		is_locked.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// The overlay check only opens the settings page when needed; its return value is
				// not used. Before the first-lock flag is 1, only lastinfodialog is shown and
				// nothing is stored or started. Otherwise is_lock and suo are both set to 1, the
				// services restart, and MainActivity opens.
				if(isChecked){
					mKeyguardLock.disableKeyguard();
					checkPermission();
					int isfirst=(int) SharedPreferencesUtils.get(HomeActivity.this, "frist_lock", 0);
					if(isfirst!=1){
						lastinfodialog.showAtLocation(is_locked, Gravity.CENTER, 0, 0);
					}
					else{
						stopService(intent_bootstart);
						stopService(intent_other);
						
						SharedPreferencesUtils.put(HomeActivity.this, "is_lock", 1);
						AppPrefs.putSharedInt(HomeActivity.this, "suo", 1);
							
						startService(intent_bootstart);
			            startService(intent_other);
			            
			            Toast.makeText(HomeActivity.this, "锁屏开启", Toast.LENGTH_SHORT).show();
			            
			            Toast.makeText(HomeActivity.this, "请开启应用浮窗权限", Toast.LENGTH_SHORT)
						.show();
					
						startActivity(startLockIntent);
					}
					
					
				}
				else{
					// Both flags are stored as 0 and the services stop. The keyguard lock obtained
					// above is not re-enabled here.
					SharedPreferencesUtils.put(HomeActivity.this, "is_lock", 0);
					AppPrefs.putSharedInt(HomeActivity.this, "suo", 0);
					//停止后台服务
					stopService(intent_bootstart);
		            stopService(intent_other);
		            Toast.makeText(HomeActivity.this, "重启后生效", Toast.LENGTH_SHORT).show();
				}
				
			}
			
		});
		
		is_sounded.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					SharedPreferencesUtils.put(HomeActivity.this, "is_sound", 1);
					Toast.makeText(HomeActivity.this, "音效开启", Toast.LENGTH_SHORT).show();
				}
				else{
					SharedPreferencesUtils.put(HomeActivity.this, "is_sound", 0);
					Toast.makeText(HomeActivity.this, "音效关闭", Toast.LENGTH_SHORT).show();
				}
				
			}
			
		});
		
		is_voiced.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					SharedPreferencesUtils.put(HomeActivity.this, "is_voice", 1);
					Toast.makeText(HomeActivity.this, "语音开启", Toast.LENGTH_SHORT).show();
				}
				else{
					SharedPreferencesUtils.put(HomeActivity.this, "is_voice", 0);
					Toast.makeText(HomeActivity.this, "语音关闭", Toast.LENGTH_SHORT).show();
				}
				
			}
			
		});
		
		is_shaked.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					SharedPreferencesUtils.put(HomeActivity.this, "is_quickly_unlock", 1);
					Toast.makeText(HomeActivity.this, "摇动解锁开启", Toast.LENGTH_SHORT).show();
				}
				else{
					SharedPreferencesUtils.put(HomeActivity.this, "is_quickly_unlock", 0);
					Toast.makeText(HomeActivity.this, "摇动解锁关闭", Toast.LENGTH_SHORT).show();
				}
				
			}
			
		});
		
		is_compatibled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					// Compatibility mode needs the stored is_lock to be 1. If it is not, the
					// switch is reverted. That revert re-enters this listener's else branch, which
					// stores is_compatible as 0 and shows the "兼容模式关闭" toast as well, with no
					// restart since is_lock is 0.
					int is_lock=(int) SharedPreferencesUtils.get(HomeActivity.this, "is_lock", 0);
					if(is_lock==0){
						Toast.makeText(HomeActivity.this, "请先开启锁屏功能", Toast.LENGTH_SHORT).show();
						is_compatibled.setChecked(false);
					}
					else {
						SharedPreferencesUtils.put(HomeActivity.this, "is_compatible", 1);
						Toast.makeText(HomeActivity.this, "兼容模式开启，在重启后生效", Toast.LENGTH_SHORT).show();
					}
				}
				else{
					SharedPreferencesUtils.put(HomeActivity.this, "is_compatible", 0);
					
					int is_lock=(int) SharedPreferencesUtils.get(HomeActivity.this, "is_lock", 0);
					// Turning compatibility off restarts the services right away when lock is on.
					// Turning it on takes effect after a reboot, per its toast.
					if(is_lock==1){
						stopService(intent_bootstart);
			            stopService(intent_other);
			            startService(intent_bootstart);
			            startService(intent_other);
					}
					
					
					Toast.makeText(HomeActivity.this, "兼容模式关闭", Toast.LENGTH_SHORT).show();
				}
				
			}
			
		});
	}
	
	@Override
	public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("result", "ok");
        // Result code 1 with extra result "ok" is set before super.onBackPressed, which ends the
        // activity through the finish override.
        setResult(1, intent);
        super.onBackPressed();
	}
	
	@Override
	public void finish() {
		// Applies to every finish path, including back press and the broadcast receiver.
		// needjijian 1 selects CenterActivity; any other value, including the default 0, selects
		// CenterActivityFull.
		if(change!=0){
			int needjijian=sharedPreferences_picset.getInt("needjijian", 0);
			if(needjijian==1){
				Intent i2 = new Intent(HomeActivity.this,CenterActivity.class);
				startActivity(i2);
			}
			else{
				Intent i2 = new Intent(HomeActivity.this,CenterActivityFull.class);
				startActivity(i2);
			}
		}
		super.finish();
		
		
		
	}
	
	 /**
	  * Below API 23 this returns true with no check. On later versions it returns true if overlay
	  * drawing is already allowed. Otherwise it opens the overlay settings page for this package
	  * with request code 10 and returns false without waiting for the user.
	  */
	 public boolean checkPermission(){
	  //6.0才用动态权限
	   if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
	   if (!Settings.canDrawOverlays(this)) {
	    //启动Activity让用户授权
		   Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
		     Uri.parse("package:" + getPackageName()));
		   
				   this.startActivityForResult(intent, 10);
				   return false;
			    } 
		   else {
			    return true;
			    }
			   } 
		    else {
				    return true;
				    }
		   }
}
