package com.rennedor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.molink.john.scopecam.R;
import com.rennedor.activity.ViewPageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: the host's part of a run, the launcher activity under
 * Robolectric with the stand-in camera (the JPEG folder given by -Dscopecam.start.frames, else two
 * frames made here), then a screenshot of the screen as a PNG whose path is printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		String frames = System.getProperty("scopecam.start.frames");
		System.setProperty(TestCamera.FRAMES, frames != null ? frames : TestCamera.makeFrames(640, 480, 2).getPath());
		ActivityController<ViewPageActivity> controller = Robolectric.buildActivity(ViewPageActivity.class).setup().visible();
		TestCamera.awaitFirstPicture(controller.get());
		TestCamera.run(1200);
		View screen = controller.get().getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File png = new File(System.getProperty("scopecam.screenshot", "target/screenshot.png")).getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot of the started app: " + png);
		controller.pause().stop().destroy();
	}
}
