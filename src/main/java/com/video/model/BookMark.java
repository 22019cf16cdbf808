/*
 * Bookmark record with its table and column names. Rows read by the DAO fill the id, while new
 * bookmarks are built without one.
 */
package com.video.model;

public class BookMark {

	public final static String TB_NAME = "bookmark";
	/**
	 * The id column is the autoincrement primary key created in DBInfo.
	 */
	public final static String ID = "_id";
	public final static String SEARCH_NAME = "search_name";
	public final static String SEARCH_URL = "search_url";
	public final static String SEARCH_LOGO = "search_logo";
	
	/**
	 * The id stays 0 until it is set from a stored row. The DAO sends it only as the key for
	 * lookup, update and delete, never as an insert value.
	 */
	private int id; 
	private String searchName; 
	private String searchUrl; 
	private String searchLogo;
	
	public BookMark() {
		super();
	}
	
	/**
	 * Builds an unsaved bookmark for insertion; the database assigns the id.
	 */
	public BookMark(String searchName,String searchUrl,String searchLogo) {
		super();
		this.searchName = searchName;
		this.searchUrl = searchUrl;
		this.searchLogo = searchLogo;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getSearchName() {
		return searchName;
	}

	public void setSearchName(String searchName) {
		this.searchName = searchName;
	}

	public String getSearchUrl() {
		return searchUrl;
	}

	public void setSearchUrl(String searchUrl) {
		this.searchUrl = searchUrl;
	}

	public String getSearchLogo() {
		return searchLogo;
	}

	public void setSearchLogo(String searchLogo) {
		this.searchLogo = searchLogo;
	}

	@Override
	public String toString() {
		return "BookMark [id=" + id + ", searchName=" + searchName
				+ ", searchUrl=" + searchUrl + ", searchLogo=" + searchLogo
				+ "]";
	}
	
	
}
