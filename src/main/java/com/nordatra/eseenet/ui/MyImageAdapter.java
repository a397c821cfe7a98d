/*
 * Lists image files grouped by firstLetter, showing a colored header only on the first row of each
 * letter. sortLetter sorts the list in place by letter and rebuilds maps from each letter to its
 * first index. getView compares positions against maps, so sortLetter must run again after every
 * change to the list, as delFile does. Each row is built new and its picture is loaded from the
 * local file path by Universal Image Loader.
 */
package com.nordatra.eseenet.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordatra.eseenet.model.ImageBean;
import com.nordatra.eseenet.util.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class MyImageAdapter extends BaseAdapter {

	/**
	 * Sorted in place, so a list passed to the constructor is reordered for its caller too.
	 */
	private ArrayList<ImageBean> datas;
	/**
	 * 存放存在的汉语拼音首字母和与之对应的列表位置
	 */
	public Map<String, Integer> maps ;
	private Context context;

	public MyImageAdapter(Context context) {
		this.context = context;
		datas = ImageBean.getData();
		sortLetter(datas);
	}
	
	public MyImageAdapter(Context context,ArrayList<ImageBean> datas) {
		this.context = context;
		this.datas=datas;
		sortLetter(datas);
		// ImageLoader is set up here with the configuration from Util before any row calls
		// displayImage.
		ImageLoader.getInstance().init(Util.getImageConfiguration(context));
	}
	
	/**
	 * Builds a full row with no parent and returns child 0, which is the letter header TextView.
	 */
	public View getPinnedSectionView(int position){
		return ((ViewGroup) getView(position, null, null)).getChildAt(0);
	}
	
	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public ImageBean getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LinearLayout rootLayout = new LinearLayout(context);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		// 用于每个首字母的展示
		TextView tvAlpha = new TextView(context);
		// Raw int sizes such as 60 here and 110x80 and 95 below are in pixels.
		tvAlpha.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 60));
		tvAlpha.setBackgroundColor(Color.parseColor("#3399FF"));
		tvAlpha.setTextColor(Color.parseColor("#ffffff"));
		tvAlpha.setGravity(Gravity.CENTER_VERTICAL);
		rootLayout.addView(tvAlpha);
		{
			LinearLayout secondLayout = new LinearLayout(context);
			secondLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			secondLayout.setGravity(Gravity.CENTER_VERTICAL);
			secondLayout.setOrientation(LinearLayout.HORIZONTAL);
			ImageView tvImg=new ImageView(context);
			
			tvImg.setLayoutParams(new LinearLayout.LayoutParams(110,80));
			tvImg.setScaleType(ImageView.ScaleType.FIT_XY);
			tvImg.setPadding(10, 0, 0, 0);
			
			TextView tvContent = new TextView(context);
			tvContent.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 95));
			tvContent.setPadding(10, 0, 0, 0);
			tvContent.setGravity(Gravity.CENTER_VERTICAL);

			secondLayout.addView(tvImg);
			secondLayout.addView(tvContent);
			rootLayout.addView(secondLayout);

			// Example: letters [A, A, B] give maps {A:0, B:2}, so rows 0 and 2 show a header and
			// row 1 hides it with GONE, taking no space.
			ImageBean myData = getItem(position);
			// 根据position获取首字母作为目录catalog
			tvAlpha.setText(myData.firstLetter);
			
			// 如果当前位置等于该分类首字母的Char的位置 ，则认为此即为首字母
			if (maps.get(myData.firstLetter) == position) {
				tvAlpha.setVisibility(View.VISIBLE);
			} else {
				tvAlpha.setVisibility(View.GONE);
			}
			tvAlpha.setTag(position);
			ImageLoader.getInstance().displayImage("file:///"+datas.get(position).data,tvImg,Util.getUserLogoImageOption());
			tvContent.setText(datas.get(position).getImgName());
		}
		return rootLayout;
	}
	/**
	 * 从本地删除指定的文件
	 * @param index 文件的索引号
	 */
	public void delFile(int index) {
		// The row is removed only if the file was deleted or was already missing.
		String path=datas.get(index).data;
		File mFile=new File(path);
		// A file that can't be deleted keeps its row.
		if(mFile.exists()&&!mFile.delete()){
			return;
		}
		datas.remove(index);
		// Removing shifts later positions, so the sort and maps rebuild are needed; deleting index
		// 0 from [A, A, B] turns maps into {A:0, B:1}.
		sortLetter(datas);
		this.notifyDataSetChanged();
	}

	private void sortLetter(ArrayList<ImageBean> datas){
		Collections.sort(datas, new Comparator<ImageBean>() {
			@Override
			public int compare(ImageBean lhs, ImageBean rhs) {
				// Plain String order on firstLetter; Collections.sort is stable, so items with the
				// same letter keep their order.
				return lhs.firstLetter.compareTo(rhs.firstLetter);
			}
		});
		// A new map each time, so letters no longer in the list drop out.
		maps = new HashMap<String, Integer>();
		for (int i = 0; i < datas.size(); i++) {
			// Since the list is sorted, only the first index seen for each letter is stored.
			if (!maps.containsKey(datas.get(i).firstLetter)) {
				// 放入这个分类的名称和第一次出现的位置
				maps.put(datas.get(i).firstLetter, i);
			}
		}
	}
}
