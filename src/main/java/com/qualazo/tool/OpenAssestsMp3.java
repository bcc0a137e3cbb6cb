/*
 * Plays a word's recorded voice. openAssestsMp3() turns the word into an asset name with
 * AESUtils.encrypt, loads "voice/<name>.mp3" into a shared SoundPool and plays it once loading
 * finishes. If the asset cannot be opened, it speaks the word through TextToSpeech instead.
 * isFileExists() checks the voice asset folder. doPlay() and stopPlay() handle file playback with
 * one MediaPlayer per instance.
 */
package com.qualazo.tool;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.speech.tts.TextToSpeech;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

public class OpenAssestsMp3 {

	private MediaPlayer mMediaPlayer;
	private File mLastFile = null;
	static SoundPool soundPool = new SoundPool(2,
			AudioManager.STREAM_MUSIC, 0);
	static int lastStreamId = -1;
	static int lastSoundId = 0;

	public static void openAssestsMp3(Context context, String path, TextToSpeech tts){

		try{
			// Stops and unloads the previous clip so only one word sounds, and is held, at a time.
			if (lastStreamId != -1)
				soundPool.stop(lastStreamId);
			if (lastSoundId != 0)
				soundPool.unload(lastSoundId);
			final String file = AESUtils.encrypt(path, "753951");
			AssetFileDescriptor afd = context.getAssets().openFd("voice/"+file+ ".mp3");
			// load() is asynchronous, and play() on a sample that is not yet loaded does nothing.
			// So playback starts in the listener, which captures this call's soundID; each call
			// replaces the listener.
			final int soundID = lastSoundId = soundPool.load(afd, 1);
			afd.close();
			soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
				@Override
				public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
					// Left and right volume are 0.5, with priority 0, no loop and normal rate. The
					// stream ID is kept so the next call can stop it.
					lastStreamId = soundPool.play(soundID, 0.5f, 0.5f, 0, 0, 1);
				}
			});
				}catch (IOException e ){
					e.printStackTrace();
			// QUEUE_FLUSH drops any speech still queued, so only this word is spoken.
			tts.speak(path,TextToSpeech.QUEUE_FLUSH, null);
					e.printStackTrace();
				}

	}


	/**
	 * Entries from list() are full file names, so fileName must include the extension to match. An
	 * IOException returns false.
	 */
	public static boolean isFileExists(Context mContext,final String fileName) {
		AssetManager am = mContext.getAssets();
		try {
			String[] list = am.list("voice");
			for (int i = 0; i < list.length; i++) {
				if(list[i].equals(fileName.trim())){
					return true;
				}
			}
		} catch (IOException ex) {
		}
		return false;
	}

	private void doPlay(File mp3) {
		if (this.mMediaPlayer != null && this.mMediaPlayer.isPlaying()) {
			// Calling again with the file already playing acts as a toggle: playback stops and
			// nothing new starts. Only names are compared, so files with the same name in
			// different folders count as the same.
			if (this.mLastFile.getName().equals(mp3.getName())) {
				stopPlay();
				return;
			} else {
				stopPlay();
			}
		}
		// A player still preparing is released too.
		stopPlay();
		mLastFile = mp3;
		this.mMediaPlayer = new MediaPlayer();
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(mp3);
			// Closing the stream in finally is allowed once setDataSource has returned.
			final FileDescriptor fd = fis.getFD();
			mMediaPlayer.setDataSource(fd);
			mMediaPlayer
					.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						@Override
						public void onPrepared(MediaPlayer mp) {
							mMediaPlayer.start();
						}
					});
			mMediaPlayer
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							stopPlay();
						}
					});
			mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					// Returning true marks the error as handled, so the completion listener is not
					// also called.
					stopPlay();
					return true;
				}
			});
			mMediaPlayer.setVolume(1f, 1f);
			mMediaPlayer.setLooping(false);
			mMediaPlayer.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
			stopPlay();
		} finally {
			try { if (fis != null) fis.close(); } catch (IOException e) { }
		}
	}

	public void stopPlay() {
		if (this.mMediaPlayer != null) {
			// stop() throws in some player states, such as before preparation ends. It is caught
			// so that release() always runs and the field is cleared.
			try {
				this.mMediaPlayer.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
			this.mMediaPlayer.release();
			this.mMediaPlayer = null;
		}
	}
}
