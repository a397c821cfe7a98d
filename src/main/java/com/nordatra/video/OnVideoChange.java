package com.nordatra.video;

/**
 * 事件回调
 */
public interface OnVideoChange {
	/**
	 * Direction constants for page-change callbacks.
	 */
	public final static int left = 0;
	public final static int right = 1;
	/**
	 * 页处理事件 （换页回调）
	 */
	public void onPageMove(int from,int oldpage,int newpage);
	/**
	 * 0屏模式 下 针对某个窗口的某一页 （针对某个摄像机的某一页）
	 */
	public void onVideoPage(int indexcamera,int indexpage);
}
