/*
 * Shows the saved photos full-screen in a ViewPager whose adapter reads the shared static list
 * PlaybackActivity.photoList, the same list the delete button shortens, so every change to that
 * list here is followed by notifyDataSetChanged.
 */
package com.rennedor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.molink.john.scopecam.R;
import com.rennedor.images.PhotosAdapter;

import java.io.File;

/**
 * Swipes through PlaybackActivity.photoList, starting at the "position" extra. Delete removes the
 * shown photo's file and list entry and tells PlaybackActivity with ACTION_DELETE_PHOTO.
 */
public class ImagePagerActivity extends BaseActivity {
	private static final int PICTURE_SIZE = 1080;
	private ViewPager mPager;

	private PagerAdapter mAdapter = new PagerAdapter() {
		@Override
		public int getCount() {
			return PlaybackActivity.photoList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(ImagePagerActivity.this);
			// Each page decodes its bitmap when the pager makes it; destroyItem only takes the
			// view out of the container.
			imageView.setImageBitmap(PhotosAdapter.decodeSampled(PlaybackActivity.photoList.get(position), PICTURE_SIZE));
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		/**
		 * After a delete every page is made again from the shortened list.
		 */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_pager);
		mPager = (ViewPager) findViewById(R.id.image_pager);
		mPager.setAdapter(mAdapter);
		// ViewPager clamps an index past the end of the list to the last page.
		mPager.setCurrentItem(getIntent().getIntExtra("position", 0));
		findViewById(R.id.iv_pager_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.iv_pager_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteCurrent();
			}
		});
	}

	private void deleteCurrent() {
		// With no photos getCurrentItem gives 0 and remove(0) would throw.
		if (PlaybackActivity.photoList.isEmpty()) {
			return;
		}
		int position = mPager.getCurrentItem();
		// remove returns the shown photo's path, so the list entry and its file go together.
		new File(PlaybackActivity.photoList.remove(position)).delete();
		// This must come after the removal: POSITION_NONE then rebuilds the pages from the shorter
		// list while the pager keeps its index; for example, deleting page 1 of 3 leaves 2 pages,
		// and index 1 now shows the photo that was third.
		mAdapter.notifyDataSetChanged();
		// setPackage keeps the broadcast within this app's own receivers.
		sendBroadcast(new Intent(PlaybackActivity.ACTION_DELETE_PHOTO).setPackage(getPackageName()));
		// Closing here leaves no pager on screen with zero pages.
		if (PlaybackActivity.photoList.isEmpty()) {
			finish();
		}
	}
}
