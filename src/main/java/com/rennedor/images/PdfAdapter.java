package com.rennedor.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.GridView;

import java.util.List;

/**
 * Grid of PDF reports, each shown by its file name.
 */
public class PdfAdapter extends PhotosAdapter {

	public PdfAdapter(Context context, List<String> list, GridView gridView) {
		super(context, list, gridView);
	}

	@Override
	protected Bitmap loadThumbnail(String path) {
		return null;
	}
}
