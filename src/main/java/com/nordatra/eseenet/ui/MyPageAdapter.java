/*
 * Supplies ViewPager pages, each a RelativeLayout holding a full-size ImageView whose picture
 * Universal Image Loader fetches from the URL at that page's position. An empty URL list reports
 * three pages, and on first instantiation it is filled with three empty strings so each page shows
 * the placeholder drawable. The context sits in a static field read by getContentImageOption, so a
 * constructor must run before that method is called.
 */
package com.nordatra.eseenet.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nordatra.eseeplugin.utils.MResource;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.ArrayList;

/**
 * viewpager适配器
 */
public class MyPageAdapter extends PagerAdapter {

	private static Context context;

	private ArrayList<String> urlList;

	private View.OnClickListener listener;

	public MyPageAdapter(Context context, ArrayList<String> urlList,
			View.OnClickListener listener) {
		MyPageAdapter.context = context;
		this.urlList = urlList;
		this.listener = listener;
	}

	@Override
	public int getCount() {

		// An empty list still yields three pages, matching the three empty strings instantiateItem
		// adds; a list of 5 URLs gives 5.
		return urlList.size() == 0 ? 3 : urlList.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// instantiateItem returns the RelativeLayout itself, so the page view and its key object
		// are the same instance.
		return arg0 == arg1;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View view = (View) object;
		// Clears the background before detaching the page layout from the pager.
		view.setBackgroundResource(0);
		container.removeView(view);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		RelativeLayout rLayout = new RelativeLayout(context);
		rLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		ImageView photoView = new ImageView(context);
		photoView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		photoView.setScaleType(ImageView.ScaleType.FIT_XY);// 全屏显示，自适应
		// 没有广告地址时用三个空地址占位，显示默认图片
		if(urlList.size() == 0){
			urlList.add("");
			urlList.add("");
			urlList.add("");
		}
		// An empty string makes the loader show the showImageForEmptyUri drawable instead of
		// fetching anything.
		ImageLoader.getInstance().displayImage(urlList.get(position), photoView,
		
				getContentImageOption());
		// Every page shares the one listener given to the constructor.
		photoView.setOnClickListener(listener);
		rLayout.addView(photoView);
		container.addView(rLayout);
		return rLayout;
	}

	/**
	 * Builds a new options object on each call; loading, empty and failed images all use the
	 * drawable id that MResource.getIdByName returns for ad_28, with memory caching only and a 20
	 * ms delay before loading.
	 */
	public static DisplayImageOptions getContentImageOption() {
		DisplayImageOptions option = new DisplayImageOptions.Builder()
				.showImageOnLoading(MResource.getIdByName(MyPageAdapter.context,"drawable", "ad_28"))
				.showImageForEmptyUri(MResource.getIdByName(MyPageAdapter.context,"drawable", "ad_28"))
				.showImageOnFail(MResource.getIdByName(MyPageAdapter.context,"drawable", "ad_28"))
				.resetViewBeforeLoading(false).delayBeforeLoading(20)
				.cacheInMemory(true).cacheOnDisc(false)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.ARGB_8888).displayer(new SimpleBitmapDisplayer())
				.considerExifParams(true).build();
		return option;
	}
}
