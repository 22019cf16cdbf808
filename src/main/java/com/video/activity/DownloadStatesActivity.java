/*
 * Shows the download queue held in Constant.ConValue.currentList and lets the user start, pause,
 * resume or delete entries, passing each action to DownloadService as a startService intent whose
 * "flag" extra names the command. After every change to the shared list, the list is pushed to the
 * adapter and saved through SharedPreferenceManager. While the activity is started, a broadcast
 * receiver draws progress into the first visible row. On success it posts message 2 to SubHandler,
 * which moves the queue to the next entry and starts it. currentThreadStaus holds the entry the
 * service is working on and is reassigned whenever the head of the queue changes.
 */
package com.video.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fensanex.feifanyy.R;
import com.video.adapter.DownloadingAdapter;
import com.video.db.FileService;
import com.video.service.DownloadService;
import com.video.tool.Constant;
import com.video.utils.AppInfo;
import com.video.utils.SharedPreferenceManager;

import java.io.File;

public class DownloadStatesActivity extends Activity implements View.OnClickListener {

	/**
	 * Refreshed by calling setList after each change to currentList; nothing else redraws the
	 * rows.
	 */
	private DownloadingAdapter downloadStatusAdapter;

	/**
	 * Bound to the main looper, so the queue changes it makes run on the UI thread, the same
	 * thread the click callbacks use.
	 */
	public SubHandler subHandler;

	private DownloadReceiver downloadReceiver;

	private ListView mListView;
	private TextView backBtn;

	/**
	 * ViewHolder of the first visible row, captured by the receiver; stays null until a broadcast
	 * arrives while at least one row is laid out.
	 */
	private DownloadingAdapter.ViewHolder holder;

