package com.video.model;

/**
 * One banner image: status "1" opens medium in the browser, "2" downloads the apk at download.
 */
public class Image {
	private String picture;
	private String status;
	private String medium;
	private String download;

	public String getPicture() {
		return picture;
	}

	public String getStatus() {
		return status;
	}

	public String getMedium() {
		return medium;
	}

	public String getDownload() {
		return download;
	}
}
