/*
 * Callbacks for one download's lifecycle: start with the count already fetched, progress, success
 * with the saved file, failure, pause, resume and cancel.
 */
package com.video.tool;

import java.io.File;

/**
 * 下载监听器
 *
 */
public interface DownloadListener {
    public void onStart(int alreadyDownloadedNum);
    public void onProgress(int progress);
    public void onSucess(File saveFile);
    public void onFail();
    public void onPause();
    public void onResume();
    public void onCancel();
}
