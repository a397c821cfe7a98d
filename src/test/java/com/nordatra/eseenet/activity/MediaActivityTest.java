/*
 * Tests the media screen listing saved captures and recordings found under external storage at
 * EseeNet/<day>/, split into an image tab and a video tab. Files are made by capture, a small
 * file, and recording, an MP4 written with MP4Recorder from one SimH264 frame. The activity is
 * opened visible and settle runs the main looper so the lists lay out. Helpers find views by type,
 * read a row's day header and the list's private mPinnedView, and delete a row with a long press
 * and the dialog's negative button. Tests cover day grouping, header visibility, open intents,
 * deletion, the empty case and tab art per locale.
 */
package com.nordatra.eseenet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvafen.EseeProModule.EseeProModuleModule;
import com.nordatra.eseenet.localVideoThumbnail.MyVideoPinnedSectionListView;
import com.nordatra.eseenet.ui.MyPinnedSectionListView;
import com.starnet.snview.component.h264.MP4Recorder;
import com.talrebex.cda3.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import stubs.camera.SimH264;

@RunWith(RobolectricTestRunner.class)
public class MediaActivityTest {

	@Before
	public void mountCard() {
		// Storage is reported as mounted before each test, so the activity and helpers can use the
		// external storage directory.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** A capture as PrintScreenUtil.saveScreen writes it, EseeNet/<day>/<name>. */
	private static File capture(String day, String name) throws Exception {
		File f = new File(Environment.getExternalStorageDirectory(), "EseeNet/" + day + "/" + name);
		// Creates the day folder; if it already exists, mkdirs simply returns false.
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G' });
		}
		return f;
	}

	/** A recording of one key frame from the camera stand-in, written by the live view's recorder. */
	private static File recording(String day, String name) throws Exception {
		// capture first creates the folder and the file; the recorder then writes the MP4 at the
		// same path.
		File f = capture(day, name);
		// The 64 by 48 size reappears as the thumbnail's width of 64 in the video test.
		long handle = MP4Recorder.createRecordFile(f.getPath(), 64, 48, 25, (byte) 66, (byte) 0, (byte) 30);
		byte[] frame = new SimH264("100000001", 0, 1, 64, 48).next();
		MP4Recorder.packVideo(handle, frame, frame.length, 0);
		MP4Recorder.closeRecordFile(handle);
		return f;
	}

	private static Activity open() {
		// visible attaches the window, so the lists lay out rows and getChildAt returns them.
		return Robolectric.buildActivity(MediaActivity.class).setup().visible().get();
	}

