/*
 * Shows a non-cancelable horizontal progress dialog and fetches the url on an AsyncTask. The data
 * goes into a file in the storage root, named after the url's last path segment. The dialog is
 * then dismissed, and the code either toasts a failure or opens the package installer on the file.
 */
package com.video.tool;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an apk with a progress dialog, then asks the system to install it.
 */
public class DownLoadManager {

	public static void downLoadApk(final Context context, String url) {
		final ProgressDialog pd = new ProgressDialog(context);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage("正在下载更新");
		pd.setCancelable(false);
		pd.show();
		new AsyncTask<String, Integer, File>() {
			@Override
			protected File doInBackground(String... params) {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(params[0]).openConnection();
					conn.setConnectTimeout(10000);
					// Any status other than 200, or any exception, yields null and the failure
					// toast.
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
						return null;
					int total = conn.getContentLength();
					String[] names = params[0].split("/");
					File file = new File(Environment.getExternalStorageDirectory(), names[names.length - 1]);
					InputStream in = conn.getInputStream();
					FileOutputStream out = new FileOutputStream(file);
					byte[] buffer = new byte[8192];
					int len, done = 0;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
						done += len;
						publishProgress(done, total);
					}
					out.close();
					in.close();
					return file;
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}

			@Override
			protected void onProgressUpdate(Integer... values) {
				// With a known length the bar scales to it, so 500,000 of 2,000,000 fills a
				// quarter. With a length of -1 the max follows done, so the bar stays full.
				pd.setMax(values[1] > 0 ? values[1] : values[0]);
				pd.setProgress(values[0]);
			}

			@Override
			protected void onPostExecute(File file) {
				pd.dismiss();
				if (file == null) {
					Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
					return;
				}
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
				// NEW_TASK lets the install screen start even when context isn't an activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		}.execute(url);
	}
}
