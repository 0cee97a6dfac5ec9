/*
 * Shows a three-page gallery of photos, videos and PDFs found under the storage root chosen
 * through PathConfig.sdcardItem. onCreate inflates the three pages into a ViewPager and picks the
 * starting page from the "MediaType" extra. Once the title view's posted task runs, it scans the
 * folders on a background thread, and a main-thread handler then builds one adapter per grid. A
 * tap either opens the item or, in edit mode, toggles its path in that type's selection list. The
 * confirm button and long-presses delete files on disk and entries from the lists, and the
 * movedelete flag and the current page choose which selection the confirm button acts on.
 */
package com.rennedor.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.molink.john.scopecam.R;
import com.rennedor.config.FileUtils;
import com.rennedor.config.PathConfig;
import com.rennedor.config.PathConfig.SdcardSelector;
import com.rennedor.config.SwitchConfig;
import com.rennedor.images.PdfAdapter;
import com.rennedor.images.PhotosAdapter;
import com.rennedor.images.VideosAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PlaybackActivity extends BaseActivity {

	private static final String TAG = "PlaybackActivity";
	/**
	 * t1 and t2 are the tab labels; their listeners move the pager to page 0 and page 1.
	 */
	private TextView txt_Playback_Actionbar, t1, t2;
	/**
	 * Tab underline. initImageView scales its bitmap to half the screen width, and onPageSelected
	 * slides it between the two tab positions.
	 */
	private ImageView cursor;
	private ViewPager mPager;// 页卡内容
	private List<View> listViews; // Tab页面列表
	private RelativeLayout layout_Actionbar;
	private ImageView iv_Actionbar_Back, iv_Actionbar_More, iv_playback_confirmdelete;

	private Button iv_playback_deleteall, iv_playback_Batchdelete;
	/**
	 * layout_Actionbar_Height is measured after layout and used as the popup's y offset.
	 * mMediaType comes from the intent: 1 means photos, 2 videos and 3 PDFs, and any other value
	 * leaves the pager on page 0.
	 */
	private int layout_Actionbar_Height, screenWidth, mMediaType;
	private PopupWindow pWindowMenu;
	private SimpleAdapter mAdapter;
	private SwitchConfig mSwitchConfig;
	private ProgressDialog mProgressDialog;
	/**
	 * Public and static. Each scan assigns it a new list instead of filling the old one, and the
	 * handler then wraps the new list in a new adapter.
	 */
	public static List<String> photoList = new ArrayList<String>();
	private GridView gd_Photos, gd_Videos, gd_Pdf;

	private PhotosAdapter mPhotosAdapter;
	private VideosAdapter mVideosAdapter;
	private PdfAdapter mPdfAdapter;
	private LinearLayout linearLayout;

	/**
	 * The three selection lists hold full file paths and are matched with equals against the
	 * displayed lists.
	 */
	private List<String> mSelectedphotosList = new ArrayList<String>();
	private List<String> mSelectedvideosList = new ArrayList<String>();

	private ArrayList<HashMap<String, String>> list1 = new ArrayList<HashMap<String, String>>();

	/**
	 * Message code the scan thread sends to handler once all three lists are loaded.
	 */
	private static final int SCAN_OK = 0;

	/** 动画图片偏移量 */
	private int offset = 0;
	/** 当前页卡编号 */
	private int currIndex = 0;
	private List<String> mSelectedpdfList = new ArrayList<String>();

	/**
	 * 0 means the built-in root and 1 the external one. loadImage sets it after any fallback, and
	 * the popup menu compares against it to skip a reload when the same storage is chosen again.
	 */
	private int currSdcardItem = 0;
	private List<String> videoList = new ArrayList<String>();
	private List<String> pdfList = new ArrayList<String>();

	/**
	 * Rebuilt by initDate after each scan: one map per photo path, with "flag" set to "false".
	 */
	private ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

	/**
	 * True while the video page is the active one. The confirm button uses it to choose between
	 * deleting the selected videos and the selected photos.
	 */
	private boolean movedelete = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_playback);
		// Read before InitViewPager, because MyOnPageChangeListener computes its tab offset from
		// screenWidth when it is constructed.
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		register();
		mSwitchConfig = new SwitchConfig(this); // get config

		Intent intent = getIntent();
		mMediaType = intent.getIntExtra("MediaType", 0);
		// initImageView must run before InitViewPager, which sets text on txt_Playback_Actionbar,
		// a view found only in initImageView.
		initImageView();
		initTextView();
		InitViewPager();

	}

	/**
	 * Called by the handler after every scan, so list always mirrors the current photoList with
	 * every flag reset to "false".
	 */
	private void initDate() {
		list.clear();
		for (int i = 0; i < photoList.size(); i++) {
			HashMap<String, String> map = new HashMap<String, String>();

			Log.e("aaaa", "sdsds" + photoList.get(i));
			map.put("content", photoList.get(i));
			map.put("flag", "false");
			list.add(map);
		}
	}

	private void initTextView() {
		t1 = (TextView) findViewById(R.id.text1);
		t2 = (TextView) findViewById(R.id.text2);
		t1.setOnClickListener(new MyOnClickListener(0));
		t2.setOnClickListener(new MyOnClickListener(1));

	}

	/**
	 * 加载ViewPager控件
	 */
	private void InitViewPager() {
		// Index order in listViews is fixed: 0 photos, 1 videos, 2 PDFs. Every getCurrentItem()
		// test and onPageSelected case relies on it.
		mPager = (ViewPager) findViewById(R.id.vPager);
		listViews = new ArrayList<View>();
		LayoutInflater mInflater = getLayoutInflater();
		listViews.add(mInflater.inflate(R.layout.layout_photos, null));
		listViews.add(mInflater.inflate(R.layout.layout_videos, null));
		listViews.add(mInflater.inflate(R.layout.activity_pdf1, null));

		mPager.setAdapter(new MyPagerAdapter(listViews));

		// setCurrentItem runs before the page listener is attached at the end of this block, so
		// onPageSelected never fires for the opening page. That is why the video branch sets
		// movedelete itself.
		if (mMediaType == 1) {
			txt_Playback_Actionbar.setText(getString(R.string.photo));
			mPager.setCurrentItem(0);
		} else if (mMediaType == 2) {
			movedelete = true;
			txt_Playback_Actionbar.setText(getString(R.string.video));
			mPager.setCurrentItem(1);
		} else if (mMediaType == 3) {
			txt_Playback_Actionbar.setText("Pdf");
			mPager.setCurrentItem(2);
		}

		// Attached after the initial page is set, so currIndex stays 0 until the user changes
		// page.
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
		/**
		 * Pdf
		 */
		gd_Pdf = (GridView) listViews.get(2).findViewById(R.id.gd_Pdf);
		/**
		 * Photos
		 */
		gd_Photos = (GridView) listViews.get(0).findViewById(R.id.gd_Photos);
		gd_Photos.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

				// In edit mode k starts at the list size, meaning "not selected", and the loop
				// lowers it to the matching index. With selection [a, b], tapping b gives k = 1
				// and b is removed; tapping c leaves k = 2 = size, so c is added.
				if (mPhotosAdapter.getEditStatus()) {
					int k = mSelectedphotosList.size();
					for (int i = 0; i < mSelectedphotosList.size(); i++) {
						if (photoList.get(position).equals(mSelectedphotosList.get(i))) {
							k = i;
							break;
						}
					}
					((PhotosAdapter.ViewHolder) (view.getTag())).mchecboxphotos.toggle();

					if (k == mSelectedphotosList.size()) {
						mSelectedphotosList.add(photoList.get(position));

						Log.e("PlaybackActivity", "add position:" + position + "mSelectedphotosList" + mSelectedphotosList.size());
					} else {
						mSelectedphotosList.remove(photoList.get(position));
					}
					Log.e("PlaybackActivity", "add position:" + position + "mSelectedphotosList" + mSelectedphotosList.size());
					// Recolours the shared delete icon from the photo selection size.
					photosdeleteshow();
				} else {
					// Outside edit mode the tapped position is handed to the full-screen pager.
					Intent intent = new Intent(PlaybackActivity.this, ImagePagerActivity.class);
					intent.putExtra("position", position);
					startActivity(intent);
				}
			}
		});

		gd_Photos.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				// Long-press asks for confirmation and then deletes just this one photo.
				dialogDelete(TYPE.PHOTO, position);
				return true;
			}
		});

		/**
		 * Videos
		 */
		gd_Videos = (GridView) listViews.get(1).findViewById(R.id.gd_Videos);
		gd_Videos.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				if (mVideosAdapter.getEditStatus()) {
					int k = mSelectedvideosList.size();
					for (int i = 0; i < mSelectedvideosList.size(); i++) {
						if (videoList.get(position).equals(mSelectedvideosList.get(i))) {
							k = i;
							break;
						}
					}
					((VideosAdapter.ViewHolder) (view.getTag())).mchecboxphotos.toggle();

					if (k == mSelectedvideosList.size()) {
						mSelectedvideosList.add(videoList.get(position));

						Log.e("PlaybackActivity", "add position:" + position);
					} else {
						mSelectedvideosList.remove(videoList.get(position));
					}
					videosdeleteshow();
				} else {
					// String.replace swaps every ".jpg" in the path, so a path like
					// ".../rec1/rec1.jpg" becomes ".../rec1/rec1.avi" before it is passed to the
					// player.
					String videoPath = videoList.get(position);
					Intent intent = new Intent(PlaybackActivity.this, PlayerActivity.class);
					if (videoPath.endsWith(".jpg")) {
						videoPath = videoPath.replace(".jpg", ".avi");
					}
					intent.putExtra("videoPath", videoPath);
					startActivity(intent);
				}
			}
		});

		gd_Videos.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				dialogDelete(TYPE.VIDEO, position);
				return true;
			}
		});
		/**
		 * Pdf
		 */
		gd_Pdf.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// Same add-or-remove toggle as on the photo grid, applied to the PDF selection.
				if (mPdfAdapter.getEditStatus()) {
					int k = mSelectedpdfList.size();
					for (int i = 0; i < mSelectedpdfList.size(); i++) {
						if (pdfList.get(position).equals(mSelectedpdfList.get(i))) {
							k = i;
							break;
						}
					}
					((PdfAdapter.ViewHolder) (view.getTag())).mchecboxphotos.toggle();

					if (k == mSelectedpdfList.size()) {
						mSelectedpdfList.add(pdfList.get(position));

						Log.e("PlaybackActivity", "add position:" + position + "mSelectedphotosList" + mSelectedpdfList.size());
					} else {
						mSelectedpdfList.remove(pdfList.get(position));
					}
					Log.e("PlaybackActivity", "add position:" + position + "mSelectedphotosList" + mSelectedpdfList.size());
					pdfdeleteshow();
				} else {
					Log.e("PlaybackActivity", "openFile:" + position);

					// The file opens 500 ms after the tap. A failed open, such as with no viewer
					// installed, is told to the user.
					new Handler().postDelayed(new Runnable() {

						public void run() {
							try {
								FileUtils.openFile(PlaybackActivity.this, new File(pdfList.get(position)));
							} catch (Exception e) {
								Toast.makeText(PlaybackActivity.this, R.string.str_playback_openfail, Toast.LENGTH_SHORT).show();
							}
						}
					}, 500);
				}
			}
		});

		gd_Pdf.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				dialogDelete(TYPE.PDF, position);
				return true;
			}
		});
	}

	/**
	 * 初始化头标
	 */
	private void initImageView() {
		// Builds the tab cursor, finds the action-bar views and wires them to clickListener, and
		// schedules the first scan.
		cursor = (ImageView) findViewById(R.id.cursor);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度
		offset = 0;
		Bitmap bmpTabLine = BitmapFactory.decodeResource(getResources(), R.drawable.qrcode_scan_line);
		// Example: on a 1080 px wide screen the line is scaled to 540 px wide and to half its own
		// height.
		int width = screenW / 2;
		bmpTabLine = zoomImg(bmpTabLine, width, bmpTabLine.getHeight() / 2);

		cursor.setImageBitmap(bmpTabLine);// 设置图片
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		cursor.setImageMatrix(matrix);// 设置动画初始位置

		txt_Playback_Actionbar = (TextView) findViewById(R.id.txt_Playback_Actionbar);
		// Posted, so the scan and its progress dialog start only after onCreate has returned and
		// InitViewPager has found the grids that the handler fills.
		txt_Playback_Actionbar.post(new Runnable() {

			@Override
			public void run() {
				loadImage();
			}
		});
		layout_Actionbar = (RelativeLayout) findViewById(R.id.layout_actionbar);
		iv_Actionbar_Back = (ImageView) findViewById(R.id.iv_playback_actionbar_back);
		iv_Actionbar_Back.setOnClickListener(clickListener);

		iv_Actionbar_More = (ImageView) findViewById(R.id.iv_playback_actionbar_more);
		iv_Actionbar_More.setOnClickListener(clickListener);

		iv_playback_Batchdelete = (Button) findViewById(R.id.iv_playback_Batchdelete);
		iv_playback_Batchdelete.setOnClickListener(clickListener);

		linearLayout = (LinearLayout) findViewById(R.id.delete);

		iv_playback_deleteall = (Button) findViewById(R.id.iv_playback_deleteall);
		iv_playback_deleteall.setOnClickListener(clickListener);

		iv_playback_confirmdelete = (ImageView) findViewById(R.id.iv_playback_confirmdelete);
		iv_playback_confirmdelete.setOnClickListener(clickListener);

		// getHeight() returns 0 before layout, so the height is read in a posted task. Until that
		// task runs, the popup would open at y = 0.
		layout_Actionbar.post(new Runnable() {

			@Override
			public void run() {
				layout_Actionbar_Height = layout_Actionbar.getHeight();
			}
		});

	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_playback_actionbar_back:
				onBackPressed();
				break;
			case R.id.iv_playback_actionbar_more:
				// The popup and its adapter are rebuilt on every press.
				initPopupWndMenu();
				showPopupWndMenu();
				break;

			case R.id.iv_playback_Batchdelete:

				// Edit mode is read from the photo adapter alone, but all three adapters are
				// switched together. Leaving goes through intdelete; entering shows the delete bar
				// and empties all three selections.
				if (mPhotosAdapter.getEditStatus()) {
					intdelete();
					iv_playback_Batchdelete.setText(R.string.str_playback_select);
				} else {
					linearLayout.setVisibility(View.VISIBLE);
					iv_playback_deleteall.setVisibility(View.VISIBLE);
					mPhotosAdapter.setEditStatus(true);
					mVideosAdapter.setEditStatus(true);
					mPdfAdapter.setEditStatus(true);
					mSelectedphotosList.clear();
					mSelectedvideosList.clear();
					mSelectedpdfList.clear();

					iv_playback_Batchdelete.setText(R.string.str_playback_cancel);
					iv_playback_deleteall.setText(R.string.str_playback_all);

				}
				// Only the photo grid is redrawn here; on the leaving path intdelete has already
				// redrawn all three.
				mPhotosAdapter.notifyDataSetChanged();
				break;

			case R.id.iv_playback_confirmdelete:

				// The two calls run in this order, so the icon ends up reflecting the photo
				// selection. Videos are deleted only when movedelete is set; photos only when it
				// is not; PDFs only when no photo is selected and page 2 is showing.
				videosdeleteshow();
				photosdeleteshow();
				Log.e(TAG, "getCurrentItem" + mPager.getCurrentItem());
				if (mSelectedvideosList.size() > 0 && movedelete)// delete
																	// videos
				{
					dialog(TYPE.VIDEO, true);

				}
				if (mSelectedphotosList.size() > 0) {
					if (!movedelete) {
						dialog(TYPE.PHOTO, true);
					}

				} else if (mSelectedpdfList.size() > 0 && mPager.getCurrentItem() == 2) {
					dialog(TYPE.PDF, true);
				}
				break;
			case R.id.iv_playback_deleteall:

				// The page decides which list "all" applies to. If the adapter's
				// isAllSelected() returns true, the selection is cleared. Otherwise it is
				// set to every item and the adapter is marked all-selected.
				if (mPager.getCurrentItem() == 1) {
					if (mVideosAdapter.isAllSelected()) {
						videosslistdelete();
						videosdeleteshow();
					} else {
						mSelectedvideosList.clear();
						// The grid is redrawn on each add. The final redraw after
						// setEditStatusdeleteall shows the all-selected state.
						for (int i = 0; i < videoList.size(); i++) {
							mSelectedvideosList.add(videoList.get(i));
							mVideosAdapter.notifyDataSetChanged();
							Log.e(TAG, "mSelectedvideosList:" + mSelectedvideosList.size());
						}
						videosdeleteshow();

						mVideosAdapter.setEditStatusdeleteall(true);
						mVideosAdapter.notifyDataSetChanged();
					}

				} else if (mPager.getCurrentItem() == 0) {
					if (mPhotosAdapter.isAllSelected()) {
						photoslistdelete();
						photosdeleteshow();
					} else {
						mSelectedphotosList.clear();
						for (int i = 0; i < photoList.size(); i++) {
							mSelectedphotosList.add(photoList.get(i));
							mPhotosAdapter.notifyDataSetChanged();
							Log.e(TAG, "mSelectedphotosList:" + mSelectedphotosList.size());
						}
						photosdeleteshow();

						mPhotosAdapter.setEditStatusdeleteall(true);
						mPhotosAdapter.notifyDataSetChanged();
					}
				} else if (mPager.getCurrentItem() == 2) {
					if (mPdfAdapter.isAllSelected()) {
						pdflistdelete();
						pdfdeleteshow();
					} else {
						mSelectedpdfList.clear();
						for (int i = 0; i < pdfList.size(); i++) {
							mSelectedpdfList.add(pdfList.get(i));
							mPdfAdapter.notifyDataSetChanged();
							Log.e(TAG, "mSelectedphotosList:" + mSelectedpdfList.size());
						}
						pdfdeleteshow();

						mPdfAdapter.setEditStatusdeleteall(true);
						mPdfAdapter.notifyDataSetChanged();
					}
				}

				break;

			default:
				break;
			}

		}
	};

	private void initPopupWndMenu() {
		// Popup width is a third of the screen. Its rows come from getData, so row 0 is built-in
		// storage and row 1 is external.
		final View view = LayoutInflater.from(getApplicationContext())
				.inflate(R.layout.popup_playback_actionbar_more, null);
		pWindowMenu = new PopupWindow(view, screenWidth / 3, ViewGroup.LayoutParams.WRAP_CONTENT);
		final ListView lv = (ListView) view.findViewById(R.id.listview_Popup_actionbar_more);
		mAdapter = new SimpleAdapter(this, getData(), R.layout.list_item_playback_menu, new String[] { "icon", "info" },
				new int[] { R.id.icon, R.id.info });

		lv.setAdapter(mAdapter);

		lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
				case 0:
					// Reloads only when the choice differs from the storage now shown. loadImage
					// may still fall back to built-in storage if no external root is found.
					if (currSdcardItem != 0) {
						PathConfig.sdcardItem = SdcardSelector.BUILT_IN;
						loadImage();
					}
					pWindowMenu.dismiss();
					break;

				case 1:
					if (currSdcardItem != 1) {
						PathConfig.sdcardItem = SdcardSelector.EXTERNAL;
						loadImage();
					}
					pWindowMenu.dismiss();
					break;

				default:

					break;
				}
			}
		});
	}

	private void showPopupWndMenu() {

		pWindowMenu.setFocusable(true); // 加上这个popupwindow中的ListView才可以接收点击事件
		// 设置允许在外点击消失
		pWindowMenu.setBackgroundDrawable(new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.color.transparent)));
		pWindowMenu.setOutsideTouchable(true);
		// Anchored to the top-right and pushed down by the action bar height, so it opens just
		// below the bar.
		pWindowMenu.showAtLocation(layout_Actionbar, Gravity.TOP | Gravity.RIGHT, 0, layout_Actionbar_Height);
	}

	/**
	 * ViewPager切换响应函数
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * Computed once, when the listener is built: offset * 2 + screenWidth / 2. With offset 0
		 * and a 1080 px screen it is 540, the cursor's x under the second tab.
		 */
		int one = offset * 2 + screenWidth / 2;// 页卡1 -> 页卡2 偏移量

		@Override
		public void onPageSelected(int i) {
			// The cursor animates only on moves between pages 0 and 1. Moves to or from page 2
			// leave it where it was.
			Animation animation = null;
			switch (i) {
			case 0:
				// movedelete is false on the photo page and true on the video page, whichever page
				// the gallery opened on (currIndex stays 0 when it opens on another page).
				if (currIndex == 1) {
					animation = new TranslateAnimation(one, 0, 0, 0);// 平移动画
					Log.e("PlaybackActivity", "Photos move:" + animation);
				}
				movedelete = false;
				// Leaving the video page clears its selection and all-selected mark, and case 1
				// does the same for photos. Edit mode itself stays on.
				videosslistdelete();
				photosdeleteshow();
				break;
			case 1:
				if (currIndex == 0) {
					animation = new TranslateAnimation(offset, one, 0, 0);
					Log.e("PlaybackActivity", "Videos move:" + animation);
				}
				movedelete = true;
				photoslistdelete();
				videosdeleteshow();
				break;
			// The PDF page changes neither movedelete nor any selection.
			case 2:

				break;

			}
			// Updated on every page, including page 2, so the next move from page 2 to page 0 or 1
			// is not animated.
			currIndex = i;
			if (animation != null) {
				animation.setFillAfter(true);// True:图片停在动画结束位置
				// 300 ms slide. With fillAfter set, the cursor stays at its end position.
				animation.setDuration(300);
				cursor.startAnimation(animation);// 将animation添加到cursor控件
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

	}

	/**
	 * Clears the photo selection and all-selected mark but leaves edit mode on.
	 */
	private void photoslistdelete() {
		mSelectedphotosList.clear();
		mPhotosAdapter.setEditStatusdeleteall(false);
		mPhotosAdapter.notifyDataSetChanged();
	}

	private void pdflistdelete() {
		mSelectedpdfList.clear();
		// Unlike its two siblings, this one checks for a null adapter, so the list is still
		// cleared if called before the first scan has built the adapter.
		if (null != mPdfAdapter) {
			mPdfAdapter.setEditStatusdeleteall(false);
			mPdfAdapter.notifyDataSetChanged();
		}
	}

	private void videosslistdelete() {
		mSelectedvideosList.clear();
		mVideosAdapter.setEditStatusdeleteall(false);
		mVideosAdapter.notifyDataSetChanged();
	}

	/**
	 * Leaves edit mode in all three grids, redraws them and hides the delete bar. It clears the
	 * photo and video selections; mSelectedpdfList is cleared by pdflistdelete or when edit mode
	 * is entered.
	 */
	private void intdelete() {
		mPhotosAdapter.setEditStatusdeleteall(false);
		mVideosAdapter.setEditStatusdeleteall(false);
		mPdfAdapter.setEditStatusdeleteall(false);
		mPhotosAdapter.setEditStatus(false);
		mVideosAdapter.setEditStatus(false);
		mPdfAdapter.setEditStatus(false);
		mPhotosAdapter.notifyDataSetChanged();
		mVideosAdapter.notifyDataSetChanged();
		mPdfAdapter.notifyDataSetChanged();

		mSelectedphotosList.clear();
		mSelectedvideosList.clear();

		linearLayout.setVisibility(View.GONE);
		iv_playback_deleteall.setVisibility(View.GONE);

	}

	private void photosdeleteshow() {
		// All three ...deleteshow methods set the same icon, so whichever runs last decides its
		// colour: grey when its list is empty, blue otherwise.
		if (mSelectedphotosList.size() <= 0) {
			iv_playback_confirmdelete.setImageResource(R.drawable.actionbar_bottom_delete_gary);
		} else {
			iv_playback_confirmdelete.setImageResource(R.drawable.actionbar_bottom_delete_bule);
		}
	}

	private void videosdeleteshow() {
		if (mSelectedvideosList.size() <= 0) {
			iv_playback_confirmdelete.setImageResource(R.drawable.actionbar_bottom_delete_gary);
		} else {
			iv_playback_confirmdelete.setImageResource(R.drawable.actionbar_bottom_delete_bule);
		}
	}

	private void pdfdeleteshow() {
		if (mSelectedpdfList.size() <= 0) {
			iv_playback_confirmdelete.setImageResource(R.drawable.actionbar_bottom_delete_gary);
		} else {
			iv_playback_confirmdelete.setImageResource(R.drawable.actionbar_bottom_delete_bule);
		}
	}

	/**
	 * 定义的一个监听器，点击之后，让ViewPager做滑动
	 */
	public class MyOnClickListener implements View.OnClickListener {
		/**
		 * Pager page this tab label jumps to.
		 */
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			mPager.setCurrentItem(index);
		}
	};

	/**
	 * 定义一个ViewPager适配器
	 */
	public class MyPagerAdapter extends PagerAdapter {
		/**
		 * The three page views are created once and kept here for the pager's lifetime.
		 * destroyItem only detaches a view, and instantiateItem re-adds the same instance.
		 */
		public List<View> mListViews;

		public MyPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mListViews.get(position));
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return mListViews.size();

		}

		/**
		 * Inserts the cached page view at child index 0 and returns the view itself as the page
		 * key. isViewFromObject relies on this when it compares by identity.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == (object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		/**
		 * Returns null, so no pager adapter state is saved.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}

	/**
	 * Confirms and deletes every selected item of one type. After deletion it leaves edit mode and
	 * resets the batch button text.
	 */
	private void dialog(TYPE type, boolean judgeReject) {
		String title = getString(R.string.str_playback_warning);
		String message = "";

		AlertDialog.Builder builder = new AlertDialog.Builder(PlaybackActivity.this);
		if (type == TYPE.PHOTO) {
			message = getString(R.string.str_playback_deletephoto);
		} else if (type == TYPE.VIDEO) {
			message = getString(R.string.str_playback_deletevideo);
		} else if (type == TYPE.PDF) {
			message = getString(R.string.str_playback_pdf);
		}
		builder.setMessage(message);
		builder.setTitle(title);
		builder.setPositiveButton(R.string.str_playback_confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				iv_playback_Batchdelete.setText(R.string.str_playback_select);
				if (type == TYPE.PHOTO) {
					mPhotosAdapter.setEditStatus(false);
					// Iterator.remove lets photoList shrink inside the loop without a
					// ConcurrentModificationException. Each contains() call scans the whole
					// selection, so cost grows with list size times selection size.
					Iterator itr = photoList.iterator();
					while (itr.hasNext()) {
						Object picName = itr.next();
						if (mSelectedphotosList.contains(picName.toString())) {
							itr.remove();
							File file = new File(picName.toString());
							if (file.exists()) {
								file.delete();
							}
						}
					}
				} else if (type == TYPE.VIDEO) {
					mVideosAdapter.setEditStatus(false);
					Iterator itr = videoList.iterator();

					while (itr.hasNext()) {
						Object picName = itr.next();
						if (mSelectedvideosList.contains(picName.toString())) {
							itr.remove();
							File file = new File(picName.toString());
							// As on a long-press: an AVI recording's cover goes with its folder.
							if (file.getName().endsWith(".mp4")) {
								file.delete();
							} else {
								// Entries that do not end in ".mp4" have their whole parent folder
								// removed.
								PathConfig.deleteFiles(file.getParentFile());
							}
						}
					}
				} else if (type == TYPE.PDF) {
					mPdfAdapter.setEditStatus(false);
					Iterator itr = pdfList.iterator();
					while (itr.hasNext()) {
						Object picName = itr.next();
						if (mSelectedpdfList.contains(picName.toString())) {
							itr.remove();
							File file = new File(picName.toString());
							if (file.exists()) {
								file.delete();
							}
						}
					}

					intdelete();
					pdfdeleteshow();
				}

				// intdelete also redraws all three adapters, which is what shows the shortened
				// list.
				intdelete();
				videosdeleteshow();
				photosdeleteshow();

			}
		});

		builder.setNegativeButton(R.string.str_playback_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	private void loadImage() {
		// The dialog is dismissed by handler when the scan finishes.
		mProgressDialog = ProgressDialog.show(PlaybackActivity.this, null, "Loading...");
		if (PathConfig.sdcardItem == SdcardSelector.EXTERNAL) {
			// The external card was chosen but no root is found. The choice is reset to built-in
			// storage in memory and in SwitchConfig, and the scan goes ahead.
			if (PathConfig.getRootPath() == null) {
				Toast.makeText(PlaybackActivity.this, R.string.str_playback_notfindexcard, Toast.LENGTH_LONG).show();
				mSwitchConfig.writeSdcardChoose(false);
				PathConfig.sdcardItem = SdcardSelector.BUILT_IN;
				currSdcardItem = 0;
			} else {
				PathConfig.sdcardItem = SdcardSelector.EXTERNAL;
				currSdcardItem = 1;
			}
		} else {
			currSdcardItem = 0;
		}

		// Photos and videos are read from DCIM/Photos and DCIM/Videos under the root;
		// getPhotoVideoList reads PDFs from PDF under the same root.
		File dirPhotos = new File(PathConfig.getRootPath() + "/DCIM/Photos");
		File dirVideos = new File(PathConfig.getRootPath() + "/DCIM/Videos");
		getPhotoVideoList(dirPhotos, dirVideos);// get media lists

	}

	private List<Map<String, Object>> getData() {
		// List order must match the positions handled in the popup's item listener: 0 built-in, 1
		// external.
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("icon", R.drawable.playback_menu_phone);
		map.put("info", getString(R.string.tv_Playback_BuiltinSdcard));
		list.add(map);

		map = new HashMap<String, Object>();
		map.put("icon", R.drawable.playback_menu_sdcard);
		map.put("info", getString(R.string.tv_Playback_ExternalSdcard));
		list.add(map);

		return list;
	}

	/**
	 * scan photos, videos and pdf files
	 */
	private void getPhotoVideoList(final File dirPhotos, final File dirVideos) {
		// Runs the three folder scans off the main thread and assigns the list fields. The SCAN_OK
		// message hands control back to the main thread only after all three are set.
		new Thread(new Runnable() {
			@Override
			public void run() {

				photoList = PathConfig.getImagesList(dirPhotos);
				videoList = PathConfig.getVideosList(dirVideos);
				pdfList = PathConfig.getPdfList(new File(PathConfig.getRootPath() + "/PDF"));
				Log.e(TAG, "images size:" + photoList.size() + " videos size:" + videoList.size());
				handler.sendEmptyMessage(SCAN_OK);
			}
		}).start();
	}

	/**
	 * Built in a field initializer, so it uses the looper of the thread that creates the activity;
	 * its callback therefore runs on the main thread.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == SCAN_OK) {
				// Only dismissed while still showing.
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				// New adapters are built on every scan, so earlier edit mode and selection marks
				// in the grids are dropped.
				mPhotosAdapter = new PhotosAdapter(PlaybackActivity.this, photoList, gd_Photos);
				gd_Photos.setAdapter(mPhotosAdapter);
				mVideosAdapter = new VideosAdapter(PlaybackActivity.this, videoList, gd_Videos);
				gd_Videos.setAdapter(mVideosAdapter);

				mPdfAdapter = new PdfAdapter(PlaybackActivity.this, pdfList, gd_Pdf);
				gd_Pdf.setAdapter(mPdfAdapter);

				initDate();
			}
			return true;
		}
	});

	/**
	 * Scales the bitmap to the given size.
	 */
	private Bitmap zoomImg(Bitmap bitmap, int width, int height) {
		// Each axis gets its own factor. Example: a 200 x 10 bitmap scaled to 540 x 5 uses 2.7 and
		// 0.5. The final true filters the scaled pixels.
		int originWidth = bitmap.getWidth();
		int originHeight = bitmap.getHeight();
		Matrix matrix = new Matrix();
		float scaleWidth = 0;
		float scaleHeight = 0;

		scaleWidth = ((float) width / originWidth);
		scaleHeight = ((float) height / originHeight);
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap rBitmap = Bitmap.createBitmap(bitmap, 0, 0, originWidth, originHeight, matrix, true);
		return rBitmap;
	}

	/**
	 * make a enum dialogItem
	 */
	public enum TYPE {
		/**
		 * Chooses the dialog message and the list that dialog and dialogDelete act on.
		 */
		PHOTO, VIDEO, PDF
	}

	/**
	 * make a receiver
	 */
	public static final String ACTION_DELETE_PHOTO = "com.action.send.ACTION_DELETE_PHOTO";

	/**
	 * On ACTION_DELETE_PHOTO it only redraws the photo grid; photoList is not rescanned.
	 */
	private BroadcastReceiver broadcastReceivers = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ACTION_DELETE_PHOTO)) {
				Log.e(TAG, "get receiver");
				mPhotosAdapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * Called from onCreate and paired with unregister in onDestroy.
	 */
	private void register() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_DELETE_PHOTO);
		registerReceiver(broadcastReceivers, intentFilter);
	}

	private void unregister() {
		unregisterReceiver(broadcastReceivers);
	}

	/**
	 * Single-item delete from a long-press. The position is captured when the dialog opens and
	 * used when confirmed.
	 */
	private void dialogDelete(TYPE type, final int position) {
		String title = getString(R.string.str_playback_warning);
		String message = "";

		if (type == TYPE.PHOTO) {
			message = getString(R.string.str_playback_deletephoto);
		} else if (type == TYPE.VIDEO) {
			message = getString(R.string.str_playback_deletevideo);
		} else if (type == TYPE.PDF) {
			message = getString(R.string.str_playback_pdf);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(PlaybackActivity.this);
		builder.setMessage(message);
		builder.setTitle(title);
		builder.setPositiveButton(R.string.str_playback_confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Photo, video and PDF deletes act on the long-pressed position.
				if (type == TYPE.PHOTO) {
					// The file is deleted first, then the entry is removed by index, so position
					// must still point at the same entry when confirm is pressed.
					new File(photoList.get(position)).delete();
					photoList.remove(position);
					mPhotosAdapter.notifyDataSetChanged();
				} else if (type == TYPE.VIDEO) {
					File file = new File(videoList.get(position));
					// An .mp4 file is deleted on its own; for any other entry,
					// PathConfig.deleteFiles removes the parent folder.
					if (file.getName().endsWith(".mp4")) {
						file.delete();
					} else {
						PathConfig.deleteFiles(file.getParentFile());
					}
					videoList.remove(position);
					mVideosAdapter.notifyDataSetChanged();
				} else if (type == TYPE.PDF) {
					// For PDFs, intdelete also leaves edit mode everywhere and redraws the PDF
					// grid with the shortened list.
					mPdfAdapter.setEditStatus(false);
					new File(pdfList.get(position)).delete();
					pdfList.remove(position);

					intdelete();
					pdfdeleteshow();
				}
			}
		});

		builder.setNegativeButton(R.string.str_playback_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The home button acts like back, and super still runs afterwards.
		case android.R.id.home:
			onBackPressed();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onStop() {
		// The broadcast receiver stays registered here; it is removed in onDestroy.
		super.onStop();
		Log.d(TAG, "on stop.. unregister");
	}

	/**
	 * The receiver registered in onCreate is removed here, however the screen ends.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregister();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The menu key opens the same storage popup as the action-bar button. super still receives
		// the key.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			initPopupWndMenu();
			showPopupWndMenu();
		}
		return super.onKeyDown(keyCode, event);
	}

}
