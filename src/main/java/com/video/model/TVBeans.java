package com.video.model;

import java.util.List;

/**
 * Wraps a list of TVBean items held under the splist property.
 */
public class TVBeans {
	private List<TVBean> splist ;

	public List<TVBean> getSplist() {
		return splist;
	}

	public void setSplist(List<TVBean> splist) {
		this.splist = splist;
	}
	
}
