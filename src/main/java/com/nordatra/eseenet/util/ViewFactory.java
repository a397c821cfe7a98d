/*
 * Turns a ScreenModel into a grid of video panes. Each screen gets a VideoSurfaceView wrapped in a
 * FrameLayout, and the frames are placed in a GridLayout by the screen's position and span. The
 * views are stored both in a MainView and back on the Screen objects.
 */
package com.nordatra.eseenet.util;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ProgressBar;

import com.nordatra.eseenet.model.MainView;
import com.nordatra.eseenet.model.Screen;
import com.nordatra.eseenet.model.ScreenModel;
import com.nordatra.eseenet.video.VideoSurfaceView;

import java.util.ArrayList;
import java.util.Vector;

public class ViewFactory {

	private static final float standard = 2.3f;

	public static MainView generateMainView(
			Activity								activity,
			ScreenModel 							model,
			int										tWidth,
			int										tHeight
			){
		MainView mMainView = new MainView();
		ArrayList<VideoSurfaceView>	 			mVideoList;
		ArrayList<FrameLayout> 					mFrameLayoutList;
		ArrayList<ProgressBar>					mProgressBarList;
		mVideoList = new ArrayList<VideoSurfaceView>();
		mFrameLayoutList = new ArrayList<FrameLayout>();
		mProgressBarList = new ArrayList<ProgressBar>();
		// The target area is split into a 12 by 12 unit grid; cutWidth and cutHeight are the pixel
		// size of one unit.
		float cutWidth = tWidth/12.0f;	
		Log.d("cutWidth", "cutWidth:" + cutWidth);
		float cutHeight = tHeight/12.0f;
		Log.d("cutHeight", "cutHeight:" + cutHeight);
		GridLayout mGridLayout = ViewUtil.generateGridLayout(activity, model.getScreenAmount());
		Vector<Screen> mScreenList = model.getScreenList();
		int num = mGridLayout.getRowCount();
		Log.d("num", "num:" + num);
		// num is the number of units one grid row spans, found by integer division: 4 rows give 3,
		// and 5 rows give 2.
		num = 12/num;
		
		for(int vid = 0; vid < model.getScreenAmount();vid++){		
			Screen screen = mScreenList.get(vid);
			VideoSurfaceView  mVideoSurfaceView = ViewUtil.generateVideoSurfaceView(activity);
			FrameLayout mFrameLayout = ViewUtil.generateFrameLayout(activity, (int)cutWidth,(int)cutHeight,screen.getWidth(),screen.getHeight());
			// The white background shows through the 1-pixel padding as a border around each
			// video.
			mFrameLayout.setBackgroundColor(Color.WHITE);
			mFrameLayout.setPadding(1, 1, 1, 1);
			mFrameLayout.addView(mVideoSurfaceView,0);
			mFrameLayoutList.add(mFrameLayout);
			mVideoList.add(mVideoSurfaceView);
			mScreenList.get(vid).setmVideoSurfaceView(mVideoSurfaceView);
		}	
		for(int fid = 0;fid < mFrameLayoutList.size();fid++){
			GridLayout.LayoutParams  params= new GridLayout.LayoutParams();
			Screen s = mScreenList.get(fid);
			FrameLayout v = mFrameLayoutList.get(fid);	
			// The column spec takes y with a span of height, and the row spec takes x with a span
			// of width.
			params.columnSpec = GridLayout.spec(s.getY(), s.getHeight());
			params.rowSpec = GridLayout.spec(s.getX(), s.getWidth());
			// Example: a tHeight of 1200 gives a cutHeight of 100; with 4 rows num is 3, so a
			// screen of height 1 is 300 pixels tall.
			params.height =  s.getHeight() * num*(int)cutHeight;
			params.width =  s.getWidth()*num*(int)cutWidth;
			params.setGravity(Gravity.FILL);
			mGridLayout.addView(v, params);
			mScreenList.get(fid).setmFrameLayout(v);
		}

		mMainView.setmGridLayout(mGridLayout);
		mMainView.setmFrameLayoutList(mFrameLayoutList);
		mMainView.setmVideoList(mVideoList);
		// The progress bar list is passed on empty; nothing here fills it.
		mMainView.setmProgressBarList(mProgressBarList);
		mMainView.setmScreenList(mScreenList);
		
		return mMainView;
	}
}
