/*
 * Shows live video from one or more networked camera channels described by a JSON intent extra,
 * with a control area below for pan-tilt-zoom, capture, recording, stream quality and sharing.
 * onCreate parses the extra into mVideoList and mVideoInfoList, measures the display and builds
 * the view tree. On the first pre-draw, initUi builds the video grid at rootVideoPanel's measured
 * size, copies channel data into the Screen list and queues one connect-and-play task per screen
 * on ThreadPoolService. Touch and pager listeners share mScreenList and mTargetIndex, which name
 * the selected screen, and push that screen's device, channel and handle into JsControl before
 * commands run. boolIsGrid and boolIsZoom record which layout is showing, and the lifecycle
 * callbacks pause, replay or stop playback through VideoControl.
 */
package com.nordatra.eseenet.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valrilia.sdk.FFmpeg;
import com.nordatra.eseenet.jsobject.JsControl;
import com.nordatra.eseenet.model.MainView;
import com.nordatra.eseenet.model.Screen;
import com.nordatra.eseenet.model.ScreenModel;
import com.nordatra.eseenet.model.VideoInfo;
import com.nordatra.eseenet.model.VideoList;
import com.nordatra.eseenet.network.Dvr163Api;
import com.nordatra.eseenet.network.ServerToken;
import com.nordatra.eseenet.network.ShareInfo;
import com.nordatra.eseenet.ui.CommentContainer;
import com.nordatra.eseenet.util.Constant;
import com.nordatra.eseenet.util.ImageCutUtil;
import com.nordatra.eseenet.util.PrintScreenUtil;
import com.nordatra.eseenet.util.ThreadPoolService;
import com.nordatra.eseenet.util.ViewConfigParser;
import com.nordatra.eseenet.util.ViewFactory;
import com.nordatra.eseenet.util.ViewUtil;
import com.nordatra.eseenet.video.PauseRunnable;
import com.nordatra.eseenet.video.ReplayRunnable;
import com.nordatra.eseenet.video.StopRunnable;
import com.nordatra.eseenet.video.VideoControl;
import com.nordatra.eseenet.video.VideoSurfaceView;
import com.nordatra.eseeplugin.login.EseeLive;
import com.nordatra.eseeplugin.utils.MResource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Vector;

import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Device connects from initUi, stream switches, pauses and replays run as Runnables on
 * ThreadPoolService, while view changes run directly inside listeners and lifecycle callbacks.
 */
public class EseeNetActivity extends ActionBarActivity {

	// 200 OK 请求成功
	// 201 Created 已创建
	// 202 Accepted 已接收
	// 204 No Content 没有内容
	// 301 Moved Permanently 请求资源已被永久移动
	// 304 Not Modified 未修改
	// 400 Bad Request 错误请求
	// 401 Unauthorized 请求需要有效的用户名和密码
	// 403 Forbidden 请求被拒绝
	// 404 Not Found 没有找到请求的网页
	// 405 Method Not Allowed 请求方法不被允许
	// 408 Request Timeout 请求超时
	// 417 Expectation Failed 请求未满足
	// 500 Internal Server Error 服务器遇到无法终止的错误
	// 502 Bad Gateway 网关服务器接收到来自上游服务器的
	// 无效响应，无法继续完成http请求
	// 504 Gateway Timeout 网关服务器无法及时从上游服务器
	// 获得响应
	
	private boolean boolIsFirst = false;
	/**
	 * Bridge that receives the selected screen's device id, channel, P2P handle and login, and
	 * carries out PTZ, capture, record, share and playback commands for it; the listeners update
	 * it whenever mTargetIndex changes.
	 */
	private JsControl mJsControl;
	/**
	 * Shared playback controller; it is handed mScreenList in initUi and from then on starts,
	 * pauses, replays, switches streams and stops screens by index.
	 */
	private VideoControl mVideoControl;
	/**
	 * Header parsed from the intent: grid size, web path, title, access token and share id, plus
	 * the channel list.
	 */
	private VideoList mVideoList;
	/**
	 * One VideoInfo per element of the first JSON array, in input order; entry i is copied into
	 * screen i by setVideoInfoToScreen.
	 */
	private ArrayList<VideoInfo> mVideoInfoList;
	// 点击时的视图下标
	private int mTargetIndex = 0;
	//EseeLive库
	private EseeLive mEseeLive;
	
	// 客户端sdk屏幕数
	private String Screen_Key;
	// 手机宽高
	private int width;
	/**
	 * Display size from getPhoneSize, re-read on each configuration change; most view sizes are
	 * fractions of it. With a height of 2000, the video panel gets 2000 - 1160 = 840 pixels and
	 * the control pager 760.
	 */
	private int height;
	// 放大前目标视图的宽高
	private int TargetWidth;
	/**
	 * Frame size of the zoomed screen, recorded by ScreenZoom before the frame goes full size so
	 * the shrink step can rebuild grid sizes from it.
	 */
	private int TargetHeight;
	// 重要布局View
	// 根布局
	private LinearLayout rootView;
	// 播放视图父布局
	private FrameLayout rootVideoPanel;

	// 轮播图视图父布局
	private ViewPager videoslideContent;
	// 播放控制父布局
	private ViewPager ControlContent;
	/**
	 * Pager adapter over viewPagerList; page 0 holds the feature buttons and page 1 the PTZ pad,
	 * and buttons move between them with setCurrentItem.
	 */
	private ControlPanelAdapter pagerAdapter;
	/**
	 * Filled in initView with leftPanel at index 0 and rightPanel at index 1; the adapter reads
	 * this list directly, so its order is the page order.
	 */
	private ArrayList<View> viewPagerList = new ArrayList<View>();
	// 底部父布局，其中有控制面板ViewPager和底部RecycleView
	private LinearLayout bottomContent;
	// 底部截图，录像RecycleView
	private RecyclerView bottomRecycleView;
	/**
	 * Icon ids from getIconRid: slot 0 for the single view and slot 1 for the grid of the parsed
	 * size, left 0 when the grid has one screen.
	 */
	private int[] rid;
	// 顶部View
	private TextView backButton;
	// 云台视图
	private LinearLayout leftPanel;
	/**
	 * Page 1 of the control pager: a back button above the direction pad and the zoom, iris and
	 * focus rows.
	 */
	private LinearLayout rightPanel;

	/**
	 * Page 0 buttons; their ids route ControlListener to open page 1, to open playback through
	 * JsControl, or to swap the set button's pressed image.
	 */
	private ImageView ptzControl;
	private ImageView playbackControl;
	private ImageView setControl;

	/**
	 * Row holding the direction pad and the column of lens controls.
	 */
	private LinearLayout ptzContent;
	private RelativeLayout directContent;
	private LinearLayout cameraContent;

	/**
	 * Direction pad buttons, each placed by a RelativeLayout rule inside directContent and handled
	 * by PtzControlListener through its Constant id.
	 */
	private ImageView up;
	private ImageView left;
	private ImageView down;
	private ImageView right;
	private ImageView auto;

	/**
	 * Each lens row is an in button, a text label and an out button, added at indexes 0, 1 and 2.
	 */
	private LinearLayout zoomContent;
	private ImageView zoomup;
	private TextView zoomtext;
	private ImageView zoomdown;

	private LinearLayout haloContent;
	private ImageView haloup;
	private TextView halotext;
	private ImageView halodown;

	private LinearLayout focalContent;
	private ImageView focalup;
	private TextView focaltext;
	private ImageView focaldown;

	// 码流切换
	private PopupWindow bitrateSwitch;
	/**
	 * Options in the bitrate popup; red marks the stream the selected screen uses, where stream 1
	 * is the standard one and stream 0 the high one.
	 */
	private TextView lowbit;
	private TextView highbit;

	// 底部按钮的适配器对象
	private BottomRecycleAdapter mBottomAdapter;
	/**
	 * Normal and pressed icon ids for the bottom bar, indexed by adapter position; both arrays are
	 * sized four to match getItemCount, and getIconRid assigns indexes 0 to 2.
	 */
	private int[] bottomRid0;
	private int[] bottomRid1;

	// 轮播图适配器对象
	private slideContentAdapter mSlideAdapter;
	/**
	 * Grid of screen frames built by ViewFactory; it is rootVideoPanel's child while boolIsGrid is
	 * true.
	 */
	private GridLayout mGridLayout;

