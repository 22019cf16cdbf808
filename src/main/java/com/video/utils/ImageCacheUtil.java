/*
 * A lazy singleton that maps an image URL to a local file Uri, downloading through HttpUtils on a
 * cache miss. getImgUri names the cached file after the URL's last path segment and returns its
 * Uri if that file exists. Otherwise it streams the download into the file and returns the new
 * Uri, or Uri.EMPTY when no stream comes back or an I/O exception is caught. AsyncImageTask runs
 * getImgUri off the UI thread and sets the result on an ImageView only when it is neither null nor
 * Uri.EMPTY.
 */
package com.video.utils;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 目前只适用于sdcard中图片缓存的读取
 *
 */
public class ImageCacheUtil{
	
	private static final String TAG = "ImageCacheUtil";
	private HttpUtils hu;
	private static ImageCacheUtil imageCacheUtil;
	private ImageCacheUtil() {
		Log.d(TAG, "create ImageCacheUtil instanceing..");
		hu = new HttpUtils();
		Log.d(TAG, "createing ImageCacheUtil instance,HttpUtils instance created");
	}
	
	public static ImageCacheUtil getInstance(){
		if(imageCacheUtil == null) {
			imageCacheUtil = new ImageCacheUtil();
		}
		return imageCacheUtil;
	}
	
	/**
	 * 获取图片的本地Uri路径。
	 * 1、首先查看指定的cache目录下是否已经存在该文件；
	 * 	1.1 如果存在，则直接返回该文件的Uri
	 * 	1.2 不存在，则下载图片
	 * 2、下载认为成功则保存进指定的cache文件夹所存同名文件。
	 * 	2.1、否则返回空地址Uri.EMPTY
	 * 3、返回新保存的Uri
	 * @param path
	 * @param cache
	 * @return Uri
	 */
	public Uri getImgUri(String path, File cache){
		Uri uri=null;
		Log.d(TAG,path);
		// The cache key is the text after the last slash, so a path ending in /a/b.png maps to
		// b.png, and URLs with the same last segment share one file. split drops a trailing empty
		// piece, so a path ending in /y/ maps to y.
		String [] ts = path.split("/");
		String fileName = ts[ts.length-1];
		Log.d(TAG,"----sdcard file name:"+fileName);
		File imgF = new File(cache,fileName);
		if(imgF.exists()){
			Log.d(TAG,"alreay exists " + fileName + " file, return Uri now!!");
			uri = Uri.fromFile(imgF);
		}else{
			//开始下载图片
			Log.d(TAG,"downloading image begin.");
			try {
				InputStream picIs = hu.getImageViewInputStream(path);
				if(picIs != null) {
					FileOutputStream fos = new FileOutputStream(imgF);
					// Copies in 50 KB chunks until read returns -1.
					byte [] buffer = new byte[1024*50];
					int len = 0;
					while((len=picIs.read(buffer)) != -1) {
						fos.write(buffer,0,len);
					}
					picIs.close();
					fos.close();
					uri = Uri.fromFile(imgF);
					Log.d(TAG,"downloaded image. successful.");
					return uri;
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				// Deleting the partly written file keeps a later call from treating it as a cached
				// hit.
				imgF.delete();
			}
			// Reached when no stream was returned or when either caught exception occurred.
			uri = Uri.EMPTY;
		}
		return uri;
	}
	
	/**
	 * 异步加载图片的内部类
	 * 
	 */
    public final class AsyncImageTask extends AsyncTask<String, Integer, Uri>{  
        private ImageView picView;  
        private File cache;
        private ImageCacheUtil imageCacheUtil;
        public AsyncImageTask(ImageCacheUtil imageCacheUtil,ImageView picView,File cache) {  
        	this.imageCacheUtil = imageCacheUtil;
            this.picView = picView;  
            this.cache = cache;
        }  
        @Override  
        protected Uri doInBackground(String... params) {  
        	Log.d(TAG, "下载图片子线程\ufffd?。\ufffd?" + params[0]);
            // Runs on the background thread; params[0] is the image URL.
            return imageCacheUtil.getImgUri(params[0],cache);  
        }
        @Override
        protected void onPostExecute(Uri result) {
            super.onPostExecute(result);  
            Log.d(TAG, "result == Uri.EMPTY::" + (result == Uri.EMPTY));
            // Uri.EMPTY is compared by reference, which matches the constant that getImgUri
            // returns.
            if(picView != null && result != null && result != Uri.EMPTY) {
            	picView.setImageURI(result);
            }
        }   
    }    
}
