/*
 * Hosts a VideoRender on a GLSurfaceView and turns touch input into layout, selection, paging and
 * zoom changes for a grid of video windows. Layouts come from a JSON table where each cell is [x,
 * y, width, height] on a 12x12 grid, and the chosen entry goes to the renderer. Single-finger
 * touches feed a GestureDetector that selects windows, pans, flings pages or toggles the
 * single-window layout. Two-finger touches in layout 0 feed a ScaleGestureDetector. Zoom state
 * sits in public fields, and the renderer is given this view at construction; per-window flags are
 * read and written on the renderer's mVideo array at mCurrentIndex.
 */
package com.nordatra.video;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  容器控件。
 */
public class EseeVideoContainer extends GLSurfaceView{
	
	/**
	 * Current zoom factor; onScale never lets it drop below 1.
	 */
	public float mScale = 1.0f;
	/**
	 * Zoom when the last pinch ended, multiplied by each new pinch factor.
	 */
	public float mLastScale = 1.0f;
	public float mLastx = -1.0f,mLasty=-1.0f;			//记录上次放大的中心位置
	/**
	 * Last pan delta in view fractions, stored unclamped by PanVideo.
	 */
	public float mLastXStep = 0,mLastYStep = 0;
	/**
	 * Pinch focus in pixels, turned into a 0..1 fraction of the view size by calcCenter.
	 */
	public float mCenterx,mCentery;

	public final VideoRender mRenderer;
	private float wunit,hunit;
	/**
	 * Index into the layout table, or -1 until setScreenMode runs, even though the constructors
	 * already hand the renderer layout 1.
	 */
	private int mCurrentMode = -1;		
	/**
	 * Layout that a double tap returns to from single-window layout 0, or -1 when there is none.
	 */
	private int mOldMode = -1;
	private JSONArray mScreenConfig;
	private Context mContext;
	/**
	 * 各屏幕布局的屏幕数量
	 */
	private int mScreenCount[] = {1,4,6,8,9,13,16};
	public JSONArray mVideoList;
	/**
	 * 得到当前选中屏幕视频连接的handler。
	 * @return
	 */
	public int getVideoHandler(){
		// Returns 0 when the selected slot holds no window.
		return mRenderer.mVideo[mRenderer.mCurrentIndex]!=null?mRenderer.mVideo[mRenderer.mCurrentIndex].mConnectorHandle:0;
	}
	
	public void setBitrate(int _bitrate){
		// Needs a non-null window object at mCurrentIndex.
		mRenderer.mVideo[mRenderer.mCurrentIndex].bitrate=_bitrate;
	};
	
	public int getBitrate(){
		return mRenderer.mVideo[mRenderer.mCurrentIndex].bitrate;
	};
	
	/**
	 * @param isrecord 是否需要录像
	 * */
	public void setRecord(boolean isrecord){
		mRenderer.mVideo[mRenderer.mCurrentIndex].isRecord=isrecord;
	};
	/**
	 * @return 是否需要录像
	 * */
	public boolean getRecord(){
		return mRenderer.mVideo[mRenderer.mCurrentIndex].isRecord;
	};
	
	/**
	 * 得到当前选中屏幕的索引。
	 * @return
	 */
	public int getVideoIndex(){
		return mRenderer.mCurrentIndex;
	}
	
	
	/***
	 * 完全重置连接错误
	 */
	public void resetError(){
		for(int i=0;i<mRenderer.mVideo.length;i++){
			// Reads every slot, so none may be null.
			mRenderer.mVideo[i].iserror=0;
		}
	}
	
	/**
	 * 获取总页数
	 * @return
	 */
	public int getVideoPagerCount(){
		return mRenderer.mPageCount;
	}
	
	/**
	 * 获取当前页数.0开始
	 * @return
	 */
	public int getVideoCurrPager(){
		return mRenderer.mCurrentPage;
	}
	
	/**
	 * 检查是否有开启音频的窗口
	 * 
	 * @return 如果有，为真并且把这个窗口的音频开关关闭，无为假
	 */
	public boolean getCheckAudioIsPlay(){
		boolean state=false;
		// Stops at the first window with audio on, so only that one is switched off.
		for(int i=0;i<mRenderer.mVideo.length;i++){
			if(mRenderer.mVideo[i].isaudio){
				mRenderer.mVideo[i].isaudio=false;
				state=true;
				break;
			}
		}
		return state;
	}
	
