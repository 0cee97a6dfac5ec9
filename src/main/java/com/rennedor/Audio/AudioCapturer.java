package com.rennedor.Audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import java.util.Arrays;

/**
 * Captures the microphone as PCM, 8000 Hz mono 16-bit, and hands each block read to the
 * listener on the capture thread.
 */
public class AudioCapturer {
	private static final String TAG = "AudioCapturer";
	public static final int SAMPLE_RATE = 8000;
	private AudioRecord mAudioRecord;
	private Thread mCaptureThread;
	private volatile boolean isCapturing = false;
	private OnAudioFrameCapturedListener mListener;

	public interface OnAudioFrameCapturedListener {
		void onAudioFrameCaptured(byte[] audioData);
	}

	public void setOnAudioFrameCapturedListener(OnAudioFrameCapturedListener listener) {
		mListener = listener;
	}

	/**
	 * Returns false when the microphone cannot be opened, for example without the permission.
	 */
	public boolean startCapture() {
		if (isCapturing) {
			return false;
		}
		final int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT, bufferSize * 2);
		if (mAudioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
			Log.e(TAG, "microphone not available");
			mAudioRecord.release();
			return false;
		}
		mAudioRecord.startRecording();
		isCapturing = true;
		mCaptureThread = new Thread(new Runnable() {
			@Override
			public void run() {
				byte[] buffer = new byte[bufferSize];
				while (isCapturing) {
					int read = mAudioRecord.read(buffer, 0, buffer.length);
					if (read > 0 && mListener != null) {
						mListener.onAudioFrameCaptured(Arrays.copyOf(buffer, read));
					}
				}
			}
		});
		mCaptureThread.start();
		return true;
	}

	/**
	 * Returns after the capture thread has handed on its last block.
	 */
	public void stopCapture() {
		if (!isCapturing) {
			return;
		}
		isCapturing = false;
		try {
			mCaptureThread.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		mAudioRecord.stop();
		mAudioRecord.release();
	}
}
