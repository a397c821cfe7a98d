/*
 * Names one screen arrangement and holds its screen count, its Screen list and the grid that hosts
 * it. ScreenAmount is stored on its own and is never checked against the list's size.
 */
package com.nordatra.eseenet.model;

import android.widget.GridLayout;

import java.util.Vector;

public class ScreenModel {
	private String ScreenModelName;
	private int ScreenAmount;
	private Vector<Screen> ScreenList;
	private GridLayout mGridLayout;

	public String getScreenModelName() {
		return ScreenModelName;
	}

	public void setScreenModelName(String screenModelName) {
		ScreenModelName = screenModelName;
	}

	public int getScreenAmount() {
		return ScreenAmount;
	}

	public void setScreenAmount(int screenAmount) {
		ScreenAmount = screenAmount;
	}

	/**
	 * Returns the held Vector itself, not a copy.
	 */
	public Vector<Screen> getScreenList() {
		return ScreenList;
	}

	public void setScreenList(Vector<Screen> screenList) {
		ScreenList = screenList;
	}

	public GridLayout getmGridLayout() {
		return mGridLayout;
	}

	public void setmGridLayout(GridLayout mGridLayout) {
		this.mGridLayout = mGridLayout;
	}
	
	
}
