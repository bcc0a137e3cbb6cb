/*
 * onCreate builds everything in order: the layout, the preferences, today's date and the list
 * names, then the pager whose two Pages bind once their fragments have views. After that come the
 * tabs, the three buttons, an android.intent.F5 receiver that reloads both pages, and the one-time
 * news and picture boxes from the "to" file. Each Page keeps an index into names; load asks
 * GetPicLearnList for that name's words with the page's whichstate and gives a copy to its
 * WordAdapter. Pictures come from getPicUrl, which makes one ImageCardItem when first needed and
 * reuses its URL rule.
 */
package com.qualazo.once;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.qualazo.DB_WR_Util.Word;
import com.qualazo.animation.AnimYuanXingKuoZhan;
import com.qualazo.animation.EnterAnimLayout;
import com.qualazo.card.ImageCardItem;
import com.qualazo.card.MyViewPager;
import com.qualazo.game.snake.SnakeMainActivity;
import com.qualazo.my_views.RightFragment;
import com.qualazo.once.tw.R;
import com.qualazo.tool.CrashHandler;
import com.qualazo.tool.GetPicLearnList;
import com.qualazo.tool.GetPlanInfo;
import com.qualazo.yixing.NotchScreenManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The centre screen, where the splash, the welcome pages and the settings lead: two pages of
 * today's words (page 0 not known yet, whichstate 1; page 1 known, whichstate -1), each stepping
 * through the list names with last/next, and buttons to the settings, the search and the game.
 */
public class CenterActivityFull extends FragmentActivity {
	SharedPreferences sharedPreferences_picset;
	SharedPreferences sharedPreferences_news;
	GetPlanInfo getplaninfo;
	/**
	 * Today in yyyyMMdd form, fixed in onCreate, so a screen left open past midnight keeps the old
	 * day.
	 */
	String todaydata;
	String[] names;
	/**
	 * The index matches the pager position: 0 is the first tab and 1 the second.
	 */
	Page[] pages;
	MyViewPager pager;
	/**
	 * Made on the first picture request and kept for the screen's whole life.
	 */
	ImageCardItem picrule;
	/**
	 * Registered in onCreate and unregistered in onDestroy; the two must stay paired, or
	 * unregisterReceiver throws.
	 */
	BroadcastReceiver f5receiver;
	private NotchScreenManager notchScreenManager = NotchScreenManager.getInstance();

	/**
	 * The layout set in onCreate; the simple screen gives its own.
	 */
	protected int getLayoutId() {
		return R.layout.center_main_full;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId());
		notchScreenManager.setDisplayInNotch(this);
		CrashHandler.getInstance().init(this);
		sharedPreferences_picset = getSharedPreferences("thsre", Context.MODE_MULTI_PROCESS);
		sharedPreferences_news = getSharedPreferences("to", Context.MODE_MULTI_PROCESS);
		getplaninfo = new GetPlanInfo(this);
		todaydata = new SimpleDateFormat("yyyyMMdd").format(new Date());
		// The day number sets the last three names with integer division; day 15 gives week 14/7+1
		// = 3 and month 14/30+1 = 1, and days 1 to 7 all fall in week 1.
		int day = getplaninfo.getLEARNDATA();
		// The names GetPicLearnList knows; the last three are today's day, week and month.
		names = new String[]{"   now℃", "   复习列表℃", "   Top100℃", "   周列表℃", "   月列表℃",
				"第" + day + "天", "第" + ((day - 1) / 7 + 1) + "周", "第" + ((day - 1) / 30 + 1) + "月"};
		// The second argument is the picture a page shows when its list is empty.
		pages = new Page[]{new Page(1, R.drawable.none_error), new Page(-1, R.drawable.none_right)};

		EnterAnimLayout animLayout = (EnterAnimLayout) findViewById(R.id.anim_layout);
		// Only a stored colour tints the layout, so the default of 0 is never applied and the
		// layout's own background stays when the key is missing.
		if (sharedPreferences_picset.contains("color")) {
			animLayout.setBackgroundColor(sharedPreferences_picset.getInt("color", 0));
		}
		new AnimYuanXingKuoZhan(animLayout).startAnimation(1000);

