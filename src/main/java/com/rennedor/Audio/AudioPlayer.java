/*
 * Drives one AudioTrack in stream mode: startPlayer makes and starts it, setAudioData writes
 * blocks into it, and stopPlayer stops and frees it, after which writes are dropped because the
 * field is null again.
 */
package com.rennedor.Audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * Plays PCM in AudioCapturer's format, 8000 Hz mono 16-bit, as it is handed in.
 */
public class AudioPlayer {
	private AudioTrack mAudioTrack;

	public void startPlayer() {
		int bufferSize = AudioTrack.getMinBufferSize(AudioCapturer.SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, AudioCapturer.SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT, bufferSize * 2, AudioTrack.MODE_STREAM);
		mAudioTrack.play();
	}

	public void setAudioData(byte[] data, int length) {
		if (mAudioTrack != null) {
			// In stream mode this write blocks until the track has taken all length bytes.
			mAudioTrack.write(data, 0, length);
		}
	}

	public void stopPlayer() {
		if (mAudioTrack != null) {
			mAudioTrack.stop();
			mAudioTrack.release();
			mAudioTrack = null;
		}
	}
}
