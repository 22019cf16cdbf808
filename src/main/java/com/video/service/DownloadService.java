/*
 * Runs one download at a time on a Downloader thread and reports on it. onStartCommand stops any
 * running thread and then starts a new one, pauses, or stops for good. The thread's progress and
 * outcome come back through the DownloadListener methods. These update flag,
 * Constant.ConValue.isRun and the shared ThreadStaus, save the list and the current entry through
 * SharedPreferenceManager, and send a broadcast. The byte offset lives in FileService, so a pause
 * only ends the thread and a later start picks up where it saved.
 */
package com.video.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.video.db.FileService;
import com.video.model.DownloadFile;
import com.video.model.ThreadStaus;
import com.video.tool.Constant;
import com.video.tool.DownloadListener;
import com.video.utils.AppInfo;
import com.video.utils.SharedPreferenceManager;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads Constant.ConValue.currentThreadStaus into the download folder. The intent's "flag"
 * is start, pause, resume or stop; a paused download resumes from the offset FileService keeps,
 * a stopped one leaves none.
 */
public class DownloadService extends Service implements DownloadListener {
	/**
	 * Set in onCreate and cleared in onDestroy, so getInstance gives null while the service isn't
	 * running.
	 */
	private static DownloadService instance;
	/** 0 idle, 1 downloading, 2 paused */
	private int flag = 0;
	private FileService fileService;
	private ThreadStaus staus;
	private Downloader downloader;

	public static DownloadService getInstance() {
		return instance;
	}

	public int getFlag() {
		return flag;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		fileService = new FileService(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = intent == null ? null : intent.getStringExtra("flag");
		if ("start".equals(action) || "resume".equals(action)) {
			// The old thread is ended and joined first, so two threads never write the same file.
			// join waits until its current read returns.
			stopDownloader();
			staus = Constant.ConValue.currentThreadStaus;
			// The entry with the same id in currentList replaces the given one, so progress lands
			// on the object the lists hold.
			for (ThreadStaus item : Constant.ConValue.currentList) {
				if (item.getId() == staus.getId())
					staus = item;
			}
			Constant.ConValue.currentThreadStaus = staus;
			if ("resume".equals(action))
				onResume();
			downloader = new Downloader(staus);
			downloader.start();
		} else if ("pause".equals(action)) {
			stopDownloader();
			onPause();
		} else if ("stop".equals(action)) {
			stopDownloader();
			if (staus != null)
				fileService.delete(staus.getUrl());
			onCancel();
			stopSelf();
		}
		// START_NOT_STICKY keeps the system from recreating the service after it is killed.
		return START_NOT_STICKY;
	}

	private void stopDownloader() {
		if (downloader != null) {
			downloader.stopped = true;
			try {
				downloader.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			downloader = null;
		}
	}

	@Override
	public void onDestroy() {
		stopDownloader();
		instance = null;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void saveStatus() {
		SharedPreferenceManager.saveDownloadStatus(this, Constant.ConValue.currentList);
		SharedPreferenceManager.saveCurrentDownloadStatus(this, staus);
	}

	@Override
	public void onStart(int alreadyDownloadedNum) {
		flag = 1;
		Constant.ConValue.isRun = true;
		staus.setAlive(true);
		saveStatus();
		sendBroadcast(new Intent(Constant.ConValue.ACTION_DOWNLOAD_START));
	}

	@Override
	public void onProgress(int progress) {
		staus.setProgress(progress);
		sendBroadcast(new Intent(Constant.ConValue.ACTION_DOWNLOAD_PROGRESS).putExtra("progress", progress));
	}

	@Override
	public void onSucess(File saveFile) {
		flag = 0;
		Constant.ConValue.isRun = false;
		staus.setAlive(false);
		staus.setProgress(100);
		DownloadFile downloadFile = new DownloadFile();
		downloadFile.setName(saveFile.getName());
		downloadFile.setPath(saveFile.getAbsolutePath());
		downloadFile.setFileSize(saveFile.length());
		Constant.ConValue.currentDownloadFiles.add(downloadFile);
		SharedPreferenceManager.saveDownloadFiles(this, Constant.ConValue.currentDownloadFiles);
		saveStatus();
		sendBroadcast(new Intent(Constant.ConValue.ACTION_DOWNLOAD_SUCCESS).putExtra("file", saveFile));
	}

	@Override
	public void onFail() {
		flag = 0;
		Constant.ConValue.isRun = false;
		staus.setAlive(false);
		saveStatus();
		sendBroadcast(new Intent(Constant.ConValue.ACTION_DOWNLOAD_FAIL));
	}

	@Override
	public void onPause() {
		flag = 2;
		Constant.ConValue.isRun = false;
		if (staus != null) {
			staus.setAlive(false);
			saveStatus();
		}
	}

	@Override
	public void onResume() {
		staus.setAlive(true);
	}

	@Override
	public void onCancel() {
		flag = 0;
		Constant.ConValue.isRun = false;
	}

	/**
	 * Fetches the rest of the file from the saved offset, writing the offset back as it goes.
	 */
	private class Downloader extends Thread {
		private final ThreadStaus task;
		volatile boolean stopped = false;

		Downloader(ThreadStaus task) {
			this.task = task;
		}

		@Override
		public void run() {
			String url = task.getUrl();
			try {
				AppInfo.LocalInfo.DOWNLOAD_FILE_DIR.mkdirs();
				File file = new File(AppInfo.LocalInfo.DOWNLOAD_FILE_DIR, task.getName());
				long done = fileService.getData(url);
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(10000);
				// With a saved offset, the request asks only for the remaining bytes: an offset of
				// 1000000 sends Range bytes=1000000-.
				if (done > 0)
					conn.setRequestProperty("Range", "bytes=" + done + "-");
				int code = conn.getResponseCode();
				// A 200 means the whole file is coming, so writing restarts at 0. A 206 continues
				// at done, and any other code fails.
				if (code == HttpURLConnection.HTTP_OK) {
					done = 0;
				} else if (code != HttpURLConnection.HTTP_PARTIAL) {
					onFail();
					return;
				}
				// An offset of 1,000,000 plus a 3,000,000-byte remainder gives a total of
				// 4,000,000. After 1,000,000 more bytes the percent is 50.
				long total = done + conn.getContentLength();
				onStart((int) done);
				InputStream in = conn.getInputStream();
				RandomAccessFile out = new RandomAccessFile(file, "rw");
				out.seek(done);
				byte[] buffer = new byte[8192];
				int len, percent = -1;
				while (!stopped && (len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
					done += len;
					int now = (int) (done * 100 / total);
					// The offset is saved only when the whole percent changes, about a hundred
					// writes per file. After a failure, the bytes past the last save are fetched
					// again and overwrite in place.
					if (now != percent) {
						percent = now;
						fileService.save(url, done);
						onProgress(percent);
					}
				}
				// This save also runs after a pause stops the loop, which is what lets the next
				// start resume.
				fileService.save(url, done);
				out.close();
				in.close();
				conn.disconnect();
				// A stopped thread reports nothing. A completed one drops its offset before
				// calling onSucess.
				if (!stopped) {
					fileService.delete(url);
					onSucess(file);
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (!stopped)
					onFail();
			}
		}
	}
}