	// 监听器对象
	private GestureDetector mGestureDetector;
	/**
	 * Taken from bottomContent in initView; its pre-draw callback is the first point at which
	 * rootVideoPanel has a measured size.
	 */
	private ViewTreeObserver mViewTreeObserver;
	// 首次绘制前根据屏幕数初始化视频布局
	ViewTreeObserver.OnPreDrawListener mPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {
		@Override
		public boolean onPreDraw() {
			// onPreDraw runs before every frame, so this flag limits initUi to the first one;
			// without it a new grid and new P2P handles would be made on each redraw.
			if (!boolIsFirst) {
				boolIsFirst = true;
				initUi(Screen_Key);
			}
			// Returning true lets the pending frame draw; false would cancel it.
			return true;
		}
	};
	// 点击事件当前View
	private View mTargetView;
	/**
	 * Screens in grid order; index i names the same screen in mFrameLayoutList,
	 * mVideoSurfaceViewList and mProgressBarList, which onSingleTapUp relies on when it highlights
	 * the frame of a tapped surface.
	 */
	private Vector<Screen> mScreenList;
	private ArrayList<FrameLayout> mFrameLayoutList;
	private ArrayList<VideoSurfaceView> mVideoSurfaceViewList;
	private ArrayList<ProgressBar> mProgressBarList;
	// 认证相关
	private Dvr163Api api = Dvr163Api.instance();
	/**
	 * Set by apiListener when the getshare request returns HTTP 200; the share button matches
	 * against ShareInfo only while this is true.
	 */
	boolean boolIsGetAllShareInfo = false;
	/**
	 * True when the intent carried a non-empty access token; the share button shows a login toast
	 * otherwise.
	 */
	private boolean boolIsLogin = false;
	/**
	 * True when the intent carried a non-empty share id; it puts the comment view in place of the
	 * controls and makes concurrentBuildVideo request stream 0.
	 */
	private boolean boolIsShare = false;
	private String WebViewUrl;
	//评论
	private CommentContainer commentContainer;
	/**
	 * The order of steps matters: JsControl must exist before getVideoInfo hands it the token and
	 * share id, and both getVideoInfo and getPhoneSize must finish before initView reads the
	 * title, boolIsShare, width and height.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mJsControl = new JsControl(this);
		// FLAG_KEEP_SCREEN_ON keeps the display awake while this window is visible, so watching a
		// stream does not let the screen time out.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// EseeLive is initialised here, before initUi calls createp2phandle on it for each screen.
		mEseeLive = EseeLive.instance();
		mEseeLive.init();
		// VideoControl is a shared instance; it receives mScreenList only later, in initUi.
		mVideoControl = VideoControl.instance();
		
		
		// 解析传入的视频数据
		try {
			// A JSONException is only printed; onCreate still goes on to measure and build the
			// views with whatever getVideoInfo had set before the error.
			getVideoInfo();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// 获得手机尺寸
		getPhoneSize();
		// 初始界面
		initView();
	}
	 /**
	  * Resource ids of twelve loading frames, filled by getLoadingMR.
	  */
	 int[] loading = new int[12];
	 /**
	  * Decoded frame bitmaps; this field keeps a strong reference to the array that weakBit points
	  * to.
	  */
	 Bitmap[] loadBitmap = new Bitmap[12];
	 WeakReference<Bitmap[]> weakBit;
	 // 加载动画的帧图片
	 private void getLoadingMR(){
		 // Frames are looked up by name, ld_0 through ld_11, through MResource.
		 loading[0] = MResource.getIdByName(this, "drawable", "ld_0");
		 loading[1] = MResource.getIdByName(this, "drawable", "ld_1");
		 loading[2] = MResource.getIdByName(this, "drawable", "ld_2");
		 loading[3] = MResource.getIdByName(this, "drawable", "ld_3");
		 loading[4] = MResource.getIdByName(this, "drawable", "ld_4");
		 loading[5] = MResource.getIdByName(this, "drawable", "ld_5");
		 loading[6] = MResource.getIdByName(this, "drawable", "ld_6");
		 loading[7] = MResource.getIdByName(this, "drawable", "ld_7");
		 loading[8] = MResource.getIdByName(this, "drawable", "ld_8");
		 loading[9] = MResource.getIdByName(this, "drawable", "ld_9");
		 loading[10] = MResource.getIdByName(this, "drawable", "ld_10");
		 loading[11] = MResource.getIdByName(this, "drawable", "ld_11");
		 // The weak reference wraps the same array held by loadBitmap, so get() cannot return null
		 // inside this loop.
		 weakBit = new WeakReference<Bitmap[]>(loadBitmap);
		 for(int i = 0 ; i < loading.length; i++){
			 Drawable d = getResources().getDrawable(loading[i]); 
			 // The cast assumes each frame is a bitmap image; another drawable type would throw
			 // ClassCastException.
			 BitmapDrawable b = (BitmapDrawable) d;
			 weakBit.get()[i] = b.getBitmap();
		 }
	 }
	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Playback is suspended on a pool thread when the activity leaves the screen; onRestart queues
	 * the matching replay.
	 */
	@Override
	protected void onStop() {
		Log.d("Activity", "Stop");
		ThreadPoolService.instance().submit(suspendVideoRun);
		super.onStop();
	}

	/**
	 * Recording is stopped first, then one StopRunnable per screen is queued, and the thumbnail
	 * callback is dropped.
	 */
	@Override
	protected void onDestroy() {
		// 销毁播放线程
		
		if(mJsControl.getIsRecord()){
			mJsControl.stopRecord();
		}
		// One stop task is queued per screen. mScreenList is set only in initUi, so it is null if
		// the activity ends before its first draw and there is nothing to stop.
		for (int i = 0; mScreenList != null && i < mScreenList.size(); i++) {
			StopRunnable stop = new StopRunnable(i);
			ThreadPoolService.instance().submit(stop);
		}
		// Thumbnails still awaited are given up with the activity.
		mVideoControl.removeThumbnailCallback();
		super.onDestroy();
	}

	/**
	 * Queues replayVideoRun, which resumes every screen, or only the zoomed one when boolIsZoom is
	 * set.
	 */
	@Override
	protected void onRestart() {
		Log.d("Activity", "Restart");
		ThreadPoolService.instance().submit(replayVideoRun);
		super.onRestart();
	}

	/**
	 * Reads the EseeLiveJson extra as a JSON array: element 0 is the channel list, followed by the
	 * web path, title, access token and share id at 1 to 4. The channel count is rounded up to the
	 * next grid size among 1, 4, 6, 8, 9, 13 and 16; for example 5 channels give ScreenCount 6 and
	 * Screen_Key "screen6". A count of 0 or above 16 matches no branch and leaves ScreenCount
	 * unchanged.
	 */
	private void getVideoInfo() throws JSONException {
		Intent intent = getIntent();
		Log.d("intent", "获取intent");
		Bundle bundle = intent.getExtras();
		Log.d("bundle", "获取bundle");
		String json = bundle.getString("EseeLiveJson");
		// new JSONArray throws JSONException when the extra is not a valid JSON array, which
		// onCreate catches.
		JSONArray jsonArray = new JSONArray(json);

		mVideoList = new VideoList();
		mVideoInfoList = new ArrayList<VideoInfo>();
		// getJSONArray(0) throws when element 0 is not itself an array.
		JSONArray list = jsonArray.getJSONArray(0);
		int ScreenCount = list.length();
		if (ScreenCount == 1) {
			mVideoList.ScreenCount = 1;
		}
		if (ScreenCount > 1 && ScreenCount <= 4) {
			mVideoList.ScreenCount = 4;
		}
		if (ScreenCount > 4 && ScreenCount <= 6) {
			mVideoList.ScreenCount = 6;
		}
		if (ScreenCount > 6 && ScreenCount <= 8) {
			mVideoList.ScreenCount = 8;
		}
		if (ScreenCount > 8 && ScreenCount <= 9) {
			mVideoList.ScreenCount = 9;
		}
		if (ScreenCount > 9 && ScreenCount <= 13) {
			mVideoList.ScreenCount = 13;
		}
		if (ScreenCount > 13 && ScreenCount <= 16) {
			mVideoList.ScreenCount = 16;
		}
		Log.d("ScreenCount", "ScreenCount" + mVideoList.ScreenCount);
		String webUrl = jsonArray.getString(1);
		mVideoList.mWebUrl = webUrl;
		WebViewUrl = "file://" + webUrl;
		mVideoList.title = jsonArray.getString(2);
		// Token and share id are passed to JsControl whether empty or not; only the checks below
		// branch on emptiness.
		mVideoList.access_token = jsonArray.getString(3);
		mVideoList.shareId = jsonArray.getString(4);
		mJsControl.setAccessToken(mVideoList.access_token);
		mJsControl.setShareId(mVideoList.shareId);
		// A non-empty share id is also stored in ServerToken and switches the activity into share
		// mode.
		if(mVideoList.shareId.length() != 0){
			ServerToken.instance().setShareid(mVideoList.shareId);
			boolIsShare = true;
		}
		Log.d("WebUrl", WebViewUrl);
		// Each channel object must carry devid, user, pwd, channel and verify; a missing key
		// throws JSONException and stops the parse at that channel.
		for (int i = 0; i < ScreenCount; i++) {
			VideoInfo info = new VideoInfo();
			JSONObject o = list.getJSONObject(i);
			info.mDeviceId = o.getString("devid");
			Log.d("devid", info.mDeviceId);
			info.mUser = o.getString("user");
			Log.d("user", info.mUser);
			info.mPassword = o.getString("pwd");
			info.mChannel = o.getInt("channel");
			Log.d("channel", "" + info.mChannel);
			info.verify = o.getString("verify");
			mVideoInfoList.add(info);
		}
		// mVideoList holds the same list object, so later additions show in both.
		mVideoList.mVideoInfoList = mVideoInfoList;
		// 找视图
		Screen_Key = "screen" + mVideoList.ScreenCount;
		Log.d("Screen_Key", Screen_Key);
		// The listener is set before getshareInfo so the getshare reply reaches apiListener; with
		// an empty token the stored token is cleared to null and no share info is requested.
		if (mVideoList.access_token.length() != 0) {
			api.setApiListener(apiListener);
			api.getshareInfo(mVideoList.access_token);
			ServerToken.instance().setAccessToken(mVideoList.access_token);
			boolIsLogin = true;
		} else {
			ServerToken.instance().setAccessToken(null);
		}
	}

	/**
	 * Copies channel data into screens by index. It assumes mScreenList has at least as many
	 * entries as mVideoInfoList; screens past the channel count, such as the sixth of a six-screen
	 * grid holding five channels, are left untouched.
	 */
	private void setVideoInfoToScreen() {
		for (int i = 0; i < mVideoInfoList.size(); i++) {
			Log.d("buildVideo", "device:" + mVideoInfoList.get(i).mDeviceId);
			mScreenList.get(i).setmDeviceId(mVideoInfoList.get(i).mDeviceId);
			mScreenList.get(i).setmUserName(mVideoInfoList.get(i).mUser);
			mScreenList.get(i).setmPassword(mVideoInfoList.get(i).mPassword);
			mScreenList.get(i).setmChannel(mVideoInfoList.get(i).mChannel);
			mScreenList.get(i).setVerify(mVideoInfoList.get(i).verify);
		}
	}