	private DownloadingAdapter.ClickListener clickListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_state);
		downloadReceiver = new DownloadReceiver();
		backBtn = (TextView) findViewById(R.id.back);
		mListView = (ListView) findViewById(R.id.download_view_list);

		backBtn.setOnClickListener(this);

		subHandler = new SubHandler(getMainLooper());

		// Each callback gets num, the row position, which is used directly as the index into
		// currentList.
		clickListener = new DownloadingAdapter.ClickListener() {

			@Override
			public void start(int num) {
				startDownloadService();
			}

			@Override
			public void resume(int num) {
				// The entry's current alive state picks the service command: false sends "resume"
				// and true sends "pause" (see pauseDownloadService); the entry and
				// currentThreadStaus are then both marked alive.
				boolean IsAlive = Constant.ConValue.currentList.get(num).isAlive();
				pauseDownloadService( IsAlive, Constant.ConValue.currentList.get(num).getUrl());
				Constant.ConValue.currentThreadStaus.setAlive(true);
				Constant.ConValue.currentList.get(num).setAlive(true);
				downloadStatusAdapter.setList(Constant.ConValue.currentList);
				SharedPreferenceManager.saveDownloadStatus(DownloadStatesActivity.this, Constant.ConValue.currentList);

			}

			@Override
			public void pause(int num) {
				// Same command choice as resume, after which the entry and currentThreadStaus are
				// both marked not alive.
				boolean IsAlive = Constant.ConValue.currentList.get(num).isAlive();
				pauseDownloadService( IsAlive, Constant.ConValue.currentList.get(num).getUrl());
				Constant.ConValue.currentList.get(num).setAlive(false);
				downloadStatusAdapter.setList(Constant.ConValue.currentList);
				Constant.ConValue.currentThreadStaus.setAlive(false);
				SharedPreferenceManager.saveDownloadStatus(DownloadStatesActivity.this, Constant.ConValue.currentList);

			}

			@Override
			public void delete(int num) {

				// Only deleting the entry the service is working on (matched by id) removes its
				// FileService record and any file in DOWNLOAD_FILE_DIR whose name equals the entry
				// name; other entries are just dropped from the list.
				if (Constant.ConValue.currentList.get(num).getId() == Constant.ConValue.currentThreadStaus.getId()) {
					FileService f = new FileService(DownloadStatesActivity.this);
					f.delete(Constant.ConValue.currentList.get(num).getUrl());

					File file = AppInfo.LocalInfo.DOWNLOAD_FILE_DIR;
					if (file.isDirectory()) {
						File[] files = file.listFiles();
						for (int k = 0; k < files.length; k++) {
							File f2 = files[k];
							String deleteName = Constant.ConValue.currentList.get(num).getName();
							String tempName = f2.getName();
							if (deleteName.equals(tempName)) {
								f2.delete();
							}
						}

					}

					// Example: queue [A(current, alive), B, C] and delete A gives [B, C] with B as
					// currentThreadStaus, and then a stop command is sent. If the queue empties,
					// currentThreadStaus keeps the deleted entry.
					if (Constant.ConValue.currentList.get(num).isAlive()) {
						Constant.ConValue.currentList.remove(num);
						if (Constant.ConValue.currentList.size() > 0) {
							Constant.ConValue.currentThreadStaus = Constant.ConValue.currentList.get(0);
						}

						stopDownloadService();
					} else {
						Constant.ConValue.currentList.remove(num);
						if (Constant.ConValue.currentList.size() > 0) {
							Constant.ConValue.currentThreadStaus = Constant.ConValue.currentList.get(0);
						}
					}
				} else {
					Constant.ConValue.currentList.remove(num);
				}
				downloadStatusAdapter.setList(Constant.ConValue.currentList);
				SharedPreferenceManager.saveDownloadStatus(DownloadStatesActivity.this, Constant.ConValue.currentList);
			}
		};
		// The adapter is built over the shared static list, so every component reads and changes
		// the same queue.
		downloadStatusAdapter = new DownloadingAdapter(DownloadStatesActivity.this, Constant.ConValue.currentList);
		mListView.setAdapter(downloadStatusAdapter);
		downloadStatusAdapter.setClickListener(clickListener);
		downloadStatusAdapter.setList(Constant.ConValue.currentList);

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Registered here and unregistered in onStop, so rows are updated from broadcasts only
		// while the activity is started.
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constant.ConValue.ACTION_DOWNLOAD_LIST_CHANGE);
		filter.addAction(Constant.ConValue.ACTION_DOWNLOAD_FAIL);
		filter.addAction(Constant.ConValue.ACTION_DOWNLOAD_PROGRESS);
		filter.addAction(Constant.ConValue.ACTION_DOWNLOAD_SUCCESS);
		registerReceiver(downloadReceiver, filter);
	}

	@Override
	protected void onStop() {
		unregisterReceiver(downloadReceiver);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void finish() {
		super.finish();
	}

	class DownloadReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// With no rows laid out the broadcast is ignored entirely; otherwise progress is
			// always drawn into row 0's holder.
			if (mListView.getChildCount() > 0) {
				Object obj = mListView.getChildAt(0).getTag();
				if (obj instanceof DownloadingAdapter.ViewHolder) {
					holder = (DownloadingAdapter.ViewHolder) obj;
				}
				String actionString = intent.getAction();
				if (Constant.ConValue.ACTION_DOWNLOAD_PROGRESS.equals(actionString)) {
					int progress = intent.getExtras().getInt("progress");
					holder.movie_percent.setText(String.valueOf(progress) + "%");
					holder.download_progress.setProgress(progress);

				} else if (Constant.ConValue.ACTION_DOWNLOAD_SUCCESS.equals(actionString)) {
					Toast.makeText(DownloadStatesActivity.this, "下载成功", Toast.LENGTH_SHORT).show();
					// Clears isRun and leaves advancing the queue to SubHandler instead of doing
					// it inside the receiver.
					Constant.ConValue.isRun = false;
					subHandler.sendEmptyMessage(2);
				} else if (Constant.ConValue.ACTION_DOWNLOAD_FAIL.equals(actionString)) {
					// A failure restarts the service with currentThreadStaus's url.
					startDownloadService();
				} else if (Constant.ConValue.ACTION_DOWNLOAD_LIST_CHANGE.equals(actionString)) {
					downloadStatusAdapter.setList(Constant.ConValue.currentList);
				}
			}

		}

	}

	private class SubHandler extends Handler {

		public SubHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// a download finished: drop it and start the next queued one
			if (msg.what == 2) {
				// Example: [A, B, C] becomes [B, C] with B marked current, both values saved, then
				// B's url started. With a single entry left, the finished entry stays in the list.
				if (Constant.ConValue.currentList.size() > 1) {
					Constant.ConValue.currentList.get(1).setCurrent(true);
					Constant.ConValue.currentThreadStaus = Constant.ConValue.currentList.get(1);
					Constant.ConValue.currentList.remove(0);
					SharedPreferenceManager.saveDownloadStatus(DownloadStatesActivity.this, Constant.ConValue.currentList);
					SharedPreferenceManager.saveCurrentDownloadStatus(DownloadStatesActivity.this, Constant.ConValue.currentThreadStaus);
					startDownloadService();

				}
			}

		}

	}

	/**
	 * flag true sends "pause" and false sends "resume"; url tells the service which download to
	 * act on.
	 */
	private void pauseDownloadService(boolean flag,String url) {
		String s="pause";
		if(flag==false){
			s="resume";
		}else{
			s="pause";
		}
		Intent intent = new Intent(this, DownloadService.class);
		intent.putExtra("flag", s);
		intent.putExtra("url", url);
		this.startService(intent);
	}

	/**
	 * The stop command carries no url, and the captured row's progress bar is reset to 0 if a
	 * holder was seen.
	 */
	private void stopDownloadService() {
		Intent intent = new Intent(this, DownloadService.class);
		intent.putExtra("flag", "stop");
		this.startService(intent);

		if (holder != null)
			holder.download_progress.setProgress(0);

	}

	private void startDownloadService() {
		Intent intent = new Intent(this, DownloadService.class);
		intent.putExtra("flag", "start");
		intent.putExtra("url", Constant.ConValue.currentThreadStaus.getUrl());
		this.startService(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Back shows SkyDriverPlayActivity inside GroupActivity.group by starting it under the
			// id "skyDriverPlayActivity" and making its decor view the group's content.
			case R.id.back: {
				Intent intent = new Intent(DownloadStatesActivity.this, SkyDriverPlayActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Window window = GroupActivity.group.getLocalActivityManager().startActivity("skyDriverPlayActivity", intent);
				View view = window.getDecorView();
				GroupActivity.group.setContentView(view);
				break;
			}
			default:
				break;
		}
	}

}
