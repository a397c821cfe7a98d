/*
 * Lists the images returned by Util.traverDir through MyImageAdapter, grouped into sections by
 * each ImageBean's firstLetter. A tap opens the image file with an ACTION_VIEW intent, and a long
 * press asks for confirmation before adapter.delFile removes that row. While scrolling, the
 * section header for the first visible row is fetched from the adapter, measured and laid out by
 * hand. dispatchDraw then paints it over the top of the list, shifted by mTranslateY.
 */
package com.nordatra.eseenet.ui;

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

import com.nordatra.eseenet.model.ImageBean;
import com.nordatra.eseenet.util.Util;
import com.nordatra.eseeplugin.utils.MResource;

import java.io.File;
import java.util.ArrayList;

/**
 * 截图浏览
 */
public class MyPinnedSectionListView extends ListView{

	private View mPinnedView;// 头部悬停的view

	/**
	 * Vertical shift for the pinned header: 0 inside a section, or half the first child's top when
	 * the next row starts a new section.
	 */
	private int mTranslateY;

	static class PinnedViewShadow {
		public View view;
		public int position;
	}

	private MyImageAdapter adapter;
	
	private ArrayList<ImageBean> images;

	private AlertDialog.Builder mAlertDialog;

	private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				final int position, long id) {
			// A new dialog is built on each long press; the button labelled with the ok string
			// deletes the pressed row, and the one labelled no only closes the dialog.
			mAlertDialog = new AlertDialog.Builder(context);
			mAlertDialog.setMessage(MResource.getIdByName(context, "string",
					"media_sure"));
			mAlertDialog.setNegativeButton(MResource.getIdByName(context,
					"string", "ok"), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					adapter.delFile(position);
				}
			});
			mAlertDialog.setPositiveButton(
					MResource.getIdByName(context, "string", "no"),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			mAlertDialog.show();
			// Returning true consumes the long press, so the item click does not also open the
			// image.
			return true;
		}
	};
	
	public MyPinnedSectionListView(Context context) {
		super(context);
		// The context is stored before initView because the adapter, the dialog and the click
		// intent all use it.
		this.context=context;
		initView();
	}

	public MyPinnedSectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		initView();
	}

	public MyPinnedSectionListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context=context;
		initView();
	}
	
	private Context context;
	
	private void initView(){
		// The cast requires Util.traverDir to return an ArrayList; the click handler indexes this
		// same list.
		images=(ArrayList<ImageBean>) Util.traverDir();
		adapter = new MyImageAdapter(context, images);
		setAdapter(adapter);
		// The scroll listener, and with it the pinned header, is only attached when more than one
		// image exists at construction time.
		if(images.size()>1){
			setOnScrollListener(mOnScrollListener);
		}
		setOnItemClickListener(mOnItemClick);
		
		setOnItemLongClickListener(onItemLongClickListener);
	}

	private AbsListView.OnScrollListener mOnScrollListener = new OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Deleting rows can leave one row or none: the last row pins its own day, none pins nothing.
			if (totalItemCount == 0) {
				mPinnedView = null;
				return;
			}
			ImageBean myData = adapter.getItem(firstVisibleItem);
			// The next index is clamped so the last row compares with itself; with one row, 0 is
			// compared with 0 and the offset stays 0.
			ImageBean nextData = adapter.getItem(Math.min(firstVisibleItem + 1, totalItemCount - 1));

			// At a section boundary, a first child with top -40 gives mTranslateY -20, so the
			// header slides up half as fast as the row; with no child the previous offset is kept.
			if (!myData.firstLetter.equals(nextData.firstLetter)) {
				View childView = view.getChildAt(0);
				if (childView != null) {
					mTranslateY = (int) (childView.getTop() * 0.5);
					System.out.println("y偏移量 = " + mTranslateY);

				}
			} else {
				mTranslateY = 0;// 不需要偏移
			}
			// The header view is fetched and laid out again on every scroll callback.
			createPinnedHeader(firstVisibleItem);// 创建头部悬浮的view
			
		}
	};

	private OnItemClickListener mOnItemClick = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View ItemView,
				int position, long id) {

			File imgFile= new File(images.get(position).data); 
		    Intent intent = new Intent(); 
		        intent.setAction(Intent.ACTION_VIEW); 
		        Uri uri = Uri.fromFile(imgFile);
		        intent.setDataAndType(uri, "image/*"); 
		        context.startActivity(intent);
		}
	};

	/**
	 * 创建头部显示的view
	 * 
	 * @param position
	 */
	private void createPinnedHeader(int position) {
		// The view's layout params must be LinearLayout.LayoutParams or null; null becomes
		// match-parent width and wrap-content height.
		mPinnedView = adapter.getPinnedSectionView(position);
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mPinnedView
				.getLayoutParams();
		if (layoutParams == null) {

			layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
		}
		// The height is read as a measure spec: a plain pixel height such as 60 has mode
		// UNSPECIFIED, which becomes EXACTLY 60, and the size is capped at the list's inner
		// height.
		int heightMode = MeasureSpec.getMode(layoutParams.height);
		int heightSize = MeasureSpec.getSize(layoutParams.height);
		if (heightMode == MeasureSpec.UNSPECIFIED) {
			heightMode = MeasureSpec.EXACTLY;
		}
		int maxHeight = getHeight() - getListPaddingTop()
				- getListPaddingBottom();
		if (heightSize > maxHeight) {
			heightSize = maxHeight;
		}
		int ws = MeasureSpec.makeMeasureSpec(getWidth()
				- getListPaddingLeft() - getListPaddingRight(),
				MeasureSpec.EXACTLY);
		int hs = MeasureSpec.makeMeasureSpec(heightSize, heightMode);
		mPinnedView.measure(ws, hs);
		// Laid out at the origin; dispatchDraw supplies the real position by translating the
		// canvas.
		mPinnedView.layout(0, 0, mPinnedView.getMeasuredWidth(),
				mPinnedView.getMeasuredHeight());
	}

	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The rows are drawn first so the header paints over them; the clip keeps a header shifted
		// upward inside its own slot at the top padding.
		super.dispatchDraw(canvas);
		if (mPinnedView != null) {
			int pLeft = getListPaddingLeft();
			int pTop = getListPaddingTop();

			canvas.save();
			canvas.clipRect(pLeft, pTop, pLeft + mPinnedView.getWidth(), pTop
					+ mPinnedView.getHeight());
			canvas.translate(pLeft, pTop + mTranslateY);
			drawChild(canvas, mPinnedView, getDrawingTime());// 绘制子view
			canvas.restore();
		}
	}

}
