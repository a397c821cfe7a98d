/*
 * Robolectric tests of DemoCentreActivity, opened as ShowVideoList opens it when given a user id.
 * The cameras are played by SimLiveVideo, which records for each connection handle the PTZ
 * commands and stream it was given. start builds a host activity, calls the module and launches
 * DemoCentreActivity from the intent the module started. It then makes the renderer's GL callbacks
 * on the test thread, so the tiles exist before any assertion. Tests drive the container with
 * hand-built touch events and advance animations with frames(n). await polls the main looper for
 * up to 15 s for work done on other threads, and close tears the activity down after each test.
 */
package com.nordatra.eseenet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvafen.EseeProModule.EseeProModuleModule;
import com.nordatra.eseenet.jsobject.PtzControl;
import com.nordatra.eseenet.ui.CustomPopupWindows;
import com.nordatra.eseeplugin.utils.MResource;
import com.nordatra.video.EseeVideo;
import com.nordatra.video.EseeVideoContainer;
import com.nordatra.video.VideoRender;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioTrack;

import stubs.camera.SimLiveVideo;

@RunWith(RobolectricTestRunner.class)
public class DemoCentreActivityTest {
	/**
	 * Holds the ad PNG files; JUnit deletes the folder after each test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private ActivityController<DemoCentreActivity> controller;
	private DemoCentreActivity activity;
	private EseeVideoContainer container;
	private VideoRender render;

	@After
	public void close() {
		// Null when a test has already destroyed the activity itself, so the lifecycle is not run
		// twice.
		if (controller != null) {
			controller.pause().stop().destroy();
		}
	}

	private static Map<String, Object> device(String id, String user, String pwd, Object verify) {
		Map<String, Object> d = new HashMap<String, Object>();
		d.put("devid", id);
		d.put("user", user);
		d.put("pwd", pwd);
		// Every device uses channel 0; verify is passed as an Object because callers give either
		// strings or a number.
		d.put("channel", 0);
		d.put("verify", verify);
		return d;
	}

	/** ShowVideoList with a user id, as the JavaScript side calls it; the intent it starts is the activity's. */
	private void start(Object[] devices, Object[] ads) throws Exception {
		Activity root = Robolectric.buildActivity(com.talrebex.cda3.Activity.class).setup().get();
		Map<String, Object> adv = new HashMap<String, Object>();
		// The ads map carries its count next to the list.
		adv.put("count", ads.length);
		adv.put("list", ads);
		// Six entries: devices, host, title, token, a non-empty user id and the ads map. With a
		// user id, the module starts the intent that is read back on the next line.
		new EseeProModuleModule().ShowVideoList(new Object[] { new Object[] { devices, "127.0.0.1", "title", "token", "user1", adv } });
		controller = Robolectric.buildActivity(DemoCentreActivity.class, shadowOf(root).getNextStartedActivity()).setup();
		activity = controller.get();
		container = (EseeVideoContainer) activity.findViewById(id("VideoContainer"));
		// The renderer is read from the container's field, so its state can be asserted and its
		// callbacks called directly.
		render = container.mRenderer;
		// the GL thread's part
		render.onSurfaceCreated(null, null);
		// The sizes come from the container after setup() laid it out, so the renderer's grid
		// matches the touch coordinates used later.
		render.onSurfaceChanged(null, container.getWidth(), container.getHeight());
		render.onDrawFrame(null);
	}

	private void startFour() throws Exception {
		// Five devices, as the tiles test's checks show: the first and the IP-addressed one
		// connect, the wrong password gives ERR_PASSWORD, 999999999 gives ERR_FAIL, and the one
		// with a verify code stays loading. With four tiles per page, five devices make two pages.
		start(new Object[] { device("100000001", "admin", "123456", ""), device("100000003", "admin", "bad", ""),
				device("999999999", "admin", "x", ""), device("127.0.0.1", "admin", "ip123", 34567),
				device("100000002", "admin", "", "abc123") }, new Object[0]);
	}

