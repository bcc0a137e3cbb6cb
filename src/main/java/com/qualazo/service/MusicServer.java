/*
 * Plays one looping MediaPlayer between the first start and onDestroy.
 */
package com.qualazo.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.qualazo.once.tw.R;

/**
 * Background music of the snake game: loops R.raw.yinyue while started, stops on destroy.
 */
public class MusicServer extends Service {
	private MediaPlayer mediaPlayer;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Repeated starts leave the running player alone, so the music does not restart from the
		// beginning.
		if (mediaPlayer == null) {
			mediaPlayer = MediaPlayer.create(this, R.raw.yinyue);
			mediaPlayer.setLooping(true);
			mediaPlayer.start();
		}
		// START_NOT_STICKY: after a kill, the service and its music do not come back on their own.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			// Cleared so that a later start creates a new player.
			mediaPlayer = null;
		}
		super.onDestroy();
	}
}
