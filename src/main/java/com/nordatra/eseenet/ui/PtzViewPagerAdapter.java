/*
 * Serves a fixed list of prebuilt views as pager pages. Each page's key object is the view itself,
 * which is added to the container when the page is shown and removed when it is dropped.
 */
package com.nordatra.eseenet.ui;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Pages of the live view's control pager (split-screen page, PTZ page), built once and reused.
 */
public class PtzViewPagerAdapter extends PagerAdapter {
	private ArrayList<View> viewList;

	public PtzViewPagerAdapter(ArrayList<View> viewList) {
		this.viewList = viewList;
	}

	@Override
	public int getCount() {
		return viewList.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// Page keys are the views themselves, so reference identity is enough.
		return arg0 == arg1;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The view is only detached, so it can be added again when the page returns.
		container.removeView(viewList.get(position));
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(viewList.get(position));
		return viewList.get(position);
	}
}
