/*
 * Plays clips on the player screen and checks the picture, the seek bar, the sound and the play
 * button. One clip is an AVI recorded through the home screen with a microphone that numbers its
 * blocks and with MediaStoreHost as the media provider. The other is an MP4 of red then blue
 * frames built with JCodec. The player runs its own threads, so the checks poll with await on
 * drawn pixels, bar values and the icon's resource id. tearDown presses back before destroying;
 * one test instead destroys without back and joins the play and audio threads.
 */
package com.rennedor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.molink.john.scopecam.R;
import com.rennedor.activity.PlayerActivity;
import com.rennedor.activity.ViewPageActivity;

import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import static com.rennedor.TestCamera.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 6: the player on an AVI recorded by the app and on an MP4 made with JCodec: frames on
 * the picture, the seek bar following the clip, seeking, pause, and a file that does not open.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayerTest {
	private ActivityController<PlayerActivity> player;

	@After
	public void tearDown() {
		// play() sets the field, so the body runs only when a player was started. Clearing the
		// field makes a second call do nothing, which lets the file-opening test call tearDown
		// once per path.
		if (player != null) {
			player.get().onBackPressed();
			player.pause().stop().destroy();
			player = null;
		}
	}

	private PlayerActivity play(String path) {
		// The player reads the clip's path from the videoPath extra.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class).putExtra("videoPath", path);
		player = Robolectric.buildActivity(PlayerActivity.class, intent).setup().visible();
		return player.get();
	}

	/** The colour the picture shows at a quarter of its width. */
	private static int shown(PlayerActivity activity) {
		View view = activity.findViewById(R.id.playSurfaceView);
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		// Draws the surface view into a bitmap of its own size and samples a quarter across and
		// halfway down, where a full-frame picture of one colour shows that colour.
		view.draw(new Canvas(bitmap));
		return bitmap.getPixel(view.getWidth() / 4, view.getHeight() / 2);
	}

	private static int playIcon(PlayerActivity activity) {
		// getCreatedFromResId gives the drawable's resource id, so the icon state compares
		// directly against player_play or player_pause.
		return shadowOf(((ImageView) activity.findViewById(R.id.iv_player_play)).getDrawable()).getCreatedFromResId();
	}

	private static void seek(SeekBar bar, int progress) {
		SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
		// Wraps setProgress in start and stop tracking calls, as a drag would, so the player sees
		// a finished drag and not only a progress change.
		listener.onStartTrackingTouch(bar);
		bar.setProgress(progress);
		listener.onStopTrackingTouch(bar);
	}

	@Test
	public void aviRecordedByTheAppPlays() throws Exception {
		// Registers MediaStoreHost under the media authority, so the recording's media-store
		// insert and its file writes succeed.
		Robolectric.setupContentProvider(MediaStoreHost.class, "media");
		// a microphone that numbers its blocks (8000 Hz 16-bit: 16 bytes a millisecond), so that
		// each sound chunk of the clip is told apart
		AtomicInteger blocks = new AtomicInteger();
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				try {
					// Paces reads like real time: a 3200-byte block sleeps 200 ms.
					Thread.sleep(size / 16);
				} catch (InterruptedException e) {
					return 0;
				}
				// The first four bytes of each block hold its number in big-endian order, which
				// the track listener reads back.
				ByteBuffer.wrap(data, offset, size).putInt(blocks.incrementAndGet());
				return size;
			}
		});
		ActivityController<ViewPageActivity> camera = Robolectric.buildActivity(ViewPageActivity.class);
		// Records through the home screen controller, which is then torn down before the clip is
		// played.
		File avi = RecordingTest.recordAvi(camera, 2500);
		camera.pause().stop().destroy();

		List<Integer> sounds = new CopyOnWriteArrayList<Integer>();
		// Each buffer written to a track adds its leading number, so a chunk played twice shows up
		// as a duplicate.
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> sounds.add(ByteBuffer.wrap(data).getInt()));
		PlayerActivity activity = play(avi.getPath());
		SeekBar bar = activity.findViewById(R.id.seekbar_player_play);
		TextView time = activity.findViewById(R.id.tv_player_bottom_time);
		// The title bar shows the file name.
		assertEquals(avi.getName(), ((TextView) activity.findViewById(R.id.tv_player_top_title)).getText().toString());
		// the bar counts whole seconds of the clip
		await("clip length", () -> bar.getMax() >= 2);
		await("a frame on the picture", () -> Color.red(shown(activity)) > 200);
		// At the end, the bar sits at its max and the icon returns to play.
		await("the end", () -> bar.getProgress() == bar.getMax() && playIcon(activity) == R.drawable.player_play);
		// each chunk of sound played once, none again while the player stands at the end
		TestCamera.run(500);
		assertTrue(sounds.size() > 1);
		// The set is as large as the list only if no number repeats.
		assertEquals(sounds.size(), new HashSet<Integer>(sounds).size());

		// Seeking to 1 while stopped at the end must start playback again: the bar holds 1, the
		// time reads 00:01/ and the icon shows pause.
		seek(bar, 1);
		await("playing from 1 s", () -> bar.getProgress() == 1 && time.getText().toString().startsWith("00:01/"));
		assertEquals(R.drawable.player_pause, playIcon(activity));
	}

	/** An MP4 of 3 s at 10 frames a second: red for the first 2 s, then blue. */
	private static File makeMp4() throws Exception {
		File file = File.createTempFile("clip", ".mp4");
		// At 10 frames a second, 30 frames make 3 s and frame 20 starts at 2 s.
		SequenceEncoder encoder = SequenceEncoder.createSequenceEncoder(file, 10);
		for (int i = 0; i < 30; i++) {
			Picture picture = Picture.create(320, 240, ColorSpace.RGB);
			byte[] rgb = picture.getPlaneData(0);
			for (int p = 0; p < rgb.length; p += 3) {
				// JCodec stores RGB samples as signed bytes offset by 128, so 127 is full
				// intensity and -128 is zero. Frames 0 to 19 are red and frames 20 to 29 are blue.
				rgb[p] = (byte) (i < 20 ? 127 : -128);
				rgb[p + 1] = -128;
				rgb[p + 2] = (byte) (i < 20 ? -128 : 127);
			}
			encoder.encodeNativeFrame(picture);
		}
		// Completes the file before it is returned for playing.
		encoder.finish();
		return file;
	}

	@Test
	public void mp4PlaysSeeksAndPauses() throws Exception {
		PlayerActivity activity = play(makeMp4().getPath());
		SeekBar bar = activity.findViewById(R.id.seekbar_player_play);
		// the bar counts milliseconds of the clip
		await("clip length", () -> bar.getMax() >= 2900);
		await("a red frame", () -> Color.red(shown(activity)) > 200);
		await("progress", () -> bar.getProgress() > 0);

		// 2000 ms is where the blue frames begin.
		seek(bar, 2000);
		await("a blue frame after the seek", () -> Color.blue(shown(activity)) > 200);
		// the frame is drawn before the player thread posts its time
		await("the bar at 2 s", () -> bar.getProgress() >= 2000);

		// The first click pauses and shows the play icon; the second resumes and shows pause.
		activity.findViewById(R.id.iv_player_play).performClick();
		assertEquals(R.drawable.player_play, playIcon(activity));
		activity.findViewById(R.id.iv_player_play).performClick();
		assertEquals(R.drawable.player_pause, playIcon(activity));
		// the button carries one word for both states
		ArrayList<View> words = new ArrayList<View>();
		activity.findViewById(R.id.layout_player_bottom_menubar).findViewsWithText(words, activity.getString(R.string.play_pause),
				View.FIND_VIEWS_WITH_TEXT);
		// Only one view in the bottom bar carries the play_pause text.
		assertEquals(1, words.size());

		View topBar = activity.findViewById(R.id.layout_player_top_menubar);
		// Tapping the picture hides the top bar, and a second tap shows it again.
		activity.findViewById(R.id.playSurfaceView).performClick();
		assertEquals(View.GONE, topBar.getVisibility());
		activity.findViewById(R.id.playSurfaceView).performClick();
		assertEquals(View.VISIBLE, topBar.getVisibility());
	}

	@Test
	public void destroyWithoutBackEndsThePlayer() throws Exception {
		PlayerActivity activity = play(makeMp4().getPath());
		SeekBar bar = activity.findViewById(R.id.seekbar_player_play);
		await("progress", () -> bar.getProgress() > 0);
		// Destroyed without onBackPressed. The field is cleared so tearDown does not press back.
		player.pause().stop().destroy();
		player = null;
		for (String name : Arrays.asList("playThread", "audioThread")) {
			// The threads are read from private fields by name, and each must have ended within 2
			// s of the destroy.
			Thread thread = ReflectionHelpers.getField(activity, name);
			thread.join(2000);
			assertFalse(name, thread.isAlive());
		}
	}

	@Test
	public void fileThatDoesNotOpenResetsThePlayButton() throws Exception {
		// Neither a missing MP4 nor a missing AVI opens. Each must leave the play icon showing,
		// and tearDown runs per path so the next play starts fresh.
		for (String path : Arrays.asList("/nowhere/clip.mp4", "/nowhere/clip.avi")) {
			PlayerActivity activity = play(path);
			await("play button reset", () -> playIcon(activity) == R.drawable.player_play);
			tearDown();
		}
	}
}
