/*
 * Mutable state of one queued download, shared between the download lists and DownloadService. The
 * service looks an entry up by id and updates it as the download runs.
 */
package com.video.model;

/**
 * State of one download: alive while it runs, current when it is the one the service works on.
 */
public class ThreadStaus {
	private int id;
	private String url;
	private String name;
	private int fileSize;
	private boolean alive;
	private boolean current;
	/**
	 * Whole percent from 0 to 100, written by DownloadService as bytes arrive and set to 100 on
	 * success.
	 */
	private int progress;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getFileSize() {
		return fileSize;
	}

	public void setFileSize(int fileSize) {
		this.fileSize = fileSize;
	}

	public boolean isAlive() {
		return alive;
	}

	public void setAlive(boolean alive) {
		this.alive = alive;
	}

	public boolean isCurrent() {
		return current;
	}

	public void setCurrent(boolean current) {
		this.current = current;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}
}
