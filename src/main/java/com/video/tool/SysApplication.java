package com.video.tool;

import android.app.Application;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.video.activity.VideoPlayerActivity;

public class SysApplication extends Application {
	private static SysApplication instance;

	public static SysApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		VideoPlayerActivity.initImageLoader(this);
	}

	/**
	 * Shows the image at uri in imageView; defaultResId, when not 0, stands in while it loads or
	 * if it fails.
	 */
	public void loadImage(String uri, ImageView imageView, int defaultResId) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(defaultResId).showImageOnFail(defaultResId)
				.cacheInMemory(true).cacheOnDisk(true).build();
		ImageLoader.getInstance().displayImage(uri, imageView, options);
	}
}
