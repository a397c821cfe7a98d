/*
 * Plays back recorded video from a remote device over a peer-to-peer connection and ties it to a
 * scrollable time bar. The first pre-draw of the video surface creates a connection handle and
 * connects. A successful login starts a record search for the current day range. The search result
 * fills the record list and popup, redraws the time bar, and starts playback of the first range.
 * Decoded frames go through FFmpeg into the surface, and each frame queues a time-bar update for
 * playHandler. Playback and search state is shared across the callbacks: mPlaybackP2pHandler,
 * isStart, isSearching, list and recordCount.
 */
package com.nordatra.eseenet.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.media.AudioFormat;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.valrilia.sdk.FFmpeg;
import com.nordatra.eseenet.ui.FileInfo;
import com.nordatra.eseenet.ui.RollPopuWindows;
import com.nordatra.eseenet.ui.TimeBar;
import com.nordatra.eseenet.video.PlayBackControl;
import com.nordatra.eseenet.video.VideoSurfaceView;
import com.nordatra.eseeplugin.utils.MResource;
import com.nordatra.video.VideoAudioTrack;
import com.nordatra.video.videoconnect;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Acts as its own click, channel-popup, search, login and frame listener, so every callback below
 * runs against the same fields.
 */
public class PlaybackActivity extends Activity implements View.OnClickListener,
		RollPopuWindows.MyRollPopuListListener, PlayBackControl.searchRecordListener,
		PlayBackControl.loginRecordListener, videoconnect.RecvRecFrameListener {

	private static final boolean DEBUG = true;

	// 8小时的秒数
	private static final long TIME_OFF_SET = 8 * 60 * 60;

	private static final long HOUR = 8;
	private static final long MINUTES_PER_HOUR = 60;
	private static final long SECONDS_PER_MINUTE = 60;

	private TimeBar mTimeBar;
	private FrameLayout mVideoPanel;
	private VideoSurfaceView mVideoSurfaceView;

	private Context mContext;
	private RollPopuWindows mRollPopuWindows;
	private RollPopuWindows mRecordRollPopuWindows;
	private TextView mPlayBackTime;
	private TextView mChannel;
	private TextView mRecordLog;
	private ImageButton mButtonLeft;
	private ImageButton mButtonRight;
	private ImageButton mButtonBf;
	private View mCapture;
	private View mRecord;

	private int mSearchHandler;
	/**
	 * 0 means startPlayback failed or a search found nothing to play. A nonzero value is the
	 * handle passed to stop, pause and resume.
	 */
	private int mPlaybackP2pHandler;
	/**
	 * The connection handle. It is created in connectPlayback and then replaced by the handle
	 * reported to onLogin. It is used for searching, for starting playback and for closeConnect.
	 */
	private int p2pHandler;
	private String deviceId;
	private String verify = "";

	private int channelCount = 1;
	/**
	 * Channel array taken from the extras. Only element 0 is rewritten, with the 0-based position
	 * picked in the channel popup.
	 */
	private char channel[];
	private String user;
	private String pwd;
	private int port = 1;

	/**
	 * Today's date as year, 1-based month and day, used only to seed the date picker.
	 */
	private int sday;
	private int smonth;
	private int syear;
	/**
	 * Search range start. It comes from the extras at first and is later set by the date picker to
	 * local midnight in milliseconds. endTime follows the same rule with 23:59:59.
	 */
	private long startTime;
	private long endTime;
	private DatePickerDialog datep;
	private PlayBackControl plControl;
	private boolean isStart = false;
	private FFmpeg ffmpeg;
	/**
	 * Records from the last search: each map holds "startTime" and "endTime" as decimal strings.
	 * It is null until the first search result arrives.
	 */
	private List<Map<String, String>> list;
	private ArrayList<String> mItemString = new ArrayList<String>();
	private ArrayList<String> mRecordString = new ArrayList<String>();
	/**
	 * Bounds of the current record in device seconds, which carry the TIME_OFF_SET shift. They are
	 * read by the time-bar drag check.
	 */
	private long mPlayEndTime;
	private long mPlayBeginTime;
	private long mCurPlaybackTime;

	private int videoType;

	/**
	 * Makes the connect in the pre-draw listener run only once, because that listener stays
	 * registered and fires before every draw.
	 */
	private boolean boolFirstInitVideo = false;
	private final videoconnect mConnect = new videoconnect();
	/**
	 * Index into list of the record now selected. The left and right buttons stop at 0 and at
	 * list.size() - 1.
	 */
	private int recordCount = 0;
	private boolean isLogin = false;
	private boolean isSearchSuccess = false;
	/**
	 * Set when a search is sent and cleared in onSearchRecordListener. While it is set, a new date
	 * or channel pick only shows a wait toast.
	 */
	private boolean isSearching = false;
	private boolean firstNewData = true;
	private Message msgtime;
	private  VideoAudioTrack mVideoAudio;

	private ViewTreeObserver mViewTreeObserver;

	/** handle - msg id */
	private static final int UPDATE_TIMEBAR_WITH_REAL_TIME = 0;
	/**
	 * The search handler also sends a message with what = 1, carrying a start time in milliseconds
	 * as a String.
	 */
	private static final int REFRESH_FILE_INFO_LIST = 2;

	/**
	 * Handles taps in the record-log popup; position indexes list, because recordToString builds
	 * one label per entry.
	 */
	RollPopuWindows.MyRollPopuListListener videoRecordListListener = new RollPopuWindows.MyRollPopuListListener() {

		@Override
		public void onRollPopuListListener(String msg, int position) {

			// Stops the current stream, running or paused, then tries up to three times to start the
			// chosen record, which becomes the current one. A 0 handle counts as a failed try.
			mRecordRollPopuWindows.dismiss();
			if (mPlaybackP2pHandler != 0) {
				ffmpeg.stop();
				mVideoSurfaceView.stop();
				plControl.stopPlayback(mPlaybackP2pHandler);
			}
			// Long.valueOf throws NumberFormatException if a stored time is not a decimal string.
			long start = Long.valueOf(list.get(position).get("startTime"));
			long end = Long.valueOf(list.get(position).get("endTime"));
			// Keeping recordCount in step lets the left and right buttons move on from the record
			// picked here.
			recordCount = position;
			mPlayBeginTime = start;
			mPlayEndTime = end;
			for (int i = 0; i < 3; i++) {
				mPlaybackP2pHandler = plControl
						.startPlayback(p2pHandler, channel, start, end, 15);
				if (mPlaybackP2pHandler != 0) {
					break;
				}

			}
			isStart = mPlaybackP2pHandler != 0;
		}
	};

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Audio output is set up at 8000 Hz, mono, 16-bit PCM before anything connects.
		mVideoAudio =new VideoAudioTrack(8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
		mVideoAudio.init();
		/// stay active
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Must run before channelIntToString, which reads channelCount, and before the pre-draw
		// connect, which reads deviceId, user, pwd, verify and port.
		getBundleInfo();
		mContext = this;
		// Listeners are attached before any connect or search is sent, so the first login and
		// search results reach this activity.
		mConnect.setRecvRecFrameListener(this);
		plControl = new PlayBackControl(this, mConnect);
		plControl.setOnSearchRecordListener(this);
		plControl.setOnLoginListener(this);
		setContentView(MResource.getIdByName(this, "layout",
				"activity_playback"));
		mPlayBackTime = (TextView) findViewById(MResource.getIdByName(this,
				"id", "select_time"));
		mPlayBackTime.setOnClickListener(this);
		mChannel = (TextView) findViewById(MResource.getIdByName(this, "id",
				"channel"));
		mChannel.setOnClickListener(this);

		mButtonLeft = (ImageButton) findViewById(MResource.getIdByName(this,
				"id", "hf_left"));
		mButtonLeft.setOnClickListener(this);

		mButtonRight = (ImageButton) findViewById(MResource.getIdByName(this,
				"id", "hf_right"));
		mButtonRight.setOnClickListener(this);

		mButtonBf = (ImageButton) findViewById(MResource.getIdByName(this, "id",
				"hf_bf"));
		mButtonBf.setOnClickListener(this);

		mCapture = findViewById(MResource
				.getIdByName(this, "id", "capture"));
		mCapture.setOnClickListener(this);

		mRecord = findViewById(MResource
				.getIdByName(this, "id", "record"));
		mRecord.setOnClickListener(this);

		mTimeBar = (TimeBar) findViewById(MResource.getIdByName(this, "id",
				"tb_time"));
		mVideoPanel = (FrameLayout) findViewById(MResource.getIdByName(this,
				"id", "pl_panel"));
		mRecordLog = (TextView) findViewById(MResource.getIdByName(mContext,
				"id", "record_notes"));
		mRecordLog.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The record popup opens 150 px left of the log label.
				mRecordRollPopuWindows.showAsDropDown(mRecordLog, -150, 0);
			}
		});

		/** 通道选择 */
		mRecordRollPopuWindows = new RollPopuWindows(this, 200, 300);
		mRollPopuWindows = new RollPopuWindows(this, 200, 300);
		// Both popups share one background drawable and close on outside touches.
		Drawable d = getResources().getDrawable(
				MResource.getIdByName(this, "drawable", "hf_bg"));
		mRollPopuWindows.setBackgroundDrawable(d);
		mRecordRollPopuWindows.setBackgroundDrawable(d);
		mRollPopuWindows.setOutsideTouchable(true);
		mRecordRollPopuWindows.setOutsideTouchable(true);
		// Channel picks go to this activity's onRollPopuListListener, and record picks go to
		// videoRecordListListener.
		mRollPopuWindows.setOnRollPopuListItemListener(this);
		mRecordRollPopuWindows.setOnRollPopuListItemListener(videoRecordListListener);

		/** mVideoSurfaceView初始化操作 */
		mVideoSurfaceView = new VideoSurfaceView(this);

		// Connecting waits until the surface is about to draw for the first time, so the view
		// exists before frames can arrive.
		mViewTreeObserver = mVideoSurfaceView.getViewTreeObserver();
		mViewTreeObserver
				.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {

						if (!boolFirstInitVideo) {
							boolFirstInitVideo = true;
							connectPlayback(deviceId, user, pwd, verify, port);
						}

						return true;
					}

				});
		mVideoPanel.addView(mVideoSurfaceView);
		ffmpeg = new FFmpeg();
		// FFmpeg decodes into the surface's frame object, so the decoder must be bound to it
		// before any frame is fed.
		ffmpeg.setFrame(mVideoSurfaceView.getFrame());

		// Starts the bar at the startTime from the extras. A 0 value leaves the bar unchanged.
		initTimeBar();
		channelIntToString();
		Date date = new Date(System.currentTimeMillis());
		// Today is formatted as year:month:day and split on ':'. The month is 1-based here, so
		// smonth - 1 is passed because DatePickerDialog months are 0-based.
		SimpleDateFormat nowTimeFormat = new SimpleDateFormat("yyyy:MM:dd");
		String[] s = nowTimeFormat.format(date).split(":");
		syear = Integer.parseInt(s[0]);
		smonth = Integer.parseInt(s[1]);
		sday = Integer.parseInt(s[2]);
		Log.d("SelectButton", "select:2");
		datep = new DatePickerDialog(this, plDateListener, syear, smonth - 1,
				sday);

		datep.setMessage("");
		datep.setTitle("");

		String ok = getString(MResource.getIdByName(mContext, "string", "ok"));
		String no = getString(MResource.getIdByName(mContext, "string", "no"));
		// The dialog itself is the positive-button listener; DatePickerDialog handles that button
		// by calling plDateListener.onDateSet with the picked date.
		datep.setButton(DialogInterface.BUTTON_POSITIVE, ok, datep);

		// The negative button does nothing beyond the dialog's own dismiss.
		datep.setButton(DialogInterface.BUTTON_NEGATIVE, no,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});

		// Status and navigation bars are made translucent only on API 19 and later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}

	}

	/**
	 * The parameters shadow the fields of the same names. The login result arrives asynchronously
	 * in onLogin, not as a return value.
	 */
	private void connectPlayback(String deviceidOrIp, String user, String pwd,
			String verify, int port) {
		p2pHandler = mConnect.createp2phandle();

		if (DEBUG) {
			Log.d("P2pHandler", "Createp2pHandler:" + p2pHandler);
		}

		plControl.AplConnect(deviceidOrIp, p2pHandler, user, pwd, verify, port);

	}

	/**
	 * A drag is only acted on after a search has set mPlayBeginTime and mPlayEndTime. Before that
	 * both are 0, their shifted values are negative, and the test fails.
	 */
	private void initTimeBar() {
		updateTimeBarCurrentTime(mTimeBar, startTime);

		mTimeBar.setOnHandTouchCallback(onTouchCallback);
		mTimeBar.setTimeBarCallback(new TimeBar.TimePickedCallBack() {

			@Override
			public void onTimePickedCallback(Calendar c) {
				// Converts the picked time to epoch seconds.
				mCurPlaybackTime = c.getTime().getTime() / 1000;
				// Record bounds carry an 8-hour shift, so it is removed before comparing. For
				// example, mPlayBeginTime 30000 gives 30000 - 28800 = 1200 s.
				long playbackStartTime = mPlayBeginTime - TIME_OFF_SET;
				long playbackEndTime = mPlayEndTime - TIME_OFF_SET;
				if (playbackStartTime > 0 && playbackEndTime > 0) {

					// A pick outside the record shows a toast and snaps the bar back to the nearer
					// edge, given in milliseconds.
					if (mCurPlaybackTime < playbackStartTime) {
						Toast.makeText(
								mContext,
								MResource.getIdByName(mContext, "string",
										"pl_over_time"), Toast.LENGTH_SHORT)
								.show();
						updateTimeBarCurrentTime(mTimeBar,
								playbackStartTime * 1000);
					} else if (mCurPlaybackTime > playbackEndTime) {
						Toast.makeText(
								mContext,
								MResource.getIdByName(mContext, "string",
										"pl_over_time"), Toast.LENGTH_SHORT)
								.show();
						updateTimeBarCurrentTime(mTimeBar,
								playbackEndTime * 1000);
					} else {
						// The shift is added back for the device. With a pick of 1500 s inside the
						// record, the stream restarts at 1500 + 28800 = 30300 up to mPlayEndTime.
						long newStartTime = mCurPlaybackTime + TIME_OFF_SET;
						// Only a running stream is restarted. While paused or stopped, isStart is
						// false and a toast is shown instead.
						if (isStart) {
							dragplayback(newStartTime, mPlayEndTime);
						} else {
							Toast.makeText(
									mContext,
									MResource.getIdByName(mContext, "string",
											"live_video_not_play"),
									Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		});
	}

	/**
	 * Makes one start attempt, unlike the three tries used elsewhere. isStart ends true only if
	 * that attempt returns a nonzero handle.
	 */
	private void dragplayback(long newStart, long newEnd) {
		ffmpeg.stop();
		mVideoSurfaceView.stop();

		if (isStart) {
			isStart = false;

			plControl.stopPlayback(mPlaybackP2pHandler);
		}

		mPlaybackP2pHandler = plControl.startPlayback(p2pHandler, channel,
				newStart, newEnd, 15);

		if (mPlaybackP2pHandler != 0) {

			isStart = true;
		}

	}

	/**
	 * 更新TimeBar的当前时间戳
	 */
	private void updateTimeBarCurrentTime(TimeBar timeBar, long milliseconds) {
		// Null bars and times of 0 or below are ignored, so a 0 start time from missing extras
		// changes nothing.
		if (timeBar != null && milliseconds > 0) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(milliseconds);
			timeBar.setCurrentTime(calendar);
		}

	}

	/**
	 * Bundle returns 0 for missing int and long keys and null for missing strings. A missing
	 * "port" therefore replaces the default of 1 with 0.
	 */
	private void getBundleInfo() {
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		user = bundle.getString("user");
		pwd = bundle.getString("pwd");
		channel = bundle.getCharArray("channel");
		deviceId = bundle.getString("deviceId");
		videoType = bundle.getInt("videoType");

		verify = bundle.getString("verify");
		startTime = bundle.getLong("startTime");
		endTime = bundle.getLong("endTime");
		channelCount = bundle.getInt("channelCount");
		port = bundle.getInt("port");
	}

	/**
	 * True only for a zh language with country CN; other zh regions get the English labels.
	 */
	private boolean checkLanguage() {
		Locale locale = getResources().getConfiguration().locale;
		String language = locale.getLanguage();
		return language.contains("zh")
				&& getResources().getConfiguration().locale.getCountry()
						.equals("CN");

	}

	/**
	 * Labels are 1-based while positions are 0-based: with channelCount 3 the items are chn1, chn2
	 * and chn3, and picking chn1 sets channel[0] to 0.
	 */
	private void channelIntToString() {
		String chn = "";
		if (checkLanguage()) {
			chn = "通道";
		} else {
			chn = "chn";
		}
		for (int i = 0; i < channelCount; i++) {
			mItemString.add(chn + (i + 1));
		}
		mRollPopuWindows.setmStringList(mItemString);

	}

	/**
	 * Rebuilds one label per record, so popup positions line up with list indexes. Requires list
	 * to be set.
	 */
	private void recordToString() {
		String log = "";
		if (checkLanguage()) {
			log = "记录";
		} else {
			log = "log";
		}
		mRecordString.clear();
		for (int i = 0; i < list.size(); i++) {
			mRecordString.add(log + (i + 1));
		}
		mRecordRollPopuWindows.setmStringList(mRecordString);
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public void onClick(View v) {
		// The ids of these views differ, so a click matches at most one branch.
		int id = v.getId();
		if (id == mChannel.getId()) {
			mRollPopuWindows.showAsDropDown(mChannel, -150, 0);
		}
		if (id == mPlayBackTime.getId()) {
			Log.d("SelectButton", "select:1");
			datep.show();
			Log.d("SelectButton", "select:4");
		}

		// Steps to the previous record and restarts playback with up to three tries. At index 0 it
		// returns without change.
		if (id == mButtonLeft.getId() && list != null && !list.isEmpty()) {

			if (recordCount == 0) {
				return;
			}
			if (DEBUG) {
				Log.d("Next", "next:+" + recordCount);
			}
			recordCount--;

			mPlayBeginTime = Long.valueOf(list.get(recordCount)
					.get("startTime"));
			mPlayEndTime = Long.valueOf(list.get(recordCount).get("endTime"));

			// The old stream is stopped before the new start, and isStart stays false until a try
			// returns a nonzero handle.
			if (mPlaybackP2pHandler != 0) {
				plControl.stopPlayback(mPlaybackP2pHandler);
			}
			isStart = false;
			for (int i = 0; i < 3; i++) {
				mPlaybackP2pHandler = plControl.startPlayback(p2pHandler,
						channel, mPlayBeginTime, mPlayEndTime, 15);
				if (mPlaybackP2pHandler != 0) {
					isStart = true;
				} else {
					isStart = false;
				}

				if (isStart) {
					if (DEBUG) {
						Log.d("Testplay", "上一段播放成功");
					}
					break;
				}

			}
		}
		// Same as the left button in the other direction; at the last index it returns.
		if (id == mButtonRight.getId() && list != null && !list.isEmpty()) {
			if (recordCount == list.size() - 1) {
				return;
			}
			if (DEBUG) {
				Log.d("Next", "next:+" + recordCount);
			}
			recordCount++;
			mPlayBeginTime = Long.valueOf(list.get(recordCount)
					.get("startTime"));
			mPlayEndTime = Long.valueOf(list.get(recordCount).get("endTime"));

			if (mPlaybackP2pHandler != 0) {
				plControl.stopPlayback(mPlaybackP2pHandler);
			}
			isStart = false;
			for (int i = 0; i < 3; i++) {
				mPlaybackP2pHandler = plControl.startPlayback(p2pHandler,
						channel, mPlayBeginTime, mPlayEndTime, 15);
				if (mPlaybackP2pHandler != 0) {
					isStart = true;
				} else {
					isStart = false;
				}

				if (isStart) {
					if (DEBUG) {
						Log.d("Testplay", "下一段播放成功");
					}
					break;
				}

			}
		}

		if (id == mButtonBf.getId()) {

			// Toggles the state. A running stream is paused and shows the bf_fs icon. A paused
			// stream with a nonzero handle is resumed and shows bf. With no stream, nothing
			// happens.
			if (isStart) {
				// 暂停
				plControl.pausePlayback(mPlaybackP2pHandler);
				mButtonBf.setBackgroundResource(MResource.getIdByName(mContext,
						"drawable", "bf_fs"));
				isStart = false;
			} else if (mPlaybackP2pHandler != 0) {
				// 恢复
				isStart = true;
				mButtonBf.setBackgroundResource(MResource.getIdByName(mContext,
						"drawable", "bf"));
				plControl.resumePlayback(mPlaybackP2pHandler);

			}
		}

		if (id == mCapture.getId()) {
			// A snapshot is only tried while the surface reports it is playing. screen() returns
			// whether it succeeded, which picks the toast.
			if (mVideoSurfaceView.getIsPlayer()) {
				Vibrator vibrator;
				vibrator = (Vibrator) mContext
						.getSystemService(Activity.VIBRATOR_SERVICE);
				// Vibrates for 500 ms as feedback; this needs the VIBRATE permission.
				vibrator.vibrate(500);
				if (mVideoSurfaceView.screen()) {
					Toast.makeText(
							mContext,
							MResource.getIdByName(mContext, "string",
									"live_capture_success"), Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(
							mContext,
							MResource.getIdByName(mContext, "string",
									"live_capture_fail"), Toast.LENGTH_SHORT)
							.show();
				}

			} else {

				Toast.makeText(
						mContext,
						MResource.getIdByName(mContext, "string",
								"live_video_not_play"), Toast.LENGTH_SHORT)
						.show();

			}

		}

		if (id == mRecord.getId()) {

		}
	}

	@Override
	public void onRollPopuListListener(String msg, int position) {
		if (DEBUG) {
			Log.d("TestPlay", "msg:" + msg + position);
		}

		mChannel.setText(msg);
		// The cast stores the 0-based position as a char code, not a digit character.
		channel[0] = (char) position;

		if (DEBUG) {
			Log.d("TestPlay", "position:" + channel[0]);
		}

		// Changing channel re-runs the search for the current startTime to endTime range; the
		// result comes back in onSearchRecordListener.
		if (isLogin) {
			// The wait toast returns before the dismiss below, so the popup stays open in that
			// case.
			if (isSearching) {
				Toast.makeText(
						mContext,
						MResource.getIdByName(mContext, "string", "pl_wait"),
						Toast.LENGTH_SHORT).show();
				return;
			}
			isSearching = true;
			// Surface and decoder stop before the stream, so no stale frames are drawn during the
			// new search.
			mVideoSurfaceView.stop();
			ffmpeg.stop();
			if (mPlaybackP2pHandler != 0) {
				plControl.stopPlayback(mPlaybackP2pHandler);
			}
			plControl.AsearchRecord(p2pHandler, channel, 1, startTime,
					endTime, 15);
		} else {
			Toast.makeText(
					mContext,
					MResource.getIdByName(mContext, "string", "pl_connect"),
					Toast.LENGTH_SHORT).show();
		}
		mRollPopuWindows.dismiss();

	}

	/**
	 * Builds the whole picked day from 00:00:00 to 23:59:59 in the default time zone, stores it as
	 * the search range and searches.
	 */
	DatePickerDialog.OnDateSetListener plDateListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		@SuppressLint("SimpleDateFormat")
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {

			datep.dismiss();

			Log.d("SelectButton", "select:5");

			long startTimeMillis = 0;
			long endTimeMillis = 0;

			Log.d("Date", "year:" + year + "monthOfYear:" + monthOfYear
					+ "dayOfMonth:" + dayOfMonth);
			// monthOfYear is 0-based, hence the + 1 in both the label and the parsed strings.
			mPlayBackTime.setText(year + ":" + (monthOfYear + 1) + ":"
					+ dayOfMonth);
			// For monthOfYear 2 and day 7 this gives "<year>-3-7 00:00:00"; the numeric fields
			// parse with one or two digits.
			String start = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth
					+ " 00:00:00";
			String end = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth
					+ " 23:59:59";

			Date starttimeDate = null;
			Date endtimeDate = null;
			if (DEBUG) {
				Log.d("Testplay", "start:" + start);
			}
			SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			SimpleDateFormat edf = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			try {
				starttimeDate = sdf.parse(start);
				endtimeDate = edf.parse(end);
			} catch (ParseException e) {
				e.printStackTrace();
			}

			// The label already shows the new date, but without login the range is left unchanged.
			if (!isLogin) {
				Toast.makeText(
						mContext,
						MResource.getIdByName(mContext, "string", "pl_connect"),
						Toast.LENGTH_SHORT).show();
				return;
			}

			startTimeMillis = starttimeDate.getTime();
			endTimeMillis = endtimeDate.getTime();
			// Storing the range here makes later channel switches search the same day.
			startTime = startTimeMillis;
			endTime = endTimeMillis;
			if (isSearching) {
				Toast.makeText(
						mContext,
						MResource.getIdByName(mContext, "string", "pl_wait"),
						Toast.LENGTH_SHORT).show();
				return;
			}
			isSearching = true;
			ffmpeg.stop();
			mVideoSurfaceView.stop();

			if (mPlaybackP2pHandler != 0) {
				plControl.stopPlayback(mPlaybackP2pHandler);
			}
			plControl.AsearchRecord(p2pHandler, channel, 1, startTimeMillis,
					endTimeMillis, 15);
			// Moves the bar to the midnight of the picked day.
			updateTimeBarCurrentTime(mTimeBar, startTimeMillis);

		}
	};

	@Override
	public void onRecvRecFrameListener(byte[] frame, int length, int type,
			int width, int height, String avencode, final int sampleRate,
			int sampleWidth, int sampleChannel, int channel,
			int timeStamp, final int genTime/* 绝对时间 */
	) {
		if (DEBUG) {
			Log.d("PlayBackFFmpeg", "width:" + width + "height:" + height);
		}

		// On the first frame the surface gets playHandler and updates are enabled. boolIsAllow
		// starts false, so no time update is handled before this.
		if (!isFirstSetHandler) {
			isFirstSetHandler = true;
			playHandler.setIsAllow(true);
			mVideoSurfaceView.setPlayHandler(playHandler);
		}
		// For type 1 the decoder size is set and both surface and decoder are started before the
		// data. Other types are only fed.
		if (type == 1) {
			ffmpeg.setHeightAndWidth(width, height);
			mVideoSurfaceView.start();
			ffmpeg.start();
			ffmpeg.setFrameData(frame);
		} else {
			ffmpeg.setFrameData(frame);
		}

		Log.d("gentime", "gentime:" + genTime);
		// genTime is in shifted seconds. Because TIME_OFF_SET is a long, the arithmetic is done in
		// long and boxes to the Long that the handler casts to. For example, genTime 28900 gives
		// (28900 - 28800) * 1000 = 100000 ms.
		msgtime = makeMessage(UPDATE_TIMEBAR_WITH_REAL_TIME,
				((genTime - TIME_OFF_SET) * 1000));
		mVideoSurfaceView.setmQueue(msgtime);
	}

	/**
	 * Maps each record to a FileInfo spanning its shifted start and end. For example, a startTime
	 * of "28860" becomes (28860 - 28800) * 1000 = 60000 ms.
	 */
	@SuppressLint("SimpleDateFormat")
	private List<FileInfo> createFileInfo(List<Map<String, String>> list) {
		List<FileInfo> listInfo = new ArrayList<FileInfo>();
		for (int i = 0; i < list.size(); i++) {
			Calendar startCalendar = Calendar.getInstance();
			Calendar endCalendar = Calendar.getInstance();

			startCalendar.setTimeInMillis((Long.valueOf(list.get(i).get(
					"startTime")) - TIME_OFF_SET) * 1000);
			endCalendar.setTimeInMillis((Long.valueOf(list.get(i).get("endTime")) - TIME_OFF_SET) * 1000);
			FileInfo info = new FileInfo(15, startCalendar, endCalendar);
			listInfo.add(info);
		}

		return listInfo;

	}

	@Override
	public void onSearchRecordListener(boolean isSearchSuccess,
			long startRecordTime, long endRecordTime, int SearchHandler) {

		// The bounds are stored even when the search fails.
		mPlayBeginTime = startRecordTime;
		mPlayEndTime = endRecordTime;
		list = plControl.getTimeInfoList();
		recordToString();
		// Time-bar work goes through playHandler. It was created while the activity was being
		// constructed, so messages are handled on that thread's looper.
		playHandler.sendEmptyMessage(REFRESH_FILE_INFO_LIST);
		isSearching = false;
		if (DEBUG) {
			Log.d("TestPlay", "isSearchSuccess:" + isSearchSuccess);
		}

		this.isSearchSuccess = isSearchSuccess;

		if (isSearchSuccess) {

			recordCount = 0;
			// The search task is closed before playback starts.
			mConnect.findFileTaskClose(SearchHandler);
			// Up to three start tries. isStart reflects the last one.
			for (int i = 0; i < 3; i++) {

				if (DEBUG) {
					Log.d("P2pHandler", "p2pHandler:" + p2pHandler);
				}

				mPlaybackP2pHandler = plControl.startPlayback(p2pHandler,
						channel, startRecordTime, endRecordTime, 15);
				if (mPlaybackP2pHandler != 0) {
					isStart = true;
				} else {
					isStart = false;
				}
				Log.d("ValriliaPl", "ValriliaPl:" + i);

				if (isStart) {
					break;
				}
			}
			// Message 1 carries the start of the range in milliseconds as a String. Its handler
			// case also runs the file-list refresh.
			Message msg = new Message();
			msg.what = 1;
			long l = (startRecordTime - TIME_OFF_SET) * 1000;
			Log.d("TestPlay", "startRecordTime1:" + l);
			msg.obj = l + "";
			playHandler.sendMessage(msg);
			if (isStart) {
				if (DEBUG) {
					Log.d("TestPlay", "远程回放播放成功");
				}

			} else {
				if (DEBUG) {
					Log.d("TestPlay", "远程回放播放失败,尝试重新播放");
				}

			}
		} else {
			// Without results the handle is reset to 0, so pause, resume and stop calls are
			// skipped afterwards.
			isStart = false;
			mPlaybackP2pHandler = 0;
			mVideoSurfaceView.setboolisconnect(false);
		}
	}

	/**
	 * Landscape goes fullscreen and hides the title, time, control and bottom panels; portrait
	 * clears fullscreen and shows them again.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {// 横屏

			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);

			findViewById(
					MResource.getIdByName(mContext, "id", "pl_title"))
					.setVisibility(View.GONE);

			findViewById(
					MResource.getIdByName(mContext, "id", "pl_time"))
					.setVisibility(View.GONE);

			findViewById(
					MResource.getIdByName(mContext, "id", "pl_bottom_time"))
					.setVisibility(View.GONE);

			findViewById(
					MResource.getIdByName(mContext, "id", "pl_control"))
					.setVisibility(View.GONE);

			findViewById(
					MResource.getIdByName(mContext, "id", "pl_bottom_bar"))
					.setVisibility(View.GONE);

		}

		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {// 竖屏

			getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN);

			findViewById(
					MResource.getIdByName(mContext, "id", "pl_title"))
					.setVisibility(View.VISIBLE);

			findViewById(
					MResource.getIdByName(mContext, "id", "pl_time"))
					.setVisibility(View.VISIBLE);

			findViewById(
					MResource.getIdByName(mContext, "id", "pl_bottom_time"))
					.setVisibility(View.VISIBLE);

			findViewById(
					MResource.getIdByName(mContext, "id", "pl_control"))
					.setVisibility(View.VISIBLE);

			findViewById(
					MResource.getIdByName(mContext, "id", "pl_bottom_bar"))
					.setVisibility(View.VISIBLE);
		}

		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onLogin(int p2pHandler, int errorCode) {

		if (DEBUG) {
			Log.d("TestPlay", "errorCode:" + errorCode);
		}

		// An errorCode of 0 marks login. The handle given here replaces the one from
		// connectPlayback, and the first search uses the range from the extras.
		if (errorCode == 0) {// 登录成功

			isLogin = true;
			Log.d("P2pHandler", "Loginp2pHandler:" + p2pHandler);

			this.p2pHandler = p2pHandler;
			isSearching = true;

			plControl.AsearchRecord(p2pHandler, channel, 1, startTime,
					endTime, 15);
			 
		
		} else {
			// On failure isLogin stays false, so date and channel picks only show the connect
			// toast.
			mVideoSurfaceView.setboolisconnect(false);
		}

	}

	/**
	 * Makes the handler hookup in onRecvRecFrameListener run only for the first frame.
	 */
	private boolean isFirstSetHandler = false;

	@Override
	protected void onDestroy() {
		// The decoder and an open stream, running or paused, are stopped and the connection is
		// closed.
		ffmpeg.stop();
		if (mPlaybackP2pHandler != 0) {
			plControl.stopPlayback(mPlaybackP2pHandler);
		}
		// The connection handle is closed after its playback stream.
		mConnect.closeConnect(p2pHandler);

		super.onDestroy();
	}

	@Override
	protected void onStop() {
		/* 本Activity从前台切到后台 */
		if (isStart) {
			// isStart is left true, so onRestart knows to resume what this pause stopped.
			plControl.pausePlayback(mPlaybackP2pHandler);
		}
		super.onStop();
	}

	@Override
	protected void onRestart() {

		if (isStart) {
			plControl.resumePlayback(mPlaybackP2pHandler);
		}

		super.onRestart();
	};

	/**
	 * 标记正在触摸时间轴,期间暂停时间轴的实时更新
	 */
	private boolean boolIsFirstRemove = false;

	/**
	 * While a finger is down on the bar, real-time updates are blocked so incoming frames do not
	 * move it. They are re-enabled on release. The flag keeps each down paired with one up, and
	 * moves are ignored.
	 */
	TimeBar.OnHandTouchCallback onTouchCallback = new TimeBar.OnHandTouchCallback() {

		@Override
		public void onHandTouchTimebar(MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE:
				break;
			case MotionEvent.ACTION_DOWN:
				if (!boolIsFirstRemove) {
					boolIsFirstRemove = true;
					if (DEBUG) {
						Log.d("actionMove", "取消handle和清理时间队列");
					}
					playHandler.setIsAllow(false);// 不允许接收
				}
				break;
			case MotionEvent.ACTION_UP:
				if (boolIsFirstRemove) {
					boolIsFirstRemove = false;
					if (DEBUG) {
						Log.d("actionMove", "添加handle和清理时间队列");
					}
					playHandler.setIsAllow(true);// 允许接收
				}
				break;

			default:
				break;

			}
		}
	};

	/**
	 * Builds a fresh Message with only what and obj set.
	 */
	private Message makeMessage(int what, Object msg) {
		Message message = new Message();
		message.what = what;
		message.obj = msg;
		return message;
	}

	/**
	 * Waits 2 s on a background thread, then lets the sensor choose the orientation, on the main
	 * thread in onPostExecute.
	 */
	private class DelayOrientationSetting extends AsyncTask<Object, Object, Object> {

		@Override
		protected Object doInBackground(Object... params) {
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}

	}

	/**
	 * Has the public (View) signature that an XML onClick attribute requires, and closes the
	 * activity.
	 */
	public void finishClick(View v) {
		finish();
	}
	/**
	 * Created during construction of the activity, which binds it to that thread's looper.
	 */
	private PlaybackHandler playHandler = new PlaybackHandler();

	@SuppressLint("HandlerLeak")
	public class PlaybackHandler extends Handler {

		/**
		 * Gates only real-time time-bar updates; message 1 and the file-list refresh are always
		 * handled.
		 */
		private boolean boolIsAllow = false;

		public void setIsAllow(boolean isAllow) {
			boolIsAllow = isAllow;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_TIMEBAR_WITH_REAL_TIME:
				if(boolIsAllow){
					updateTimeBarCurrentTime(PlaybackActivity.this.mTimeBar, (Long) msg.obj);

				}

				break;

			// This case has no break, so after moving the bar to the message time it also rebuilds
			// the file list.
			case 1:
				long tempTime = Long.valueOf((String) msg.obj);
				Log.d("time", "time111111");
				updateTimeBarCurrentTime(PlaybackActivity.this.mTimeBar, tempTime);
			case REFRESH_FILE_INFO_LIST:
				Log.d("time", "time");
				// Uses the list stored by onSearchRecordListener before it sent this message.
				PlaybackActivity.this.mTimeBar.addFileInfoList(createFileInfo(list));

				break;
			}

			super.handleMessage(msg);
		}
	}
}
