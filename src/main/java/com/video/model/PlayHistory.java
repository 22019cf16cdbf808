/*
 * The history adapter shows name and the formatted playTime. It replays path as the url of a
 * VideoSource, copying net across. The class is Serializable as a plain java.io value.
 */
package com.video.model;

import java.io.Serializable;
import java.util.Date;

/**
 * One entry of the play history.
 */
public class PlayHistory implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name;
	private String path;
	private Date playTime;
	private boolean net;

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

	public Date getPlayTime() {
		return playTime;
	}

	public void setPlayTime(Date playTime) {
		this.playTime = playTime;
	}

	public boolean isNet() {
		return net;
	}

	public void setNet(boolean net) {
		this.net = net;
	}
}