	private int id(String name) {
		// View ids are looked up by resource name at run time through MResource.
		return MResource.getIdByName(RuntimeEnvironment.getApplication(), "id", name);
	}

	private void frames(int n) {
		for (int i = 0; i < n; i++) {
			render.onDrawFrame(null);
		}
	}

	private static void await(BooleanSupplier done) throws InterruptedException {
		// Each round idles the main looper, so callbacks posted from other threads run, then
		// sleeps 20 ms; the loop ends after 15 s, and the final assertion fails if the condition
		// is still false.
		for (long end = System.currentTimeMillis() + 15000; !done.getAsBoolean() && System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(done.getAsBoolean());
	}

	private void touch(int action, long down, long at, float x, float y) {
		// downTime is the gesture's start, eventTime is when this event happens, and metaState is
		// 0.
		container.onTouchEvent(MotionEvent.obtain(down, at, action, x, y, 0));
	}

	private void tap(long t, float x, float y) {
		touch(MotionEvent.ACTION_DOWN, t, t, x, y);
		// The up comes 50 ms after its down at the same point.
		touch(MotionEvent.ACTION_UP, t, t + 50, x, y);
	}

	@Test
	public void tilesShowDevicesAndErrorsAndGesturesSelectSwitchViewAndTurnPages() throws Exception {
		startFour();
		EseeVideo[] v = render.mVideo;
		assertTrue(v[0].cangetvideo && !v[0].isloading && v[0].mVideoTextureHandle != 0);
		assertTrue(v[3].cangetvideo);
		assertEquals(SimLiveVideo.ERR_PASSWORD, v[1].iserror);
		assertEquals(SimLiveVideo.ERR_FAIL, v[2].iserror);
		assertTrue(v[4].isloading && !v[4].cangetvideo);
		assertEquals(2, container.getVideoPagerCount());

		float w = container.getWidth(), h = container.getHeight();
		long t = SystemClock.uptimeMillis();
		// Tiles on the first page are numbered row by row in a 2x2 grid, so a point in the
		// bottom-right quarter selects tile 3.
		tap(t, w * 0.75f, h * 0.75f);
		assertEquals(3, container.getVideoIndex());
		// Selecting a tile also makes its connection the container's current handler.
		assertEquals(v[3].mConnectorHandle, container.getVideoHandler());

		// a double tap switches to the tapped tile alone and back; the finger lifts during the turn
		tap(t + 1000, w * 0.25f, h * 0.25f);
		// The second tap comes 100 ms after the first, at the same point, so the pair is a double
		// tap.
		tap(t + 1100, w * 0.25f, h * 0.25f);
		// Eighty frames let the layout animation finish before the tile count is read; count 1
		// means one tile fills the screen.
		frames(80);
		assertEquals(0, container.getVideoIndex());
		assertEquals(1, render.mScreen.getInt("count"));
		// A double tap at the centre of the single tile returns to four tiles.
		tap(t + 2000, w / 2, h / 2);
		tap(t + 2100, w / 2, h / 2);
		frames(80);
		assertEquals(4, render.mScreen.getInt("count"));

		// A swipe from the right edge to the left edge over 80 ms starts a page animation instead
		// of selecting a tile.
		touch(MotionEvent.ACTION_DOWN, t + 3000, t + 3000, w - 5, h / 2);
		touch(MotionEvent.ACTION_MOVE, t + 3000, t + 3040, w / 2, h / 2);
		touch(MotionEvent.ACTION_UP, t + 3000, t + 3080, 5, h / 2);
		assertTrue(render.mPageAnimation);
		frames(80);
		// Page 1 holds only tile 4, which becomes selected and starts playing, whereas it was
		// still loading while its page was hidden.
		assertEquals(1, container.getVideoCurrPager());
		assertEquals(4, container.getVideoIndex());
		assertTrue(v[4].cangetvideo && !v[4].isloading);
	}

	@Test
	public void adsShowTheirImagesTurnAndOpenTheirUrl() throws Exception {
		Object[] ads = new Object[2];
		for (int i = 0; i < 2; i++) {
			File png = tmp.newFile("ad" + i + ".png");
			try (FileOutputStream out = new FileOutputStream(png)) {
				// Each ad is a 1x1 PNG, red for the first and blue for the second, so the loaded
				// image can be told apart by one pixel.
				Bitmap.createBitmap(new int[] { i == 0 ? Color.RED : Color.BLUE }, 1, 1, Bitmap.Config.ARGB_8888)
						.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			Map<String, Object> ad = new HashMap<String, Object>();
			// A file URL lets the banner load the image from the temporary folder.
			ad.put("adv_img", "file://" + png.getAbsolutePath());
			ad.put("adv_url", "http://127.0.0.1/ad" + i);
			ads[i] = ad;
		}
		start(new Object[] { device("100000001", "admin", "123456", "") }, ads);
		ViewPager pager = (ViewPager) activity.findViewById(id("juan_ad"));
		assertEquals(2, pager.getAdapter().getCount());
		ImageView first = (ImageView) ((ViewGroup) pager.getChildAt(0)).getChildAt(0);
		// The image loads off the main thread, so the test polls until the drawable shows the red
		// pixel.
		await(() -> first.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) first.getDrawable()).getBitmap().getPixel(0, 0) == Color.RED);

		// The banner turns by itself, so the test waits for it to reach page 1 without any touch.
		await(() -> pager.getCurrentItem() == 1);
		ImageView second = (ImageView) ((ViewGroup) pager.getChildAt(1)).getChildAt(0);
		// A click on an ad's image starts an ACTION_VIEW intent for that ad's URL.
		second.performClick();
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("http://127.0.0.1/ad1", open.getDataString());
	}

