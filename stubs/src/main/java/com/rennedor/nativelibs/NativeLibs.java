// Stand-in for the camera's native library (JNI) and the camera device behind it. The camera's
// picture comes from a folder of JPEG files; the AVI recorder/reader and the MP4 writer are done
// in Java here (the MP4 writer with JCodec).
package com.rennedor.nativelibs;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.Log;

import org.jcodec.codecs.h264.H264Utils;
import org.jcodec.codecs.h264.io.model.NALUnit;
import org.jcodec.codecs.h264.io.model.NALUnitType;
import org.jcodec.codecs.h264.io.model.SeqParameterSet;
import org.jcodec.common.Codec;
import org.jcodec.common.MuxerTrack;
import org.jcodec.common.VideoCodecMeta;
import org.jcodec.common.io.FileChannelWrapper;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Packet;
import org.jcodec.containers.mp4.muxer.MP4Muxer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The camera and its native library. There is one camera, so all state is static and guarded by
 * the class lock. The camera's settings are system properties read live:
 * "scopecam.camera.frames" (folder of .jpg files served in name order, cycling; the WiFi camera
 * is there while it holds one), "scopecam.camera.fps" (15), "scopecam.camera.version" (30210)
 * and "scopecam.camera.series" (0).
 */
public class NativeLibs {
	private static final String TAG = "NativeLibs";
	private static final String[] RESOLUTIONS = { "640*480", "1280*720", "1920*1080" };
	private static final int RECORD_QUEUE_SIZE = 3;

	// the camera
	private static int videoFormat = 1;
	private static int resWidth, resHeight;
	private static String cameraDir;
	private static int frameIndex;
	private static long nextFrameNanos;
	private static int frameCount;
	private static final ArrayDeque<Long> deliveredNanos = new ArrayDeque<Long>();
	private static byte[] usbFrame;
	private static int usbWidth, usbHeight;
	private static final ArrayDeque<Bitmap> recordQueue = new ArrayDeque<Bitmap>();
	private static String wifiName = "ScopeCam-0001";
	private static String wifiPassword;
	private static int channel = 1;
	private static int reboots;
	private static final ArrayDeque<Integer> keys = new ArrayDeque<Integer>();
	private static double temperature = Double.NaN;

	// AVI recorder: the header runs up to and including the 'movi' fourcc, idx1 offsets count from it
	private static final int AVI_HEADER = 326;
	private static final int AVI_MOVI = AVI_HEADER - 4;
	private static RandomAccessFile aviOut;
	private static int aviWidth, aviHeight, aviFps;
	private static int aviFrames, aviMaxChunk;
	private static long aviAudioBytes;
	private static ByteArrayOutputStream aviIndex;

	// AVI reader: {offset, size} of each frame, {offset, size, first byte} of each audio chunk
	private static RandomAccessFile aviIn;
	private static double aviInFps;
	private static int aviInBytesPerSec;
	private static final List<long[]> aviVideo = new ArrayList<long[]>();
	private static final List<long[]> aviAudio = new ArrayList<long[]>();
	private static int aviVoiceNext;
	private static double aviVoiceTime;

	// MP4 writer
	private static FileChannelWrapper mp4Out;
	private static MP4Muxer mp4Muxer;
	private static MuxerTrack mp4Track;
	private static long mp4Frames;
	/** how long the last written picture lasted, in microseconds */
	private static long mp4LastDuration;
	/** SPS/PPS from a codec-config buffer, written with the next picture */
	private static ByteBuffer mp4Config;
	/** the last picture, held until the next one gives its duration */
	private static Packet mp4Pending;

	public NativeLibs() {
	}

	public void startPreview() {
		synchronized (NativeLibs.class) {
			frameCount = 0;
			nextFrameNanos = 0;
			deliveredNanos.clear();
		}
	}

	public void stopPreview() {
		synchronized (NativeLibs.class) {
			deliveredNanos.clear();
		}
	}

	public void destoryCamera() {
		stopPreview();
		synchronized (NativeLibs.class) {
			usbFrame = null;
			usbWidth = usbHeight = 0;
			clearRecordQueue();
		}
	}