		pager = (MyViewPager) findViewById(R.id.viewpager);
		pager.setScrollable(true);
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				// Called only when the fragment manager has no fragment for this position yet.
				return new RightFragment();
			}

			@Override
			public int getCount() {
				return pages.length;
			}

			// Also hands over the fragments the fragment manager restored after a restart.
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				pages[position].fragment = (RightFragment) super.instantiateItem(container, position);
				return pages[position].fragment;
			}

			// The fragments have their views once the transaction is done.
			@Override
			public void finishUpdate(ViewGroup container) {
				super.finishUpdate(container);
				for (Page page : pages) {
					// Comparing with bound binds a page once per fragment view and again when the
					// fragment gets a new view; a page whose view is unchanged is left alone.
					if (page.fragment != null && page.fragment.getView() != null
							&& page.fragment.getView() != page.bound) {
						page.bind();
					}
				}
			}
		});
		final TextView[] tabs = {(TextView) findViewById(R.id.mosheng), (TextView) findViewById(R.id.shuxi)};
		for (int i = 0; i < tabs.length; i++) {
			final int position = i;
			// Page 0 starts selected, so its tab is fully opaque and the other half transparent;
			// onPageSelected keeps this in step with swipes.
			tabs[i].setAlpha(i == 0 ? 1f : 0.5f);
			tabs[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// position is a copy made for each pass of the loop, so each tab opens its own
					// page.
					pager.setCurrentItem(position);
				}
			});
		}
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				for (int i = 0; i < tabs.length; i++) {
					tabs[i].setAlpha(i == position ? 1f : 0.5f);
				}
			}
		});

		findViewById(R.id.shezhi).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(CenterActivityFull.this, HomeActivity.class));
			}
		});
		findViewById(R.id.sousuo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(CenterActivityFull.this, SearchActivity.class));
			}
		});
		findViewById(R.id.choicegame).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The same extras as the splash gives the game.
				int learndata = getplaninfo.getLEARNDATA();
				Intent intent = new Intent(CenterActivityFull.this, SnakeMainActivity.class);
				intent.putExtra("now", "   now℃");
				intent.putExtra("level", "第" + learndata + "天");
				// Any non-zero result from plan_is_ok becomes 1, and zero stays 0.
				intent.putExtra("all_is_ok", getplaninfo.getOldDAO().plan_is_ok(learndata) != 0 ? 1 : 0);
				intent.putExtra("todaydata", todaydata);
				// The game gets whichstate 0, which is neither page's value.
				intent.putExtra("whichstate", 0);
				startActivity(intent);
			}
		});

		f5receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				for (Page page : pages) {
					// load does nothing for a page that has no views yet, so a broadcast before
					// binding changes nothing.
					page.load();
				}
			}
		};
		IntentFilter filter = new IntentFilter("android.intent.F5");
		// API 33 added the exported flag; RECEIVER_NOT_EXPORTED limits the receiver to broadcasts
		// from this app.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(f5receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(f5receiver, filter);
		}

		// News the splash stored with reed 0 shows once.
		String news = sharedPreferences_news.getString("news", null);
		// reed defaults to 1, so news without the flag never shows; setting it to 1 before showing
		// keeps the dialog from coming back on the next onCreate, such as after a rotation.
		if (news != null && sharedPreferences_news.getInt("reed", 1) == 0) {
			sharedPreferences_news.edit().putInt("reed", 1).commit();
			new AlertDialog.Builder(this).setTitle("消息").setMessage(news)
					.setPositiveButton("知道了", null).show();
		}
		// The box (a picture opening infourl) the splash stored with reedbox 0 shows once too.
		String image = sharedPreferences_news.getString("image", "");
		final String infourl = sharedPreferences_news.getString("infourl", "");
		// An empty image means no box; reedbox is cleared the same way as reed before the box
		// shows.
		if (!image.isEmpty() && sharedPreferences_news.getInt("reedbox", 1) == 0) {
			sharedPreferences_news.edit().putInt("reedbox", 1).commit();
			View box = getLayoutInflater().inflate(R.layout.info_pic, null);
			final AlertDialog boxdialog = new AlertDialog.Builder(this).setView(box).show();
			ImageView pic = (ImageView) box.findViewById(R.id.info_pic);
			ImageLoader.getInstance().displayImage(image, pic);
			pic.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// An empty infourl leaves the picture without an action instead of firing a
					// view intent with an empty Uri.
					if (!infourl.isEmpty()) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(infourl)));
					}
				}
			});
			box.findViewById(R.id.infoclose).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					boxdialog.dismiss();
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(f5receiver);
		super.onDestroy();
	}

	/**
	 * The picture of a word, by the cards' rule (ImageCardItem.getDurl).
	 */
	String getPicUrl(Word word) {
		// Only the first word passed reaches the constructor; later calls reuse the item and pass
		// each word's English and id to getDurl.
		if (picrule == null) {
			// The application context: the item binds a TextToSpeech that this screen cannot shut down.
			picrule = new ImageCardItem(getApplicationContext(), word, null, 0, todaydata, names[0]);
		}
		return picrule.getDurl(word.getEnglish(), word.getId());
	}

	/**
	 * One page: its whichstate, the index of the list name shown and the views of its fragment.
	 */
	class Page implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener,
			AdapterView.OnItemClickListener {
		int whichstate;
		/**
		 * The drawable shown when the list is empty.
		 */
		int none;
		/**
		 * An index into names, starting at 0; onClick keeps it within 0 to names.length - 1.
		 */
		int index;
		RightFragment fragment;
		/**
		 * The fragment view that bind last ran for; it is null until then, and load does nothing
		 * while it is null.
		 */
		View bound;
		WordAdapter adapter = new WordAdapter();

		Page(int whichstate, int none) {
			this.whichstate = whichstate;
			this.none = none;
		}

		/**
		 * Wires every listener, the adapter and the empty image onto the current fragment's views,
		 * then loads; a second call for a new view rewires everything.
		 */
		void bind() {
			bound = fragment.getView();
			fragment.getLast().setOnClickListener(this);
			fragment.getnext().setOnClickListener(this);
			fragment.getSrl().setOnRefreshListener(this);
			fragment.getMv().setAdapter(adapter);
			fragment.getMv().setOnItemClickListener(this);
			fragment.getNone().setImageResource(none);
			load();
		}

		/**
		 * Shows the list name and reloads its words; does nothing before the page has views.
		 */
		void load() {
			if (bound == null) {
				return;
			}
			fragment.getnow().setText(names[index]);
			// A copy, since GetPicLearnList hands out one shared list.
			adapter.words = new ArrayList<Word>(
					new GetPicLearnList(CenterActivityFull.this).getlearnlist(names[index], whichstate, 0));
			adapter.notifyDataSetChanged();
			// The empty picture shows or hides according to the size of the new copy.
			fragment.getNone().setVisibility(adapter.words.isEmpty() ? View.VISIBLE : View.GONE);
			// Stops the pull-to-refresh spinner whether load came from a pull, a button or the
			// broadcast.
			fragment.getSrl().setRefreshing(false);
		}

		// last and next
		@Override
		public void onClick(View v) {
			// Adding names.length - 1 steps back without going negative: with 8 names, last takes
			// index 0 to 7, and next takes index 7 to 0.
			index = (index + (v == fragment.getLast() ? names.length - 1 : 1)) % names.length;
			load();
		}

		@Override
		public void onRefresh() {
			load();
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent(CenterActivityFull.this, DetailsActivity.class);
			intent.putExtra("now", names[index]);
			intent.putExtra("whichstate", whichstate);
			// The position indexes the copied list, in the order GetPicLearnList returned for this
			// name and whichstate.
			intent.putExtra("position", position);
			intent.putExtra("word", adapter.words.get(position).getEnglish());
			intent.putExtra("todaydata", todaydata);
			startActivity(intent);
		}
	}

	/**
	 * The words of a page: each item the word and, when "needpics" is 1, its picture.
	 */
	class WordAdapter extends BaseAdapter {
		/**
		 * Starts empty so getCount works before the first load; load replaces the list object
		 * rather than editing it.
		 */
		List<Word> words = new ArrayList<Word>();

		@Override
		public int getCount() {
			return words.size();
		}

		@Override
		public Word getItem(int position) {
			return words.get(position);
		}

		@Override
		public long getItemId(int position) {
			return words.get(position).getId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Recycled rows are reused as they are; every call resets the text, the visibility
				// and the image, so nothing from an earlier word stays.
				convertView = getLayoutInflater().inflate(R.layout.custom_grid_view_item, parent, false);
			}
			Word word = words.get(position);
			((TextView) convertView.findViewById(R.id.gradtextView)).setText(word.getEnglish());
			ImageView image = (ImageView) convertView.findViewById(R.id.gradimageView);
			// needpics is read for each row, so a changed setting shows when rows are next drawn;
			// a missing key means pictures are on.
			if (sharedPreferences_picset.getInt("needpics", 1) == 1) {
				image.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(getPicUrl(word), image);
			} else {
				image.setVisibility(View.GONE);
			}
			return convertView;
		}
	}
}
