package com.nordatra.eseenet.model;

/**
 * One batch of a record search, as videoconnect.findFileNext hands it over: the records of the
 * batch and their count.
 */
public class RecordFileInfo {

	private final FileRecord[] fileRecords;

	public RecordFileInfo(FileRecord[] fileRecords) {
		this.fileRecords = fileRecords;
	}

	/**
	 * This is always the array's length; a null array throws here.
	 */
	public int getRecordCount() {
		return fileRecords.length;
	}

	/**
	 * Returns the held array itself, typed as Object[].
	 */
	public Object[] getFileRecords() {
		return fileRecords;
	}
}
