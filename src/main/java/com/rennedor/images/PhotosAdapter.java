/*
 * Feeds a GridView with one item per file path. getView inflates an item view only when it gets no
 * recycled one, keeps that view's children in a ViewHolder tag, and fills it with the file name
 * and a thumbnail from loadThumbnail, which subclasses replace. Check states live in a
 * SparseBooleanArray keyed by list position rather than in the views, so a recycled view shows the
 * check of the position it now draws. Check boxes appear only in edit status.
 */
package com.rennedor.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.molink.john.scopecam.R;

import java.io.File;
import java.util.List;

/**
 * Grid of photo thumbnails. In edit status each item shows a check box; the screen toggles it
 * through the item's ViewHolder and the adapter keeps each position's check across redraws.
 */
public class PhotosAdapter extends BaseAdapter {
	private static final int THUMBNAIL_SIZE = 160;
	private Context mContext;
	private List<String> mList;
	private GridView mGridView;
	private boolean isEditStatus = false;
	private boolean isAllSelected = false;
	/**
	 * Positions never put read as false, so items added after the last setEditStatusdeleteall
	 * start unchecked.
	 */
	private SparseBooleanArray mChecked = new SparseBooleanArray();

	public static class ViewHolder {
		public ImageView mThumbnail;
		public TextView mName;
		public CheckBox mchecboxphotos;
		/**
		 * Rewritten on each bind so the one listener of a recycled view records checks under the
		 * position it now shows.
		 */
		private int position;
	}

	public PhotosAdapter(Context context, List<String> list, GridView gridView) {
		mContext = context;
		mList = list;
		mGridView = gridView;
	}

	public boolean getEditStatus() {
		return isEditStatus;
	}

	/**
	 * Leaving edit status clears every check.
	 */
	public void setEditStatus(boolean editStatus) {
		isEditStatus = editStatus;
		if (!editStatus) {
			setEditStatusdeleteall(false);
		}
	}

	/**
	 * Checks or clears every item.
	 */
	public void setEditStatusdeleteall(boolean allSelected) {
		isAllSelected = allSelected;
		// The array is refilled for indices 0 to size-1 of the list as it is now: a list of 3
		// gives keys 0, 1 and 2.
		mChecked.clear();
		for (int i = 0; i < mList.size(); i++) {
			mChecked.put(i, allSelected);
		}
	}

	/**
	 * Whether every item was checked through setEditStatusdeleteall(true).
	 */
	public boolean isAllSelected() {
		// The flag is not changed when a single box is toggled afterwards.
		return isAllSelected;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_media, mGridView, false);
			holder = new ViewHolder();
			holder.mThumbnail = (ImageView) convertView.findViewById(R.id.iv_thumbnail);
			holder.mName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.mchecboxphotos = (CheckBox) convertView.findViewById(R.id.cb_select);
			holder.mchecboxphotos.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					mChecked.put(holder.position, isChecked);
				}
			});
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String path = mList.get(position);
		// Must be set before setChecked below, which can fire the listener; otherwise a recycled
		// view would write the new state under its old position.
		holder.position = position;
		holder.mThumbnail.setImageBitmap(loadThumbnail(path));
		holder.mName.setText(new File(path).getName());
		holder.mchecboxphotos.setVisibility(isEditStatus ? View.VISIBLE : View.GONE);
		holder.mchecboxphotos.setChecked(mChecked.get(position));
		return convertView;
	}

	protected Bitmap loadThumbnail(String path) {
		return decodeSampled(path, THUMBNAIL_SIZE);
	}

	/**
	 * Decodes a picture file at a power-of-two reduction whose sides stay at least size pixels.
	 */
	public static Bitmap decodeSampled(String path, int size) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = 1;
		// Doubles while both halved sides stay at least size: a 640*480 file with size 160 goes
		// from 1 to 2, then stops since 480/4 is 120, giving 320*240.
		while (options.outWidth / (options.inSampleSize * 2) >= size
				&& options.outHeight / (options.inSampleSize * 2) >= size) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
}
