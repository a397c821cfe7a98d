/*
 * Drives the playback screen against SimPlayback recordings. The intent comes from
 * JsControl.openplayback as the live view builds it, and waitFor polls while running the main
 * looper because frames arrive on other threads. Before each test the default zone is set so local
 * time is 22:xx, when all of a day's recordings have ended. For camera 100000001 the asserts show
 * them at 8:00, 12:00 and 20:00 to 21:00. After each test the controller is destroyed and the zone
 * restored. The time bar's current time and recordings and the activity's handles are read by
 * reflection. Two tests build a VideoSurfaceView on its own.
 */
package com.nordatra.eseenet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nordatra.eseenet.jsobject.JsControl;
import com.nordatra.eseenet.ui.FileInfo;
import com.nordatra.eseenet.ui.TimeBar;
import com.nordatra.eseenet.video.VideoSurfaceView;
import com.nordatra.eseeplugin.login.EseeLive;
import com.nordatra.eseeplugin.utils.MResource;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import java.util.stream.IntStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.camera.SimPlayback;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlaybackActivityTest {
	/**
	 * One hour in milliseconds.
	 */
	private static final long HOUR = 3600 * 1000L;
	private final TimeZone zone = TimeZone.getDefault();
	/**
	 * Set by open; a test that destroys the controller itself sets it to null so close skips it.
	 */
	private ActivityController<PlaybackActivity> controller;
	private PlaybackActivity activity;

	/** The cameras record the same hours each day: the tests run at 22:xx local, when today's are all done. */
	@Before
	public void lateInTheDay() {
		TimeZone.setDefault(zoneAt(22));
	}

	/** A time zone in which it is now hour:xx. */
	public static TimeZone zoneAt(int hour) {
		// floorMod gives the shift, in [0, 24 h), that brings now to hour:00; it is rounded up to
		// whole hours. E.g. now 13:40 UTC and hour 22: the shift is 8 h 20 min, rounded up to 9 h,
		// so local time is 22:40, within [hour, hour + 1).
		long offset = (Math.floorMod(hour * HOUR - System.currentTimeMillis(), 24 * HOUR) + HOUR - 1) / HOUR * HOUR;
		// Offsets above 12 h become negative, e.g. 15 h gives -9 h: the same clock hour, one day
		// earlier.
		return new SimpleTimeZone((int) (offset > 12 * HOUR ? offset - 24 * HOUR : offset), "T");
	}

	@After
	public void close() {
		if (controller != null) {
			controller.pause().stop().destroy();
		}
		TimeZone.setDefault(zone);
	}

	/** What the live view's playback button starts: JsControl.openplayback for the camera's channel 1. */
	private static Intent openplayback(String id, String user, String pwd) {
		// A bare Activity hosts the JsControl; the intent openplayback starts from it is read back
		// from its shadow.
		Activity live = Robolectric.buildActivity(Activity.class).setup().get();
		JsControl js = new JsControl(live);
		js.setmDeviceId(id);
		js.setmUser(user);
		js.setmPwd(pwd);
		js.setVerify("");
		js.setScreenCount(4);
		js.openplayback();
		return shadowOf(live).getNextStartedActivity();
	}

	private void open(String id, String user, String pwd) {
		Intent intent = openplayback(id, user, pwd);
		assertEquals(PlaybackActivity.class.getName(), intent.getComponent().getClassName());
		controller = Robolectric.buildActivity(PlaybackActivity.class, intent).setup();
		activity = controller.get();
	}

	private static void waitFor(BooleanSupplier done) {
		// Up to 500 rounds of 20 ms, about ten seconds. The looper runs each round so posted UI
		// updates apply, and the final assert fails the test if the condition never held.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt ends the wait as a test failure.
				throw new AssertionError(e);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	@SuppressWarnings("unchecked")
	private static <T> T field(Object o, String name) {
		try {
			// getDeclaredField sees only the runtime class's own fields, not inherited ones.
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return (T) f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private View view(String id) {
		// Ids and strings are looked up by name through MResource.
		return activity.findViewById(MResource.getIdByName(activity, "id", id));
	}

	private String string(String name) {
		return activity.getString(MResource.getIdByName(activity, "string", name));
	}

	private TimeBar timeBar() {
		return (TimeBar) view("tb_time");
	}

	private long barTime() {
		return time(timeBar());
	}

	private static long time(TimeBar bar) {
		return PlaybackActivityTest.<Calendar> field(bar, "mCurrentTime").getTimeInMillis();
	}

	private List<FileInfo> barRecordings() {
		return field(timeBar(), "mFileInfoList");
	}

	private static long today(int hour, int minute) {
		// Today at hour:minute:00.000 in the default zone that @Before set.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	/** Waits until the time bar, following the frames, is inside [from, to). */
	private void waitForPlayingBetween(long from, long to) {
		// Both bounds are strict.
		waitFor(() -> barTime() > from && barTime() < to);
	}

	private static float density() {
		// Drag distances are given in dp and scaled by density. The tests show 20 dp as ten
		// minutes, so one dp is about 30 seconds.
		return RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density;
	}

	private View surface() {
		return ((android.view.ViewGroup) view("pl_panel")).getChildAt(0);
	}

	/**
	 * A down at x 100, a move halfway and an up at 100 + dx, 50 ms apart. A negative dx moves
	 * later in time, a positive one earlier.
	 */
	private static void drag(TimeBar bar, float dx) {
		long t = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100 + dx / 2, 10, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100 + dx, 10, 0));
	}

	/** Waits until the frames on their way are shown, then checks that the bar (whole seconds) stands still. */
	private static long held(TimeBar bar) throws InterruptedException {
		long paused = -1;
		// Up to five rounds of 1.5 s: each reads the bar, sleeps and runs the looper, ending when
		// two reads match; the assert then requires the bar to be still.
		for (int i = 0; i < 5 && time(bar) != paused; i++) {
			paused = time(bar);
			Thread.sleep(1500);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(paused, time(bar));
		return paused;
	}

	/** The threads drawing in a VideoSurfaceView's render loop, of this screen and of any left by earlier tests. */
	private static long renderLoops() {
		// Counts threads whose stack contains a frame of VideoSurfaceView.run.
		return Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack)
				.anyMatch(f -> f.getClassName().equals(VideoSurfaceView.class.getName()) && f.getMethodName().equals("run")))
				.count();
	}

	/** Whether the surface under the view shows the colour anywhere. */
	private static boolean shows(VideoSurfaceView view, int colour) {
		// The shadow's surface bitmap holds what was drawn on the view.
		Bitmap surface = field(Shadow.extract(view), "surface");
		if (surface == null) { // nothing drawn yet
			return false;
		}
		int[] pixels = new int[surface.getWidth() * surface.getHeight()];
		surface.getPixels(pixels, 0, surface.getWidth(), 0, 0, surface.getWidth(), surface.getHeight());
		return IntStream.of(pixels).anyMatch(p -> p == colour);
	}

	private PopupWindow popup(String id) {
		// The click opens the popup, which is then the latest one.
		view(id).performClick();
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private void choose(String id, int position) {
		((ListView) popup(id).getContentView()).performItemClick(null, position, position);
	}

	@Test
	public void opensTodaysRecordingsAndPlaysTheFirst() {
		open("100000001", "admin", "123456");
		// Today has three recordings, and the record list popup lists the same three.
		waitFor(() -> barRecordings().size() == 3);
		assertEquals(today(8, 0), barRecordings().get(0).getStartTime().getTimeInMillis());
		assertEquals(today(21, 0), barRecordings().get(2).getEndTime().getTimeInMillis());
		assertEquals(3, ((ListView) popup("record_notes").getContentView()).getAdapter().getCount());
		waitForPlayingBetween(today(8, 0), today(8, 30));
	}

	@Test
	public void pauseHoldsThePlaybackAndResumeGoesOn() throws InterruptedException {
		open("100000001", "admin", "123456");
		waitForPlayingBetween(today(8, 0), today(8, 30));
		// hf_bf toggles between pause and resume.
		view("hf_bf").performClick();
		long held = held(timeBar());
		view("hf_bf").performClick();
		waitFor(() -> barTime() > held);
	}

	@Test
	public void drawingStopsWhileTheSurfaceIsGoneAndGoesOnOnANewOne() throws InterruptedException {
		open("100000001", "admin", "123456");
		waitForPlayingBetween(today(8, 0), today(8, 30));
		SurfaceView view = (SurfaceView) surface();
		SurfaceHolder.Callback system = (SurfaceHolder.Callback) view; // the window goes away and comes back
		// Existing comment: calling the callback directly imitates the window's surface going
		// away.
		system.surfaceDestroyed(view.getHolder());
		long held = held(timeBar()); // the bar follows the frames drawn
		system.surfaceCreated(view.getHolder());
		system.surfaceChanged(view.getHolder(), PixelFormat.RGB_565, view.getWidth(), view.getHeight());
		waitFor(() -> barTime() > held);
	}

	@Test
	public void previousAndNextPlayTheNeighbouringRecordings() {
		open("100000001", "admin", "123456");
		waitForPlayingBetween(today(8, 0), today(8, 30));
		// hf_right plays the next recording and hf_left the previous one.
		view("hf_right").performClick();
		waitForPlayingBetween(today(12, 0), today(12, 10));
		view("hf_left").performClick();
		waitForPlayingBetween(today(8, 0), today(8, 30));
	}

	@Test
	public void draggingTheTimeBarSeeksWithinTheRecordings() {
		open("100000001", "admin", "123456");
		waitForPlayingBetween(today(8, 0), today(8, 30));
		drag(timeBar(), -20 * density()); // ten minutes on: the frames go on from there
		long picked = barTime();
		// Waiting for two seconds past the picked time shows frames go on from there, not merely
		// that the drag moved the bar.
		waitForPlayingBetween(picked + 2000, today(8, 30));
		drag(timeBar(), -240 * density()); // two hours on, between recordings: the next one plays
		waitForPlayingBetween(today(12, 0), today(12, 10));
	}

	@Test
	public void draggingOutsideTheRecordingsShowsPlOverTime() {
		open("100000001", "admin", "123456");
		waitForPlayingBetween(today(8, 0), today(8, 30));
		drag(timeBar(), 200 * density()); // 100 minutes back, before the first recording
		assertEquals(string("pl_over_time"), ShadowToast.getTextOfLatestToast());
		// After the toast the bar is set back to the first recording's start.
		assertEquals(today(8, 0), barTime());
	}

	@Test
	public void choosingAChannelSearchesAgainFromTheFirstRecording() {
		open("100000001", "admin", "123456");
		waitForPlayingBetween(today(8, 0), today(8, 30));
		view("hf_right").performClick();
		view("hf_right").performClick();
		// Two nexts reach the third recording, 20:00 to 21:00.
		waitForPlayingBetween(today(20, 0), today(21, 0));
		// Position 1 is channel 2, so the label ends in "2". The search then restarts at the
		// channel's first recording.
		choose("channel", 1);
		assertTrue(((TextView) view("channel")).getText().toString().endsWith("2"));
		waitForPlayingBetween(today(8, 0), today(8, 30));
		view("hf_right").performClick();
		waitForPlayingBetween(today(12, 0), today(12, 10));
	}

	@Test
	public void choosingADaySearchesThatDay() {
		open("100000001", "admin", "123456");
		waitForPlayingBetween(today(8, 0), today(8, 30));
		view("select_time").performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar day = Calendar.getInstance();
		// Yesterday, picked in the date dialog.
		day.add(Calendar.DAY_OF_MONTH, -1);
		picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		picker.getButton(Dialog.BUTTON_POSITIVE).performClick();
		waitForPlayingBetween(today(8, 0) - 24 * HOUR, today(8, 30) - 24 * HOUR);
		// Yesterday's third recording starts at yesterday's 20:00.
		assertEquals(today(20, 0) - 24 * HOUR, barRecordings().get(2).getStartTime().getTimeInMillis());
	}

	@Test
	public void choosingARecordPlaysIt() {
		open("100000001", "admin", "123456");
		waitForPlayingBetween(today(8, 0), today(8, 30));
		// Position 2 is the third recording.
		choose("record_notes", 2);
		waitForPlayingBetween(today(20, 0), today(21, 0));
	}

	@Test
	public void aRecordChosenWhilePausedClosesThePausedStreamAndBecomesTheCurrentOne() throws InterruptedException {
		open("100000001", "admin", "123456");
		waitForPlayingBetween(today(8, 0), today(8, 30));
		view("hf_bf").performClick();
		// Playback handle of the paused stream, checked below to be closed once another recording
		// plays.
		int paused = field(activity, "mPlaybackP2pHandler");
		view("hf_right").performClick();
		waitForPlayingBetween(today(12, 0), today(12, 10));
		// Existing comment: playbackStop returning -1 means the handle was already closed.
		assertEquals(-1, SimPlayback.playbackStop(paused)); // the device had already closed it
		view("hf_bf").performClick();
		int pausedAgain = field(activity, "mPlaybackP2pHandler");
		choose("record_notes", 2);
		waitForPlayingBetween(today(20, 0), today(21, 0));
		assertEquals(-1, SimPlayback.playbackStop(pausedAgain));
		drag(timeBar(), -20 * density()); // ten minutes on, inside the chosen record
		long picked = barTime();
		// The drag moved more than five minutes past the chosen record's 20:00 start.
		assertTrue(picked > today(20, 5));
		waitForPlayingBetween(picked + 2000, today(21, 0));
		view("hf_bf").performClick(); // the chosen record plays, so this pauses it
		held(timeBar());
		view("hf_left").performClick(); // the record before the chosen one
		waitForPlayingBetween(today(12, 0), today(12, 10));
	}

	@Test
	public void leavingWhilePausedClosesThePlaybackTheConnectionAndTheDecoder() {
		open("100000001", "admin", "123456");
		waitForPlayingBetween(today(8, 0), today(8, 30));
		view("hf_bf").performClick();
		int playback = field(activity, "mPlaybackP2pHandler");
		int p2p = field(activity, "p2pHandler");
		// The test destroys the screen itself and clears controller, so close does not destroy it
		// again.
		controller.pause().stop().destroy();
		controller = null;
		assertEquals(-1, SimPlayback.playbackStop(playback));
		assertEquals(-1, SimPlayback.loginDevice("admin", "123456", p2p)); // no connection left to log in on
		// The decoder's thread flag is off after leaving.
		assertFalse(PlaybackActivityTest.<AtomicBoolean> field(field(activity, "ffmpeg"), "decodeThreadrunning").get());
	}

	@Test
	public void resizingTheSurfaceWhilePlayingLeavesOneRenderLoop() throws InterruptedException {
		open("100000001", "admin", "123456");
		waitForPlayingBetween(today(8, 0), today(8, 30));
		SurfaceView view = (SurfaceView) surface();
		// The baseline count includes loops that screens left by earlier tests still run.
		long loops = renderLoops();
		// Five size changes, each one pixel narrower.
		for (int i = 0; i < 5; i++) {
			((SurfaceHolder.Callback) view).surfaceChanged(view.getHolder(), PixelFormat.RGB_565, view.getWidth() - i,
					view.getHeight());
		}
		// Gives replaced loops time to end before counting.
		Thread.sleep(1000);
		assertTrue(renderLoops() <= loops); // screens left by earlier tests may have ended theirs
		long shown = barTime();
		// Playback still advances after the resizes.
		waitFor(() -> barTime() > shown);
	}

	@Test
	public void aSurfaceViewStartedBeforeItsSurfaceDrawsOnceItComes() {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		VideoSurfaceView view = new VideoSurfaceView(screen);
		VideoSurfaceView.Frame frame = view.getFrame();
		// A bitmap is queued and start called before the view is in a window; once it is drawn,
		// isBitmapChange goes false.
		frame.bitmap = Bitmap.createBitmap(32, 24, Bitmap.Config.RGB_565);
		frame.isBitmapChange = true;
		view.start();
		screen.setContentView(view);
		try {
			waitFor(() -> !frame.isBitmapChange);
		} finally {
			// Existing comment; the surfaceDestroyed call also runs if the wait fails.
			view.surfaceDestroyed(view.getHolder()); // ends its loops, as the window going away does
		}
	}

	@Test
	public void stopAfterTheFailureTextBringsTheLoadingAnimationBack() {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		VideoSurfaceView view = new VideoSurfaceView(screen);
		screen.setContentView(view);
		// Running the looper lets the view get its surface before drawing starts.
		shadowOf(Looper.getMainLooper()).idle();
		try {
			// Marking the view as not connected draws the failure text in white; stop replaces it
			// with the loading animation, so no white pixel is left.
			view.setboolisconnect(false);
			waitFor(() -> shows(view, Color.WHITE));
			view.stop();
			waitFor(() -> !shows(view, Color.WHITE));
		} finally {
			view.surfaceDestroyed(view.getHolder());
		}
	}

	@Test
	public void captureSavesThePicture() {
		open("100000001", "admin", "123456");
		waitForPlayingBetween(today(8, 0), today(8, 30));
		view("capture").performClick();
		assertEquals(string("live_capture_success"), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void landscapeGoesFullScreenAndPortraitBack() {
		open("100000001", "admin", "123456");
		// Switching the qualifiers to land and applying the configuration change hides the title
		// and bottom bar and sets full screen; port reverses it.
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();
		assertEquals(View.GONE, view("pl_title").getVisibility());
		assertEquals(View.GONE, view("pl_bottom_bar").getVisibility());
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		RuntimeEnvironment.setQualifiers("+port");
		controller.configurationChange();
		assertEquals(View.VISIBLE, view("pl_title").getVisibility());
		assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	@Test
	public void aFailedLoginLeavesTheConnectFailedState() {
		// A wrong password makes the login fail, so boolisconnect turns false.
		open("100000001", "admin", "wrong");
		waitFor(() -> !this.<Boolean> field(surface(), "boolisconnect"));
		// Choosing a channel while not connected only toasts.
		choose("channel", 1);
		assertEquals(string("pl_connect"), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aDayWithoutRecordingsPlaysNothing() {
		// Camera 100000003 has no recordings on the day searched.
		open("100000003", "admin", "pass");
		waitFor(() -> !this.<Boolean> field(surface(), "boolisconnect"));
		assertEquals(0, barRecordings().size());
		assertEquals(0, ((ListView) popup("record_notes").getContentView()).getAdapter().getCount());
		// Capture with nothing playing toasts instead of saving.
		view("capture").performClick();
		assertEquals(string("live_video_not_play"), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aChannelWithoutRecordingsEmptiesTheTimeBarAndTheRecordList() {
		open("100000004", "guest", "guest"); // two channels
		// This camera's first recording plays between 0:10 and 0:40.
		waitForPlayingBetween(today(0, 10), today(0, 40));
		// Position 3 in the channel list has no recordings, so both the bar and the record list
		// empty.
		choose("channel", 3);
		waitFor(() -> barRecordings().isEmpty());
		assertEquals(0, ((ListView) popup("record_notes").getContentView()).getAdapter().getCount());
	}

	@Test
	public void testPlaybackActivitySearchesAndPlaysWithTheSameExtrasAndPauseHoldsItAfterADrag() throws Exception {
		Intent intent = openplayback("100000001", "admin", "123456");
		// The same intent is retargeted at TestPlaybackActivity, so both screens get identical
		// extras.
		ActivityController<TestPlaybackActivity> test = Robolectric
				.buildActivity(TestPlaybackActivity.class, intent.setClass(RuntimeEnvironment.getApplication(), TestPlaybackActivity.class))
				.setup();
		try {
			TimeBar bar = test.get().findViewById(MResource.getIdByName(test.get(), "id", "tb_time"));
			waitFor(() -> time(bar) > today(8, 0) && time(bar) < today(8, 30));
			// Existing comment: after the drag, pausing must hold the stream that plays from the
			// picked time.
			drag(bar, -20 * density()); // ten minutes on: the playback from there is the one paused
			long picked = time(bar);
			waitFor(() -> time(bar) > picked + 2000);
			test.get().findViewById(MResource.getIdByName(test.get(), "id", "hf_bf")).performClick();
			held(bar);
		} finally {
			test.pause().stop().destroy();
		}
		// leaving while paused closes the playback and the device channel, stops the decoder and
		// lets go of the shared EseeLive
		assertEquals(-1, SimPlayback.playbackStop(PlaybackActivityTest.<Integer> field(test.get(), "mPlaybackP2pHandler")));
		assertEquals(-1, EseeLive.instance().closesDeviceChannel(PlaybackActivityTest.<Integer> field(test.get(), "p2pHandler")));
		assertFalse(PlaybackActivityTest.<AtomicBoolean> field(field(test.get(), "ffmpeg"), "decodeThreadrunning").get());
		// After leaving, EseeLive's frameListener is no longer the test activity.
		assertNotSame(test.get(), field(EseeLive.instance(), "frameListener"));
	}

	@Test
	public void testPlaybackActivityStartsADayWithFewerRecordingsFromItsFirst() {
		Intent intent = openplayback("100000001", "admin", "123456");
		intent.putExtra("startTime", intent.getLongExtra("startTime", 0) - 24 * HOUR); // yesterday's and today's six
		ActivityController<TestPlaybackActivity> test = Robolectric
				.buildActivity(TestPlaybackActivity.class, intent.setClass(RuntimeEnvironment.getApplication(), TestPlaybackActivity.class))
				.setup();
		try {
			TestPlaybackActivity a = test.get();
			TimeBar bar = a.findViewById(MResource.getIdByName(a, "id", "tb_time"));
			// With the earlier start time, playback begins at yesterday's first recording.
			waitFor(() -> time(bar) > today(8, 0) - 24 * HOUR && time(bar) < today(8, 30) - 24 * HOUR);
			// Four nexts pass yesterday's 8:00, 12:00 and 20:00 and today's 8:00, landing on
			// today's 12:00.
			for (int i = 0; i < 4; i++) {
				a.findViewById(MResource.getIdByName(a, "id", "hf_right")).performClick();
			}
			waitFor(() -> time(bar) > today(12, 0) && time(bar) < today(12, 10)); // the fifth
			a.findViewById(MResource.getIdByName(a, "id", "select_time")).performClick();
			DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
			Calendar day = Calendar.getInstance();
			picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
			picker.getButton(Dialog.BUTTON_POSITIVE).performClick(); // today's three
			// Picking today searches again and starts from that day's first recording, not from
			// the earlier position.
			waitFor(() -> time(bar) > today(8, 0) && time(bar) < today(8, 30));
			a.findViewById(MResource.getIdByName(a, "id", "hf_right")).performClick();
			waitFor(() -> time(bar) > today(12, 0) && time(bar) < today(12, 10));
		} finally {
			test.pause().stop().destroy();
		}
	}
}
