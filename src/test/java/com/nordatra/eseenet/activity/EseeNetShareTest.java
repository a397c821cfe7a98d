/*
 * Drives the live view under Robolectric to check camera sharing and the comment panel of a shared
 * camera. Each activity gets an EseeLiveJson extra, a JSON array of device list, path, title,
 * token and share id. Every built controller is kept in started so tearDown can close it. Helpers
 * tap the share control, read the share popup's entries and wait for toasts. Comment tests first
 * create a share and its comments directly through Dvr163Api. They swap that api's single listener
 * between a map that collects answers and the CommentContainer, which must hold it again before
 * the panel can see replies.
 */
package com.nordatra.eseenet.activity;

import static com.nordatra.eseenet.activity.EseeNetActivityTest.device;
import static com.nordatra.eseenet.activity.EseeNetActivityTest.find;
import static com.nordatra.eseenet.activity.EseeNetActivityTest.touch;
import static com.nordatra.eseenet.network.Dvr163ApiTest.await;
import static com.nordatra.eseenet.network.Dvr163ApiTest.startCloud;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nordatra.eseenet.network.Dvr163Api;
import com.nordatra.eseenet.network.Dvr163ApiTest;
import com.nordatra.eseenet.ui.CommentContainer;
import com.nordatra.eseenet.video.VideoControl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Sharing a camera and the comments of a shared one, in the live view. */
@RunWith(RobolectricTestRunner.class)
public class EseeNetShareTest {
	/**
	 * Login token put into the extras. Other tests pass "" or an unknown token to reach the
	 * not-logged-in and failed-share paths.
	 */
	static final String TOKEN = "f6e5d4c3b2a1";
	static {
		// Runs when the class loads, so the cloud answers before any test method runs.
		startCloud();
	}
	/**
	 * Controllers in the order they were built. start returns the newest one's activity, and
	 * tearDown closes every one.
	 */
	private final List<ActivityController<EseeNetActivity>> started = new ArrayList<>();

