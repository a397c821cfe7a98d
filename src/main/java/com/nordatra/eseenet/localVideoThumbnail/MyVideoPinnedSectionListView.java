/*
 * Lists the videos found by VideoUtil.scanVideoSdCard through MyImageAdapter and paints the
 * current group's header pinned at the top. Each scroll callback fetches a fresh header for the
 * first visible row, sizes it in createPinnedHeader and stores a slide offset, and dispatchDraw
 * then paints the header over the rows. A tap opens the row's file with an ACTION_VIEW intent, and
 * a long press asks for confirmation before the adapter deletes the file and its row. The field
 * videos is the same list that the adapter sorts and shrinks, so the positions used here follow
 * those changes.
 */
package com.nordatra.eseenet.localVideoThumbnail;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.nordatra.eseeplugin.utils.MResource;

import java.io.File;
import java.util.ArrayList;

public class MyVideoPinnedSectionListView extends ListView {
	private View mPinnedView;
	/**
	 * Vertical draw offset for the pinned header: 0 while the next row shares the first row's
	 * group, otherwise a fraction of the first child's top.
	 */
	private int mTranslateY;
	private MyImageAdapter adapter;
	private Context context;
	private ArrayList<VideoBean> videos;
	private AlertDialog.Builder mAlertDialog;

	public MyVideoPinnedSectionListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView();
	}

	public MyVideoPinnedSectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	public MyVideoPinnedSectionListView(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	private void initView() {
		videos = VideoUtil.scanVideoSdCard();
		adapter = new MyImageAdapter(context, videos);
		setAdapter(adapter);
		// With zero or one video no scroll listener is set, so mPinnedView stays null and no
		// header is pinned.
		if (videos.size() > 1) {
			setOnScrollListener(mOnScrollListener);
		}
		setOnItemClickListener(mOnItemClickListener);
		setOnItemLongClickListener(onItemLongClickListener);
	}

	private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, final int position,
				long id) {
			mAlertDialog = new AlertDialog.Builder(context);
			mAlertDialog.setMessage(MResource.getIdByName(context, "string", "media_sure"));
			// The delete runs from the negative button, which is labelled with the ok string; the
			// positive button, labelled no, only closes the dialog.
			mAlertDialog.setNegativeButton(MResource
					.getIdByName(context, "string", "ok"),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							adapter.delFile(position);
						}
					});
			mAlertDialog.setPositiveButton(MResource.getIdByName(
					context, "string", "no"), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			});
			mAlertDialog.show();
			return true;
		}
	};

	private OnScrollListener mOnScrollListener = new OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
				int totalItemCount) {
			// Deleting rows can leave one row or none: the last row pins its own day, none pins nothing.
			if (totalItemCount == 0) {
				mPinnedView = null;
				return;
			}
			VideoBean myData = adapter.getItem(firstVisibleItem);
			// Clamping makes the last row compare with itself: with 5 rows and first visible row
			// 4, both lookups use index 4, so the offset resets to 0.
			VideoBean nextData = adapter.getItem(Math.min(firstVisibleItem + 1, totalItemCount - 1));
			if (!myData.getFileParentVideo().equals(nextData.getFileParentVideo())) {
				View childView = view.getChildAt(0);
				if (childView != null) {
					// As the last row of a group scrolls off, its top goes negative and the header
					// moves up at 0.4 of that speed: a top of -37 gives -14.8, which the cast
					// truncates to -14.
					mTranslateY = (int) (childView.getTop() * 0.4);
					System.out.println("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u02beY\ufffd\ufffd\u01ab\ufffd\ufffd\ufffd\ufffd = " + mTranslateY);
				}
			} else
				mTranslateY = 0;

			createPinnedHeader(firstVisibleItem);

		}
	};

	private void createPinnedHeader(int position) {
		mPinnedView = adapter.getPinnedSectionView(position);

		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mPinnedView.getLayoutParams();

		if (layoutParams == null) {
			layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
		}

		// The layout height is read as if it were a measure spec: the header's fixed height of 60
		// carries no mode bits, so the mode reads UNSPECIFIED with size 60 and is switched to
		// EXACTLY, which measures the header at exactly 60 pixels.
		int heightMode = MeasureSpec.getMode(layoutParams.height);
		int heightSize = MeasureSpec.getSize(layoutParams.height);

		if (heightMode == MeasureSpec.UNSPECIFIED) {
			heightMode = MeasureSpec.EXACTLY;
		}

		int maxHeight = getHeight() - getListPaddingTop() - getListPaddingBottom();
		if (heightSize > maxHeight) {
			heightSize = maxHeight;
		}

		int ws = MeasureSpec.makeMeasureSpec(
				getWidth() - getListPaddingLeft() - getListPaddingRight(),
				MeasureSpec.EXACTLY);
		int hs = MeasureSpec.makeMeasureSpec(heightSize, heightMode);
		mPinnedView.measure(ws, hs);
		mPinnedView.layout(0, 0, mPinnedView.getMeasuredWidth(),
				mPinnedView.getMeasuredHeight());

	}

	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long id) {
			Intent it = new Intent(Intent.ACTION_VIEW);
			String filePath = videos.get(pos).getLocationPath();
			Uri uri = Uri.fromFile(new File(filePath));
			// The MIME type is always video/mp4, whatever the file's extension.
			it.setDataAndType(uri, "video/mp4");
			context.startActivity(it);
		}
	};

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mPinnedView != null) {
			int parentLeft = getListPaddingLeft();
			int parentTop = getListPaddingTop();
			canvas.save();
			final int clipRight = parentLeft + mPinnedView.getWidth();
			final int clipBottom = parentTop + mPinnedView.getHeight();
			// The clip stays on the header's resting bounds while the translation moves the
			// drawing: with mTranslateY at -20, the header's top 20 pixels fall outside the clip
			// and the rows drawn first show through the bottom 20 pixels.
			canvas.clipRect(parentLeft, parentTop, clipRight, clipBottom);
			canvas.translate(parentLeft, parentTop + mTranslateY);
			drawChild(canvas, mPinnedView, getDrawingTime());
			canvas.restore();
		}
	}

	// Shadow record for a view
	static class PinnedViewShadow {
		public View view;
		public int position;

	}

}
