/*
 * Shows several live video streams in a paged grid and controls them. getVideoInfo reads the
 * device list from the launching Intent. The first pre-draw of the PTZ pager calls initVideoUi,
 * which builds the grid, and each window then connects and starts playback in its own
 * ThreadPoolService task. mScreenList, mVideoSurfaceViewList and mFrameLayoutAllList are kept
 * parallel by window index and are shared with VideoControl and JsControl, which act on the
 * selected window mTargetIndex. splitScreen regroups the same surface views into pages of 1, 4 or
 * the full layout, and onConfigurationChanged resizes the cells for landscape or portrait.
 */
package com.nordatra.eseenet.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.valrilia.sdk.FFmpeg;
import com.nordatra.eseenet.jsobject.JsControl;
import com.nordatra.eseenet.model.MainView;
import com.nordatra.eseenet.model.Screen;
import com.nordatra.eseenet.model.ScreenModel;
import com.nordatra.eseenet.model.VideoInfo;
import com.nordatra.eseenet.model.VideoList;
import com.nordatra.eseenet.ui.PtzViewPagerAdapter;
import com.nordatra.eseenet.util.Constant;
import com.nordatra.eseenet.util.ImageCutUtil;
import com.nordatra.eseenet.util.PrintScreenUtil;
import com.nordatra.eseenet.util.ThreadPoolService;
import com.nordatra.eseenet.util.ViewConfigParser;
import com.nordatra.eseenet.util.ViewFactory;
import com.nordatra.eseenet.util.ViewUtil;
import com.nordatra.eseenet.video.StopRunnable;
import com.nordatra.eseenet.video.VideoControl;
import com.nordatra.eseenet.video.VideoSurfaceView;
import com.nordatra.eseeplugin.login.EseeLive;
import com.nordatra.eseeplugin.utils.MResource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * State lives in fields that UI callbacks and thread-pool tasks both read. Most fields are empty
 * until the first pre-draw runs initVideoUi, so code that runs earlier (onStop, onDestroy,
 * rotation) can see null views and lists.
 */
public class TestEseeNetActivity extends Activity {

    //调试开关
    private final static boolean DEBUG = true;
    //程序上下文
    private Activity mContext;
    //webview js 接口事件控制
    private JsControl mJsControl;
    //视频播放控制
    private VideoControl mVideoControl;


    //屏幕大小
    private int width;
    /**
     * width and height come from getPhoneSize, which runs in onCreate and again in every
     * onConfigurationChanged, so they always describe the current orientation. They size the
     * bitrate popup and the landscape cells.
     */
    private int height;

    //视图
    private ViewPager mViewPager;

    //视频布局容器(包含视频)
    private FrameLayout mVideoPanel;

    //视频布局容器
    private ViewPager mViewPagerContainer;

    //全屏按钮
    private ImageButton mVideoFullButton;

    //视频列表Adapter
    private VideoBottomAdapter mVideoBottomAdapter;

    /**
     * The two LinearLayouts live on the first control page and are wired in initViewPager.
     */
    private LinearLayout mPtzButton;
    private LinearLayout mPlayBackButton;
    /**
     * The capture, record and bitrate buttons share bottomButtonListener, which tells them apart
     * by view id.
     */
    private View mCaptureButton;
    private View mRecordButton;
    private View mBitrateButton;
    /**
     * Second control page, inflated by initViewPager. initPtzListener looks its buttons up, so
     * initViewPager must run first.
     */
    private View item_2;

    /**
     * The layout-switch bar on the first control page. Its items come from videoBottomButtonMR.
     */
    private RecyclerView mVideoBottomRecyclerView;
    /**
     * Holds the two control pages in page order, index 0 then item_2, for PtzViewPagerAdapter.
     */
    private ArrayList<View> mViewPagerItemList = new ArrayList<View>();
    private PtzViewPagerAdapter mPtzViewPagerAdapter;
    private LinearLayout mIndexLinearLayout;

    /**
     * Sixteen index dots are inflated up front, one for each possible page. The 16-window cap in
     * getVideoInfo keeps the page count within this.
     */
    private ArrayList<ImageView> mIndexImageList = new ArrayList<ImageView>();
    /**
     * The prefix of mIndexImageList shown right now, one dot per pager page. indexRank rebuilds it
     * and onPageSelected recolours it.
     */
    private ArrayList<ImageView> mIndexShowList = new ArrayList<ImageView>();

    private GridLayout mVideoContainer;//视频布局容器(主要用于计算视频容器大小)

    /**
     * Turns the pre-draw listener into a one-shot trigger for initVideoUi, even though pre-draw
     * fires before every frame.
     */
    private boolean boolFirstInitVideo = false;                            //判断是否开始初始化视频


    /**
     * Built in getVideoInfo as "screen" plus the rounded window count, e.g. "screen6". It is the
     * layout key passed to ViewConfigParser.
     */
    private String Screen_Key;                                            //配置文件分屏数

    /**
     * Rounded window count, copied for IndexAdapter.getItemCount.
     */
    private int indexCount;

    //视频列表信息
    private VideoList mVideoList;

    /**
     * One Screen per video window, in the order MainView produced them. The index is the same
     * index used in mVideoSurfaceViewList, mVideoInfoList, the connection tasks and
     * VideoControl.start.
     */
    private Vector<Screen> mScreenList;                                //分屏窗口控制

    /**
     * Device entries parsed from the Intent, at most 16. Entry i feeds mScreenList element i.
     */
    private ArrayList<VideoInfo> mVideoInfoList;                        //传递过来的用户信息

    private MainViewPagerAdapter mMainViewPagerAdapter;                //分屏ViewPager适配器

    /**
     * Surface views in window order. Clicks are matched back to a window with indexOf on this
     * list.
     */
    private ArrayList<VideoSurfaceView> mVideoSurfaceViewList;        //一个配置文件所装载 的视频窗口

    private GestureDetector mGestureDetector;                        //手势监听

    private EseeLive mEseeLive = EseeLive.instance();                //p2p初始化

    /**
     * Frames that currently host the surface views, in window order. splitScreen empties it and
     * refills it with the frames of the new pages.
     */
    private ArrayList<FrameLayout> mFrameLayoutAllList;
    /**
     * The same list instance is handed to MainViewPagerAdapter. When splitScreen clears and
     * refills it, the adapter sees the new pages directly.
     */
    private ArrayList<GridLayout> mGridLayoutList = new ArrayList<GridLayout>();//记录分屏 容器
    /**
     * Scratch list that splitScreen fills with the new frames before they replace
     * mFrameLayoutAllList.
     */
    private ArrayList<FrameLayout> mFrameLayoutList = new ArrayList<FrameLayout>();

    /**
     * Windows per page in the current layout: 1, 4 or mVideoList.ScreenCount.
     * onConfigurationChanged picks its resize branch from it.
     */
    private int nowScreenCount;

    /**
     * True while landscape was requested with the full-screen button. The back key then returns to
     * portrait instead of starting the exit sequence.
     */
    private boolean isButtonRotation = false;    //是否通过按钮旋转

    /**
     * Selected window index. Single clicks set it; the bitrate popup, the bitrate switch tasks and
     * JsControl act on it.
     */
    private int mTargetIndex = 0;                //记录当前选中的mScreenList位置

    /**
     * Layout in use before a double click switched to one window per page, so the next double
     * click can go back to it.
     */
    private int lastScreenCount;

    /**
     * Number of thumbnails expected: one per device entry, set in initThumbnailData.
     */
    private int amount;

    /**
     * Times of the first and second click, used by SingleAndDouble to spot a double click within
     * 1000 ms.
     */
    private long clickNowTime;
    private long clickOldTime;

    /**
     * The accelerometer listener is registered only after the video UI is built and is
     * unregistered in onDestroy.
     */
    private SensorManager sensorManager;
    private Sensor mSensor;

