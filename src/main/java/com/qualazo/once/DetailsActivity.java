/*
 * Shows a swipeable stack of word cards that starts at a word passed in the intent.
 * GetPicLearnList supplies the list for the "now" key and whichstate, and it is rotated so that
 * the tapped word comes first. The background is a blurred copy of the top card's picture. On each
 * swipe the top card is removed, cards whose stored state no longer fits whichstate are dropped,
 * and the stack is refilled from a fresh query once fewer than 9 remain, in windows of 18 tracked
 * by itemnum. On finish, a refresh broadcast is sent if the word count has changed.
 */
package com.qualazo.once;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualazo.DB_WR_Util.Word;
import com.qualazo.card.CardAdapter;
import com.qualazo.card.ImageCardItem;
import com.qualazo.card.StackCardsView;
import com.qualazo.once.tw.R;
import com.qualazo.service.InnerService;
import com.qualazo.service.StartLockService;
import com.qualazo.tool.CrashHandler;
import com.qualazo.tool.FastBlurUtil;
import com.qualazo.tool.GetPicLearnList;
import com.qualazo.tool.GetPlanInfo;
import com.qualazo.tool.SDFileUtils;
import com.qualazo.tool.SharedPreferencesUtils;
import com.qualazo.yixing.NotchScreenManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DetailsActivity extends Activity implements StackCardsView.OnCardSwipedListener {

	static String bbs;
	TextView detailsclose;
	String word;
	GetPlanInfo getplaninfo;
	int position;
	StackCardsView detailscards;
	/**
	 * This list and PicList are static, so they outlive the instance. onCreate appends to PicList,
	 * and onCardDismiss clears and rebuilds both.
	 */
	static List<Word> LearnWordList = new ArrayList<Word>();// 单词列表
	static TextToSpeech mTextToSpeech;
	static DisplayImageOptions options;
	int screenWidth;
	/**
	 * Holds the learn list size when the page opened. finish compares it with a fresh count.
	 */
	int ischange;
	int allisok;
	int screenHeight;
	int whichstate;
	/**
	 * Holds the index in PicList where the next 18-card window starts once there are more than 18
	 * words. It wraps back to the front.
	 */
	int itemnum = 0;
	SDFileUtils sd;
	static List<Word> PicList = new ArrayList<Word>();
	static SharedPreferencesUtils appconfig;
	List<ImageCardItem> mItems;
	CardAdapter mAdapter;
	String now = "   now℃";
	ExecutorService cachedThreadPool;
	ImageView details_image;
	TextView details_info;
	FrameLayout detailsframe;
	static Bitmap bitfull;
	String todaydata;
	SharedPreferences sharedPreferences_picset;
	/////////////////////刘海屏部分/////////////////////////
	private NotchScreenManager notchScreenManager = NotchScreenManager.getInstance();

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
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
		setContentView(R.layout.details_layout);
		notchScreenManager.setDisplayInNotch(this);
		getWindow().getDecorView().setSystemUiVisibility(16847104);
		// The preferences mode passed depends on whether the SDK level is at least 24.
		if(Build.VERSION.SDK_INT>=24){
			sharedPreferences_picset = getSharedPreferences("thsre",4);
		}else{
			sharedPreferences_picset = getSharedPreferences("thsre",6);
		}
		CrashHandler.getInstance().init(this);
		getplaninfo=new GetPlanInfo(this);
		cachedThreadPool = Executors.newCachedThreadPool();

		// Loading, an empty URI and failure all show picback. Bitmaps use RGB_565 and are cached
		// in memory and on disk.
		options = new DisplayImageOptions.Builder()
				// 设置图片在下载期间显示的图片
				.showImageOnLoading(R.drawable.picback)
				// 设置图片Uri为空或是错误的时候显示的图片
				.showImageForEmptyUri(R.drawable.picback)
				// 设置图片加载/解码过程中错误时候显示的图片
				.showImageOnFail(R.drawable.picback)
				// 设置重置ImageView后是否显示之前的图片
				.resetViewBeforeLoading(false)
				// 设置下载的图片是否缓存在内存中
				.cacheInMemory(true)
				// 设置下载的图片是否缓存在SD卡中
				.cacheOnDisk(true)
				.considerExifParams(false)
				// 设置图片的解码类型//
				.bitmapConfig(Bitmap.Config.RGB_565)
				// 自定义handler
				.handler(new Handler()).build();

		Intent intent = getIntent();
		now = intent.getStringExtra("now");
		whichstate = intent.getIntExtra("whichstate", 0);
		position = intent.getIntExtra("position", 0);
		word = intent.getStringExtra("word");
		todaydata = intent.getStringExtra("todaydata");
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		int height = 0;
		int width = 0;
		// True when the height is more than 1.8 times the width.
		if ((float) screenHeight / screenWidth > 1.8) {
			height = screenHeight / 118 * 70;
			width = screenWidth / 64 * 50;
		} else {
			height = screenHeight / 118 * 80;
			width = screenWidth / 64 * 50;
		}
		bbs = getResources().getString(R.string.net_address);
		detailsframe = (FrameLayout) findViewById(R.id.details_frame);
		detailsclose = (TextView) findViewById(R.id.details_close);
		details_image = (ImageView) findViewById(R.id.details_image);
		details_info = (TextView) findViewById(R.id.details_info);
		detailsclose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		detailscards = new StackCardsView(this, null, 0, width, height);
		detailscards.setClipToPadding(false);
		detailscards.addOnCardSwipedListener(this);
		detailsframe.addView(detailscards);

		if(now==null) {
			now = "   now℃";
		}
		LearnWordList = new GetPicLearnList(this).getlearnlist(now, whichstate,0);
		ischange=LearnWordList.size();
		if(whichstate==1&&now.equals("   now℃")) {
			Collections.reverse(LearnWordList);
		}
		// If the word at position is not the tapped word, the index is counted from the other end.
		// With 10 words, position 2 becomes 7, which matches the reversed order.
		if(!word.equals(LearnWordList.get(position).getEnglish())) {
			position=ischange-position-1;
		}
		// Rotates the list so the tapped word comes first. With 5 words and position 2, the order
		// is 2, 3, 4, 0, 1.
		if (LearnWordList.size() != 1) {
			for (int i = position; i < LearnWordList.size(); i++) {
				PicList.add(LearnWordList.get(i));
			}
			for (int i = 0; i < position; i++) {
				PicList.add(LearnWordList.get(i));
			}
		} else {
			PicList = LearnWordList;
		}
		sd = new SDFileUtils(this);
		// loadImageSync blocks until the picture is loaded. A null result falls back to the
		// bundled picback asset.
		bitfull = ImageLoader.getInstance().loadImageSync(
				getDurl(PicList.get(0).getEnglish(), PicList.get(0).getId()));
		if (bitfull == null) {
			bitfull = ImageLoader.getInstance().loadImageSync(
					"assets://picback.jpg");
		}
		details_image.setImageBitmap(FastBlurUtil.toBlur(bitfull, 10));

		// With up to 18 words, each word gets one card, and fewer than 3 cards are doubled by
		// appending the same items again (2 become 4). With 19 or more words, only the window of
		// 18 starting at itemnum 0 is built.
		if (LearnWordList.size() < 19) {
			mItems = new ArrayList<ImageCardItem>(PicList.size());
			for (int i = 0; i < PicList.size(); i++) {
				ImageCardItem imageCardItem = new ImageCardItem(this,
						PicList.get(i), detailscards, whichstate,todaydata,now);
				mItems.add(imageCardItem);
			}
			if (PicList.size() < 3) {
				mItems.addAll(mItems);
			}
		} else {
			mItems = new ArrayList<ImageCardItem>(18);
			for (int i = itemnum; i < itemnum + 18; i++) {
				ImageCardItem imageCardItem = new ImageCardItem(this,
						PicList.get(i), detailscards, whichstate,todaydata,now);
				mItems.add(imageCardItem);
			}
			itemnum = itemnum + 18;
		}
		mAdapter = new CardAdapter();
		mAdapter.appendItems(mItems);
		detailscards.setAdapter(mAdapter);
	}

	@Override
	public void onCardDismiss(int orientation) {
		// The swiped card is the adapter's first item, so it is removed before the others are
		// checked.
		mAdapter.remove(0);
		// If a fresh query returns no words, the stack is hidden and a message chosen by
		// whichstate (-1 or 1) is shown.
		if (new GetPicLearnList(this).getlearnlist(now, whichstate,0).size() == 0) {
			details_info.setVisibility(View.VISIBLE);
			detailscards.setVisibility(View.INVISIBLE);
			if(whichstate==-1){
				details_info.setText("学海无涯苦作舟！");
			}
			if(whichstate==1){
				details_info.setText("书山有路勤为径！");
			}

		} else {
			// Cards whose stored state no longer fits this view are dropped. With -1, cards with
			// state below 1 go; with 1, cards above 0 go. From the end, so a removal shifts no card
			// still to be checked.
			for (int i = mAdapter.getmItems().size() - 1; i >= 0; i--) {
				int current=getplaninfo.getOldDAO().getWordIsOk(mAdapter.getmItems().get(i).getid());
				if(whichstate==-1&&current<1) {
					mAdapter.remove(i);
				}
				if(whichstate==1&&current>0) {
					mAdapter.remove(i);
				}
			}
			// A refill starts when fewer than 9 cards are left. Both lists are rebuilt and rotated
			// by the original position, and the new cards go after those still shown.
			if (mAdapter.getCount() < 9) {
				LearnWordList.clear();
				PicList.clear();
				LearnWordList = new GetPicLearnList(this).getlearnlist(now, whichstate,0);
				if(whichstate==1&&now.equals("   now℃")) {
					Collections.reverse(LearnWordList);
				}
				// If position no longer falls inside the new list, the list is used without
				// rotation.
				if (LearnWordList.size() != 1&&position<LearnWordList.size()) {
					for (int i = position; i < LearnWordList.size(); i++) {
						PicList.add(LearnWordList.get(i));
					}
					for (int i = 0; i < position; i++) {
						PicList.add(LearnWordList.get(i));
					}
				} else {
					PicList = LearnWordList;
				}
				if(LearnWordList.size()>18) {
					mItems = new ArrayList<ImageCardItem>(18);
					// The window wraps around the end of the list. With 25 words and itemnum 18,
					// cards 18 to 24 (7 cards) are taken, num is 18-7=11, cards 0 to 10 follow,
					// and itemnum becomes 11.
					if(itemnum+18>PicList.size()) {
						int fistnum=PicList.size();
						for(int i=itemnum;i<fistnum;i++){
							ImageCardItem imageCardItem = new ImageCardItem(
									this, PicList.get(i), detailscards,
									whichstate,todaydata, now);
							mItems.add(imageCardItem);
						}
						int num=18-(fistnum-itemnum);
						itemnum=0;
						for(int i=0;i<num;i++){
							ImageCardItem imageCardItem = new ImageCardItem(
									this, PicList.get(i), detailscards,
									whichstate,todaydata, now);
							mItems.add(imageCardItem);
						}
						itemnum=num;
					}

					else {
						for (int i = itemnum; i < itemnum+18; i++) {
							ImageCardItem imageCardItem = new ImageCardItem(
									this, PicList.get(i), detailscards,
									whichstate,todaydata, now);
							mItems.add(imageCardItem);
						}
						itemnum=itemnum+18;
					}
				}
				else {
					mItems = new ArrayList<ImageCardItem>(PicList.size());
					for (int i = 0; i < PicList.size(); i++) {
						ImageCardItem imageCardItem = new ImageCardItem(this,
								PicList.get(i), detailscards, whichstate,todaydata,
								now);
						mItems.add(imageCardItem);
					}
					// Small lists are doubled as in onCreate; the zero check skips an empty list.
					if (PicList.size() != 0 && PicList.size() < 3) {
						mItems.addAll(mItems);
					}
				}
				mAdapter.appendItems(mItems);

			}
			// The background is rebuilt from the adapter's current top word and id, with the same
			// fallback and blur.
			bitfull = ImageLoader.getInstance()
					.loadImageSync(
							getDurl(mAdapter.getword(),
									mAdapter.getid()));
			if (bitfull == null) {
				bitfull = ImageLoader.getInstance().loadImageSync("assets://picback.jpg");
			}
			details_image.setImageBitmap(FastBlurUtil.toBlur(bitfull, 10));
		}
	}

	@Override
	public void onCardScrolled(View view, float progress, int i1) {

	}

	public String getDurl(String cardword, int id) {
		String picurl = null;
		// The whichpics setting defaults to the number in the mrtp string resource.
		if (sharedPreferences_picset
				.getInt("whichpics",
						Integer.parseInt(getResources()
								.getString(R.string.mrtp))) == 2) {
			if (sd.isFileExist("bbt/picture/local/" + cardword))
				picurl = ImageDownloader.Scheme.FILE
						.wrap(Environment.getExternalStorageDirectory()
								+ "/bbt/picture/local/" + cardword);
			else {
				picurl = "assets://moren" + "/" + (id % 100) + ".jpg";
			}
		} else {
			// Any other setting builds a network address from bbs. For example, setting 0 with the
			// word apple gives bbs + "picture/1/apple.jpg".
			picurl = bbs + "picture/"
					+ (sharedPreferences_picset.getInt("whichpics",
							Integer.parseInt(getResources().getString(R.string.mrtp))) + 1)
					+ "/" + cardword + ".jpg";
		}
		return picurl;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the whole app process after destroy, so the static lists and bitmap start empty on
		// the next launch.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	@Override
	public void finish() {
		// The broadcast is sent only if the number of words for this key and state changed while
		// the page was open.
		if(ischange != new GetPicLearnList(this).getlearnlist(now, whichstate,0).size()) {
			sendBroadcast(new Intent("android.intent.F5"));
		}
		super.finish();
		// Replaces the exit transition with exit_scale; it must follow super.finish().
		overridePendingTransition(0, R.anim.exit_scale);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through finish so that the refresh check and the animation run. Both back and
		// home return false.
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				finish();
				return false;
			case KeyEvent.KEYCODE_HOME:
				return false;
			default:
				return super.onKeyDown(keyCode, event);
		}
	}
}
