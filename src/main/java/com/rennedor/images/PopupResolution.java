package com.rennedor.images;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.molink.john.scopecam.R;
import com.rennedor.AOADevice.DataEngine;

import java.util.ArrayList;

/**
 * A popup listing the USB camera's picture sizes ("W*H"). Picking one asks the camera for it.
 */
public class PopupResolution {

	private Activity mActivity;
	private DataEngine mDataEngine;
	/** Filled by the caller, then shown with loadData. */
	public ArrayList<String> mResParams = new ArrayList<String>();
	/** The adapter keeps its own copy, so mResParams can be refilled on another thread. */
	private ArrayAdapter<String> mAdapter;
	private ListView mListView;
	private PopupWindow mPopupWindow;

	public PopupResolution(Activity activity, DataEngine engine) {
		mActivity = activity;
		mDataEngine = engine;
		View view = LayoutInflater.from(activity).inflate(R.layout.popup_resolution, null);
		mListView = (ListView) view.findViewById(R.id.listview_Popup_Photoinfo);
		mAdapter = new ArrayAdapter<String>(activity, R.layout.list_item_resolution, R.id.content,
				new ArrayList<String>());
		mListView.setAdapter(mAdapter);
		mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// "1280*720" gives 1280 and 720.
				String res = mAdapter.getItem(position);
				int i = res.indexOf('*');
				mDataEngine.setResolution(Integer.parseInt(res.substring(0, i)),
						Integer.parseInt(res.substring(i + 1)));
				mPopupWindow.dismiss();
			}
		});
		// 3/5 of the screen width and 2/5 of its height, as in MainActivity.
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		mPopupWindow = new PopupWindow(view, dm.widthPixels * 3 / 5, dm.heightPixels * 2 / 5);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.popup_shape));
		mPopupWindow.setOutsideTouchable(true);
	}

	/**
	 * Shows the current mResParams in the list, with defIndex marked when it is 0 or more. May be
	 * called from any thread; the list is updated on the UI thread.
	 */
	public void loadData(final int defIndex) {
		final ArrayList<String> items = new ArrayList<String>(mResParams);
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mAdapter.clear();
				mAdapter.addAll(items);
				mListView.clearChoices();
				if (defIndex >= 0 && defIndex < items.size()) {
					mListView.setItemChecked(defIndex, true);
					mListView.setSelection(defIndex);
				}
			}
		});
	}

	/** Shows the popup in the middle of the activity's window. Call on the UI thread. */
	public void show() {
		if (!mPopupWindow.isShowing()) {
			mPopupWindow.showAtLocation(mActivity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
		}
	}
}
