/*
 * Runs the launcher's live preview on frames that TestCamera writes to disk, and checks the JPEG
 * photos saved under DCIM/Photos. Each test may set a saved resolution, a camera version property
 * or a preview toggle. It then starts the home screen, waits for its first picture, clicks the
 * photo button and polls the folder until the expected count appears. Photos are judged by size
 * and by whether sample pixels on the left and right read red or blue. tearDown resets the static
 * mirror flag, storage choice and version property, because they outlive the activity.
 */
package com.rennedor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Environment;

import com.molink.john.scopecam.R;
import com.rennedor.activity.ViewPageActivity;
import com.rennedor.config.PathConfig;
import com.rennedor.config.SwitchConfig;
import com.rennedor.nativelibs.NativeLibs;
import com.rennedor.opengl.MLGLSurfaceView;
import com.rennedor.opengl.MLImage2DRenderer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import static com.rennedor.TestCamera.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Issue 3: the live preview from the launcher with the stand-in camera: photos by button and by
 * the camera's key, their size, mirror, rotation, full storage and the first frame.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = LiveCameraTest.Gles.class)
public class LiveCameraTest {
	/** Robolectric runs no GL; this keeps the matrix that the renderer hands its shader. */
	@Implements(GLES20.class)
	public static class Gles {
		/**
		 * Static because Robolectric calls the shadow's static method. The renderer's draw writes
		 * it, and the test reads it afterwards.
		 */
		static float[] matrix;

		@Implementation
		protected static void glUniformMatrix4fv(int location, int count, boolean transpose, float[] value, int offset) {
			// Copies the 16 floats starting at offset and ignores count and transpose. Each call
			// overwrites the last, so the field holds the most recent 4x4 matrix the renderer
			// passed.
			matrix = Arrays.copyOfRange(value, offset, offset + 16);
		}
	}

	private ActivityController<ViewPageActivity> controller;
	private ViewPageActivity activity;
	private File photos;

	@Before
	public void setUp() throws Exception {
		// Two 640 by 480 frames, set before any activity is built so that the home screen started
		// in each test finds them.
		System.setProperty(TestCamera.FRAMES, TestCamera.makeFrames(640, 480, 2).getPath());
		// The folder the app saves photos into, as listed by PathConfig.getImagesList.
		photos = new File(Environment.getExternalStorageDirectory(), "DCIM/Photos");
	}

	private void start() throws InterruptedException {
		controller = Robolectric.buildActivity(ViewPageActivity.class).setup();
		activity = controller.get();
		// Blocks until the preview has shown a picture, so a photo click finds the camera
		// delivering frames.
		TestCamera.awaitFirstPicture(activity);
	}

	@After
	public void tearDown() {
		controller.pause().stop().destroy();
		// These settings are static and survive the destroyed activity. Resetting them keeps one
		// test's mirror, card choice or camera version from reaching the next test.
		ViewPageActivity.mirrored = false;
		PathConfig.sdcardItem = PathConfig.SdcardSelector.BUILT_IN;
		System.clearProperty("scopecam.camera.version");
	}

	private Bitmap takePhoto(int count) throws InterruptedException {
		activity.findViewById(R.id.iv_Main_TakePhoto).performClick();
		return awaitPhoto(count);
	}

	private Bitmap awaitPhoto(int count) throws InterruptedException {
		// Waits for exactly count images. The first entry of the list is then decoded, so
		// getImagesList has to put the newest photo first.
		await(count + " photos", () -> PathConfig.getImagesList(photos).size() == count);
		// the newest one may still be being written
		TestCamera.run(300);
		List<String> list = PathConfig.getImagesList(photos);
		return BitmapFactory.decodeFile(list.get(0));
	}

	private static boolean isRed(int color) {
		// The thresholds leave room for JPEG's colour error: a red channel above 200 with blue
		// under 60 counts as red, and isBlue is the same with the channels swapped.
		return Color.red(color) > 200 && Color.blue(color) < 60;
	}

	private static boolean isBlue(int color) {
		return Color.blue(color) > 200 && Color.red(color) < 60;
	}