	private static void clearRecordQueue() {
		for (Bitmap b : recordQueue) {
			b.recycle();
		}
		recordQueue.clear();
	}

	/**
	 * @return 0 while the camera has no picture, else the camera's format (1 MJPEG, 4 YUYV) with
	 *         the picture size filled in
	 */
	public int getVideoFormat(StreamSelf.VideoParams p) {
		synchronized (NativeLibs.class) {
			int format = videoFormat;
			if (usbWidth > 0) {
				p.video_width = usbWidth;
				p.video_height = usbHeight;
				format = 1;
			} else {
				File[] files = frameFiles();
				if (files.length == 0) {
					return 0;
				}
				if (resWidth > 0) {
					p.video_width = resWidth;
					p.video_height = resHeight;
				} else {
					byte[] jpeg;
					try {
						jpeg = Files.readAllBytes(files[0].toPath());
					} catch (IOException e) {
						return 0;
					}
					BitmapFactory.Options o = bounds(jpeg, 0, jpeg.length);
					if (o.outWidth <= 0) {
						return 0;
					}
					p.video_width = o.outWidth;
					p.video_height = o.outHeight;
				}
			}
			p.video_format = format;
			p.stream_pass_ok = 1;
			return format;
		}
	}

	/**
	 * MJPEG: a frame pushed over USB (once), else the camera's next JPEG when one is due at its
	 * frame rate; null otherwise.
	 */
	public byte[] getOneFrameBuffer() {
		synchronized (NativeLibs.class) {
			byte[] frame;
			if (usbWidth > 0) {
				frame = usbFrame;
				usbFrame = null;
			} else {
				File[] files = frameFiles();
				if (files.length == 0 || !frameDue()) {
					return null;
				}
				frame = nextJpeg(files);
			}
			if (frame != null) {
				delivered();
			}
			return frame;
		}
	}

	/**
	 * YUYV: when a frame is due, the camera's picture goes through a YUYV 4:2:2 buffer into bmp
	 * (scaled to its size), and is queued for the MP4 recording while one runs.
	 * 
	 * @return the YUYV frame's byte count, 0 when no frame is due
	 */
	public int drawYUV2ARGB(Bitmap bmp) {
		synchronized (NativeLibs.class) {
			File[] files = frameFiles();
			if (files.length == 0 || !frameDue()) {
				return 0;
			}
			byte[] jpeg = nextJpeg(files);
			Bitmap pic = jpeg == null ? null : BitmapFactory.decodeByteArray(
					jpeg, 0, jpeg.length);
			if (pic == null) {
				return 0;
			}
			int w = pic.getWidth(), h = pic.getHeight(), pairs = (w + 1) / 2;
			int[] argb = new int[w * h];
			pic.getPixels(argb, 0, w, 0, 0, w, h);
			pic.recycle();

			byte[] yuyv = new byte[pairs * 4 * h];
			for (int y = 0; y < h; y++) {
				for (int i = 0; i < pairs; i++) {
					int c0 = argb[y * w + 2 * i], c1 = argb[y * w + Math.min(2 * i + 1, w - 1)];
					int r = (red(c0) + red(c1)) / 2, g = (green(c0) + green(c1)) / 2;
					int b = (blue(c0) + blue(c1)) / 2;
					int o = (y * pairs + i) * 4;
					yuyv[o] = (byte) lumaOf(c0);
					yuyv[o + 1] = (byte) uOf(r, g, b);
					yuyv[o + 2] = (byte) lumaOf(c1);
					yuyv[o + 3] = (byte) vOf(r, g, b);
				}
			}
			for (int y = 0; y < h; y++) {
				for (int x = 0; x < w; x++) {
					int o = (y * pairs + x / 2) * 4;
					argb[y * w + x] = yuvToArgb(yuyv[o + (x & 1) * 2] & 0xff,
							yuyv[o + 1] & 0xff, yuyv[o + 3] & 0xff);
				}
			}
			Bitmap frame = Bitmap.createBitmap(argb, w, h, Bitmap.Config.ARGB_8888);
			new Canvas(bmp).drawBitmap(frame, null,
					new Rect(0, 0, bmp.getWidth(), bmp.getHeight()), null);
			frame.recycle();
			if (mp4Muxer != null) {
				pushBmpDataQueue(bmp);
			}
			delivered();
			return yuyv.length;
		}
	}

