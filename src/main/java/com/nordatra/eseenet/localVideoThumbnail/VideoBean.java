package com.nordatra.eseenet.localVideoThumbnail;

/**
 * A recorded video: its day folder, full path and file name (model/ImageBean is the picture twin).
 */
public class VideoBean {

	/**
	 * The name of the folder holding the video, which is the day under EseeNet.
	 */
	private String fileParentVideo;

	/**
	 * The absolute path of the video file.
	 */
	private String LocationPath;

	private String videoName;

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

	public String getVideoName() {
		return videoName;
	}

	public void setVideoName(String videoName) {
		this.videoName = videoName;
	}
}
