/*
 * Record of a finished download. DownloadService fills in the name, absolute path and byte size
 * from the saved file and keeps the list in preferences.
 */
package com.video.model;

/**
 * A finished download.
 */
public class DownloadFile {
	private String name;
	private String path;
	private long fileSize;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}
}