	public int getVideoFrameRate() {
		return fps();
	}

	/** Queues a copy of bmp for recording; the oldest frame is dropped when the queue is full. */
	public void pushBmpDataQueue(Bitmap bmp) {
		Bitmap copy = bmp.copy(Bitmap.Config.ARGB_8888, false);
		synchronized (NativeLibs.class) {
			if (recordQueue.size() == RECORD_QUEUE_SIZE) {
				recordQueue.poll().recycle();
			}
			recordQueue.add(copy);
		}
	}

	/**
	 * Takes the oldest queued frame as YUV 4:2:0 in MediaCodec's layout: 19
	 * (COLOR_FormatYUV420Planar) gives I420, anything else (21, COLOR_FormatYUV420SemiPlanar)
	 * NV12.
	 * 
	 * @return null when the queue is empty
	 */
	public byte[] convertBMP2YUV(int colorFormat) {
		Bitmap bmp;
		synchronized (NativeLibs.class) {
			bmp = recordQueue.poll();
		}
		if (bmp == null) {
			return null;
		}
		int w = bmp.getWidth(), h = bmp.getHeight();
		int cw = (w + 1) / 2, ch = (h + 1) / 2;
		int[] argb = new int[w * h];
		bmp.getPixels(argb, 0, w, 0, 0, w, h);
		bmp.recycle();

		byte[] yuv = new byte[w * h + 2 * cw * ch];
		for (int i = 0; i < w * h; i++) {
			yuv[i] = (byte) lumaOf(argb[i]);
		}
		for (int cy = 0; cy < ch; cy++) {
			for (int cx = 0; cx < cw; cx++) {
				// chroma of the 2x2 block
				int r = 0, g = 0, b = 0;
				for (int k = 0; k < 4; k++) {
					int c = argb[Math.min(2 * cy + k / 2, h - 1) * w
							+ Math.min(2 * cx + k % 2, w - 1)];
					r += red(c);
					g += green(c);
					b += blue(c);
				}
				r /= 4;
				g /= 4;
				b /= 4;
				int i = cy * cw + cx;
				if (colorFormat == 19) {
					yuv[w * h + i] = (byte) uOf(r, g, b);
					yuv[w * h + cw * ch + i] = (byte) vOf(r, g, b);
				} else {
					yuv[w * h + 2 * i] = (byte) uOf(r, g, b);
					yuv[w * h + 2 * i + 1] = (byte) vOf(r, g, b);
				}
			}
		}
		return yuv;
	}

	/** A JPEG picture from the USB camera; from now on the camera's picture comes from USB. */
	public void pushUsbFrame(byte[] data, int offset, int length) {
		BitmapFactory.Options o = bounds(data, offset, length);
		if (o.outWidth <= 0) {
			return;
		}
		synchronized (NativeLibs.class) {
			usbFrame = Arrays.copyOfRange(data, offset, offset + length);
			usbWidth = o.outWidth;
			usbHeight = o.outHeight;
		}
	}

	/** The picture shown when the stream is refused: a plain 320x240 JPEG. */
	public static byte[] nativeGetPassErrorBuf() {
		Bitmap bmp = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(0xff303030);
		byte[] jpeg = toJpeg(bmp);
		bmp.recycle();
		return jpeg;
	}

	public static int nativeCmdGetRemoteVersion() {
		return Integer.getInteger("scopecam.camera.version", 30210);
	}

	public static synchronized int nativeCmdSetChannel(int ch) {
		if (ch <= 0) {
			return 0;
		}
		channel = ch;
		return ch;
	}

	// ---------------------------------------------------------------- AVI recorder

	public static synchronized void nativeAVIRecSetParams(int w, int h, int fps) {
		aviWidth = w;
		aviHeight = h;
		aviFps = fps;
	}

