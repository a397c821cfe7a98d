package com.nordatra.eseenet.model;

import java.util.ArrayList;

/**
 * The live view's payload: the layout size for the device count, the web path, title, access
 * token, share id and the devices.
 */
public class VideoList {
	/**
	 * Plain public fields that the caller sets and reads; nothing here checks or copies them.
	 */
	public int ScreenCount;
	public String mWebUrl;
	public String title;
	public String access_token;
	public String shareId;
	public ArrayList<VideoInfo> mVideoInfoList;
}
