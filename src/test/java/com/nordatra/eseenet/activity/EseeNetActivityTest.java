/*
 * Robolectric tests of EseeNetActivity, opened with the intent ShowVideoList builds for an empty
 * user id. They use native graphics so that decoded frames become real bitmaps. ShadowEseeLive
 * answers for the cameras, and its static PTZ list records each PTZ call as an int array. start
 * launches the activity, idles the main looper and takes the Screen list from the VideoControl
 * singleton. Frames arrive on other threads, so tests block in waitFor, which idles the main
 * looper between polls and fails after 30 s. tearDown destroys the activity and restores the
 * default time zone, which the capture test changes.
 */
package com.nordatra.eseenet.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridLayout;

import com.nordatra.eseenet.jsobject.JsControl;
import com.nordatra.eseenet.model.Screen;
import com.nordatra.eseenet.video.VideoControl;
import com.nordatra.eseenet.video.VideoSurfaceView;
import com.nordatra.eseeplugin.utils.MResource;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Set;
import java.util.TimeZone;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.jcodec.common.io.NIOUtils;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubs.camera.ShadowEseeLive;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EseeNetActivityTest {
	private ActivityController<EseeNetActivity> controller;
	private EseeNetActivity activity;
	private Vector<Screen> screens;
	/**
	 * JUnit creates a new instance for each test, so this is the zone before that test ran, and
	 * tearDown restores it.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	static JSONObject device(String id, String user, String pwd, int channel, String verify) throws Exception {
		return new JSONObject().put("devid", id).put("user", user).put("pwd", pwd).put("channel", channel)
				.put("verify", verify);
	}

	/** The payload ShowVideoList builds: [devices, host, title, token, userid]. */
	static String payload(JSONObject... devices) {
		// Host "/web" and title "Cameras", with an empty token and an empty user id.
		return new JSONArray().put(new JSONArray(Arrays.asList(devices))).put("/web").put("Cameras").put("").put("")
				.toString();
	}

	/** The intent ShowVideoList builds. */
	private static Intent intent(JSONObject... devices) {
		Bundle bundle = new Bundle();
		bundle.putString("EseeLiveJson", payload(devices));
		// The extras come from a Bundle, as in ShowVideoList's intent, so the activity reads
		// EseeLiveJson the same way.
		return new Intent(RuntimeEnvironment.getApplication(), EseeNetActivity.class).putExtras(bundle);
	}

	/** Starts the activity with the intent ShowVideoList builds. */
	private void start(JSONObject... devices) {
		controller = Robolectric.buildActivity(EseeNetActivity.class, intent(devices)).setup();
		activity = controller.get();
		shadowOf(getMainLooper()).idle();
		// The list is held by reference, so later reads see the screens the activity fills in.
		screens = VideoControl.instance().getScreenList();
	}

	@After
	public void tearDown() {
		if (controller != null) {
			controller.pause().stop().destroy();
		}
		TimeZone.setDefault(zone);
	}

	static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			// The assertion sits inside the loop so that a timeout message names what was awaited.
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			shadowOf(getMainLooper()).idle();
			Thread.sleep(50);
		}
		// A last idle runs anything that was posted just as the condition became true.
		shadowOf(getMainLooper()).idle();
	}

	private void waitForPicture(int cell, int width) throws InterruptedException {
		VideoSurfaceView v = screens.get(cell).getmVideoSurfaceView();
		waitFor("a " + width + " wide picture in cell " + cell,
				() -> v.getBitmap() != null && v.getBitmap().getWidth() == width);
	}

	static void touch(View v, int... actions) {
		long t = SystemClock.uptimeMillis();
		for (int action : actions) {
			// All events share one down time at (5,5), and each comes 100 ms after the one before,
			// so DOWN, UP, DOWN, UP spans 300 ms and counts as a double tap.
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 5, 5, 0));
			t += 100;
		}
	}

	private View cell(int i) {
		return screens.get(i).getmVideoSurfaceView();
	}

	private View bottomButton(int i) {
		// The first RecyclerView found in the window is the bottom bar; child i is its i-th
		// button.
		return find(activity.getWindow().getDecorView(), RecyclerView.class).getChildAt(i);
	}

	/**
	 * A depth-first search in pre-order returns the first view of the type, or null if there is
	 * none.
	 */
	static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T found = find(((ViewGroup) v).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	static View popupItem(int id) {
		// Popup items are looked up in the newest popup the application has shown.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
	}

	private String string(String name) {
		return activity.getString(MResource.getIdByName(activity, "string", name));
	}

	private void assertToast(String text) {
		shadowOf(getMainLooper()).idle();
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cellsConnectShowFramesAndSaveThumbnails() throws Exception {
		start(device("100000001", "admin", "123456", 0, ""), device("100000004", "guest", "guest", 1, ""));
		// Two devices still give four screens.
		assertEquals(4, screens.size());
		waitForPicture(0, 176);
		waitForPicture(1, 176);
		// Each cell gets its own connection handle.
		assertTrue(screens.get(0).getmP2pHandler() != screens.get(1).getmP2pHandler());
		File dir = activity.getExternalFilesDir(null);
		// Thumbnails are saved as devid_N.png; the channel-0 device gets suffix 1 and the
		// channel-1 device gets suffix 2.
		waitFor("thumbnails", () -> new File(dir, "100000001_1.png").exists() && new File(dir, "100000004_2.png").exists());
	}

	@Test
	public void wrongPasswordAndUnknownDeviceShowConnectFailed() throws Exception {
		start(device("100000001", "admin", "wrong", 0, ""), device("199999999", "admin", "", 0, ""),
				device("100000003", "admin", "pass", 0, ""));
		// Both failing cells report no connection success, while the third device still plays.
		waitFor("failed cells", () -> !screens.get(0).getIsConnectSuccess() && !screens.get(1).getIsConnectSuccess());
		waitForPicture(2, 176);
		assertTrue(screens.get(2).getIsConnectSuccess());
		// A cell that failed to connect has no bitmap.
		assertEquals(null, ((VideoSurfaceView) cell(0)).getBitmap());
	}

	@Test
	public void verifyCodeConnectsAndReachesPlayback() throws Exception {
		start(device("100000002", "admin", "", 0, "abc123"));
		waitForPicture(0, 176);
		touch(activity.findViewById(0x00100002), MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
		// The playback intent carries the device's verify code, a channel count of 1 and the
		// device id.
		Intent playback = shadowOf(activity).getNextStartedActivity();
		assertEquals("abc123", playback.getStringExtra("verify"));
		assertEquals(1, playback.getIntExtra("channelCount", 0));
		assertEquals("100000002", playback.getStringExtra("deviceId"));
	}

	@Test
	public void tapSelectsDoubleTapSwitchesLayoutAndSwipeMovesCamera() throws Exception {
		start(device("100000001", "admin", "123456", 0, ""), device("100000004", "guest", "guest", 1, ""));
		waitForPicture(1, 176);
		touch(cell(1), MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
		// The selected cell's frame turns magenta while the others stay white.
		assertEquals(Color.rgb(255, 0, 255), ((ColorDrawable) screens.get(1).getmFrameLayout().getBackground()).getColor());
		assertEquals(Color.WHITE, ((ColorDrawable) screens.get(0).getmFrameLayout().getBackground()).getColor());

		// A double tap on cell 1 switches to a pager showing that cell as page 1.
		touch(cell(1), MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
		shadowOf(getMainLooper()).idle();
		ViewPager pager = (ViewPager) cell(1).getParent();
		assertEquals(1, pager.getCurrentItem());
		pager.setCurrentItem(0);
		shadowOf(getMainLooper()).idle();
		Thread.sleep(500); // this swipe's pause runs on a pool thread and must end before the next swipe's replay
		// PTZ is cleared so that its first record comes from the press below, which goes to screen
		// 0, the page now shown.
		ShadowEseeLive.PTZ.clear();
		touch(activity.findViewById(0x00100004), MotionEvent.ACTION_DOWN);
		assertEquals(screens.get(0).getmP2pHandler(), ShadowEseeLive.PTZ.get(0)[0]);
		pager.setCurrentItem(1); // the second swipe pauses the page left as the first did
		shadowOf(getMainLooper()).idle();
		Thread.sleep(500); // frames of the page left that are on their way
		Set<String> streaming = ConcurrentHashMap.newKeySet();
		// The callback is replaced to record the device id of each thumbnail reported, which marks
		// the devices that are still streaming.
		VideoControl.instance().setThumbnailCallback((bitmap, id, channel) -> streaming.add(id));
		waitFor("frames of the page shown", () -> streaming.contains("100000004"));
		// After the shown device reports, 1.5 s more gives the page left time to report if it were
		// still streaming.
		Thread.sleep(1500);
		assertFalse("the page left streams on", streaming.contains("100000001"));

		// A double tap on cell 0 returns the cells to the grid.
		touch(cell(0), MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
		assertTrue(cell(0).getParent().getParent() instanceof GridLayout);
	}

	@Test
	public void ptzSendsEachCommandWhileHeldAndStopOnRelease() throws Exception {
		start(device("100000004", "guest", "guest", 1, ""), device("100000001", "admin", "123456", 0, ""));
		waitForPicture(0, 176);
		touch(activity.findViewById(0x00100001), MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
		// Pairs of a button's view id and the command expected in the third slot of its record.
		int[][] buttons = { { 0x00100004, 0 }, { 0x00100005, 2 }, { 0x00100006, 1 }, { 0x00100007, 3 },
				{ 0x00100009, 11 }, { 0x0010000A, 12 }, { 0x0010000B, 9 }, { 0x0010000C, 10 }, { 0x0010000D, 14 },
				{ 0x0010000E, 13 } };
		int p2p = screens.get(0).getmP2pHandler();
		for (int[] b : buttons) {
			ShadowEseeLive.PTZ.clear();
			View button = activity.findViewById(b[0]);
			touch(button, MotionEvent.ACTION_DOWN);
			// A press records [handle, 1, command, 1] and the release records [handle, 1, 0, 0].
			assertEquals(Arrays.toString(new int[] { p2p, 1, b[1], 1 }), Arrays.toString(ShadowEseeLive.PTZ.get(0)));
			touch(button, MotionEvent.ACTION_UP);
			assertEquals(Arrays.toString(new int[] { p2p, 1, 0, 0 }), Arrays.toString(ShadowEseeLive.PTZ.get(1)));
		}
		ShadowEseeLive.PTZ.clear();
		touch(activity.findViewById(0x00100008), MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
		// This button sends one record for a full press, with command 8.
		assertEquals(1, ShadowEseeLive.PTZ.size());
		assertEquals(8, ShadowEseeLive.PTZ.get(0)[2]);
	}

	@Test
	public void captureSavesPngAndRecordWritesMp4UntilSecondPress() throws Exception {
		TimeZone.setDefault(PlaybackActivityTest.zoneAt(15)); // named by the 24-hour clock: 15, not 03
		start(device("100000003", "admin", "pass", 0, ""));
		waitForPicture(0, 176);
		// Captures and recordings go into a folder under EseeNet named by the current date.
		File day = new File(android.os.Environment.getExternalStorageDirectory(),
				"EseeNet/" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
		touch(bottomButton(0), MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
		assertToast(string("live_capture_success"));
		File[] pngs = day.listFiles((d, n) -> n.endsWith(".png"));
		assertEquals(1, pngs.length);
		// The file name must start with the date and hour 15, taken from the zone set above.
		assertTrue(pngs[0].getName(), pngs[0].getName().contains(new SimpleDateFormat("yyyy-MM-dd-HH-").format(new Date())));

		touch(bottomButton(1), MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
		assertToast(string("live_record_start"));
		File mp4 = day.listFiles((d, n) -> n.endsWith(".mp4"))[0];
		// More than 8000 bytes shows that frames are being written, not just a header.
		waitFor("recorded frames", () -> mp4.length() > 8000);
		touch(bottomButton(2), MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
		popupItem(0x00100010).performClick();
		// While a recording runs, a bitrate switch is refused with a toast.
		assertToast("正在录像中");
		touch(bottomButton(1), MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
		assertToast(string("live_record_end"));
		// After the recording stops, the file must parse as MP4 with more than five video frames.
		assertTrue(MP4Demuxer.createMP4Demuxer(NIOUtils.readableChannel(mp4)).getVideoTrack().getMeta()
				.getTotalFrames() > 5);
	}

	@Test
	public void bitrateSwitchesStreamOrSaysWhy() throws Exception {
		start(device("100000001", "admin", "123456", 0, ""), device("199999999", "admin", "", 0, ""));
		waitForPicture(0, 176);
		// Toasts are indexed by cell: the failed cell 1 gets the second text, and the playing cell
		// 0 gets the first.
		String[] toasts = { "已经是标清", "视频还没有播放" };
		// The loop counts down so that cell 0 is selected last and stays selected for the switch
		// that follows.
		for (int cell = 1; cell >= 0; cell--) {
			touch(cell(cell), MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
			touch(bottomButton(2), MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
			popupItem(0x0010000F).performClick();
			assertToast(toasts[cell]);
		}
		touch(bottomButton(2), MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
		popupItem(0x00100010).performClick();
		// After switching, frames arrive 352 wide and the screen reports stream 0.
		waitForPicture(0, 352);
		assertEquals(0, screens.get(0).getmStream());
		touch(bottomButton(2), MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
		popupItem(0x00100010).performClick();
		// Asking again for the stream already playing is refused with a toast.
		assertToast("已经是高清");
	}

	@Test
	public void rotationGoesFullScreenAndBack() throws Exception {
		start(device("100000001", "admin", "123456", 0, ""), device("100000004", "guest", "guest", 1, ""));
		// The landscape configuration is a copy of the current one with only its orientation
		// changed.
		Configuration land = new Configuration(activity.getResources().getConfiguration());
		land.orientation = Configuration.ORIENTATION_LANDSCAPE;
		controller.configurationChange(land);
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertEquals(View.GONE, find(activity.getWindow().getDecorView(), RecyclerView.class).getVisibility());
		Configuration port = new Configuration(land);
		port.orientation = Configuration.ORIENTATION_PORTRAIT;
		controller.configurationChange(port);
		assertFalse((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertEquals(View.VISIBLE, find(activity.getWindow().getDecorView(), RecyclerView.class).getVisibility());
	}

	@Test
	public void leavingSuspendsStreamsAndComingBackResumes() throws Exception {
		// This activity is created and destroyed without ever being resumed, and the normal start
		// that follows must still work.
		Robolectric.buildActivity(EseeNetActivity.class, intent(device("100000001", "admin", "123456", 0, ""))).create()
				.destroy(); // left before its first draw
		start(device("100000001", "admin", "123456", 0, ""));
		waitFor("the thumbnail", () -> new File(activity.getExternalFilesDir(null), "100000001_1.png").exists());
		Thread.sleep(200);
		AtomicInteger keyFrames = new AtomicInteger();
		// The callback is replaced to count every report, which the later checks use to tell
		// whether frames are still arriving.
		VideoControl.instance().setThumbnailCallback((bitmap, id, channel) -> keyFrames.incrementAndGet());
		waitFor("a key frame", () -> keyFrames.get() > 0);
		controller.pause().stop();
		// 300 ms lets frames already under way arrive; after that, no report may come for 2.5 s.
		Thread.sleep(300);
		int stopped = keyFrames.get();
		Thread.sleep(2500);
		assertEquals(stopped, keyFrames.get());
		controller.restart().resume();
		// restart and resume must start the frames again.
		waitFor("frames after coming back", () -> keyFrames.get() > stopped);
	}

	@Test
	public void stopRecordFromTheScriptEndsTheRecordingSoTheNextStartsAnother() throws Exception {
		start(device("100000003", "admin", "pass", 0, ""));
		waitForPicture(0, 176);
		JsControl js = new JsControl(activity);
		// JsControl is given the cell's view and connection handle directly, as the script side
		// would give them.
		js.setVideoSurfaceView(new ArrayList<VideoSurfaceView>(Arrays.asList((VideoSurfaceView) cell(0))));
		js.setP2pHandler(screens.get(0).getmP2pHandler());
		js.recordvideo();
		js.stopRecord();
		// After stopRecord, neither the control nor the view reports recording.
		assertFalse(js.getIsRecord());
		assertFalse(((VideoSurfaceView) cell(0)).getIsRecord());
		js.recordvideo();
		// The second recordvideo shows the start toast again, which shows that the first recording
		// had ended.
		assertToast(string("live_record_start"));
		js.stopRecord();
	}
}