	@Test
	public void photoButtonAndPhotoKeySaveJpegs() throws Exception {
		start();
		Bitmap photo = takePhoto(1);
		// With no saved resolution, the photo keeps the frame's 640 by 480.
		assertEquals(640, photo.getWidth());
		assertEquals(480, photo.getHeight());
		// x 100 lies in the left half and x 540 in the right, so an unmirrored photo reads red on
		// the left and blue on the right.
		assertTrue(isRed(photo.getPixel(100, 240)));
		assertTrue(isBlue(photo.getPixel(540, 240)));

		// Key code 1 from the camera must take a photo just as the button does, raising the count
		// to 2.
		NativeLibs.cameraPressKey(1);
		awaitPhoto(2);
	}

	@Test
	public void savedResolutionSetsThePhotoSize() throws Exception {
		// A saved 1280*720 sets the photo size even though the frames are 640 by 480.
		SwitchConfig.writeResolution1(RuntimeEnvironment.getApplication(), "1280*720");
		start();
		Bitmap photo = takePhoto(1);
		assertEquals(1280, photo.getWidth());
		assertEquals(720, photo.getHeight());
	}

	@Test
	public void version3022TakesFullHdPhotos() throws Exception {
		// A camera version of 30221 gives 1920 by 1080 photos from the same 640 by 480 frames.
		System.setProperty("scopecam.camera.version", "30221");
		start();
		Bitmap photo = takePhoto(1);
		assertEquals(1920, photo.getWidth());
		assertEquals(1080, photo.getHeight());
	}

	@Test
	public void mirroredPhotoIsMirrored() throws Exception {
		start();
		// Clicking the main image turns mirroring on, so the halves swap: blue at x 100 and red at
		// x 540.
		activity.findViewById(R.id.iv_main_iamge).performClick();
		Bitmap photo = takePhoto(1);
		assertTrue(isBlue(photo.getPixel(100, 240)));
		assertTrue(isRed(photo.getPixel(540, 240)));
	}

	@Test
	public void rotatedPhotoIsTurned() throws Exception {
		start();
		activity.findViewById(R.id.iv_Main_Rotate).performClick();
		// One click on rotate sets the static degree to 270.
		assertEquals(270, ViewPageActivity.degree);
		Bitmap photo = takePhoto(1);
		// turned by 270 degrees and stretched back to the frame's size: the left half (red) is
		// now at the bottom
		assertEquals(640, photo.getWidth());
		// x 320 is the middle column. y 60 near the top must read blue, and y 420 near the bottom
		// must read red.
		assertTrue(isBlue(photo.getPixel(320, 60)));
		assertTrue(isRed(photo.getPixel(320, 420)));

		// the preview draws the picture's top-left corner (the square's corner at t = 0) where
		// the photo has it: GL's y points up
		MLImage2DRenderer renderer = ((MLGLSurfaceView) activity.findViewById(R.id.glSurfaceView)).getRenderer();
		// No GL thread runs here, so the renderer is driven by hand. The 480 by 640 surface is the
		// turned picture's shape, and onDrawFrame makes it pass its matrix to the Gles shadow.
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, 480, 640);
		renderer.onDrawFrame(null);
		float[] corner = new float[4];
		// Maps the point (-2, -2) through the captured matrix. The signs of the result pick a
		// photo corner, with positive y meaning the top. For example, x > 0 and y > 0 pick pixel
		// (600, 40), the top right, and that pixel must be red.
		Matrix.multiplyMV(corner, 0, Gles.matrix, 0, new float[] { -2, -2, 0, 1 }, 0);
		assertTrue(isRed(photo.getPixel(corner[0] > 0 ? 600 : 40, corner[1] > 0 ? 40 : 440)));
	}

	@Test
	public void tooLittleStorageSavesNothing() throws Exception {
		start();
		// the external card is chosen but none is mounted: no free space
		PathConfig.sdcardItem = PathConfig.SdcardSelector.EXTERNAL;
		activity.findViewById(R.id.iv_Main_TakePhoto).performClick();
		// No photo is expected, so the test waits a fixed time instead of polling, then checks the
		// toast and an empty folder.
		TestCamera.run(300);
		assertEquals(activity.getString(R.string.SD_card_full), ShadowToast.getTextOfLatestToast());
		assertEquals(0, PathConfig.getImagesList(photos).size());
	}
}
