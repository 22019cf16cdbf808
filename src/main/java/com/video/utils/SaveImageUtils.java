/*
 * Downloads an image URL to a .jpg file in the external storage root and returns its path.
 * saveImage runs the HTTP GET on a new thread but then joins it, so the caller blocks until the
 * download ends. The path comes back through the static filpath, which stays "" on any failure.
 * readAsFile copies a stream into a file and closes both.
 */
package com.video.utils;

import android.os.Environment;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class SaveImageUtils {
	static String filpath = "";

	public static String saveImage(final String path, Handler handler) {
		// Reset first so a failed download returns "" rather than an earlier path.
		filpath = "";
		Thread thread = new Thread() {
			public void run() {
				try {
					URL url = new URL(path);// 创建一个url对象
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();// 通过url对象打开一个http连接
					conn.setConnectTimeout(6000);// 设置超时的时间为6000毫秒
					// Any response other than 200 throws, and the catch below only logs it,
					// leaving filpath empty.
					if (conn.getResponseCode() == 200) {// 若请求码为200，则说明连接成功
						InputStream inSream = conn.getInputStream();// 打开一个输入流
						String [] ts = path.split("/");
						// The file name is the last URL segment with .jpg appended, so pic.png
						// becomes pic.png.jpg.
						String fileName = ts[ts.length-1];
						filpath = readAsFile(inSream,new File(
								Environment.getExternalStorageDirectory() + "/" + fileName +".jpg"));
						conn.disconnect();

					} else {
						conn.disconnect();
						throw new RuntimeException("请求url失败");// 处理请求失败

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		};
		thread.start();
		try {
			// Joining makes the call synchronous; if interrupted, it returns whatever filpath
			// holds at that moment.
			thread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return filpath;

	}

	public static String readAsFile(InputStream inSream, File file)
			throws Exception {
		// 打开一个文件输出流
		FileOutputStream outStream = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[1024];
			int len = -1;
			while ((len = inSream.read(buffer)) != -1) {
				outStream.write(buffer, 0, len);
			}
		} finally {
			// Runs even when a read or write fails, so both streams are always closed.
			outStream.close();
			inSream.close();
		}
		String path = file.getPath();// 获取文件存储路径
		return path;
	}
}
