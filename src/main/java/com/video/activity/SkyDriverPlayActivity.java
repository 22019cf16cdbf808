/*
 * Shows a panel of five buttons that each open a web storage site in an embedded WebView, and
 * turns the WebView's download requests into either online playback or a download. initView looks
 * up the views and sends every click to onClick, while initWebView configures the WebView and
 * installs a download listener. That listener saves the URL and shows a dialog with two choices.
 * Choosing download runs CheckUpdateStateTask, which probes the URL over HTTP for its size and
 * file name, then either queues a ThreadStaus record in Constant.ConValue.currentList or fills
 * currentThreadStaus and starts DownloadService. Switching to other screens goes through
 * GroupActivity.group's LocalActivityManager.
 */
package com.video.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lornelio.videozs.SDLActivity;
import com.fensanex.feifanyy.R;
import com.video.model.ThreadStaus;
import com.video.model.VideoSource;
import com.video.service.DownloadService;
import com.video.tool.Constant;
import com.video.tool.MyWebViewClient;
import com.video.utils.SharedPreferenceManager;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SkyDriverPlayActivity extends Activity implements View.OnClickListener{
	private Button skyBaidu, skyHuaWei, sky360, skyWangYi, sky115;
	private LinearLayout skyLinearLayout;
	private TextView backRelativeLayout;

	private ProgressBar mprogressBar;

	private TextView show_downlist, show_downedlist;
	private ImageButton menu_imagebtn_back, menu_imagebtn_forward,
	menu_imagebtn_refresh, menu_imagebtn_home;

	private WebView webView;
	private RelativeLayout webViewLinear;

	/**
	 * flag_loading is true while a page loads and blocks refresh. flag_isWebView turns true on the
	 * first progress callback and is never cleared.
	 */
	protected boolean flag_loading;
	protected boolean flag_isWebView;
	protected boolean flag_add_bookmark;

	/**
	 * Holds the last URL the WebView asked to download. The dialog, the probe task and
	 * onPostExecute all read it, and onClick declares a local variable of the same name that hides
	 * it.
	 */
	private String url = "";
	/**
	 * filename and fileSize are written by doInBackground on the worker thread and read by
	 * onPostExecute on the main thread.
	 */
	private String filename;
	protected int fileSize;
	/**
	 * Kept as a field so the dialog's click handlers can dismiss it; each download request
	 * replaces it.
	 */
	protected AlertDialog updateMainDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is inflated with the parent activity as its context, not this activity.
		View viewToLoad = LayoutInflater.from(this.getParent()).inflate(R.layout.play_skydrive, null);
		setContentView(viewToLoad);
		initData();
		initView();
	}

	private void initData() {
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	private void initView() {
		skyLinearLayout = (LinearLayout) findViewById(R.id.main_linear);
		backRelativeLayout = (TextView) findViewById(R.id.back);
		skyBaidu = (Button) findViewById(R.id.sky_baidu);
		skyHuaWei = (Button)findViewById(R.id.sky_huawei);
		sky360 = (Button)findViewById(R.id.sky_360);
		skyWangYi = (Button)findViewById(R.id.sky_wangyi);
		sky115 = (Button)findViewById(R.id.sky_115);

		// mprogressBar is looked up before initWebLinear runs, because initWebView passes it to
		// MyWebViewClient.
		mprogressBar = (ProgressBar) findViewById(R.id.mProgress);
		show_downlist = (TextView) findViewById(R.id.show_download_list);
		show_downedlist = (TextView) findViewById(R.id.show_downloaded_list);

		initWebLinear();

		backRelativeLayout.setOnClickListener(this);

		show_downlist.setOnClickListener(this);
		show_downedlist.setOnClickListener(this);
		skyBaidu.setOnClickListener(this);
		skyHuaWei.setOnClickListener(this);
		sky360.setOnClickListener(this);
		skyWangYi.setOnClickListener(this);
		sky115.setOnClickListener(this);
	}

	private void initWebLinear() {

		webViewLinear = (RelativeLayout) findViewById(R.id.web_view_linear);
		initWebView();
		// The chrome client set in initWebView uses menu_imagebtn_refresh, which is only found
		// here; its progress callbacks arrive on the main thread after onCreate returns.
		initControlView();
	}
	private void initWebView() {

		webView = (WebView) findViewById(R.id.web);
		webView.getSettings().setJavaScriptEnabled(true);//可用JS
		webView.getSettings().setBuiltInZoomControls(true);//设置内置的缩放控件。
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setPluginState(WebSettings.PluginState.ON); //设置是否支持Flash插件
		webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setAppCacheEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);

		webView.loadData("","text/html",null);
		webView.loadUrl("javascript:alert(injectedObject.toString())");
		webView.setWebViewClient(new MyWebViewClient(mprogressBar));
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Each progress update shows the cancel icon and marks a load in progress, and
				// reaching 100 restores the refresh icon and clears flag_loading. For example,
				// updates of 10, 60 and 100 end with flag_loading false and the refresh icon
				// showing.
				menu_imagebtn_refresh.setImageDrawable(getResources().getDrawable(
						R.drawable.cancel));
				flag_loading = true;
				flag_isWebView = true;
				if (newProgress >= 100) {
					menu_imagebtn_refresh.setImageDrawable(getResources().getDrawable(
							R.drawable.refresh));
					flag_loading = false;
					flag_add_bookmark = true;
				}
				mprogressBar.setProgress(newProgress);
				super.onProgressChanged(view, newProgress);
			}
		});

		/**
		 * WebView 触发下载时，弹出下载或在线播放的选择框
		 */
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(final String url, String userAgent,
					String contentDisposition, String mimetype, long contentLength) {
				// The URL goes into the outer field, not just the parameter, so the probe task and
				// the playback handler can read it later. A second request overwrites it.
				SkyDriverPlayActivity.this.url = url;
				// Built with the parent activity as context, the same as the inflation in
				// onCreate.
				final AlertDialog.Builder builder = new AlertDialog.Builder(SkyDriverPlayActivity.this.getParent());
				builder.setTitle("选择操作");
				View view = getLayoutInflater().inflate(R.layout.download_dialog,
						null, true);
				final RelativeLayout downloadRel = (RelativeLayout) view
						.findViewById(R.id.down_video);
				final RelativeLayout onlinePlayRel = (RelativeLayout) view
						.findViewById(R.id.online_play);
				downloadRel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startDownloadService();
						updateMainDialog.dismiss();
					}
				});
				onlinePlayRel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						// Constant.ConValue.isFormat picks SDLActivity over VideoPlayerActivity.
						// Either one gets a VideoSource with an empty name, the stored URL and the
						// net flag set, under the key "videoSource".
						if (Constant.ConValue.isFormat) {
							intent.setClass(SkyDriverPlayActivity.this, SDLActivity.class);
						} else {
							intent.setClass(SkyDriverPlayActivity.this, VideoPlayerActivity.class);
						}
						Bundle bundle = new Bundle();
						VideoSource video = new VideoSource();
						video.setName("");
						video.setUrl(SkyDriverPlayActivity.this.url);
						video.setNet(true);
						bundle.putSerializable("videoSource", video);
						intent.putExtras(bundle);
						startActivity(intent);
						updateMainDialog.dismiss();
					}
				});

				builder.setView(view);
				updateMainDialog = builder.create();
				updateMainDialog.show();
			}
		});
	}

	private void initControlView() {
		menu_imagebtn_back = (ImageButton) findViewById(R.id.menu_imagebtn_back);
		menu_imagebtn_forward = (ImageButton) findViewById(R.id.menu_imagebtn_forward);
		menu_imagebtn_refresh = (ImageButton) findViewById(R.id.menu_imagebtn_refresh);
		menu_imagebtn_home = (ImageButton) findViewById(R.id.menu_imagebtn_home);
		menu_imagebtn_back.setOnClickListener(this);
		menu_imagebtn_forward.setOnClickListener(this);
		menu_imagebtn_refresh.setOnClickListener(this);
		menu_imagebtn_home.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();;
	}
	private void startDownloadService() {
		CheckUpdateStateTask checkUpdateTask = new CheckUpdateStateTask();
		// The probe opens a network connection, so it runs in the background; its result is
		// handled in onPostExecute on the main thread.
		checkUpdateTask.execute(new Void[] {null});
	}
	private class CheckUpdateStateTask extends AsyncTask<Void, Void, String>{

		@Override
		protected String doInBackground(Void... params) {
			// The result is "success" only for HTTP 200; any other code or any exception gives
			// "fail".
			String flag = "";
			// Cleared so a name left from an earlier probe is not reused.
			filename = null;
			try {
				System.out.println(url);
				URL u = new URL(url);
				HttpURLConnection conn = (HttpURLConnection) u.openConnection();
				if(conn.getResponseCode() == 200){
					// getContentLength gives -1 when the server sends no length, and that value is
					// stored as is.
					fileSize = conn.getContentLength();
					// Headers are read by index until getHeaderField returns null; index 0 is the
					// status line, which has a null key.
					for(int i = 0; ; i++){
						String mine = conn.getHeaderField(i);
						if(mine == null){
							break;
						}
						// 状态行的键为 null
						String key = conn.getHeaderFieldKey(i);
						if(key != null && "content-disposition".equals(key.toLowerCase())){
							// Captures the text after filename= up to the next semicolon, and the
							// greedy .* makes the last occurrence win. For example, attachment;
							// filename="a/b.mp4" captures "a/b.mp4"; the quotes are then stripped,
							// and cutting after the last slash or backslash leaves b.mp4.
							Matcher m = Pattern.compile(".*filename=([^;]*)", Pattern.CASE_INSENSITIVE).matcher(mine);
							if(m.find()){
								filename = m.group(1);
							}
							if(filename != null){
								filename = filename.replaceAll("\"", "");
								filename = filename.substring(Math.max(filename.lastIndexOf('/'), filename.lastIndexOf('\\')) + 1);
								// A bare . or .. is emptied so it cannot name a directory, and the
								// empty name then falls back to a random one below.
								if(filename.equals(".") || filename.equals("..")){
									filename = "";
								}
							}
						}
					}
					if(filename == null || filename.equals("")){
						// A random UUID with a .tmp suffix is used when no usable name came back.
						filename = UUID.randomUUID() + ".tmp";
					}
					flag = "success";
				}else{
					flag = "fail";
				}
				conn.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
				flag = "fail";
			}
			return flag;
		}
		
		@Override
		protected void onPostExecute(String result) {
			if(result.equals("fail")){
				Toast.makeText(SkyDriverPlayActivity.this, "网络访问错误", Toast.LENGTH_SHORT).show();
			}else{
				// When isRun is set, the request is only queued. A record with alive and current
				// both false is appended if fewer than 8 entries are listed, and
				// ACTION_DOWNLOAD_LIST_CHANGE is broadcast. At 8 or more, nothing is added and a
				// toast says the queue is full.
				if(Constant.ConValue.isRun){
					if(Constant.ConValue.currentList.size() < 8){
						ThreadStaus threadStaus = new ThreadStaus();
						// The millisecond clock is cast to int, which truncates it, so two
						// requests made in the same millisecond get the same id.
						threadStaus.setId((int)System.currentTimeMillis());
						threadStaus.setUrl(url);
						threadStaus.setName(filename);
						threadStaus.setFileSize(fileSize);
						threadStaus.setAlive(false);
						threadStaus.setCurrent(false);
						threadStaus.setProgress(0);
						Constant.ConValue.currentList.add(threadStaus);
						Intent intent = new Intent();
						intent.setAction(Constant.ConValue.ACTION_DOWNLOAD_LIST_CHANGE);
						sendBroadcast(intent);
						Toast.makeText(SkyDriverPlayActivity.this, "已经在下载", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(SkyDriverPlayActivity.this, "排队数已达最大,请稍后再试", Toast.LENGTH_SHORT).show();
					}
				}else{
					// If a DownloadService instance exists with a nonzero flag, only a toast is
					// shown. Otherwise the shared current record is filled and added to the list,
					// the list and the record are saved to shared preferences, and the service is
					// started with flag "start" and the URL.
					if(DownloadService.getInstance() != null && DownloadService.getInstance().getFlag() != 0){
						Toast.makeText(SkyDriverPlayActivity.this, "已经在下载", Toast.LENGTH_SHORT).show();
					}else{
						Constant.ConValue.currentThreadStaus.setUrl(url);
						Constant.ConValue.currentThreadStaus.setId((int)System.currentTimeMillis());
						Constant.ConValue.currentThreadStaus.setName(filename);
						Constant.ConValue.currentThreadStaus.setFileSize(fileSize);
						Constant.ConValue.currentThreadStaus.setAlive(true);
						Constant.ConValue.currentThreadStaus.setCurrent(true);
						Constant.ConValue.currentThreadStaus.setProgress(0);
						// The same object is added to the list, so later changes to
						// currentThreadStaus also show in this list entry.
						Constant.ConValue.currentList.add(Constant.ConValue.currentThreadStaus);
						Intent intent = new Intent();
						intent.setAction(Constant.ConValue.ACTION_DOWNLOAD_LIST_CHANGE);
						sendBroadcast(intent);
						SharedPreferenceManager.saveDownloadStatus(SkyDriverPlayActivity.this, Constant.ConValue.currentList);
						SharedPreferenceManager.saveCurrentDownloadStatus(SkyDriverPlayActivity.this, Constant.ConValue.currentThreadStaus);
						Intent it = new Intent(SkyDriverPlayActivity.this, DownloadService.class);
						it.putExtra("flag", "start");
						it.putExtra("url", url);
						startService(it);
					}
				}
				
			}
		}
		
	}
	private void goMainView() {
		// Hides only the WebView and shows the button panel again; webViewLinear stays visible.
		webView.stopLoading();
		skyLinearLayout.setVisibility(View.VISIBLE);
		webView.setVisibility(View.GONE);
	}

	private void goSkyWebView(String url) {
		skyLinearLayout.setVisibility(View.GONE);
		webView.stopLoading();
		// Blanks the previous site before the new URL loads, so the old page does not flash in
		// between.
		webView.clearView();
		webViewLinear.setVisibility(View.VISIBLE);
		webView.setVisibility(View.VISIBLE);
		webView.loadUrl(url);
	}
	/**
	 * 监听返回键以实现返回效果
	 */
	@Override
	public void onBackPressed() {
		// Back first steps through WebView history, then returns to the button panel, and leaves
		// through the default handler only when the WebView is hidden.
		if (webView.getVisibility() == View.VISIBLE) {
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				goMainView();
			}
		} else {
			super.onBackPressed();
		}
	}
	@Override
	public void onClick(View v) {
		String url  = "";
		switch (v.getId()) {
		case R.id.back:{
			Intent intent = new Intent();
			intent.setClass(SkyDriverPlayActivity.this, NetVideoActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// The target screen is started under a fixed id in the group's LocalActivityManager,
			// and the group then shows that activity's decor view as its own content.
			Window subActivity = GroupActivity.group.getLocalActivityManager().startActivity("netViedeoActivity", intent);
			View subView = subActivity.getDecorView();
			GroupActivity.group.setContentView(subView);
			break;
		}
		case R.id.show_download_list: {
			Intent intent = new Intent();
			intent.setClass(SkyDriverPlayActivity.this, DownloadStatesActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			Window subActivity = GroupActivity.group.getLocalActivityManager()
					.startActivity("downloadStatesActivity", intent);
			View subView = subActivity.getDecorView();
			GroupActivity.group.setContentView(subView);
			break;
		}
		case R.id.show_downloaded_list:{
			Intent intent = new Intent();
			intent.setClass(SkyDriverPlayActivity.this, DownloadedActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			Window subActivity = GroupActivity.group.getLocalActivityManager().startActivity("downloadedActivity", intent);
			View subView = subActivity.getDecorView();
			GroupActivity.group.setContentView(subView);
			break;
		}
		// Each site button opens a fixed start page in the WebView through goSkyWebView.
		case R.id.sky_baidu:
			url = "http://yun.baidu.com/wap/welcome";
			goSkyWebView(url);
			break;
		case R.id.sky_huawei:
			url = "http://login.dbank.com/loginauth.php?nsp_app=50067";
			goSkyWebView(url);
			break;
		case R.id.sky_360:
			url = "http://yunpan.360.cn/?qtrad=1#login";
			goSkyWebView(url);
			break;
		case R.id.sky_wangyi:
			url = "http://wp.163.com/filehub/login.jsp";
			goSkyWebView(url);
			break;
		case R.id.sky_115:
			url = "http://m.115.com";
			goSkyWebView(url);
			break;
		case R.id.menu_imagebtn_back:
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				Toast.makeText(SkyDriverPlayActivity.this, "当前是第一页", Toast.LENGTH_SHORT)
				.show();
			}
			break;
		case R.id.menu_imagebtn_forward:
			if (webView.canGoForward()) {
				webView.goForward();
			} else {
				Toast.makeText(SkyDriverPlayActivity.this, "当前是最后一页", Toast.LENGTH_SHORT)
				.show();
			}
			break;
		case R.id.menu_imagebtn_refresh:
			// Reloads only when no load is running and a page has been shown; while a load runs,
			// the button shows the cancel icon but a click changes nothing.
			if (!flag_loading && flag_isWebView) {
				webView.reload();
			}
			break;
		case R.id.menu_imagebtn_home:
			// Stops any load and returns to the button panel.
			goMainView();
			break;
		}
	}

}