	/** @return 1 when the file is open for recording, 0 otherwise */
	public static synchronized int nativeAVIRecStart(String path) {
		nativeAVIRecStop();
		aviFrames = aviMaxChunk = 0;
		aviAudioBytes = 0;
		aviIndex = new ByteArrayOutputStream();
		try {
			aviOut = new RandomAccessFile(path, "rw");
			aviOut.setLength(0);
			aviOut.write(aviHeader(AVI_HEADER, AVI_HEADER));
		} catch (IOException e) {
			Log.e(TAG, "AVI start: " + e);
			aviOut = null;
			return 0;
		}
		return 1;
	}

	public static synchronized void nativeAVIRecAddData(byte[] jpeg, int len) {
		if (aviChunk("00dc", jpeg, len)) {
			aviFrames++;
		}
	}

	public static synchronized void nativeAVIRecAddWav(byte[] pcm, int len) {
		if (aviChunk("01wb", pcm, len)) {
			aviAudioBytes += len;
		}
	}

	/** Writes idx1 and the final headers and closes the file; nothing when not recording. */
	public static synchronized void nativeAVIRecStop() {
		if (aviOut == null) {
			return;
		}
		try {
			long moviEnd = aviOut.getFilePointer();
			byte[] index = aviIndex.toByteArray();
			aviOut.write(le(8).put(tag("idx1")).putInt(index.length).array());
			aviOut.write(index);
			long length = aviOut.getFilePointer();
			aviOut.seek(0);
			aviOut.write(aviHeader(length, moviEnd));
			aviOut.close();
		} catch (IOException e) {
			Log.e(TAG, "AVI stop: " + e);
		}
		aviOut = null;
		aviIndex = null;
	}

	/** Appends one chunk to the movi list and its idx1 entry. */
	private static boolean aviChunk(String id, byte[] data, int len) {
		if (aviOut == null) {
			return false;
		}
		try {
			long pos = aviOut.getFilePointer();
			aviOut.write(le(8).put(tag(id)).putInt(len).array());
			aviOut.write(data, 0, len);
			if ((len & 1) != 0) {
				aviOut.write(0);
			}
			aviIndex.write(le(16).put(tag(id)).putInt(0x10)
					.putInt((int) (pos - AVI_MOVI)).putInt(len).array());
			aviMaxChunk = Math.max(aviMaxChunk, len);
			return true;
		} catch (IOException e) {
			Log.e(TAG, "AVI write: " + e);
			return false;
		}
	}

	/**
	 * RIFF header, hdrl (avih, MJPEG video and PCM 8000 Hz mono 16-bit streams) and the head of
	 * the movi list.
	 */
	private static byte[] aviHeader(long fileLength, long moviEnd) {
		int fps = Math.max(aviFps, 1);
		ByteBuffer b = le(AVI_HEADER);
		b.put(tag("RIFF")).putInt((int) (fileLength - 8)).put(tag("AVI "));
		b.put(tag("LIST")).putInt(294).put(tag("hdrl"));
		b.put(tag("avih")).putInt(56).putInt(1000000 / fps).putInt(0).putInt(0)
				.putInt(0x10 /* AVIF_HASINDEX */).putInt(aviFrames).putInt(0).putInt(2)
				.putInt(aviMaxChunk).putInt(aviWidth).putInt(aviHeight).put(new byte[16]);
		b.put(tag("LIST")).putInt(116).put(tag("strl"));
		b.put(tag("strh")).putInt(56).put(tag("vids")).put(tag("MJPG")).putInt(0).putInt(0)
				.putInt(0).putInt(1).putInt(fps).putInt(0).putInt(aviFrames)
				.putInt(aviMaxChunk).putInt(-1).putInt(0).putShort((short) 0)
				.putShort((short) 0).putShort((short) aviWidth).putShort((short) aviHeight);
		b.put(tag("strf")).putInt(40).putInt(40).putInt(aviWidth).putInt(aviHeight)
				.putShort((short) 1).putShort((short) 24).put(tag("MJPG"))
				.putInt(aviWidth * aviHeight * 3).put(new byte[16]);
		b.put(tag("LIST")).putInt(94).put(tag("strl"));
		b.put(tag("strh")).putInt(56).put(tag("auds")).putInt(0).putInt(0).putInt(0)
				.putInt(0).putInt(2).putInt(16000).putInt(0).putInt((int) (aviAudioBytes / 2))
				.putInt(aviMaxChunk).putInt(-1).putInt(2).put(new byte[8]);
		b.put(tag("strf")).putInt(18).putShort((short) 1).putShort((short) 1).putInt(8000)
				.putInt(16000).putShort((short) 2).putShort((short) 16).putShort((short) 0);
		b.put(tag("LIST")).putInt((int) (moviEnd - AVI_MOVI)).put(tag("movi"));
		return b.array();
	}

