/*
 * Drives the app end to end in one test and prints a line for each step through say. The order
 * matters: the cloud server starts first, then the root activity. After that, each EseeProModule
 * call that opens a screen is followed by opened(), which takes the intent root started so the
 * test can build that screen with Robolectric. panes() waits until the screen's video surfaces
 * have a frame, records the count, and ends the screen before the next one begins. Screens without
 * a module call are built from hand-made intents. At the end the root is destroyed and the server
 * stopped.
 */
package com.talrebex.cda3;

import static com.nordatra.eseenet.activity.EseeNetShareTest.all;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.dalvafen.EseeProModule.EseeProModuleModule;
import com.google.zxing.client.android.ZxingActivity;
import com.nordatra.eseenet.activity.DemoCentreActivity;
import com.nordatra.eseenet.activity.EseeNetActivity;
import com.nordatra.eseenet.activity.MapActivity;
import com.nordatra.eseenet.activity.MediaActivity;
import com.nordatra.eseenet.activity.ShareEseeNetActivity;
import com.nordatra.eseenet.activity.TestEseeNetActivity;
import com.nordatra.eseenet.activity.TestPlaybackActivity;
import com.nordatra.eseenet.localVideoThumbnail.MyVideoPinnedSectionListView;
import com.nordatra.eseenet.qr.BarCodeActivity;
import com.nordatra.eseenet.qr.EncodingUtil;
import com.nordatra.eseenet.ui.MyPinnedSectionListView;
import com.nordatra.eseenet.video.VideoSurfaceView;
import com.nordatra.eseeplugin.utils.MResource;
import com.nordatra.video.EseeVideoContainer;
import com.nordatra.video.VideoRender;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.LongSupplier;

import stubs.camera.SimLan;
import stubs.cloud.CloudServer;

