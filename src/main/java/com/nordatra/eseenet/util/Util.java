/*
 * Lists saved images and builds Universal Image Loader settings. traverDir scans the day
 * subfolders of the EseeNet folder on external storage, the layout PrintScreenUtil writes, and
 * turns each image into an ImageBean. The other two methods return display options and a loader
 * configuration for the caller to pass to the library.
 */
package com.nordatra.eseenet.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import com.nordatra.eseenet.model.ImageBean;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Util {

	/**
	 * Returns an empty list when external storage is not mounted.
	 */
	public static List<ImageBean> traverDir() {
		List<ImageBean> imglist = new ArrayList<ImageBean>();
		String SDRoot = "";
		File f;
		// 得到当前外部存储设备的目录( /SDCARD )
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			SDRoot = Environment.getExternalStorageDirectory() + File.separator
					+ "EseeNet";
			File tf = new File(SDRoot);
			if (!tf.exists()) {
				tf.mkdir();
			}
			// listFiles returns null if the directory could not be created or read: nothing is listed.
			File[] files = tf.listFiles();

			// Only one level below EseeNet is scanned: files directly in EseeNet and folders
			// nested deeper are skipped, and the .png/.jpg check is case-sensitive.
			for (int i = 0; files != null && i < files.length; i++) {

				f = files[i];
				if (f.isDirectory()) {
					File[] pictures = f.listFiles();

					if (pictures != null && pictures.length > 0) {
						for (int j = 0; j < pictures.length; j++) {
							if (pictures[j].getName().endsWith(".png")
									|| pictures[j].getName().endsWith(".jpg")) {
								ImageBean imgBean = new ImageBean();
								// The day folder's name, such as the yyyy-MM-dd folder that
								// createName makes, becomes the group label for the image.
								imgBean.setFirstLetter(f.getName());
								imgBean.setImgName(pictures[j].getName());
								imgBean.setData(pictures[j].getAbsolutePath());
								imglist.add(imgBean);
							}
						}

					}
				}
			}
		}
		Log.i("AAA", "imglist.length=" + imglist.size());
		return imglist;
	}
	/** Get a basic ImageOption */
	public static  DisplayImageOptions getUserLogoImageOption() {
		// Images are cached in memory and on disc, scaled exactly to the target size, decoded as
		// 32-bit ARGB and set on the view without an animation.
		return new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(false)
				.delayBeforeLoading(0).cacheInMemory(true)
				.cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.displayer(new SimpleBitmapDisplayer()).build();
	}
	public static  ImageLoaderConfiguration getImageConfiguration(Context context)
	{
		// This configuration tuning is custom. You can tune every option, you
		// may tune some of them,
		// or you can create default configuration by
		// ImageLoaderConfiguration.createDefault(this);
		// method.
		File cacheDir = StorageUtils.getCacheDirectory(context);
		// The memory cache is an LRU of 5242880 bytes (5 MiB), while memoryCacheSize asks for
		// 10485760 (10 MiB); the disc cache has no size limit and names its files by hash code.
		ImageLoaderConfiguration  config = new ImageLoaderConfiguration.Builder(context)
		.memoryCache(new LruMemoryCache(5242880))
		.memoryCacheSize(10485760)
		.discCache( new UnlimitedDiscCache(cacheDir))
		.discCacheFileNameGenerator(new HashCodeFileNameGenerator())
		.build();

		return config;
	}
}