	// ---------------------------------------------------------------- AVI reader

	/** @return false when the file is missing or not an AVI */
	public static synchronized boolean nativeAVIOpen(String path) {
		nativeAVIClose();
		try {
			RandomAccessFile f = new RandomAccessFile(path, "r");
			aviIn = f;
			long length = f.length();
			String riff = length < 12 ? "" : readTag(f);
			f.skipBytes(4);
			if (!riff.equals("RIFF") || !readTag(f).equals("AVI ")) {
				nativeAVIClose();
				return false;
			}
			// Walks all chunks in file order, going into every LIST; the sizes of the chunks
			// are enough, so a recording that was never finished plays too.
			String stream = "";
			long pos = 12, audioBytes = 0;
			while (pos + 8 <= length) {
				f.seek(pos);
				String id = readTag(f);
				long size = readInt(f) & 0xffffffffL;
				if (id.equals("LIST")) {
					pos += 12;
					continue;
				}
				if (pos + 8 + size > length) {
					break;
				}
				if (id.equals("strh")) {
					stream = readTag(f);
					f.skipBytes(16);
					int scale = readInt(f), rate = readInt(f);
					if (stream.equals("vids") && scale > 0) {
						aviInFps = (double) rate / scale;
					}
				} else if (id.equals("strf") && stream.equals("auds")) {
					f.skipBytes(8);
					aviInBytesPerSec = readInt(f);
				} else if (id.endsWith("dc") || id.endsWith("db")) {
					aviVideo.add(new long[] { pos + 8, size });
				} else if (id.endsWith("wb")) {
					aviAudio.add(new long[] { pos + 8, size, audioBytes });
					audioBytes += size;
				}
				pos += 8 + size + (size & 1);
			}
		} catch (IOException e) {
			nativeAVIClose();
			return false;
		}
		if (aviInFps <= 0 || (!aviAudio.isEmpty() && aviInBytesPerSec <= 0)) {
			nativeAVIClose();
			return false;
		}
		return true;
	}

	/** @return seconds: frames / fps */
	public static synchronized double nativeAVIGetTotalTime() {
		return aviIn == null ? 0 : aviVideo.size() / aviInFps;
	}

	/** @return the JPEG of frame floor(s * fps), clamped to the first and last frame */
	public static synchronized byte[] nativeAVIGetFrameAtTime(double s) {
		if (aviIn == null || aviVideo.isEmpty()) {
			return new byte[0];
		}
		int i = (int) Math.max(0, Math.min(Math.floor(s * aviInFps), aviVideo.size() - 1));
		return aviRead(aviVideo.get(i));
	}

	/**
	 * @return the PCM of the audio chunks that start at or before s and were not handed out yet;
	 *         going back in time starts again at the chunk playing at s. null when nothing new.
	 */
	public static synchronized byte[] nativeAVIGetVoiceAtTime(double s) {
		if (aviIn == null || aviAudio.isEmpty()) {
			return null;
		}
		if (s < aviVoiceTime) {
			aviVoiceNext = 0;
			while (aviVoiceNext < aviAudio.size()) {
				long[] c = aviAudio.get(aviVoiceNext);
				if ((double) (c[2] + c[1]) / aviInBytesPerSec > s) {
					break;
				}
				aviVoiceNext++;
			}
		}
		aviVoiceTime = s;
		ByteArrayOutputStream pcm = new ByteArrayOutputStream();
		while (aviVoiceNext < aviAudio.size()
				&& (double) aviAudio.get(aviVoiceNext)[2] / aviInBytesPerSec <= s) {
			byte[] data = aviRead(aviAudio.get(aviVoiceNext++));
			pcm.write(data, 0, data.length);
		}
		return pcm.size() > 0 ? pcm.toByteArray() : null;
	}

