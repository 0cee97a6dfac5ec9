/*
 * Starts the launcher with a camera folder that the test never creates, so the screen stays on its
 * starting state without a picture. It checks that permission request 0 is made and includes
 * RECORD_AUDIO, and that the pager starts on page 1. It then checks that clicks and swipes switch
 * the pages, with each selected page's icon changed to its highlighted drawable and the others
 * changed back.
 */
package com.rennedor;

import android.Manifest;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.molink.john.scopecam.R;
import com.rennedor.activity.ViewPageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 2: the launcher starts on the preview page, asks for its permissions, and the bottom
 * icons switch the pages.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private static int icon(ViewPageActivity activity, int id) {
		// The icon is compared by the resource id it was created from, not by its pixels.
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void startsOnThePreviewAndTheIconsSwitchPages() throws Exception {
		System.setProperty(TestCamera.FRAMES, new File("no-camera").getAbsolutePath());
		ActivityController<ViewPageActivity> controller = Robolectric.buildActivity(ViewPageActivity.class).setup();
		ViewPageActivity activity = controller.get();
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertEquals(0, request.requestCode);
		assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.RECORD_AUDIO));

		ViewPager pager = activity.findViewById(R.id.myViewPager);
		// Page 1 is the preview; pages 0 and 2 are on either side of it.
		assertEquals(1, pager.getCurrentItem());
		activity.findViewById(R.id.tv_item_one).performClick();
		assertEquals(0, pager.getCurrentItem());
		assertEquals(R.drawable.home_iamge_h, icon(activity, R.id.tv_item_one));
		activity.findViewById(R.id.tv_item_three).performClick();
		assertEquals(2, pager.getCurrentItem());
		assertEquals(R.drawable.home_seting_h, icon(activity, R.id.tv_item_three));
		// Selecting page 2 also changes page 0's icon back to the plain drawable.
		assertEquals(R.drawable.home_gallery, icon(activity, R.id.tv_item_one));
		// a swipe to the preview goes through the page listener
		pager.setCurrentItem(1);
		// The page listener highlights page 1's icon and changes page 2's icon back to the plain
		// drawable.
		assertEquals(R.drawable.homepage_h, icon(activity, R.id.tv_item_two));
		assertEquals(R.drawable.home_seting, icon(activity, R.id.tv_item_three));
		controller.pause().stop().destroy();
	}
}
