package com.video.model;

import android.graphics.Bitmap;

/**
 * A thumbnail of a local video.
 */
public class LoadedImage {
	private Bitmap bitmap;

	public LoadedImage(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}
}
