// Stand-in for the native MP4 player of the camera's native library: demuxes the MP4 and decodes
// its H.264 video with JCodec.
package com.rennedor.nativelibs;

import android.graphics.Bitmap;

import org.jcodec.codecs.h264.H264Decoder;
import org.jcodec.common.Codec;
import org.jcodec.common.DemuxerTrack;
import org.jcodec.common.DemuxerTrackMeta;
import org.jcodec.common.io.FileChannelWrapper;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Packet;
import org.jcodec.common.model.Picture;
import org.jcodec.common.model.Size;
import org.jcodec.containers.mp4.demuxer.AbstractMP4DemuxerTrack;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.jcodec.containers.mp4.demuxer.PCMMP4DemuxerTrack;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteOrder;

/**
 * Plays one MP4 file at a time: H.264 video, and PCM audio when the file has it. The player
 * thread, the audio thread and the UI thread share it, so every call holds the class lock.
 */
public class VideoPlayer {
	private static FileChannelWrapper sIn;
	private static AbstractMP4DemuxerTrack sVideo;
	private static AbstractMP4DemuxerTrack sAudio;
	private static boolean sAudioBigEndian;
	private static H264Decoder sDecoder;
	private static byte[][] sPlanes;
	private static boolean sPlaying;
	/** after a seek, frames before this time (s) are decoded but not shown */
	private static double sShowFrom;

	/**
	 * Opens path and starts in the playing state.
	 * 
	 * @return 1 with p's time (ms), size, bitrate and frame rate filled in; -1 when the file is
	 *         missing or not a finished MP4 with H.264 video
	 */
	public static synchronized int VPOpenFile(String path, VideoParams p) {
		VPCloseFile();
		File file = new File(path);
		try {
			if (!hasMovieBox(file)) {
				return -1;
			}
			sIn = NIOUtils.readableChannel(file);
			MP4Demuxer demuxer = MP4Demuxer.createMP4Demuxer(sIn);
			DemuxerTrack video = demuxer.getVideoTrack();
			if (video == null || video.getMeta().getCodec() != Codec.H264) {
				VPCloseFile();
				return -1;
			}
			sVideo = (AbstractMP4DemuxerTrack) video;
			for (DemuxerTrack audio : demuxer.getAudioTracks()) {
				if (audio instanceof PCMMP4DemuxerTrack) {
					sAudio = (AbstractMP4DemuxerTrack) audio;
					sAudioBigEndian = audio.getMeta().getAudioCodecMeta()
							.getEndian() == ByteOrder.BIG_ENDIAN;
					break;
				}
			}
			DemuxerTrackMeta meta = video.getMeta();
			Size size = meta.getVideoCodecMeta().getSize();
			double seconds = meta.getTotalDuration();
			p.time = (int) Math.round(seconds * 1000);
			p.width = size.getWidth();
			p.height = size.getHeight();
			p.bitrate = seconds > 0 ? (int) (file.length() * 8 / seconds) : 0;
			p.frameRate = seconds > 0 ? Math.max(1, (int) Math.round(meta.getTotalFrames() / seconds)) : 1;
			sPlanes = Picture.create((p.width + 15) & ~15, (p.height + 15) & ~15,
					ColorSpace.YUV420).getData();
		} catch (Exception e) {
			// jcodec reports a file it cannot parse with IOException or runtime exceptions
			VPCloseFile();
			return -1;
		}
		sDecoder = new H264Decoder();
		sShowFrom = 0;
		sPlaying = true;
		return 1;
	}

