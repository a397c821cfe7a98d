package com.nordatra.eseenet.localVideoThumbnail;

/**
 * A recorded video: its day folder, full path and file name (model/ImageBean is the picture twin).
 */
public class VideoBean {

	private String fileParentVideo;

	private String LocationPath;

	private String vidioName;

	public String getFileParentVideo() {
		return fileParentVideo;
	}

	public void setFileParentVideo(String fileParentVideo) {
		this.fileParentVideo = fileParentVideo;
	}

	public String getLocationPath() {
		return LocationPath;
	}

	public void setLocationPath(String locationPath) {
		this.LocationPath = locationPath;
	}

	public String getVidioName() {
		return vidioName;
	}

	public void setVidioName(String vidioName) {
		this.vidioName = vidioName;
	}
}
