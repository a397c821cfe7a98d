/*
 * Saves screenshots as PNG files and builds MP4 paths under the EseeNet folder on external
 * storage, grouping both by a per-day subfolder. createName makes the folders and returns a name
 * relative to that folder, and saveScreen and mp4Filename turn such a name into a full path.
 * extractSps copies the byte run that starts at a 00 00 00 01 67 marker out of a frame buffer.
 * BitmapToFile writes a bitmap into a stream the caller supplies.
 */
package com.nordatra.eseenet.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;

public class PrintScreenUtil {

	// The same EseeNet folder on external storage that Util.traverDir lists.
	@SuppressLint("SdCardPath")
	private static String path() {
		return FileName.getSDPath() + "/EseeNet";
	}
	private static final String screenPrefix = "screen";

	@SuppressLint({ "SimpleDateFormat", "SdCardPath" })
	public static String createName() {
		// One timestamp feeds both the folder and the file name, so they agree even if the clock
		// passes midnight between the two format calls.
		long nowTime = System.currentTimeMillis();
		File rootFile = new File(path());
		if (!rootFile.exists()) {
			if (!rootFile.mkdir()) {
				Log.d("path", "root create false");
			}
		}
		SimpleDateFormat timefile = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
		String time = timefile.format(nowTime);
		SimpleDateFormat timefiledetail = new SimpleDateFormat("yyyy-MM-dd");
		String detailtime = timefiledetail.format(nowTime);
		File detailpath = new File(path() + "/" + detailtime);
		if (!detailpath.exists()) {
			if (!detailpath.mkdir()) {
				Log.d("detailpath","/mnt/sdcard/EseeNet/" + detailtime);
			}
		}
		// The result has the form <day>/screen<day-and-time>, has no extension and is relative to
		// path(); callers add the suffix.
		return detailtime + "/" +screenPrefix+ time;
	}

	/**
	 * Expects a name from createName and appends .png. Returns false if the file cannot be created
	 * or opened, if flush or close fails, or if compression fails.
	 */
	public static boolean saveScreen(Bitmap scrBitmap, String picfilename,Context mContext) {
		File f = new File(path() + "/" + picfilename+".png");
		Log.d("path", path() + "/" + picfilename+".png");
		if (!f.exists()) {
			try {
				f.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				Log.d(path(),"创建文件失败");
				return false;
			}
		}
		FileOutputStream fileout;
		try {
			fileout = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		}

		boolean saved = scrBitmap.compress(Bitmap.CompressFormat.PNG, 100,
				fileout);
		// The stream is closed before saved is checked, so a failed compress does not leave the
		// file open.
		try {
			fileout.flush();
			fileout.close();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		if (!saved) {
			return false;
		}
		// 更新相册
		MediaScannerConnection.scanFile(mContext, new String[]{path() + "/" +picfilename+".png"},null, null);
		return true;
	}

	public static String mp4Filename() {
		return path() + "/" + createName() + ".mp4";
	}

	/**
	 * Returns null for fewer than 5 bytes, when a marker is missing, or when the run would end at
	 * or beyond iframeLen.
	 */
	public static byte[] extractSps(byte[] IFrameData, int iframeLen) {
		if (iframeLen < 5) {
			return null;
		}
		int idxSPSStart = 0;
		int idxSPSEnd = 0;
		int headerNot = 0;
		int spsNot = 1;
		int step = 0;

		// The scans are bounded only by the array, not by iframeLen, so a missing marker runs off
		// the end and the index exception is caught below. The first scan only proves that a 00 00
		// 00 01 65 marker exists; its index is discarded when the second scan restarts at 0 to
		// look for 00 00 00 01 67.
		try {
			step = headerNot;
			for (idxSPSStart = 0; !(IFrameData[idxSPSStart + 0] == 0
					&& IFrameData[idxSPSStart + 1] == 0
					&& IFrameData[idxSPSStart + 2] == 0
					&& IFrameData[idxSPSStart + 3] == 1 && IFrameData[idxSPSStart + 4] == (byte) 0x65); idxSPSStart++)
				;

			step = spsNot;
			for (idxSPSStart = 0; !(IFrameData[idxSPSStart + 0] == 0
					&& IFrameData[idxSPSStart + 1] == 0
					&& IFrameData[idxSPSStart + 2] == 0
					&& IFrameData[idxSPSStart + 3] == 1 && IFrameData[idxSPSStart + 4] == (byte) 0x67); idxSPSStart++)
				;

			// The run ends at the next four-byte 00 00 00 01. Example: 00 00 00 01 67 AA BB 00 00
			// 00 01 68 gives start 0 and end 7, so 7 bytes are copied.
			for (idxSPSEnd = idxSPSStart + 1; !(IFrameData[idxSPSEnd + 0] == 0
					&& IFrameData[idxSPSEnd + 1] == 0
					&& IFrameData[idxSPSEnd + 2] == 0 && IFrameData[idxSPSEnd + 3] == 1); idxSPSEnd++)
				;
		} catch (Exception e) {

			// step records which scan ran off the end of the array.
			if (step == headerNot) {
				Log.d("MP4", "Found not I frame data start(0x0000000165).");
			} else if (step == spsNot) {
				Log.d("MP4", "Found not sps information.");
			}
			e.printStackTrace();

			return null;
		}

		if (idxSPSEnd < iframeLen) {
			byte[] sps = new byte[idxSPSEnd - idxSPSStart];
			System.arraycopy(IFrameData, idxSPSStart, sps, 0, idxSPSEnd
					- idxSPSStart);
			return sps;
		}

		return null;
	}
	/**
	 * Writes the bitmap as PNG at quality 80 and closes the caller's stream, so the stream
	 * returned is already closed.
	 */
	public static FileOutputStream BitmapToFile(FileOutputStream fout,Bitmap bitmap){
		bitmap.compress(Bitmap.CompressFormat.PNG, 80, fout);
		try {
			fout.flush();
			fout.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return fout;
		
	}
}
