package com.video.model;

import com.google.gson.annotations.SerializedName;

/**
 * An app market from the server's app store list.
 */
public class AppInfo {
	private String appname;
	private String medium;
	@SerializedName("package")
	private String packageName;

	public String getAppname() {
		return appname;
	}

	public String getMedium() {
		return medium;
	}

	public String getPackage() {
		return packageName;
	}
}
