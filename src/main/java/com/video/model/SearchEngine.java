package com.video.model;

/**
 * A search engine of the browser: its name, base url and logo drawable id.
 */
public class SearchEngine {
	private String searchName;
	private String searchUrl;
	private int searchLogo;

	public SearchEngine(String searchName, String searchUrl, int searchLogo) {
		this.searchName = searchName;
		this.searchUrl = searchUrl;
		this.searchLogo = searchLogo;
	}

	public String getSearchName() {
		return searchName;
	}

	public String getSearchUrl() {
		return searchUrl;
	}

	public int getSearchLogo() {
		return searchLogo;
	}
}
