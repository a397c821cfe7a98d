package com.nordatra.eseenet.localVideoThumbnail;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

public class VideoUtil {

	/**
	 * Lists the recorded .mp4 files one level below EseeNet/<date>, where the live view records
	 * them (PrintScreenUtil.mp4Filename); each video is tagged with its folder name, the day.
	 */
	public static ArrayList<VideoBean> scanVideoSdCard() {
		ArrayList<VideoBean> videoList = new ArrayList<VideoBean>();
		// Without mounted external storage, the list comes back empty.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File root = new File(Environment.getExternalStorageDirectory() + File.separator + "EseeNet");
			if (!root.exists()) {
				// The folder is made when it is missing; a fresh folder lists nothing.
				root.mkdir();
			}
			File[] folders = root.listFiles();
			for (int i = 0; folders != null && i < folders.length; i++) {
				// listFiles gives null for plain files lying in the root, and the loop condition
				// skips them.
				File[] videos = folders[i].listFiles();
				for (int j = 0; videos != null && j < videos.length; j++) {
					// Only the name's suffix is tested, case-sensitively, and folders deeper than
					// one level are not searched.
					if (videos[j].getName().endsWith(".mp4")) {
						VideoBean videoBean = new VideoBean();
						videoBean.setFileParentVideo(folders[i].getName());
						videoBean.setVideoName(videos[j].getName());
						videoBean.setLocationPath(videos[j].getAbsolutePath());
						videoList.add(videoBean);
					}
				}
			}
		}
		Log.i("AAA", "videoList.length=" + videoList.size());
		return videoList;
	}
}
