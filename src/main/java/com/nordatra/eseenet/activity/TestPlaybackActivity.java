/*
 * Connects to a remote device, searches its recorded video for one day and channel, plays the
 * found segments, and keeps a time bar in step with the frames. onCreate reads the Intent extras
 * and registers this activity with EseeLive, videoconnect and PlayBackControl. The first pre-draw
 * of the video surface opens the connection, onLogin starts a record search, and
 * onSearchRecordListener stores the segment list and starts playback with up to three tries.
 * Frames reach onRecvRecFrameListener, go to FFmpeg, and their genTime is posted to
 * PlaybackHandler to move the bar. The date picker, channel popup, arrow buttons and bar drags
 * restart the search or playback through the shared p2pHandler, mPlaybackP2pHandler, isStart and
 * isSearching fields.
 */
package com.nordatra.eseenet.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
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
import com.nordatra.eseenet.ui.RollPopuWindows;
import com.nordatra.eseenet.ui.TimeBar;
import com.nordatra.eseenet.video.PlayBackControl;
import com.nordatra.eseenet.video.VideoSurfaceView;
import com.nordatra.eseeplugin.login.EseeLive;
import com.nordatra.eseeplugin.utils.MResource;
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
 * The activity is its own listener for clicks, popup picks, login and search results, and frames
 * from both EseeLive and videoconnect.
 */
