/*
 * Acts as a splash screen: after a short delay it restores saved download state into
 * Constant.ConValue, starts WifiListenerService if that setting is on and reads the first-run
 * flags. It then checks for an app update over HTTP. Two AsyncTasks are chained: the update
 * check's status decides whether to fetch the apk link, and that link decides between the upgrade
 * dialog and MainV3Activity. An empty check response, a status other than "1", a JSON error or an
 * empty link each end in toMain.
 */
package com.video.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.fensanex.feifanyy.R;
import com.video.service.WifiListenerService;
import com.video.tool.Constant;
import com.video.tool.DownLoadManager;
import com.video.utils.HttpManager;
import com.video.utils.SharedPreferenceManager;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadActivity extends Activity {

	/**
	 * Delay in milliseconds before initData runs.
	 */
	private final int SPLASH_DISPLAY_LENGHT = 100;
	private String downloadUrl;
	private static final String TAG = "LoadActivity";
	private String checkResult;
	private HttpManager httpManager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);

		// The Handler is created on the UI thread, so initData runs there after the delay.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				initData();
			}
		}, SPLASH_DISPLAY_LENGHT);

	}

	private void initData() {

		httpManager = HttpManager.getInstance();

		boolean wifilistenerState = SharedPreferenceManager.getWifiListenerState(LoadActivity.this);

		if (wifilistenerState) {
			Intent intent = new Intent(LoadActivity.this, WifiListenerService.class);
			startService(intent);
		}

		Constant.ConValue.currentList = SharedPreferenceManager.loadDownloadStatus(LoadActivity.this);
		Constant.ConValue.currentDownloadFiles = SharedPreferenceManager.loadDownloadFiless(LoadActivity.this);
		Constant.ConValue.currentThreadStaus = SharedPreferenceManager.loadCurrentDownloadStatus(LoadActivity.this);

		// The queue entry whose id matches the saved current entry is flagged current and set not
		// alive; other entries keep their saved alive state.
		for (int i = 0; i < Constant.ConValue.currentList.size(); i++) {
			if (Constant.ConValue.currentList.get(i).getId() == Constant.ConValue.currentThreadStaus.getId()) {

				Constant.ConValue.currentList.get(i).setAlive(false);
				Constant.ConValue.currentList.get(i).setCurrent(true);
			}
		}
		SharedPreferences share = getSharedPreferences("share", MODE_PRIVATE);
		// Missing keys default to true for isFirstRun and false for isFormat and isClearAd.
		Constant.ConValue.isFirstRun = share.getBoolean("isFirstRun", true);
		Constant.ConValue.isFormat = share.getBoolean("isFormat", false);
		Constant.ConValue.isClearAd = share.getBoolean("isClearAd", false);

		SharedPreferences.Editor editor = share.edit();
		// ConValue.isFirstRun stays true for this whole session; only the stored value is flipped,
		// so the next launch reads false.
		if (Constant.ConValue.isFirstRun) {

			Log.d("debug", "第一次运行?");
			editor.putBoolean("isFirstRun", false);
			editor.commit();

		} else {

			Log.d("debug", "不是第一次运行?");

		}

		checkUpdateState();
	}


	private void checkUpdateState() {
		new CheckUpdateStateTask().execute((Void)null);
	}

	/**
	 * Confirm starts the apk download through DownLoadManager and does not go on to
	 * MainV3Activity; cancel goes straight to MainV3Activity.
	 */
	protected void showUpdataDialog() {
		AlertDialog.Builder builer = new AlertDialog.Builder(this);
		builer.setTitle("版本升级");
		builer.setMessage("原先版本已过期，是否更新?");
		builer.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Log.i(TAG, "下载apk,更新");
				DownLoadManager.downLoadApk(LoadActivity.this, downloadUrl);
			}
		});

		builer.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				toMain();//不更新，直接跳转到主界面
			}
		});
		AlertDialog dialog = builer.create();
		dialog.show();
	}


	private void getDownloadUrl() {
		new GetUrlTask().execute((Void)null);
	}

	private class CheckUpdateStateTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			// Runs on a background thread; the string is parsed in onPostExecute on the UI thread.
			String result = httpManager.isUpdate();
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				checkResult = result;
				if(!checkResult.equals("")) {
					JSONObject jsonObject=new JSONObject(checkResult);
					// Compared as a string: {"status":"1"} leads to fetching the link, while
					// {"status":"0"} goes to MainV3Activity.
					if(jsonObject.getString("status").equals("1")){
						// 需要更新，获取apk下载地址
						getDownloadUrl();
					} else {
						// 不需要更新
						toMain();
					}
				} else {
					// 获取升级接口数据失败
					toMain();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				toMain();
			}
		}
	}

	/**
	 * Finishing removes the splash from the back stack, so Back from MainV3Activity does not
	 * return here.
	 */
	private void toMain() {
		Intent intent = new Intent(this, MainV3Activity.class);
		startActivity(intent);
		finish();
	}

	private class GetUrlTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			String result = httpManager.getDownloadUrl();
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				JSONObject jsonObject=new JSONObject(result);
				// A missing "Link" key throws JSONException, which is caught below and leads to
				// MainV3Activity.
				downloadUrl=jsonObject.getString("Link");
				if(!downloadUrl.equals("")) {
					showUpdataDialog();
				} else {
					toMain();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				toMain();
			}
		}
	}

}
