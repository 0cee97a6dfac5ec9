/*
 * Runs the gallery screen under Robolectric against a storage tree built before each test: three
 * photos, an MP4, a folder holding an AVI with its cover photo, and two PDFs. Each test opens the
 * screen at one media type and waits for the page's grid to get its adapter. It then drives
 * clicks, select mode, long presses or the photo pager, and checks both the files left on disk and
 * the grid counts.
 */
package com.rennedor;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.widget.GridView;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.molink.john.scopecam.R;
import com.rennedor.activity.ImagePagerActivity;
import com.rennedor.activity.PlaybackActivity;
import com.rennedor.activity.PlayerActivity;
import com.rennedor.activity.ViewPageActivity;
import com.rennedor.config.PathConfig;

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
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import static android.os.Looper.getMainLooper;
import static com.rennedor.TestCamera.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 5: the gallery's photo, video and PDF pages list the files in storage, open them, and
 * delete selected or long-pressed ones.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {
	private File root;
	/**
	 * An AVI recording keeps its video and cover photo in one folder; deleting the recording must
	 * remove the folder.
	 */
	private File aviFolder;
	private ActivityController<PlaybackActivity> controller;

	@Before
	public void setUp() throws IOException {
		root = Environment.getExternalStorageDirectory();
		for (int i = 1; i <= 3; i++) {
			TestCamera.writeJpeg(file("DCIM/Photos/photo" + i + ".jpg"), TestCamera.frame(64, 48, i));
		}
		// An empty file is enough: it is still one of the two video items the tests expect.
		file("DCIM/Videos/clip.mp4").createNewFile();
		aviFolder = new File(root, "DCIM/Videos/20260101120000");
		TestCamera.writeJpeg(file("DCIM/Videos/20260101120000/20260101120000.jpg"), TestCamera.frame(64, 48, 0));
		file("DCIM/Videos/20260101120000/20260101120000.avi").createNewFile();
		Files.write(file("PDF/a.pdf").toPath(), "%PDF-1.4".getBytes());
		Files.write(file("PDF/b.pdf").toPath(), "%PDF-1.4".getBytes());
	}

	@After
	public void tearDown() {
		if (controller != null) {
			// Only the last PlaybackActivity opened through open is torn down here; other
			// controllers are closed in their tests.
			controller.pause().stop().destroy();
		}
		// sdcardItem is static, so a switch made by one test would otherwise carry into the next.
		PathConfig.sdcardItem = PathConfig.SdcardSelector.BUILT_IN;
	}

	private File file(String path) {
		File file = new File(root, path);
		file.getParentFile().mkdirs();
		return file;
	}

	/**
	 * MediaType 1, 2 or 3 picks the photo, video or PDF page, and the matching grid is the one
	 * waited on.
	 */
	private PlaybackActivity open(int mediaType) throws InterruptedException {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlaybackActivity.class).putExtra("MediaType", mediaType);
		controller = Robolectric.buildActivity(PlaybackActivity.class, intent).setup().visible();
		PlaybackActivity activity = controller.get();
		// the grid of the page shown
		GridView grid = activity.findViewById(new int[] { R.id.gd_Photos, R.id.gd_Videos, R.id.gd_Pdf }[mediaType - 1]);
		// Waits until the page's grid has an adapter, which the test takes as the end of the scan.
		await("the scan", () -> grid.getAdapter() != null);
		return activity;
	}

	private static int count(PlaybackActivity activity, int grid) {
		return ((GridView) activity.findViewById(grid)).getAdapter().getCount();
	}

	private static void clickItem(PlaybackActivity activity, int grid, int position) {
		shadowOf((GridView) activity.findViewById(grid)).performItemClick(position);
	}

	/** A tap on an item of a grid in Select mode, which ticks it. */
	private static void tick(PlaybackActivity activity, int id, int position) {
		GridView grid = activity.findViewById(id);
		// A new item view from the adapter carries its ViewHolder tag, which the Select-mode click
		// handler needs to reach the check box.
		grid.getOnItemClickListener().onItemClick(grid, grid.getAdapter().getView(position, null, grid), position, position);
	}

	private static int aviPosition(PlaybackActivity activity) {
		// The AVI recording is listed by its cover photo's path; with two video items, the MP4
		// takes the other position.
		return ((GridView) activity.findViewById(R.id.gd_Videos)).getAdapter().getItem(0).toString().endsWith(".jpg") ? 0 : 1;
	}

	private static void confirm() {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs whatever the button posted to the main looper before the assertions.
		shadowOf(getMainLooper()).idle();
	}

	@Test
	public void entriesOpenTheirPages() throws Exception {
		// Points TestCamera.FRAMES at a folder that setUp never creates.
		System.setProperty(TestCamera.FRAMES, root.getPath() + "/none");
		ActivityController<ViewPageActivity> home = Robolectric.buildActivity(ViewPageActivity.class).setup();
		int[] entries = { R.id.select_photo_layout, R.id.select_video_layuot, R.id.select_pdf_layuot };
		for (int i = 0; i < entries.length; i++) {
			home.get().findViewById(entries[i]).performClick();
			Intent next = shadowOf(home.get()).getNextStartedActivity();
			assertEquals(PlaybackActivity.class.getName(), next.getComponent().getClassName());
			// The photo, video and PDF entries, in that order, must send MediaType 1, 2 and 3.
			assertEquals(i + 1, next.getIntExtra("MediaType", 0));
		}
		home.get().findViewById(R.id.iv_Main_Playback).performClick();
		assertEquals(PlaybackActivity.class.getName(), shadowOf(home.get()).getNextStartedActivity().getComponent().getClassName());
		home.pause().stop().destroy();

		PlaybackActivity activity = open(3);
		// MediaType 3 opens the third page, index 2.
		assertEquals(2, ((ViewPager) activity.findViewById(R.id.vPager)).getCurrentItem());
		// from the PDF entry, the Photo, PDF and Video tabs and a ticked video deleted
		activity.findViewById(R.id.text1).performClick();
		((ViewPager) activity.findViewById(R.id.vPager)).setCurrentItem(2);
		activity.findViewById(R.id.text2).performClick();
		activity.findViewById(R.id.iv_playback_Batchdelete).performClick();
		// Ticks the MP4 only, so the AVI folder must survive.
		tick(activity, R.id.gd_Videos, 1 - aviPosition(activity));
		activity.findViewById(R.id.iv_playback_confirmdelete).performClick();
		confirm();
		assertFalse(new File(root, "DCIM/Videos/clip.mp4").exists());
		assertTrue(aviFolder.exists());
	}

	@Test
	public void pagesListTheFilesAndOpenThem() throws Exception {
		PlaybackActivity activity = open(2);
		// Opened at the video page, yet all three grids are filled.
		assertEquals(3, count(activity, R.id.gd_Photos));
		assertEquals(2, count(activity, R.id.gd_Videos));
		assertEquals(2, count(activity, R.id.gd_Pdf));

		for (int i = 0; i < 2; i++) {
			clickItem(activity, R.id.gd_Videos, i);
			Intent next = shadowOf(activity).getNextStartedActivity();
			assertEquals(PlayerActivity.class.getName(), next.getComponent().getClassName());
			String path = next.getStringExtra("videoPath");
			// The order of the two items is not fixed, so each path may be either video.
			assertTrue(path, path.endsWith("clip.mp4") || path.endsWith("20260101120000/20260101120000.avi"));
		}

		clickItem(activity, R.id.gd_Photos, 1);
		Intent pager = shadowOf(activity).getNextStartedActivity();
		assertEquals(ImagePagerActivity.class.getName(), pager.getComponent().getClassName());
		// The pager gets the tapped photo's index in position.
		assertEquals(1, pager.getIntExtra("position", -1));

		clickItem(activity, R.id.gd_Pdf, 0);
		// Lets main-thread work due within 600 ms run before the viewer intent is read.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());
		// The PDF is shared as a content URI, not a file path.
		assertEquals("content", view.getData().getScheme());
	}

	@Test
	public void selectAllThenConfirmDeletesTheCurrentPageOnly() throws Exception {
		// opened from the Video entry: a ticked AVI recording goes whole
		PlaybackActivity activity = open(2);
		activity.findViewById(R.id.iv_playback_Batchdelete).performClick();
		tick(activity, R.id.gd_Videos, aviPosition(activity));
		activity.findViewById(R.id.iv_playback_confirmdelete).performClick();
		confirm();
		assertFalse(aviFolder.exists());
		// Only the MP4 is left.
		assertEquals(1, count(activity, R.id.gd_Videos));

		// then the Photo tab: one ticked, then all, then that one unticked, which stays
		activity.findViewById(R.id.text1).performClick();
		activity.findViewById(R.id.iv_playback_Batchdelete).performClick();
		tick(activity, R.id.gd_Photos, 0);
		activity.findViewById(R.id.iv_playback_deleteall).performClick();
		tick(activity, R.id.gd_Photos, 0);
		// PlaybackActivity.photoList is static; the unticked photo at index 0 is noted before the
		// delete.
		String kept = PlaybackActivity.photoList.get(0);
		activity.findViewById(R.id.iv_playback_confirmdelete).performClick();
		confirm();
		assertEquals(Arrays.asList(kept), PathConfig.getImagesList(new File(root, "DCIM/Photos")));
		assertEquals(1, count(activity, R.id.gd_Photos));
		// Deleting on the Photo page left the files of the video and PDF pages alone.
		assertEquals(1, PathConfig.getVideosList(new File(root, "DCIM/Videos")).size());
		assertEquals(2, PathConfig.getPdfList(new File(root, "PDF")).size());

		((ViewPager) activity.findViewById(R.id.vPager)).setCurrentItem(2);
		activity.findViewById(R.id.iv_playback_Batchdelete).performClick();
		// Select all with no single tick, then confirm, on the PDF page.
		activity.findViewById(R.id.iv_playback_deleteall).performClick();
		activity.findViewById(R.id.iv_playback_confirmdelete).performClick();
		confirm();
		assertEquals(0, PathConfig.getPdfList(new File(root, "PDF")).size());
		assertEquals(1, PathConfig.getVideosList(new File(root, "DCIM/Videos")).size());
	}

	@Test
	public void emptySelectionDeletesNothing() throws Exception {
		PlaybackActivity activity = open(1);
		activity.findViewById(R.id.iv_playback_Batchdelete).performClick();
		activity.findViewById(R.id.iv_playback_confirmdelete).performClick();
		shadowOf(getMainLooper()).idle();
		// no delete dialog: the latest is still the scan's progress dialog
		assertTrue(ShadowAlertDialog.getLatestDialog() instanceof ProgressDialog);
		// All three photos are still on disk.
		assertEquals(3, PathConfig.getImagesList(new File(root, "DCIM/Photos")).size());
	}

	@Test
	public void longPressDeletesOneFile() throws Exception {
		PlaybackActivity activity = open(2);
		GridView videos = activity.findViewById(R.id.gd_Videos);
		int avi = aviPosition(activity);
		// The long-press listener is called directly with the grid's child view, which exists
		// because the activity was made visible and laid out.
		videos.getOnItemLongClickListener().onItemLongClick(videos, videos.getChildAt(avi), avi, avi);
		confirm();
		assertFalse(aviFolder.exists());
		assertEquals(1, count(activity, R.id.gd_Videos));
		assertTrue(new File(root, "DCIM/Videos/clip.mp4").exists());

		// the PDFs are listed newest name first: a.pdf is the second
		GridView pdfs = activity.findViewById(R.id.gd_Pdf);
		pdfs.getOnItemLongClickListener().onItemLongClick(pdfs, pdfs.getChildAt(1), 1, 1);
		confirm();
		assertFalse(new File(root, "PDF/a.pdf").exists());
		assertTrue(new File(root, "PDF/b.pdf").exists());
		assertEquals(1, count(activity, R.id.gd_Pdf));
	}

	@Test
	public void photoPagerSwipesAndDeletes() throws Exception {
		open(1);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImagePagerActivity.class).putExtra("position", 1);
		ActivityController<ImagePagerActivity> pager = Robolectric.buildActivity(ImagePagerActivity.class, intent).setup().visible();
		ViewPager viewPager = pager.get().findViewById(R.id.image_pager);
		assertEquals(1, viewPager.getCurrentItem());
		String shown = PlaybackActivity.photoList.get(1);
		// Deleting from the pager removes the file, shrinks the static list from three to two and
		// broadcasts ACTION_DELETE_PHOTO.
		pager.get().findViewById(R.id.iv_pager_delete).performClick();
		assertFalse(new File(shown).exists());
		assertEquals(2, PlaybackActivity.photoList.size());
		assertFalse(PlaybackActivity.photoList.contains(shown));
		Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals(PlaybackActivity.ACTION_DELETE_PHOTO, sent.getAction());
		pager.pause().stop().destroy();
	}

	@Test
	public void externalCardMissingFallsBackToBuiltIn() throws Exception {
		PlaybackActivity activity = open(1);
		// The activity's private handler is read by reflection to see when the rescan posts
		// message 0.
		Handler scanned = ReflectionHelpers.getField(activity, "handler");
		activity.findViewById(R.id.iv_playback_actionbar_more).performClick();
		ListView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.listview_Popup_actionbar_more);
		// Item 1 of the more menu, which this test expects to ask for the external card.
		shadowOf(menu).performItemClick(1);
		// the rescan's lists reach the grid on the main thread; until then it keeps its own
		for (int i = 0; i < 500 && !scanned.hasMessages(0); i++) {
			Thread.sleep(10);
		}
		// Message 0 still queued after up to 500 waits of 10 ms shows the grid hasn't taken the
		// rescan yet, so the count of 3 below is the old list's.
		assertTrue(scanned.hasMessages(0));
		assertEquals(3, count(activity, R.id.gd_Photos));
		assertEquals(activity.getString(R.string.str_playback_notfindexcard), ShadowToast.getTextOfLatestToast());
		// With no external card found, a toast says so and the choice falls back to built-in.
		assertEquals(PathConfig.SdcardSelector.BUILT_IN, PathConfig.sdcardItem);
		// Then the rescan's lists reach the grid, again with the three built-in photos.
		await("the rescan", () -> count(activity, R.id.gd_Photos) == 3);
	}
}
