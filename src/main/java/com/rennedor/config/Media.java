package com.rennedor.config;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaActionSound;

/**
 * The camera shutter sound, silent while the phone is on silent or vibrate.
 */
public class Media {
	private AudioManager mAudioManager;
	private MediaActionSound mSound = new MediaActionSound();

	public Media(Context context) {
		mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		mSound.load(MediaActionSound.SHUTTER_CLICK);
	}

	public void playShutter() {
		if (mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
			mSound.play(MediaActionSound.SHUTTER_CLICK);
		}
	}
}