public class TestPlaybackActivity extends Activity implements View.OnClickListener,
		RollPopuWindows.MyRollPopuListListener, EseeLive.RecvRecFrameListener, videoconnect.RecvRecFrameListener, PlayBackControl.searchRecordListener,
		PlayBackControl.loginRecordListener {
	private static final boolean DEBUG = true;

	// 获取View控件
	private TextView mPlayBackTime;
	private TextView mReturn;
	private TextView mChannel;
	private ImageButton mButtonBf;
	private ImageButton mButtonLeft;
	private ImageButton mButtonRight;
	private View mCapture;
	private View mRecord;

	// 时间时间轴组件
	private TimeBar mTimeBar;
	private static final long MINUTES_PER_HOUR = 60L;
	private static final long SECONDS_PER_MINUTE = 60L;
	private static final long HOUR = 8L;
	/**
	 * 8 * 60 * 60 = 28800 seconds. Device record times are in seconds and carry this offset
	 * compared with time bar values.
	 */
	private static final long TIME_OFF_SET = HOUR * SECONDS_PER_MINUTE * MINUTES_PER_HOUR;

	// 通道组件
	private RollPopuWindows mRollPopuWindows;

	// videoSurfaceView组件
	private FrameLayout mVideoPanel;
	private VideoSurfaceView mVideoSurfaceView;
	private String user;
	private String pwd;
	private String verify = "";
	/**
	 * Channel array from the Intent; channel[0] is overwritten with the popup position, and the
	 * whole array goes to every search and playback call.
	 */
	private char[] channel;
	private String deviceId;
	private int videoType;
	/**
	 * Search range handed to AsearchRecord; the date picker stores epoch milliseconds here, and
	 * initTimeBar shows startTime on the bar as milliseconds.
	 */
	private long startTime;
	private long endTime;
	private Context mContext;

	// FFmpeg组件
	private FFmpeg ffmpeg;

	/**
	 * Both defaults are overwritten by getBundleInfo, where Bundle.getInt yields 0 for a missing
	 * key, so a missing channelCount leaves the channel popup empty.
	 */
	private int channelCount = 1;
	private int port = 1;

	// 是否正在回放
	private boolean isStart = false;

	// channel Array
	private ArrayList<String> mItemString = new ArrayList<String>();
	// 时间选择组件
	private DatePickerDialog datep;
	/**
	 * Today's date, used only to open the date picker; smonth is 1-based here.
	 */
	private int syear;
	private int smonth;
	private int sday;

	// RecordTimeInfo list
	private List<Map<String, String>> list;
	/**
	 * Begin and end are device times in seconds that still carry TIME_OFF_SET; mCurPlaybackTime is
	 * a bar time in seconds without it.
	 */
	private long mPlayBeginTime;// 播放开始的时间
	private long mPlayEndTime;// 播放结束时间
	private long mCurPlaybackTime;// 当前播放开始的时间

	// 返回固件类
	private EseeLive mEseeLive = EseeLive.instance();
	/**
	 * Handed to PlayBackControl; its frames come back through the same onRecvRecFrameListener as
	 * EseeLive's.
	 */
	private final videoconnect mConnect = new videoconnect();
	/**
	 * Index into list of the segment now playing; reset to 0 on each search result and moved by
	 * the arrow buttons.
	 */
	private int recordCount = 0;
	/**
	 * Starts as the handle from createp2phandle and is replaced by the one onLogin reports.
	 */
	private int p2pHandler;
	/**
	 * Handle of the open playback; 0 means none is open, which the stop, pause and resume paths
	 * check.
	 */
	private int mPlaybackP2pHandler;
	private int mSearchHandler;
	// 登陆固件返回
	private boolean isLogin = false;
	// 查询返回固件
	private PlayBackControl plControl;
	private boolean isSearchSuccess = false;
	// 查询控制变量
	private boolean isSearching = false;

	private boolean firstNewData = true;

	/**
	 * 时间选择按钮回调
	 */
	DatePickerDialog.OnDateSetListener plDateListener = new DatePickerDialog.OnDateSetListener() {

		// Turns the picked day into a local-time range from 00:00:00 to 23:59:59 and, once logged
		// in and not already searching, starts a new search for it.
		@SuppressLint("SimpleDateFormat")
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			datep.dismiss();
			Log.d("SelectButton", "select:5");
			Log.d("Date", "year:" + year + "monthOfYear:" + monthOfYear + "dayOfMonth:" + dayOfMonth);
			// DatePicker months are 0-based, hence the +1 for display and for the parsed strings.
			mPlayBackTime.setText(year + ":" + (monthOfYear + 1) + ":" + dayOfMonth);
			String start = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth + " " + "00:00:00";
			String end = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth + " " + "23:59:59";
			Log.d("Testplay", "start:" + start);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			SimpleDateFormat edf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date startDate = null;
			Date endDate = null;
			try {
				startDate = sdf.parse(start);
				endDate = edf.parse(end);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// A search needs the login reported by onLogin; until then only a toast is shown.
			if (!isLogin) {
				Toast.makeText(
						mContext,
						MResource.getIdByName(mContext, "string", "pl_connect"),
						Toast.LENGTH_SHORT).show();
			} else {
				long startTime = (startDate.getTime());
				long endTime = (endDate.getTime());
				// Saved in the fields so a later channel change searches the same day.
				TestPlaybackActivity.this.startTime = startTime;
				TestPlaybackActivity.this.endTime = endTime;
				// One search at a time; onSearchRecordListener clears isSearching when the result
				// arrives.
				if (isSearching) {
					Toast.makeText(mContext, "waiting...", Toast.LENGTH_SHORT)
							.show();
				} else {
					isSearching = true;
					// Decoder, surface and any open playback are stopped before searching so the
					// old segment does not keep playing.
					ffmpeg.stop();
					mVideoSurfaceView.stop();
					if (mPlaybackP2pHandler != 0) {
						plControl.stopPlayback(mPlaybackP2pHandler);
					}
					// The result comes back through onSearchRecordListener, which starts playback
					// of the first segment.
					plControl.AsearchRecord(p2pHandler, channel, 1,
							startTime, endTime, 15);
					// Moves the bar to midnight of the picked day without waiting for the search.
					updateTimeBarCurrentTime(mTimeBar, startTime);
				}
			}
		}
	};
	// 是否已设置播放Handler
	private boolean isFirstSetHandler = false;
	// Handler进度条
	Handler mHandler = new Handler() {
		// what 1 carries a bar time in milliseconds as a decimal string, posted by
		// onSearchRecordListener; what 2 does nothing.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Long.valueOf parses the string, so obj must hold digits only or a
				// NumberFormatException is thrown.
				long tempTime = Long.valueOf((String) msg.obj);
				updateTimeBarCurrentTime(mTimeBar, tempTime);
				break;

			case 2:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Runs first because initTimeBar, channelIntToString and connectPlayback read the fields
		// it fills.
		getBundleInfo();

		mContext = this;

		// 固件初始化
		mEseeLive.init();
		// Both frame sources report to the same callback, so frames from either one drive the
		// decoder and the bar.
		mEseeLive.setRecvRecFrameListener(this);
		mConnect.setRecvRecFrameListener(this);
		// PlayBackControl uses mConnect and reports search and login results back to this
		// activity.
		plControl = new PlayBackControl(this, mConnect);
		plControl.setOnSearchRecordListener(this);
		plControl.setOnLoginListener(this);

		//  设置视图
		setContentView(MResource.getIdByName(this,"layout",
				"play_back_activity"));

		// 获取播放回放界面传过来的数据,并进行初始化组件

		mPlayBackTime = (TextView) findViewById(MResource.getIdByName(this,"id",
				"select_time"));
		mPlayBackTime.setOnClickListener(this);
		mReturn = (TextView) findViewById(MResource.getIdByName(this,"id",
				"reture"));
		mChannel = (TextView) findViewById(MResource.getIdByName(this,"id",
				"channel"));
		mChannel.setOnClickListener(this);

		mButtonLeft = (ImageButton) findViewById(MResource.getIdByName(this,"id",
				"hf_left"));
		mButtonLeft.setOnClickListener(this);
		mButtonRight = (ImageButton) findViewById(MResource.getIdByName(this,"id",
				"hf_right"));
		mButtonRight.setOnClickListener(this);
		mButtonBf = (ImageButton) findViewById(MResource.getIdByName(this,"id",
				"hf_bf"));
		mButtonBf.setOnClickListener(this);

		mCapture = findViewById(MResource.getIdByName(this,"id", "capture"));
		mCapture.setOnClickListener(this);
		mRecord = findViewById(MResource.getIdByName(this,"id", "record"));
		mRecord.setOnClickListener(this);

		// Bar whose picks and touches are wired up in initTimeBar.
		mTimeBar = (TimeBar) findViewById(MResource.getIdByName(this,"id",
				"tb_time"));

		mVideoPanel = (FrameLayout) findViewById(MResource.getIdByName(this,"id",
				"pl_panel"));

		// 退回事件反回
		mReturn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Pop
		mRollPopuWindows = new RollPopuWindows(this, 200, 300);
		// Popup items are set later by channelIntToString.
		Drawable d = getResources().getDrawable(MResource.getIdByName(this,"drawable","hf_bg"));
		mRollPopuWindows.setBackgroundDrawable(d);
		mRollPopuWindows.setOutsideTouchable(true);
		mRollPopuWindows.setOnRollPopuListItemListener(this);

		mVideoSurfaceView = new VideoSurfaceView(this);
		// The connection starts on the surface's first pre-draw, when it is about to be drawn;
		// boolFirstInitVideo keeps later draws from connecting again, and returning true lets the
		// draw go on.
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
		// FFmpeg decodes into the surface's frame, so the surface must exist before setFrame.
		ffmpeg = new FFmpeg();
		ffmpeg.setFrame(mVideoSurfaceView.getFrame());
		// initTimeBar needs mTimeBar found above, and channelIntToString needs the popup created
		// above.
		initTimeBar();
		channelIntToString();

		Date date = new Date();
		SimpleDateFormat nowTimeFormat = new SimpleDateFormat("yyyy:MM:dd");
		// Formatting with colons and splitting gives year, month and day, e.g. three parts such as
		// "2xxx", "05", "09" become 2xxx, 5 and 9.
		String[] s = nowTimeFormat.format(date).split(":");
		syear = Integer.parseInt(s[0]);
		smonth = Integer.parseInt(s[1]);
		sday = Integer.parseInt(s[2]);
		Log.d("SelectButton", "select:2");
		// DatePickerDialog takes a 0-based month, so smonth - 1 is passed.
		datep = new DatePickerDialog(this, plDateListener, syear, smonth - 1,
				sday);
	}

	/**
	 * 连接设备进行回放
	 * 
	 * @param deviceidOrIp
	 *            deviceid or ip
	 * @param user
	 *            用户名
	 * @param pwd
	 *            密码
	 * @param verify
	 *            验证码
	 * @param port
	 *            端口号
	 */
	private void connectPlayback(String deviceidOrIp, String user, String pwd,
			String verify, int port) {

		// New handle for this connection; onLogin later replaces it with the one the login
		// reports.
		p2pHandler = mEseeLive.createp2phandle();
		Log.d("P2pHandler", "Createp2pHandler:" + p2pHandler);
		// The outcome comes back asynchronously through onLogin.
		plControl.AplConnect(deviceidOrIp, p2pHandler, user, pwd, verify, port);
	}

	/**
	 * 初始化时间轴
	 */
	private void initTimeBar() {
		// Shows the Intent's startTime; updateTimeBarCurrentTime ignores it when it is 0 or
		// negative.
		updateTimeBarCurrentTime(mTimeBar, startTime);//初始值
		mTimeBar.setOnHandTouchCallback(onTouchCallback);
		mTimeBar.setTimeBarCallback(new TimeBar.TimePickedCallBack() {
			@Override
			public void onTimePickedCallback(Calendar c) {
				// Picked bar time in seconds.
				mCurPlaybackTime = c.getTime().getTime() / 1000;
				// Removes the device offset to compare on the bar scale, e.g. mPlayBeginTime
				// 1000028800 becomes 1000000000.
				long playbackStartTime = mPlayBeginTime - TIME_OFF_SET;
				long playbackEndTime = mPlayEndTime - TIME_OFF_SET;
				// Before any search result both fields are 0, giving -28800, so picks are ignored
				// until a segment is known.
				if (playbackStartTime > 0 && playbackEndTime > 0) {
					if (mCurPlaybackTime < playbackStartTime) {
						Toast.makeText(
								mContext,
								MResource.getIdByName(mContext, "string",
										"pl_over_time"), Toast.LENGTH_SHORT)
								.show();
						// Out-of-range picks snap the bar back to the nearest segment edge,
						// converted to milliseconds.
						updateTimeBarCurrentTime(mTimeBar, playbackStartTime
								* 1000);
					} else if (mCurPlaybackTime > playbackEndTime) {
						Toast.makeText(
								mContext,
								MResource.getIdByName(mContext, "string",
										"pl_over_time"), Toast.LENGTH_SHORT)
								.show();
						updateTimeBarCurrentTime(mTimeBar, playbackEndTime
								* 1000);
					} else {
						// Adds the offset back because the device expects its own time scale, e.g.
						// 1000000000 becomes 1000028800.
						long newStartTime = mCurPlaybackTime + TIME_OFF_SET;
						// Seeking is refused while playback is paused or not started.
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
	 * Seeks by closing the running playback and opening a new one from newStart to newEnd on the
	 * same channel.
	 */
	private void dragplayback(long newStart, long newEnd) {
		ffmpeg.stop();
		mVideoSurfaceView.stop();
		if (isStart) {
			plControl.stopPlayback(mPlaybackP2pHandler);// 停止
		}
		// The handle returned replaces the old one; isStart is not changed here.
		mPlaybackP2pHandler = plControl.startPlayback(p2pHandler, channel, newStart, newEnd, 15);// 开始
	}

	/**
	 * 更新时间轴当前的时间
	 * 
	 * @param timeBar
	 * @param milliseconds 毫秒
	 */
	private void updateTimeBarCurrentTime(TimeBar timeBar, long milliseconds) {
		// Ignores a missing bar and non-positive times, such as an unset start of 0.
		if (timeBar == null || milliseconds <= 0) {
			return;
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(milliseconds);
		timeBar.setCurrentTime(calendar);
	}

	/**
	 * 获取Intent传入的参数
	 */
	private void getBundleInfo() {
		// Reads the extras by key; getLong and getInt yield 0 for missing keys.
		Intent intent = getIntent();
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
	 * True when the locale's language code contains "zh".
	 */
	private boolean checkLanguage() {
		Locale locale = getResources().getConfiguration().locale;
		String language = locale.getLanguage();
		if (language.contains("zh")) {
			return true;
		}
		return false;
	}

	/*
	 * 转换显示设备通道
	 */
	private void channelIntToString() {
		// 判断语言属于不属于中文,如果中文就添加显示 ”通道“不再添加“CHN”
		String chn = null;
		boolean isChinese = checkLanguage();
		if (isChinese) {
			chn = "通道";
		} else {
			chn = "chn";
		}

		// Labels are 1-based while popup positions are 0-based, e.g. channelCount 3 gives chn1,
		// chn2, chn3, and picking chn1 sends position 0.
		for (int i = 0; i < channelCount; i++) {
			mItemString.add(chn + (i + 1));
		}
		mRollPopuWindows.setmStringList(mItemString);
	}

	@Override
	@SuppressLint("SimpleDateFormat")
	public void onClick(View v) {
		// Each check below is a separate if, comparing the clicked id with each control in turn.
		int id = v.getId();
		if (id == mChannel.getId()) {
			mRollPopuWindows.showAsDropDown(mChannel, -150, 0);
		}
		if (id == mPlayBackTime.getId()) {
			Log.d("SelectButton", "select:1");
			datep.show();
			Log.d("SelectButton", "select:4");
		}

		// 录像文件下播放
		if (id == mButtonLeft.getId()) {
			// Steps back one segment; at index 0 it does nothing.
			if (list != null) {
				if (recordCount == 0) {
					return;
				} else {
					Log.d("Next", "next:+" + recordCount);
					recordCount--;
					// Segment times are stored as strings in the map and parsed with Long.valueOf.
					mPlayBeginTime = Long.valueOf(list.get(recordCount).get(
							"startTime"));
					mPlayEndTime = Long.valueOf(list.get(recordCount).get(
							"endTime"));
					if (mPlaybackP2pHandler != 0) {
						plControl.stopPlayback(mPlaybackP2pHandler);
					}
					isStart = false;
					// 防止播放未成功
					for (int i = 0; i < 3; i++) {
						mPlaybackP2pHandler = plControl.startPlayback(
								p2pHandler, channel, mPlayBeginTime,
								mPlayEndTime, 15);
						if (mPlaybackP2pHandler != 0) {
							isStart = true;
						} else {
							isStart = false;
						}
						if (isStart) {
							Log.d("Testplay", "上一段播放成功");
							break;
						}
					}
				}
			}
		}

		if (id == mButtonRight.getId()) {
			if (list != null && !list.isEmpty()) {
				// Stops at the last segment of list; an empty list has none to go to.
				if (recordCount == list.size() - 1) {
					return;
				} else {
					Log.d("Next", "next:+" + recordCount);
					// The step and retry logic mirror the left button.
					recordCount++;
					mPlayBeginTime = Long.valueOf(list.get(recordCount).get(
							"startTime"));
					mPlayEndTime = Long.valueOf(list.get(recordCount).get(
							"endTime"));
					if (mPlaybackP2pHandler != 0) {
						plControl.stopPlayback(mPlaybackP2pHandler);
					}
					isStart = false;
					// 防止播放未成功
					for (int i = 0; i < 3; i++) {
						mPlaybackP2pHandler = plControl.startPlayback(
								p2pHandler, channel, mPlayBeginTime,
								mPlayEndTime, 15);
						if (mPlaybackP2pHandler != 0) {
							isStart = true;
						} else {
							isStart = false;
						}
						if (isStart) {
							Log.d("Testplay", "下一段播放成功");
							break;
						}
					}
				}
			}

		}

		// Toggles pause and resume and swaps the button icon; resume needs an open playback
		// handle.
		if (id == mButtonBf.getId()) {
			if (isStart) {
				plControl.pausePlayback(mPlaybackP2pHandler);
				mButtonBf.setBackgroundResource(MResource.getIdByName(mContext,"drawable","bf_fs"));
				isStart = false;
			} else if (mPlaybackP2pHandler != 0) {
				isStart = true;
				mButtonBf.setBackgroundResource(MResource.getIdByName(mContext,"drawable", "bf"));
				plControl.resumePlayback(mPlaybackP2pHandler);
			}
		}

		if (id == mCapture.getId()) {
			// Capture is offered only while the surface reports playing; the phone vibrates 500 ms
			// and screen() decides which toast appears.
			if (mVideoSurfaceView.getIsPlayer()) {
				Vibrator vibrate = (Vibrator) mContext
						.getSystemService(Context.VIBRATOR_SERVICE);
				vibrate.vibrate(500);
				boolean screen = mVideoSurfaceView.screen();
				if (screen) {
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

		// The record button has no action.
		if (id == mRecord.getId()) {

		}
	}

	/**
	 * 通道选择完成之后的回调,isLogin判断是否登录成功
	 */
	@Override
	public void onRollPopuListListener(String item, int position) {
		// The popup position becomes the channel code, e.g. position 2 stores (char) 2 in
		// channel[0].
		Log.d("TestPlay", "msg:" + item + position);
		mChannel.setText(item);
		channel[0] = (char) position;
		Log.d("TestPlay", "position:" + channel[0]);
		// Runs the same search as the date picker, reusing the saved startTime and endTime.
		if (isLogin) {
			if (isSearching) {
				Toast.makeText(mContext, "waiting...", Toast.LENGTH_SHORT)
						.show();
				// Returning here leaves the popup open while another search is running.
				return;
			} else {
				isSearching = true;
				mVideoSurfaceView.stop();
				ffmpeg.stop();
				if (mPlaybackP2pHandler != 0) {
					plControl.stopPlayback(mPlaybackP2pHandler);
				}
				plControl.AsearchRecord(p2pHandler, channel, 1, startTime,
						endTime, 15);
			}
		} else {
			Toast.makeText(mContext,
					MResource.getIdByName(mContext, "string", "pl_connect"),
					Toast.LENGTH_SHORT).show();
		}
		// Reached after a search starts or when not logged in.
		mRollPopuWindows.dismiss();
	}

	/**
	 * 数据接收
	 */
	public void onRecvRecFrameListener(byte[] frame, int len, int type,
			int width, int height, String avencode, int sampleRate,
			int sampleWidth, int sampleChannel, int channel, int timeStamp,
			int genTime) {

		// type 1 frames set the picture size and start surface and decoder; other types are only
		// fed to the decoder.
		Log.d("PlayBackFFmpeg", "width:" + width + "height:" + height);
		// The time bar handler is allowed to update from the first received frame on.
		if (!isFirstSetHandler) {
			isFirstSetHandler = true;
			playHandler.setIsAllow(true);
		}
		if (type == 1) {
			// Size is set before start so the decoder knows the frame dimensions.
			ffmpeg.setHeightAndWidth(width, height);
			mVideoSurfaceView.start();
			ffmpeg.start();
			ffmpeg.setFrameData(frame);
		} else {
			ffmpeg.setFrameData(frame);
		}

		// 将帧的生成时间放入时间队列,用于更新时间轴
		Log.d("gentime", "gentime:" + genTime);
		// Turns a frame's genTime in seconds into time bar milliseconds, e.g. genTime 1000028800
		// gives (1000028800 - 28800) * 1000 = 1000000000000. PlaybackHandler applies it only
		// while updates are allowed.
		msgtime = makeMessage(0, (genTime - TIME_OFF_SET) * 1000L);
		// Sent once per frame; playHandler drops it while a drag is in progress.
		playHandler.sendMessage(msgtime);
	}

	/**
	 * Holds the last frame-time message and is replaced on each frame.
	 */
	private Message msgtime;

	/**
	 * 查询回放记录回调
	 */
	@Override
	public void onSearchRecordListener(boolean isSearchSuccess,
			long startRecordTime, long endRecordTime, int SearchHandler) {
		// Range of the first found segment in device seconds; the arrow buttons later read others
		// from list.
		mPlayBeginTime = startRecordTime;
		mPlayEndTime = endRecordTime;
		list = plControl.getTimeInfoList();
		// Each new result restarts navigation at the first segment and allows the next search.
		recordCount = 0;
		isSearching = false;
		Log.d("TestPlay", "isSearchSuccess:" + isSearchSuccess);
		this.isSearchSuccess = isSearchSuccess;
		if (isSearchSuccess) {

			// The search task is closed before playback starts.
			mEseeLive.find_File_Task_Close(SearchHandler);

			// Up to three startPlayback tries, stopping at the first nonzero handle.
			for (int i = 0; i < 3; i++) {
				Log.d("P2pHandler", "p2pHandler:" + p2pHandler);
				mPlaybackP2pHandler = plControl.startPlayback(p2pHandler,
						channel, startRecordTime, endRecordTime, 15);// 开始
				if (mPlaybackP2pHandler != 0) {
					isStart = true;
				} else {
					isStart = false;
				}
				Log.d("ValriliaPl", "ValriliaPl:" + i);
				if (isStart == true) {
					break;
				}
			}

			// 从查询到结束之后播放开始时间
			Message msg = new Message();
			msg.what = 1;
			// Converts device seconds to bar milliseconds, e.g. 1000028800 gives 1000000000000.
			long l = (startRecordTime - TIME_OFF_SET) * 1000;
			Log.d("TestPlay", "startRecordTime1:" + l);
			// Sent as a string because mHandler parses obj with Long.valueOf.
			msg.obj = l + "";
			mHandler.sendMessage(msg);
			if (isStart) {
				Log.d("TestPlay", "远程回放播放成功");

			} else {
				Log.d("TestPlay", "远程回放播放失败,尝试重新播放");

			}

		} else {

			// On a failed search no playback is open, so the handle is cleared and the surface is
			// marked not connected.
			isStart = false;
			mPlaybackP2pHandler = 0;
			mVideoSurfaceView.setboolisconnect(false);

		}

	}

	/**
	 * 屏幕切换回调<br>
	 * 横屏时全屏并隐藏其他组件,竖屏时恢复显示
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Landscape hides the title, time, control and bottom bars and goes full screen; portrait
		// shows them again and clears full screen.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			findViewById(MResource.getIdByName(mContext,"id","pl_title"))
					.setVisibility(View.GONE);
			findViewById(MResource.getIdByName(mContext,"id","pl_time"))
					.setVisibility(View.GONE);
			findViewById(MResource.getIdByName(mContext,"id","pl_bottom_time"))
					.setVisibility(View.GONE);
			findViewById(MResource.getIdByName(mContext,"id","pl_control"))
					.setVisibility(View.GONE);
			findViewById(MResource.getIdByName(mContext,"id","pl_bottom_bar"))
					.setVisibility(View.GONE);
		}

		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			findViewById(MResource.getIdByName(mContext,"id","pl_title"))
					.setVisibility(View.VISIBLE);
			findViewById(MResource.getIdByName(mContext,"id","pl_time"))
					.setVisibility(View.VISIBLE);
			findViewById(MResource.getIdByName(mContext,"id","pl_bottom_time"))
					.setVisibility(View.VISIBLE);
			findViewById(MResource.getIdByName(mContext,"id","pl_control"))
					.setVisibility(View.VISIBLE);
			findViewById(MResource.getIdByName(mContext,"id","pl_bottom_bar"))
					.setVisibility(View.VISIBLE);
		}
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * 登陆回调
	 */
	@Override
	public void onLogin(int p2pHandler, int errorCode) {
		Log.d("TestPlay", "errorCode:" + errorCode);
		// errorCode 0 means success; any other value marks the surface not connected.
		if (errorCode == 0) {
			isLogin = true;
			Log.d("P2pHandler", "Loginp2pHandler:" + p2pHandler);
			this.p2pHandler = p2pHandler;
			// isSearching is set before the search so date and channel picks wait for its result.
			isSearching = true;
			plControl.AsearchRecord(p2pHandler, channel, 1, startTime, endTime,
					15);
		} else {
			mVideoSurfaceView.setboolisconnect(false);
		}

	}

	@Override
	protected void onDestroy() {
		// The decoder and an open playback, running or paused, are stopped, the device channel is
		// closed and the shared EseeLive no longer hands frames to this screen.
		ffmpeg.stop();
		if (mPlaybackP2pHandler != 0) {
			plControl.stopPlayback(mPlaybackP2pHandler);// 停止
		}
		// Closes the connection on the handle that onLogin stored.
		mEseeLive.closesDeviceChannel(this.p2pHandler);
		mEseeLive.setRecvRecFrameListener(null);
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		// Pauses only a running playback; isStart stays true so onRestart knows to resume.
		if (isStart) {
			plControl.pausePlayback(mPlaybackP2pHandler);
		}
		super.onStop();
	}

	@Override
	protected void onRestart() {
		// Resumes what onStop paused; a playback paused by the user has isStart false and stays
		// paused.
		if (isStart) {
			plControl.resumePlayback(mPlaybackP2pHandler);
		}
		super.onRestart();
	}

	/**
	 * make a message
	 * 
	 * @param what
	 * @param msg
	 * @return
	 */
	private Message makeMessage(int what, Object msg) {
		// A long passed as msg arrives boxed as a Long, which PlaybackHandler casts back.
		Message message = new Message();
		message.what = what;
		message.obj = msg;
		return message;
	}
	/**
	 * 使用handler更新时间轴
	 */
	private PlaybackHandler playHandler = new PlaybackHandler();
	/**
	 * Moves the bar from frame times, but only while boolIsAllow is true: the first frame turns it
	 * on, and touching the bar turns it off until release so frame updates do not fight a drag.
	 */
	@SuppressLint("HandlerLeak")
	public class PlaybackHandler extends Handler {
		/**
		 * 是否允许环形队列的remove
		 */
		private boolean boolIsAllow = false;

		public void setIsAllow(boolean boolIsAllow) {
			this.boolIsAllow = boolIsAllow;
		}
		@Override
		public void handleMessage(Message msg) {
			if (boolIsAllow) {
				// msg.obj must be a Long in milliseconds. makeMessage receives the long from
				// onRecvRecFrameListener boxed as a Long.
				updateTimeBarCurrentTime(mTimeBar, (Long) msg.obj);
			}
			super.handleMessage(msg);
		}

	}

	/**
	 * 视频界面是否已首次初始化并开始连接
	 */
	private boolean boolFirstInitVideo = false;
	private ViewTreeObserver mViewTreeObserver;
	

	/**
	 * Pairs ACTION_DOWN with ACTION_UP so frame updates are turned off and on once per touch.
	 */
	private boolean boolIsFirstRemove = false;
	/* 时间轴的拖动回调 */
	TimeBar.OnHandTouchCallback onTouchCallback = new TimeBar.OnHandTouchCallback() {

		@Override
		public void onHandTouchTimebar(MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// On touch-down, frame updates stop so the bar stays under the finger.
				if (!boolIsFirstRemove) {
					boolIsFirstRemove = true;
					Log.d("actionMove", "取消handle和清理时间队列");
					playHandler.setIsAllow(false);
				}
				break;
			case MotionEvent.ACTION_UP:
				// On release, frame updates resume; the pick itself goes through
				// onTimePickedCallback.
				if (boolIsFirstRemove) {
					boolIsFirstRemove = false;
					Log.d("actionMove", "添加handle和清理时间队列");
					playHandler.setIsAllow(true);
				}
				break;
			default:
				break;
			}
		}
	};
}