	public static synchronized void nativeAVIClose() {
		if (aviIn != null) {
			try {
				aviIn.close();
			} catch (IOException e) {
				// nothing to do for a file that was only read
			}
		}
		aviIn = null;
		aviVideo.clear();
		aviAudio.clear();
		aviInFps = 0;
		aviInBytesPerSec = 0;
		aviVoiceNext = 0;
		aviVoiceTime = 0;
	}

	private static byte[] aviRead(long[] chunk) {
		byte[] data = new byte[(int) chunk[1]];
		try {
			aviIn.seek(chunk[0]);
			aviIn.readFully(data);
		} catch (IOException e) {
			return new byte[0];
		}
		return data;
	}

	// ---------------------------------------------------------------- MP4 writer

	/**
	 * Frames queued before the start are dropped.
	 * 
	 * @return 1 when the file is open; the H.264 track is added with the first picture
	 */
	public static synchronized int nativeStartMP4Record(String path, int fps, int audio) {
		nativeStopMP4Record();
		clearRecordQueue();
		try {
			mp4Out = NIOUtils.writableChannel(new File(path));
			mp4Muxer = MP4Muxer.createMP4MuxerToChannel(mp4Out);
		} catch (IOException e) {
			Log.e(TAG, "MP4 start: " + e);
			NIOUtils.closeQuietly(mp4Out);
			mp4Out = null;
			mp4Muxer = null;
			return 0;
		}
		mp4Frames = 0;
		mp4LastDuration = 1000000 / Math.max(fps, 1);
		return 1;
	}

	/**
	 * One output buffer of the H.264 encoder (Annex-B). A buffer with SPS/PPS only (codec config)
	 * is kept for the next picture; pictures before the first SPS are dropped.
	 * 
	 * @return size when taken, -1 otherwise
	 */
	public static synchronized int nativeWriteMP4VideoData(byte[] data, int size,
			long presentationTimeUs) {
		if (mp4Muxer == null) {
			return -1;
		}
		ByteBuffer buf = ByteBuffer.wrap(Arrays.copyOf(data, size));
		if (!hasPicture(buf)) {
			mp4Config = buf;
			return size;
		}
		if (mp4Config != null) {
			buf = NIOUtils.combineBuffers(Arrays.asList(mp4Config, buf));
			mp4Config = null;
		}
		try {
			if (mp4Track == null) {
				List<ByteBuffer> sps = H264Utils.getRawSPS(buf.duplicate());
				if (sps.isEmpty()) {
					return -1;
				}
				mp4Track = mp4Muxer.addVideoTrack(Codec.H264, VideoCodecMeta
						.createSimpleVideoCodecMeta(H264Utils.getPicSize(SeqParameterSet
								.read(sps.get(0))), ColorSpace.YUV420));
			}
			mp4WritePending(presentationTimeUs);
		} catch (IOException e) {
			Log.e(TAG, "MP4 write: " + e);
			return -1;
		}
		mp4Pending = Packet.createPacket(buf, presentationTimeUs, 1000000, 0,
				mp4Frames++, Packet.FrameType.UNKNOWN, null);
		return size;
	}

	/** Writes the last picture, finishes the moov and closes the file; nothing when not recording. */
	public static synchronized void nativeStopMP4Record() {
		if (mp4Muxer == null) {
			return;
		}
		try {
			// the last picture lasts as long as the one before it; without any picture there is
			// no track and the file stays without moov
			if (mp4Track != null) {
				mp4WritePending(mp4Pending.pts + mp4LastDuration);
				mp4Muxer.finish();
			}
		} catch (IOException e) {
			Log.e(TAG, "MP4 stop: " + e);
		}
		NIOUtils.closeQuietly(mp4Out);
		mp4Out = null;
		mp4Muxer = null;
		mp4Track = null;
		mp4Config = null;
		mp4Pending = null;
	}

