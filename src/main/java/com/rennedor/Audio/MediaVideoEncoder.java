package com.rennedor.Audio;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.util.Log;

import com.rennedor.nativelibs.NativeLibs;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Encodes YUV 4:2:0 frames to H.264 with MediaCodec and hands every output buffer (the codec
 * config with SPS/PPS included) to the native MP4 writer. The output is drained each time a frame
 * is queued. The convert thread queues frames while the UI thread stops, so the calls are
 * synchronized.
 */
public class MediaVideoEncoder {
	private static final String TAG = "MediaVideoEncoder";
	private static final String MIME_TYPE = "video/avc";
	private static final long TIMEOUT_US = 10000;
	/** how long stopEncode waits for the end of stream at most */
	private static final int EOS_TRIES = 200;

	private MediaCodec mCodec;
	private final MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();
	private int mFps;
	private long mFrameCount;

	public MediaVideoEncoder() {
	}

	/**
	 * Starts an H.264 encoder for frames of width x height in the format of
	 * {@link #getPixelFormat()}, with one key frame per second.
	 */
	public synchronized void startEncode(int width, int height, int fps) {
		MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, width, height);
		format.setInteger(MediaFormat.KEY_COLOR_FORMAT, getPixelFormat());
		// about 4 bits per pixel and second: 3.7 Mbit/s at 1280x720
		format.setInteger(MediaFormat.KEY_BIT_RATE, width * height * 4);
		format.setInteger(MediaFormat.KEY_FRAME_RATE, fps);
		format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
		try {
			mCodec = MediaCodec.createEncoderByType(MIME_TYPE);
		} catch (IOException e) {
			Log.e(TAG, "no " + MIME_TYPE + " encoder: " + e);
			return;
		}
		mCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
		mCodec.start();
		mFps = Math.max(fps, 1);
		mFrameCount = 0;
	}

	/**
	 * Queues one frame; its presentation time follows from the frame count and the frame rate. A
	 * frame is dropped when the encoder has no free input buffer.
	 */
	public synchronized void queueYUVData(byte[] yuv) {
		if (mCodec == null) {
			return;
		}
		drain(false);
		int index = mCodec.dequeueInputBuffer(TIMEOUT_US);
		if (index < 0) {
			return;
		}
		ByteBuffer input = mCodec.getInputBuffer(index);
		input.clear();
		input.put(yuv);
		mCodec.queueInputBuffer(index, 0, yuv.length, mFrameCount * 1000000L / mFps, 0);
		mFrameCount++;
		drain(false);
	}

	/**
	 * Signals the end of stream and returns when all output was handed to the MP4 writer and the
	 * encoder is released.
	 */
	public synchronized void stopEncode() {
		if (mCodec == null) {
			return;
		}
		int index;
		while ((index = mCodec.dequeueInputBuffer(TIMEOUT_US)) < 0) {
			drain(false);
		}
		mCodec.queueInputBuffer(index, 0, 0, mFrameCount * 1000000L / mFps,
				MediaCodec.BUFFER_FLAG_END_OF_STREAM);
		drain(true);
		mCodec.stop();
		mCodec.release();
		mCodec = null;
	}

	/**
	 * Hands the encoder's output to the MP4 writer: what is ready, or with endOfStream everything
	 * up to the end-of-stream buffer.
	 */
	private void drain(boolean endOfStream) {
		int tries = 0;
		while (true) {
			int index = mCodec.dequeueOutputBuffer(mBufferInfo, endOfStream ? TIMEOUT_US : 0);
			if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
				if (!endOfStream || ++tries == EOS_TRIES) {
					return;
				}
			} else if (index >= 0) {
				if (mBufferInfo.size > 0) {
					ByteBuffer output = mCodec.getOutputBuffer(index);
					byte[] data = new byte[mBufferInfo.size];
					output.position(mBufferInfo.offset);
					output.get(data);
					NativeLibs.nativeWriteMP4VideoData(data, data.length,
							mBufferInfo.presentationTimeUs);
				}
				mCodec.releaseOutputBuffer(index, false);
				if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
					return;
				}
			}
			// other negative values: the output format or buffers changed, nothing to hand on
		}
	}

	/**
	 * @return the first of COLOR_FormatYUV420Planar (19) and COLOR_FormatYUV420SemiPlanar (21)
	 *         in the list of the device's H.264 encoder; 21 when it lists neither
	 */
	public static int getPixelFormat() {
		for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS)
				.getCodecInfos()) {
			if (!info.isEncoder()) {
				continue;
			}
			for (String type : info.getSupportedTypes()) {
				if (type.equalsIgnoreCase(MIME_TYPE)) {
					for (int f : info.getCapabilitiesForType(MIME_TYPE).colorFormats) {
						if (f == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar
								|| f == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
							return f;
						}
					}
					return MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
				}
			}
		}
		return MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
	}
}
