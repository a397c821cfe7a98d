/*
 * Mutable record for one video screen. It holds the screen's placement (x, y, width, height), the
 * views that display it, its connection details (device id, user name, password, channel, verify
 * string and an int handle) and an FFmpeg object. Accessors store and return values directly, with
 * no checks or copies.
 */
package com.nordatra.eseenet.model;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.valrilia.sdk.FFmpeg;
import com.nordatra.eseenet.video.VideoSurfaceView;

public class Screen {
	/**
	 * Except mStream and the connection flag, every field starts at Java's default of null or 0.
	 */
	private String ScreenName;
	private String mPassword;
	private int x;
	private int y;
	private int width;
	private int height;
	private FrameLayout mFrameLayout;
	private VideoSurfaceView mVideoSurfaceView;
	private ProgressBar mProgressBar;
	/**
	 * Int handle kept exactly as given; it reads 0 until setmP2pHandler runs.
	 */
	private int mP2pHandler;
	private String mDeviceId;
	private String mUserName;
	private ImageView recordImageView;
	/**
	 * Starts at 1, so getmStream returns 1 until setmStream is called.
	 */
	private int mStream=1;
	private int mChannel;
	private String verify;
	private FFmpeg mFFmpeg;
	/**
	 * Starts true, so getIsConnectSuccess returns true for a new Screen until
	 * setIsConnectSuccess(false) is called.
	 */
	private boolean boolisconnectsuccess=true;

	public boolean getIsConnectSuccess() {
		return boolisconnectsuccess;
	}

	public void setIsConnectSuccess(boolean Isconnect) {
		this.boolisconnectsuccess = Isconnect;
	}

	public String getScreenName() {
		return ScreenName;
	}

	public void setScreenName(String screenName) {
		ScreenName = screenName;
	}

	/**
	 * These are plain stored ints, and nothing here ties them to the frame layout's actual
	 * position or size.
	 */
	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public FrameLayout getmFrameLayout() {
		return mFrameLayout;
	}

	public void setmFrameLayout(FrameLayout mFrameLayout) {
		this.mFrameLayout = mFrameLayout;
	}

	public VideoSurfaceView getmVideoSurfaceView() {
		return mVideoSurfaceView;
	}

	public void setmVideoSurfaceView(VideoSurfaceView mVideoSurfaceView) {
		this.mVideoSurfaceView = mVideoSurfaceView;
	}

	public ProgressBar getmProgressBar() {
		return mProgressBar;
	}

	public void setmProgressBar(ProgressBar mProgressBar) {
		this.mProgressBar = mProgressBar;
	}

	public int getmP2pHandler() {
		return mP2pHandler;
	}

	public void setmP2pHandler(int mP2pHandler) {
		this.mP2pHandler = mP2pHandler;
	}

	public String getmDeviceId() {
		return mDeviceId;
	}

	public void setmDeviceId(String mDeviceId) {
		this.mDeviceId = mDeviceId;
	}

	public String getmUserName() {
		return mUserName;
	}

	public void setmUserName(String mUserName) {
		this.mUserName = mUserName;
	}

	public String getmPassword() {
		return mPassword;
	}

	public  ImageView getRecordImageView() {
		return recordImageView;
	}
	public int getmStream() {
		return mStream;
	}

	public void setmStream(int stream) {
		this.mStream = stream;
	}
	public void setRecordImageView( ImageView recordImageView) {
		this.recordImageView = recordImageView;
	}

	public void setmPassword(String mPassword) {
		this.mPassword = mPassword;
	}
	public int getmChannel() {
		return mChannel;
	}

	public void setmChannel(int mChannel) {
		this.mChannel = mChannel;
	}

	public String getVerify() {
		return verify;
	}

	public void setVerify(String verify) {
		this.verify = verify;
	}


	/**
	 * Holds the FFmpeg instance assigned by the caller; Screen neither creates nor releases it.
	 */
	public FFmpeg getmFFmpeg() {
		return mFFmpeg;
	}

	public void setmFFmpeg(FFmpeg mFFmpeg) {
		this.mFFmpeg = mFFmpeg;
	}
	
}
