/*
 * A local video found by the scan. title is the file name without its extension, path is the
 * absolute path, and duration comes from the file's metadata or stays 0.
 */
package com.video.model;

/**
 * A video file on storage; duration in milliseconds.
 */
public class Video {
	private String title;
	private String path;
	private String displayName;
	private long duration;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}
}
