/*
 * Draws the latest bitmap handed in, scaled to fit the view and centred. The lock on the view
 * keeps a frame swap from landing mid-draw, and postInvalidate asks for a redraw from any thread.
 */
package com.rennedor.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows the player's frames, fitted into the view with their aspect kept. SetBitmap is called
 * from the player's worker thread.
 */
public class SurfaceView extends View {
	private Bitmap mBitmap;
	private Rect mDst = new Rect();

	public SurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void SetBitmap(Bitmap bitmap) {
		synchronized (this) {
			mBitmap = bitmap;
		}
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		synchronized (this) {
			if (mBitmap == null || mBitmap.isRecycled()) {
				return;
			}
			// View 1000*600, bitmap 640*480: scale is min(1.5625, 1.25) = 1.25, so an 800*600
			// picture is drawn from 100 to 900 across.
			float scale = Math.min((float) getWidth() / mBitmap.getWidth(), (float) getHeight() / mBitmap.getHeight());
			int w = (int) (mBitmap.getWidth() * scale);
			int h = (int) (mBitmap.getHeight() * scale);
			mDst.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
			canvas.drawBitmap(mBitmap, null, mDst, null);
		}
	}
}
