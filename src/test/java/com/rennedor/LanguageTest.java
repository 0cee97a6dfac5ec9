/*
 * Drives the language screen through Robolectric and checks that each choice changes the text
 * shown on the home and gallery screens. Each round trip follows the same chain. The home screen's
 * language button finishes that screen and yields an intent for the language screen. A tapped row
 * there yields an intent for the home screen, and that intent starts a fresh home screen whose
 * button label and strings are read back. Each screen is destroyed before the next one starts, so
 * anything that carries over comes from what the language choice stored.
 */
package com.rennedor;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.molink.john.scopecam.R;
import com.rennedor.activity.LangugaeActivity;
import com.rennedor.activity.PlaybackActivity;
import com.rennedor.activity.ViewPageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 9: a language picked on the language screen is applied to the app's screens.
 */
@RunWith(RobolectricTestRunner.class)
public class LanguageTest {

	@Before
	public void setUp() throws Exception {
		// Points TestCamera's frame property at an absolute path under the working directory
		// before any screen is built; these tests read only text, never frames.
		System.setProperty(TestCamera.FRAMES, new File("no-camera").getAbsolutePath());
	}

	/** Starts the screen the intent names. */
	private static <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
		// setup() takes the activity through create, start, resume and visible, so its views are
		// inflated and their listeners bound before the caller reads or clicks them.
		return Robolectric.buildActivity(type, intent).setup();
	}

	/** The settings page's language button opens the language screen; returns its start intent. */
	private static Intent openLanguages(ActivityController<ViewPageActivity> home) {
		// The click has to finish the home screen. The intent it launched is then taken from the
		// shadow's queue of started activities.
		home.get().findViewById(R.id.iv_setlanguage).performClick();
		assertTrue(home.get().isFinishing());
		Intent next = shadowOf(home.get()).getNextStartedActivity();
		// The home controller is torn down before returning, so the language screen started from
		// the intent runs alone.
		home.pause().stop().destroy();
		return next;
	}

	/** Picks a row of the language list; returns the intent that starts the home screen again. */
	private static Intent pick(Intent languages, int row, String name) {
		ActivityController<LangugaeActivity> screen = start(LangugaeActivity.class, languages);
		ListView list = screen.get().findViewById(R.id.myListView);
		// The list must hold exactly ten languages; the tests use rows 0, 1 and 2.
		assertEquals(10, list.getAdapter().getCount());
		// getView with a null convert view inflates the row afresh. This lets the row's label be
		// checked against the expected name before it is tapped, so a reordered list fails here
		// rather than picking the wrong language.
		assertEquals(name, ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.text)).getText());
		// Fires the list's item listener for that row, which has to start the home screen again.
		shadowOf(list).performItemClick(row);
		Intent home = shadowOf(screen.get()).getNextStartedActivity();
		assertEquals(ViewPageActivity.class.getName(), home.getComponent().getClassName());
		screen.pause().stop().destroy();
		return home;
	}

	private static String languageButton(ActivityController<ViewPageActivity> home) {
		// The button's label is the localised text; getText returns a CharSequence, so it is
		// turned into a String for assertEquals.
		return ((Button) home.get().findViewById(R.id.iv_setlanguage)).getText().toString();
	}

	/** The gallery's Select button, on a gallery made now. */
	private static String gallerySelect() {
		// A null intent starts the gallery plainly. Because it is built after the language change,
		// it inflates its layout with the newly chosen resources.
		ActivityController<PlaybackActivity> gallery = start(PlaybackActivity.class, null);
		String word = ((Button) gallery.get().findViewById(R.id.iv_playback_Batchdelete)).getText().toString();
		gallery.pause().stop().destroy();
		return word;
	}

	@Test
	public void pickedLanguageShowsOnTheScreens() {
		ActivityController<ViewPageActivity> home = start(ViewPageActivity.class, null);
		// Before any choice, the label is the English default.
		assertEquals("Language", languageButton(home));

		home = start(ViewPageActivity.class, pick(openLanguages(home), 1, "简体中文"));
		assertEquals("语言", languageButton(home));
		// Reading a string resource on the restarted home screen checks that resource lookups
		// follow the choice, not only the inflated layout.
		assertEquals("视频", home.get().getString(R.string.video));
		assertEquals("选择", gallerySelect());

		home = start(ViewPageActivity.class, pick(openLanguages(home), 2, "繁体中文"));
		assertEquals("語言", languageButton(home));
		assertEquals("影片", home.get().getString(R.string.video));

		// Row 0 must switch back to English, so a later choice is not stuck on an earlier one.
		home = start(ViewPageActivity.class, pick(openLanguages(home), 0, "English"));
		assertEquals("Language", languageButton(home));
		assertEquals("Select", gallerySelect());
		home.pause().stop().destroy();
	}

	@Test
	public void backReturnsWithoutAChange() {
		// Started with no intent, as if opened directly. The back image must still lead to the
		// home screen, and that screen keeps the English label because no row was tapped.
		ActivityController<LangugaeActivity> screen = start(LangugaeActivity.class, null);
		screen.get().findViewById(R.id.back_iamge).performClick();
		Intent home = shadowOf(screen.get()).getNextStartedActivity();
		assertEquals(ViewPageActivity.class.getName(), home.getComponent().getClassName());
		screen.pause().stop().destroy();
		ActivityController<ViewPageActivity> again = start(ViewPageActivity.class, home);
		assertEquals("Language", languageButton(again));
		again.pause().stop().destroy();
	}
}
