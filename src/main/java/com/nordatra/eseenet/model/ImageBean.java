/*
 * Plain holder for one image row: header text in firstLetter, display text in data, a name, a file
 * path and a group key. getData builds a fixed sample list, and toString reports only firstLetter
 * and data.
 */
package com.nordatra.eseenet.model;

import java.util.ArrayList;

public class ImageBean {

	// 首字母
	public String firstLetter;

	// 具体数据
	public String data;

	public String imgName;

	/**
	 * getData sets neither the path nor the group key, so both stay null on its rows.
	 */
	private String LocationPath;
	private String fileParentVideo;

	public String getFirstLetter() {
		return firstLetter;
	}

	public void setFirstLetter(String firstLetter) {
		this.firstLetter = firstLetter;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getImgName() {
		return imgName;
	}

	public void setImgName(String imageName) {
		this.imgName = imageName;
	}

	public String getLocationPath() {
		return LocationPath;
	}

	public void setLocationPath(String locationPath) {
		this.LocationPath = locationPath;
	}

	public String getFileParentVideo() {
		return fileParentVideo;
	}

	public void setFileParentVideo(String fileParentVideo) {
		this.fileParentVideo = fileParentVideo;
	}

	@Override
	public String toString() {
		return "MyData [firstLetter=" + firstLetter + ", data=" + data + "]";
	}

	/**
	 * Builds 50 rows in four runs of 10, 10, 20 and 10, where each run shares one firstLetter
	 * value. Each data value ends with the run number and index, such as 3-19 for the last row of
	 * the third run. Rows are appended in run order and are not sorted.
	 */
	public static ArrayList<ImageBean> getData() {
		ArrayList<ImageBean> datas = new ArrayList<ImageBean>();
		for (int i = 0; i < 10; i++) {
			ImageBean data = new ImageBean();
			data.firstLetter = "2015-02-16";
			data.data = "\u037c\u01ac1-" + i;
			datas.add(data);
		}

		for (int i = 0; i < 10; i++) {
			ImageBean data = new ImageBean();
			data.firstLetter = "2015-02-17";
			data.data = "\u037c\u01ac2-" + i;
			datas.add(data);
		}
		for (int i = 0; i < 20; i++) {
			ImageBean data = new ImageBean();
			data.firstLetter = "2015-03-13";
			data.data = "\u037c\u01ac3-" + i;
			datas.add(data);
		}
		for (int i = 0; i < 10; i++) {
			ImageBean data = new ImageBean();
			data.firstLetter = "2015-02-3";
			data.data = "\u037c\u01ac4-" + i;
			datas.add(data);
		}
		return datas;
	}
}
