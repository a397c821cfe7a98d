/*
 * Robolectric tests that open ShareEseeNetActivity on one shared camera and check its video, its
 * saved thumbnail and its ad banner. The start helper builds the "videoList" extra, runs the
 * activity through setup and drains the main looper. Each test then either waits for a picture or
 * file with EseeNetActivityTest.waitFor, or looks up the banner. Each test ends by taking the
 * controller through pause, stop and destroy.
 */
package com.nordatra.eseenet.activity;

import static com.nordatra.eseenet.activity.EseeNetActivityTest.device;
import static com.nordatra.eseenet.activity.EseeNetActivityTest.find;
import static com.nordatra.eseenet.activity.EseeNetActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.nordatra.eseenet.video.VideoSurfaceView;
import com.nordatra.eseeplugin.utils.MResource;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareEseeNetActivityTest {

	/** Opens the shared camera 100000002 with the given ads. */
	private static ActivityController<ShareEseeNetActivity> start(JSONArray ads) throws Exception {
		Bundle bundle = new Bundle();
		// The string is a JSON array: an array holding one device, then "/web", "Shared", "",
		// "s1", and an ad object. The ad object's "count" comes from ads.length(), so it always
		// matches "list". An empty array gives count 0.
		bundle.putString("videoList", new JSONArray().put(new JSONArray().put(device("100000002", "admin", "", 0, "abc123")))
				.put("/web").put("Shared").put("").put("s1").put(new JSONObject().put("count", ads.length()).put("list", ads))
				.toString());
		// The JSON string sits inside a Bundle, and that Bundle is put on the intent under the
		// same "videoList" key.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareEseeNetActivity.class).putExtra("videoList", bundle);
		ActivityController<ShareEseeNetActivity> controller = Robolectric.buildActivity(ShareEseeNetActivity.class, intent).setup();
		// Idling runs the main-looper tasks posted during setup, so the views exist before the
		// tests look them up.
		shadowOf(controller.get().getMainLooper()).idle();
		return controller;
	}

	@Test
	public void playsTheSharedCameraInHdAndOpensTheAd() throws Exception {
		JSONObject ad = new JSONObject().put("adv_img", "").put("adv_url", "http://127.0.0.1/ad");
		ActivityController<ShareEseeNetActivity> controller = start(new JSONArray().put(ad));
		ShareEseeNetActivity activity = controller.get();
		VideoSurfaceView video = find(activity.getWindow().getDecorView(), VideoSurfaceView.class);
		// The wait ends only once a decoded frame is 352 pixels wide, which the test takes as the
		// HD stream. Any other frame keeps it waiting.
		waitFor("an HD picture", () -> video.getFrame().bitmap != null && video.getFrame().bitmap.getWidth() == 352);

		// MResource resolves the id by name at run time.
		ViewPager ads = activity.findViewById(MResource.getIdByName(activity, "id", "juan_ad"));
		assertEquals(1, ads.getAdapter().getCount());
		((ViewGroup) ads.getChildAt(0)).getChildAt(0).performClick();
		// Clicking the first view of the first page must start an intent whose data is the ad's
		// adv_url.
		assertEquals("http://127.0.0.1/ad", shadowOf(activity).getNextStartedActivity().getDataString());
		controller.pause().stop().destroy();
	}

	@Test
	public void savesTheSharedCamerasThumbnail() throws Exception {
		ActivityController<ShareEseeNetActivity> controller = start(new JSONArray());
		// The file name is the device id followed by "_1.png", in the app's external files
		// directory. waitFor polls until it exists.
		File thumbnail = new File(controller.get().getExternalFilesDir(null), "100000002_1.png");
		waitFor("the thumbnail", thumbnail::exists);
		controller.pause().stop().destroy();
	}

	@Test
	public void theBannerStopsTurningWhenTheScreenCloses() throws Exception {
		ActivityController<ShareEseeNetActivity> controller = start(new JSONArray());
		// The pager is captured before teardown so that DemoCentreActivityTest.assertTurnsNoMore
		// can check it after destroy.
		ViewPager ads = controller.get().findViewById(MResource.getIdByName(controller.get(), "id", "juan_ad"));
		controller.pause().stop().destroy();
		DemoCentreActivityTest.assertTurnsNoMore(ads);
	}
}