	/** Runs the main looper's frames (layout after a data change) and posted results. */
	private static void settle() {
		// 100 ms lets layout after a data change and posted results run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	@SuppressWarnings("unchecked")
	private static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v)) {
			return (T) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T found = find(((ViewGroup) v).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static <T extends View> T find(Activity a, Class<T> type) {
		return find(a.getWindow().getDecorView(), type);
	}

	/** The day header of the shown row at position (the row's first child). */
	private static TextView dayHeader(ListView list, int position) {
		// getChildAt indexes only the rows on screen, so the adapter position is shifted by the
		// first visible position.
		return (TextView) ((ViewGroup) list.getChildAt(position - list.getFirstVisiblePosition())).getChildAt(0);
	}

	private static String pinnedDay(ListView list) {
		// Private field read by reflection; it is null when no header is pinned.
		View pinned = ReflectionHelpers.getField(list, "mPinnedView");
		return pinned == null ? null : ((TextView) pinned).getText().toString();
	}

	private static void longPressAndConfirm(ListView list, int position) {
		// Calls the listener directly, with the position also used as the row id.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, position);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The "ok" button of the question is the negative one.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Lets the deletion and the list's new layout finish before the test checks them.
		settle();
	}

	@Test
	public void showLocalImageVideoOpensMediaActivityWithEmptyListsWhenNothingIsSaved() {
		// A root activity must exist for the module to start MediaActivity; its shadow records the
		// intent that the media screen is then built with.
		Activity root = Robolectric.buildActivity(com.talrebex.cda3.Activity.class).setup().get();
		new EseeProModuleModule().ShowLocalImageVideo(new Object[0]);
		Intent started = shadowOf(root).getNextStartedActivity();
		assertEquals(MediaActivity.class.getName(), started.getComponent().getClassName());

		Activity media = Robolectric.buildActivity(MediaActivity.class, started).setup().visible().get();
		settle();
		assertEquals(0, find(media, MyPinnedSectionListView.class).getAdapter().getCount());
		assertEquals(0, find(media, MyVideoPinnedSectionListView.class).getAdapter().getCount());
	}

	@Test
	public void listsAreEmptyWhenTheEseeNetFolderCannotBeMade() throws Exception {
		Environment.getExternalStorageDirectory().mkdirs();
		// A plain file at the folder's path means the folder cannot be created, so both lists stay
		// empty.
		new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "EseeNet")).close(); // a file, not a folder
		Activity media = open();
		settle();
		assertEquals(0, find(media, MyPinnedSectionListView.class).getAdapter().getCount());
		assertEquals(0, find(media, MyVideoPinnedSectionListView.class).getAdapter().getCount());
	}

	@Test
	public void picturesTabListsCapturesByDayOpensOneAndDeletesThem() throws Exception {
		File a1 = capture("2026-12-01", "screen2026-12-01-09-00-00.png");
		capture("2026-12-01", "screen2026-12-01-10-00-00.jpg");
		File b1 = capture("2026-12-02", "screen2026-12-02-08-00-00.png");
		// The .mp4 in the same day folder must not show among the pictures, which is why the count
		// below is 3.
		recording("2026-12-01", "screen2026-12-01-11-00-00.mp4");
		Activity activity = open();
		ListView list = find(activity, MyPinnedSectionListView.class);
		settle();

		assertEquals(3, list.getAdapter().getCount());
		// Days run in ascending order. Only the first row of each day shows its header; later rows
		// of the same day hide it.
		assertEquals(View.VISIBLE, dayHeader(list, 0).getVisibility());
		assertEquals("2026-12-01", dayHeader(list, 0).getText().toString());
		assertEquals(View.GONE, dayHeader(list, 1).getVisibility());
		assertEquals("2026-12-02", dayHeader(list, 2).getText().toString());
		assertEquals(View.VISIBLE, dayHeader(list, 2).getVisibility());
		// The pinned header shows the top row's day.
		assertEquals("2026-12-01", pinnedDay(list));

		// Row 2 is the second day's single picture, opened as an image view intent on its file
		// path.
		list.performItemClick(list.getChildAt(2), 2, 2);
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("image/*", view.getType());
		assertEquals(b1.getAbsolutePath(), view.getData().getPath());

		longPressAndConfirm(list, 0);
		assertFalse(a1.exists());
		assertEquals(2, list.getAdapter().getCount());
		// The day's header moves to its remaining row.
		assertEquals(View.VISIBLE, dayHeader(list, 0).getVisibility());
		assertEquals("2026-12-01", dayHeader(list, 0).getText().toString());
		// With the first day's rows gone, the pinned header switches to the remaining day.
		longPressAndConfirm(list, 0);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("2026-12-02", pinnedDay(list));
	}

	@Test
	public void videosTabListsRecordingsByDayWithThumbnailsOpensOneAndDeletesThem() throws Exception {
		File late = recording("2026-12-03", "screen2026-12-03-09-00-00.mp4");
		// The recordings are created out of order; the list shows the earlier day first.
		File early = recording("2026-11-30", "screen2026-11-30-09-00-00.mp4");
		capture("2026-11-30", "screen2026-11-30-09-00-01.png");
		Activity activity = open();
		// The view with this id is the videos tab; clicking it moves the pager to page 1, as the
		// tabs test checks.
		activity.findViewById(0x01111112).performClick();
		ListView list = find(activity, MyVideoPinnedSectionListView.class);
		settle();

		assertEquals(2, list.getAdapter().getCount());
		assertEquals("2026-11-30", dayHeader(list, 0).getText().toString());
		assertEquals("2026-12-03", dayHeader(list, 1).getText().toString());
		assertEquals(View.VISIBLE, dayHeader(list, 1).getVisibility());
		// The thumbnail is the first child of the row's second child.
		ImageView thumb = (ImageView) ((ViewGroup) ((ViewGroup) list.getChildAt(0)).getChildAt(1)).getChildAt(0);
		// The thumbnail appears later, so the loop sleeps 20 ms and runs the looper up to 250
		// times, about five seconds.
		for (int i = 0; i < 250 && thumb.getDrawable() == null; i++) {
			Thread.sleep(20);
			settle();
		}
		assertNotNull("thumbnail", thumb.getDrawable());
		// A width of 64 matches the size the recording was written with.
		assertEquals(64, thumb.getDrawable().getIntrinsicWidth());

		// Row 0 is the earlier recording, opened as a video/mp4 intent with a file URI.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("video/mp4", view.getType());
		assertEquals("file", view.getData().getScheme());
		assertEquals(early.getAbsolutePath(), view.getData().getPath());

		// One row left: the pinned header takes the last row's own day.
		longPressAndConfirm(list, 0);
		assertFalse(early.exists());
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("2026-12-03", pinnedDay(list));
		// No row left: no header is pinned over the empty list.
		longPressAndConfirm(list, 0);
		assertFalse(late.exists());
		assertEquals(0, list.getAdapter().getCount());
		assertNull(pinnedDay(list));
	}

	@Test
	public void tabsSwitchOnTapAndSwipeAndCloseFinishes() {
		Activity activity = open();
		View images = activity.findViewById(0x01111111), videos = activity.findViewById(0x01111112);
		ViewPager pager = find(activity, ViewPager.class);
		// On open the images tab shows its selected art and the videos tab its plain art.
		assertArt(images, R.drawable.tab1image1, videos, R.drawable.tab2video);

		videos.performClick();
		assertEquals(1, pager.getCurrentItem());
		assertArt(images, R.drawable.tab1image, videos, R.drawable.tab2video2);

		// A swipe, done here by setting the page, switches the art back just as a tap does.
		pager.setCurrentItem(0);
		assertArt(images, R.drawable.tab1image1, videos, R.drawable.tab2video);

		ViewGroup content = activity.findViewById(android.R.id.content);
		((ViewGroup) content.getChildAt(0)).getChildAt(0).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	@Config(qualifiers = "zh-rCN")
	public void tabArtIsChineseWhenTheLanguageIsChinese() {
		Activity activity = open();
		View images = activity.findViewById(0x01111111), videos = activity.findViewById(0x01111112);
		assertArt(images, R.drawable.tab1image1_zh, videos, R.drawable.tab2video_zh);
		find(activity, ViewPager.class).setCurrentItem(1);
		assertArt(images, R.drawable.tab1image_zh, videos, R.drawable.tab2video1_zh);
	}

	private static void assertArt(View images, int imagesArt, View videos, int videosArt) {
		// getCreatedFromResId gives the drawable resource the background was loaded from.
		assertEquals(imagesArt, shadowOf(images.getBackground()).getCreatedFromResId());
		assertEquals(videosArt, shadowOf(videos.getBackground()).getCreatedFromResId());
	}
}
