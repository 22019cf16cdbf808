package com.video.activity;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;

/**
 * The net tab: its screens run inside this group, which shows one of them at a time.
 */
public class GroupActivity extends ActivityGroup {
	public static GroupActivity group;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		group = this;
		setContentView(getLocalActivityManager().startActivity("netViedeoActivity",
				new Intent(this, NetVideoActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
				.getDecorView());
	}
}
