/*
 * Gson target for the banner JSON; its list field holds Image entries.
 */
package com.video.model;

import java.util.List;

public class Images {
	private List<Image> list;

	public List<Image> getList() {
		return list;
	}
}
