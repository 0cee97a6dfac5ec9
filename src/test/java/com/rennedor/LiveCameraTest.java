package com.rennedor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;

import com.molink.john.scopecam.R;
import com.rennedor.activity.ViewPageActivity;
import com.rennedor.config.PathConfig;
import com.rennedor.config.SwitchConfig;
import com.rennedor.nativelibs.NativeLibs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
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
public class LiveCameraTest {
	private ActivityController<ViewPageActivity> controller;
	private ViewPageActivity activity;
	private File photos;

	@Before
	public void setUp() throws Exception {
		System.setProperty(TestCamera.FRAMES, TestCamera.makeFrames(640, 480, 2).getPath());
		photos = new File(Environment.getExternalStorageDirectory(), "DCIM/Photos");
	}

	private void start() throws InterruptedException {
		controller = Robolectric.buildActivity(ViewPageActivity.class).setup();
		activity = controller.get();
		TestCamera.awaitFirstPicture(activity);
	}

	@After
	public void tearDown() {
		controller.pause().stop().destroy();
		ViewPageActivity.angle = false;
		PathConfig.sdcardItem = PathConfig.SdcardSelector.BUILT_IN;
		System.clearProperty("scopecam.camera.version");
	}

	private Bitmap takePhoto(int count) throws InterruptedException {
		activity.findViewById(R.id.iv_Main_TakePhoto).performClick();
		return awaitPhoto(count);
	}

	private Bitmap awaitPhoto(int count) throws InterruptedException {
		await(count + " photos", () -> PathConfig.getImagesList(photos).size() == count);
		// the newest one may still be being written
		TestCamera.run(300);
		List<String> list = PathConfig.getImagesList(photos);
		return BitmapFactory.decodeFile(list.get(0));
	}

	private static boolean isRed(int color) {
		return Color.red(color) > 200 && Color.blue(color) < 60;
	}

	private static boolean isBlue(int color) {
		return Color.blue(color) > 200 && Color.red(color) < 60;
	}

	@Test
	public void photoButtonAndPhotoKeySaveJpegs() throws Exception {
		start();
		Bitmap photo = takePhoto(1);
		assertEquals(640, photo.getWidth());
		assertEquals(480, photo.getHeight());
		assertTrue(isRed(photo.getPixel(100, 240)));
		assertTrue(isBlue(photo.getPixel(540, 240)));

		NativeLibs.cameraPressKey(1);
		awaitPhoto(2);
	}

	@Test
	public void savedResolutionSetsThePhotoSize() throws Exception {
		SwitchConfig.writeResolution1(RuntimeEnvironment.getApplication(), "1280*720");
		start();
		Bitmap photo = takePhoto(1);
		assertEquals(1280, photo.getWidth());
		assertEquals(720, photo.getHeight());
	}

	@Test
	public void version3022TakesFullHdPhotos() throws Exception {
		System.setProperty("scopecam.camera.version", "30221");
		start();
		Bitmap photo = takePhoto(1);
		assertEquals(1920, photo.getWidth());
		assertEquals(1080, photo.getHeight());
	}

	@Test
	public void mirroredPhotoIsMirrored() throws Exception {
		start();
		activity.findViewById(R.id.iv_main_iamge).performClick();
		Bitmap photo = takePhoto(1);
		assertTrue(isBlue(photo.getPixel(100, 240)));
		assertTrue(isRed(photo.getPixel(540, 240)));
	}

	@Test
	public void rotatedPhotoIsTurned() throws Exception {
		start();
		activity.findViewById(R.id.iv_Main_Rotate).performClick();
		assertEquals(270, ViewPageActivity.degree);
		Bitmap photo = takePhoto(1);
		// turned by 270 degrees and stretched back to the frame's size: the left half (red) is
		// now at the bottom
		assertEquals(640, photo.getWidth());
		assertTrue(isBlue(photo.getPixel(320, 60)));
		assertTrue(isRed(photo.getPixel(320, 420)));
	}

	@Test
	public void tooLittleStorageSavesNothing() throws Exception {
		start();
		// the external card is chosen but none is mounted: no free space
		PathConfig.sdcardItem = PathConfig.SdcardSelector.EXTERNAL;
		activity.findViewById(R.id.iv_Main_TakePhoto).performClick();
		TestCamera.run(300);
		assertEquals(activity.getString(R.string.SD_card_full), ShadowToast.getTextOfLatestToast());
		assertEquals(0, PathConfig.getImagesList(photos).size());
	}
}