	/**
	 * Decodes the next video frame into bmp (which has the video size).
	 * 
	 * @return 1 with p.streamType = 2 and p.currtime = the frame's time (ms); 0 when paused, past
	 *         the end or the frame did not decode
	 */
	public static synchronized int VPDisplayImage(Bitmap bmp, VideoParams p) {
		if (!sPlaying || sVideo == null) {
			return 0;
		}
		Packet packet;
		Picture pic;
		try {
			do {
				packet = sVideo.nextFrame();
				if (packet == null) {
					return 0;
				}
				pic = sDecoder.decodeFrame(packet.getData(), sPlanes);
			} while (packet.getPtsD() < sShowFrom);
		} catch (IOException e) {
			return 0;
		}
		if (pic == null) {
			return 0;
		}
		int w = Math.min(pic.getCroppedWidth(), bmp.getWidth());
		int h = Math.min(pic.getCroppedHeight(), bmp.getHeight());
		byte[] luma = pic.getPlaneData(0), cb = pic.getPlaneData(1), cr = pic.getPlaneData(2);
		int stride = pic.getPlaneWidth(0), cstride = pic.getPlaneWidth(1);
		int[] argb = new int[w * h];
		// jcodec keeps samples as value - 128
		for (int y = 0; y < h; y++) {
			int sy = y + pic.getStartY();
			for (int x = 0; x < w; x++) {
				int sx = x + pic.getStartX(), c = (sy >> 1) * cstride + (sx >> 1);
				argb[y * w + x] = NativeLibs.yuvToArgb(luma[sy * stride + sx] + 128,
						cb[c] + 128, cr[c] + 128);
			}
		}
		bmp.setPixels(argb, 0, w, 0, 0, w, h);
		p.streamType = 2;
		p.currtime = (int) Math.round(packet.getPtsD() * 1000);
		return 1;
	}

	/**
	 * @return the next PCM chunk (16-bit little endian) with p.aCurrtime set; null when paused, at
	 *         the end or the file has no PCM audio
	 */
	public static synchronized byte[] VPDisplayAudio(VideoParams p) {
		if (!sPlaying || sAudio == null) {
			return null;
		}
		Packet packet;
		try {
			packet = sAudio.nextFrame();
		} catch (IOException e) {
			return null;
		}
		if (packet == null) {
			return null;
		}
		byte[] pcm = NIOUtils.toArray(packet.getData());
		if (sAudioBigEndian) {
			for (int i = 0; i + 1 < pcm.length; i += 2) {
				byte b = pcm[i];
				pcm[i] = pcm[i + 1];
				pcm[i + 1] = b;
			}
		}
		p.aCurrtime = (int) Math.round(packet.getPtsD() * 1000);
		return pcm;
	}

	public static synchronized void VPPlay() {
		sPlaying = sVideo != null;
	}

	public static synchronized void VPPause() {
		sPlaying = false;
	}

	/**
	 * The next frame shown is the one at or after seconds; decoding restarts at the key frame
	 * before it.
	 */
	public static synchronized void VPSeekTime(int seconds) {
		if (sVideo == null) {
			return;
		}
		sVideo.seek(seconds);
		long frame = sVideo.getCurFrame(), key = 0;
		int[] keys = sVideo.getMeta().getSeekFrames();
		if (keys == null) {
			key = frame;
		} else {
			for (int k : keys) {
				if (k <= frame) {
					key = k;
				}
			}
		}
		sVideo.gotoFrame(key);
		sShowFrom = seconds;
		if (sAudio != null) {
			sAudio.seek(seconds);
		}
	}

	/**
	 * Whether the file's top-level boxes include the movie box. A recording that was never
	 * finished has none, and its open-ended mdat would make the demuxer read without end.
	 */
	private static boolean hasMovieBox(File file) throws IOException {
		RandomAccessFile f = new RandomAccessFile(file, "r");
		try {
			long pos = 0, length = f.length();
			while (pos + 8 <= length) {
				f.seek(pos);
				long size = f.readInt() & 0xffffffffL;
				if (f.readInt() == 0x6d6f6f76 /* moov */) {
					return true;
				}
				if (size == 1) {
					size = f.readLong();
				}
				if (size < 8) {
					return false;
				}
				pos += size;
			}
			return false;
		} finally {
			f.close();
		}
	}

	public static synchronized void VPCloseFile() {
		NIOUtils.closeQuietly(sIn);
		sIn = null;
		sVideo = null;
		sAudio = null;
		sDecoder = null;
		sPlanes = null;
		sPlaying = false;
	}
}