	/**
	 * Only the action bar's up arrow is handled, by finishing the activity; any other item returns
	 * false so the default handling runs.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			handled = true;
			break;
		}
		return handled;
	}

	/**
	 * Builds the whole portrait view tree in code. Heights are fractions of the display height:
	 * video panel 42 percent (height minus 58 percent), control pager 38, bottom bar 7 and their
	 * container 45. On a 2000-pixel display that is 840, 760, 140 and 900 pixels. The video grid
	 * itself is added later by initUi, once rootVideoPanel has been laid out.
	 */
	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	private void initView() {
		// The up arrow is handled in onOptionsItemSelected.
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);// 添加一个返回的图标
		actionBar.setTitle(mVideoList.title);
		// 根布局最外层
		rootView = ViewUtil.generateLinearLayout(this);
		// 生成视频的父容器
		rootVideoPanel = ViewUtil.generateFrameLayout(this, LayoutParams.MATCH_PARENT, (int) (height - height * 0.58));
		// 设置轮播图的父容器，ViewPager
		videoslideContent = ViewUtil.generateViewPager(this, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// 底部操作对话框部分
		// 设置操作对话框ViewPager
		ControlContent = ViewUtil.generateViewPager(this, LayoutParams.MATCH_PARENT, (int) (height * 0.38));
		// 设置底部操作RecycleView
		bottomRecycleView = ViewUtil.generateRecycleView(this, LayoutParams.MATCH_PARENT, (int) (height * 0.07));
		// 作底部父窗口
		bottomContent = ViewUtil.generateLinearLayout(this, LayoutParams.MATCH_PARENT, (int) (height * 0.45), 1);

		// 做右边的面板
		// 容器
		rightPanel = ViewUtil.generateLinearLayout(this, LayoutParams.MATCH_PARENT, (int) (height * 0.38), 1);
		// 左边的父容器
		leftPanel = ViewUtil.generateLinearLayout(this, LayoutParams.MATCH_PARENT, (int) (height * 0.38), 1);

		// One margin array is rewritten between view creations, so each view's margins depend on
		// the assignments made just before its generate call; moving a view's creation changes its
		// margins.
		int[] margin = { (int) (width * 0.05), (int) (height * 0.05), 0, 0 };
		// 云台控制
		ptzControl = ViewUtil.generateImageView(this, (int) (width * 0.9), (int) (height * 0.1), margin);
		ptzControl.setId(Constant.PtzControlID);
		ptzControl.setOnTouchListener(ControlListener);
		ptzControl.setImageResource(MResource.getIdByName(this, "drawable", "ptz_control"));
		// 回放
		playbackControl = ViewUtil.generateImageView(this, (int) (width * 0.9), (int) (height * 0.1), margin);
		playbackControl.setId(Constant.PlaybackControlID);
		playbackControl.setOnTouchListener(ControlListener);
		playbackControl.setImageResource(MResource.getIdByName(this, "drawable", "playback_control"));
		// 设置
		setControl = ViewUtil.generateImageView(this, LayoutParams.MATCH_PARENT, (int) (height * 0.08), margin);
		setControl.setId(Constant.SetControlID);
		setControl.setOnTouchListener(ControlListener);
		setControl.setBackgroundResource(MResource.getIdByName(this, "drawable", "set_control"));
		// INVISIBLE keeps the set button's space in leftPanel while hiding it.
		setControl.setVisibility(View.INVISIBLE);

		// 返回键
		margin[0] = 0;
		margin[1] = (int) (height * 0.02);
		backButton = ViewUtil.generateTextView(this, (int) (width * 0.15), (int) (height * 0.06), margin);
		backButton.setBackgroundResource(MResource.getIdByName(this, "drawable", "return0"));
		// Swaps between the return0 and return1 images on press and release and goes back to page
		// 0 on release; returning true keeps the release event coming to this listener.
		backButton.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundResource(MResource.getIdByName(EseeNetActivity.this, "drawable", "return1"));
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					v.setBackgroundResource(MResource.getIdByName(EseeNetActivity.this, "drawable", "return0"));
					ControlContent.setCurrentItem(0);
				}
				return true;
			}
		});
		// 所有布局
		margin[0] = (int) (height * 0.05);
		margin[1] = 0;
		ptzContent = ViewUtil.generateLinearLayout(this, LayoutParams.MATCH_PARENT, (int) (height * 0.23),
				LinearLayout.HORIZONTAL, margin);
		// 方向排列
		margin[0] = 0;
		margin[3] = (int) (width * 0.08);
		directContent = ViewUtil.generateRelativeLayout(this, (int) (height * 0.2), (int) (height * 0.2), margin);
		directContent.setBackgroundResource(MResource.getIdByName(this, "drawable", "ptz_pane"));
		margin[0] = 0;
		margin[1] = (int) (height * 0.075);
		margin[2] = 0;
		margin[3] = 0;
		// Each direction button is anchored to one edge of directContent, with auto in the centre.
		up = ViewUtil.generateImageView(this, (int) (0.08 * width), (int) (height * 0.04), RelativeLayout.ALIGN_PARENT_TOP,
				margin);
		up.setBackgroundResource(MResource.getIdByName(this, "drawable", "ptz_up"));
		up.setId(Constant.PtzUpID);
		up.setOnTouchListener(PtzControlListener);
		margin[0] = (int) (height * 0.075);
		margin[1] = 0;
		left = ViewUtil.generateImageView(this, (int) (0.06 * width), (int) (height * 0.04), RelativeLayout.ALIGN_PARENT_LEFT,
				margin);
		left.setBackgroundResource(MResource.getIdByName(this, "drawable", "ptz_left"));
		left.setId(Constant.PtzLeftID);
		left.setOnTouchListener(PtzControlListener);
		margin[0] = 0;
		margin[1] = (int) (height * 0.075);
		down = ViewUtil.generateImageView(this, (int) (0.08 * width), (int) (height * 0.04),
				RelativeLayout.ALIGN_PARENT_BOTTOM, margin);
		down.setBackgroundResource(MResource.getIdByName(this, "drawable", "ptz_down"));
		down.setId(Constant.PtzDownID);
		down.setOnTouchListener(PtzControlListener);
		margin[1] = 0;
		margin[0] = (int) (height * 0.075);
		right = ViewUtil.generateImageView(this, (int) (0.06 * width), (int) (height * 0.04), RelativeLayout.ALIGN_PARENT_RIGHT,
				margin);
		right.setBackgroundResource(MResource.getIdByName(this, "drawable", "ptz_right"));
		right.setId(Constant.PtzRightID);
		right.setOnTouchListener(PtzControlListener);
		margin[0] = 0;
		auto = ViewUtil.generateImageView(this, (int) (0.08 * width), (int) (height * 0.04), RelativeLayout.CENTER_IN_PARENT,
				margin);
		auto.setBackgroundResource(MResource.getIdByName(this, "drawable", "ptz_auto"));
		auto.setId(Constant.PtzAutoID);
		auto.setOnTouchListener(PtzControlListener);

		margin[1] = (int) (width * 0.08);
		margin[3] = 0;
		cameraContent = ViewUtil.generateLinearLayout(this, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1, margin);
		// 缩放
		zoomup = ViewUtil.generateImageView(this, (int) (width * 0.15), (int) (height * 0.06));
		zoomup.setImageResource(MResource.getIdByName(this, "drawable", "zoomin"));
		zoomup.setOnTouchListener(PtzControlListener);
		zoomup.setId(Constant.PtzZoomInID);
		margin[1] = (int) (width * 0.04);
		margin[3] = (int) (width * 0.04);
		zoomtext = ViewUtil.generateTextView(this, (int) (width * 0.1), (int) (height * 0.05), margin);
		zoomtext.setText("缩放");
		zoomdown = ViewUtil.generateImageView(this, (int) (width * 0.15), (int) (height * 0.06));
		zoomdown.setImageResource(MResource.getIdByName(this, "drawable", "zoomout"));
		zoomdown.setOnTouchListener(PtzControlListener);
		zoomdown.setId(Constant.PtzZoomOutID);
		// 光圈
		haloup = ViewUtil.generateImageView(this, (int) (width * 0.15), (int) (height * 0.06));
		haloup.setImageResource(MResource.getIdByName(this, "drawable", "zoomin"));
		haloup.setOnTouchListener(PtzControlListener);
		haloup.setId(Constant.PtzHolaInID);
		halotext = ViewUtil.generateTextView(this, (int) (width * 0.1), (int) (height * 0.05), margin);
		halotext.setText("光圈");
		halodown = ViewUtil.generateImageView(this, (int) (width * 0.15), (int) (height * 0.06));
		halodown.setImageResource(MResource.getIdByName(this, "drawable", "zoomout"));
		halodown.setOnTouchListener(PtzControlListener);
		halodown.setId(Constant.PtzHolaOutID);
		// 焦距
		focalup = ViewUtil.generateImageView(this, (int) (width * 0.15), (int) (height * 0.06));
		focalup.setImageResource(MResource.getIdByName(this, "drawable", "zoomin"));
		focalup.setOnTouchListener(PtzControlListener);
		focalup.setId(Constant.PtzFocalInID);
		focaltext = ViewUtil.generateTextView(this, (int) (width * 0.1), (int) (height * 0.05), margin);
		focaltext.setText("焦距");
		focaldown = ViewUtil.generateImageView(this, (int) (width * 0.15), (int) (height * 0.06));
		focaldown.setImageResource(MResource.getIdByName(this, "drawable", "zoomout"));
		focaldown.setOnTouchListener(PtzControlListener);
		focaldown.setId(Constant.PtzFocalOutID);

		// The three lens rows are stacked in cameraContent, each holding an in button, label and
		// out button.
		zoomContent = ViewUtil.generateLinearLayout(this, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				LinearLayout.HORIZONTAL);
		haloContent = ViewUtil.generateLinearLayout(this, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				LinearLayout.HORIZONTAL);
		focalContent = ViewUtil.generateLinearLayout(this, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				LinearLayout.HORIZONTAL);

		// 开始填充操作
		directContent.addView(up);
		directContent.addView(left);
		directContent.addView(down);
		directContent.addView(right);
		directContent.addView(auto);

		zoomContent.addView(zoomup, 0);
		zoomContent.addView(zoomtext, 1);
		zoomContent.addView(zoomdown, 2);

		haloContent.addView(haloup, 0);
		haloContent.addView(halotext, 1);
		haloContent.addView(halodown, 2);

		focalContent.addView(focalup, 0);
		focalContent.addView(focaltext, 1);
		focalContent.addView(focaldown, 2);

		cameraContent.addView(zoomContent, 0);
		cameraContent.addView(haloContent, 1);
		cameraContent.addView(focalContent, 2);

		ptzContent.addView(directContent, 0);
		ptzContent.addView(cameraContent, 1);

		rightPanel.addView(backButton, 0);
		rightPanel.addView(ptzContent, 1);

		// 把所有的左边的布局放入容器
		leftPanel.addView(ptzControl, 0);
		leftPanel.addView(playbackControl, 1);
		leftPanel.addView(setControl, 2);

		// 把左边的父容器和右边的父容器都放入一个viewPager的适配器列表中
		viewPagerList.add(leftPanel);
		viewPagerList.add(rightPanel);
		// The adapter is built after both panels are in the list, and the pager starts on page 0,
		// the feature buttons.
		pagerAdapter = new ControlPanelAdapter(viewPagerList);
		ControlContent.setAdapter(pagerAdapter);
		ControlContent.setCurrentItem(0);

		// 实现recyclerView底部截图，录像的功能
		mBottomAdapter = new BottomRecycleAdapter();
		// Horizontal list with the overscroll glow turned off, on a white background.
		bottomRecycleView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		bottomRecycleView.setBackgroundColor(Color.WHITE);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		bottomRecycleView.setLayoutManager(layoutManager);
		bottomRecycleView.setAdapter(mBottomAdapter);
		// The pre-draw hook sits on bottomContent, but it fires for the whole window tree. That is
		// enough to know that rootVideoPanel has been laid out.
		mViewTreeObserver = bottomContent.getViewTreeObserver();
		// This listener stays registered, so it runs before every draw; mPreDrawListener's own
		// flag keeps initUi to one call.
		mViewTreeObserver.addOnPreDrawListener(mPreDrawListener);
		// 分享模式下显示评论，否则显示控制面板和底部按钮
		if(boolIsShare){
			// In share mode only the comment view fills bottomContent; ControlContent and
			// bottomRecycleView are built but not attached.
			commentContainer = ViewUtil.generateCommentContainer(this, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			bottomContent.addView(commentContainer, 0);
		}else{
			bottomContent.addView(ControlContent, 0);
			bottomContent.addView(bottomRecycleView, 1);
		}

		// 整体布局组合
		rootView.addView(rootVideoPanel, 0);
		// rootView stacks the video panel above the bottom area.
		rootView.addView(bottomContent, 1);
		// 获得底部ImageView显示的Icon数据
		rid = getIconRid();
		setContentView(rootView);
		// The popups are created after width and height are known, since their sizes are fractions
		// of them.
		initPopupWindows();
		initPopupWindowsShare();
	}

	// 放码流切换的Window
	private void initPopupWindows() {
		// Builds the stream popup, 20 percent of the display width by 16 percent of its height,
		// with the standard option first and red by default.
		int[] margin = new int[4];
		bitrateSwitch = new PopupWindow((int) (0.2 * width), (int) (0.16 * height));
		LinearLayout popwindowsroot = ViewUtil.generateLinearLayout(this, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
				LinearLayout.VERTICAL);
		margin[0] = (int) (height * 0.01);
		margin[1] = (int) (width * 0.042);
		margin[2] = 0;
		margin[3] = 0;
		lowbit = ViewUtil.generateTextView(this, LayoutParams.MATCH_PARENT, (int) (0.07 * height), margin);
		lowbit.setText("标清");
		lowbit.setTextColor(Color.RED);
		lowbit.setId(Constant.CommonBitID);
		highbit = ViewUtil.generateTextView(this, LayoutParams.MATCH_PARENT, (int) (0.07 * height), margin);
		highbit.setText("高清");
		highbit.setTextColor(Color.BLACK);
		highbit.setId(Constant.HighBitID);
		popwindowsroot.addView(lowbit, 0);
		popwindowsroot.addView(highbit, 1);
		bitrateSwitch.setContentView(popwindowsroot);
		Drawable d = getResources().getDrawable(MResource.getIdByName(this, "drawable", "bitratechose"));
		bitrateSwitch.setBackgroundDrawable(d);
		bitrateSwitch.setOutsideTouchable(true);
		// Switching to the standard stream needs three checks on the selected screen, in order: it
		// is playing, it is not recording, and its stream is not already 1. Only then are the
		// colours swapped and switchLowBitrateRun queued; each failed check shows its own toast
		// instead.
		lowbit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bitrateSwitch.dismiss();
				if (mScreenList.get(mTargetIndex).getmVideoSurfaceView().getIsPlayer()) {
					if (!mScreenList.get(mTargetIndex).getmVideoSurfaceView().getIsRecord()) {
						if (mScreenList.get(mTargetIndex).getmStream() != 1) {
							highbit.setTextColor(Color.BLACK);
							lowbit.setTextColor(Color.RED);
							ThreadPoolService.instance().submit(switchLowBitrateRun);
						} else {
							Toast.makeText(EseeNetActivity.this, "已经是标清", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(EseeNetActivity.this, "正在录像中", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(EseeNetActivity.this, "视频还没有播放", Toast.LENGTH_SHORT).show();
				}
			}
		});
		// Mirror of the standard option: it checks for stream 0 and queues switchHighBitrateRun.
		highbit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bitrateSwitch.dismiss();
				if (mScreenList.get(mTargetIndex).getmVideoSurfaceView().getIsPlayer()) {
					if (!mScreenList.get(mTargetIndex).getmVideoSurfaceView().getIsRecord()) {
						if (mScreenList.get(mTargetIndex).getmStream() != 0) {
							highbit.setTextColor(Color.RED);
							lowbit.setTextColor(Color.BLACK);
							ThreadPoolService.instance().submit(switchHighBitrateRun);
						} else {
							Toast.makeText(EseeNetActivity.this, "已经是高清", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(EseeNetActivity.this, "正在录像中", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(EseeNetActivity.this, "视频还没有播放", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	/**
	 * Share popup and its first option, whose label is set from the share state when the share
	 * button is pressed.
	 */
	private PopupWindow shareWindow;
	private TextView publicshare;
	/**
	 * Builds the share popup, 83 percent by 21 percent of the display: a message line above three
	 * options.
	 */
	private void initPopupWindowsShare(){
		int [] margin = new int[4];
		margin[2] = 0;
		margin[3] = 0;
		shareWindow = new PopupWindow((int)(width * 0.83), (int)(height * 0.21));
		LinearLayout popupwindowroot = ViewUtil.generateLinearLayout(this, 
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, LinearLayout.VERTICAL);
		LinearLayout popupwindowbar = ViewUtil.generateLinearLayout(this, 
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, LinearLayout.HORIZONTAL);
		margin[0] = 0;
		margin[1] = (int)(width * 0.031);
		TextView waretext = ViewUtil.generateTextView(this, 
				LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT , margin);
		// setText with an int takes a string resource id, found here by name.
		waretext.setText(MResource.getIdByName(EseeNetActivity.this, "string", "share_ware"));
		waretext.setTextSize(16);
		margin[0] = (int)(height * 0.02);
		margin[1] = (int)(0.1 * width);
		publicshare = ViewUtil.generateTextView(this, 
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, margin);
		publicshare.setTextColor(Color.RED);
		TextView privacyshare = ViewUtil.generateTextView(this, 
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, margin);
		privacyshare.setText("私密分享");
		privacyshare.setTextColor(Color.RED);
		TextView cancelshare = ViewUtil.generateTextView(this, 
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, margin);
		cancelshare.setText("取消");
		popupwindowbar.addView(publicshare, 0);
		popupwindowbar.addView(privacyshare, 1);
		popupwindowbar.addView(cancelshare, 2);
		popupwindowroot.addView(waretext, 0);
		popupwindowroot.addView(popupwindowbar, 1);
		shareWindow.setContentView(popupwindowroot);
		Drawable d = getResources().getDrawable(MResource.getIdByName(EseeNetActivity.this, "drawable", "shareback"));
		shareWindow.setBackgroundDrawable(d);
		shareWindow.setOutsideTouchable(true);
		// Toggles the public share of the selected screen. When boolIsPublicShare is set, doshare
		// is called with 1 and shareIdFromNetwork; otherwise with 0 and the screen's device id and
		// channel. The label and flag flip at once, before apiListener reports the result.
		publicshare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareWindow.dismiss();
				if(boolIsPublicShare){
					mJsControl.doshare(1, mVideoList.access_token, null, 1, shareIdFromNetwork);
					publicshare.setText("公共分享");
					boolIsPublicShare = false;
				} else{
					mJsControl.doshare(0, mVideoList.access_token, 
							mScreenList.get(mTargetIndex).getmDeviceId(), 
							mScreenList.get(mTargetIndex).getmChannel(), 
							null);
					publicshare.setText("取消分享");
					boolIsPublicShare = true;
				}
			}
		});
		//private share
		privacyshare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Private sharing is handled entirely by JsControl.doprivacyshare.
				shareWindow.dismiss();
				//私密分享
				mJsControl.doprivacyshare();
			}
		});
		// Cancel only closes the popup.
		cancelshare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareWindow.dismiss();
			}
		});
	}
	/**
	 * Picks the grid icon for the parsed ScreenCount; the single-screen case leaves slot 1 at 0.
	 * It also fills the bottom bar's normal and pressed icons for positions 0 to 2.
	 */
	private int[] getIconRid() {
		int[] rid = new int[2];
		rid[0] = MResource.getIdByName(EseeNetActivity.this, "drawable", "dis_one");
		switch (mVideoList.ScreenCount) {
		case 1:
			break;
		case 4:
			rid[1] = MResource.getIdByName(EseeNetActivity.this, "drawable", "dis_four");
			break;
		case 6:
			rid[1] = MResource.getIdByName(EseeNetActivity.this, "drawable", "dis_six");
			break;
		case 8:
			rid[1] = MResource.getIdByName(EseeNetActivity.this, "drawable", "dis_eight");
			break;
		case 9:
			rid[1] = MResource.getIdByName(EseeNetActivity.this, "drawable", "dis_nine");
			break;
		case 13:
			rid[1] = MResource.getIdByName(EseeNetActivity.this, "drawable", "dis_thirdteen");
			break;
		case 16:
			rid[1] = MResource.getIdByName(EseeNetActivity.this, "drawable", "dis_sixteen");
			break;
		}
		bottomRid0 = new int[4];
		bottomRid1 = new int[4];
		bottomRid0[0] = MResource.getIdByName(EseeNetActivity.this, "drawable", "capture");
		bottomRid0[1] = MResource.getIdByName(EseeNetActivity.this, "drawable", "record");
		bottomRid0[2] = MResource.getIdByName(EseeNetActivity.this, "drawable", "bitrate");
		bottomRid1[0] = MResource.getIdByName(EseeNetActivity.this, "drawable", "capture1");
		bottomRid1[1] = MResource.getIdByName(EseeNetActivity.this, "drawable", "record1");
		bottomRid1[2] = MResource.getIdByName(EseeNetActivity.this, "drawable", "bitrate1");
		return rid;
	}

	/**
	 * Display.getSize gives the area available to the app; onConfigurationChanged calls this again
	 * so width and height follow the new orientation.
	 */
	private void getPhoneSize() {
		WindowManager w = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display d = w.getDefaultDisplay();
		Point size = new Point();
		d.getSize(size);
		width = size.x;
		Log.d("width", "width:" + width);
		height = size.y;
		Log.d("height", "height:" + height);
	}

	// 初始界面
	private void initUi(String Screenkey) {
		// Runs once, from the first pre-draw, when rootVideoPanel has a real size for ViewFactory
		// to divide. The layout model is looked up by the key built in getVideoInfo, such as
		// "screen4".
		ScreenModel mScreenModel = ViewConfigParser.generateScreenModel(Screenkey, EseeNetActivity.this);
		// A null model is only logged; generateMainView is still called with it.
		if (mScreenModel == null) {
			Log.d("asdfds", "wei null");
		}
		MainView mMainView = ViewFactory.generateMainView(EseeNetActivity.this, mScreenModel, rootVideoPanel.getWidth(),
				rootVideoPanel.getHeight());
		mGridLayout = mMainView.getmGridLayout();
		mVideoSurfaceViewList = mMainView.getmVideoList();
		mFrameLayoutList = mMainView.getmFrameLayoutList();
		mProgressBarList = mMainView.getmProgressBarList();
		mScreenList = mMainView.getmScreenList();
		// The slide adapter is made now, but its pager joins rootVideoPanel only when
		// switchFatherLayout enters pager mode.
		mSlideAdapter = new slideContentAdapter(mScreenList);
		videoslideContent.setAdapter(mSlideAdapter);
		videoslideContent.setOnPageChangeListener(videoslideListener);
		// The grid is added here and from then on is swapped with the pager by switchFatherLayout.
		rootVideoPanel.addView(mGridLayout);
		// 设置监听器
		initViewListener();
		// Channel data must be in the screens before the loop below, which reads each screen's
		// device id and verify.
		setVideoInfoToScreen();
		mVideoControl.setScreenList(mScreenList);
		// One P2P handle is created per screen on the UI thread; the connect, login and start for
		// that screen then run as a separate task on ThreadPoolService, so each screen comes up
		// apart from the UI thread and from the others.
		for (int i = 0; i < mScreenList.size(); i++) {
			int p2p = mEseeLive.createp2phandle();
			Log.d("P2P", "p2p:" + p2p);
			mScreenList.get(i).setmP2pHandler(p2p);
			concurrentBuildVideoRun concurrentVideoRun = new concurrentBuildVideoRun();
			concurrentVideoRun.setData(p2p, mScreenList.get(i).getmDeviceId(), i, mScreenList.get(i).getVerify());
			ThreadPoolService.instance().submit(concurrentVideoRun);
		}
		// Thumbnail records are set up once the connect tasks are queued; saving then depends on
		// VideoControl calling back.
		initThumbnailData();
		// 给js传videoview引用
		mJsControl.setVideoSurfaceView(mVideoSurfaceViewList);
		// JsControl starts out on screen 0, matching the initial mTargetIndex of 0.
		mJsControl.setmDeviceId(mScreenList.get(0).getmDeviceId());
		mJsControl.setP2pHandler(mScreenList.get(0).getmP2pHandler());
		mJsControl.setmUser(mScreenList.get(0).getmUserName());
		mJsControl.setmPwd(mScreenList.get(0).getmPassword());
		mJsControl.setVerify(mScreenList.get(0).getVerify());
		mJsControl.setScreenCount(mVideoList.ScreenCount);
		mJsControl.setChannelId(mScreenList.get(0).getmChannel());
	}

	// 设置监听器
	@SuppressLint("ClickableViewAccessibility")
	private void initViewListener() {
		// One detector serves all surfaces; viewOnTouch stores the touched view in mTargetView
		// before feeding it the event, which is how the gesture callbacks know which screen was
		// tapped.
		mGestureDetector = new GestureDetector(EseeNetActivity.this, new MyGestureDetector());
		int size = mScreenList.size();
		for (int i = 0; i < size; i++) {
			mScreenList.get(i).getmVideoSurfaceView().setOnTouchListener(viewOnTouch);
		}
	}

	/**
	 * Sequential variant of the connect step. On the calling thread, each screen with a device id
	 * gets a new P2P handle, a connect (with a login when verify is empty) and an FFmpeg bound to
	 * stream 1; VideoControl.start() then runs once for all screens.
	 */
	private void buildVideo() {
		mVideoControl.setScreenList(mScreenList);
		for (int i = 0; i < mVideoInfoList.size(); i++) {
			if (mScreenList.get(i).getmDeviceId() != null) {
				Log.d("buildVideo", "buildVideoNum:" + i);
				FFmpeg f = new FFmpeg();
				int p2pHandler = mEseeLive.createp2phandle();
				if (mScreenList.get(i).getVerify().length() == 0) {
					mEseeLive.connectDevice3(p2pHandler, mScreenList.get(i).getmDeviceId(), null, 1);
					mScreenList.get(i).setmP2pHandler(p2pHandler);
					mEseeLive.loginDevices(mScreenList.get(i).getmUserName(), mScreenList.get(i).getmPassword(),
							mScreenList.get(i).getmP2pHandler());
				} else {
					mEseeLive.connectDecice2(p2pHandler, mScreenList.get(i).getmDeviceId(), mScreenList.get(i).getVerify());
					mScreenList.get(i).setmP2pHandler(p2pHandler);
				}
				f.mChannel = mScreenList.get(i).getmChannel();
				f.p2pHandle = mScreenList.get(i).getmP2pHandler();
				f.mStreamId = 1;
				mScreenList.get(i).setmStream(1);
				mScreenList.get(i).setmFFmpeg(f);
			}
		}
		mVideoControl.start();
	}

	/**
	 * Runs on a pool thread for one screen. With an empty verify, the connect is tried up to three
	 * times and, once it returns 0, the login up to three times; with a non-empty verify one
	 * connectDecice2 call is made and no login happens, so login stays -1. For example, a connect
	 * failing twice and then returning 0, followed by a login returning 0, gives success 0 and
	 * login 0, and playback starts.
	 */
	private void concurrentBuildVideo(int connp2phandler, String deviceId, int index, String verify) {
		int success = -1;
		int login = -1;
		// A null verify skips connecting; the screen's surface is then marked not connected in the
		// else branch.
		if (mScreenList.get(index).getVerify() != null) {
			FFmpeg f = new FFmpeg();
			if (mScreenList.get(index).getVerify().length() == 0) {

				for (int i = 0; i < 3; i++) {
					success = mEseeLive.connectDevice3(connp2phandler, deviceId, null, 1);
					if (success == 0)
						break;
				}
				if (success == 0) {
					for (int i = 0; i < 3; i++) {
						login = mEseeLive.loginDevices(mScreenList.get(index).getmUserName(), mScreenList.get(index).getmPassword(),
								connp2phandler);
						if (login == 0)
							break;
					}
				}
			} else {
				success = mEseeLive.connectDecice2(connp2phandler, deviceId, verify);
			}
			Log.d("SUCCESS", "11111111111111111111111111111111111SSSSSSSSS啦啦啦啦啦啦啦啦啦啦啦啦啦:" + login + "," + success);
			// A nonzero connect result, or a login that was tried and failed, marks both the
			// Screen and its surface as not connected.
			if (success != 0) {
				Log.d("SUCCESS", "11111111111111111111111111111111111SSSSSSSSS" + login + "," + success);
				mScreenList.get(index).setIsConnectSuccess(false);
				mScreenList.get(index).getmVideoSurfaceView().setboolisconnect(false);
			}
			if (login != 0 && login != -1) {
				mScreenList.get(index).setIsConnectSuccess(false);
				mScreenList.get(index).getmVideoSurfaceView().setboolisconnect(false);
			}
			// The FFmpeg object is filled and stored even after a failure, so a failed screen
			// still holds its channel and handle.
			f.mChannel = mScreenList.get(index).getmChannel();
			f.p2pHandle = connp2phandler;
			// Share mode asks for stream 0, otherwise stream 1; the Screen records the same id so
			// the bitrate popup marks the right option.
			if(boolIsShare){
				f.mStreamId = 0;
				mScreenList.get(index).setmStream(0);
			}else{
				f.mStreamId = 1;
				mScreenList.get(index).setmStream(1);
			}
			mScreenList.get(index).setmFFmpeg(f);
			// Playback starts only when the connect and, where tried, the login succeeded.
			if (success == 0 && (login == 0 || login == -1)) {
				Log.d("Index", "index:" + index);
				mVideoControl.start(index);
			} else {
				Log.d("SUCCESS", "失败了");
				mScreenList.get(index).getmVideoSurfaceView().setboolisconnect(false);
			}
		} else {
			Log.d("Verfiy", "不是标准的屏幕数");
			mScreenList.get(index).getmVideoSurfaceView().setboolisconnect(false);
		}
	}

	
	/**
	 * Carries one screen's arguments to concurrentBuildVideo; setData must be called before the
	 * task is submitted.
	 */
	class concurrentBuildVideoRun implements Runnable {
		int p2p;
		String deviceId;
		int index;
		String verify;

		public void setData(int p2p, String deviceId, int index, String verify) {
			this.p2p = p2p;
			this.deviceId = deviceId;
			this.index = index;
			this.verify = verify;
		}

		public void run() {
			concurrentBuildVideo(p2p, deviceId, index, verify);
		}
	}
	
	/**
	 * Queued by onStop.
	 */
	Runnable suspendVideoRun = new Runnable() {
		public void run() {
			mVideoControl.suspend();
		}
	};

	/**
	 * Queued by onRestart; while a screen is zoomed only that one is replayed, so the hidden
	 * screens stay paused.
	 */
	Runnable replayVideoRun = new Runnable() {
		public void run() {
			if (!boolIsZoom) {
				mVideoControl.replay();
			} else {
				mVideoControl.replay(mTargetIndex);
			}
		}
	};

	/**
	 * Both switch tasks read mTargetIndex when they run, not when they are queued; stream 1 is the
	 * standard stream and stream 0 the high one.
	 */
	Runnable switchLowBitrateRun = new Runnable() {
		public void run() {
			mVideoControl.switchStream(mTargetIndex, 1);
		}
	};

	Runnable switchHighBitrateRun = new Runnable() {
		public void run() {
			mVideoControl.switchStream(mTargetIndex, 0);
		}
	};

	/**
	 * Whether the selected screen is taken to be publicly shared; it picks cancel or create when
	 * the public option is clicked.
	 */
	private boolean boolIsPublicShare = false;
	/**
	 * Set once the public share label has been written for shareScreenIndex, so later presses of
	 * the share button keep the label the click handler set.
	 */
	private boolean boolIsShareTextChange = false;
	// The screen that boolIsPublicShare and the share label belong to.
	private int shareScreenIndex = 0;
	/**
	 * Share id used to cancel a public share, taken from a createshare reply or from the matching
	 * ShareInfo entry.
	 */
	private String shareIdFromNetwork;
	/**
	 * Replies are told apart by the type string; getshare only records success, while createshare
	 * and cancelshare show a toast. For createshare, a 200 reply carries the new share id as a
	 * String in object.
	 */
	Dvr163Api.Dvr163ApiListener apiListener = new Dvr163Api.Dvr163ApiListener() {
		@Override
		public void on163ApiListener(int statusCode, String type,Object object) {
			if (type.equals("getshare")) {
				if (statusCode == HttpStatus.SC_OK) {
					boolIsGetAllShareInfo = true;
				}else{
					boolIsGetAllShareInfo = false;
				}
			} 
			if (type.equals("createshare")){
				if (statusCode == HttpStatus.SC_OK) {
					Toast.makeText(EseeNetActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
					shareIdFromNetwork = (String)object;
					Log.d("shareid","shareid" + shareIdFromNetwork);
				} else {
					Toast.makeText(EseeNetActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
				}
			} 
			if (type.equals("cancelshare")) {
				if (statusCode == HttpStatus.SC_OK) {
					Toast.makeText(EseeNetActivity.this, "取消分享成功", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(EseeNetActivity.this, "取消分享失败", Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	/**
	 * In pager mode a page change is a selection change: the new page's screen becomes the
	 * JsControl target and is replayed, and the page shown before is paused. Swiping from page 2
	 * to 3 queues a replay of 3 and a pause of 2.
	 */
	ViewPager.OnPageChangeListener videoslideListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int index) {
			// recordRightOrLeft is the page shown before this change.
			recordRightOrLeft = mTargetIndex;
			mTargetIndex = index;
			mJsControl.setChannelId(mScreenList.get(mTargetIndex).getmChannel());
			mJsControl.setP2pHandler(mScreenList.get(mTargetIndex).getmP2pHandler());
			mJsControl.setSelectTarget(mTargetIndex);
			mJsControl.setmDeviceId(mScreenList.get(mTargetIndex).getmDeviceId());
			mJsControl.setmUser(mScreenList.get(mTargetIndex).getmUserName());
			mJsControl.setmPwd(mScreenList.get(mTargetIndex).getmPassword());
			ReplayRunnable replay = new ReplayRunnable(mTargetIndex);
			ThreadPoolService.instance().submit(replay);
			// The old page is paused only when it differs from the new one; after a double tap,
			// mTargetIndex already equals the page switchFatherLayout selects, so that screen is
			// not paused right after its replay.
			if (recordRightOrLeft - index != 0) {
				PauseRunnable pause = new PauseRunnable(recordRightOrLeft);
				ThreadPoolService.instance().submit(pause);
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};
	/**
	 * True while mGridLayout is in rootVideoPanel and false while the pager is; switchFatherLayout
	 * keeps it in step, and double taps and rotation read it.
	 */
	private boolean boolIsGrid = true;

	/**
	 * Pager pages are the screens' VideoSurfaceViews themselves, so they can be added only after
	 * switchFatherLayout removes them from their grid frames, since a view has one parent.
	 */
	class slideContentAdapter extends PagerAdapter {
		private Vector<Screen> mSlideScreenList;

		public slideContentAdapter(Vector<Screen> mSlideScreenList) {
			this.mSlideScreenList = mSlideScreenList;
		}

		// 获取当前窗体界面数
		@Override
		public int getCount() {
			return mSlideScreenList.size();
		}

		// 判断是否由对象生成界面
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return (arg0 == arg1);
		}

		// 销毁position位置的界面
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the same surface that instantiateItem added at this position.
			container.removeView(mSlideScreenList.get(position).getmVideoSurfaceView());
		}

		// 初始化position位置的界面
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Log.d("viewinsert", "msg:" + position);
			container.addView(mSlideScreenList.get(position).getmVideoSurfaceView());
			return mSlideScreenList.get(position).getmVideoSurfaceView();
		}

		// none 两个界面转化时销毁界面
		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes notifyDataSetChanged drop and rebuild every page, so the
			// surfaces are added again after a layout switch.
			return android.support.v4.view.PagerAdapter.POSITION_NONE;
		}
	}

	/**
	 * count is the thumbnails saved so far and amount the number expected, one per parsed channel.
	 */
	private int count = 0;
	private int amount;
	/**
	 * One record per parsed channel; boolIsDo marks it as saved so later frames for the same
	 * device and channel are ignored.
	 */
	class ThumbnailRecord {
		public String deviceId;
		public int channel;
		public boolean boolIsDo = false;
	}

	private ArrayList<ThumbnailRecord> thumbnailRecords = new ArrayList<ThumbnailRecord>();

	/**
	 * For each non-null bitmap, every unsaved record with the same device id and channel is marked
	 * and saved. Two parsed channels with the same device and channel number are both saved from
	 * one bitmap and add two to count.
	 */
	VideoControl.ThumbnailListener ChannelThumbnailListener = new VideoControl.ThumbnailListener() {
		@Override
		public void onThumbnailListener(Bitmap bitmap,String deviceId ,int channel) {
			if(bitmap != null){
				for (int i = 0; i < thumbnailRecords.size(); i++) {
					if (thumbnailRecords.get(i).deviceId.equals(deviceId) && thumbnailRecords.get(i).channel == channel
							&& (!thumbnailRecords.get(i).boolIsDo)) {
						thumbnailRecords.get(i).boolIsDo = true;
						Log.d("Thumbnai", "截了一个" + deviceId);
						checkThumbnail(bitmap, deviceId, channel);
						Log.d("Thumbnai", "截图结束" + deviceId);
						count++;
						// Once every expected thumbnail is saved, the callback is removed;
						// onDestroy removes it as well when some never arrive.
						if (count == amount) {
							mVideoControl.removeThumbnailCallback();
						}
					}
				}
			}else{
				Log.d("Thumbnai", "bitmap is null");
			}
		}
	};
	
	/**
	 * Records the touched surface and passes the event to the shared detector. Returning true
	 * keeps the later events of the gesture coming to this view, which the detector needs to see
	 * taps and double taps.
	 */
	View.OnTouchListener viewOnTouch = new View.OnTouchListener() {
		@SuppressLint("ClickableViewAccessibility")
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			mTargetView = v;
			mGestureDetector.onTouchEvent(event);
			return true;
		}
	};

	/**
	 * True while ScreenZoom has one screen enlarged; it changes what replay and orientation
	 * changes do.
	 */
	private boolean boolIsZoom = false;

	/** 将某个子窗口放大或者缩小 **/
	@SuppressWarnings("unused")
	private void ScreenZoom(int TargetScreen) {
		// Toggles between one enlarged screen and the full grid. Enlarging records the frame's
		// size, gives it MATCH_PARENT params, and hides and pauses every other screen. Shrinking
		// rebuilds each frame's grid params from the recorded size, shows all frames and replays
		// the others.
		FrameLayout f = mScreenList.get(TargetScreen).getmFrameLayout();
		// 放大时只显示当前窗口
		if (!boolIsZoom) {
			boolIsZoom = true;
			TargetWidth = f.getWidth();
			TargetHeight = f.getHeight();
			// The zoomed frame gets GridLayout params built from MATCH_PARENT in both directions
			// so it fills the grid.
			LayoutParams params = new GridLayout.LayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT));
			f.setLayoutParams(params);
			// Hidden screens are paused as well, so only the zoomed one keeps playing.
			for (int i = 0; i < mScreenList.size(); i++) {
				if (TargetScreen != i) {
					mScreenList.get(i).getmFrameLayout().setVisibility(View.GONE);
					mScreenList.get(i).getmVideoSurfaceView().setVisibility(View.GONE);
					Log.d("StopStream", "now stopstream");
					PauseRunnable pause = new PauseRunnable(i);
					ThreadPoolService.instance().submit(pause);
					Log.d("zoom", "隐藏");
				}
			}
		} else {
			LayoutParams fparams = new FrameLayout.LayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			// The grid is set to fill rootVideoPanel before the frames get their sizes back.
			mGridLayout.setLayoutParams(fparams);
			// Pixels per grid unit, from the recorded size: a frame 1 unit wide that was 360
			// pixels in a 4-column grid gives 360 / (1 * 4) = 90, and each frame then gets its
			// width units times 4 times 90, so 360 again. The height uses the column count as
			// well.
			float cutWidth = ((float) TargetWidth) / (mScreenList.get(TargetScreen).getWidth() * mGridLayout.getColumnCount());
			float cutHeight = ((float) TargetHeight) / (mScreenList.get(TargetScreen).getHeight() * mGridLayout.getColumnCount());
			Log.d("zoom", "cutWidth" + cutWidth);
			boolIsZoom = false;
			 Log.d("zoom", "缩小");
			for (int i = 0; i < mScreenList.size(); i++) {
				Screen s = mScreenList.get(i);
				GridLayout.LayoutParams params = new GridLayout.LayoutParams();
				// The column spec comes from the screen's Y and height and the row spec from its X
				// and width, the same mapping onConfigurationChanged uses.
				params.columnSpec = GridLayout.spec(s.getY(), s.getHeight());
				params.rowSpec = GridLayout.spec(s.getX(), s.getWidth());
				params.height = (int)((s.getHeight() * mGridLayout.getColumnCount()) * cutHeight);
				params.width = (int)((s.getWidth() * mGridLayout.getColumnCount()) * cutWidth);
				mScreenList.get(i).getmFrameLayout().setLayoutParams(params);
				mScreenList.get(i).getmFrameLayout().setVisibility(View.VISIBLE);
				mScreenList.get(i).getmVideoSurfaceView().setVisibility(View.VISIBLE);
				if (TargetScreen != i) {
					Log.d("StopStream", "now startstream");
					ReplayRunnable replay = new ReplayRunnable(i);
					ThreadPoolService.instance().submit(replay);
				}
			}
		}
	}

	/**
	 * Moves between grid mode and pager mode around screen Target. Entering the pager pauses the
	 * other screens and detaches every surface from its frame, since the pager's pages are those
	 * same views; leaving it clears the pager, puts each surface back into its frame and replays
	 * the others.
	 */
	private void switchFatherLayout(boolean boolIsSlide, int Target) {
		if (boolIsSlide) {
			for (int i = 0; i < mScreenList.size(); i++) {
				if (Target != i) {
					Log.d("StopStream", "now stopstream");
					PauseRunnable pause = new PauseRunnable(i);
					ThreadPoolService.instance().submit(pause);
				}
				// removeAllViewsInLayout detaches the surface without requesting a layout; the
				// view swap that follows requests one.
				mScreenList.get(i).getmFrameLayout().removeAllViewsInLayout();
			}
			// rootVideoPanel always holds exactly one child, either the grid or the ViewPager, so
			// index 0 is the one being replaced.
			rootVideoPanel.removeViewAt(0);
			rootVideoPanel.addView(videoslideContent);
			// The current page is set before the adapter rebuilds its pages.
			videoslideContent.setCurrentItem(Target);
			mSlideAdapter.notifyDataSetChanged();
			boolIsGrid = false;
		} else {
			// The pager must give up the surfaces before addView puts them back into their frames;
			// adding a view that still has a parent throws IllegalStateException.
			videoslideContent.removeAllViews();
			for (int i = 0; i < mScreenList.size(); i++) {
				mScreenList.get(i).getmFrameLayout().addView(mScreenList.get(i).getmVideoSurfaceView());
				if (Target != i) {
					Log.d("StopStream", "now startstream");
					ReplayRunnable replay = new ReplayRunnable(i);
					ThreadPoolService.instance().submit(replay);
				}
			}
			rootVideoPanel.removeViewAt(0);
			rootVideoPanel.addView(mGridLayout);
			boolIsGrid = true;
		}
	}

	/**
	 * Gesture callbacks for the video surfaces; both find the screen from the index of mTargetView
	 * in mVideoSurfaceViewList.
	 */
	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			// In pager mode mTargetView is the page's surface, so the same lookup works in both
			// layouts.
			VideoSurfaceView f = (VideoSurfaceView) mTargetView;
			mTargetIndex = mVideoSurfaceViewList.indexOf(f);
			Log.d("doubleTap", "双击啦");
			// A double tap in the grid opens that screen in the pager; in the pager it returns to
			// the grid.
			if (boolIsGrid){
				switchFatherLayout(true, mTargetIndex);
			}else{
				switchFatherLayout(false, mTargetIndex);
				isRecordROrL = false;
			}
			return true;
		}

		/**
		 * GestureDetector also calls this for the first tap of a double tap, so the highlight and
		 * JsControl target change before the layout switch.
		 */
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			VideoSurfaceView f = (VideoSurfaceView) mTargetView;
			mTargetIndex = mVideoSurfaceViewList.indexOf(f);
			// The selected frame is tinted magenta and every other frame white.
			mFrameLayoutList.get(mTargetIndex).setBackgroundColor(Color.rgb(255, 0, 255));
			for (int i = 0; i < mVideoSurfaceViewList.size(); i++) {
				if (mTargetIndex != i) {
					mFrameLayoutList.get(i).setBackgroundColor(Color.WHITE);
				}
			}
			mJsControl.setChannelId(mScreenList.get(mTargetIndex).getmChannel());
			mJsControl.setP2pHandler(mScreenList.get(mTargetIndex).getmP2pHandler());
			mJsControl.setSelectTarget(mTargetIndex);
			mJsControl.setmDeviceId(mScreenList.get(mTargetIndex).getmDeviceId());
			mJsControl.setmUser(mScreenList.get(mTargetIndex).getmUserName());
			mJsControl.setmPwd(mScreenList.get(mTargetIndex).getmPassword());
			return true;
		}
	}

	/**
	 * Resizes for the new orientation: landscape hides the action bar and bottom area and gives
	 * the video panel the full screen, while portrait restores them with the panel at 42 percent
	 * of the height. The popups are dismissed first because their anchors move.
	 */
	@Override
	@SuppressLint("NewApi")
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		bitrateSwitch.dismiss();
		shareWindow.dismiss();
		// width and height are re-read so the grid math uses the rotated display.
		getPhoneSize();
		if(boolIsGrid){
			if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
				getSupportActionBar().hide();
				bottomRecycleView.setVisibility(View.GONE);
				ControlContent.setVisibility(View.GONE);
				bottomContent.setVisibility(View.GONE);
				if(!boolIsZoom){
					// The panel is cut into twelfths. On a 1920 by 1080 landscape display with a
					// 4-column grid, cutWidth is 160, cutHeight 90 and num 12 / 4 = 3, so a 1 by 1
					// screen gets 270 pixels high and 480 wide.
					int cutWidth = width / 12;
					int cutHeight = height / 12;
									
					int num = mGridLayout.getColumnCount();
					// Integer division: a column count that does not divide 12 rounds num down.
					num = 12 / (num);
					LayoutParams params = new LinearLayout.LayoutParams(new LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.MATCH_PARENT));
					Log.d("cut", "msg" + cutHeight + "width" + cutWidth);
					rootVideoPanel.setLayoutParams(params);
					for (int i = 0; i < mScreenList.size(); i++) {
						Screen s = mScreenList.get(i);
						GridLayout.LayoutParams param = new GridLayout.LayoutParams();
						param.columnSpec = GridLayout.spec(s.getY(), s.getHeight());
						param.rowSpec = GridLayout.spec(s.getX(), s.getWidth());
						param.height = s.getHeight() * num * cutHeight;
						Log.d("param", "msg" + param.height);		
						param.width = s.getWidth() * num * cutWidth;
						Log.d("param", "msg" + param.width);
						mScreenList.get(i).getmFrameLayout().setLayoutParams(param);
					}
				}else{
					LayoutParams params = new LinearLayout.LayoutParams(new LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.MATCH_PARENT));
					rootVideoPanel.setLayoutParams(params);
				}
			}
			if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				getSupportActionBar().show();
				bottomRecycleView.setVisibility(View.VISIBLE);
				ControlContent.setVisibility(View.VISIBLE);
				bottomContent.setVisibility(View.VISIBLE);
				if(!boolIsZoom){
					int cutWidth = width / 12;
					// In portrait the twelfths come from the 42 percent panel: a 1080 by 1920
					// display gives cutHeight 806 / 12 = 67 and cutWidth 90, so a 1 by 1 screen in
					// a 4-column grid is 201 high and 270 wide.
					int cutHeight = (int) (height - height * 0.58) / 12;				
					int num = mGridLayout.getColumnCount();
					num = 12 / (num);
					LayoutParams params = new LinearLayout.LayoutParams(new LayoutParams(
							LayoutParams.MATCH_PARENT,
							(int) (height - height * 0.58)));
					rootVideoPanel.setLayoutParams(params);
					for (int i = 0; i < mScreenList.size(); i++) {
						Screen s = mScreenList.get(i);
						GridLayout.LayoutParams param = new GridLayout.LayoutParams();
						param.columnSpec = GridLayout.spec(s.getY(), s.getHeight());
						param.rowSpec = GridLayout.spec(s.getX(), s.getWidth());
						param.height = s.getHeight() * num * cutHeight;
						Log.d("param", "msg" + param.height);
						param.width = s.getWidth() * num * cutWidth;
						Log.d("param", "msg" + param.width);
						mScreenList.get(i).getmFrameLayout().setLayoutParams(param);
					}
				}else{
					// With a screen zoomed, the portrait panel takes 35 percent of the height, 672
					// pixels on a 1920-pixel display.
					LayoutParams params = new LinearLayout.LayoutParams(new LayoutParams(
							LayoutParams.MATCH_PARENT,
							(int) (height - height * 0.46 - height * 0.19)));
					rootVideoPanel.setLayoutParams(params);
				}
			}
		}else{
			// In pager mode no per-screen sizes are set; only the panel switches between full
			// screen and 42 percent of the height.
			if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
				getSupportActionBar().hide();
				bottomRecycleView.setVisibility(View.GONE);
				ControlContent.setVisibility(View.GONE);
				bottomContent.setVisibility(View.GONE);
					LayoutParams params = new LinearLayout.LayoutParams(new LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.MATCH_PARENT));
					rootVideoPanel.setLayoutParams(params);
			}
			if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				getSupportActionBar().show();
				bottomRecycleView.setVisibility(View.VISIBLE);
				ControlContent.setVisibility(View.VISIBLE);
				bottomContent.setVisibility(View.VISIBLE);
				LayoutParams params = new LinearLayout.LayoutParams(new LayoutParams(
						LayoutParams.MATCH_PARENT,
						(int) (height - height * 0.58)));
				rootVideoPanel.setLayoutParams(params);
			}
		}
	}

	/**
	 * Scales and compresses the frame, then writes it to the app's external files directory as the
	 * device id, an underscore and the channel plus one, with a .png suffix, so channel 0 is saved
	 * in the device's _1 file. An existing file is deleted and created again before writing.
	 */
	private void checkThumbnail(Bitmap bitmap, String deviceId, int channel) {
		Bitmap combitmap = ImageCutUtil.compressImage(ImageCutUtil.scaleToThumbWidth(bitmap));
		getPackageName();
		String appDir = getApplicationContext().getExternalFilesDir(null).getPath()
				+ "/";
		File file;
		FileOutputStream out;
		int i = channel + 1;
		Log.d("Thumbnai", appDir + deviceId + "_" + i + ".png");
		file = new File(appDir + deviceId + "_" + i + ".png");
		Log.d("Thumbnai", appDir + deviceId + "_" + i + ".png");
		if (file.exists()) {
			file.delete();
			try {
				file.createNewFile();
				out = new FileOutputStream(file);
				Log.d("Thumbnai", appDir + deviceId + "_" + i + ".png");
				PrintScreenUtil.BitmapToFile(out, combitmap);
				Log.d("Thumbnai", appDir + deviceId + "_" + i + ".png");
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			try {
				file.createNewFile();
				out = new FileOutputStream(file);
				Log.d("Thumbnai", appDir + deviceId + "_" + i + ".png");
				PrintScreenUtil.BitmapToFile(out, combitmap);
				Log.d("Thumbnai", appDir + deviceId + "_" + i + ".png");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * One record per parsed channel; amount is set and the callback registered last, so the first
	 * callback finds every record in place.
	 */
	private void initThumbnailData() {
		for (int i = 0; i < mVideoInfoList.size(); i++) {
			ThumbnailRecord record = new ThumbnailRecord();
			record.deviceId = mVideoInfoList.get(i).mDeviceId;
			record.channel = mVideoInfoList.get(i).mChannel;
			thumbnailRecords.add(record);
		}
		amount = mVideoInfoList.size();
		mVideoControl.setThumbnailCallback(ChannelThumbnailListener);
	}

	/**
	 * Four positions, drawn from bottomRid0; BottomRecycleViewTouch swaps in bottomRid1 while a
	 * position is pressed.
	 */
	class BottomRecycleAdapter extends RecyclerView.Adapter<BottomViewHolder> {
		@Override
		public int getItemCount() {
			return bottomRid0.length;
		}

		@Override
		public void onBindViewHolder(BottomViewHolder mViewHolder, int position) {
			mViewHolder.iconView.setBackgroundResource(bottomRid0[position]);
		}

		@Override
		public BottomViewHolder onCreateViewHolder(ViewGroup arg0, int arg1) {
			int[] margin = { (int) (width * 0.15), 0, 0, 0 };
			ImageView v = ViewUtil.generateImageView(EseeNetActivity.this, (int) (height * 0.08), (int) (height * 0.07),
					margin);
			// Every item uses the same id, so the holder finds the icon with findViewById on the
			// item itself.
			v.setId(Constant.RecycleImageView);
			return new BottomViewHolder(v);
		}
	}

	class BottomViewHolder extends RecyclerView.ViewHolder {
		private ImageView iconView;

		public BottomViewHolder(View itemView) {
			super(itemView);
			iconView = (ImageView) itemView.findViewById(Constant.RecycleImageView);
			// Tagging the item with itself lets the shared touch listener get back to its holder
			// through getChildViewHolder.
			itemView.setOnTouchListener(BottomRecycleViewTouch);
			itemView.setTag(itemView);
		}
	}

	/**
	 * One listener for all bottom items, keyed by adapter position: 0 captures, 1 records, 2
	 * toggles the stream popup and 3 opens the share popup. Each shows the pressed icon on press
	 * and acts on release.
	 */
	View.OnTouchListener BottomRecycleViewTouch = new View.OnTouchListener() {
		@SuppressLint("ClickableViewAccessibility")
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			BottomViewHolder holder = (BottomViewHolder) bottomRecycleView.getChildViewHolder((View) v.getTag());
			// getPosition gives the adapter position that selects the action.
			int id = holder.getPosition();
			switch (id) {
			case 0:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					holder.iconView.setBackgroundResource(bottomRid1[0]);
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					holder.iconView.setBackgroundResource(bottomRid0[0]);
					// Capture and record act through JsControl on the screen it was last pointed
					// at.
					mJsControl.captureimage();
				}
				break;
			case 1:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					holder.iconView.setBackgroundResource(bottomRid1[1]);
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					holder.iconView.setBackgroundResource(bottomRid0[1]);
					mJsControl.recordvideo();
				}
				break;
			case 2:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					holder.iconView.setBackgroundResource(bottomRid1[2]);
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					holder.iconView.setBackgroundResource(bottomRid0[2]);
					// The popup is a toggle: a press while it shows closes it. Before showing, the
					// colours are set from the selected screen's stream, with the standard option
					// red for stream 1.
					if (!bitrateSwitch.isShowing()) {
						if(mScreenList.get(mTargetIndex).getmStream() != 1){
							lowbit.setTextColor(Color.BLACK);
							highbit.setTextColor(Color.RED);
						}else{
							lowbit.setTextColor(Color.RED);
							highbit.setTextColor(Color.BLACK);
						}
						bitrateSwitch.showAsDropDown(v, (int) (-0.026*width), 0);
					} else {
						bitrateSwitch.dismiss();
					}
				}
				break;
			case 3:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					holder.iconView.setBackgroundResource(bottomRid1[3]);
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					holder.iconView.setBackgroundResource(bottomRid0[3]);
					// Sharing needs a login, known from a non-empty access token in the intent.
					if(boolIsLogin){
						// Matches the selected device and channel against the server share list. A
						// match means it is already public, so the button reads "cancel share" and
						// the share id is stored for the cancel. Once boolIsShareTextChange is
						// set, the label is no longer updated here, and only the share window
						// click changes it, until another screen is selected.
						if(shareScreenIndex != mTargetIndex){
							shareScreenIndex = mTargetIndex;
							boolIsPublicShare = false;
							boolIsShareTextChange = false;
						}
						// Without share info from the server, the label is left as it was and the
						// popup still opens.
						if(boolIsGetAllShareInfo){
						String eseeid = mScreenList.get(mTargetIndex).getmDeviceId();
						int channelid = mScreenList.get(mTargetIndex).getmChannel();
						Log.d("LocalEseeId", "channelid" + channelid);
						// Scans the server share list for the selected device id and channel. On a
						// match the share id is kept for cancelling; a later match in the list
						// overwrites it.
						for( int i = 0; i < ShareInfo.instance().getDetailList().size(); i++){
							Log.d("LocalEseeId", "net:" + ShareInfo.instance().getDetailList().get(i).eseeid);
							Log.d("LocalEseeId", "net:" + ShareInfo.instance().getDetailList().get(i).channelid);
							if(ShareInfo.instance().getDetailList().get(i).eseeid.equals(eseeid) && 
									channelid == ShareInfo.instance().getDetailList().get(i).channelid){
								if(!boolIsShareTextChange){
									publicshare.setText("取消分享");
									boolIsShareTextChange = true;
								}
								boolIsPublicShare = true;
								shareIdFromNetwork = ShareInfo.instance().getDetailList().get(i).shareid;
							} 
						}
						// With no match, the label is set to the public share text unless it was
						// already written for this screen.
						if(!boolIsPublicShare){
							if(!boolIsShareTextChange){
								publicshare.setText("公共分享");
								boolIsShareTextChange = true;
							}
						}
						}
						// Anchored below the bottom bar and shifted right by 7 percent of the
						// width.
						shareWindow.showAsDropDown(bottomRecycleView, (int)(0.07*width), 0);
					}else{
						Toast.makeText(EseeNetActivity.this, "你没有登录", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case 4:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					holder.iconView.setBackgroundResource(bottomRid1[3]);
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					holder.iconView.setBackgroundResource(bottomRid0[3]);
				}
				break;
			}
			return true;
		}
	};

	/**
	 * Page 0 actions run on release: PTZ opens page 1 of the control pager and playback calls
	 * JsControl.openplayback; the set button only changes its image.
	 */
	View.OnTouchListener ControlListener = new View.OnTouchListener() {

		@SuppressLint("ClickableViewAccessibility")
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int id = v.getId();
			switch (id) {
			case Constant.PtzControlID:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					ControlContent.setCurrentItem(1);
				}
				break;
			case Constant.PlaybackControlID:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					mJsControl.openplayback();
				}
				break;
			case Constant.SetControlID:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundResource(MResource.getIdByName(EseeNetActivity.this, "drawable", "set_control1"));
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					v.setBackgroundResource(MResource.getIdByName(EseeNetActivity.this, "drawable", "set_control"));
				}
			}
			return true;
		}
	};

	/**
	 * Lens buttons got their icons through setImageResource, so their pressed state swaps the
	 * image; the direction pad uses backgrounds and swaps those.
	 */
	View.OnTouchListener PtzControlListener = new View.OnTouchListener() {
		@SuppressLint("ClickableViewAccessibility")
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int id = v.getId();
			switch (id) {
			case Constant.PtzUpID:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundResource(MResource.getIdByName(EseeNetActivity.this, "drawable", "ptz_up_1"));
					// Each press sends its own command, and its release sends JsControl.STOP. The auto button
					// sends nothing on release.
					mJsControl.ctrlptz(Constant.JA_PTZ_CMD_UP);
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					v.setBackgroundResource(MResource.getIdByName(EseeNetActivity.this, "drawable", "ptz_up"));
					mJsControl.ctrlptz(JsControl.STOP);
				}
				break;
			case Constant.PtzLeftID:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundResource(MResource.getIdByName(EseeNetActivity.this, "drawable", "ptz_left_1"));
					mJsControl.ctrlptz(Constant.JA_PTZ_CMD_LEFT);
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					v.setBackgroundResource(MResource.getIdByName(EseeNetActivity.this, "drawable", "ptz_left"));
					mJsControl.ctrlptz(JsControl.STOP);
				}
				break;
			case Constant.PtzDownID:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundResource(MResource.getIdByName(EseeNetActivity.this, "drawable", "ptz_down_1"));
					mJsControl.ctrlptz(Constant.JA_PTZ_CMD_DOWN);
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					v.setBackgroundResource(MResource.getIdByName(EseeNetActivity.this, "drawable", "ptz_down"));
					mJsControl.ctrlptz(JsControl.STOP);
				}
				break;
			case Constant.PtzRightID:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundResource(MResource.getIdByName(EseeNetActivity.this, "drawable", "ptz_right_1"));
					mJsControl.ctrlptz(Constant.JA_PTZ_CMD_RIGHT);
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					v.setBackgroundResource(MResource.getIdByName(EseeNetActivity.this, "drawable", "ptz_right"));
					mJsControl.ctrlptz(JsControl.STOP);
				}
				break;
			case Constant.PtzAutoID:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundResource(MResource.getIdByName(EseeNetActivity.this, "drawable", "ptz_auto_1"));
					mJsControl.ctrlptz(Constant.JA_PTZ_CMD_AUTOPAN);
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					v.setBackgroundResource(MResource.getIdByName(EseeNetActivity.this, "drawable", "ptz_auto"));
				}
				break;
			case Constant.PtzZoomInID:
				// 缩放
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// The cast holds because every lens id was given to an ImageView in initView.
					ImageView vv = (ImageView) v;
					vv.setImageResource(MResource.getIdByName(EseeNetActivity.this, "drawable", "zoomin_1"));
					mJsControl.ctrlptz(Constant.JA_PTZ_CMD_ZOOM_IN);
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					ImageView vv = (ImageView) v;
					vv.setImageResource(MResource.getIdByName(EseeNetActivity.this, "drawable", "zoomin"));
					mJsControl.ctrlptz(JsControl.STOP);
				}
				break;
			case Constant.PtzZoomOutID:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					ImageView vv = (ImageView) v;
					vv.setImageResource(MResource.getIdByName(EseeNetActivity.this, "drawable", "zoomout_1"));
					mJsControl.ctrlptz(Constant.JA_PTZ_CMD_ZOOM_OUT);
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					ImageView vv = (ImageView) v;
					vv.setImageResource(MResource.getIdByName(EseeNetActivity.this, "drawable", "zoomout"));
					mJsControl.ctrlptz(JsControl.STOP);
				}
				break;
			case Constant.PtzHolaInID:
				// 光圈
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					ImageView vv = (ImageView) v;
					vv.setImageResource(MResource.getIdByName(EseeNetActivity.this, "drawable", "zoomin_1"));
					mJsControl.ctrlptz(Constant.JA_PTZ_CMD_IRIS_OPEN);
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					ImageView vv = (ImageView) v;
					vv.setImageResource(MResource.getIdByName(EseeNetActivity.this, "drawable", "zoomin"));
					mJsControl.ctrlptz(JsControl.STOP);
				}
				break;
			case Constant.PtzHolaOutID:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					ImageView vv = (ImageView) v;
					vv.setImageResource(MResource.getIdByName(EseeNetActivity.this, "drawable", "zoomout_1"));
					mJsControl.ctrlptz(Constant.JA_PTZ_CMD_IRIS_CLOSE);
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					ImageView vv = (ImageView) v;
					vv.setImageResource(MResource.getIdByName(EseeNetActivity.this, "drawable", "zoomout"));
					mJsControl.ctrlptz(JsControl.STOP);
				}
				break;
			case Constant.PtzFocalInID:
				// 焦距
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					ImageView vv = (ImageView) v;
					vv.setImageResource(MResource.getIdByName(EseeNetActivity.this, "drawable", "zoomin_1"));
					mJsControl.ctrlptz(Constant.JA_PTZ_CMD_FOCUS_NEAR);
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					ImageView vv = (ImageView) v;
					vv.setImageResource(MResource.getIdByName(EseeNetActivity.this, "drawable", "zoomin"));
					mJsControl.ctrlptz(JsControl.STOP);
				}
				break;
			case Constant.PtzFocalOutID:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					ImageView vv = (ImageView) v;
					vv.setImageResource(MResource.getIdByName(EseeNetActivity.this, "drawable", "zoomout_1"));
					mJsControl.ctrlptz(Constant.JA_PTZ_CMD_FOCUS_FAR);
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					ImageView vv = (ImageView) v;
					vv.setImageResource(MResource.getIdByName(EseeNetActivity.this, "drawable", "zoomout"));
					mJsControl.ctrlptz(JsControl.STOP);
				}
				break;
			}
			return true;
		}
	};

	/**
	 * Pages are the two fixed panels from viewPagerList; instantiateItem adds a panel to the pager
	 * and destroyItem removes it, so each panel has at most one parent at a time.
	 */
	class ControlPanelAdapter extends PagerAdapter {

		private ArrayList<View> viewList;

		public ControlPanelAdapter(ArrayList<View> viewList) {
			this.viewList = viewList;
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
			container.removeView(viewList.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(viewList.get(position));
			return viewList.get(position);
		}
	}

	/**
	 * Page index before the latest pager change, set by onPageSelected to choose the screen to
	 * pause.
	 */
	private int recordRightOrLeft = 0;
	/**
	 * Reset to false by onDoubleTap when the pager closes.
	 */
	private boolean isRecordROrL = false;

}
