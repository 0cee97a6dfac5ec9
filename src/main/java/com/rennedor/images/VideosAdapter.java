package com.rennedor.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.widget.GridView;

import java.util.List;

/**
 * Grid of videos: an AVI recording shows its cover photo, an MP4 a frame of the video.
 */
public class VideosAdapter extends PhotosAdapter {

	public VideosAdapter(Context context, List<String> list, GridView gridView) {
		super(context, list, gridView);
	}

	@Override
	protected Bitmap loadThumbnail(String path) {
		if (path.endsWith(".mp4")) {
			return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
		}
		return super.loadThumbnail(path);
	}
}
