/*
 * Builds a two-tab media screen in code inside the frame from the activity_media layout: a white
 * button bar with an image tab and a video tab, above a ViewPager whose two pages each hold one
 * list view. onCreate reads the display size before building any views, because every width and
 * height below is a fraction of it. Tapping a tab or swiping the pager swaps the two tab
 * backgrounds, using the "_zh" drawables when checkLanguage() is true. A tap also scrolls the
 * pager to the tab's page.
 */
package com.nordatra.eseenet.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordatra.eseenet.localVideoThumbnail.MyVideoPinnedSectionListView;
import com.nordatra.eseenet.ui.MyPinnedSectionListView;
import com.nordatra.eseenet.util.ViewUtil;
import com.nordatra.eseeplugin.utils.MResource;

import java.util.ArrayList;

public class MediaActivity extends Activity {
	/**
	 * Screen size in pixels, set by getPhoneSize(); both stay 0 until it runs.
	 */
	private int width;
	private int height;
	private FrameLayout mContainer;
	private LinearLayout rootLinearLayout;
	private LinearLayout buttonBarLinearLayout;
	private LinearLayout imagePager;
	private LinearLayout videoPager;
	private MyPinnedSectionListView mImageListview;
	private MyVideoPinnedSectionListView mVideoListview;
	private ViewPager faceViewPager;
	private MediaPageAdapter viewPagerAdapter;
	/**
	 * Pages in index order, image page first and video page second; the adapter is given this same
	 * list object.
	 */
	private ArrayList<View> viewList = new ArrayList<View>();
	private TextView buttonImage;
	private TextView buttonVideo;
	/**
	 * Fixed ids set on the two tab views; they are compile-time constants so MediaSwitchListener
	 * can use them as case labels.
	 */
	private final static int buttonImageId = 0x01111111;
	private final static int buttonVideoId = 0x01111112;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Layouts, ids and drawables are all looked up by type and name through MResource rather
		// than through generated R fields.
		setContentView(MResource.getIdByName(this, "layout", "activity_media"));
		mContainer = (FrameLayout) findViewById(MResource.getIdByName(this, "id", "image_video"));
		// Must run before initRootView(), otherwise every derived size below would be computed
		// from 0.
		getPhoneSize();
		initRootView();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the home item is handled, by closing the activity; any other item returns false and
		// is left unconsumed.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		}
		return false;
	}

	private boolean checkLanguage() {
		// True only when the language contains "zh" and the country is exactly "CN"; for example,
		// zh with country TW gives false and the default drawables.
		if (getResources().getConfiguration().locale.getLanguage().contains("zh") && getResources().getConfiguration().locale.getCountry().equals("CN")) {
			return true;
		}
		return false;
	}

	private void initRootView() {
		rootLinearLayout = ViewUtil.generateLinearLayout(MediaActivity.this);
		// Bar height is 9.3% of the screen height, truncated; a height of 1920 gives 178.56, so
		// 178.
		buttonBarLinearLayout = ViewUtil.generateLinearLayout(MediaActivity.this, LayoutParams.MATCH_PARENT, (int) (height * 0.093), LinearLayout.HORIZONTAL);
		buttonBarLinearLayout.setGravity(Gravity.CENTER);

		// pager
		imagePager = ViewUtil.generateLinearLayout(MediaActivity.this, LayoutParams.MATCH_PARENT, (int) (height - height * 0.21), LinearLayout.VERTICAL);
		// Both pages, and the ViewPager below, are the screen height minus 21% of it; for 1920
		// that is 1920 - 403.2 = 1516.8, so 1516.
		videoPager = ViewUtil.generateLinearLayout(MediaActivity.this, LayoutParams.MATCH_PARENT, (int) (height - height * 0.21), LinearLayout.VERTICAL);
		// listview
		mImageListview = ViewUtil.generateSelfListView(MediaActivity.this);
		mVideoListview = ViewUtil.generateSelfVideoListView(MediaActivity.this);

		// viewpager
		faceViewPager = ViewUtil.generateViewPager(MediaActivity.this, LayoutParams.MATCH_PARENT, (int) (height - height * 0.21));

		// Each tab is 42% of the width by 4.7% of the height; a 1080 x 1920 screen gives 453 x 90.
		buttonImage = ViewUtil.generateTextView(this, (int) (width * 0.42), (int) (height * 0.047));
		buttonVideo = ViewUtil.generateTextView(this, (int) (width * 0.42), (int) (height * 0.047));

		buttonVideo.setId(buttonVideoId);
		buttonImage.setId(buttonImageId);

		buttonBarLinearLayout.setBackgroundColor(Color.WHITE);
		// Starting backgrounds are the same pair that onPageSelected(0) applies, since the pager
		// opens on page 0.
		if (checkLanguage()) {
			buttonImage.setBackgroundResource(MResource.getIdByName(this, "drawable", "tab1image1_zh"));
			buttonVideo.setBackgroundResource(MResource.getIdByName(this, "drawable", "tab2video_zh"));
		} else {
			buttonImage.setBackgroundResource(MResource.getIdByName(this, "drawable", "tab1image1"));
			buttonVideo.setBackgroundResource(MResource.getIdByName(this, "drawable", "tab2video"));
		}
		buttonImage.setOnClickListener(MediaSwitchListener);
		buttonVideo.setOnClickListener(MediaSwitchListener);

		// Adding order fixes the page indexes: 0 is the image page and 1 the video page, which
		// both listeners rely on.
		viewList.add(imagePager);
		viewList.add(videoPager);

		buttonBarLinearLayout.addView(buttonImage, 0);
		buttonBarLinearLayout.addView(buttonVideo, 1);

		// 把listview添加到view中
		imagePager.addView(mImageListview);
		videoPager.addView(mVideoListview);

		rootLinearLayout.addView(buttonBarLinearLayout, 0);
		rootLinearLayout.addView(faceViewPager, 1);
		mContainer.addView(rootLinearLayout);
		// pagerAdapter 刷新界面
		viewPagerAdapter = new MediaPageAdapter(viewList);
		faceViewPager.setAdapter(viewPagerAdapter);
		faceViewPager.setCurrentItem(0);
		faceViewPager.setOnPageChangeListener(ChangePagerListener);

		// On API 19 and up, the status and navigation bars are made translucent, so content can be
		// drawn beneath them.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window window = getWindow();
			// Translucent status bar
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			// Translucent navigation bar
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
	}

	@SuppressLint("NewApi")
	private void getPhoneSize() {
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point point = new Point();
		// getSize fills the point with the display's width and height in pixels; they are logged
		// and stored for the sizing in initRootView().
		display.getSize(point);
		width = point.x;
		Log.d("width", "width:" + width);
		height = point.y;
		Log.d("height", "height:" + height);
	}

	/**
	 * Closes the activity; its single View parameter matches the signature a click handler takes.
	 */
	public void finishClick(View view) {
		finish();
	}

	/**
	 * Each page's key object is the page view itself, so isViewFromObject only needs an identity
	 * comparison.
	 */
	class MediaPageAdapter extends PagerAdapter {
		private ArrayList<View> viewList;

		public MediaPageAdapter(ArrayList<View> list) {
			super();
			this.viewList = list;
		}

		@Override
		public int getCount() {
			return viewList.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The view is removed from the pager but stays in viewList, so instantiateItem later
			// re-adds the same view object.
			container.removeView(viewList.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(viewList.get(position));
			return viewList.get(position);
		}

	}

	/**
	 * Only onPageSelected acts; the scroll callbacks are left empty.
	 */
	ViewPager.OnPageChangeListener ChangePagerListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int index) {
			// Page 0 gives the image tab its "tab1image1" drawable and the video tab "tab2video";
			// page 1 uses the other pair. Any other index changes nothing.
			if (index == 0) {
				if (checkLanguage()) {
					buttonImage.setBackgroundResource(MResource.getIdByName(MediaActivity.this, "drawable", "tab1image1_zh"));
					buttonVideo.setBackgroundResource(MResource.getIdByName(MediaActivity.this, "drawable", "tab2video_zh"));
				} else {
					buttonImage.setBackgroundResource(MResource.getIdByName(MediaActivity.this, "drawable", "tab1image1"));
					buttonVideo.setBackgroundResource(MResource.getIdByName(MediaActivity.this, "drawable", "tab2video"));
				}
			}
			if (index == 1) {
				if (checkLanguage()) {
					buttonVideo.setBackgroundResource(MResource.getIdByName(MediaActivity.this, "drawable", "tab2video1_zh"));
					buttonImage.setBackgroundResource(MResource.getIdByName(MediaActivity.this, "drawable", "tab1image_zh"));
				} else {
					buttonVideo.setBackgroundResource(MResource.getIdByName(MediaActivity.this, "drawable", "tab2video2"));
					buttonImage.setBackgroundResource(MResource.getIdByName(MediaActivity.this, "drawable", "tab1image"));
				}
			}
		}

	};

	OnClickListener MediaSwitchListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Ids are matched against the constants set in initRootView(); a view with any other
			// id does nothing.
			switch (v.getId()) {
			case buttonImageId:
				if (checkLanguage()) {
					buttonImage.setBackgroundResource(MResource.getIdByName(MediaActivity.this, "drawable", "tab1image1_zh"));
					buttonVideo.setBackgroundResource(MResource.getIdByName(MediaActivity.this, "drawable", "tab2video_zh"));
				} else {
					buttonImage.setBackgroundResource(MResource.getIdByName(MediaActivity.this, "drawable", "tab1image1"));
					buttonVideo.setBackgroundResource(MResource.getIdByName(MediaActivity.this, "drawable", "tab2video"));
				}
				// Smoothly scrolls to the image page; if the page changes, onPageSelected sets the
				// same backgrounds again.
				faceViewPager.setCurrentItem(0, true);
				break;
			case buttonVideoId:
				if (checkLanguage()) {
					buttonVideo.setBackgroundResource(MResource.getIdByName(MediaActivity.this, "drawable", "tab2video1_zh"));
					buttonImage.setBackgroundResource(MResource.getIdByName(MediaActivity.this, "drawable", "tab1image_zh"));
				} else {
					buttonVideo.setBackgroundResource(MResource.getIdByName(MediaActivity.this, "drawable", "tab2video2"));
					buttonImage.setBackgroundResource(MResource.getIdByName(MediaActivity.this, "drawable", "tab1image"));
				}
				// Smoothly scrolls to the video page, index 1 in viewList.
				faceViewPager.setCurrentItem(1, true);
				break;
			}
		}
	};
}