	/** Writes the held picture, lasting until nextPts. */
	private static void mp4WritePending(long nextPts) throws IOException {
		if (mp4Pending != null) {
			mp4LastDuration = Math.max(1, nextPts - mp4Pending.pts);
			mp4Pending.setDuration(mp4LastDuration);
			mp4Track.addFrame(mp4Pending);
			mp4Pending = null;
		}
	}

	private static boolean hasPicture(ByteBuffer annexB) {
		for (ByteBuffer nal : H264Utils.splitFrame(annexB.duplicate())) {
			NALUnitType type = NALUnit.read(nal.duplicate()).type;
			if (type == NALUnitType.IDR_SLICE || type == NALUnitType.NON_IDR_SLICE) {
				return true;
			}
		}
		return false;
	}

	// ---------------------------------------------------------------- commands

	public static synchronized String nativeCmdGetWifiName() {
		return wifiName;
	}

	public static synchronized int nativeCmdSetWifiName(String name) {
		if (name == null || name.isEmpty()) {
			return 0;
		}
		wifiName = name;
		return 1;
	}

	/** WPA needs 8 to 63 characters. */
	public static synchronized int nativeCmdSetWifiPassword(String password) {
		if (password == null || password.length() < 8 || password.length() > 63) {
			return 0;
		}
		wifiPassword = password;
		return 1;
	}

	public static synchronized int nativeCmdClearPassword() {
		wifiPassword = null;
		return 1;
	}

	public static synchronized int nativeCmdReboot() {
		reboots++;
		return 1;
	}

	/** @return the sizes the camera supports, as "W*H" */
	public static String[] nativeCmdGetResolutionList() {
		return RESOLUTIONS.clone();
	}

	/** @return 1 when w*h is supported; the camera then serves that size */
	public static synchronized int nativeCmdSetResolution(int w, int h) {
		if (!Arrays.asList(RESOLUTIONS).contains(w + "*" + h)) {
			return 0;
		}
		resWidth = w;
		resHeight = h;
		return 1;
	}

	/** @return the camera's format after the call (1 MJPEG, 4 YUYV; others are ignored) */
	public static synchronized int nativeCmdSetVideoFormat(int f) {
		if (f == 1 || f == 4) {
			videoFormat = f;
		}
		return videoFormat;
	}

	public static synchronized int nativeCmdGetVideoFormat() {
		return videoFormat;
	}

	public static int nativeCmdGetSeries() {
		return Integer.getInteger("scopecam.camera.series", 0);
	}

	/** @return whether the WiFi camera is there (its frames folder holds a JPEG) */
	public static synchronized boolean nativeCmdIsConnected() {
		return frameFiles().length > 0;
	}

	/**
	 * @return the next key pressed at the camera (1 photo, 2 record, 3 zoom out, 4 zoom in, 5 zoom
	 *         step), 0 when none
	 */
	public static synchronized int nativeCmdGetKey() {
		Integer key = keys.poll();
		return key == null ? 0 : key;
	}

	/** @return frames delivered in the last second */
	public static synchronized int nativeCmdGetFps() {
		dropOldDelivered(System.nanoTime());
		return deliveredNanos.size();
	}

	/** @return degrees Celsius, NaN when the camera reports none */
	public static synchronized double nativeCmdGetTemperature() {
		return temperature;
	}

	/** @return frames delivered since startPreview */
	public static synchronized int nativeGetFrameCount() {
		return frameCount;
	}

	// ---------------------------------------------------------------- the device side
	// what a person does at the camera, and what a test reads off it

	public static synchronized void cameraPressKey(int key) {
		keys.add(key);
	}

	/** NaN: the camera reports no temperature */
	public static synchronized void cameraSetTemperature(double celsius) {
		temperature = celsius;
	}

	/** @return null when cleared */
	public static synchronized String cameraWifiPassword() {
		return wifiPassword;
	}

	public static synchronized int cameraChannel() {
		return channel;
	}

	public static synchronized int cameraReboots() {
		return reboots;
	}

	// ---------------------------------------------------------------- helpers

	private static int fps() {
		return Math.max(1, Integer.getInteger("scopecam.camera.fps", 15));
	}