    /**
     * Order matters here. getVideoInfo must run before the layout is inflated, because it sets
     * Screen_Key and the drawable arrays the bottom bar adapter reads. initViewPager must run
     * before initPtzListener.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The screen starts in portrait; landscape is only entered later through the full button
        // or the accelerometer.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // The p2p layer is initialised here, before initVideoUi asks it for one handle per window.
        mEseeLive.init();
        // keeps the screen from turning off
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        mSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Needed before initPopupWindows, which sizes the popup from width and height.
        getPhoneSize();

        mJsControl = new JsControl(this);
        // A JSONException is only printed. onCreate then carries on with whatever getVideoInfo had
        // filled in before the failure.
        try {
            getVideoInfo();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Set only after getVideoInfo, so anything that uses mContext must run later. All
        // listeners below do.
        mContext = this;


        // Layouts, ids, drawables and strings are all resolved by name through MResource, not
        // through R constants.
        setContentView(MResource.getIdByName(this, "layout", "activity_eseenet"));

        View video_bottom = findViewById(MResource.getIdByName(this, "id", "video_bottom"));
        // Touching the bottom area shows the full button again and plays the fade. The listener
        // returns false, so the touch still reaches the views inside.
        video_bottom.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                Log.d("EseeNet", "video_bottom:点击了木有");
                if (mVideoFullButton.getVisibility() == View.INVISIBLE) {
                    mVideoFullButton.setVisibility(View.VISIBLE);
                }
                // This replaces the orientation toggle set further down with a listener that only
                // requests landscape.
                mVideoFullButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d("Full", "屏幕应该全屏");
                        isButtonRotation = true;
                        TestEseeNetActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    }
                });
                // The fade's end listener clears the button's click listener. After the fade, a
                // click does nothing until video_bottom is touched again.
                setShowAnimation(mVideoFullButton, 2000);
                return false;
            }
        });
        mViewPager = (ViewPager) findViewById(MResource.getIdByName(this, "id", "video_ptz"));
        mVideoPanel = (FrameLayout) findViewById(MResource.getIdByName(this, "id", "video_panel"));
        mVideoFullButton = (ImageButton) findViewById(MResource.getIdByName(this, "id", "video_full"));
        // Initial listener: toggles between sensor landscape and sensor portrait, based on the
        // orientation the resources report now.
        mVideoFullButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    Log.d("Full", "屏幕应该全屏");
                    // Recorded so onKeyDown knows that back should restore portrait.
                    isButtonRotation = true;
                    TestEseeNetActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                } else {
                    TestEseeNetActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                }
            }
        });
        // initVideoUi needs mVideoPanel's laid-out height, which is 0 before layout. Waiting for
        // the first pre-draw guarantees a measured size.
        mViewTreeObserver = mViewPager.getViewTreeObserver();
        mViewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            public boolean onPreDraw() {
                if (!boolFirstInitVideo) {
                    boolFirstInitVideo = true;
                    /**
                     * 生成主界面
                     */
                    initVideoUi(Screen_Key);
                    // Registered only once the pager exists, so orientation changes caused by the
                    // sensor reach onConfigurationChanged after mViewPagerContainer is set.
                    sensorManager.registerListener(sensorListener, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
                }
                // Returning true lets every frame draw, including the first.
                return true;
            }
        });

        mCaptureButton = findViewById(MResource.getIdByName(this, "id", "capture"));
        mRecordButton = findViewById(MResource.getIdByName(this, "id", "record"));
        mBitrateButton = findViewById(MResource.getIdByName(this, "id", "bitrate"));
        mCaptureButton.setOnClickListener(bottomButtonListener);
        mRecordButton.setOnClickListener(bottomButtonListener);
        mBitrateButton.setOnClickListener(bottomButtonListener);

        // Inflates item_2, which initPtzListener needs on the next lines.
        initViewPager();//初始化ViewPager
        initIndexRecyclerView();
        initPopupWindows();

        initPtzListener();

    }

    /**
     * Eleven PTZ buttons share ptzListener. A touch listener (not a click listener) is used so
     * that press and release can send a start command and a stop command.
     */
    private void initPtzListener() {
        item_2.findViewById(MResource.getIdByName(mContext, "id", "up")).setOnTouchListener(ptzListener);
        item_2.findViewById(MResource.getIdByName(mContext, "id", "left")).setOnTouchListener(ptzListener);
        item_2.findViewById(MResource.getIdByName(mContext, "id", "down")).setOnTouchListener(ptzListener);
        item_2.findViewById(MResource.getIdByName(mContext, "id", "right")).setOnTouchListener(ptzListener);
        item_2.findViewById(MResource.getIdByName(mContext, "id", "auto")).setOnTouchListener(ptzListener);
        item_2.findViewById(MResource.getIdByName(mContext, "id", "zoom_up")).setOnTouchListener(ptzListener);
        item_2.findViewById(MResource.getIdByName(mContext, "id", "iris_up")).setOnTouchListener(ptzListener);
        item_2.findViewById(MResource.getIdByName(mContext, "id", "focus_up")).setOnTouchListener(ptzListener);
        item_2.findViewById(MResource.getIdByName(mContext, "id", "zoom_down")).setOnTouchListener(ptzListener);
        item_2.findViewById(MResource.getIdByName(mContext, "id", "iris_down")).setOnTouchListener(ptzListener);
        item_2.findViewById(MResource.getIdByName(mContext, "id", "focus_down")).setOnTouchListener(ptzListener);
    }

    /**
     * 获取手机屏幕尺寸
     */
    private void getPhoneSize() {
        WindowManager windowManager=(WindowManager)getSystemService(WINDOW_SERVICE);
        Display display=windowManager.getDefaultDisplay();

        Point size=new Point();
        display.getSize(size);
        width=size.x;
        Log.d("width","width:"+width);
        height=size.y;
        Log.d("height","height:"+height);
    }

    /**
     * 初始化ViewPager(加载云台控制界面，及分屏选择界面)
     */

    private void initViewPager() {

        LayoutInflater mLayoutInflater = getLayoutInflater();
        View item_1 = mLayoutInflater.inflate(MResource.getIdByName(this, "layout", "control_item_1"), null);
        item_2 = mLayoutInflater.inflate(MResource.getIdByName(this, "layout", "control_item_2"), null);
        mViewPagerItemList.add(item_1);
        mViewPagerItemList.add(item_2);
        mPtzViewPagerAdapter = new PtzViewPagerAdapter(mViewPagerItemList);
        mViewPager.setAdapter(mPtzViewPagerAdapter);

        mPtzButton = (LinearLayout) item_1.findViewById(MResource.getIdByName(this, "id", "ptz_button"));
        mPtzButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter has two pages, indices 0 and 1. ViewPager clamps an index past the
                // end to the last page, so this shows item_2.
                mViewPager.setCurrentItem(2);
            }
        });

        mPlayBackButton = (LinearLayout) item_1.findViewById(MResource.getIdByName(this, "id", "playback_button"));
        mPlayBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playback is delegated to JsControl with no local state change.
                mJsControl.openplayback();
            }
        });
        initVideoBottomRecyclerView(item_1);
    }

    /**
     * 初始化分屏导航栏
     */
    private void initIndexRecyclerView() {
        mIndexLinearLayout = (LinearLayout) findViewById(MResource.getIdByName(this, "id", "video_index"));
        // Sixteen matches the most pages possible: up to 16 windows shown one per page.
        for (int i = 0; i < 16; i++) {
            LayoutInflater mLayoutInflater = getLayoutInflater();
            ImageView v = (ImageView) mLayoutInflater.inflate(MResource.getIdByName(this, "layout", "index_recyclerview_view"), null);
            mIndexImageList.add(v);
            Log.d("GetIndexView", "getIndex:" + i);
        }
        mIndexShowList.add(mIndexImageList.get(0));
        mIndexLinearLayout.addView(mIndexShowList.get(0));
    }

    /**
     * 初始化分屏栏
     */
    private void initVideoBottomRecyclerView(View view) {
        mVideoBottomRecyclerView = (RecyclerView) view.findViewById(MResource.getIdByName(this, "id", "screen_bar"));
        mVideoBottomAdapter = new VideoBottomAdapter(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mVideoBottomRecyclerView.setLayoutManager(layoutManager);
        mVideoBottomRecyclerView.setAdapter(mVideoBottomAdapter);
    }

    private ViewTreeObserver mViewTreeObserver;

    /**
     * 初始化视频界面
     *
     * @param Screenkey
     */
    private void initVideoUi(String Screenkey) {

        ScreenModel mScreenModel = ViewConfigParser.generateScreenModel(Screenkey, this);//配置布局文件
        // Uses mVideoPanel's measured height, which is why this runs from the pre-draw listener.
        MainView mMainView = ViewFactory.generateMainView(this, mScreenModel, width, mVideoPanel.getHeight());
        mVideoContainer = mMainView.getmGridLayout();//获取布局容器
        // At first there is a single page holding every window.
        mGridLayoutList.add(mVideoContainer);
        mMainViewPagerAdapter = new MainViewPagerAdapter(mGridLayoutList);//初始化GridView的ViewPager Adapter
        mScreenList = mMainView.getmScreenList();
        // Must follow the assignment of mScreenList, because it writes device data into those
        // Screen objects.
        setVideoInfoToScreen();
        mVideoSurfaceViewList = mMainView.getmVideoList();
        mFrameLayoutAllList = mMainView.getmFrameLayoutList();
        // Indexes mVideoSurfaceViewList by the screen count, so MainView is expected to return
        // equally long lists.
        for (int i = 0; i < mScreenList.size(); i++) {
            mVideoSurfaceViewList.get(i).setOnClickListener(SingleAndDouble);
        }


        mViewPagerContainer = new ViewPager(this);
        mViewPagerContainer.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {//arg0={1,2,0}表示ViewPager状态 {1,2,0}表示屏幕正在拖动,屏幕正在滚动,屏幕在初始位置
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {//arg0表示划到第几屏，{}=[0-n]
            }

            // Highlights the dot for the page just selected and resets all others. mIndexShowList
            // holds exactly one dot per page, so arg0 is a valid index.
            @Override
            public void onPageSelected(int arg0) {//arg0表示划到第几屏，{}=[0-n]
                mIndexShowList.get(arg0).setImageResource(MResource.getIdByName(mContext, "drawable", "gd"));
                for (int i = 0; i < mIndexShowList.size(); i++) {
                    if (i != arg0) {
                        mIndexShowList.get(i).setImageResource(MResource.getIdByName(mContext, "drawable", "gd_1"));
                    }
                }
            }
        });

        Log.d("EseeNet", "mVideoPanel:" + mVideoPanel.getHeight());
        // The pager's height is fixed to the panel height measured now. onConfigurationChanged
        // replaces these params on rotation.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, mVideoPanel.getHeight()));
        mViewPagerContainer.setAdapter(mMainViewPagerAdapter);
        mVideoPanel.addView(mViewPagerContainer, params);


        // VideoControl is a shared instance and receives the same Screen list, so window indices
        // mean the same thing on both sides.
        mVideoControl = VideoControl.instance();

        mVideoControl.setScreenList(mScreenList);
        // 为每个窗口创建p2p句柄并并发建立视频连接
        for (int i = 0; i < mScreenList.size(); i++) {
            // Handles are created on the UI thread, in window order. Only the slower connect and
            // login steps run in the pool.
            int p2p = mEseeLive.createp2phandle();
            Log.d("P2P", "p2p:" + p2p);
            mScreenList.get(i).setmP2pHandler(p2p);
            concurrentBuildVideoRun concurrentVideoRun = new concurrentBuildVideoRun();
            // Each task receives its window index, so it writes results only to that window's
            // Screen. Tasks may finish in any order.
            concurrentVideoRun.setData(p2p, mScreenList.get(i).getmDeviceId(), i, mScreenList.get(i).getVerify());
            ThreadPoolService.instance().submit(concurrentVideoRun);
        }
        // JsControl starts pointed at window 0, matching the initial mTargetIndex of 0.
        mJsControl.setVideoSurfaceView(mVideoSurfaceViewList);
        mJsControl.setmDeviceId(mScreenList.get(0).getmDeviceId());
        mJsControl.setP2pHandler(mScreenList.get(0).getmP2pHandler());
        mJsControl.setmUser(mScreenList.get(0).getmUserName());
        mJsControl.setmPwd(mScreenList.get(0).getmPassword());
        mJsControl.setVerify(mScreenList.get(0).getVerify());
        mJsControl.setScreenCount(mVideoList.ScreenCount);
        mJsControl.setChannelId(mScreenList.get(0).getmChannel());

        // Must follow the assignment of mVideoControl, because it registers the thumbnail callback
        // on it.
        initThumbnailData();//获取截图

        // Example: 9 devices round to 9 windows, so splitScreen(4, 9) builds 3 pages of four and
        // indexRank shows 3 dots.
        if (mVideoList.ScreenCount > 4) {
            nowScreenCount = 4;
            splitScreen(4, mVideoList.ScreenCount);
            indexRank(1);
        }

    }

    /**
     * One record per device entry. Each record is marked done once its thumbnail has been saved.
     */
    private ArrayList<ThumbnailRecord> thumbnailRecords = new ArrayList<ThumbnailRecord>();

    /**
     * Keyed by device id and channel, which are the two values the thumbnail callback reports.
     */
    class ThumbnailRecord {
        public String deviceId;
        public int channel;
        public boolean boolIsDo = false;
    }

    /**
     * Fills thumbnailRecords from mVideoInfoList and sets amount to the number of entries. The
     * callback is removed once that many records have been saved.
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

    private int count = 0;
    /**
     * A null bitmap is only logged. For a non-null bitmap, every record matching the device and
     * channel that is not yet done is marked, saved and counted. Later bitmaps for the same window
     * are ignored.
     */
    VideoControl.ThumbnailListener ChannelThumbnailListener = new VideoControl.ThumbnailListener() {
        public void onThumbnailListener(Bitmap bitmap, String deviceId, int channel) {
            if (bitmap != null) {
                for (int j = 0; j < thumbnailRecords.size(); j++) {
                    // Two entries with the same device and channel both match. One callback then
                    // saves the same file twice and counts twice.
                    if (thumbnailRecords.get(j).deviceId.equals(deviceId) && thumbnailRecords.get(j).channel == channel) {
                        if (!thumbnailRecords.get(j).boolIsDo) {
                            thumbnailRecords.get(j).boolIsDo = true;
                            Log.d("Thumbnai", "截了一个" + deviceId);
                            checkThumbnail(bitmap, deviceId, channel);
                            Log.d("Thumbnai", "截图结束" + deviceId);
                            count++;
                            // Example: with 3 entries the callback is removed right after the
                            // third distinct window's thumbnail is saved.
                            if (count == amount) {
                                mVideoControl.removeThumbnailCallback();
                            }
                        }
                    }
                }
            } else {
                Log.d("Thumbnai", "bitmap is null");
            }
        }
    };


    /**
     * 单个建立视频
     *
     * @param p2phandler
     * @param deviceId
     * @param index
     * @param verify
     */
    private void concurrentBuildVideo(final int p2phandler, final String deviceId, final int index, final String verify) {
        int success = -1;
        // -1 also means login was never tried. The start condition below accepts it like 0.
        int login = -1;
        if (mScreenList.get(index).getVerify() != null) {
            FFmpeg ffmpeg = new FFmpeg();

            if (mScreenList.get(index).getVerify().length() == 0) {
                for (int i = 0; i < 3; i++) {
                    // shareId "0" connects by device id; any other value is passed as the share id
                    // with the device id in the other slot. A non-numeric shareId makes parseInt
                    // throw on this pool thread.
                    if (Integer.parseInt(mVideoList.shareId) == 0) {
                        success = mEseeLive.connectDevice3(p2phandler, deviceId, null, 1);
                    } else {
                        success = mEseeLive.connectDevice3(p2phandler, null, deviceId, Integer.parseInt(mVideoList.shareId));
                    }
                    if (success == 0) {
                        break;
                    }
                }
                // Login is attempted only after a connection returned 0; otherwise login stays -1.
                if (success == 0)//连接成功才能登录
                {
                    for (int i = 0; i < 3; i++) {
                        login = mEseeLive.loginDevices(mScreenList.get(index).getmUserName(), mScreenList.get(index).getmPassword(), p2phandler);
                        if (login == 0) {
                            break;
                        }
                    }
                }
            } else {
                Log.d("Verify", "Verify connect");
                success = mEseeLive.connectDecice2(p2phandler, deviceId, verify);
            }
            Log.d("SUCCESS", "11111111111111111111111111111111111" + "SSSSSSSSS" + "啦啦啦啦啦啦啦啦啦啦啦啦啦:" + login + "," + success);
            if (success != 0) {
                Log.d("SUCCESS", "11111111111111111111111111111111111" + "SSSSSSSSS" + login + "," + success);
                mScreenList.get(index).setIsConnectSuccess(false);
                mScreenList.get(index).getmVideoSurfaceView().setboolisconnect(false);
            }
            // A login result other than 0 or -1 counts as a failure even when the connection
            // succeeded.
            if (login != 0 && login != -1) {
                mScreenList.get(index).setIsConnectSuccess(false);
                mScreenList.get(index).getmVideoSurfaceView().setboolisconnect(false);
            }


            // The decoder object and stream 1 are attached to the Screen even for failed windows.
            // Stream 1 is the value the low-bitrate entry of the popup selects.
            ffmpeg.mChannel = mScreenList.get(index).getmChannel();
            ffmpeg.p2pHandle = p2phandler;
            ffmpeg.mStreamId = 1;
            mScreenList.get(index).setmStream(1);
            mScreenList.get(index).setmFFmpeg(ffmpeg);
            if (success == 0 && (login == 0 || login == -1)) {
                Log.d("Index", "index:" + index);
                // Playback starts only for windows whose connection and, where tried, login
                // succeeded.
                mVideoControl.start(index);
            } else {
                Log.d("SUCCESS", "失败了");
                mScreenList.get(index).getmVideoSurfaceView().setboolisconnect(false);
            }

        } else {
            // Reached when the Screen has no verify value at all.
            Log.d("Verfiy", "不是标准的屏幕数");
            mScreenList.get(index).getmVideoSurfaceView().setboolisconnect(false);
        }
    }

    /**
     * Carries one window's arguments into the pool. setData must be called before submit, because
     * run only forwards the stored fields.
     */
    class concurrentBuildVideoRun implements Runnable {

        String Rundeviceid;
        int Runp2phandler;
        int Runindex;
        String Runverify;

        public void setData(int p2phandler, String deviceid, int index, String verify) {
            Runp2phandler = p2phandler;
            Rundeviceid = deviceid;
            Runindex = index;
            Runverify = verify;
        }

        @Override
        public void run() {
            concurrentBuildVideo(Runp2phandler, Rundeviceid, Runindex, Runverify);
        }

    }

    /**
     * Copies device entry i into Screen i. If the layout has more windows than entries, the extra
     * Screens are left as MainView created them.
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
     * 获取传递过来的视频信息
     *
     * @throws JSONException
     */
    private void getVideoInfo() throws JSONException {
        Bundle bundle;
        Intent intent = this.getIntent();
        Log.d("intent", "获取intent");
        bundle = intent.getBundleExtra("videoList");
        Log.d("bundle", "获取bundle");
        String s = bundle.getString("videoList");
        JSONArray jsonArray = new JSONArray(s);
        mVideoList = new VideoList();
        mVideoInfoList = new ArrayList<VideoInfo>();

        JSONArray list = jsonArray.getJSONArray(0);
        // Raw device count. The branches below round it up to the nearest supported layout: 1, 4,
        // 6, 8, 9, 13 or 16.
        int ScreenCount = list.length();
        Log.d("EseeNet", "ScreenCount:" + ScreenCount);
        // Examples: 3 devices use 4 windows, 5 use 6, 10 use 13. An empty device array matches no
        // branch, so mVideoList.ScreenCount keeps VideoList's initial value.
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
        // More than 16 devices: only the first 16 are read and the layout is 16.
        if (ScreenCount > 16) {
            mVideoList.ScreenCount = 16;
            ScreenCount = 16;
        }
        Log.d("ScreenCount", "ScreenCount" + mVideoList.ScreenCount);
        String webUrl = jsonArray.getString(1);
        mVideoList.mWebUrl = webUrl; // 获取webview地址
        mVideoList.title = jsonArray.getString(2); // 获取标题
        mVideoList.access_token = jsonArray.getString(3);//获取授权码
        mVideoList.shareId = jsonArray.getString(4);
        // An empty share id becomes "0", so parseInt in concurrentBuildVideo gets a number and
        // takes the direct device path.
        if (mVideoList.shareId.length() == 0) {
            mVideoList.shareId = "0";
        }
        // Reads the raw, capped count, not the rounded one. With 5 devices, 5 entries are read for
        // 6 windows.
        for (int i = 0; i < ScreenCount; i++) {
            VideoInfo info = new VideoInfo();
            JSONObject videoObject = list.getJSONObject(i);
            info.mDeviceId = videoObject.getString("devid");
            Log.d("devid", info.mDeviceId);
            info.mUser = videoObject.getString("user");
            Log.d("user", info.mUser);
            info.mPassword = videoObject.getString("pwd");
            info.mChannel = videoObject.getInt("channel");
            Log.d("channel", "" + info.mChannel);
            info.verify = videoObject.getString("verify");
            mVideoInfoList.add(info);
        }
        mVideoList.mVideoInfoList = mVideoInfoList;
        // From here on ScreenCount is the rounded layout size, used for the key and the drawable
        // arrays.
        ScreenCount = mVideoList.ScreenCount;
        Screen_Key = "screen" + ScreenCount;
        indexCount = ScreenCount;
        Log.d("EseeNet", "ScreenKey:" + Screen_Key);

        getRecycleViewMR(ScreenCount);
        nowScreenCount = ScreenCount;

    }

    /**
     * Drawable id of a highlighted dot.
     */
    private int indexMR_1;
    /**
     * One default dot drawable per window of the full layout.
     */
    private int[] indexMR;
    /**
     * Layout-switch icons: position 0 is one window, 1 is four, 2 is the full layout.
     * ScreendivisionListener uses the same positions.
     */
    private int[] videoBottomButtonMR;

    /**
     * 获取每种分屏对应 导航索引和底部分屏按钮
     *
     * @param ScreenNumber 分屏显示
     */
    private void getRecycleViewMR(int ScreenNumber) {
        indexMR_1 = MResource.getIdByName(this, "drawable", "gd");
        switch (ScreenNumber) {
            case 1:
                indexMR = new int[1];
                videoBottomButtonMR = new int[1];
                for (int i = 0; i < 1; i++) {
                    indexMR[i] = MResource.getIdByName(this, "drawable", "gd_1");
                }
                videoBottomButtonMR[0] = MResource.getIdByName(this, "drawable", "screen1");
                Log.d("EseeNet", "videoBottomButtonMR:" + videoBottomButtonMR.length);
                break;
            case 4:
                indexMR = new int[4];
                videoBottomButtonMR = new int[2];
                for (int i = 0; i < 4; i++) {
                    indexMR[i] = MResource.getIdByName(this, "drawable", "gd_1");
                }
                videoBottomButtonMR[0] = MResource.getIdByName(this, "drawable", "screen1");
                videoBottomButtonMR[1] = MResource.getIdByName(this, "drawable", "screen4");
                break;
            case 6:
                indexMR = new int[6];
                videoBottomButtonMR = new int[3];
                for (int i = 0; i < 6; i++) {
                    indexMR[i] = MResource.getIdByName(this, "drawable", "gd_1");
                }
                videoBottomButtonMR[0] = MResource.getIdByName(this, "drawable", "screen1");
                videoBottomButtonMR[1] = MResource.getIdByName(this, "drawable", "screen4");
                videoBottomButtonMR[2] = MResource.getIdByName(this, "drawable", "screen6");
                break;
            case 8:
                indexMR = new int[8];
                videoBottomButtonMR = new int[3];
                for (int i = 0; i < 8; i++) {
                    indexMR[i] = MResource.getIdByName(this, "drawable", "gd_1");
                }
                videoBottomButtonMR[0] = MResource.getIdByName(this, "drawable", "screen1");
                videoBottomButtonMR[1] = MResource.getIdByName(this, "drawable", "screen4");
                videoBottomButtonMR[2] = MResource.getIdByName(this, "drawable", "screen8");
                break;
            case 9:
                indexMR = new int[9];
                videoBottomButtonMR = new int[3];
                for (int i = 0; i < 9; i++) {
                    indexMR[i] = MResource.getIdByName(this, "drawable", "gd_1");
                }
                videoBottomButtonMR[0] = MResource.getIdByName(this, "drawable", "screen1");
                videoBottomButtonMR[1] = MResource.getIdByName(this, "drawable", "screen4");
                videoBottomButtonMR[2] = MResource.getIdByName(this, "drawable", "screen9");
                break;
            case 13:
                indexMR = new int[13];
                videoBottomButtonMR = new int[3];
                for (int i = 0; i < 13; i++) {
                    indexMR[i] = MResource.getIdByName(this, "drawable", "gd_1");
                }
                videoBottomButtonMR[0] = MResource.getIdByName(this, "drawable", "screen1");
                videoBottomButtonMR[1] = MResource.getIdByName(this, "drawable", "screen4");
                videoBottomButtonMR[2] = MResource.getIdByName(this, "drawable", "screen13");
                break;
            case 16:
                indexMR = new int[16];
                videoBottomButtonMR = new int[3];
                for (int i = 0; i < 16; i++) {
                    indexMR[i] = MResource.getIdByName(this, "drawable", "gd_1");
                }
                videoBottomButtonMR[0] = MResource.getIdByName(this, "drawable", "screen1");
                videoBottomButtonMR[1] = MResource.getIdByName(this, "drawable", "screen4");
                videoBottomButtonMR[2] = MResource.getIdByName(this, "drawable", "screen16");
                Log.d("EseeNet", "videoBottomButtonMR:" + videoBottomButtonMR.length);
                break;
        }
    }

    /**
     * Height of the video pager, captured when rotating to landscape. Portrait layout restores it,
     * since getPhoneSize cannot supply the panel height.
     */
    private int oldheight;

    /**
     * Rotation handler. It closes the bitrate popup and re-reads the screen size. In landscape it
     * hides every bar, goes full screen and lets the pager fill the window. In portrait it
     * restores the bars and the old pager height. In both cases each frame gets new grid params
     * for the current layout.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        bitrateSwitch.dismiss();
        getPhoneSize();
        // Cells are measured in twelfths of the screen. Example: 1920 by 1080 landscape gives
        // cutWidth 160 and cutHeight 90.
        int cutWidth = width / 12;//横屏之后的平分宽
        int cutHeight = height / 12;//横屏之后的平分高
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            View eseenet_title = findViewById(MResource.getIdByName(this, "id", "eseenet_title"));
            View video_bottom = findViewById(MResource.getIdByName(this, "id", "video_bottom"));
            View bottom_bar_top = findViewById(MResource.getIdByName(this, "id", "bottom_bar_top"));
            View bottom_bar = findViewById(MResource.getIdByName(this, "id", "bottom_bar"));
            View video_top = findViewById(MResource.getIdByName(this, "id", "video_top"));

            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            eseenet_title.setVisibility(View.GONE);
            video_bottom.setVisibility(View.GONE);//隐藏分屏栏和索引栏
            video_top.setVisibility(View.GONE);


            mViewPager.setVisibility(View.GONE);
            bottom_bar_top.setVisibility(View.GONE);
            bottom_bar.setVisibility(View.GONE);

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            mViewPagerContainer.setLayoutParams(params);

            // Read right after new params are set but before a new layout pass, so this is still
            // the portrait pager height.
            oldheight = mViewPagerContainer.getHeight();//获取ViewPagerContainer父容器-》VideoPanel视频播放容器

            // The loop runs over the pages but indexes frames. In the one-per-page layout both
            // lists have the same length.
            if (nowScreenCount == 1) {
                Log.d("EseeNet", "EseeNet:横屏");
                for (int i = 0; i < mGridLayoutList.size(); i++) {
                    GridLayout.LayoutParams gParams1 = new GridLayout.LayoutParams(new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    mFrameLayoutAllList.get(i).setLayoutParams(gParams1);//单独设置屏幕为横屏格式
                }
            }
            // A fresh "screen4" model supplies the four cell specs for each page. Frame i uses
            // spec i mod 4 through the wrapping screenIndex. Example: a cell one unit wide and
            // high at 1920 by 1080 becomes 6·160 = 960 wide and 6·90 = 540 high, a quarter of the
            // screen.
            if (nowScreenCount == 4) {
                Log.d("OnConfig", "height:" + height);
                ScreenModel mScreenModel = ViewConfigParser.generateScreenModel("screen4", mContext);//配置布局文件
                MainView mMainView = ViewFactory.generateMainView(mContext, mScreenModel,
                        width, height);
                Vector<Screen> sList = mMainView.getmScreenList();
                int screenIndex = 0;
                for (int i = 0; i < mFrameLayoutAllList.size(); i++) {
                    if (screenIndex == 4) {
                        screenIndex = 0;
                    }
                    Screen screen = sList.get(screenIndex);
                    screenIndex++;
                    GridLayout.LayoutParams gParams = new GridLayout.LayoutParams();//为了容器的动态性 创建一个新的参数
                    gParams.columnSpec = GridLayout.spec(screen.getY(), screen.getHeight());
                    gParams.rowSpec = GridLayout.spec(screen.getX(), screen.getWidth());
                    gParams.height = 6 * cutHeight * screen.getHeight();
                    Log.d("param", "msgs.getHeight():" + screen.getHeight());
                    Log.d("param", "msg" + gParams.height);
                    gParams.width = 6 * cutWidth * screen.getWidth();
                    Log.d("param", "msg" + gParams.width);

                    mFrameLayoutAllList.get(i).setLayoutParams(gParams);//单独设置屏幕为横屏格式
                }
            }
            // Full layout other than four, which the branch above already handled. num is 12
            // divided by the grid's columns: 3 columns give 4, so a one-unit cell is 4·cutWidth, a
            // third of the width. With a single window the one-window branch also ran; this one
            // sets the final params.
            if (nowScreenCount == mVideoList.ScreenCount && nowScreenCount != 4) {
                int num = mGridLayoutList.get(0).getColumnCount();
                num = 12 / num;
                ViewPager.LayoutParams fParams = new ViewPager.LayoutParams();
                //为了容器的动态性 创建一个新的参数
                fParams.height = height;
                fParams.width = width;
                // The page itself is resized to the whole screen, since it was sized for the
                // portrait panel.
                mGridLayoutList.get(0).setLayoutParams(fParams);//为 之前适应竖屏的屏幕改变 制作横屏格式
                ScreenModel mScreenModel = ViewConfigParser.generateScreenModel("screen" + mVideoList.ScreenCount, mContext);//获取配置文件
                MainView mMainView = ViewFactory.generateMainView(this, mScreenModel,
                        width, height);
                Vector<Screen> sList = mMainView.getmScreenList();
                for (int i = 0; i < mFrameLayoutAllList.size(); i++) {
                    Screen screen = sList.get(i);
                    GridLayout.LayoutParams gParams = new GridLayout.LayoutParams();//为了容器的动态性 创建一个新的参数
                    gParams.columnSpec = GridLayout.spec(screen.getY(), screen.getHeight());
                    gParams.rowSpec = GridLayout.spec(screen.getX(), screen.getWidth());
                    gParams.height = num * cutHeight * screen.getHeight();
                    Log.d("param", "msg" + gParams.height);
                    gParams.width = num * cutWidth * screen.getWidth();
                    Log.d("param", "msg" + gParams.width);
                    mFrameLayoutAllList.get(i).setLayoutParams(gParams);//单独设置屏幕为横屏格式
                }
            }
        }
        // Cells return to the portrait panel height captured in landscape. Example: oldheight 720
        // gives cutHeight 60, so a one-unit cell in the four layout is 360 high.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            View eseenet_title = findViewById(MResource.getIdByName(this, "id", "eseenet_title"));
            View video_bottom = findViewById(MResource.getIdByName(this, "id", "video_bottom"));
            View bottom_bar_top = findViewById(MResource.getIdByName(this, "id", "bottom_bar_top"));
            View bottom_bar = findViewById(MResource.getIdByName(this, "id", "bottom_bar"));
            View video_top = findViewById(MResource.getIdByName(this, "id", "video_top"));
            // width was just refreshed by getPhoneSize and is the portrait width again.
            int screenWidth = width;
            cutHeight = oldheight / 12;

            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            eseenet_title.setVisibility(View.VISIBLE);
            video_top.setVisibility(View.VISIBLE);
            video_bottom.setVisibility(View.VISIBLE);//显示分屏栏和索引栏
            mViewPager.setVisibility(View.VISIBLE);
            bottom_bar_top.setVisibility(View.VISIBLE);
            bottom_bar.setVisibility(View.VISIBLE);

            // Restores the pager to the full width and the height it had before landscape.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(screenWidth, oldheight);

            mViewPagerContainer.setLayoutParams(params);

            if (nowScreenCount == 1) {
                for (int i = 0; i < mGridLayoutList.size(); i++) {
                    GridLayout.LayoutParams gParams1 = new GridLayout.LayoutParams(new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    gParams1.width = screenWidth;
                    gParams1.height = oldheight;
                    mFrameLayoutAllList.get(i).setLayoutParams(gParams1);//单独设置屏幕为竖屏格式
                }
            }
            if (nowScreenCount == 4) {
                ScreenModel mScreenModel = ViewConfigParser.generateScreenModel("screen4", mContext);//获取配置文件
                MainView mMainView = ViewFactory.generateMainView(this, mScreenModel,
                        width, height);
                Vector<Screen> sList = mMainView.getmScreenList();
                int screenIndex = 0;
                for (int i = 0; i < mFrameLayoutAllList.size(); i++) {
                    if (screenIndex == 4) {
                        screenIndex = 0;
                    }
                    Screen screen = sList.get(screenIndex);
                    screenIndex++;
                    GridLayout.LayoutParams gParams = new GridLayout.LayoutParams();//为了容器的动态性 创建一个新的参数
                    gParams.columnSpec = GridLayout.spec(screen.getY(), screen.getHeight());
                    gParams.rowSpec = GridLayout.spec(screen.getX(), screen.getWidth());
                    gParams.height = 6 * cutHeight * screen.getHeight();
                    Log.d("param", "msg" + gParams.height);
                    gParams.width = 6 * cutWidth * screen.getWidth();
                    Log.d("param", "msg" + gParams.width);

                    mFrameLayoutAllList.get(i).setLayoutParams(gParams);//单独设置屏幕为竖屏格式
                }
            }
            // Same cell arithmetic as the landscape branch, using the portrait width and the
            // twelfths of oldheight.
            if (nowScreenCount == mVideoList.ScreenCount && nowScreenCount != 4) {
                int num = mGridLayoutList.get(0).getColumnCount();
                num = 12 / num;
                ViewPager.LayoutParams fParams = new ViewPager.LayoutParams();
                //为了容器的动态性 创建一个新的参数
                fParams.height = height;
                fParams.width = width;
                mGridLayoutList.get(0).setLayoutParams(fParams);
                ScreenModel mScreenModel = ViewConfigParser.generateScreenModel("screen" + mVideoList.ScreenCount, mContext);//获取配置文件
                MainView mMainView = ViewFactory.generateMainView(this, mScreenModel,
                        width, height);
                Vector<Screen> sList = mMainView.getmScreenList();
                for (int i = 0; i < mFrameLayoutAllList.size(); i++) {
                    Screen screen = sList.get(i);
                    // The MATCH_PARENT values and the width and height set just below are
                    // overwritten by the cell sizes computed from num further down.
                    GridLayout.LayoutParams gParams = new GridLayout.LayoutParams(new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));//为了容器的动态性 创建一个新的参数
                    gParams.width = width;
                    gParams.height = height;
                    gParams.columnSpec = GridLayout.spec(screen.getY(), screen.getHeight());
                    gParams.rowSpec = GridLayout.spec(screen.getX(), screen.getWidth());
                    gParams.height = num * cutHeight * screen.getHeight();
                    Log.d("param", "msg" + gParams.height);
                    gParams.width = num * cutWidth * screen.getWidth();
                    Log.d("param", "msg" + gParams.width);
                    mFrameLayoutAllList.get(i).setLayoutParams(gParams);//单独设置屏幕为竖屏格式
                }
            }
        }
        // Called last, after all views have their new params.
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Rebuilds the pages for a layout of screenForm windows per page. It builds a fresh MainView
     * per page from the same model, then moves each existing surface view out of its old frame
     * into frame k of the new set. The new frames replace mFrameLayoutAllList and the adapter
     * rebuilds every page. The new pages must offer at least as many frames as mScreenList has
     * windows.
     */
    private void splitScreen(int screenForm, int screenAmount) {
        mGridLayoutList.clear();
        mFrameLayoutList.clear();
        String ScreenKey = "screen" + screenForm;//配置文件格式
        ScreenModel mScreenModel = ViewConfigParser.generateScreenModel(ScreenKey, mContext);

        int screenPage = 0;
        // Page count is the ceiling of screenAmount over screenForm. Example: form 4, amount 9
        // gives 1, 2 and 3 as 4 < 9 and 8 < 9 hold, then stops at 12, so 3 pages.
        while (screenPage * screenForm < screenAmount) {
            screenPage++;
            Log.d("EseeNet", "screenForm:" + screenPage);
        }
        for (int i = 0; i < screenPage; i++) {
            Log.d("EseeNet", "mVideoPanel.getHeight():" + mVideoPanel.getHeight());
            // Each page is sized to mVideoPanel's current size, whatever the orientation.
            MainView mMainView = ViewFactory.generateMainView(this, mScreenModel,
                    mVideoPanel.getWidth(), mVideoPanel.getHeight());

            for (int j = 0; j < mMainView.getmFrameLayoutList().size(); j++) {
                FrameLayout frame = mMainView.getmFrameLayoutList().get(j);
                // Drops the first child MainView put into each new frame, so the existing surface
                // view can be inserted at index 0.
                frame.removeViewAt(0);
            }
            Log.d("EseeNet", "addFrameLayoutList");
            mFrameLayoutList.addAll(mMainView.getmFrameLayoutList());
            Log.d("EseeNet", "addGridLayout");
            mGridLayoutList.add(mMainView.getmGridLayout());
        }
        Log.d("EseeNet", "addChiledToGridLayout");
        for (int k = 0; k < mScreenList.size(); k++) {
            // A view can have only one parent, so the old frame must release the surface view
            // before the new frame adds it. Otherwise addView throws.
            mFrameLayoutAllList.get(k).removeAllViews();
            mFrameLayoutList.get(k).addView(mScreenList.get(k).getmVideoSurfaceView(), 0);
        }
        mFrameLayoutAllList.clear();
        mFrameLayoutAllList.addAll(mFrameLayoutList);
        // The adapter's getItemPosition returns POSITION_NONE, so every page is destroyed and
        // re-instantiated from the refilled list.
        mMainViewPagerAdapter.notifyDataSetChanged();//刷新
    }

    /**
     * 屏幕分割栏监听事件
     */
    View.OnClickListener ScreendivisionListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The button's tag is its item view, set in VideoBottomViewHolder, and that is how the
            // holder and its position are found.
            VideoBottomViewHolder holder = (VideoBottomViewHolder) mVideoBottomRecyclerView.getChildViewHolder((View) v.getTag());
            int id = holder.getPosition();
            switch (id) {
                case 0:
                    if (nowScreenCount != 1) {
                        nowScreenCount = 1;
                        splitScreen(1, mVideoList.ScreenCount);
                        indexRank(1);
                    }
                    break;
                case 1:
                    if (nowScreenCount != 4) {
                        nowScreenCount = 4;
                        // Page 0 is selected first because the old page index may not exist in the
                        // new, shorter set of pages.
                        mViewPagerContainer.setCurrentItem(0);
                        splitScreen(4, mVideoList.ScreenCount);
                        indexRank(1);
                    }
                    break;
                case 2:
                    if (nowScreenCount != mVideoList.ScreenCount) {
                        nowScreenCount = mVideoList.ScreenCount;
                        mViewPagerContainer.setCurrentItem(0);
                        splitScreen(mVideoList.ScreenCount, mVideoList.ScreenCount);
                        indexRank(1);
                    }
                    break;
            }
            boolIsDouble = false;
        }

    };

    /**
     * 截图、录像、码率按钮监听事件
     */
    View.OnClickListener bottomButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == MResource.getIdByName(mContext, "id", "capture")) {
                Vibrator mVibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
                mVibrator.vibrate(500);
                mJsControl.captureimage();
            }
            if (id == MResource.getIdByName(mContext, "id", "record")) {
                Vibrator mVibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
                mVibrator.vibrate(500);
                mJsControl.recordvideo();
            }
            if (id == MResource.getIdByName(mContext, "id", "bitrate")) {
                if (!bitrateSwitch.isShowing()) {
                    if (mScreenList.get(mTargetIndex).getmStream() != 1) {
                        lowbit.setTextColor(Color.BLACK);
                        highbit.setTextColor(Color.RED);
                    } else {
                        lowbit.setTextColor(Color.RED);
                        highbit.setTextColor(Color.BLACK);
                    }
                    // The popup is shifted left by 2.6 % of the width. Example: width 1080 gives
                    // (int)(-28.08) = -28 px.
                    bitrateSwitch.showAsDropDown(v, (int) (-0.026 * width), 0);
                } else {
                    bitrateSwitch.dismiss();
                }
            }
        }
    };

    /**
     * Built once in initPopupWindows. onConfigurationChanged dismisses it because its size and
     * offset come from the old width and height.
     */
    private PopupWindow bitrateSwitch;//码率popwindows
    private TextView lowbit, highbit;

    /**
     * Sizes the popup to 20 % of the width by 16 % of the height (1080 by 1920 gives 216 by 307).
     * Each entry is 7 % of the height, with a top margin of 1 % of the height and a left margin of
     * 4.2 % of the width. A background plus outside-touchable lets a touch outside dismiss it.
     */
    private void initPopupWindows() {
        bitrateSwitch = new PopupWindow((int) (width * 0.2), (int) (height * 0.16));
        LinearLayout popwindowsroot = ViewUtil.generateLinearLayout(this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.VERTICAL);
        int[] margin = new int[4];
        margin[0] = (int) (height * 0.01);
        margin[1] = (int) (width * 0.042);
        margin[2] = 0;
        margin[3] = 0;

        lowbit = ViewUtil.generateTextView(this, ViewGroup.LayoutParams.MATCH_PARENT, (int) (height * 0.07), margin);
        lowbit.setText(MResource.getIdByName(mContext, "string", "sd"));
        lowbit.setTextColor(Color.RED);
        lowbit.setId(Constant.CommonBitID);
        highbit = ViewUtil.generateTextView(this, ViewGroup.LayoutParams.MATCH_PARENT, (int) (height * 0.07), margin);
        highbit.setText(MResource.getIdByName(mContext, "string", "hd"));
        highbit.setTextColor(Color.BLACK);
        highbit.setId(Constant.HighBitID);

        popwindowsroot.addView(lowbit, 0);
        popwindowsroot.addView(highbit, 1);
        bitrateSwitch.setContentView(popwindowsroot);
        Drawable background = getResources().getDrawable(MResource.getIdByName(this, "drawable", "bitratechose"));
        bitrateSwitch.setBackgroundDrawable(background);
        bitrateSwitch.setOutsideTouchable(true);

        // Switches only when the selected window is playing, is not recording and is not already
        // on stream 1. Otherwise a toast explains the reason. The switch itself runs on the pool.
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
                            Toast.makeText(mContext, MResource.getIdByName(mContext, "string", "live_issd"), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(mContext, MResource.getIdByName(mContext, "string", "live_isrecord"), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(mContext, MResource.getIdByName(mContext, "string", "live_video_not_play"), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Mirror of the low entry: switches to stream 0 under the same playing and not-recording
        // conditions.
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
                            Toast.makeText(mContext, MResource.getIdByName(mContext, "string", "live_ishd"), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(mContext, MResource.getIdByName(mContext, "string", "live_isrecord"), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(mContext, MResource.getIdByName(mContext, "string", "live_video_not_play"), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * mTargetIndex is read when the task runs, not when it is submitted. A selection change in
     * between switches the newly selected window.
     */
    Runnable switchLowBitrateRun = new Runnable() {
        @Override
        public void run() {
            mVideoControl.switchStream(mTargetIndex, 1);
        }
    };

    Runnable switchHighBitrateRun = new Runnable() {
        @Override
        public void run() {
            mVideoControl.switchStream(mTargetIndex, 0);
        }
    };

    class IndexViewHolder extends RecyclerView.ViewHolder {
        private ImageView mImageView;

        public IndexViewHolder(View itemView, Activity activity) {
            super(itemView);
            mImageView = (ImageView) itemView.findViewById(MResource.getIdByName(activity, "id", "index_imageview"));
        }

    }

    /**
     * 基于RecyclerView 的Adapter
     */
    class IndexAdapter extends RecyclerView.Adapter<IndexViewHolder> {
        private Activity activity;

        public IndexAdapter(Activity activity) {
            this.activity = activity;
        }

        @Override
        public int getItemCount() {
            // Returns indexCount only for the seven supported layout sizes and 0 for anything
            // else.
            int screen = 0;

            switch (indexCount) {
                case 1:
                    screen = indexCount;
                    break;
                case 4:
                    screen = indexCount;
                    break;
                case 6:
                    screen = indexCount;
                    break;
                case 8:
                    screen = indexCount;
                    break;
                case 9:
                    screen = indexCount;
                    break;
                case 13:
                    screen = indexCount;
                    break;
                case 16:
                    screen = indexCount;
                    break;
            }
            return screen;
        }

        @Override
        public void onBindViewHolder(IndexViewHolder holder, int position) {
            holder.mImageView.setImageResource(indexMR[position]);//position 只会代表索引值的个数
        }

        @Override
        public IndexViewHolder onCreateViewHolder(ViewGroup arg0, int arg1) {
            LayoutInflater inflater = LayoutInflater.from(activity);//获取RecyclerView要插入的布局容器
            View v = inflater.inflate(MResource.getIdByName(activity, "layout", "index_recyclerview_view"), arg0, false);

            return new IndexViewHolder(v, activity);
        }
    }

    /**
     * 手势识别(单击选中窗口，双击切换单屏/多屏)
     */
    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (!boolIsDouble) {
                boolIsDouble = true;
                nowScreenCount = 1;
                splitScreen(1, mVideoList.ScreenCount);
                indexRank(1);
                mViewPagerContainer.setCurrentItem(mTargetIndex);
                mIndexShowList.get(mTargetIndex).setImageResource(MResource.getIdByName(mContext, "drawable", "gd"));
            } else {
                nowScreenCount = mVideoList.ScreenCount;
                splitScreen(mVideoList.ScreenCount, mVideoList.ScreenCount);
                indexRank(mVideoList.ScreenCount);
                boolIsDouble = false;
            }
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            VideoSurfaceView f = (VideoSurfaceView) item_2;
            mTargetIndex = mVideoSurfaceViewList.indexOf(f);
            Log.d("EseeNet", "mTargetIndex:" + mTargetIndex);
            mFrameLayoutAllList.get(mTargetIndex).setBackgroundColor(Color.rgb(255, 0, 255));
            for (int i = 0; i < mVideoSurfaceViewList.size(); i++) {
                if (mTargetIndex != i) {
                    mFrameLayoutAllList.get(i).setBackgroundColor(Color.WHITE);
                }
            }
            mJsControl.setChannelId(mScreenList.get(mTargetIndex).getmChannel());
            mJsControl.setP2pHandler(mScreenList.get(mTargetIndex).getmP2pHandler());
            mJsControl.setSelectTarget(mTargetIndex);
            mJsControl.setmDeviceId(mScreenList.get(mTargetIndex).getmDeviceId());
            mJsControl.setmUser(mScreenList.get(mTargetIndex).getmUserName());
            mJsControl.setmPwd(mScreenList.get(mTargetIndex).getmPassword());
            mJsControl.setVerify(mScreenList.get(mTargetIndex).getVerify());
            return true;
        }
    }

    /**
     * The button's tag is set to the item view so ScreendivisionListener can find this holder and
     * its position.
     */
    class VideoBottomViewHolder extends RecyclerView.ViewHolder {
        private ImageButton mImageButton;

        public VideoBottomViewHolder(View itemView, Activity activity) {
            super(itemView);

            mImageButton = (ImageButton) itemView.findViewById(MResource.getIdByName(activity, "id", "screen_button"));
            mImageButton.setOnClickListener(ScreendivisionListener);
            mImageButton.setTag(itemView);
        }
    }

    //适配器
    class VideoBottomAdapter extends RecyclerView.Adapter<VideoBottomViewHolder> {
        private Activity activity;

        public VideoBottomAdapter(Activity activity) {
            this.activity = activity;
        }

        @Override
        public int getItemCount() {
            // Two icons for the one- and four-window layouts, otherwise three; see
            // getRecycleViewMR.
            return videoBottomButtonMR.length;
        }

        @Override
        public void onBindViewHolder(VideoBottomViewHolder holder, int position) {
            holder.mImageButton.setBackgroundResource(videoBottomButtonMR[position]);//position 只会代表索引值的个数
        }

        @Override
        public VideoBottomViewHolder onCreateViewHolder(ViewGroup arg0, int arg1) {
            LayoutInflater inflater = LayoutInflater.from(activity);//获取RecyclerView要插入的布局容器
            View v = inflater.inflate(MResource.getIdByName(activity, "layout", "screen_recyclerview_view"), arg0, false);

            return new VideoBottomViewHolder(v, activity);
        }
    }

    /**
     * Pages are the GridLayouts in the shared list, so the adapter always reflects what
     * splitScreen last built.
     */
    class MainViewPagerAdapter extends PagerAdapter {
        private ArrayList<GridLayout> mGridLayoutList;

        public MainViewPagerAdapter(ArrayList<GridLayout> mGridLayoutList) {
            super();
            this.mGridLayoutList = mGridLayoutList;
        }

        @Override
        public int getCount() {
            return mGridLayoutList.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            Log.d("EseeNet", "msg:强制移除所有的view");

            ViewPager v = (ViewPager) container;
            // After the list shrinks, a position can point past its end. In that case the pager is
            // simply emptied.
            if (position >= mGridLayoutList.size()) {
                v.removeAllViews();
            } else {
                v.removeView(mGridLayoutList.get(position));
            }

        }

        @Override
        public int getItemPosition(Object object) {
            // Forces a full rebuild on notifyDataSetChanged, since page objects are replaced, not
            // moved.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(mGridLayoutList.get(position));
            return mGridLayoutList.get(position);
        }
    }

    /**
     * 分屏 导航索引方案
     */
    private void indexRank(int count) {

        // The dots must be detached first, because the same ImageViews are re-added and a view
        // cannot have two parents.
        mIndexLinearLayout.removeAllViews();
        mIndexShowList.clear();
        for (int i = 0; i < mGridLayoutList.size(); i++) {
            mIndexShowList.add(mIndexImageList.get(i));
            mIndexLinearLayout.addView(mIndexShowList.get(i));
        }
    }


    private boolean boolFirstBack = true;
    private long oldBackTime;
    private long nowBackTime;


    /**
     * Back in the normal state needs two presses within 2000 ms to finish. After a button-driven
     * landscape switch, back returns to portrait instead. Every key is reported as handled, so no
     * key reaches the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && !isButtonRotation) {
            if (boolFirstBack) {
                boolFirstBack = false;
                nowBackTime = System.currentTimeMillis();
                oldBackTime = nowBackTime;
                Toast.makeText(mContext, MResource.getIdByName(mContext, "string", "live_double_back"), Toast.LENGTH_SHORT).show();
            } else {
                nowBackTime = System.currentTimeMillis();
                // Example: a second press 1500 ms after the first finishes the activity. At 2500
                // ms the state resets and the next press shows the hint again.
                if (nowBackTime - oldBackTime < 2000) {
                    Log.d("KeyCode", "keyCode:" + keyCode + "msg:不应该来到这里的");
                    this.finish();

                } else {
                    boolFirstBack = true;
                }

            }
        }
        // Checked after the branch above, which is skipped while isButtonRotation is set, so one
        // back press only restores portrait.
        if (isButtonRotation && keyCode == KeyEvent.KEYCODE_BACK) {
            Log.d("KeyCode", "keyCode:" + keyCode + "msg:应该有反应的");
            isButtonRotation = false;
            TestEseeNetActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
        return true;
    }

    //生成视频截图
    private void checkThumbnail(Bitmap bitmap, String deviceId, int channel) {
        bitmap = ImageCutUtil.scaleToThumbWidth(bitmap);
        bitmap = ImageCutUtil.compressImage(bitmap);
        getPackageName();
        String path = getApplicationContext().getExternalFilesDir(null).getPath() + "/";
        Log.d("Thumbnai", path + deviceId + "_" + (channel + 1) + ".png");

        File f = new File(path + deviceId + "_" + (channel + 1) + ".png");
        Log.d("Thumbnai", path + deviceId + "_" + (channel + 1) + ".png");
        if (f.exists()) {
            f.delete();
            try {
                f.createNewFile();
                FileOutputStream fOut = new FileOutputStream(f);
                Log.d("Thumbnai", path + deviceId + "_" + (channel + 1) + ".png");
                PrintScreenUtil.BitmapToFile(fOut, bitmap);
                Log.d("Thumbnai", path + deviceId + "_" + (channel + 1) + ".png");
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            try {
                f.createNewFile();
                FileOutputStream fOut = new FileOutputStream(f);
                Log.d("Thumbnai", path + deviceId + "_" + (channel + 1) + ".png");
                PrintScreenUtil.BitmapToFile(fOut, bitmap);
                Log.d("Thumbnai", path + deviceId + "_" + (channel + 1) + ".png");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Kept so the next call can cancel the previous fade before starting a new one.
     */
    private AlphaAnimation mHideAnimation = null;
    private AlphaAnimation mShowAnimation = null;

    /**
     * 视图显示后隐藏 动画
     *
     * @param duration 持续时间
     */
    private void setShowAnimation(final View view, long duration) {

        if (duration < 0) {
            new IllegalArgumentException("Duration must > 0");
        } else {
            // 显示动画
            if (mShowAnimation != null) {
                mShowAnimation.cancel();
            }
            mShowAnimation = new AlphaAnimation(0, 1.0f);
            mShowAnimation.setDuration(duration);
            mShowAnimation.setFillAfter(true);
            view.startAnimation(mShowAnimation);

            // 隐藏动画
            if (mHideAnimation != null) {
                mHideAnimation.cancel();
            }
            mHideAnimation = new AlphaAnimation(1.0f, 0);
            mHideAnimation.setDuration(duration);
            mHideAnimation.setFillAfter(true);
            mHideAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    Log.d("AnimationEnd", "AnimationEnd");
                    view.setOnClickListener(null);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            view.startAnimation(mHideAnimation);
        }
    }

    /**
     * True while the view shows one window per page because of a double click. It decides which
     * way the next double click goes.
     */
    private boolean boolIsDouble = false;

    /**
     * Accelerometer readings beyond 5 m/s² on the x axis in portrait request landscape; beyond 5
     * on the y axis in landscape request portrait. A phone on its side reads roughly ±9.8 on x,
     * and upright roughly 9.8 on y.
     */
    SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            Log.d("Sensor", "x:" + event.values[0] + " y:" + event.values[1] + " z:" + event.values[2]);
            if ((event.values[0] > 5 || event.values[0] < -5) && mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                TestEseeNetActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
            if (event.values[1] > 5 && mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                TestEseeNetActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    /**
     * True when the next click counts as a first click. A pool task sets it back 1000 ms after a
     * first click.
     */
    private boolean boolIsSingleClick = true;

    /**
     * A first click selects the window: magenta border for it, white for the rest, and its
     * connection data pushed to JsControl. A second click within 1000 ms toggles between one
     * window per page and the previous layout. A later second click just rearms single-click
     * handling.
     */
    View.OnClickListener SingleAndDouble = new View.OnClickListener() {

        @Override
        public void onClick(View v) {//单双击识别
            if (boolIsSingleClick) {//单击一次
                clickNowTime = System.currentTimeMillis();
                clickOldTime = clickNowTime;
                boolIsSingleClick = false;
                VideoSurfaceView vi = (VideoSurfaceView) v;
                mTargetIndex = mVideoSurfaceViewList.indexOf(vi);
                Log.d("EseeNet", "mTargetIndex:" + mTargetIndex);
                mFrameLayoutAllList.get(mTargetIndex).setBackgroundColor(Color.rgb(255, 0, 255));
                for (int i = 0; i < mVideoSurfaceViewList.size(); i++) {
                    if (mTargetIndex != i) {
                        mFrameLayoutAllList.get(i).setBackgroundColor(Color.WHITE);
                    }
                }
                mJsControl.setChannelId(mScreenList.get(mTargetIndex).getmChannel());
                mJsControl.setP2pHandler(mScreenList.get(mTargetIndex).getmP2pHandler());
                mJsControl.setSelectTarget(mTargetIndex);
                mJsControl.setmDeviceId(mScreenList.get(mTargetIndex).getmDeviceId());
                mJsControl.setmUser(mScreenList.get(mTargetIndex).getmUserName());
                mJsControl.setmPwd(mScreenList.get(mTargetIndex).getmPassword());
                mJsControl.setVerify(mScreenList.get(mTargetIndex).getVerify());
                ThreadPoolService.instance().submit(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        Log.d("EseeNet", "消掉这次事件的状态");
                        boolIsSingleClick = true;
                    }
                });
            } else {//双击
                Log.d("EseeNet", "第2次点击了");
                clickNowTime = System.currentTimeMillis();
                if ((clickNowTime - clickOldTime) < 1000) {
                    if (!boolIsDouble) {
                        boolIsDouble = true;
                        // Remembered so the way back can choose between the four layout and the
                        // full layout.
                        lastScreenCount = nowScreenCount;
                        nowScreenCount = 1;
                        splitScreen(1, mVideoList.ScreenCount);
                        indexRank(1);
                        // In the one-per-page layout the page index equals the window index.
                        mViewPagerContainer.setCurrentItem(mTargetIndex);
                        mIndexShowList.get(mTargetIndex).setImageResource(MResource.getIdByName(mContext, "drawable", "gd"));
                    } else {
                        if (lastScreenCount == 4) {
                            nowScreenCount = 4;
                            splitScreen(4, mVideoList.ScreenCount);
                            // Example: window 5 in pages of four is on page 5 / 4 = 1.
                            mViewPagerContainer.setCurrentItem(mTargetIndex / 4);
                        } else {
                            nowScreenCount = mVideoList.ScreenCount;
                            splitScreen(mVideoList.ScreenCount, mVideoList.ScreenCount);
                        }
                        // Rebuilds the dots; the argument does not change how many there are.
                        indexRank(mVideoList.ScreenCount);
                        boolIsDouble = false;
                    }

                } else {
                    boolIsSingleClick = true;
                }
            }

    }

    };

    /**
     * On press, the id of the touched button picks one PTZ command for JsControl. Any release
     * sends JsControl.STOP, so a command lasts as long as the button is held. Returning false
     * leaves the event to the view's own handling.
     */
    View.OnTouchListener ptzListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN://按下
                    if (v.getId() == MResource.getIdByName(mContext, "id", "up")) {
                        mJsControl.ctrlptz(Constant.JA_PTZ_CMD_UP);
                    }
                    if (v.getId() == MResource.getIdByName(mContext, "id", "left")) {
                        mJsControl.ctrlptz(Constant.JA_PTZ_CMD_LEFT);
                    }
                    if (v.getId() == MResource.getIdByName(mContext, "id", "down")) {
                        mJsControl.ctrlptz(Constant.JA_PTZ_CMD_DOWN);
                    }
                    if (v.getId() == MResource.getIdByName(mContext, "id", "right")) {
                        mJsControl.ctrlptz(Constant.JA_PTZ_CMD_RIGHT);
                    }
                    if (v.getId() == MResource.getIdByName(mContext, "id", "zoom_up")) {
                        mJsControl.ctrlptz(Constant.JA_PTZ_CMD_ZOOM_IN);
                    }
                    if (v.getId() == MResource.getIdByName(mContext, "id", "iris_up")) {
                        mJsControl.ctrlptz(Constant.JA_PTZ_CMD_IRIS_OPEN);
                    }
                    if (v.getId() == MResource.getIdByName(mContext, "id", "focus_up")) {
                        mJsControl.ctrlptz(Constant.JA_PTZ_CMD_FOCUS_NEAR);
                    }
                    if (v.getId() == MResource.getIdByName(mContext, "id", "zoom_down")) {
                        mJsControl.ctrlptz(Constant.JA_PTZ_CMD_ZOOM_OUT);
                    }
                    if (v.getId() == MResource.getIdByName(mContext, "id", "iris_down")) {
                        mJsControl.ctrlptz(Constant.JA_PTZ_CMD_IRIS_CLOSE);
                    }
                    if (v.getId() == MResource.getIdByName(mContext, "id", "focus_down")) {
                        mJsControl.ctrlptz(Constant.JA_PTZ_CMD_FOCUS_FAR);
                    }
                    if (v.getId() == MResource.getIdByName(mContext, "id", "auto")) {
                        mJsControl.ctrlptz(Constant.JA_PTZ_CMD_AUTOPAN);
                    }
                    return false;
                case MotionEvent.ACTION_UP://释放
                    mJsControl.ctrlptz(JsControl.STOP);
                    return false;
                default:
                    return false;
            }
        }
    };

    /**
     * Stops a running recording first, then queues one StopRunnable per window index. It also
     * detaches the thumbnail callback and the sensor listener before the activity goes away.
     */
    @Override
    protected void onDestroy() {
        if (mJsControl.getIsRecord()) {
            mJsControl.stopRecord();
        }
        // One stop task is queued for each window index; there are none before the first draw.
        for (int i = 0; mScreenList != null && i < mScreenList.size(); i++) {
            StopRunnable stop = new StopRunnable(i);
            ThreadPoolService.instance().submit(stop);
        }
        // Thumbnails still awaited are given up with the activity (mVideoControl is set with the
        // windows).
        if (mVideoControl != null) {
            mVideoControl.removeThumbnailCallback();
        }
        sensorManager.unregisterListener(sensorListener);
        super.onDestroy();
    }

    /**
     * Playback is suspended on the pool when the activity is hidden; onRestart queues the matching
     * replay.
     */
    @Override
    protected void onStop() {
        ThreadPoolService.instance().submit(suspendVideoRun);
        super.onStop();
    }

    @Override
    protected void onRestart() {
        Log.d("Activity", "Restart");
        ThreadPoolService.instance().submit(replayVideoRun);
        super.onRestart();
    }

    /**
     * Both tasks read mVideoControl when they run, which initVideoUi sets on the first draw.
     */
    Runnable replayVideoRun = new Runnable() {
        @Override
        public void run() {
            mVideoControl.replay();
        }
    };

    Runnable suspendVideoRun = new Runnable() {
        @Override
        public void run() {
            mVideoControl.suspend();
        }
    };

}
