/*
 * Shows a live video view described by a JSON array passed in the intent, plays its audio, pages
 * through ad slides and turns the screen by accelerometer. onCreate parses the "DemoCentre" extra,
 * gives element 0 to the video container as its list, and fills parallel image and link lists from
 * an optional sixth element. Pool-thread tasks run beside the UI: an ad paging loop and a delayed
 * sensor registration, both gated by isAlive, and an audio loop gated by isAudio. onDestroy clears
 * both flags.
 */
package com.nordatra.eseenet.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.nordatra.eseenet.ui.MyPageAdapter;
import com.nordatra.eseenet.util.ThreadPoolService;
import com.nordatra.eseeplugin.utils.MResource;
import com.nordatra.video.EseeVideoContainer;
import com.nordatra.video.VideoAudioTrack;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DemoCentreActivity extends Activity implements View.OnClickListener {
	private static final boolean DEBUG = true;

	private Context mContext;
	private VideoAudioTrack mVideoAudio;
	private EseeVideoContainer mVideoContainer;
	private AtomicBoolean isAudio;
	// Cleared in onDestroy; ends the ad paging loop and keeps the sensor from being registered late.
	private AtomicBoolean isAlive = new AtomicBoolean(true);
	private ViewPager mAdViewPager;
	private int position; // 显示幻灯片当前的位置
	private SensorManager sensorManager;
	/**
	 * Filled in step by getBundleInfo, so index j of the image list and index j of the link list
	 * describe the same ad; onClick pairs them through position.
	 */
	private ArrayList<String> urlimgList = new ArrayList<String>();
	private ArrayList<String> urladList = new ArrayList<String>();
	private ArrayList<View> mViewList = new ArrayList<View>();
	private MyPageAdapter mMyAdapter;
	private Sensor mSensor;
	private JSONArray json;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 保持屏幕常亮
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		isAudio = new AtomicBoolean();
		// 8000 Hz, mono and 16-bit PCM set the track format that the buffers from P_GetAudioBuffer
		// are played with.
		mVideoAudio = new VideoAudioTrack(8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
		mContext = this;
		try {
			json = getBundleInfo();
		} catch (JSONException e) {
			// The JSONException is rethrown as an Error, not an Exception, so it escapes onCreate
			// and stops the activity start instead of leaving json null.
			throw new IllegalAccessError("json解析失败了");
		}

		int layoutId = MResource.getIdByName(mContext, "layout", "activity_shareopengl");
		setContentView(layoutId);
		// The image loader is a process-wide singleton, set up here before the ad pager gets its
		// adapter.
		ImageLoader.getInstance().init(getImageConfiguration(this));

		mVideoContainer = (EseeVideoContainer) findViewById(MResource.getIdByName(mContext, "id", "VideoContainer"));
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE); // 跟踪传感器的状态，传感器设定
		mSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);// 加速度传感器
		try {
			mVideoContainer.mVideoList = json.getJSONArray(0);
		} catch (JSONException e) {
			throw new IllegalAccessError("第一个不是jsonArray");
		}

		mAdViewPager = (ViewPager) findViewById(MResource.getIdByName(this, "id", "juan_ad"));
		mAdViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageSelected(int arg0) {
				position = arg0;
			}
		});
		initAdViewPager();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}

		// The flag is set before playAudio because its loop checks it on entry; with it false the
		// task would stop and release the track at once.
		isAudio.set(true);

		mVideoAudio.init();

		playAudio();
	}

	/*
	 * 在主线程中切换广告页面
	 */
	private static Handler rHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Each message carries the pager in obj and the page index in arg1. The no-argument
			// Handler binds to the looper of the thread that loads this class, so setCurrentItem
			// runs there, not on the posting pool thread.
			ViewPager v = (ViewPager) msg.obj;
			v.setCurrentItem(msg.arg1);
			super.handleMessage(msg);
		}
	};

	/**
	 * 广告自动切换
	 */
	private void initAdViewPager() {

		LayoutInflater mLayoutInflater = getLayoutInflater();
		ImageView item_1 = (ImageView) mLayoutInflater.inflate(MResource.getIdByName(this, "layout", "share_ad_image"), null);
		ImageView item_2 = (ImageView) mLayoutInflater.inflate(MResource.getIdByName(this, "layout", "share_ad_image"), null);
		ImageView item_3 = (ImageView) mLayoutInflater.inflate(MResource.getIdByName(this, "layout", "share_ad_image"), null);
		item_1.setImageResource(MResource.getIdByName(this, "drawable", "ad_0"));
		item_2.setImageResource(MResource.getIdByName(this, "drawable", "ad_1"));
		item_3.setImageResource(MResource.getIdByName(this, "drawable", "ad_2"));
		mViewList.add(item_1);
		mViewList.add(item_2);
		mViewList.add(item_3);
		mMyAdapter = new MyPageAdapter(this, urlimgList, this);
		mAdViewPager.setAdapter(mMyAdapter);
		// The loop sleeps before each post, so the first switch to page 0 comes 3 s after start;
		// an interrupt is only logged and does not end it.
		ThreadPoolService.instance().submit(new Runnable() {
			@Override
			public void run() {
				int i = 0;
				while (isAlive.get()) {
					try {
						Thread.sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					Message msg = new Message();
					msg.arg1 = i;
					msg.obj = mAdViewPager;
					rHandler.sendMessage(msg);
					// The index wraps after 2, giving 0, 1, 2, 0, one step every 3 s until onDestroy.
					if (++i == 3)
						i = 0;
				}
			}

		});

	}

	/**
	 * Precondition: the intent carries a string extra "DemoCentre" holding a JSON array. Ads are
	 * read only when the array has exactly six elements; element 5 must then have "count" and
	 * "list".
	 */
	private JSONArray getBundleInfo() throws JSONException {
		Intent intent = getIntent();
		String json = intent.getExtras().getString("DemoCentre");
		Log.d("DemoCentre", "json:" + json);
		JSONArray jarray = new JSONArray(json);
		if (jarray.length() == 6) {
			JSONObject jsonad = jarray.getJSONObject(5);
			JSONArray adarray = jsonad.getJSONArray("list");
			// Example: count 2 with two list entries appends two image URLs and two links; count 0
			// leaves both lists empty even if "list" has entries.
			if (jsonad.getInt("count") != 0) {
				for (int j = 0; j < adarray.length(); j++) {
					JSONObject ad = adarray.getJSONObject(j);
					urlimgList.add(ad.getString("adv_img"));
					urladList.add(ad.getString("adv_url"));
				}
			}
		}
		return jarray;
	}

	/**
	 * 设置图片加载器
	 */
	public static ImageLoaderConfiguration getImageConfiguration(Context context) {
		File cacheDir = StorageUtils.getCacheDirectory(context); // 获得缓存文件夹
		// The LRU memory cache is bounded at 10 * 1024 * 1024 = 10485760 bytes, with
		// memoryCacheSize also set to 20 MiB; the disc cache in the app cache directory has no
		// size limit and names files by URI hash code.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.memoryCache(new LruMemoryCache(10 * 1024 * 1024)).memoryCacheSize(20 * 1024 * 1024)
				.discCache(new UnlimitedDiscCache(cacheDir)).discCacheFileNameGenerator(new HashCodeFileNameGenerator())// 将保存的时候的URI名称用HashCode
				.build();
		return config;
	}

	@Override
	public void onClick(View arg0) {
		Log.d("Click", "点击了么");
		// With no links parsed a click does nothing; otherwise the link at the current page index
		// opens in whatever app handles ACTION_VIEW for it.
		if (urladList.size() != 0) {
			String url = urladList.get(position);
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}

	}

	/**
	 * 在onStart方法中注册方法
	 */
	@Override
	protected void onStart() {
		ThreadPoolService.instance().submit(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Registers the listener from a pool thread after a 2 s delay, so orientation
				// follows the sensor only after that wait; not once the activity is destroyed.
				if (isAlive.get())
					sensorManager.registerListener(sensorListener, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
			}
		});

		super.onStart();
	}

	/**
	 * 在onDestroy方法中销毁方法
	 */
	@Override
	protected void onDestroy() {
		// isAlive is cleared first so a registration still sleeping skips registering, and the
		// paging loop exits after its next wake-up.
		isAlive.set(false);
		sensorManager.unregisterListener(sensorListener); // 销毁监听器
		// Clearing isAudio ends the audio loop after its current pass, which then stops and
		// releases the track.
		isAudio.set(false);
		mVideoContainer.mRenderer.DisconnectAllVideo();
		super.onDestroy();

	}

	/**
	 * Readings are in m/s², where gravity gives about 9.8 along the axis pointing down, so 5 marks
	 * a clear tilt onto that axis.
	 */
	SensorEventListener sensorListener = new SensorEventListener() {
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		@Override
		public void onSensorChanged(SensorEvent event) {
			// An x reading beyond ±5 while in portrait requests landscape.
			if ((event.values[0] > 5 || event.values[0] < -5)
					&& mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			}
			// A y reading above 5, seen when the device stands upright, while in landscape
			// requests portrait; y below -5 does nothing.
			if (event.values[1] > 5
					&& mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			}
		}

	};

	/**
	 * 通过配置文件 横屏竖屏分别显示内容
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Landscape sets the window fullscreen and hides the ad pager and three surrounding views,
		// leaving the video; the portrait branch undoes each step.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			mAdViewPager.setVisibility(View.GONE);
			findViewById(MResource.getIdByName(mContext, "id", "eseenet_title")).setVisibility(View.GONE);
			findViewById(MResource.getIdByName(mContext, "id", "video_top")).setVisibility(View.GONE);
			findViewById(MResource.getIdByName(mContext, "id", "div_view")).setVisibility(View.GONE);

		}
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			mAdViewPager.setVisibility(View.VISIBLE);
			findViewById(MResource.getIdByName(mContext, "id", "eseenet_title")).setVisibility(View.VISIBLE);
			findViewById(MResource.getIdByName(mContext, "id", "video_top")).setVisibility(View.VISIBLE);
			findViewById(MResource.getIdByName(mContext, "id", "div_view")).setVisibility(View.VISIBLE);

		}
		super.onConfigurationChanged(newConfig);
	}

	public void finishClick(View view) {

		finish();
	}

	/**
	 * Turning sound on re-initialises the track and starts a new audio task, since the previous
	 * task released its track on exit; turning it off only clears the flag and lets the running
	 * task finish.
	 */
	public void playAudioClick(View view) {
		if (!isAudio.get()) {
			isAudio.set(true);
			mVideoAudio.init();
			playAudio();
			view.setBackgroundResource(MResource.getIdByName(mContext, "drawable", "audio_open"));

		} else {
			isAudio.set(false);
			view.setBackgroundResource(MResource.getIdByName(mContext, "drawable", "audio_close"));

		}
	}

	public void playAudio() {
		ThreadPoolService.instance().submit(new Runnable() {
			@Override
			public void run() {
				// The track starts before the loop; each buffer from the connector is written
				// whole, from offset 0 to its length.
				mVideoAudio.play();
				while (isAudio.get()) {
					byte[] audio = null;
					if (mVideoContainer.mRenderer.mConnector != null)
						audio = mVideoContainer.mRenderer.mConnector.P_GetAudioBuffer(mVideoContainer.getVideoHandler());
					// With no connector yet or no buffer ready, the loop sleeps 10 ms instead of
					// spinning, then polls again.
					if (audio != null)
						mVideoAudio.playAudioTrack(audio, 0, audio.length);
					else
						try {
							Thread.sleep(10);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
				}
				mVideoAudio.stop();
				mVideoAudio.release();
			}
		});
	}

}