	@Test
	public void withoutAdsTheBannerShowsPlaceholdersThatOpenNothing() throws Exception {
		start(new Object[] { device("100000001", "admin", "123456", "") }, new Object[0]);
		ViewPager pager = (ViewPager) activity.findViewById(id("juan_ad"));
		// With no ads, the banner still shows 3 pages.
		assertEquals(3, pager.getAdapter().getCount());
		((ViewGroup) pager.getChildAt(0)).getChildAt(0).performClick();
		// Null means the click started nothing.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	/** An ad banner turns a page every 3 s while its screen lives; once the screen is gone it stays on its page. */
	static void assertTurnsNoMore(ViewPager pager) throws InterruptedException {
		// Each 3.5 s wait is longer than the 3 s turn period, so a banner that still turned would
		// change page between the two readings.
		Thread.sleep(3500);
		shadowOf(Looper.getMainLooper()).idle();
		int page = pager.getCurrentItem();
		Thread.sleep(3500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(page, pager.getCurrentItem());
	}

	@Test
	public void theBannerStopsTurningWhenTheScreenCloses() throws Exception {
		start(new Object[] { device("100000001", "admin", "123456", "") }, new Object[0]);
		// The activity is destroyed before the check; controller is nulled so close does not run
		// the lifecycle again.
		controller.pause().stop().destroy();
		controller = null;
		assertTurnsNoMore((ViewPager) activity.findViewById(id("juan_ad")));
	}

	@Test
	public void audioButtonTogglesTheSelectedCamerasSoundAndItsArt() throws Exception {
		AtomicInteger bytes = new AtomicInteger();
		// Counts the bytes written to any AudioTrack in the process; the listener is static on the
		// shadow, so it is removed in finally or it would keep counting in later tests.
		ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> bytes.addAndGet(data.length);
		ShadowAudioTrack.addAudioDataListener(listener);
		try {
			startFour();
			await(() -> bytes.get() > 0);
			// Child 2 of the title bar is the audio button.
			View audio = ((ViewGroup) activity.findViewById(id("eseenet_title"))).getChildAt(2);
			audio.performClick();
			assertEquals(MResource.getIdByName(activity, "drawable", "audio_close"),
					shadowOf(audio.getBackground()).getCreatedFromResId());
			// The first 200 ms lets writes already under way finish; the count must then stay
			// still over the next 200 ms.
			Thread.sleep(200);
			int off = bytes.get();
			Thread.sleep(200);
			assertEquals(off, bytes.get());
			audio.performClick();
			assertEquals(MResource.getIdByName(activity, "drawable", "audio_open"),
					shadowOf(audio.getBackground()).getCreatedFromResId());
			// Turning sound back on makes writes resume, which the test waits for.
			await(() -> bytes.get() > off);
		} finally {
			ShadowAudioTrack.removeAudioDataListener(listener);
		}
	}

	@Test
	public void rotationHidesAdsAndTitleAndCloseFinishes() throws Exception {
		startFour();
		View ads = activity.findViewById(id("juan_ad")), title = activity.findViewById(id("eseenet_title"));
		// The new qualifiers only reach the activity through configurationChange.
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();
		assertEquals(View.GONE, ads.getVisibility());
		assertEquals(View.GONE, title.getVisibility());
		RuntimeEnvironment.setQualifiers("+port");
		controller.configurationChange();
		assertEquals(View.VISIBLE, ads.getVisibility());
		assertEquals(View.VISIBLE, title.getVisibility());
		((ViewGroup) title).getChildAt(0).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void ptzButtonsMoveTheSelectedCameraWhileHeldAndAutoPanToggles() throws Exception {
		startFour();
		// PtzControl is built directly on the activity and container; bare views carrying the "up"
		// and "auto" ids act as its buttons, and commands go to the selected tile.
		PtzControl ptz = new PtzControl(activity, container);
		View up = new View(activity), auto = new View(activity);
		up.setId(id("up"));
		auto.setId(id("auto"));
		long t = SystemClock.uptimeMillis();
		ptz.onTouch(up, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// A move while the button is held sends nothing, as the expected record below shows only
		// press and release pairs.
		ptz.onTouch(up, MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 2, 1, 0));
		ptz.onTouch(up, MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 0, 0, 0));
		// The auto button toggles on presses: its first press sends 8:1, its release sends
		// nothing, and its second press sends 8:0.
		ptz.onTouch(auto, MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_DOWN, 0, 0, 0));
		ptz.onTouch(auto, MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 0, 0, 0));
		ptz.onTouch(auto, MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_DOWN, 0, 0, 0));
		StringBuilder sent = new StringBuilder();
		// Each record is a command and state pair, so "0:1 0:0" is the up button's press and
		// release.
		for (int[] c : SimLiveVideo.connection(render.mVideo[0].mConnectorHandle).ptz) {
			sent.append(c[0]).append(':').append(c[1]).append(' ');
		}
		assertEquals("0:1 0:0 8:1 8:0 ", sent.toString());
	}

	@Test
	public void bitratePopupSwitchesTheSelectedTileAndMarksTheChoice() throws Exception {
		startFour();
		// The popup acts on the container's selected tile.
		CustomPopupWindows popup = new CustomPopupWindows(activity, container, 200, 200);
		View anchor = activity.findViewById(id("video_top"));
		popup.show(anchor, 0, 0);
		TextView sd = (TextView) popup.getContentView().findViewById(id("live_sd"));
		TextView hd = (TextView) popup.getContentView().findViewById(id("live_hd"));
		// The current choice is marked in red; standard definition starts as the choice.
		assertEquals(Color.RED, sd.getCurrentTextColor());
		hd.performClick();
		assertFalse(popup.isShowing());
		// Choosing HD sets stream 0 on the selected tile's connection and bitrate 0 on the
		// container.
		assertEquals(0, SimLiveVideo.connection(container.getVideoHandler()).stream);
		assertEquals(0, container.getBitrate());
		popup.show(anchor, 0, 0);
		assertEquals(Color.RED, hd.getCurrentTextColor());
		assertEquals(Color.BLACK, sd.getCurrentTextColor());
		// Tile 3 keeps its non-zero stream because only the selected tile was switched.
		assertNotEquals(0, SimLiveVideo.connection(render.mVideo[3].mConnectorHandle).stream);
	}
}
