package com.rennedor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.molink.john.scopecam.R;

import java.io.File;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The input of a run: a folder of JPEG frames for the stand-in camera, left half red and right
 * half blue, so that mirrored and turned photos can be told apart.
 */
public class TestCamera {
	public static final String FRAMES = "scopecam.camera.frames";

	public static File makeFrames(int width, int height, int count) throws IOException {
		File dir = Files.createTempDirectory("frames").toFile();
		for (int i = 0; i < count; i++) {
			writeJpeg(new File(dir, "frame" + i + ".jpg"), frame(width, height, i));
		}
		return dir;
	}

	/**
	 * Runs the main looper until the condition holds, while the app's threads work in real time.
	 */
	public static void await(String what, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			shadowOf(getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(getMainLooper()).idle();
	}

	/**
	 * Waits for the camera's first picture on the preview, which hides the background image. A
	 * stream that an earlier screen left waiting for a camera takes up this one's picture size
	 * 200 ms after it appears, and is given that time.
	 */
	public static void awaitFirstPicture(Activity activity) throws InterruptedException {
		View background = activity.findViewById(R.id.iv_main_background);
		await("the camera's first picture", () -> background.getVisibility() == View.GONE);
		run(300);
	}

	/**
	 * Lets the app's threads run for a while, the main looper kept idle.
	 */
	public static void run(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		await(millis + " ms", () -> System.currentTimeMillis() >= end);
	}

	public static Bitmap frame(int width, int height, int index) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		paint.setColor(Color.RED);
		canvas.drawRect(0, 0, width / 2, height, paint);
		paint.setColor(Color.BLUE);
		canvas.drawRect(width / 2, 0, width, height, paint);
		// a small mark that differs between frames
		paint.setColor(index % 2 == 0 ? Color.WHITE : Color.BLACK);
		canvas.drawRect(width / 2 - 8, height / 2 - 8, width / 2 + 8, height / 2 + 8, paint);
		return bitmap;
	}

	public static void writeJpeg(File file, Bitmap bitmap) throws IOException {
		Files.write(file.toPath(), jpeg(bitmap));
	}

	public static byte[] jpeg(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}
}
