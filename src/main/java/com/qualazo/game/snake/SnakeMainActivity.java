/*
 * Runs a snake game that drills vocabulary. The scrolling text shows the meaning of the target
 * word, and the board shows three candidate words. A pooled task started in onCreate loads the
 * learn list, and the first getNextWord waits on that task. After that, getNextWord picks each
 * target from the learn list, replays missed words in bursts, and draws two distractors from a
 * helper pool. Handler messages 2, 3 and 4 handle a right eat, a wrong eat and a crash, giving
 * sound, speech and vibration feedback and writing results to the word database on the pool. The
 * board is built on the first window-focus callback, and run state lives in the start buttons'
 * tags (0 stopped, 1 running) plus shibai.
 */
package com.qualazo.game.snake;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qualazo.DB_WR_Util.Word;
import com.qualazo.DB_WR_Util.WordDao;
import com.qualazo.my_views.ExitDialog;
import com.qualazo.my_views.GameSetDialog;
import com.qualazo.my_views.MyMarqueeTextView;
import com.qualazo.my_views.RockerView;
import com.qualazo.my_views.ShadeView;
import com.qualazo.once.RSplashActivity;
import com.qualazo.once.tw.R;
import com.qualazo.service.InnerService;
import com.qualazo.service.MusicServer;
import com.qualazo.service.StartLockService;
import com.qualazo.tool.GetPicLearnList;
import com.qualazo.tool.GetPlanInfo;
import com.qualazo.tool.OpenAssestsMp3;
import com.qualazo.tool.SharedPreferencesUtils;
import com.qualazo.tool.TimeMachine;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class SnakeMainActivity extends Activity implements View.OnClickListener {
	/**
	 * Filled by the loader task in onCreate and null until it returns; getNextWord consumes it
	 * from the front. Like the other lists it is static, so it outlives an instance within the
	 * process, which is why finish clears them.
	 */
	static List<Word> LearnWordList;// 学习用list
	/**
	 * Distractor pool; getNextWord pads it to three entries or more and rotates the words it draws
	 * to its end, so its size stays fixed after setup.
	 */
	static List<Word> LearnWordListbak = new ArrayList<Word>();// 辅助用list
	/**
	 * One entry is queued per wrong eat, so a word missed twice is queued twice; getNextWord
	 * replays the queue when loopmark reaches 0.
	 */
	static List<Word> ErrorWordList = new ArrayList<Word>();// 错误单词list
	static List<Word> RightWordList = new ArrayList<Word>();// 正确单词list
	/**
	 * Always rebuilt as three words, with the target at index 0, 1 or 2.
	 */
	static List<Word> SnakeWordList = new ArrayList<Word>();// 蛇身单词list
	private Intent musicintent;
	static WordDao wdall;
	/**
	 * Handler cases 2 and 3 record answers against this word's id; finish sets it to null.
	 */
	static Word nowword = new Word();// 当前单词
	static MyMarqueeTextView snake_text;// 游动区
	LinearLayout btn_view, nobtn_view;
	RelativeLayout snake_frame_view;
	static TextView left_btn;
	static TextView right_btn;
	static TextView top_btn;
	static TextView bottom_btn;
	static TextView start_btn, start_text;
	static TextView menu_btn;
	static TextView menu_nobtn;

	static TextView start_nobtn;
	ImageView imsanke;
	ImageView image_nobtn;
	static TextView info_nobtn;
	/**
	 * t is the screen width less a margin of width/23 on each side, and f = t / 21, so the board
	 * is 21 cells wide.
	 */
	float screenHeight, screenWidth, f;// f为一格尺寸
	float t;// t为面板宽度
	static SnakePanelView mSnakePanelView;
	String todaydata, level;
	int allisok;
	ExecutorService cachedThreadPool;
	Future<?> wordsLoaded;// the task that reads LearnWordList
	static String[] s = new String[2];
	/**
	 * Learn-list words still to serve before misses replay. The first queued miss sets it to 6–9,
	 * it counts down only while misses are pending, and 0 switches getNextWord to replay mode.
	 */
	static int loopmark = 1;
	/**
	 * Recomputed on every replay-mode call, so its decrement in getNextWord does not carry over.
	 */
	static int loopwordnums;
	/**
	 * Rounds left. Each refill of an empty learn list from answered words lowers it by one; 2 and
	 * 1 swap the badge image, and 0 opens the finished-section dialog. Declining that dialog sets
	 * it back to 3, and finish sets it to 4.
	 */
	static int endpiont = 3;
	/**
	 * Time of the last accepted rocker direction, used for the 100 ms throttle.
	 */
	long lastTime;
	/**
	 * One stream only, so a new play replaces whatever is sounding.
	 */
	static SoundPool soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
	/**
	 * Stream id of the last play, -1 before any; stopped before each new answer sound.
	 */
	static int music = -1;
	static int answerSound = 0;// the sample of the last answer, unloaded at the next
	SharedPreferences.Editor editor;
	static SharedPreferencesUtils appconfig;
	RockerView rockerView;
	static TextToSpeech mTextToSpeech;
	/**
	 * Swipe start (x1, y1) and end (x2, y2) on the board.
	 */
	int x1, y1, x2, y2;
	GameSetDialog gamesetdialog;
	ExitDialog exitdialog;
	SharedPreferences sharedPreferences_picset;
	Vibrator vibrator;
	String now = "   now\u2103";
	/**
	 * Copy of whichstate; -1 sends wrong answers to getDAO().export_right instead of the error
	 * counters.
	 */
	int rightL = 0;
	private static long StartTime;// 游戏开始时间
	/**
	 * 0 until the board is built, so onWindowFocusChanged builds it once.
	 */
	int needadd = 0;
	int whichstate;
	int whichwhich = 0;// -1为复习
	int fristplay = 0;
	/**
	 * Gates the word-loading task and the database writes; if false, wordsLoaded stays null.
	 */
	boolean neadthread = true;
	int firstread = 0;
	int shibai = 0;// 是否失败过
	int learnnum = 0;// 已完成的学习单词数
	int learnnumbak = 0;// 共学完的学习单词数
	int hasreadnum = -1;// 开始做初始化的必须为-1，这样第一次就为0了。故，最大值为learnnum
	/**
	 * 1 means on; read from the "thsre" preferences and changed by the settings dialog.
	 */
	int needmusic = 1, needvoice = 1, needtouch = 1;

	/**
	 * Every game event runs here on the main thread: 0 closes, 1 sets up a fresh board, 2 is a
	 * right eat, 3 is a wrong eat whose obj is {hit id, hit English}, and 4 is a crash.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				finish();
				break;
			case 1:// 游戏开始
				// Holds the board's monitor while the next word and the board's list change
				// together.
				synchronized (mSnakePanelView) {
				getNextWord();
				showlevel();
				snake_text.setText(nowword.getmean());
				mSnakePanelView.SetSnakeWordList(SnakeWordList, nowword.getId());
				}
				break;
			case 2:// 回答正确，开始下一流程
				// Stops the looping vibration left by an earlier wrong eat.
				vibrator.cancel();
				if (music != -1) {
					soundPool.stop(music);
				}
				// Loading is asynchronous, so the sound plays from the load-complete callback
				// rather than right after load. The previous answer sample is freed first, and the
				// new listener replaces the old one and plays the captured id.
				final int soundID = soundPool.load(getApplicationContext(),
						R.raw.zfb, 1);
				soundPool.unload(answerSound);
				answerSound = soundID;
				soundPool
						.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
							@Override
							public void onLoadComplete(SoundPool soundPool,
									int sampleId, int status) {
								music = soundPool.play(soundID, (float) 0.1,
										(float) 0.1, 0, 0, 1.0f);
							}

						});
				// Speaks the word's English through OpenAssestsMp3, which is given the TTS engine.
				if (needvoice == 1 && nowword.getEnglish().toString() != null) {
					OpenAssestsMp3.openAssestsMp3(getApplicationContext(),
							nowword.getEnglish().toString(), mTextToSpeech);
				}
				RightWordList.add(nowword);
				
				// The id is copied now because getNextWord below replaces nowword before the
				// pooled task runs.
				final String idrt = nowword.getId() + "";
				if (neadthread) {
					cachedThreadPool.execute(new Runnable() {
						@Override
						public void run() {
							// Marks the word right and as chosen for todaydata, off the main
							// thread.
							new GetPlanInfo(getApplicationContext()).getOldDAO()
									.update_right_time(idrt);
							new GetPlanInfo(getApplicationContext()).getOldDAO()
							.update_is_choiced(todaydata, idrt);
						}
					});
				}
				// Unlike a miss, a right eat moves on to a new target and a new board list.
				synchronized (mSnakePanelView) {
				getNextWord();
				snake_text.setText(nowword.getmean());
				showlevel();
				mSnakePanelView.SetSnakeWordList(SnakeWordList, nowword.getId());
				}
				break;
			case 3:// 回答错误
					// 播放声音
				vibrator.vibrate(new long[] { 200, 50, 200 }, 0); // 0为循环
				if (music != -1)
					soundPool.stop(music);
				final int soundID2 = soundPool.load(getApplicationContext(),
						R.raw.eaterror, 1);
				soundPool.unload(answerSound);
				answerSound = soundID2;
				soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
					@Override
					public void onLoadComplete(SoundPool soundPool,
							int sampleId, int status) {
						music = soundPool.play(soundID2, (float) 0.4,
								(float) 0.4, 0, 0, 1.0f);
					}
				});
				// The first miss in an empty queue arms the replay countdown: 6–9 more learn-list
				// words, then the misses come back.
				if (ErrorWordList.size() == 0)
					loopmark = new Random().nextInt(4) + 6;
				// obj[1] is the English of the word actually eaten, spoken so the player hears
				// what they hit.
				String[] obj = (String[]) msg.obj;
				final String collid = obj[0];// 其实就是id
				String s1 = obj[1];
				if (needvoice == 1 && s1.toString() != null) {
					OpenAssestsMp3.openAssestsMp3(getApplicationContext(),
							s1.toString(), mTextToSpeech);
				}
				// No new word is fetched here, so the same meaning stays up until the right word
				// is eaten.
				ErrorWordList.add(nowword);
				final String idts = nowword.getId() + "";
				if (neadthread) {
					cachedThreadPool.execute(new Runnable() {
						@Override
						public void run() {
							// In review (rightL == -1) both the target and the eaten word go to
							// export_right for todaydata; otherwise both get an error count. Both
							// are marked chosen either way.
							if (rightL != -1) {
								new GetPlanInfo(getApplicationContext())
										.getOldDAO().update_error_time(idts);
								new GetPlanInfo(getApplicationContext())
										.getOldDAO().update_error_time(collid
												+ "");
							} else {
								new GetPlanInfo(getApplicationContext())
										.getDAO().export_right(idts, todaydata);
								new GetPlanInfo(getApplicationContext())
										.getDAO().export_right(collid + "",
												todaydata);
							}
							new GetPlanInfo(getApplicationContext()).getOldDAO()
									.update_is_choiced(todaydata, idts);
							new GetPlanInfo(getApplicationContext()).getOldDAO()
									.update_is_choiced(todaydata, collid + "");
						}
					});
				}
				break;
			case 4:// 碰撞
				// Repeat -1 plays the pattern once.
				vibrator.vibrate(new long[] { 200, 50, 200 }, -1);
				showexitinfo(3);
				shibai = 1;
				// Resets both start buttons to the stopped state. Because shibai is 1, the next
				// start fetches a new word and restarts the board.
				start_btn.setText("\u24c8");
				start_btn.setTextColor(Color.parseColor("#cc0000"));
				start_text.setText("START");
				start_btn.setTag(0);
				start_nobtn.setText("\u24c8");
				start_nobtn.setTextColor(Color.parseColor("#cc0000"));
				start_nobtn.setTag(0);
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the whole process after destroy, which drops every static field and the sound pool
		// with it.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * The mode message from whichwhich is set first, then type 1, 2 or 3 overrides it; type 0
	 * keeps the mode message. Unless TimeMachine.ischanged is true, it broadcasts
	 * android.intent.F5 before showing.
	 */
	public void showexitinfo(int type) {
		if (!new TimeMachine().ischanged(this)) {
			sendBroadcast(new Intent("android.intent.F5"));
		}
		if (whichwhich == -1) {
			exitdialog.SetMessage("是否退出当前复习?");
		}
		if (whichwhich == 0) {
			exitdialog.SetMessage("是否退出当前记忆?");
		}
		if (whichwhich == 1) {
			exitdialog.SetMessage("是否退出当前学习?");
		}
		if (type == 1) {
			exitdialog.SetMessage("已超出最佳记忆时间，\n是否休息?");
		}
		if (type == 2) {
			exitdialog.SetMessage("已完成当前小节学习，\n是否退出?");
		}
		if (type == 3) {
			exitdialog.SetMessage("游戏结束，是否退出?");
		}
		exitdialog.showAtLocation(snake_text, Gravity.CENTER, 0, 0);
	}

	/**
	 * Picks the next target into nowword, builds SnakeWordList and updates the progress counters
	 * that showlevel prints. It is called on the main thread from handler cases 1 and 2, and calls
	 * itself to skip a repeated meaning.
	 */
	public void getNextWord() {
		Word wd0 = new Word();
		Word wd1 = new Word();
		Word wd2 = new Word();
		// 第一次先获取学习的单词列表功能。
		if (firstread == 0) {
			try {
				wordsLoaded.get();// a start before the list is read waits for it
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (LearnWordList != null) {
				learnnum = LearnWordList.size();
				learnnumbak = LearnWordList.size();
				// 如果单词量等于1，2，则追加
				if (LearnWordList.size() < 3 && LearnWordList.size() > 0) {
					if (LearnWordList.size() == 2) {
						LearnWordListbak.add(LearnWordList.get(0));
						LearnWordListbak.add(LearnWordList.get(1));
						LearnWordListbak.add(LearnWordList.get(1));
					}
					if (LearnWordList.size() == 1) {
						LearnWordListbak.add(LearnWordList.get(0));
						LearnWordListbak.add(LearnWordList.get(0));
						LearnWordListbak.add(LearnWordList.get(0));
					}
				} else {
					LearnWordListbak.addAll(LearnWordList);
				}
				firstread = 1;
			}
		}
		// There are three cases. If the learn list has words, it serves from the list or replays
		// misses. If the list is empty but answers exist, a new round starts. If nothing is left
		// at all, wd0 stays a blank Word.
		if (LearnWordList.size() > 0) {
			// Example: loopmark 7 with misses pending serves seven learn-list words, counting down
			// to 0, and the call after that switches to replay.
			if (loopmark != 0) {
				wd0 = LearnWordList.get(0);
				LearnWordList.remove(0);
				// 当前阶段读多少个
				if (hasreadnum < learnnum)
					hasreadnum++;
				if (ErrorWordList.size() > 0)
					loopmark--;
			} else {
				// loopmark stays 0 during replay, so each call takes the next miss. With misses
				// [a, b] the calls give a, then b. The call after that finds none, serves the
				// learn-list head without removing it and re-arms loopmark to 6–9, so the
				// following call removes that same head.
				if (ErrorWordList.size() < 4) {
					loopwordnums = ErrorWordList.size();
				} else
					loopwordnums = new Random().nextInt(3) + 2;
				if (loopwordnums != 0) {
					wd0 = ErrorWordList.get(0);
					ErrorWordList.remove(0);
					loopwordnums--;
				} else {
					wd0 = LearnWordList.get(0);// 取LearnWordList的第一个
					loopmark = new Random().nextInt(4) + 6;
				}
			}
		} else if (ErrorWordList.size() != 0 || RightWordList.size() != 0) {
				// 将两个构成的数组进行合并到LearnWordList。
				RightWordList.addAll(ErrorWordList);
				LearnWordList.addAll(RightWordList);
				ErrorWordList.clear();
				RightWordList.clear();
				 wd0 = LearnWordList.get(0);
				 LearnWordList.remove(0);
				 endpiont--;
				 // Pulses the badge between 100% and 110% scale, 15 passes of 999 ms each (1 plus
				 // 14 reversed repeats), and plays the level-up sound once it loads.
				 AnimationSet set = new AnimationSet(true);  
				    //ScaleAnimation(float fromX, float toX, float fromY, float toY, int pivotXType, float pivotXValue, int pivotYType, float pivotYValue)  
				    ScaleAnimation animation=new ScaleAnimation(  
				       (float) 1.0,  
				       (float) 1.1,  
				       (float) 1.0,  
				       (float) 1.1,  
				       Animation.RELATIVE_TO_SELF,  
				       0.5f,  
				       Animation.RELATIVE_TO_SELF,  
				       0.5f);  
				    animation.setRepeatCount(14);  
				    animation.setRepeatMode(Animation.REVERSE);  
				    animation.setDuration(999);  
				    set.addAnimation(animation);    
				    image_nobtn.startAnimation(set);
				    set.setAnimationListener(new Animation.AnimationListener() {  
				  
				        @Override  
				        public void onAnimationStart(Animation arg0) {  
				        	final int soundIDleveup = soundPool.load(getApplicationContext(),
				    				R.raw.levelup, 1);
				        	soundPool
				    				.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
				    					@Override
				    					public void onLoadComplete(SoundPool soundPool,
				    							int sampleId, int status) {
				    						music = soundPool.play(soundIDleveup, (float) 1,
				    								(float) 1, 0, 0, 1.0f);
				    					}
				    				});
				        }  
				  
				        @Override  
				        public void onAnimationRepeat(Animation arg0) {  
				        }  
				  
				        @Override  
				        public void onAnimationEnd(Animation arg0) {  
				        }  
				    });  
					 // Example: learnnum 10 and learnnumbak 10 give hasreadnum = 10 and learnnum =
					 // 10 + 10 = 20. The post-increment is overwritten, so round two starts at
					 // 10/20.
					 hasreadnum = learnnum++;
					 learnnum = hasreadnum + learnnumbak;
					 // endpiont starts at 3, so successive rounds show the star, then the crown,
					 // then the exit dialog.
					 if(endpiont==2)
						 image_nobtn.setBackgroundResource(R.drawable.xingxing);
					 if(endpiont==1)
						 image_nobtn.setBackgroundResource(R.drawable.wangguan);
					 if (endpiont == 0)
						showexitinfo(2);
		}
		// 以上已获取到正确的单词对象，下面对snake单词赋值。
		if (LearnWordListbak.size() > 2) {
			// 找不到当前单词时移除第一个
			int removeIndex = 0;
			// The target leaves the pool first so it can't be drawn as its own distractor; if its
			// id is absent, index 0 is removed instead.
			for (int i = 0; i < LearnWordListbak.size(); i++) {
				if (LearnWordListbak.get(i).getId() == wd0.getId()) {
					removeIndex = i;
					break;
				}
			}
			LearnWordListbak.remove(removeIndex);
			// wd1 is drawn and removed, while wd2 is drawn from the rest and stays, so they come
			// from different slots (padded duplicates can still make them the same word). Adding
			// wd0 and wd1 back keeps the pool size unchanged.
			int pickIndex = new Random().nextInt(LearnWordListbak.size());
			wd1 = LearnWordListbak.get(pickIndex);
			LearnWordListbak.remove(pickIndex);
			wd2 = LearnWordListbak.get(new Random()
					.nextInt(LearnWordListbak.size()));
			LearnWordListbak.add(wd0);// 每依次累加。
			LearnWordListbak.add(wd1);// 每依次累加。
			// LearnWordListbak量始终保持3以上
			SnakeWordList.clear();
			// Each of the three arrangements puts the target at a different index: 0, 1 or 2.
			int randomwhich = new Random().nextInt(3);
			if (randomwhich == 0) {
				SnakeWordList.add(wd0);
				SnakeWordList.add(wd1);
				SnakeWordList.add(wd2);
			}
			if (randomwhich == 1) {
				SnakeWordList.add(wd1);
				SnakeWordList.add(wd0);
				SnakeWordList.add(wd2);
			}
			if (randomwhich == 2) {
				SnakeWordList.add(wd2);
				SnakeWordList.add(wd1);
				SnakeWordList.add(wd0);
			}
			nowword = wd0;
			// While running, a target whose meaning equals the text still on screen is skipped by
			// recursing; callers set the new text only after this returns. The decrement cancels
			// the nested call's increment, except at the cap where the nested call adds nothing.
			// Skipping stops once one learn-list word remains.
			if (start_btn.getTag().equals(1) || start_nobtn.getTag().equals(1)) {
				while (nowword.getmean().equals(snake_text.getText().toString())) {
					if (LearnWordList.size() > 1) {
						if (hasreadnum != learnnum)
							hasreadnum = hasreadnum - 1;
						getNextWord();
					} else
						break;
				}
			}
		}
	}

	public void showlevel() {
		// Example: 4 words served of 12 reads " [ 4/12 ]".
		info_nobtn.setText(" [ " + hasreadnum + "/" + learnnum + " ]");
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.snake_main);
		// 获取sharedPreferences对象
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			sharedPreferences_picset = getSharedPreferences("thsre",
					Context.MODE_MULTI_PROCESS);
		} else {
			sharedPreferences_picset = getSharedPreferences("thsre",
					Context.MODE_MULTI_PROCESS);
		}
		SharedPreferencesUtils.put(this, "frist_start", 9 );// 是否首启动
		
		editor = sharedPreferences_picset.edit();
		needmusic = sharedPreferences_picset.getInt("needmusic", 1);
		needvoice = sharedPreferences_picset.getInt("needvoice", 1);
		needtouch = sharedPreferences_picset.getInt("needtouch", 1);
		fristplay = sharedPreferences_picset.getInt("fristplay", 0);
		musicintent = new Intent(this, MusicServer.class);
		StartTime = System.currentTimeMillis();
		// 初始化单词
		Intent intent = getIntent();
		now = intent.getStringExtra("now");
		if (now == null)
			now = "   now\u2103";
		whichstate = intent.getIntExtra("whichstate", 0);
		allisok = intent.getIntExtra("all_is_ok", 0);
		todaydata = intent.getStringExtra("todaydata");
		level = intent.getStringExtra("level");
		// whichwhich picks the exit-dialog wording and rightL picks the database path for misses.
		rightL = whichwhich = whichstate;
		// Initialisation is asynchronous. English is set in the callback, and a toast shows when
		// neither the language nor a country variant is available.
		mTextToSpeech = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
			@Override
			public void onInit(int status) {
				if (status == TextToSpeech.SUCCESS) {
					int result = mTextToSpeech.setLanguage(Locale.ENGLISH);
					if (result != TextToSpeech.LANG_COUNTRY_AVAILABLE
							&& result != TextToSpeech.LANG_AVAILABLE) {
						Toast.makeText(SnakeMainActivity.this, "不支持当前语言",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		cachedThreadPool = Executors.newCachedThreadPool();
		if (neadthread) {
			// The future is kept so the first getNextWord can block on it; LearnWordList is
			// assigned only when loading returns.
			wordsLoaded = cachedThreadPool.submit(new Runnable() {
				@Override
				public void run() {
					// 对外展示的now。
					if (now == null)
						now = "   now\u2103";
					LearnWordList = new GetPicLearnList(SnakeMainActivity.this)
							.getlearnlist(now, whichstate, allisok);
				}
			});
		}
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		snake_text = (MyMarqueeTextView) findViewById(R.id.snake_text);
		btn_view = (LinearLayout) findViewById(R.id.btn_view);
		nobtn_view = (LinearLayout) findViewById(R.id.nobtn_view);
		snake_frame_view = (RelativeLayout) findViewById(R.id.snake_frame_view);
		left_btn = (TextView) findViewById(R.id.left_btn);
		right_btn = (TextView) findViewById(R.id.right_btn);
		top_btn = (TextView) findViewById(R.id.top_btn);
		bottom_btn = (TextView) findViewById(R.id.bottom_btn);
		start_btn = (TextView) findViewById(R.id.start_btn);
		start_text = (TextView) findViewById(R.id.start_text);
		menu_btn = (TextView) findViewById(R.id.menu_btn);
		menu_nobtn = (TextView) findViewById(R.id.menu_nobtn);

		start_nobtn = (TextView) findViewById(R.id.start_nobtn);
		imsanke = (ImageView) findViewById(R.id.imsnake_pic);
		rockerView = (RockerView) findViewById(R.id.rockerView);
		info_nobtn = (TextView) findViewById(R.id.info_nobtn);
		image_nobtn = (ImageView) findViewById(R.id.image_nobtn);
		image_nobtn.setBackgroundResource(R.drawable.jinbi);
		// On the first play the help image is shown and the flag is committed, so later plays skip
		// it.
		if (fristplay == 0) {
			imsanke.setImageResource(R.drawable.snakehelp);
			editor.putInt("fristplay", 1).commit();
		}
		// Label priority: a review task with the default "now", then the "now" text if needsnake
		// is 0, else the level.
		if (allisok == 1 && now.equals("   now\u2103")) {
			info_nobtn.setText("复习任务");
		} else {
			if (sharedPreferences_picset.getInt("needsnake", 1) == 0) {
				info_nobtn.setText(now);
			} else {
				info_nobtn.setText(level);
			}
		}
		// Shows the touch bar or the button bar; the board's layout in onWindowFocusChanged
		// anchors to whichever bar is chosen here.
		if (needtouch == 1) {
			btn_view.setVisibility(View.GONE);
			nobtn_view.setVisibility(View.VISIBLE);
		} else {
			btn_view.setVisibility(View.VISIBLE);
			nobtn_view.setVisibility(View.GONE);
		}
		if (rockerView != null) {
			// 设置回调模式为状态改变
			rockerView.setCallBackMode(RockerView.CallBackMode.CALL_BACK_MODE_STATE_CHANGE);
			rockerView.setOnShakeListener(RockerView.DirectionMode.DIRECTION_8,
					new RockerView.OnShakeListener() {
						@Override
						public void onStart() {
						}

						@Override
						public void direction(RockerView.Direction direction) {
							long currentTime = System.currentTimeMillis();
							// Directions within 100 ms of the last accepted one are dropped. Codes
							// are 1 left, 2 up, 3 right, 4 down, the same as for buttons and
							// swipes.
							if (currentTime > lastTime + 100) {
								switch (direction) {
								case DIRECTION_LEFT:
									mSnakePanelView.setSnakeDirection(1);
									break;
								case DIRECTION_RIGHT:
									mSnakePanelView.setSnakeDirection(3);
									break;
								case DIRECTION_UP:
									mSnakePanelView.setSnakeDirection(2);
									break;
								case DIRECTION_DOWN:
									mSnakePanelView.setSnakeDirection(4);
									break;
								default:
									break;
								}
								lastTime = currentTime;
							}
						}

						@Override
						public void onFinish() {
						}
					});
		}
		// 计算面板尺寸
		DisplayMetrics displayMetrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		screenWidth = displayMetrics.widthPixels;
		screenHeight = displayMetrics.heightPixels;
		// Example: width 1080 gives t = 1080 − 2·(1080/23) ≈ 986.1 and f ≈ 46.96.
		t = screenWidth - screenWidth / 23 * 2;
		f = t / 21;

		left_btn.setOnClickListener(this);
		right_btn.setOnClickListener(this);
		top_btn.setOnClickListener(this);
		bottom_btn.setOnClickListener(this);
		start_btn.setOnClickListener(this);
		menu_btn.setOnClickListener(this);
		start_nobtn.setOnClickListener(this);
		menu_nobtn.setOnClickListener(this);
		// Tag 0 means stopped. Tags are compared with equals against boxed ints, so they must stay
		// Integers.
		start_btn.setTag(0);
		menu_btn.setTag(0);
		start_nobtn.setTag(0);
		menu_nobtn.setTag(0);

		// 各种对话框
		gamesetdialog = new GameSetDialog(this, (int) screenWidth,
				(int) (screenHeight * 11 / 20),
				new GameSetDialog.PriorityListener() {
					@Override
					public void refreshPriorityUI(int flag) {
						// Even flags turn a setting off and odd flags turn it on. Only turning
						// music off acts at once, by stopping the service; the others take effect
						// where the field is next read.
						switch (flag) {
						case 0:// no music
							needmusic = 0;
							stopService(musicintent);
							break;
						case 1:// yes music
							needmusic = 1;
							break;
						case 2:// no voice
							needvoice = 0;
							break;
						case 3:// yes voice
							needvoice = 1;
							break;
						case 4:// no touch
							needtouch = 0;
							break;
						case 5:// yes touch
							needtouch = 1;
							break;
						}
					}
				});

		exitdialog = new ExitDialog(this, (int) screenWidth,
				(int) (screenHeight * 11 / 20),
				new ExitDialog.PriorityListener() {
					@Override
					public void refreshPriorityUI(int flag) {
						// Flag 1 confirms exit: first to the splash screen if TimeMachine reports
						// a change, then close. Staying after a finished section resets endpiont
						// to 3 for three more rounds.
						if (flag == 1) {
							if (new TimeMachine()
									.ischanged(getApplicationContext())) {
								Intent intent = new Intent(
										getApplicationContext(),
										RSplashActivity.class);
								startActivity(intent);
							}
							SnakeMainActivity.this.finish();
						} else {
							if (endpiont == 0) {
								endpiont = 3;
							}
						}
					}
				});
		exitdialog.setShowAlpha(0.5F);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// HOME and BACK are consumed, with BACK opening the exit dialog; CALL, STAR and SYM are
		// reported as unhandled.
		case KeyEvent.KEYCODE_HOME:
			return true;
		case KeyEvent.KEYCODE_BACK:
			showexitinfo(0);
			return true;
		case KeyEvent.KEYCODE_CALL:
		case KeyEvent.KEYCODE_STAR:
		case KeyEvent.KEYCODE_SYM:
			return false;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Both lock services are stopped on every focus change and started again only when is_lock
		// is 1.
		Intent startintent = new Intent(this, StartLockService.class);
		startintent.setAction("android.intent.action.BOOT_COMPLETED");
		Intent innerintent = new Intent(this, InnerService.class);
		stopService(startintent);
		stopService(innerintent);
		int islock = (Integer) SharedPreferencesUtils.get(this,
				"is_lock", 0);
		if (islock == 1) {
			startService(startintent);
			startService(innerintent);
		}
		// Built on the first focus callback, once the bars have been laid out and have heights.
		if (needadd == 0) {
			// 根据面板高度算出格子个数，余下的高度加在底部
			float f0 = (int) (((float) (screenHeight - snake_text.getHeight()
					- btn_view.getHeight() - nobtn_view.getHeight())));
			// Example: f0 = 1500 and f ≈ 46.96 give 31 whole rows, of which 30 are used; f3 = 1500
			// − 30·46.96 ≈ 91 px of leftover height goes to the board.
			int f3 = (int) (f0 - ((int) (f0 / f) - 1) * (t / 21));
			mSnakePanelView = new SnakePanelView(this, (int) (t / f),
					(int) (f0 / f) - 1, (int) (t / 21), handler, f3);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.CENTER_IN_PARENT);
			mSnakePanelView.setLayoutParams(lp);
			mSnakePanelView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Returning true on DOWN keeps the gesture so UP arrives. On UP the larger
					// axis wins, and a move of 80 px or less on it does nothing.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						x1 = (int) event.getX();
						y1 = (int) event.getY();
						return true;
					}
					if (event.getAction() == MotionEvent.ACTION_UP) {
						x2 = (int) event.getX();
						y2 = (int) event.getY();
						if (Math.abs(x2 - x1) > Math.abs(y2 - y1)) {
							if (x1 - x2 > 80)
								mSnakePanelView.setSnakeDirection(1);
							if (x2 - x1 > 80)
								mSnakePanelView.setSnakeDirection(3);
						} else {
							if (y1 - y2 > 80)
								mSnakePanelView.setSnakeDirection(2);
							if (y2 - y1 > 80)
								mSnakePanelView.setSnakeDirection(4);
						}
						return true;
					}
					return false;
				}
			});
			RelativeLayout.LayoutParams padlp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			padlp.addRule(RelativeLayout.BELOW, R.id.snake_text);
			if (needtouch == 1) {
				padlp.addRule(RelativeLayout.ABOVE, R.id.nobtn_view);
			} else
				padlp.addRule(RelativeLayout.ABOVE, R.id.btn_view);
			snake_frame_view.setLayoutParams(padlp);
			snake_frame_view.addView(mSnakePanelView);
			// Removing and re-adding the help image puts it above the board, and the ShadeView is
			// added on top of both.
			snake_frame_view.removeView(imsanke);
			snake_frame_view.addView(imsanke);
			snake_frame_view.addView(new ShadeView(this, mSnakePanelView));
			imsanke.setVisibility(View.VISIBLE);
			imsanke.setAlpha((float) 0.75);
			if (start_btn.getVisibility() == View.VISIBLE) {
				startwordflash(start_btn);
			}
			if (start_nobtn.getVisibility() == View.VISIBLE) {
				startwordflash(start_nobtn);
			}
			needadd = 1;
		}
		// Losing focus pauses the board and music. Regaining it resumes only a game that was
		// started and has not crashed.
		if (!hasFocus) {
			if (needmusic == 1)
				stopService(musicintent);
			mSnakePanelView.SetGameStart(false);
		} else {
			if (start_btn.getTag().equals(1) && shibai == 0) {
				if (needmusic == 1)
					startService(musicintent);
				mSnakePanelView.SetGameStart(true);
			}
			if (start_nobtn.getTag().equals(1) && shibai == 0) {
				if (needmusic == 1)
					startService(musicintent);
				mSnakePanelView.SetGameStart(true);
			}
		}
	}

	@Override
	public void finish() {
		// The learn list can still be null if loading never completed.
		if (LearnWordList != null)
			LearnWordList.clear();
		LearnWordListbak.clear();
		ErrorWordList.clear();
		RightWordList.clear();
		loopmark = 0;
		loopwordnums = 0;
		endpiont = 4;
		nowword = null;
		vibrator.cancel();
		if (needmusic == 1)
			stopService(musicintent);
		super.finish();
	}

	/**
	 * Endless pulse from 70% to 110% scale about the centre, 700 ms each way; starting the game
	 * clears it.
	 */
	public void startwordflash(View btn) {
		// 开始闪动
		AnimationSet set = new AnimationSet(true);
		// ScaleAnimation(float fromX, float toX, float fromY, float toY, int
		// pivotXType, float pivotXValue, int pivotYType,
		// float pivotYValue)
		ScaleAnimation animation = new ScaleAnimation((float) 0.7, (float) 1.1,
				(float) 0.7, (float) 1.1, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setRepeatCount(-1);
		animation.setRepeatMode(Animation.REVERSE);
		animation.setDuration(700);
		set.addAnimation(animation);
		btn.startAnimation(set);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			// Pattern: wait 200 ms, vibrate 50 ms, then 300 ms off, played once.
			vibrator.vibrate(new long[] { 200, 50, 300 }, -1);
			mSnakePanelView.setSnakeDirection(1);
			break;
		case R.id.right_btn:
			vibrator.vibrate(new long[] { 200, 50, 300 }, -1);
			mSnakePanelView.setSnakeDirection(3);
			break;
		case R.id.top_btn:
			vibrator.vibrate(new long[] { 200, 50, 300 }, -1);
			mSnakePanelView.setSnakeDirection(2);
			break;
		case R.id.bottom_btn:
			vibrator.vibrate(new long[] { 200, 50, 300 }, -1);
			mSnakePanelView.setSnakeDirection(4);
			break;
		case R.id.start_btn:
			// Tag 0 starts or resumes. A crash or an empty board needs a fresh word list;
			// otherwise the paused game continues.
			if (v.getTag().equals(0)) {
				image_nobtn.setVisibility(View.VISIBLE);
				start_btn.setText("\u24c5");
				start_btn.clearAnimation();
				start_btn.setTextColor(Color.parseColor("#bebebe"));
				start_text.setText("PAUSE");
				if (needmusic == 1)
					startService(musicintent);
				// 如果之前失败了...
				if (shibai == 1 || mSnakePanelView.getmFoodPositionsLength() == 0) {
					snake_frame_view.removeView(imsanke);
					// The decrement offsets the increment made by the getNextWord that message 1
					// triggers.
					if (shibai == 1) {
						hasreadnum -=1;
					}
					// The message is queued, so reStartGame runs first and the handler fills the
					// restarted board afterwards.
					Message msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg);
					mSnakePanelView.reStartGame();
					shibai = 0;
				} else {
					showlevel();
					mSnakePanelView.SetGameStart(true);
				}
				v.setTag(1);
			} else {
				// Pausing hides the badge and restores the mode label set in onCreate.
				image_nobtn.setVisibility(View.GONE);
				if (allisok == 1) {
					info_nobtn.setText("复习任务");
				} else {
					if (sharedPreferences_picset.getInt("needsnake", 1) == 0) {
						info_nobtn.setText(now);
					} else {
						info_nobtn.setText(level);
					}
				}
				start_btn.setText("\u24c8");
				startwordflash(start_btn);
				start_btn.setTextColor(Color.parseColor("#cc0000"));
				if (needmusic == 1)
					stopService(musicintent);
				start_text.setText("START");
				mSnakePanelView.SetGameStart(false);
				v.setTag(0);
			}
			break;
		// 底部
		case R.id.start_nobtn:
			// Same flow as start_btn, but with toasts and without start_text.
			if (v.getTag().equals(0)) {
				Toast.makeText(this, "游戏开始", Toast.LENGTH_SHORT).show();
				image_nobtn.setVisibility(View.VISIBLE);
				start_nobtn.setText("\u24c5");
				start_nobtn.clearAnimation();
				start_nobtn.setTextColor(Color.parseColor("#ffffff"));
				if (needmusic == 1)
					startService(musicintent);
				// 如果之前失败了...
				if (shibai == 1 || mSnakePanelView.getmFoodPositionsLength() == 0) {
					snake_frame_view.removeView(imsanke);
					if (shibai == 1) {
						hasreadnum -=1;
					}
					Message msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg);
					mSnakePanelView.reStartGame();
					shibai = 0;
				} else {
					showlevel();
					mSnakePanelView.SetGameStart(true);
				}
				v.setTag(1);
			} else {
				image_nobtn.setVisibility(View.GONE);
				Toast.makeText(this, "游戏暂停", Toast.LENGTH_SHORT).show();
				if (allisok == 1) {
					info_nobtn.setText("复习任务");
				} else {
					if (sharedPreferences_picset.getInt("needsnake", 1) == 0) {
						info_nobtn.setText(now);
					} else {
						info_nobtn.setText(level);
					}
				}
				start_nobtn.setText("\u24c8");
				startwordflash(start_nobtn);
				start_nobtn.setTextColor(Color.parseColor("#cc0000"));
				if (needmusic == 1)
					stopService(musicintent);
				mSnakePanelView.SetGameStart(false);
				v.setTag(0);
			}
			break;
		// Both menu buttons open the settings dialog centred over the text.
		case R.id.menu_btn:
			gamesetdialog.showAtLocation(snake_text, Gravity.CENTER, 0, 0);
			break;
		case R.id.menu_nobtn:
			gamesetdialog.showAtLocation(snake_text, Gravity.CENTER, 0, 0);
			break;
		}
	}
}
