/*
 * Finds video files anywhere under external storage and shows each one as soon as it is found.
 * onCreate binds the adapter to the videos list and starts ScanVideoTask. The task walks the
 * folders on a background thread, reads each match's duration and a frame, and publishes the video
 * with its thumbnail. onProgressUpdate runs on the UI thread, appends both and refreshes the list.
 */
package com.video.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ListView;

import com.fensanex.feifanyy.R;
import com.video.adapter.LocalVideoListViewAdapter;
import com.video.model.LoadedImage;
import com.video.model.Video;
import com.video.tool.ExitApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The local tab: lists the video files found on storage, a row each as its thumbnail arrives.
 */
public class LocalVideoActivity extends Activity {
	private static final String[] VIDEO_TYPES = { "mp4", "3gp", "avi", "rmvb", "rm", "mkv", "flv",
			"wmv", "mov", "mpg", "mpeg", "ts", "m4v", "webm" };
	private List<Video> videos = new ArrayList<Video>();
	private LocalVideoListViewAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.local_video);
		ExitApplication.getInstance().addActivity(this);
		adapter = new LocalVideoListViewAdapter(this, videos);
		((ListView) findViewById(R.id.jievideolistfile)).setAdapter(adapter);
		new ScanVideoTask().execute(Environment.getExternalStorageDirectory());
	}

	/**
	 * Matches the text after the last dot, ignoring case, and also needs a dot after the first
	 * character. So Clip.MP4 and a.b.mkv pass, while .mp4 and names with no dot fail.
	 */
	private static boolean isVideo(String name) {
		String type = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
		for (String videoType : VIDEO_TYPES) {
			if (name.indexOf('.') > 0 && videoType.equals(type))
				return true;
		}
		return false;
	}

	private class ScanVideoTask extends AsyncTask<File, Object, Void> {
		/**
		 * Decoded once, when the task is built, and shared by every video whose frame can't be
		 * read.
		 */
		private Bitmap defaultThumbnail = BitmapFactory.decodeResource(getResources(),
				R.drawable.videoicon);

		@Override
		protected Void doInBackground(File... params) {
			scan(params[0]);
			return null;
		}

		private void scan(File folder) {
			File[] files = folder.listFiles();
			if (files == null)
				return;
			for (File file : files) {
				if (file.isDirectory()) {
					scan(file);
				} else if (isVideo(file.getName())) {
					Video video = new Video();
					video.setPath(file.getAbsolutePath());
					video.setTitle(file.getName().substring(0, file.getName().lastIndexOf('.')));
					Bitmap thumbnail = null;
					MediaMetadataRetriever retriever = new MediaMetadataRetriever();
					// A null frame or any exception here, including a duration that won't parse,
					// keeps whatever was set so far and falls back to the default icon.
					try {
						retriever.setDataSource(file.getAbsolutePath());
						String duration = retriever
								.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
						if (duration != null)
							video.setDuration(Long.parseLong(duration));
						thumbnail = retriever.getFrameAtTime();
						retriever.release();
					} catch (Exception e) {
						e.printStackTrace();
					}
					publishProgress(video, new LoadedImage(thumbnail == null ? defaultThumbnail : thumbnail));
				}
			}
		}

		@Override
		protected void onProgressUpdate(Object... values) {
			// Only this UI-thread callback touches videos and the adapter. Each update adds one
			// video and one image, so the two grow in step.
			videos.add((Video) values[0]);
			adapter.addPhoto((LoadedImage) values[1]);
			adapter.notifyDataSetChanged();
		}
	}
}
