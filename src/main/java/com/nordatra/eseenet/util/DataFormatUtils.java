/*
 * Converts time strings of the form yyyy-MM-dd HH:mm:ss from GMT to the device's default zone.
 */
package com.nordatra.eseenet.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class DataFormatUtils {
	private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

	//服务器的评论时间是GMT，显示时换成本地时间；格式不对的时间原样返回
	public static String gmtTolocalTime(String gmtTime) {
		SimpleDateFormat gmt = new SimpleDateFormat(PATTERN, Locale.US);
		gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
		// Without a zone set, this formatter uses the default zone.
		SimpleDateFormat local = new SimpleDateFormat(PATTERN, Locale.US);
		try {
			// At UTC+8, for example, 16:30:00 GMT shows as 00:30:00 of the next day.
			return local.format(gmt.parse(gmtTime));
		} catch (ParseException e) {
			return gmtTime;
		}
	}
}
