package com.nordatra.eseenet.ui;

import java.util.Calendar;

/**
 * A recording shown on the TimeBar: its record type (15: all types) and its start and end.
 */
public class FileInfo {

	private final int type;
	private final Calendar startTime;
	private final Calendar endTime;

	/**
	 * The calendars are kept as given, so changing them later moves the band on the TimeBar.
	 */
	public FileInfo(int type, Calendar startTime, Calendar endTime) {
		this.type = type;
		this.startTime = startTime;
		this.endTime = endTime;
	}

	public Calendar getStartTime() {
		return startTime;
	}

	public Calendar getEndTime() {
		return endTime;
	}
}
