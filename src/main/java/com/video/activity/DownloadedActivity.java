/*
 * Lists finished downloads from Constant.ConValue.currentDownloadFiles. It gives the adapter a
 * fresh list each time a download-success broadcast arrives. The receiver is registered in onStart
 * and unregistered in onDestroy. The back button swaps the enclosing GroupActivity's content to
 * SkyDriverPlayActivity.
 */
package com.video.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.fensanex.feifanyy.R;
import com.video.adapter.DownloadedAdapter;
import com.video.adapter.DownloadingAdapter;
import com.video.model.DownloadFile;
import com.video.tool.Constant;

import java.util.List;

public class DownloadedActivity extends Activity {

	private DownloadedAdapter downloadedAdapter;
	private DownloadReceiver downloadReceiver;
	private ListView mListView;
	private TextView backBtn;

	/**
	 * Reference to the shared static list, taken in onCreate and taken again on every success
	 * broadcast.
	 */
	List<DownloadFile> downloadFiles;

	private DownloadingAdapter.ViewHolder holder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.downloaded_state);
		downloadFiles = Constant.ConValue.currentDownloadFiles;

		downloadReceiver = new DownloadReceiver();
		backBtn = (TextView) findViewById(R.id.back);
		mListView = (ListView) findViewById(R.id.download_view_list);

		// Starts SkyDriverPlayActivity under GroupActivity.group's LocalActivityManager and shows
		// its decor view as the group content.
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DownloadedActivity.this, SkyDriverPlayActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Window window = GroupActivity.group.getLocalActivityManager().startActivity("skyDriverPlayActivity", intent);
				View view = window.getDecorView();
				GroupActivity.group.setContentView(view);
			}
		});
		downloadedAdapter = new DownloadedAdapter(DownloadedActivity.this, downloadFiles);
		mListView.setAdapter(downloadedAdapter);

	}

	@Override
	protected void onStart() {
		super.onStart();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constant.ConValue.ACTION_DOWNLOAD_SUCCESS);
		registerReceiver(downloadReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		unregisterReceiver(downloadReceiver);

	}

	class DownloadReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String actionString = intent.getAction();
			if (Constant.ConValue.ACTION_DOWNLOAD_SUCCESS.equals(actionString)) {

				// Reads the static field again, so the adapter gets whatever list it refers to
				// now, even if it was replaced after onCreate.
				downloadFiles = Constant.ConValue.currentDownloadFiles;

				downloadedAdapter.setList(downloadFiles);

			}

		}

	}

}
