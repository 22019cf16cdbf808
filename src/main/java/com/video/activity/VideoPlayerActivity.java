/*
 * Plays a video in a fixed-landscape VideoView. The source is either the intent's data URI or a
 * serialized VideoSource extra that names a local file or a network URL. Playback starts once the
 * player is prepared, and that also dismisses the loading dialog created in onStart; a playback
 * error shows a dialog that closes the activity. Two main-thread handlers poll the position once a
 * second, and when it reads second 5 an AsyncTask fetches a JSON list of banner images that fill a
 * rolling pager. Screen-off events pause playback, screen-on and present events resume it, and
 * launches with a VideoSource are recorded in the shared-preference play history.
 */
package com.video.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.fensanex.feifanyy.R;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.video.model.Image;
import com.video.model.Images;
import com.video.model.PlayHistory;
import com.video.model.VideoSource;
import com.video.tool.Constant;
import com.video.tool.DownLoadManager;
import com.video.tool.ExitApplication;
import com.video.tool.RollViewPager;
import com.video.tool.RollViewPager.OnPagerClickCallback;
import com.video.tool.ScreenObserver;
import com.video.tool.ScreenObserver.ScreenStateListener;
import com.video.utils.HttpManager;
import com.video.utils.SharedPreferenceManager;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 
 * @ClassName: VideoPlayerActivity
 * @Description:播放器类
 */
public class VideoPlayerActivity extends Activity{
	
