/*
 * Backs a list of VideoBean rows grouped by getFileParentVideo and builds every row view from
 * scratch: a blue header text, a thumbnail loaded asynchronously by MyVideoThumbLoader, and the
 * video name. sortLetter sorts the list in place and rebuilds maps, which holds the index of each
 * group's first row. getView shows the header only on that row, so maps must be rebuilt after any
 * change to the list's order or length. delFile removes the file, then the row, then re-sorts and
 * notifies observers, and getPinnedSectionView hands a fresh header to the list view for pinning.
 */
package com.nordatra.eseenet.localVideoThumbnail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class MyImageAdapter extends BaseAdapter {
	private Context context;
	private MyVideoThumbLoader mVideoThumbLoader;
	private ArrayList<VideoBean> datas;
	/**
	 * Maps each group key to the index of its first row in the sorted list; every sortLetter call
	 * replaces it with a new map.
	 */
	public Map<String, Integer> maps;

	@SuppressLint("NewApi")
	public MyImageAdapter(Context context) {
		this.context = context;
		this.datas = new ArrayList<VideoBean>();
		sortLetter(datas);
		mVideoThumbLoader = new MyVideoThumbLoader();
	}

	/**
	 * The caller's list is kept, not copied, so the sort and later removals also reorder and
	 * shrink the caller's list.
	 */
	public MyImageAdapter(Context context, ArrayList<VideoBean> datas) {
		this.context = context;
		this.datas = datas;
		sortLetter(datas);
		mVideoThumbLoader = new MyVideoThumbLoader();
	}

	// 获得当前位置具有对应首字母的子布局
	public View getPinnedSectionView(int position) {
		// Builds a new row with no parent and returns child 0, the header TextView, which is GONE
		// when position is not a group's first row.
		return ((ViewGroup) getView(position, null, null)).getChildAt(0);
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public VideoBean getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout rootLayout = new LinearLayout(context);
		rootLayout.setOrientation(LinearLayout.VERTICAL);

		// 首字母
		TextView tvAlpha = new TextView(context);
		tvAlpha.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 60));
		tvAlpha.setBackgroundColor(Color.parseColor("#3399FF"));
		tvAlpha.setTextColor(Color.parseColor("#ffffff"));
		tvAlpha.setGravity(Gravity.CENTER_VERTICAL);
		rootLayout.addView(tvAlpha);

		LinearLayout secondLayout = new LinearLayout(context);
		secondLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		secondLayout.setGravity(Gravity.CENTER_VERTICAL);
		secondLayout.setOrientation(LinearLayout.HORIZONTAL);

		ImageView tvImg = new ImageView(context);
		tvImg.setLayoutParams(new LayoutParams(110, 80));
		tvImg.setScaleType(ScaleType.FIT_XY);
		tvImg.setPadding(10, 0, 0, 0);

		// 具体数据
		TextView tvContent = new TextView(context);
		tvContent.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, 95));
		tvContent.setPadding(10, 0, 0, 0);
		tvContent.setGravity(Gravity.CENTER_VERTICAL);

		secondLayout.addView(tvImg);
		secondLayout.addView(tvContent);

		rootLayout.addView(secondLayout);

		VideoBean myData = getItem(position);
		tvAlpha.setText(myData.getFileParentVideo());
		// Example: sorted keys A, A, B give maps {A=0, B=2}, so rows 0 and 2 show a header and row
		// 1 hides it.
		if (maps.get(myData.getFileParentVideo()) == position) {
			tvAlpha.setVisibility(View.VISIBLE);
		} else {
			tvAlpha.setVisibility(View.GONE);
		}
		tvAlpha.setTag(position);
		String path = datas.get(position).getLocationPath();
		tvImg.setTag(path);
		mVideoThumbLoader.showThumbByAsyncTask(path, tvImg);

		tvContent.setText(datas.get(position).getVideoName());
		return rootLayout;
	}

	/**
	 * 本地刪除文件
	 * 
	 * @param index
	 */
	public void delFile(int index) {
		// Deletes the file from disk before removing the row; a failed delete keeps the row.
		String path = datas.get(index).getLocationPath();
		File mFile = new File(path);
		if (mFile.exists() && !mFile.delete()) {
			return;
		}
		// Re-sorting after the removal shifts later indexes down: removing row 0 from A, A, B
		// turns maps into {A=0, B=1}.
		datas.remove(index);
		sortLetter(datas);
		notifyDataSetChanged();

	}

	// 对List按照字母排序

	private void sortLetter(ArrayList<VideoBean> datas) {
		// 首字母位置索引map
		Collections.sort(datas, new Comparator<VideoBean>() {

			@Override
			public int compare(VideoBean lhs, VideoBean rhs) {
				return lhs.getFileParentVideo().compareTo(rhs.getFileParentVideo());
			}
		});

		maps = new HashMap<String, Integer>();
		// Walking in sorted order and skipping keys already present keeps only the lowest index
		// for each key.
		for (int i = 0; i < datas.size(); i++) {
			if (!maps.containsKey(datas.get(i).getFileParentVideo())) {
				maps.put(datas.get(i).getFileParentVideo(), i);
			}
		}
	}
}
