package com.nordatra.eseenet.model;

/**
 * The size, length and SPS of the latest key frame received, shared by the live view and the
 * recorder that needs them to open an MP4 file.
 */
public class H264IFrameConfig {
	/**
	 * There is one shared instance; each key frame overwrites the fields, so readers always see
	 * the latest values.
	 */
	private static H264IFrameConfig instance = new H264IFrameConfig();
	private int width;
	private int height;
	private int len;
	private byte[] sps;

	private H264IFrameConfig() {
	}

	public static H264IFrameConfig instance() {
		return instance;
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

	public void setLen(int len) {
		this.len = len;
	}

	public byte[] getSps() {
		return sps;
	}

	/**
	 * The array is kept as given, not copied.
	 */
	public void setSps(byte[] sps) {
		this.sps = sps;
	}
}
