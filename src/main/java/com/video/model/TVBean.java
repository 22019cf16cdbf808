package com.video.model;

/**
 * One live TV channel; field names follow the server's JSON keys.
 */
public class TVBean {
	private String id;
	private String title;
	private String ico;
	private String date;
	private String Link;

	public String getTitle() {
		return title;
	}

	public String getIco() {
		return ico;
	}

	public String getLink() {
		return Link;
	}
}
