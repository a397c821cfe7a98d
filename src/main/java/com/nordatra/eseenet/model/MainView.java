/*
 * Groups, with no logic of its own, the references that make up one multi-screen video layout:
 * lists of surface views, frame layouts and progress bars, the grid that hosts them, and the
 * Screen records. Every setter stores the caller's object and every getter returns that same
 * object, so a change made through either reference is seen through both.
 */
package com.nordatra.eseenet.model;

import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ProgressBar;

import com.nordatra.eseenet.video.VideoSurfaceView;

import java.util.ArrayList;
import java.util.Vector;

public class MainView {
	/**
	 * All five fields stay null until their setters run, because nothing here creates them.
	 */
	private ArrayList<VideoSurfaceView> mVideoList;
	private ArrayList<FrameLayout> mFrameLayoutList;
	private ArrayList<ProgressBar> mProgressBarList;
	private GridLayout mGridLayout;
	private Vector<Screen> mScreenList;
	
	public ArrayList<VideoSurfaceView> getmVideoList() {
		return mVideoList;
	}
	public void setmVideoList(ArrayList<VideoSurfaceView> mVideoList) {
		this.mVideoList = mVideoList;
	}
	public ArrayList<FrameLayout> getmFrameLayoutList() {
		return mFrameLayoutList;
	}
	public void setmFrameLayoutList(ArrayList<FrameLayout> mFrameLayoutList) {
		this.mFrameLayoutList = mFrameLayoutList;
	}
	public ArrayList<ProgressBar> getmProgressBarList() {
		return mProgressBarList;
	}
	public void setmProgressBarList(ArrayList<ProgressBar> mProgressBarList) {
		this.mProgressBarList = mProgressBarList;
	}
	public GridLayout getmGridLayout() {
		return mGridLayout;
	}
	public void setmGridLayout(GridLayout mGridLayout) {
		this.mGridLayout = mGridLayout;
	}
	public Vector<Screen> getmScreenList() {
		return mScreenList;
	}
	public void setmScreenList(Vector<Screen> mScreenList) {
		this.mScreenList = mScreenList;
	}
	
	
	
}
