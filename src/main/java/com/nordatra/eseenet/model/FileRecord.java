package com.nordatra.eseenet.model;

/**
 * One recording found by a record search on the device. Times are the device's seconds, which
 * carry the 8-hour offset (TIME_OFF_SET) that the playback code removes.
 */
public class FileRecord {

	private final long startTime;
	private final long endTime;

	/**
	 * Times are kept as the device sends them, with the offset. Nothing checks that end is not
	 * before start.
	 */
	public FileRecord(long startTime, long endTime) {
		this.startTime = startTime;
		this.endTime = endTime;
	}

	public long getStartTime() {
		return startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	@Override
	public String toString() {
		return "FileRecord[" + startTime + "-" + endTime + "]";
	}
}