/**
 * Starts the app as its host does (Robolectric creates the manifest's Application, then launches
 * the launcher activity) and plays the part of the app's JavaScript, which is not in the tree: it
 * listens to EseeProModule's events, calls its methods, starts the screens they open and those
 * that only the JavaScript opens, and prints what each did. It also plays the system's part: it
 * starts each screen from its intent, makes the GL thread's calls, mounts the card and
 * gives a location fix.
 * Run: mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	private static void say(String what, Object value) {
		System.out.println(what + ": " + value);
	}

	/**
	 * Takes the next intent the root started; if the preceding call started nothing, next is null
	 * and the test fails here.
	 */
	private static Intent opened(Activity root, String call) {
		Intent next = shadowOf(root).getNextStartedActivity();
		say(call + " opened", next.getComponent().getShortClassName() + " " + next.getExtras());
		return next;
	}

	/** Runs the main looper until done holds, for at most 20 s. */
	private static void await(BooleanSupplier done) throws InterruptedException {
		// Unlike the await in Dvr163ApiTest, running out of time does not fail; the caller just
		// reports whatever state was reached.
		for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean() && System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	/** Waits for the cameras' pictures and ends the screen; says how many of its panes showed one. */
	private static String panes(ActivityController<?> screen, int cameras) throws InterruptedException {
		View window = screen.get().getWindow().getDecorView();
		// Recounted on every call, because frames arrive on the surfaces over time.
		LongSupplier shown = () -> all(window, VideoSurfaceView.class, new ArrayList<>()).stream()
				.filter(p -> p.getFrame().bitmap != null).count();
		await(() -> shown.getAsLong() >= cameras);
		// Counted after the wait, so a timeout shows up in the output as fewer panes, for example
		// "1 of its 2 panes".
		String said = shown.getAsLong() + " of its " + all(window, VideoSurfaceView.class, new ArrayList<>()).size()
				+ " panes show a camera's picture";
		screen.pause().stop().destroy();
		return said;
	}

	@Test
	public void start() throws Exception {
		CloudServer.start(); // before anything loads UrlUtil, which reads the server's address once
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// setup() creates and resumes the launcher activity, making it the root whose started
		// intents opened() reads.
		ActivityController<com.talrebex.cda3.Activity> app = Robolectric.buildActivity(com.talrebex.cda3.Activity.class).setup();
		Activity root = app.get();
		say("started", root.getApplication().getClass().getName() + ", " + root.getClass().getName());
		// The module is built directly and its events are printed, in place of the JavaScript
		// listeners.
		EseeProModuleModule module = new EseeProModuleModule();
		for (String event : new String[] { "CreateBarcode", "ScanBarcode", "SendMessage" }) {
			module.addEventListener(event, data -> say("event " + event, data));
		}
		say("example()", module.example());
		module.setExampleProp("set from JavaScript");
		say("exampleProp", module.getExampleProp());

		// The picture encodes "DEV:100000002"; it serves later as the ad image and as the
		// scanner's input.
		String picture = root.getCacheDir() + "/qr.png";
		try (FileOutputStream out = new FileOutputStream(picture)) {
			EncodingUtil.createQRCodeImage("DEV:100000002").compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Camera 100000001 has no verify code, 100000002 has one (stubs/devices.properties).
		Map<String, Object> camera1 = new HashMap<String, Object>(
				Map.of("devid", "100000001", "user", "admin", "pwd", "123456", "channel", 3, "verify", ""));
		// Map.of gives an immutable map, so each one is copied into a HashMap that can be changed.
		Map<String, Object> camera2 = new HashMap<String, Object>(
				Map.of("devid", "100000002", "user", "admin", "pwd", "", "channel", 0, "verify", "abc123"));
		Map<String, Object> ad = new HashMap<String, Object>(Map.of("adv_img", "file://" + picture, "adv_url", "http://127.0.0.1/"));
		Map<String, Object> ads = new HashMap<String, Object>(Map.of("count", 1, "list", new Object[] { ad }));
		// The single argument is {cameras, "", "cameras", "", ""}. The empty fifth element is the
		// user id, and here EseeNetActivity opens.
		module.ShowVideoList(new Object[] { new Object[] { new Object[] { camera1, camera2 }, "", "cameras", "", "" } });
		say("EseeNetActivity", panes(Robolectric.buildActivity(EseeNetActivity.class,
				opened(root, "ShowVideoList without a user id")).setup(), 2));

		// Same cameras with user id "user1" plus the ad list; this time DemoCentreActivity opens.
		module.ShowVideoList(new Object[] { new Object[] { new Object[] { camera1, camera2 }, "", "cameras", "", "user1", ads } });
		ActivityController<DemoCentreActivity> demo = Robolectric.buildActivity(DemoCentreActivity.class,
				opened(root, "ShowVideoList with a user id")).setup();
		EseeVideoContainer container = all(demo.get().getWindow().getDecorView(), EseeVideoContainer.class, new ArrayList<>()).get(0);
		VideoRender render = container.mRenderer; // the GL thread's part
		// The GL thread's calls in their usual order: surface created, sized to the container,
		// then one frame drawn.
		render.onSurfaceCreated(null, null);
		render.onSurfaceChanged(null, container.getWidth(), container.getHeight());
		render.onDrawFrame(null);
		ImageView adView = all(demo.get().findViewById(MResource.getIdByName(demo.get(), "id", "juan_ad")), ImageView.class,
				new ArrayList<>()).get(0);
		// A created-from resource id of -1 means the drawable was not made from a resource, so it
		// is the picture loaded from adv_img.
		BooleanSupplier adShown = () -> adView.getDrawable() != null && shadowOf(adView.getDrawable()).getCreatedFromResId() == -1;
		await(() -> render.mVideo[0].cangetvideo && render.mVideo[1].cangetvideo && adShown.getAsBoolean());
		say("DemoCentreActivity", (render.mVideo[0].cangetvideo ? 1 : 0) + (render.mVideo[1].cangetvideo ? 1 : 0)
				+ " of its 2 camera tiles play; its ad shows " + (adShown.getAsBoolean() ? "the adv_img picture" : "the stand-in art"));
		demo.pause().stop().destroy();

		module.CreateBarcode(new Object[] { "DEV:100000001" });
		module.ScanBarcode(new Object[0]);
		Intent scanner = shadowOf(root).getNextStartedActivityForResult().intent;
		say("ScanBarcode opened", scanner.getComponent().getShortClassName());
		// EXTRA_PICTURE points the scanner at the QR picture written above, so it decodes
		// "DEV:100000002".
		ActivityController<BarCodeActivity> scan = Robolectric.buildActivity(BarCodeActivity.class,
				scanner.putExtra(ZxingActivity.EXTRA_PICTURE, picture)).setup();
		// Hands the scanner's result code and intent back to root, as the system would when the
		// scanner finishes.
		shadowOf(root).receiveResult(scanner, shadowOf(scan.get()).getResultCode(), shadowOf(scan.get()).getResultIntent());
		scan.pause().stop().destroy();

		module.ShowLocalImageVideo(new Object[0]);
		ActivityController<MediaActivity> media = Robolectric.buildActivity(MediaActivity.class,
				opened(root, "ShowLocalImageVideo")).setup();
		// Lets work posted during setup finish before the list adapters are counted.
		shadowOf(Looper.getMainLooper()).idle();
		View window = media.get().getWindow().getDecorView();
		say("MediaActivity", "lists " + all(window, MyPinnedSectionListView.class, new ArrayList<>()).get(0).getAdapter().getCount()
				+ " pictures and " + all(window, MyVideoPinnedSectionListView.class, new ArrayList<>()).get(0).getAdapter().getCount()
				+ " videos");
		media.pause().stop().destroy();

		((WifiManager) root.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
		// Wi-Fi is turned off just before, so this prints what GetSSID returns with no network.
		say("GetSSID", module.GetSSID(new Object[0]));

		try (SimLan lan = new SimLan()) {
			// The simulated camera answers on the same multicast group and port that the SEARCH
			// message is sent to.
			lan.startCamera("100000001", "239.255.42.99", 10008);
			lan.inApp(() -> module.SendMessage(new Object[] { new Object[] { "SEARCH", "239.255.42.99", "10008" } }));
			// Gives replies time to reach the SendMessage listener before the try block closes the
			// simulated network.
			Thread.sleep(1500);
		}

		// The screens that only the JavaScript opens, by class name with the extras each reads.
		JSONArray cameras = new JSONArray().put(new JSONObject(camera1)).put(new JSONObject(camera2));
		// The extra is a Bundle under "videoList" whose string "videoList" holds the same JSON
		// shape as ShowVideoList's argument.
		Bundle list = new Bundle();
		list.putString("videoList", new JSONArray().put(cameras).put("").put("cameras").put("").put("").toString());
		say("TestEseeNetActivity", panes(Robolectric.buildActivity(TestEseeNetActivity.class,
				new Intent(root, TestEseeNetActivity.class).putExtra("videoList", list)).setup(), 2));

		Bundle share = new Bundle();
		// Only camera2, labelled "shared", with user id "s1" and a one-entry ad list; one pane is
		// expected to play.
		share.putString("videoList", new JSONArray().put(new JSONArray().put(new JSONObject(camera2))).put("").put("shared")
				.put("").put("s1").put(new JSONObject().put("count", 1).put("list", new JSONArray().put(new JSONObject(ad)))).toString());
		say("ShareEseeNetActivity", panes(Robolectric.buildActivity(ShareEseeNetActivity.class,
				new Intent(root, ShareEseeNetActivity.class).putExtra("videoList", share)).setup(), 1));

		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		yesterday.set(Calendar.HOUR_OF_DAY, 0);
		yesterday.set(Calendar.MINUTE, 0);
		yesterday.set(Calendar.SECOND, 0);
		// The window runs from yesterday 00:00:00 to 23:59:59: start plus 86,400,000 ms minus
		// 1,000 ms.
		Intent playback = new Intent(root, TestPlaybackActivity.class).putExtra("deviceId", "100000001")
				.putExtra("user", "admin").putExtra("pwd", "123456").putExtra("verify", "").putExtra("channel", new char[] { 0 })
				.putExtra("channelCount", 4).putExtra("videoType", 15).putExtra("startTime", yesterday.getTimeInMillis())
				.putExtra("endTime", yesterday.getTimeInMillis() + 24 * 3600 * 1000L - 1000);
		say("TestPlaybackActivity, yesterday's recordings", panes(Robolectric.buildActivity(TestPlaybackActivity.class, playback).setup(), 1));

		// The location manager reads this property for each fix as latitude, longitude, address.
		System.setProperty("location.fix", "39.9042,116.4074,1 Start Street");
		// Clears earlier toasts so the wait below only sees one that MapActivity shows.
		ShadowToast.reset();
		ActivityController<MapActivity> map = Robolectric.buildActivity(MapActivity.class, new Intent(root, MapActivity.class)).setup();
		await(() -> ShadowToast.getTextOfLatestToast() != null);
		say("MapActivity, after the location fix and the search of nearby businesses", ShadowToast.getTextOfLatestToast());
		map.pause().stop().destroy();

		// The root goes last, after every screen it opened has ended; then the server is stopped.
		app.pause().stop().destroy();
		CloudServer.stop();
	}
}
