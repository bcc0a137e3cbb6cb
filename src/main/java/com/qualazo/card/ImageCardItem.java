/*
 * Builds one swipeable word card from a word record. The constructor works out the card's picture
 * address from saved preferences and starts English text-to-speech, and getView inflates the card
 * layout and wires its taps. Taps reveal the meaning or the example sentence, or pronounce the
 * word. The move tap drops the card from the StackCardsView and records the word's status through
 * GetPlanInfo's DAO. The picture comes from local storage, bundled assets or a network address
 * read from resources.
 */
package com.qualazo.card;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Environment;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.qualazo.DB_WR_Util.Word;
import com.qualazo.once.tw.R;
import com.qualazo.tool.GetPlanInfo;
import com.qualazo.tool.OpenAssestsMp3;
import com.qualazo.tool.SDFileUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.Locale;

public class ImageCardItem {
	private static final String TAG = ImageCardItem.class.getSimpleName();
	protected Context mContext;

	private String url;
	private String label;
	private String mean;
	private String sentence;
	boolean fastDismissAllowed = true;
	int swipeDir = 15;
	int dismissDir = 15;// 设置卡片等属性

	int maxRotation = 8;
	TextToSpeech mTextToSpeech;
	StackCardsView sv;
	/**
	 * Card mode passed by the caller: 0 hides the move button, and -1 or 1 picks which DAO export
	 * the move button calls.
	 */
	int whichstate;
	// 利用sharedPreferences保存用户设置的偏好
	SDFileUtils sd;
	SharedPreferences sharedPreferences_picset;
	int id;
	int isok;
	GetPlanInfo getplaninfo;
	String todaydata;
	/**
	 * Base network address for pictures; it is static, so every card shares the value loaded by
	 * the latest constructor.
	 */
	static String bbs;
	String now;

	public ImageCardItem(Context context) {
		mContext = context;
	}