	private static final String TAG = null;
	private VideoView videoView;  
	private Uri uri ;  
	private ProgressDialog mProgressDialog;
	private VideoSource videoSource;
	private List<PlayHistory> playHistories;
	private LinearLayout mViewPagerLay;
	/**
	 * True when the activity was started with a VideoSource extra rather than a data URI; only
	 * then is the play history saved.
	 */
	private boolean isLocalSource = false;
	private List<Image> imagelist;      //轮滑图片
	private HttpManager httpManager;
	/**
	 * Endpoint fetched by InitImageData for the rolling banner list.
	 */
	private String imageRollUrl = "http://json.example/upvod/video/splb/splbjson";
	/**
	 * Receives the current play second from SubHandler and decides whether to load banners or keep
	 * polling.
	 */
	private Handler mHandler;
	/**
	 * Built on the main looper; it turns message 2 into a position read, forming a one-second loop
	 * with mHandler.
	 */
	private SubHandler subHandler = null;
	private int playTime; //播放的时间  
	private ScreenObserver mScreenObserver;
	private LinearLayout videoLineTop;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	    setContentView(R.layout.video_view);
	    ExitApplication.getInstance().addActivity(this);
	    // Re-initialises the global ImageLoader on each creation, before any banner images are
	    // requested.
	    initImageLoader(this);
	    mViewPagerLay = (LinearLayout) findViewById(R.id.videoviewpagerto);
	    videoLineTop = (LinearLayout)findViewById(R.id.video_line_top);
	    // initData must run first: initVideo uses subHandler and mHandler, and savePlayHistory
	    // needs playHistories.
	    initData();
	    initVideo();
	}

	private void initData(){
		httpManager = HttpManager.getInstance();
		playHistories = SharedPreferenceManager.loadArray(VideoPlayerActivity.this);
		mHandler = new MyHandler();
		subHandler = new SubHandler(getMainLooper());
	}
	private void initVideo(){
		videoView = (VideoView) findViewById(R.id.video_view);
		videoView.setMediaController(new MediaController(this));
		// A data URI takes priority; without one the "videoSource" extra is read instead.
		Uri uri = this.getIntent().getData(); 
		if(uri==null){
			isLocalSource = true;
			videoSource = (VideoSource) this.getIntent().getSerializableExtra("videoSource");
			if(!videoSource.isNet()){
				File videoFile = new File(videoSource.getUrl());
				// A missing local file shows a toast and returns before the listeners, polling,
				// screen observer and history are set up, so the loading dialog stays until the
				// user cancels it.
				if(videoFile.exists()){
					videoView.setVideoPath(videoFile.getAbsolutePath());
				}else{
					Toast.makeText(this, "视频文件路径错误", Toast.LENGTH_SHORT).show();
					return;
				}
			}else{
				uri = Uri.parse(videoSource.getUrl());
	    		videoView.setVideoURI(uri);
			}
			
		}else{
			videoView.setVideoURI(uri); 
		}
	 videoView.setOnPreparedListener(new OnPreparedListener(){

		@Override
		public void onPrepared(MediaPlayer mp) {
			// mProgressDialog is created in onStart, which runs on the main thread before this
			// callback can be delivered, so it is set by the time playback starts.
			videoView.start();
			mProgressDialog.dismiss();
		}
		 
	 });
	 videoView.setOnErrorListener(new OnErrorListener() {

		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
				AlertDialog.Builder builer = new AlertDialog.Builder(VideoPlayerActivity.this);
				builer.setTitle("播放错误");
				builer.setMessage("提示:\n 本机暂时无法播放此视频，请在应用网络界面内进行解码，在解码后通过解码播放器进行播放");
				builer.setPositiveButton("确定", new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
				AlertDialog alertDialog = builer.create();
				alertDialog.show();
			return true;
		}
	 });
	 // Starts the polling loop: SubHandler reads the position and hands the whole second to
	 // mHandler, which re-posts message 2 after 1000 ms until second 5 arrives.
	 subHandler.sendEmptyMessage(2);
	 videoView.requestFocus();  
	  mScreenObserver = new ScreenObserver(this);
	  mScreenObserver.requestScreenStateUpdate(new ScreenStateListener() {
          @Override
          public void onScreenOn() {
        	  doSomethingOnScreenOn();
          }
          @Override
          public void onScreenOff() {
        	  doSomethingOnScreenOff();

          }
          @Override
          public void onScreenPresent() {
        	  doSomethingOnScreenPresent();
          }
      });
	  // Only VideoSource launches have a name and URL to record; data-URI launches are never
	  // saved.
	  if(isLocalSource)
		  savePlayHistory();

	}
	
	
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}
	
	@Override
	public void finish() {
		super.finish();
		// The observer is unregistered only when the global isRegister flag is set.
		if(Constant.ConValue.isRegister)
			mScreenObserver.stopScreenStateUpdate();
		// Removing queued poll messages keeps the loop from touching videoView after closing;
		// mHandler's what 0 is the value sent while the position is under one second.
		subHandler.removeMessages(2);
		mHandler.removeMessages(0);
		System.gc();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Created on every start and shown at once; it is dismissed in onPrepared, and cancelling
		// it with back closes the activity, while outside touches are ignored.
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage("正在加载中，请稍后...");
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setCancelable(true);
		mProgressDialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
		mProgressDialog.show();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	protected void doSomethingOnScreenPresent() {
		Log.i(TAG, "Screen is Present====" + String.valueOf(playTime));
		videoView.start();
	}

	protected void doSomethingOnScreenOff() {
		Log.i(TAG, "Screen is off====" + String.valueOf(playTime));
		videoView.pause();
	}

	protected void doSomethingOnScreenOn() {
		Log.i(TAG, "Screen is on====" + String.valueOf(playTime));
	    videoView.start();
	}
	
	/**
	 * Refreshes the timestamp of every entry whose name equals the source's name; if none matches,
	 * or the list is empty, it appends a new entry with name, URL, time and net flag, then
	 * persists the whole list. For example, with entries [A, B] and source B, B's time is
	 * refreshed and the list stays at size 2.
	 */
	private void savePlayHistory(){
		  if(playHistories!=null && playHistories.size()>0){
			  boolean isSave =false;
			  for(int i =0 ;i<playHistories.size();i++){
				  if(playHistories.get(i).getName().equals(videoSource.getName())){
					  playHistories.get(i).setPlayTime(new Date());
					  isSave = true;
				  }
			  }
			  if(!isSave){
				  PlayHistory playHistory = new PlayHistory();
				  playHistory.setName(videoSource.getName());
				  playHistory.setPath(videoSource.getUrl());
				  playHistory.setPlayTime(new Date());
				  playHistory.setNet(videoSource.isNet());
				  playHistories.add(playHistory);
			  }
		  }else{
			  PlayHistory playHistory2 = new PlayHistory();
			  playHistory2.setName(videoSource.getName());
			  playHistory2.setPath(videoSource.getUrl());
			  playHistory2.setPlayTime(new Date());
			  playHistory2.setNet(videoSource.isNet());
			  playHistories.add(playHistory2);
		  }
		  SharedPreferenceManager.saveArray(VideoPlayerActivity.this, playHistories);
	  }
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if(this.getResources().getConfiguration().orientation!=Configuration.ORIENTATION_LANDSCAPE){
			 int orientation = this.getResources().getConfiguration().orientation;
		}
		
	} 
	
	/**
	 * Each call runs a new task, and each successful result adds another pager to mViewPagerLay.
	 */
	private void  getUrlData(){
		new InitImageData().execute(new Void[]{null});
		
	}
	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log.v(TAG,"$$$$$$Myhandler--2id=="+Thread.currentThread().getId());
			// msg.what carries the current play second, not a fixed code. A read of 5300 ms gives
			// 5 and loads banners, which ends the loop because nothing re-posts message 2; 4200 ms
			// gives 4 and polls again a second later.
			if(msg.what==5){
				mHandler.removeMessages(msg.what);
				//播放到第5秒时加载广告
				/**
				 * 广告代码块 代码块开始
				 */
				if(!Constant.ConValue.isClearAd){
					videoLineTop.setVisibility(View.VISIBLE);
					getUrlData();
				}
				
				/**
				 * 广告代码块 代码块结束
				 */
				
				
			}else{
				subHandler.sendEmptyMessageDelayed(2, 1000);
			}
		}
	}
	/**
	 * 
	 * @ClassName: SubHandler
	 * @Description:轮询播放进度
	 */
	class SubHandler extends Handler{
		int percent= 0 ;
		private int currentPosition;
		public SubHandler(Looper looper){
			super(looper);
		}
		public void handleMessage(Message msg){
			Log.v(TAG, "$$$$$$progress thread--id=="+Thread.currentThread().getId());
			if(msg.what ==2){
				// Integer division floors to whole seconds, so any position from 5000 to 5999 ms
				// yields 5.
				currentPosition = videoView.getCurrentPosition();
				int time = currentPosition / 1000;
				mHandler.sendEmptyMessage(time);
			}
		}
	}
	
	private Runnable run = new Runnable() {
		int currentPosition ;
		int duration;
	    int buffer;

	    public void run() {
	      currentPosition = videoView.getCurrentPosition();
	      duration = videoView.getDuration();
	      PowerManager  pm = (PowerManager) getSystemService(POWER_SERVICE);
	      boolean isScreenOn = ScreenObserver.isScreenOn(pm);
	      if (isScreenOn) {
	    	  playTime=currentPosition;
	      }
	      if(currentPosition/1000==5){
	    	  getUrlData();
	      }
	      buffer = videoView.getBufferPercentage();
	    }
	  };
		
	/**
	 * Downloads and parses the banner JSON off the main thread, then builds the pager on the main
	 * thread.
	 */
	private class InitImageData extends AsyncTask<Void, Void, List<Image>>{
		@Override
		protected void onPreExecute() {
			
		}
		@Override
		protected List<Image> doInBackground(Void... params) {
			String jsonDataStr = httpManager.getImageUrl(imageRollUrl);
			Type type = new TypeToken<Images>() {}.getType();
			Gson gson = new Gson();
			Images images;
			try {
				// A JSON syntax error yields null, and so does a null Images; onPostExecute does
				// nothing for a null or empty list.
				images = gson.fromJson(jsonDataStr, type);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
				return null;
			}
			// Also stores the list in the activity's imagelist field from the background thread.
			imagelist = images == null ? null : images.getList();
			return imagelist;
		}
		@Override
		protected void onPostExecute(final List<Image> imagelist) {
		  if(imagelist != null && !imagelist.isEmpty()){
			  RollViewPager mViewPager = new RollViewPager(VideoPlayerActivity.this,  null , 0, 0,
			    new OnPagerClickCallback() {
			     @Override
			     public void onPagerClick(int position) {
			  		// Status "1" opens the item's medium URL with a VIEW intent, "2" passes its
			  		// download value to DownLoadManager, and any other status ignores the click.
			  		if(imagelist.get(position).getStatus().equals("1")){
						Uri insideBrowserUrl = Uri.parse(imagelist.get(position).getMedium());
						Intent insideBrowserIntent = new Intent("android.intent.action.VIEW",insideBrowserUrl);
						startActivity(insideBrowserIntent);
					}else if(imagelist.get(position).getStatus().equals("2")){
				     	 DownLoadManager.downLoadApk(VideoPlayerActivity.this, imagelist.get(position)
									.getDownload());
					}else{
						return;
					}
			     }
			    },
			    new RollViewPager.OnCloseBtnClickCallback() {

					@Override
					public void onBtnClick() {
						// The close button hides the whole top banner area.
						videoLineTop.setVisibility(View.GONE);
					}
			    	
			    },true);
			  // Picture URLs keep list order, so pager positions match imagelist indexes in the
			  // click callback.
			  ArrayList<String> imaList = new ArrayList<String>();
			  for(Image image : imagelist){
			   imaList.add(image.getPicture());
			  }
			  mViewPager.setUriList(imaList);
			  mViewPager.startRoll();
			  mViewPagerLay.addView(mViewPager);
		  }
		}
	}
	
	
	/**
	 * 
	 * 方法: 初始化imageloader</br> 
	 * 返回: void</br>
	 *
	 *@param context
	 */
	public static void initImageLoader(Context context) {
		// Uses a lowered thread priority, one cached size per image in memory, MD5-named disk
		// cache files and last-in-first-out task order.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context).threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.writeDebugLogs() // Remove for release app
				.build();
		ImageLoader.getInstance().init(config);
	}
}
