/*
 * Builds timestamp-based names and paths under external storage, creating a top folder and a
 * per-day subfolder along the way.
 */
package com.nordatra.eseenet.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileName {

	/**
	 * Formats the current time as year-month-day-hour-minute-second joined by dashes; createFolder
	 * relies on the first 10 characters being the year-month-day part.
	 */
	@SuppressLint("SimpleDateFormat")
	public static String generateFileName(){
		Date date  = new Date();
		SimpleDateFormat dateFormat = new SimpleDateFormat
				("yyyy-MM-dd-HH-mm-ss");
		return dateFormat.format(date);
	}
	
	public static String getSDPath(){ 
		  return Environment.getExternalStorageDirectory().toString(); 
	}
	
	/**
	 * mkdir creates one level only, so the day folder appears only if the top folder exists; mkdir
	 * results are ignored and the path is returned either way.
	 */
	public static String createFolder(String folder,String filename){
		File file = new File(getSDPath() + "/"+folder);
		if (!file.exists()) {
		file.mkdir();
		}
		String dayFolder = generateFileName().substring(0, 10);
		Log.d("EseeNetOpenGlActivity", "folder1:" + dayFolder );
		File dayDir = new File(getSDPath() + "/"+
		folder+"/" + dayFolder);
		if (!dayDir.exists()) {
		dayDir.mkdir();
		}
		return  getSDPath()+ "/"+folder+"/" + dayFolder + "/"+filename;
	}
	
	public static String getDataFileName(Context mContext,String fileName){
		String path = mContext.getApplicationContext().getExternalFilesDir(null).getPath()+ "/";
		return path + fileName;		
	}
}
