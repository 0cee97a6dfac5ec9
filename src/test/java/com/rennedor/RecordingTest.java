package com.rennedor;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaCodec;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.view.Surface;
import android.view.View;
import android.widget.TextView;

import com.molink.john.scopecam.R;
import com.rennedor.activity.ViewPageActivity;
import com.rennedor.config.PathConfig;
import com.rennedor.nativelibs.NativeLibs;
import com.rennedor.nativelibs.StreamSelf;

import org.jcodec.api.FrameGrab;
import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.List;

import static com.rennedor.TestCamera.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Issue 4: MP4 and AVI recordings from the stand-in camera, with the REC timer. Robolectric's
 * MediaCodec does not encode and its MediaMetadataRetriever reads no file, so the host part is
 * configured here through their shadows: an avc encoder that encodes with JCodec, and the
 * metadata of the recorded files, and a media store that takes the file path (MediaStoreHost).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecordingTest {
	private ActivityController<ViewPageActivity> controller;

	@Before
	public void setUp() {
		Robolectric.setupContentProvider(MediaStoreHost.class, "media");
	}

	@After
	public void tearDown() {
		controller.pause().stop().destroy();
		ShadowMediaCodec.clearCodecs();
		NativeLibs.nativeCmdSetVideoFormat(1);
	}

	private static void addEncoder() {
		ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(640 * 480 * 3 / 2, 640 * 480 * 3, new JCodecAvc()));
	}

	/** Records an MP4 of about a second with the record button; returns the file. */
	private static File recordMp4(ViewPageActivity activity) throws InterruptedException {
		activity.findViewById(R.id.iv_Main_TakeVideo).performClick();
		awaitRecTime(activity, View.VISIBLE);
		// newest name first
		String mp4 = PathConfig.getVideosList(videos()).get(0);
		registerMetadata(mp4, 640, 480);
		TestCamera.run(1000);
		activity.findViewById(R.id.iv_Main_TakeVideo).performClick();
		awaitRecTime(activity, View.INVISIBLE);
		return new File(mp4);
	}

	/** The host's H.264 encoder: YUV 4:2:0 (NV12 or I420) in, Annex-B H.264 out, with JCodec. */
	static class JCodecAvc implements ShadowMediaCodec.CodecConfig.Codec {
		private H264Encoder encoder;
		private int width, height, colorFormat;

		@Override
		public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
			// each recording's codec starts with a key frame and its SPS
			encoder = H264Encoder.createH264Encoder();
			width = format.getInteger(MediaFormat.KEY_WIDTH);
			height = format.getInteger(MediaFormat.KEY_HEIGHT);
			colorFormat = format.getInteger(MediaFormat.KEY_COLOR_FORMAT);
		}

		@Override
		public void process(ByteBuffer in, ByteBuffer out) {
			if (!in.hasRemaining()) {
				return;
			}
			Picture picture = Picture.create(width, height, ColorSpace.YUV420J);
			byte[] y = picture.getPlaneData(0), u = picture.getPlaneData(1), v = picture.getPlaneData(2);
			for (int i = 0; i < y.length; i++) {
				y[i] = (byte) ((in.get() & 255) - 128);
			}
			for (int i = 0; i < u.length; i++) {
				u[i] = (byte) ((in.get() & 255) - 128);
				if (colorFormat != 19) {
					v[i] = (byte) ((in.get() & 255) - 128);
				}
			}
			for (int i = 0; colorFormat == 19 && i < v.length; i++) {
				v[i] = (byte) ((in.get() & 255) - 128);
			}
			out.put(encoder.encodeFrame(picture, ByteBuffer.allocate(width * height * 3)).getData());
		}
	}

	private static File videos() {
		return new File(Environment.getExternalStorageDirectory(), "DCIM/Videos");
	}

	/** Robolectric's retriever answers only for files it was told about. */
	private static void registerMetadata(String path, int width, int height) {
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "" + width);
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "" + height);
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
	}

	private static void awaitRecTime(ViewPageActivity activity, int visibility) throws InterruptedException {
		TextView time = activity.findViewById(R.id.txt_Record_Time);
		await("REC time", () -> time.getVisibility() == visibility);
	}

	/**
	 * Records an AVI through the app: the record button is pressed before the camera has shown a
	 * picture, then the camera's frames arrive. Returns the .avi file.
	 */
	static File recordAvi(ActivityController<ViewPageActivity> controller, long millis) throws Exception {
		File frames = Files.createTempDirectory("frames").toFile();
		System.setProperty(TestCamera.FRAMES, frames.getPath());
		ViewPageActivity activity = controller.setup().get();
		activity.findViewById(R.id.iv_Main_TakeVideo).performClick();
		for (int i = 0; i < 2; i++) {
			TestCamera.writeJpeg(new File(frames, "frame" + i + ".jpg"), TestCamera.frame(640, 480, i));
		}
		await("AVI recording", () -> PathConfig.getVideosList(videos()).size() == 1);
		String name = new File(PathConfig.getVideosList(videos()).get(0)).getParentFile().getName();
		// the path as the app names it
		String avi = PathConfig.getRootPath() + "//DCIM/Videos/" + name + "/" + name + ".avi";
		registerMetadata(avi, 640, 480);
		awaitRecTime(activity, View.VISIBLE);
		TestCamera.run(millis);
		activity.findViewById(R.id.iv_Main_TakeVideo).performClick();
		awaitRecTime(activity, View.INVISIBLE);
		await("registered with the media store", () -> MediaStoreHost.inserted.size() == 1);
		return new File(avi);
	}

	@Test
	public void aviRecordingHoldsTheFramesAndSound() throws Exception {
		controller = Robolectric.buildActivity(ViewPageActivity.class);
		File avi = recordAvi(controller, 1500);
		assertTrue(new File(avi.getParentFile(), avi.getParentFile().getName() + ".jpg").exists());
		ByteBuffer data = ByteBuffer.wrap(Files.readAllBytes(avi.toPath())).order(ByteOrder.LITTLE_ENDIAN);
		assertEquals("RIFF", fourcc(data, 0));
		assertEquals(avi.length() - 8, data.getInt(4));
		assertEquals("AVI ", fourcc(data, 8));
		int frames = 0, sound = 0;
		for (int pos = 12; pos + 8 <= data.limit(); ) {
			String id = fourcc(data, pos);
			int size = data.getInt(pos + 4);
			if (id.equals("LIST")) {
				pos += 12;
				continue;
			}
			if (id.equals("00dc")) {
				// a JPEG frame
				assertEquals((byte) 0xFF, data.get(pos + 8));
				assertEquals((byte) 0xD8, data.get(pos + 9));
				frames++;
			} else if (id.equals("01wb")) {
				sound++;
			}
			pos += 8 + size + (size & 1);
		}
		assertTrue("frames: " + frames, frames >= 10);
		assertTrue("sound chunks: " + sound, sound > 0);

		// an MP4 recorded next starts with the camera's frames that follow, now green ones
		addEncoder();
		File green = Files.createTempDirectory("green").toFile();
		Bitmap picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.GREEN);
		TestCamera.writeJpeg(new File(green, "green.jpg"), picture);
		System.setProperty(TestCamera.FRAMES, green.getPath());
		TestCamera.run(300);
		File mp4 = recordMp4(controller.get());
		Picture first = FrameGrab.createFrameGrab(NIOUtils.readableChannel(mp4)).getNativeFrame();
		// the chroma at (160, 240): red gives V > 0, green U and V < 0
		assertTrue(first.getPlaneData(2)[120 * 320 + 80] < 0);
	}

	private static String fourcc(ByteBuffer data, int pos) {
		return new String(new byte[] { data.get(pos), data.get(pos + 1), data.get(pos + 2), data.get(pos + 3) });
	}

	@Test
	public void mp4RecordingRunsToAFile() throws Exception {
		addEncoder();
		System.setProperty(TestCamera.FRAMES, TestCamera.makeFrames(640, 480, 2).getPath());
		controller = Robolectric.buildActivity(ViewPageActivity.class).setup();
		ViewPageActivity activity = controller.get();
		TestCamera.awaitFirstPicture(activity);
		activity.findViewById(R.id.iv_Main_TakeVideo).performClick();
		awaitRecTime(activity, View.VISIBLE);
		List<String> list = PathConfig.getVideosList(videos());
		assertEquals(1, list.size());
		registerMetadata(list.get(0), 640, 480);
		TextView time = activity.findViewById(R.id.txt_Record_Time);
		await("two seconds counted", () -> time.getText().toString().equals("REC:00:00:02"));
		// the camera's record key stops it, and the REC time with it
		NativeLibs.cameraPressKey(2);
		awaitRecTime(activity, View.INVISIBLE);
		String shown = time.getText().toString();
		TestCamera.run(1500);
		assertEquals(shown, time.getText().toString());

		MP4Demuxer demuxer = MP4Demuxer.createMP4Demuxer(NIOUtils.readableChannel(new File(list.get(0))));
		assertTrue(demuxer.getVideoTrack().getMeta().getTotalFrames() >= 5);
		assertEquals(640, demuxer.getVideoTrack().getMeta().getVideoCodecMeta().getSize().getWidth());
		// registered with the media store, the file's bytes copied in
		assertEquals(1, MediaStoreHost.inserted.size());
		assertEquals(new File(list.get(0)).getName(), MediaStoreHost.inserted.get(0).getAsString("_display_name"));
		assertEquals(new File(list.get(0)).length(), MediaStoreHost.files.get(0).length());

		// a YUYV camera: the library hands its frames to the next stream's recording
		NativeLibs.nativeCmdSetVideoFormat(4);
		controller.pause().stop().restart().start().resume();
		await("YUYV stream", () -> StreamSelf.mVideoFormat == 4);
		TestCamera.run(300);
		File yuyv = recordMp4(activity);
		assertTrue(MP4Demuxer.createMP4Demuxer(NIOUtils.readableChannel(yuyv)).getVideoTrack().getMeta().getTotalFrames() > 0);

		// the screen stopping during a recording finishes the file and registers it
		activity.findViewById(R.id.iv_Main_TakeVideo).performClick();
		awaitRecTime(activity, View.VISIBLE);
		File last = new File(PathConfig.getVideosList(videos()).get(0));
		registerMetadata(last.getPath(), 640, 480);
		TestCamera.run(1000);
		controller.pause().stop();
		assertEquals(last.getName(), MediaStoreHost.inserted.get(2).getAsString("_display_name"));
		assertTrue(MP4Demuxer.createMP4Demuxer(NIOUtils.readableChannel(last)).getVideoTrack().getMeta().getTotalFrames() > 0);
		controller.restart().start().resume();
	}

	@Test
	public void recordKeyIsRefusedAboveWidth1280() throws Exception {
		System.setProperty(TestCamera.FRAMES, TestCamera.makeFrames(1920, 1080, 2).getPath());
		controller = Robolectric.buildActivity(ViewPageActivity.class).setup();
		ViewPageActivity activity = controller.get();
		TestCamera.awaitFirstPicture(activity);
		NativeLibs.cameraPressKey(2);
		await("refusal", () -> "Your video resolution is to big to record.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.txt_Record_Time).getVisibility());
	}
}
