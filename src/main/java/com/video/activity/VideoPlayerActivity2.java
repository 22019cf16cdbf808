/*
 * Plays the URL of a serialized VideoSource through a MediaPlayer drawn on a fixed-landscape
 * SurfaceView. Playback follows the surface lifecycle: surfaceCreated starts a PlayMovie thread
 * that resets, configures and synchronously prepares the player, and SeekOnPreparedListener then
 * starts it and seeks to a saved offset. surfaceDestroyed records the position in postSize, so a
 * recreated surface resumes there. Setup failures are sent as message 2 to a main-looper handler
 * that shows a toast, and onDestroy stops and releases the player.
 */
package com.video.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.fensanex.feifanyy.R;
import com.video.model.PlayHistory;
import com.video.model.VideoSource;
import com.video.utils.SharedPreferenceManager;

import java.util.Date;
import java.util.List;

public class VideoPlayerActivity2 extends Activity{
	
	private static final String TAG = null;

	private List<PlayHistory> playHistories;
	/**
	 * Saved position in ms; it is set when the surface is destroyed mid-play and cleared once a
	 * resume thread starts.
	 */
	private int postSize;
	/**
	 * A single player reused by every PlayMovie thread through reset; it is released and nulled in
	 * onDestroy.
	 */
	private MediaPlayer mediaPlayer ;
	private Uri uri ;
	private VideoSource videoSource;

	private String url; 
	private SurfaceView pView ; 
	/**
	 * Bound to the main looper so PlayMovie's worker thread can show a toast; only what 2 is
	 * handled.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 2)
				Toast.makeText(VideoPlayerActivity2.this, "播放错误", Toast.LENGTH_SHORT).show();
		}
	};
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	    setContentView(R.layout.video_view2);
	    initData();
	    initVideo();
	}

	private void initData(){
		playHistories = SharedPreferenceManager.loadArray(VideoPlayerActivity2.this);
		// url is read once here and used for every later start of playback.
		videoSource = (VideoSource) this.getIntent().getSerializableExtra("videoSource");
		url = videoSource.getUrl();
	}
	private void initVideo(){
		mediaPlayer = new MediaPlayer();
		pView = (SurfaceView) findViewById(R.id.mSurfaceView);	
		pView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		pView.getHolder().setKeepScreenOn(true);
		// Nothing plays until surfaceCreated fires on this callback.
		pView.getHolder().addCallback(new SurfaceCallback()); 
	}
	@SuppressWarnings("unused")
	private class SurfaceCallback implements SurfaceHolder.Callback{   
		
	  private boolean flag; 
	  @Override   
	  public void surfaceChanged(SurfaceHolder holder, int format, int width,   
	    int height) {   
	  }   
	   
	  @Override   
	  public void surfaceCreated(SurfaceHolder holder) {   
		  // 有保存的播放位置时从该位置继续播放
		  if(postSize>0&&url!=null)
		  {    
			  new PlayMovie(postSize).start();   
			  flag = true;   
			  postSize=0;   
		  }else{
			  new PlayMovie(0).start(); 
		  }
	  }   
	  @Override   
	  public void surfaceDestroyed(SurfaceHolder holder) {   
		  // Only a playing player saves its position; a paused one leaves postSize unchanged.
		  if(mediaPlayer!=null&&mediaPlayer.isPlaying())
		  {   
			  postSize=mediaPlayer.getCurrentPosition();   
			  mediaPlayer.stop();   
			  flag=false;   
		  }
	  }   	 
	}
	class PlayMovie extends Thread{   
	  int post=0;   
	  public PlayMovie(int post){   
	   this.post=post;   
	  }   
	  @Override   
	  public void run() {   
		   Message message = Message.obtain();   
		   try
		   {   
			   Log.i("hck", "runrun  " + url);
			   // reset returns the reused player to idle, so setDataSource is allowed after an
			   // earlier stop or prepare.
			   mediaPlayer.reset();   
			   mediaPlayer.setDataSource(url);   
			   mediaPlayer.setDisplay(pView.getHolder());   		    
			   mediaPlayer.setOnPreparedListener(new SeekOnPreparedListener(post));   
			   // prepare blocks this worker thread rather than the UI thread.
			   mediaPlayer.prepare();
		   }
		   catch (Exception e)
		   {
			   // Any setup failure, such as an unreachable URL, is reported as message 2 to the
			   // main-thread handler.
			   message.what=2;   
			   Log.e("hck", e.toString());
			   handler.sendMessage(message);
		   }   
		   super.run();   
	  }   
	 }   
	class SeekOnPreparedListener implements OnPreparedListener{   
	 int postSize;   
	 public SeekOnPreparedListener(int postSize){   
	  this.postSize=postSize;   
	  }   
	 @Override   
	 public void onPrepared(MediaPlayer mp) {   
		 Log.i("hck", "play");
		 Log.i("hck", "post " + postSize);
		 if(mediaPlayer!=null){   
			 mediaPlayer.start();   
			 // Playback starts before the seek, and it seeks only for a positive offset; zero
			 // plays from the beginning.
			 if(postSize>0){ 
				 Log.i("hck", "seekTo ");
				 mediaPlayer.seekTo(postSize);   
		  }   
		 }   
		}   
	 }   
	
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
		  SharedPreferenceManager.saveArray(VideoPlayerActivity2.this, playHistories);
	  }
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops only if playing, then releases and nulls the player so the null check in
		// surfaceDestroyed sees it gone.
		if (mediaPlayer != null) {   
			if (mediaPlayer.isPlaying())
				mediaPlayer.stop();   
			mediaPlayer.release();   
			mediaPlayer = null;   
		}
		System.gc();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if(this.getResources().getConfiguration().orientation!=Configuration.ORIENTATION_LANDSCAPE){
			 int orientation = this.getResources().getConfiguration().orientation;
		}
		
	} 
	
}