	/** The camera's pictures in name order; none when the camera is away. */
	private static File[] frameFiles() {
		String dir = System.getProperty("scopecam.camera.frames");
		if (dir != null && !dir.equals(cameraDir)) {
			// another folder is another camera, which starts with its own defaults
			cameraDir = dir;
			videoFormat = 1;
			resWidth = resHeight = 0;
		}
		File[] files = dir == null ? null : new File(dir).listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File d, String name) {
				return name.toLowerCase(Locale.ROOT).endsWith(".jpg");
			}
		});
		if (files == null) {
			return new File[0];
		}
		Arrays.sort(files);
		return files;
	}

	/** Whether the next frame is due at the camera's frame rate (wall clock). */
	private static boolean frameDue() {
		long now = System.nanoTime(), period = 1000000000L / fps();
		if (nextFrameNanos != 0 && now < nextFrameNanos) {
			return false;
		}
		// keeps the rhythm, unless the reader fell behind by more than a frame
		nextFrameNanos = nextFrameNanos == 0 || now - nextFrameNanos > period ? now + period
				: nextFrameNanos + period;
		return true;
	}

	private static void delivered() {
		long now = System.nanoTime();
		frameCount++;
		deliveredNanos.add(now);
		dropOldDelivered(now);
	}

	private static void dropOldDelivered(long now) {
		while (!deliveredNanos.isEmpty() && now - deliveredNanos.peek() > 1000000000L) {
			deliveredNanos.poll();
		}
	}

	/** The camera's next picture as JPEG, re-encoded when a resolution other than its own is set. */
	private static byte[] nextJpeg(File[] files) {
		File file = files[frameIndex % files.length];
		frameIndex = (frameIndex + 1) % files.length;
		byte[] jpeg;
		try {
			jpeg = Files.readAllBytes(file.toPath());
		} catch (IOException e) {
			return null;
		}
		if (resWidth > 0) {
			Bitmap pic = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
			if (pic != null && (pic.getWidth() != resWidth || pic.getHeight() != resHeight)) {
				Bitmap scaled = Bitmap.createScaledBitmap(pic, resWidth, resHeight, true);
				jpeg = toJpeg(scaled);
				scaled.recycle();
			}
		}
		return jpeg;
	}

	/** The picture's size in outWidth/outHeight (-1 when it does not decode). */
	private static BitmapFactory.Options bounds(byte[] jpeg, int offset, int length) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(jpeg, offset, length, o);
		return o;
	}

	private static byte[] toJpeg(Bitmap bmp) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	private static ByteBuffer le(int size) {
		return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
	}

	private static byte[] tag(String fourcc) {
		return fourcc.getBytes(StandardCharsets.US_ASCII);
	}

	private static String readTag(RandomAccessFile f) throws IOException {
		byte[] b = new byte[4];
		f.readFully(b);
		return new String(b, StandardCharsets.US_ASCII);
	}

	private static int readInt(RandomAccessFile f) throws IOException {
		return Integer.reverseBytes(f.readInt());
	}

	// BT.601, video range: the YUV that cameras and MediaCodec use

	private static int red(int c) {
		return (c >> 16) & 0xff;
	}

	private static int green(int c) {
		return (c >> 8) & 0xff;
	}

	private static int blue(int c) {
		return c & 0xff;
	}

	private static int lumaOf(int c) {
		return ((66 * red(c) + 129 * green(c) + 25 * blue(c) + 128) >> 8) + 16;
	}

	private static int uOf(int r, int g, int b) {
		return ((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128;
	}

	private static int vOf(int r, int g, int b) {
		return ((112 * r - 94 * g - 18 * b + 128) >> 8) + 128;
	}

	static int yuvToArgb(int y, int u, int v) {
		int c = 298 * (y - 16), d = u - 128, e = v - 128;
		int r = clamp((c + 409 * e + 128) >> 8);
		int g = clamp((c - 100 * d - 208 * e + 128) >> 8);
		int b = clamp((c + 516 * d + 128) >> 8);
		return 0xff000000 | (r << 16) | (g << 8) | b;
	}

	private static int clamp(int v) {
		return v < 0 ? 0 : (v > 255 ? 255 : v);
	}
}