	/**
	 * 
	 * @param _isaudio 窗口设置开启或关闭音频
	 */
	public void setIsAudio(boolean _isaudio){
		mRenderer.mVideo[mRenderer.mCurrentIndex].isaudio=_isaudio;
	}
	
	/**
	 * @return 当期窗口视频播放状态(是否播放，播放地址有效 true)
	 */
	public boolean getVideoState(){
		return mRenderer.mVideo[mRenderer.mCurrentIndex].isPlay;
	}
	
	/**
	 * @return 检查是否有录像(true)
	 */
	public boolean checkAllVideoIsRecord(){
		boolean _isRecord = false;
		
		for(int i=0;i<mRenderer.mVideo.length;i++){
			if(mRenderer.mVideo[i]!=null && mRenderer.mVideo[i].isRecord){
				_isRecord = true;
				break;
			}
		}
		return _isRecord;
	}
	
	/**
	 * 设置屏幕布局模式。
	 * @param index 布局索引，0~6 依次对应1、4、6、8、9、13、16屏，超出范围时忽略。
	 */
	public void setScreenMode(int index){
		if (index < 0 || index > 6) return;
		// Any valid call resets zoom and clears the zoom centre, even when the layout stays the
		// same.
		mScale = 1.0f;
		mLastScale = 1.0f;
		mLastx = -1.0f;
		mLasty = -1.0f;
		if(index!=mCurrentMode){  //当前模式发生变化时更新布局
			mCurrentMode = index;
			JSONObject screen; 
			try {
				// Parses the table on first use if the constructor has not done it.
				if(mScreenConfig==null){
					mScreenConfig = 
						new JSONArray(S_SCREENCONFIG);
				}
				screen = mScreenConfig.getJSONObject(mCurrentMode);
				mRenderer.setScreenMode(screen);
				
				requestRender();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
    private final GestureDetector mGesDetect = new GestureDetector(getContext(),	new MyOnGestureListener());
    private final ScaleGestureDetector ScaleGesture = new ScaleGestureDetector(getContext(), new ScaleGestureListener());
    
    /****
     * 设置被选中的屏幕
     * @param x
     * @param y
     */
    private void SetSelected(float x,float y){
    	// With no layout chosen yet, layout 1 is applied before the tap is hit-tested.
    	if(mCurrentMode<0)  setScreenMode(1);
    	// The view is split into a 12x12 grid matching the layout cells. For a 1080-pixel-wide
    	// view, wunit is 90, so a tap at x=500 gives column 5.
    	wunit = getWidth()/12f;
    	hunit = getHeight()/12f;
    	int xindex = (int)(x/wunit);
    	int yindex = (int)(y/hunit);
    	
    	// The renderer maps the grid cell to a window.
    	mRenderer.SetSelected(xindex, yindex);
    	Log.i(getClass().getName(), "onSingleTapUp-----" + xindex
				+ "," + yindex);
    	requestRender();
    }
    
    /**
     * Absolute difference |a - b|, used as fling travel.
     */
    private float getabs(float a,float b)
    {
    	a =a-b;
    	if(a<0)
    		a=a*(-1);
		return a;
    }
    
    
    
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Log.d("onTouch","onTouch:di yi ci");
		
		// Touches are swallowed while a page or layout animation runs, so gestures cannot start
		// mid-animation; the lift still reaches the detector so it ends the gesture in progress.
		if((mRenderer.mPageAnimation || mRenderer.mScreenModeAnimation) && event.getAction()!=MotionEvent.ACTION_UP) return true; //动画中不处理
		Log.d("onTouch","onTouch:这里是手势的哦:"+event.getPointerCount());
		// In layouts other than 0, multi-touch is ignored.
		if(event.getPointerCount()==1){
			mGesDetect.onTouchEvent(event);
		}else{
			if(mCurrentMode==0)		
				ScaleGesture.onTouchEvent(event);
		}
		// Returns true so the view keeps getting the rest of the gesture's events.
		return true;
	}

	private void Init(){
		// GLSurfaceView requires the client version before setRenderer.
		setEGLContextClientVersion(2);		
		this.setRenderer(mRenderer);
	}
	
	/***
	 * 获取手势的tostirng
	 * @param action
	 * @return
	 */
	private String getActionName(int action){
		String name = "";
		switch(action){
			case MotionEvent.ACTION_DOWN:
				name = "ACTION_DOWN";
				break;
			case MotionEvent.ACTION_UP:
				name = "ACTION_UP";
				break;
			case MotionEvent.ACTION_MOVE:
				name = "ACTION_MOVE";
				break;
		}
		return name;	
	} 
	
	/***
	 * 计算缩放中心（相对于控件宽高的比例）
	 */
	public void calcCenter(){
		// Run after mCenterx/mCentery hold the pixel focus. For a 1000-px-wide view, a focus at
		// 250 gives 0.25, which the first pinch uses as mLastx. A later pinch at mScale 2 adds
		// 0.25/2 = 0.125 to mLastx instead.
		mCenterx/=getWidth();
		mCentery/=getHeight();
		if(mLastx<0){
			mLastx = mCenterx;
			mLasty = mCentery;
		}else{
			mRenderer.SetLastPosition();
			mLastx+=mCenterx/mScale;
			mLasty+=mCentery/mScale;
			
		}
	}

	public class ScaleGestureListener implements ScaleGestureDetector.OnScaleGestureListener{

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			// Returning false below makes the detector treat the factor as measured from the
			// gesture start, so this is the total zoom. Example: mLastScale 2 and factor 0.4 give
			// 0.8, so the zoom is held at 1.
			if(mLastScale*detector.getScaleFactor()<1){
				mScale = 1.0f;
			}else{
				mScale = mLastScale*detector.getScaleFactor();
			}
			Log.d("onScale", "scale:"+mScale+",x:"+mCenterx+",y:"+mCentery);
			return false;
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			mCenterx = detector.getFocusX();
			mCentery = detector.getFocusY();
			calcCenter();
			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
			Log.d("onScaleEnd","....................................Scale End");
			// Saves the result as the base for the next pinch.
			mLastScale = mScale;
		}
	};

	public void checkmLast(){
		// At zoom mScale the visible region spans 1/mScale of each axis; mLastx is moved so that
		// region stays inside [0, 1]. Example: mScale 2 and mCenterx 0.5 give lscale 0.5; mLastx
		// 0.1 gives lminx -0.15, so mLastx becomes 0.25.
		float lscale = 1/mScale;
		float lminx = mLastx-mCenterx*lscale;
		float lmaxx = lminx+lscale;
		float lminy = mLasty-mCentery*lscale;
		float lmaxy = lminy+lscale;
		if(lminx<0) mLastx = mCenterx*lscale;
		if(lmaxx>1) mLastx = 1-lscale+mCenterx*lscale;
		if(lminy<0) mLasty = mCentery*lscale;
		if(lmaxy>1) mLasty = 1-lscale+mCentery*lscale;		
	}

	
	public void PanVideo(float sx,float sy){
		// The pixel scroll is turned into a fraction of the view and divided by zoom, so a finger
		// move shifts less when zoomed in. Example: 100 px on a 1000-px view at mScale 2 gives
		// 0.05.
		float lw = sx/getWidth()/mScale;
		float lh = sy/getHeight()/mScale;
		mLastx+=lw;
		mLasty+=lh;	
		checkmLast();
		mLastXStep = lw;
		mLastYStep = lh;
	}

	public float mLastSpeedX = 0, mLastSpeedY = 0;
	/**
	 * Each entry gives a window count and its cells in 12x12 grid units; setScreenMode picks
	 * entries by index 0..6.
	 */
	private String S_SCREENCONFIG = 
		"[{\"count\":1" +
		",\"position\":[[0,0,12,12]]}," +
		"{\"count\":4," +
		"\"position\":[[0,0,6,6],[6,0,6,6],[0,6,6,6],[6,6,6,6]]}," +
		"{\"count\":6," +
		"\"position\":[[0,0,8,8],[8,0,4,4],[8,4,4,4],[0,8,4,4],[4,8,4,4],[8,8,4,4]]}," +
		"{\"count\":8," +
		"\"position\":[[0,0,9,9],[9,0,3,3],[9,3,3,3],[9,6,3,3],[0,9,3,3],[3,9,3,3],[6,9,3,3],[9,9,3,3]]}," +
		"{\"count\":9," +
		"\"position\":[[0,0,4,4],[4,0,4,4],[8,0,4,4],[0,4,4,4],[4,4,4,4],[8,4,4,4],[0,8,4,4],[4,8,4,4],[8,8,4,4]]}," +
		"{\"count\":13," +
		"\"position\":[[0,0,3,3],[3,0,3,3],[6,0,3,3],[9,0,3,3],[0,3,3,3],[3,3,6,6],[9,3,3,3],[0,6,3,3],[9,6,3,3],[0,9,3,3],[3,9,3,3],[6,9,3,3],[9,9,3,3]]}," +
		"{\"count\":16," +
		"\"position\":[[0,0,3,3],[3,0,3,3],[6,0,3,3],[9,0,3,3],[0,3,3,3],[3,3,3,3],[6,3,3,3],[9,3,3,3],[0,6,3,3],[3,6,3,3],[6,6,3,3],[9,6,3,3],[0,9,3,3],[3,9,3,3],[6,9,3,3],[9,9,3,3]]}]";
	
	public EseeVideoContainer(Context context){
		super(context);
		mContext = context;
		mRenderer = new VideoRender(mContext,this);		
		// The GL setup is skipped in the layout editor preview.
		if(!this.isInEditMode()) Init();
		try{
			if(mScreenConfig==null){
				mScreenConfig = 
					new JSONArray(S_SCREENCONFIG);
			}
			Log.d("EseeVideoContainer",mScreenConfig.toString());
			// The renderer starts on entry 1, the four-window layout.
			mRenderer.mScreen = mScreenConfig.getJSONObject(1);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	public EseeVideoContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mRenderer = new VideoRender(mContext,this);
		if(!this.isInEditMode()) Init();
		try{
			if(mScreenConfig==null){
				mScreenConfig = 
					new JSONArray(S_SCREENCONFIG);
			}
			Log.d("EseeVideoContainer",mScreenConfig.toString());
			mRenderer.mScreen = mScreenConfig.getJSONObject(1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	class MyOnGestureListener extends GestureDetector.SimpleOnGestureListener{

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			Log.i(getClass().getName(), "onFling-----velocityX:"+getabs(e1.getX(),e2.getX())+",velocityY:"+getabs(e1.getY(),e2.getY()));
			// When zoomed, a fling only records its velocity. Otherwise, more than 200 px of
			// horizontal travel changes the page, and a swipe to the right passes true.
			if (mScale>1) {
				mLastSpeedX = velocityX;
				mLastSpeedY = velocityY;
			}else if(e1.getPointerCount() ==1 && (getabs(e1.getX(),e2.getX())>200f)){
				boolean isleft;
				if(e2.getX()>e1.getX()){
					isleft=true;
				}else{
					isleft=false;
				}
				mRenderer.ChangePage(isleft);

			}		

			return true;
		}
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,float distanceX, float distanceY) {
			Log.i(getClass().getName(), "onScroll-----" + getActionName(e2.getAction())+"distanceX:"+distanceX+",distanceY:"+distanceY);
			// Scrolling pans only when zoomed in; at zoom 1 it does nothing.
			if(mScale>1){
				PanVideo(distanceX,distanceY);
			}
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			SetSelected(e.getX(),e.getY());
			return true;
		}

		/*双击事件
		 */
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			SetSelected(e.getX(),e.getY());
			// A double tap on a zoomed view resets the zoom. Otherwise it switches between layout
			// 0 and the saved layout. In layout 0 with no saved layout, it changes nothing.
			if (mScale>1) {
				mScale = 1;
				mLastScale = 1;
				mLastx= -1f;
				mLasty = -1f;
			} else { 
				if (mCurrentMode==0) {
					if (mOldMode>0) {
						mRenderer.AnimationScreenMode(mOldMode);
						mOldMode = -1;
					}	
				}else{
					mOldMode = mCurrentMode;
					mRenderer.AnimationScreenMode(0);
				}
			}
			return true;
		}
	}

	public void setVideoChangeCallBack(OnVideoChange callback){
		// The callback goes to the renderer.
		mRenderer.setCallBack(callback);
	}
}
