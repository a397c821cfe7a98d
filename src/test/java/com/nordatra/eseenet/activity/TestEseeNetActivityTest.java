/*
 * One Robolectric test walks TestEseeNetActivity through two cameras. It waits for the second
 * screen's picture, changes the layout from the screen bar and double-clicks the second screen. It
 * then enters full screen and checks how three back presses are handled in order. The screens come
 * from the VideoControl singleton, whose screen list the activity fills. The test reads it
 * directly instead of searching the view tree.
 */
package com.nordatra.eseenet.activity;

import static com.nordatra.eseenet.activity.EseeNetActivityTest.device;
import static com.nordatra.eseenet.activity.EseeNetActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nordatra.eseenet.model.Screen;
import com.nordatra.eseenet.video.VideoControl;
import com.nordatra.eseeplugin.utils.MResource;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TestEseeNetActivityTest {

	@Test
	public void splitsIntoOneCellPagesGoesFullScreenAndLeavesOnDoubleBack() throws Exception {
		Bundle bundle = new Bundle();
		// Two devices are passed, the second with user "guest" and 1 as its fourth argument. The
		// rest of the array follows the same shape as the shared test, without the ad object.
		bundle.putString("videoList", new JSONArray().put(new JSONArray().put(device("100000001", "admin", "123456", 0, ""))
				.put(device("100000004", "guest", "guest", 1, ""))).put("/web").put("Cameras").put("").put("").toString());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TestEseeNetActivity.class).putExtra("videoList", bundle);
		ActivityController<TestEseeNetActivity> controller = Robolectric.buildActivity(TestEseeNetActivity.class, intent).setup();
		TestEseeNetActivity activity = controller.get();
		shadowOf(activity.getMainLooper()).idle();
		// Index 1 is the second device's screen. Its VideoSurfaceView is polled until a frame
		// bitmap exists.
		Screen second = VideoControl.instance().getScreenList().get(1);
		waitFor("a picture", () -> second.getmVideoSurfaceView().getFrame().bitmap != null);

		RecyclerView bar = activity.findViewById(MResource.getIdByName(activity, "id", "screen_bar"));
		// This is the first button of the screen bar. After the click and a looper idle, the page
		// indicator is expected to hold four dots.
		bar.getChildAt(0).findViewById(MResource.getIdByName(activity, "id", "screen_button")).performClick();
		shadowOf(activity.getMainLooper()).idle();
		ViewGroup dots = activity.findViewById(MResource.getIdByName(activity, "id", "video_index"));
		assertEquals(4, dots.getChildCount());
		second.getmVideoSurfaceView().performClick();
		second.getmVideoSurfaceView().performClick(); // a double click: one camera a page, the second shown
		shadowOf(activity.getMainLooper()).idle();
		// The dot at index 1 must be drawn from the "gd" drawable. This is checked through the
		// resource id the shadow drawable records, and it shows that the second page is the
		// current one.
		assertEquals(MResource.getIdByName(activity, "drawable", "gd"),
				shadowOf(((ImageView) dots.getChildAt(1)).getDrawable()).getCreatedFromResId());

		// The full-screen button must request sensor landscape.
		activity.findViewById(MResource.getIdByName(activity, "id", "video_full")).performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press only leaves full screen, returning to sensor portrait without
		// finishing.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.getRequestedOrientation());
		// A second back press in portrait must still leave the activity open. Only the third one
		// finishes it.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertFalse(activity.isFinishing());
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(activity.isFinishing());
		// The controller is taken through pause, stop and destroy.
		controller.pause().stop().destroy();
	}
}
