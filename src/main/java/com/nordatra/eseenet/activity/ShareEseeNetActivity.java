/*
 * Shows a shared camera feed: it reads a JSON payload from the launching intent, then on the video
 * panel's first pre-draw creates a p2p handle, connects to the first listed device on a pool
 * thread and starts playback through the shared VideoControl. The same first pre-draw starts an ad
 * paging loop and registers an accelerometer listener that requests landscape or portrait.
 * onConfigurationChanged then hides the surrounding views and stretches the surface in landscape,
 * and restores them in portrait. When DEBUG is set, one thumbnail per device and channel is
 * written as a PNG. onStop suspends playback and onDestroy stops it, both on pool threads.
 */
package com.nordatra.eseenet.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.valrilia.sdk.FFmpeg;
import com.nordatra.eseenet.model.Screen;
import com.nordatra.eseenet.model.VideoInfo;
import com.nordatra.eseenet.model.VideoList;
import com.nordatra.eseenet.ui.MyPageAdapter;
import com.nordatra.eseenet.util.ImageCutUtil;
import com.nordatra.eseenet.util.PrintScreenUtil;
import com.nordatra.eseenet.util.ThreadPoolService;
import com.nordatra.eseenet.video.VideoControl;
import com.nordatra.eseenet.video.VideoSurfaceView;
import com.nordatra.eseeplugin.login.EseeLive;
import com.nordatra.eseeplugin.utils.MResource;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareEseeNetActivity extends Activity implements View.OnClickListener{
	private static final boolean DEBUG = true;

	/**
	 * One entry per device and channel pair from the share list; boolIsDo marks that a thumbnail
	 * has already been saved for the pair, so later bitmaps for it are ignored.
	 */
	class ThumbnailRecord{
		public String deviceId;
		public int channel;
		public boolean boolIsDo = false;
	}
	// 广告控件处理相关
	private static Handler rHandler = new Handler() {

		// Moves the pager passed in msg.obj to the page index in msg.arg1; the ad loop in onCreate
		// is the sender. The handler is static, so every instance of this activity shares it.
		@Override
		public void handleMessage(Message msg) {
			ViewPager v = (ViewPager) msg.obj;
			v.setCurrentItem(msg.arg1);
			super.handleMessage(msg);
		}
	};

	/**
	 * Pages over a fixed list of views: instantiateItem adds the view at that position and returns
	 * the view itself as the page key, which is why isViewFromObject compares by identity.
	 */
	class AdViewAdapter extends PagerAdapter {

		private ArrayList<View> mViewList;

		public AdViewAdapter(ArrayList<View> mViewList) {
			this.mViewList = mViewList;
		}

		@Override
		public int getCount() {
			return mViewList.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {

			container.removeView(mViewList.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(mViewList.get(position));
			return mViewList.get(position);
		}

	}

	/**
	 * Holds the three ad image views built in initAdViewPager.
	 */
	private ArrayList<View> mViewList = new ArrayList<View>();
	private ViewPager mAdViewPager;
	private AdViewAdapter adapter;
	/**
	 * Page last reported by onPageSelected; onClick uses it as the index into urladList.
	 */
	private int position;
	private MyPageAdapter mMyAdapter;

	/**
	 * Set on the first pre-draw so video setup, sensor registration and the ad loop happen once,
	 * even though the pre-draw listener stays attached and fires before every frame.
	 */
	private boolean boolFirstInitVideo = false;
	// Cleared in onDestroy; ends the ad paging loop.
	private volatile boolean boolIsAlive = true;
	private FrameLayout mVideoPanel;
	private VideoSurfaceView mVideoSurfaceView;

	private EseeLive mEseeLive = EseeLive.instance();
	private VideoControl mVideoControl = VideoControl.instance();
	/**
	 * Only index 0 is ever added, in initVideo; the list goes to VideoControl once the connection
	 * succeeds.
	 */
	private Vector<Screen> mScreenList = new Vector<Screen>();
	private ViewTreeObserver mViewTreeObserver;

	private VideoList mVideoList;

	private ArrayList<String> urlimgList = new ArrayList<String>();
	private ArrayList<String> urladList = new ArrayList<String>();
	private ArrayList<VideoInfo> mVideoInfoList;
	
	private SensorManager sensorManager;  
	private Sensor mSensor;

	/**
	 * Created in initVideo; RunnableShareVideo connects with it and copies it into the FFmpeg
	 * object.
	 */
	private int p2p_handle;
	/**
	 * Surface height saved on the switch to landscape and reused in portrait; it is still zero if
	 * portrait arrives before any landscape change.
	 */
	private int oldHeight;

	/**
	 * Number of thumbnail records; when count reaches it, the thumbnail callback is removed.
	 */
	private int amount;
	private Context mContext;
	private int count = 0;
	private ArrayList<ThumbnailRecord> thumbnailRecords = new ArrayList<ThumbnailRecord>();
	/**
	 * For a non-null bitmap, finds each unfinished record with the same device and channel, marks
	 * it and writes the file. Example: with three entries amount is 3, so the third saved bitmap
	 * brings count to 3 and unregisters the callback. Two records with the same pair are both
	 * handled in one call, adding two to count.
	 */
	VideoControl.ThumbnailListener ChannelThumbnailListener = new VideoControl.ThumbnailListener(){
		@Override
		public void onThumbnailListener(Bitmap bitmap,String deviceId,int channel) {
			
			if(bitmap != null){
			for (int i = 0; i < thumbnailRecords.size(); i++) {
				if(thumbnailRecords.get(i).deviceId.equals(deviceId) && thumbnailRecords.get(i).channel == channel && thumbnailRecords.get(i).boolIsDo == false){
					
					thumbnailRecords.get(i).boolIsDo = true;
					Log.d("Thumbnai", "截了一个"+deviceId);
					checkThumbnail(bitmap, deviceId, channel);
					Log.d("Thumbnai", "截图结束"+deviceId);
					count++;
					if(count == amount){
						mVideoControl.removeThumbnailCallback();
					}
				}
			}
			
		}else{
			Log.d("Thumbnai", "bitmap is null");
		}
	}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Starts locked to portrait; the sensor listener later requests other orientations.
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		mContext = this;
		// Create global configuration and initialize ImageLoader with this
		// configuration
		ImageLoader.getInstance().init(getImageConfiguration(this));

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(MResource
				.getIdByName(ShareEseeNetActivity.this, "layout",
						"activity_sharevideo"));	
		
		sensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
        mSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        
		// initVideo reads mVideoInfoList.get(0), so the payload must be parsed first. A
		// JSONException is only printed, and setup continues with whatever was parsed before it.
		mEseeLive.init();
		try {
			getVideoInfo();
		} catch (JSONException e) {
			if (DEBUG) {
				e.printStackTrace();
			}
		}

		mVideoPanel = (FrameLayout) findViewById(MResource.getIdByName(
				ShareEseeNetActivity.this, "id", "video_panel"));
		mViewTreeObserver = mVideoPanel.getViewTreeObserver();
		// Returning true lets each draw go ahead; setup waits for this point so the panel exists
		// in the view tree.
		mViewTreeObserver
				.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						// 视频加载 thread.通知
						if (boolFirstInitVideo == false) {
							// Set before initVideo so a nested pre-draw cannot start setup twice.
							boolFirstInitVideo = true;
							initVideo();
							
							// Unregistered in onDestroy.
							sensorManager.registerListener(sensorListener , mSensor ,
									SensorManager.SENSOR_DELAY_NORMAL);
							
							/**
							 * 启动一个线程，让ViewPager指针一段是时间后向右偏移一位
							 */
							ThreadPoolService.instance().submit(new Runnable() {

								@Override
								public void run() {
									int j = 0;
									// Runs on a pool thread until onDestroy, waking every 3000 ms
									// and cycling the page index 0, 1, 2, 0... The page change is
									// sent through rHandler because views may only be touched on
									// the UI thread.
									while (boolIsAlive) {
										try {
											Thread.sleep(3000);
										} catch (InterruptedException e) {
											if (DEBUG) {
												e.printStackTrace();
											}
										}
										Message msg = new Message();
										msg.arg1 = j;
										msg.obj = mAdViewPager;
										rHandler.sendMessage(msg);

										j++;
										if (j == 3) {
											j = 0;
										}
									}

								}
							});
						}

						return true;
					}
				});
		// Assigned after the listener is added, but the listener only runs at draw time, so the
		// loop finds the field set.
		mAdViewPager = (ViewPager) findViewById(MResource.getIdByName(
				ShareEseeNetActivity.this, "id", "juan_ad"));
		mAdViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int arg0) {
				// Stored for onClick.
				position = arg0;

			}
		});
		// Created here but added to the panel only in initVideo, at the first pre-draw.
		mVideoSurfaceView = new VideoSurfaceView(this);
		
		// Ad setup reads urlimgList, which getVideoInfo filled above.
		initAdViewPager();
	}
	
	
	/**
	 * Adds the surface to the panel and builds screen 0 for the first share entry at stream 0. The
	 * connection is handed to the pool so it stays off the UI thread, and thumbnail records are
	 * prepared only when DEBUG is set.
	 */
	private void initVideo(){
		mVideoPanel.addView(mVideoSurfaceView);
		p2p_handle = mEseeLive.createp2phandle();
		if (DEBUG) {
			Log.d("success", "success:" + p2p_handle);
		}

		Screen s = new Screen();
		s.setmP2pHandler(p2p_handle);
		s.setmVideoSurfaceView(mVideoSurfaceView);
		// 默认加载第一个
		s.setmDeviceId(mVideoInfoList.get(0).mDeviceId);
		s.setmChannel(mVideoInfoList.get(0).mChannel);
		s.setmStream(0);
		mScreenList.add(s);

		RunnableShareVideo v = new RunnableShareVideo();
		ThreadPoolService.instance().submit(v);
		if(DEBUG){
			//调起截图线程
			initThumbnailData();
		}
	}

	/**
	 * Inflates three image views showing drawables ad_0 to ad_2 into mViewList. The pager is then
	 * given a MyPageAdapter over the ad image URLs, with this activity, which implements
	 * View.OnClickListener, passed in as well.
	 */
	private void initAdViewPager() {
		LayoutInflater mLayoutInflater = getLayoutInflater();
		ImageView item_1 = (ImageView) mLayoutInflater.inflate(
				MResource.getIdByName(ShareEseeNetActivity.this, "layout",
						"share_ad_image"), null);
		ImageView item_2 = (ImageView) mLayoutInflater.inflate(
				MResource.getIdByName(ShareEseeNetActivity.this, "layout",
						"share_ad_image"), null);
		ImageView item_3 = (ImageView) mLayoutInflater.inflate(
				MResource.getIdByName(ShareEseeNetActivity.this, "layout",
						"share_ad_image"), null);

		item_1.setImageResource(MResource.getIdByName(this, "drawable", "ad_0"));
		item_2.setImageResource(MResource.getIdByName(this, "drawable", "ad_1"));
		item_3.setImageResource(MResource.getIdByName(this, "drawable", "ad_2"));

		mViewList.add(item_1);
		mViewList.add(item_2);
		mViewList.add(item_3);

		mMyAdapter = new MyPageAdapter(this,urlimgList,this);
		mAdViewPager.setAdapter(mMyAdapter);

	}

	/**
	 * Connects p2p_handle to the first entry's device with its verify string. A result of 0 counts
	 * as success: an FFmpeg bound to the screen's channel and handle, at stream 0, is attached to
	 * screen 0, and VideoControl gets the list before start(0). Any other result marks the surface
	 * as not connected.
	 */
	class RunnableShareVideo implements Runnable {

		@Override
		public void run() {
			if (DEBUG) {
				Log.d("success", "success:" + mVideoInfoList.get(0).mDeviceId);
			}
			int success = mEseeLive.connectDecice2(p2p_handle,
					mVideoInfoList.get(0).mDeviceId,
					mVideoInfoList.get(0).verify);
			if (DEBUG) {
				Log.d("success", "success:" + success);
			}
			if (success != 0) {
				mScreenList.get(0).getmVideoSurfaceView().setboolisconnect(false);
			} else {
				FFmpeg f = new FFmpeg();
				f.mChannel = mScreenList.get(0).getmChannel();
				f.p2pHandle = p2p_handle;
				// 0高清 1标清 2流畅
				f.mStreamId = 0;
				mScreenList.get(0).setmFFmpeg(f);
				mVideoControl.setScreenList(mScreenList);
				mVideoControl.start(0);
			}
		}

	}

	/**
	 * Landscape sets fullscreen, hides the ad pager, title, top bar and divider, and makes the
	 * surface fill its parent; portrait undoes each of these and gives the surface oldHeight.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// 当前为横屏
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			mAdViewPager.setVisibility(View.GONE);

			findViewById(
					MResource.getIdByName(ShareEseeNetActivity.this, "id",
							"eseenet_title")).setVisibility(View.GONE);
			findViewById(
					MResource
							.getIdByName(ShareEseeNetActivity.this, "id", "video_top"))
					.setVisibility(View.GONE);
			findViewById(MResource.getIdByName(
					ShareEseeNetActivity.this, "id", "div_view")).setVisibility(
					View.GONE);
			
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT));
			// Read before the new params are applied, so it holds the portrait height.
			oldHeight = mVideoSurfaceView.getHeight();
			mVideoSurfaceView.setLayoutParams(params);
		}
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			// 当前为竖屏
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			mAdViewPager.setVisibility(View.VISIBLE);

			findViewById(
					MResource.getIdByName(ShareEseeNetActivity.this, "id",
							"eseenet_title")).setVisibility(View.VISIBLE);
			findViewById(
					MResource
							.getIdByName(ShareEseeNetActivity.this, "id", "video_top"))
					.setVisibility(View.VISIBLE);
			findViewById(MResource.getIdByName(
					ShareEseeNetActivity.this, "id", "div_view")).setVisibility(
					View.VISIBLE);

			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
							oldHeight));
			mVideoSurfaceView.setLayoutParams(params);
		}
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onStop() {

		// Suspending runs on a pool thread, off the UI thread.
		ThreadPoolService.instance().submit(new Runnable() {

			@Override
			public void run() {
				mVideoControl.suspend();
			}

		});

		super.onStop();
	}

	@Override
	protected void onDestroy() {

		// Stopping runs on a pool thread. The listener is unregistered here to match its
		// registration in onPreDraw; the ad loop and the thumbnail callback end here too.
		boolIsAlive = false;
		mVideoControl.removeThumbnailCallback();
		ThreadPoolService.instance().submit(new Runnable() {

			@Override
			public void run() {
				mVideoControl.stop();
			}

		});
		sensorManager.unregisterListener(sensorListener);
		super.onDestroy();
	}

	/**
	 * Reads the intent bundle "videoList", whose "videoList" string is a JSON array: index 0 the
	 * device list, 1 web URL, 2 title, 3 access token, 4 share id, 5 ad object with "count" and
	 * "list". Each device object supplies devid, user, pwd, channel and verify.
	 */
	@SuppressWarnings("unchecked")
	private void getVideoInfo() throws JSONException {
		Intent intent = getIntent();
		if (DEBUG) {
			Log.d("intent", "获取intent");
		}
		Bundle bundle = intent.getBundleExtra("videoList");
		if (DEBUG) {
			Log.d("bundle", "获取bundle");
		}
		String json = bundle.getString("videoList");

		JSONArray jsonArray = new JSONArray(json);
		mVideoList = new VideoList();
		mVideoInfoList = new ArrayList<VideoInfo>();
		JSONArray list = jsonArray.getJSONArray(0);
		int ScreenCount = list.length();
		if (DEBUG) {
			Log.d("EseeNet", "ScreenCount:" + ScreenCount);
		}
		// Rounds the entry count up to a grid size of 1, 4, 6, 8, 9, 13 or 16. Example: 5 entries
		// give 6, 10 give 13. Zero or more than 16 leaves ScreenCount unset.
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
		if (DEBUG) {
			Log.d("ScreenCount", "ScreenCount" + mVideoList.ScreenCount);
		}
		String webUrl = jsonArray.getString(1);
		mVideoList.mWebUrl = webUrl;
		mVideoList.title = jsonArray.getString(2);
		mVideoList.access_token = jsonArray.getString(3);
        mVideoList.shareId = jsonArray.getString(4);
            
		// Iterates the raw entry count, not the rounded grid size, so every listed entry is
		// parsed.
		for (int i = 0; i < ScreenCount; i++) {
			VideoInfo info = new VideoInfo();
			JSONObject o = list.getJSONObject(i);
			info.mDeviceId = o.getString("devid");
			if (DEBUG) {
				Log.d("devid", info.mDeviceId);
			}
			info.mUser = o.getString("user");
			if (DEBUG) {
				Log.d("user", info.mUser);
			}
			info.mPassword = o.getString("pwd");
			info.mChannel = o.getInt("channel");
			if (DEBUG) {
				Log.d("channel", "" + info.mChannel);
			}
			info.verify = o.getString("verify");
			mVideoInfoList.add(info);
		}

		JSONObject jsonad = jsonArray.getJSONObject(5);
		JSONArray adarray = jsonad.getJSONArray("list");
		// Ads are read only when count is non-zero; image and link URLs are appended in pairs, so
		// one index refers to one ad.
		if (jsonad.getInt("count") != 0) {
			for (int j = 0; j < adarray.length(); j++) {
				JSONObject b = adarray.getJSONObject(j);
				urlimgList.add(b.getString("adv_img"));
				urladList.add(b.getString("adv_url"));
			}

		}

		mVideoList.mVideoInfoList = mVideoInfoList;
	}
	
	/**
	 * Scales the bitmap to thumbnail width, compresses it and writes it to the app's external
	 * files directory as deviceId_N.png. An existing file is deleted and recreated first, so both
	 * branches end up writing a fresh file.
	 */
	private void checkThumbnail(Bitmap bitmap,String deviceId,int channel){
		Bitmap combitmap = ImageCutUtil.compressImage(ImageCutUtil.scaleToThumbWidth(bitmap));
		
		File file = null;
		this.getPackageName();
		String path = this.getApplicationContext().getExternalFilesDir(null).getPath()+"/";
		// File names use a one-based channel: channel 0 of device X gives X_1.png.
		int i = channel+1;
		Log.d("Thumbnai", path+deviceId+"_"+i+".png");
		file = new File(path+deviceId+"_"+i+".png");
		Log.d("Thumbnai", path+deviceId+"_"+i+".png");
		// 判断是不是已经存在
		if (file.exists()) {
			// 如果存在，则删除
			file.delete();
			try {
				// 创建新的空的文件
				file.createNewFile();
				// 创建一个输出流
				FileOutputStream out = new FileOutputStream(file);
				Log.d("Thumbnai", path+deviceId+"_"+i+".png");
				// 将Bitmap对象转换为本地文件，存在一个输出流中
				PrintScreenUtil.BitmapToFile(out, combitmap);
				Log.d("Thumbnai", path+deviceId+"_"+i+".png");
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			try {
				file.createNewFile();
				FileOutputStream out = new FileOutputStream(file);
				Log.d("Thumbnai", path+deviceId+"_"+i+".png");
				PrintScreenUtil.BitmapToFile(out, combitmap);
				Log.d("Thumbnai", path+deviceId+"_"+i+".png");
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	}
	
	/**
	 * Makes one record per parsed entry, sets amount to the entry count and registers the
	 * listener, which then saves the first bitmap reported for each pair.
	 */
	private void initThumbnailData(){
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
	 * Accelerometer values are in m/s². An x reading beyond plus or minus 5 while in portrait
	 * requests sensor landscape; a y reading above 5 while in landscape requests sensor portrait.
	 * Example: a phone on its side reads x near 9.8 and turns landscape; held upright it reads y
	 * near 9.8 and turns back.
	 */
	SensorEventListener sensorListener = new SensorEventListener(){
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		@Override
		public void onSensorChanged(SensorEvent event) {
			Log.d("Sensor","x:"+event.values[0]+" y:"+event.values[1]+" z:"+event.values[2]);
			if((event.values[0] > 5 || event.values[0] < -5)
					&& mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
				setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			}
			
			if(event.values[1] > 5){
				
				if(mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
					setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
				}
			}
		}
		
	};
	
	
	/**
	 * Builds the image loader setup: an LRU memory cache of 10 MB, memoryCacheSize of 20 MB, an
	 * unlimited disk cache in the app cache directory, and hash-code file names.
	 */
	public static ImageLoaderConfiguration getImageConfiguration(
			Context context) {
		File cacheDir = StorageUtils.getCacheDirectory(context);
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.memoryCache(new LruMemoryCache(10 * 1024 * 1024))
				.memoryCacheSize(20 * 1024 * 1024)
				.discCache(new UnlimitedDiscCache(cacheDir))
				.discCacheFileNameGenerator(new HashCodeFileNameGenerator())
				.build();
		return config;
	}
	
	/**
	 * Opens the link of the ad on the current page with ACTION_VIEW, and does nothing when there
	 * are no ads. position must be below urladList's size.
	 */
	@Override
	public void onClick(View v) {
		Log.d("Click","点击了么");
		if(urladList.size() !=0){
			String url = urladList.get(position);
			Uri uri = Uri.parse(url);
		    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		    startActivity(intent);
		}
	}
}
