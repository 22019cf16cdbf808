/*
 * Plays a channel link in landscape inside a WebView with plugins enabled, covering it with a
 * progress dialog until the page reports full progress. The link arrives as the "tvLink" extra set
 * by TVPlayActivity. onStart creates the dialog once, and cancelling it, pressing back, leaving
 * the app or destroying the activity all destroy the WebView and finish.
 */
package com.video.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.fensanex.feifanyy.R;

public class TVTestActivity extends Activity {
	private WebView mWebView;
	private ProgressDialog mProgressDialog;
	private String tvLink;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		tvLink = getIntent().getStringExtra("tvLink");
	
		this.setContentView(R.layout.flash);
		mWebView = (WebView) findViewById(R.id.flashwebview);
		// Plugins are switched on so that Flash content on the page can run.
		mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		mWebView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);

				System.out.println("newProgress:" + String.valueOf(newProgress)); // 控制台显示当前的加载进度
				// At 100% the dialog is dismissed 500 ms later, and only if it is still showing.
				if (newProgress == 100) {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							if (mProgressDialog.isShowing()) {
								mProgressDialog.dismiss();
							}
						}
					}, 500);
				}
			}

			@Override
			public void onShowCustomView(View view, CustomViewCallback callback) {
				super.onShowCustomView(view, callback);
			}
		});
		mWebView.loadUrl(tvLink);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The guard stops a return from the background from stacking a second dialog.
		if (mProgressDialog != null)
			return;
		// show waiting screen
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage("正在加载中，请稍后...");
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setCancelable(true);
		mProgressDialog
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// Cancelling the dialog while the page loads closes the player entirely
						// instead of leaving a half-loaded page.
						mWebView.destroy();
						finish();
						System.gc();
					}
				});
		mProgressDialog.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mWebView.destroy();
		finish();
		System.gc();
	}

	@Override
	public void onBackPressed() {
		// The WebView is torn down before finishing, so playback stops at once when the user goes
		// back.
		mWebView.destroy();
		finish();
		System.gc();
		super.onBackPressed();
	}

	@Override
	protected void onUserLeaveHint() {
		mWebView.destroy();
		finish();
		System.gc();
		super.onUserLeaveHint();
	}

}
