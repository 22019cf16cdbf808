/*
 * Gson target for a JSON object whose list field holds AppInfo entries.
 */
package com.video.model;

import java.util.List;

public class AppInfos {
	private List<AppInfo> list;

	public List<AppInfo> getList() {
		return list;
	}
}
