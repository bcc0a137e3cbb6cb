/*
 * At app start, sets up the shared ImageLoader singleton once for the process. It reads a stored
 * "whichpics" number to choose the disk cache folder, and a stored "needfull" flag to choose one
 * placeholder drawable. It then builds display options around that drawable, wraps them in a
 * loader configuration, and passes it to init().
 */
package com.qualazo.tool;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;

import com.qualazo.once.tw.R;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

public class ImageLoaderApplication extends Application {

	@Override
	public void onCreate() {

		super.onCreate();
		SharedPreferences hehe;
		hehe = getSharedPreferences("thsre", Context.MODE_MULTI_PROCESS);
		// With no stored value the default 1 becomes 2, so the cache folder is "/bbt/picture/2/".
		int whichpics = hehe.getInt("whichpics", 1) + 1;
		int whichlogo = 0;
		int needfull = AppPrefs.getSharedInt(getApplicationContext(), "needfull", 1);
		// Any nonzero value, including the default 1, picks picback; only 0 picks lingxi.
		if (needfull != 0) {
			whichlogo = R.drawable.picback;
		} else {
			whichlogo = R.drawable.lingxi;
		}

		File cacheDir = StorageUtils.getOwnCacheDirectory(getApplicationContext(), "/bbt/picture/" + whichpics+"/");

		// The one drawable is shown while loading, for an empty URI and on failure. RGB_565 uses 2
		// bytes per pixel with no alpha. The Handler is created on the thread running onCreate,
		// the main thread.
		DisplayImageOptions option = new DisplayImageOptions.Builder().
		showImageOnLoading(whichlogo).showImageForEmptyUri(whichlogo).
		showImageOnFail(whichlogo).resetViewBeforeLoading(false).cacheInMemory(true).
		cacheOnDisk(true).considerExifParams(false).
		bitmapConfig(Bitmap.Config.RGB_565).handler(new Handler()).build();
		// BaseImageDownloader gets a 700 ms connect timeout and a 1000 ms read timeout. Four
		// threads take tasks in arrival order, and only one decoded size per image URI is kept in
		// memory.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext()).threadPoolSize(4).
				tasksProcessingOrder(QueueProcessingType.FIFO).
				denyCacheImageMultipleSizesInMemory().
				memoryCache(new LruMemoryCache(2 * 1024 * 1024)).
				memoryCacheSizePercentage(13).
				diskCache(new UnlimitedDiskCache(cacheDir)).
				diskCacheFileNameGenerator(new HashCodeFileNameGenerator()).
				imageDownloader(new BaseImageDownloader(this, 700, 1000)).
				defaultDisplayImageOptions(option).
				writeDebugLogs().
				build();
		// Initialize ImageLoader with configuration.

		ImageLoader.getInstance().init(config);
	}}
