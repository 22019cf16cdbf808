package com.video.model;

import java.io.Serializable;

/**
 * What a player is asked to play: a local file path or a network url.
 */
public class VideoSource implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name;
	private String url;
	private boolean net;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public boolean isNet() {
		return net;
	}

	public void setNet(boolean net) {
		this.net = net;
	}
}