	/** Starts the live view of camera 100000001 as the module does, with a token and a share id. */
	private EseeNetActivity start(String token, String shareid) throws Exception {
		Bundle b = new Bundle();
		// Array order is [[device], "/web", "Cameras", token, shareid]; an empty shareid opens the
		// view without a shared camera's comments.
		b.putString("EseeLiveJson", new JSONArray().put(new JSONArray().put(device("100000001", "admin", "123456", 0, "")))
				.put("/web").put("Cameras").put(token).put(shareid).toString());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EseeNetActivity.class).putExtras(b);
		// setup takes the activity through create, start and resume, so its views exist before the
		// test looks them up.
		started.add(Robolectric.buildActivity(EseeNetActivity.class, intent).setup());
		return started.get(started.size() - 1).get();
	}

	@After
	public void tearDown() {
		// Pauses, stops and destroys each activity a test built, including the second one in the
		// first test.
		started.forEach(c -> c.pause().stop().destroy());
	}

	/**
	 * Collects every view that is an instance of type, depth-first and parent before children, and
	 * returns out so calls can chain. row relies on this order to line up a comment row's text
	 * fields.
	 */
	public static <T extends View> List<T> all(View v, Class<T> type, List<T> out) {
		if (type.isInstance(v)) {
			out.add(type.cast(v));
		}
		// The instanceof check in the condition lets leaf views end the loop without being cast.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			all(((ViewGroup) v).getChildAt(i), type, out);
		}
		return out;
	}

	private static void tapShare(EseeNetActivity a) {
		// The share control is the fourth child (index 3) of the first RecyclerView found; touch
		// sends a down and then an up event.
		touch(find(a.getWindow().getDecorView(), RecyclerView.class).getChildAt(3), MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
	}

	private static TextView popupItem(int i) {
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		List<LinearLayout> rows = all(popup, LinearLayout.class, new ArrayList<>());
		// The last LinearLayout in pre-order holds the popup's entries: entry 0 is share or
		// cancel, entry 1 opens the share chooser.
		return (TextView) rows.get(rows.size() - 1).getChildAt(i);
	}

	private static void awaitToast(String text) throws InterruptedException {
		await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		// Clearing the toast lets a later wait for the same text see a new toast, e.g. the second
		// "分享成功" wait after a cancel.
		ShadowToast.reset();
	}

	@Test
	public void publicShareCreatesThenCancelsAndPrivateShareOpensTheShareService() throws Exception {
		EseeNetActivity a = start(TOKEN, "");
		// The popup's first entry reflects share state only after the activity has fetched all
		// share info.
		await(() -> a.boolIsGetAllShareInfo);
		tapShare(a);
		assertEquals("公共分享", popupItem(0).getText());
		popupItem(0).performClick();
		awaitToast("分享成功");
		tapShare(a);
		assertEquals("取消分享", popupItem(0).getText());
		popupItem(0).performClick();
		awaitToast("取消分享成功");
		// The popup stays the latest one after a cancel, so its first entry is clicked again
		// without reopening, and shares anew.
		popupItem(0).performClick();
		awaitToast("分享成功");
		popupItem(1).performClick();
		// The second entry starts a chooser intent rather than another activity.
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());

		// A second view with the same token sees the share made by the first, so its first entry
		// already offers to cancel.
		EseeNetActivity b = start(TOKEN, "");
		await(() -> b.boolIsGetAllShareInfo);
		tapShare(b);
		assertEquals("取消分享", popupItem(0).getText());
		popupItem(0).performClick();
		awaitToast("取消分享成功");
	}

	@Test
	public void shareButtonWithoutOrWithABadTokenSaysSo() throws Exception {
		// With an empty token the tap only toasts; no popup is needed.
		tapShare(start("", ""));
		awaitToast("你没有登录");
		// An unknown token still opens the popup, but the share request fails.
		EseeNetActivity a = start("no-such-token", "");
		tapShare(a);
		popupItem(0).performClick();
		awaitToast("分享失败");
	}

	private static List<String> row(ListView list, int i) {
		List<String> texts = new ArrayList<>();
		// A null convertView makes the adapter build a fresh row. Hidden TextViews map to null, so
		// an assert can tell a hidden label from an empty one.
		for (TextView t : all(list.getAdapter().getView(i, null, list), TextView.class, new ArrayList<>())) {
			texts.add(t.getVisibility() == View.VISIBLE ? t.getText().toString() : null);
		}
		return texts; // user, reply label, replied user, time, content
	}

	/** Shares camera 100000001 through the api, whose answers then go to answers. */
	private static String createShare(Map<String, Object> answers) throws InterruptedException {
		// Replaces the api's single listener: every answer is stored under its key until a test
		// sets another listener.
		Dvr163Api.instance().setApiListener((s, k, d) -> answers.put(k, d));
		// Uses Dvr163ApiTest.TOKEN, not this class's TOKEN, to own the share.
		Dvr163Api.instance().createshareRequest(Dvr163ApiTest.TOKEN, "100000001", 0);
		await(() -> answers.containsKey("createshare"));
		// Removing the answer makes the next createShare wait for a new one instead of returning
		// this id.
		return (String) answers.remove("createshare");
	}

	private static void pull(SwipeRefreshLayout pull) {
		long t = SystemClock.uptimeMillis();
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// A down followed by a move 895 pixels lower, with no up event; the tests expect the
		// layout to be refreshing after this.
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 5, 900, 0));
	}

	@Test
	public void commentsPanelListsRefreshesSendsAndReplies() throws Exception {
		Map<String, Object> answers = new HashMap<>();
		Dvr163Api api = Dvr163Api.instance();
		// The share and its first comment exist before the activity starts, so the panel's first
		// load lists exactly one row.
		String shareid = createShare(answers);
		api.requestCommentReply("先来一条", Dvr163ApiTest.TOKEN, shareid, null, false);
		await(() -> answers.containsKey("commentreply"));
		EseeNetActivity a = start(TOKEN, shareid);
		CommentContainer c = find(a.getWindow().getDecorView(), CommentContainer.class);
		ListView list = find(c, ListView.class);
		EditText text = find(c, EditText.class);
		Button send = find(c, Button.class);
		await(() -> list.getAdapter().getCount() == 1);
		assertEquals("zhang_wei", row(list, 0).get(0));
		// Sending with an empty text field only toasts.
		send.performClick();
		awaitToast("不能发表空评论哦");

		text.setText("你好");
		send.performClick();
		await(() -> list.getAdapter().getCount() == 2);
		// The sent comment is row 0. The time is read from the row itself since it depends on the
		// clock. The reply label is hidden (null) and the replied user is shown but empty.
		assertEquals(Arrays.asList("li_na", null, "", row(list, 0).get(3), "你好"), row(list, 0));
		// Clicking row 1, the comment posted before the activity started, makes the next send a
		// reply to that comment's author.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		text.setText("回复你");
		send.performClick();
		await(() -> list.getAdapter().getCount() == 3);
		assertEquals(Arrays.asList("li_na", "回复", "zhang_wei", row(list, 0).get(3), "回复你"), row(list, 0));

		// The listener goes back to the map, so the panel does not hear this comment. The count
		// stays 3 until a pull refreshes it.
		api.setApiListener((s, k, d) -> answers.put(k, d));
		answers.clear();
		api.requestCommentReply("后来的", Dvr163ApiTest.TOKEN, shareid, null, false);
		await(() -> answers.containsKey("commentreply"));
		api.setApiListener(c);
		assertEquals(3, list.getAdapter().getCount());
		pull(find(c, SwipeRefreshLayout.class));
		await(() -> list.getAdapter().getCount() == 4);
		// After the refresh the new comment is in the last row (index 3), not the first as the
		// comments sent from the panel were.
		assertEquals("后来的", row(list, 3).get(4));
	}

	@Test
	public void aFailedListStopsTheRefreshAndASentCommentStillShows() throws Exception {
		Map<String, Object> answers = new HashMap<>();
		// Share ids are "S" plus a number; the next free id is one higher, e.g. "S7" gives "S8".
		String next = "S" + (Integer.parseInt(createShare(answers).substring(1)) + 1);
		// Existing comment notes the list fails, so the pull below starts a refresh that only the
		// failure answer ends.
		EseeNetActivity a = start(TOKEN, next); // no such share yet: its comment list fails
		CommentContainer c = find(a.getWindow().getDecorView(), CommentContainer.class);
		SwipeRefreshLayout pull = find(c, SwipeRefreshLayout.class);
		pull(pull);
		assertTrue(pull.isRefreshing());
		await(() -> !pull.isRefreshing());

		// Creating a share now gives exactly next, so the activity's share id becomes a real one.
		assertEquals(next, createShare(answers));
		// createShare took the listener, so the panel must get it back to hear its own send.
		Dvr163Api.instance().setApiListener(c);
		ListView list = find(c, ListView.class);
		find(c, EditText.class).setText("第一条");
		find(c, Button.class).performClick();
		await(() -> list.getAdapter().getCount() == 1);
		assertEquals("第一条", row(list, 0).get(4));
	}

	@Test
	public void sendingWithoutLoginSaysSo() throws Exception {
		// Empty token with a share id: the panel is shown, but sending is refused.
		EseeNetActivity a = start("", "S0");
		// The first Button under the decor view is the comment panel's send button.
		find(a.getWindow().getDecorView(), Button.class).performClick();
		awaitToast("你还没有登陆哦");
	}

	@Test
	public void afterSharingOneScreenPublicShareSharesTheNextSelected() throws Exception {
		Bundle b = new Bundle();
		// Two screens of the same camera, with the fourth device argument 1 and 2.
		b.putString("EseeLiveJson", new JSONArray().put(new JSONArray().put(device("100000001", "admin", "123456", 1, ""))
				.put(device("100000001", "admin", "123456", 2, ""))).put("/web").put("Cameras").put(TOKEN).put("").toString());
		started.add(Robolectric.buildActivity(EseeNetActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), EseeNetActivity.class).putExtras(b)).setup());
		EseeNetActivity a = started.get(started.size() - 1).get();
		await(() -> a.boolIsGetAllShareInfo);
		tapShare(a);
		popupItem(0).performClick();
		awaitToast("分享成功");
		// Touching the second screen's surface selects it, so the share popup again offers a
		// public share for that screen.
		touch(VideoControl.instance().getScreenList().get(1).getmVideoSurfaceView(), MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
		tapShare(a);
		assertEquals("公共分享", popupItem(0).getText());
		popupItem(0).performClick();
		awaitToast("分享成功");
	}
}
