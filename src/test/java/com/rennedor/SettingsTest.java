package com.rennedor;

import android.app.AlertDialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.viewpager.widget.ViewPager;

import com.molink.john.scopecam.R;
import com.rennedor.activity.SetActivity;
import com.rennedor.activity.ViewPageActivity;
import com.rennedor.config.Apps;
import com.rennedor.config.SwitchConfig;
import com.rennedor.nativelibs.NativeLibs;
import com.rennedor.nativelibs.StreamSelf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static com.rennedor.TestCamera.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 8: the settings page's commands to the stand-in camera, and the camera's keys and
 * reports arriving through CmdSocket.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {
	/**
	 * Set by start(), which every test calls, so tearDown always finds a controller to shut down.
	 */
	private ActivityController<ViewPageActivity> controller;
	private ViewPageActivity activity;

	@Before
	public void setUp() throws Exception {
		// The 800*600 frames fix the camera's current size, which the series-5 test expects as the
		// first resolution entry.
		System.setProperty(TestCamera.FRAMES, TestCamera.makeFrames(800, 600, 2).getPath());
	}

	/**
	 * The order matters: the settings controls are only used after the first picture, once the
	 * camera is connected.
	 */
	private void start() throws InterruptedException {
		controller = Robolectric.buildActivity(ViewPageActivity.class).setup();
		activity = controller.get();
		TestCamera.awaitFirstPicture(activity);
		// tv_item_three switches the pager to the settings page.
		activity.findViewById(R.id.tv_item_three).performClick();
	}

	@After
	public void tearDown() {
		controller.pause().stop().destroy();
		System.clearProperty("scopecam.camera.series");
		NativeLibs.cameraSetTemperature(Double.NaN);
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
		// The handlers post their dialogs and toasts to the main looper, so it has to be idled
		// before they can be read.
		shadowOf(getMainLooper()).idle();
	}

	/**
	 * setText takes effect at once, so unlike click() this needs no idle.
	 */
	private void type(int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private String latestDialogMessage() {
		return shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString();
	}

	@Test
	public void wifiAndCameraCommands() throws Exception {
		start();
		type(R.id.edt_Change_Name, "Cam-Test");
		click(R.id.btn_Change_Name);
		assertEquals("Cam-Test", NativeLibs.nativeCmdGetWifiName());
		assertEquals("Cam-Test", ((EditText) activity.findViewById(R.id.edt_Change_Name)).getText().toString());
		// An empty name is refused with a dialog, and the name set before it is kept.
		type(R.id.edt_Change_Name, "");
		click(R.id.btn_Change_Name);
		assertEquals(activity.getString(R.string.str_set_namenull), latestDialogMessage());
		assertEquals("Cam-Test", NativeLibs.nativeCmdGetWifiName());

		// Seven characters are refused; the eight-character password is the one accepted.
		type(R.id.edt_Change_Password, "1234567");
		click(R.id.btn_Change_Password);
		assertEquals(activity.getString(R.string.str_set_lessthaneight), latestDialogMessage());
		type(R.id.edt_Change_Password, "12345678");
		click(R.id.btn_Change_Password);
		assertEquals("12345678", NativeLibs.cameraWifiPassword());
		click(R.id.btn_Clear_Password);
		assertNull(NativeLibs.cameraWifiPassword());

		// Counting from the current value keeps the check independent of reboots from earlier
		// tests.
		int reboots = NativeLibs.cameraReboots();
		click(R.id.btn_Reboot);
		assertEquals(reboots + 1, NativeLibs.cameraReboots());

		type(R.id.edt_Change_Channel, "3");
		click(R.id.btn_Change_Channel);
		assertEquals(3, NativeLibs.cameraChannel());
		assertEquals("Set channel ok.", ShadowToast.getTextOfLatestToast());

		click(R.id.btn_jump_setting);
		// Only the intent's action is checked; no settings screen is actually started.
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void videoFormatIsSetAndTheStreamFollowsIt() throws Exception {
		start();
		Spinner format = activity.findViewById(R.id.spin_video_format);
		// Spinner position 1 stands for video format 4, as the next assertion shows.
		format.setSelection(1);
		activity.findViewById(R.id.btn_set_videoformat).performClick();
		assertEquals(4, NativeLibs.nativeCmdGetVideoFormat());
		// the camera's reply 36 sets the spinner
		format.setSelection(0);
		// Idling runs the camera's reply, which moves the spinner back from the manual 0 to
		// position 1.
		shadowOf(getMainLooper()).idle();
		assertEquals(1, format.getSelectedItemPosition());
		// the next stream runs in the new format
		controller.pause().stop().restart().start().resume();
		await("YUYV stream", () -> StreamSelf.mVideoFormat == 4);
	}

	@Test
	public void otherCamerasSaveTheResolution() throws Exception {
		start();
		Spinner resolution = activity.findViewById(R.id.spin_resolution);
		// message 39 (camera connected) fills the list: the saved size, then the fixed ones
		await("resolution list", () -> resolution.getCount() == 5);
		assertEquals("1280*720", resolution.getItemAtPosition(2));
		resolution.setSelection(2);
		// The flag is cleared so that the assertion below depends on this click.
		ViewPageActivity.hasSetResolution = false;
		click(R.id.btn_Change_Resolution);
		// For this camera the choice is only saved through SwitchConfig; the series-5 test reads
		// it through readResolutionStr instead.
		assertEquals("1280*720", SwitchConfig.readResolutionStr1(RuntimeEnvironment.getApplication()));
		assertEquals(activity.getString(R.string.str_set_setok), latestDialogMessage());
		assertTrue(SetActivity.hasSetResolution);
	}

	@Test
	public void series5CameraListsAndSetsTheResolution() throws Exception {
		// The series has to be set before start() so that the camera reports itself as series 5
		// when it connects.
		System.setProperty("scopecam.camera.series", "5");
		start();
		assertTrue(Apps.mIsSeries5);
		Spinner resolution = activity.findViewById(R.id.spin_resolution);
		// the current size first, then the camera's list from command 2457 (message 35)
		await("camera's list", () -> resolution.getCount() == 4);
		assertEquals("800*600", resolution.getItemAtPosition(0));
		assertEquals("1920*1080", resolution.getItemAtPosition(3));

		// Picking the current size, 800*600, gets the failure reply.
		resolution.setSelection(0);
		click(R.id.btn_Change_Resolution);
		await("reply 34", () -> activity.getString(R.string.str_set_setfail).equals(latestDialogMessage()));

		// Position 2, 1280*720, gets the success reply, and the stream's width follows.
		resolution.setSelection(2);
		click(R.id.btn_Change_Resolution);
		await("reply 33", () -> activity.getString(R.string.str_set_setok).equals(latestDialogMessage()));
		assertEquals(1280, StreamSelf.mVideoWidth);
		assertEquals("1280*720", SwitchConfig.readResolutionStr(RuntimeEnvironment.getApplication()));
	}

	@Test
	public void cameraKeysZoomAndFrameRate() throws Exception {
		start();
		// Keys 4, 3 and 5 take the zoom from 0 to +1, back to 0, then to +1 again.
		NativeLibs.cameraPressKey(4);
		await("zoom in", () -> "Zoom +1".equals(ShadowToast.getTextOfLatestToast()));
		NativeLibs.cameraPressKey(3);
		await("zoom out", () -> "Zoom 0".equals(ShadowToast.getTextOfLatestToast()));
		NativeLibs.cameraPressKey(5);
		await("zoom step", () -> "Zoom +1".equals(ShadowToast.getTextOfLatestToast()));
		android.widget.TextView fps = activity.findViewById(R.id.txt_FPS);
		await("frame rate", () -> fps.getVisibility() == View.VISIBLE);
		// The frame-rate text is only checked for its pattern, since the rate varies between runs.
		assertTrue(fps.getText().toString().matches("FPS:\\d+"));
	}

	@Test
	public void highTemperatureBlinksUntilItFalls() throws Exception {
		start();
		View warning = activity.findViewById(R.id.high_temperature_layout);
		// 95 is above the 90 limit, so a warning is expected.
		NativeLibs.cameraSetTemperature(95);
		await("warning", () -> {
			// The blinking runs on delayed messages, and only idleFor moves the looper's clock
			// forward; plain idle() would never reach them.
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
			return warning.getVisibility() == View.VISIBLE;
		});
		// The warning switches state every 500 ms: here from shown to gone, then back to shown.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(View.GONE, warning.getVisibility());
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(View.VISIBLE, warning.getVisibility());

		// below 90, and no temperature reported (65794), each end the blinking
		for (double temperature : new double[] { 60, Double.NaN }) {
			NativeLibs.cameraSetTemperature(95);
			await("warning again", () -> {
				shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
				return warning.getVisibility() == View.VISIBLE;
			});
			NativeLibs.cameraSetTemperature(temperature);
			// The camera's thread has to report the new value before the remaining blink messages
			// are run off over two seconds.
			TestCamera.run(1500);
			shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
			assertEquals(View.GONE, warning.getVisibility());
		}
	}

	@Test
	public void settingsIconOpensTheSettingsPage() throws Exception {
		start();
		click(R.id.iv_Main_Setting);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(SetActivity.class.getName(), next.getComponent().getClassName());
		// Opening the settings finishes the preview activity.
		assertTrue(activity.isFinishing());
		ActivityController<SetActivity> settings = Robolectric.buildActivity(SetActivity.class, next).setup();
		// SetActivity is built from the captured intent and opens at page 2.
		assertEquals(2, ((ViewPager) settings.get().findViewById(R.id.myViewPager)).getCurrentItem());
		settings.pause().stop().destroy();
	}
}