	@SuppressWarnings("deprecation")
	public ImageCardItem(final Context context, Word data, StackCardsView sv0, int i, String s, String s1) {
		mContext = context;
		now = s1;
		if (Build.VERSION.SDK_INT >= 24) {
			this.sharedPreferences_picset = context.getSharedPreferences("thsre", context.MODE_MULTI_PROCESS);
		} else {
			this.sharedPreferences_picset = context.getSharedPreferences("thsre", Context.MODE_MULTI_PROCESS);
		}
		this.sd = new SDFileUtils(context);
		bbs = context.getResources().getString(R.string.net_address);
		url = getDurl(data.getEnglish(), data.getId());

		label = data.getEnglish();
		mean = data.getmean();
		sentence = data.getSentence_en();
		sv = sv0;
		whichstate = i;
		id = data.getId();
		todaydata = s;
		isok = data.getIs_ok();
		getplaninfo = new GetPlanInfo(mContext);

		/**
		 * 初始化textspeech
		 */
		mTextToSpeech = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
			@Override
			public void onInit(int status) {
				if (status == TextToSpeech.SUCCESS) {
					int result = mTextToSpeech.setLanguage(Locale.ENGLISH);
					// Any setLanguage result other than language or country available shows an
					// error toast.
					if (result != TextToSpeech.LANG_AVAILABLE && result != TextToSpeech.LANG_COUNTRY_AVAILABLE) {
						Toast.makeText(context, "NETwork Error", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}

	public int getid() {
		return this.id;
	}

	public int getisok() {
		return this.isok;
	}

	public String getword() {
		return this.label;
	}

	public static class ViewHolder {
	}

	/**
	 * A fresh view is inflated on every call; v0 and p are not used, so no view is recycled.
	 */
	public View getView(View v0, ViewGroup p) {
		View convertView = View.inflate(mContext, R.layout.item_imagecard, null);
		ImageView img = (ImageView) Utils.findViewById(convertView, R.id.image);
		TextView label0 = (TextView) Utils.findViewById(convertView, R.id.label);
		final TextView item_mean = (TextView) Utils.findViewById(convertView, R.id.item_mean);
		final TextView moremore = (TextView) Utils.findViewById(convertView, R.id.moremore);

		final TextView more = (TextView) Utils.findViewById(convertView, R.id.more);
		final TextView move = (TextView) Utils.findViewById(convertView, R.id.move);

		item_mean.setText(mean);
		// Tags hold toggle state for the click handlers: 0 means collapsed or hidden, 1 means
		// shown.
		moremore.setTag(0);
		moremore.setShadowLayer(7.0f, 0.0f, 0.0f, Color.BLACK);
		more.setTag(0);
		move.setTag(0);
		if (whichstate == 0) {
			move.setVisibility(View.INVISIBLE);
		}
		// The example sentence is reloaded from the old DAO by word text on each call, replacing
		// the constructor's value; a null result falls back to a placeholder notice.
		sentence = new GetPlanInfo(convertView.getContext()).getOldDAO().getsentence(label);
		if (sentence == null) {
			sentence = "词条更新，敬请期待！";
		}

		moremore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!v.getTag().equals(1)) {
					moremore.setText(sentence);
					v.setTag(1);// 1代表展开例句
				} else {
					moremore.setText("");
					v.setTag(0);
				}
			}
		});
		item_mean.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!v.getTag().equals(1)) {
					item_mean.setVisibility(View.VISIBLE);
					more.setTextColor(Color.parseColor("#9F0033"));
					v.setTag(1);// 1代表显示解释
				} else {
					item_mean.setVisibility(View.INVISIBLE);
					more.setTextColor(Color.BLACK);
					v.setTag(0);// 0代表隐藏解释
				}
			}
		});
		move.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removes the top card first; only modes -1 and 1 write to the DAO, and any other
				// mode leaves the toast text as "wait".
				sv.removeCover(1);
				String toastshow = "wait";
				if (whichstate == -1) {
					getplaninfo.getDAO().export_right(id + "", todaydata);
					toastshow = "已将单词标记为陌生";
				}
				if (whichstate == 1) {
					getplaninfo.getDAO().export_error(id + "", todaydata);
					toastshow = "已将单词标记为熟悉";
				}
				// The title must match exactly, including its three leading spaces, before the
				// refresh broadcast is sent.
				if (now.equals("   Top100℃")) {
					mContext.sendBroadcast(new Intent("android.intent.F5"));
				}
				Toast.makeText(v.getContext(), toastshow, Toast.LENGTH_SHORT).show();
			}
		});
		label0.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OpenAssestsMp3.openAssestsMp3(v.getContext(), label, mTextToSpeech);
			}
		});
		ImageLoader.getInstance().displayImage(url, img);
		label0.setText(label);
		return convertView;
	}

	/**
	 * 利用sharedPreferences_picset来保存用户设置的信息
	 * 
	 * @param wordpicname
	 * @param id
	 */
	public String getDurl(String wordpicname, int id) {
		String DUrl = "";
		// The mode comes from key whichpics, defaulting to the integer in resource mrtp; parseInt
		// throws if that resource is not numeric.
		int w0 = sharedPreferences_picset.getInt("whichpics",
				Integer.parseInt(mContext.getResources().getString(R.string.mrtp)));
		// Mode 2 searches local storage in order: a file named exactly as the word (word.jpg wins
		// if both exist), then word.jpg, then id%100.jpg, and finally the bundled asset
		// moren/id%100.jpg. For id 1234 the last two are 34.jpg. Any other mode builds a network
		// URL from bbs with folder whichpics+1, re-reading the key with default 1. So whichpics 0
		// gives folder 1, and an unset key gives folder 2.
		if (w0 == 2) {
			if (sd.isFileExist("bbt/picture/local/" + wordpicname)) {
				if (sd.isFileExist("bbt/picture/local/" + wordpicname + ".jpg"))
					DUrl = ImageDownloader.Scheme.FILE.wrap(
							Environment.getExternalStorageDirectory() + "/bbt/picture/local/" + wordpicname + ".jpg");
				else
					DUrl = ImageDownloader.Scheme.FILE
							.wrap(Environment.getExternalStorageDirectory() + "/bbt/picture/local/" + wordpicname);
			} else if (sd.isFileExist("bbt/picture/local/" + wordpicname + ".jpg"))
				DUrl = ImageDownloader.Scheme.FILE
						.wrap(Environment.getExternalStorageDirectory() + "/bbt/picture/local/" + wordpicname + ".jpg");
			else if (sd.isFileExist("bbt/picture/local/" + id % 100 + ".jpg"))
				DUrl = ImageDownloader.Scheme.FILE
						.wrap(Environment.getExternalStorageDirectory() + "/bbt/picture/local/" + id % 100 + ".jpg");
			else
				DUrl = ImageDownloader.Scheme.ASSETS.wrap("moren/" + id % 100 + ".jpg");
		} else
			DUrl = bbs + "picture/" + (sharedPreferences_picset.getInt("whichpics", 1) + 1) + "/" + wordpicname
					+ ".jpg";
		return DUrl;
	}

}
