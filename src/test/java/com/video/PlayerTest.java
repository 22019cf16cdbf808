/*
 * Exercises the players the app starts. VideoPlayerActivity plays local files and URLs; the tests
 * check its loading and error dialogs, play history, five-second banner and screen-on/off
 * handling. VideoPlayerActivity2 drives a MediaPlayer on a SurfaceView. When decoding is unlocked,
 * playback is routed to SDLActivity, and live TV loads into a WebView. Most tests create clip.mp4
 * in external storage, take the intent the local tab's play button sends via playFromLocalTab, and
 * start the player with it. Banner tests step the player's own poll handler, read by reflection
 * from subHandler, through playTo5s.
 */
package com.video;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.VideoView;

import com.fensanex.feifanyy.R;
import com.lornelio.videozs.SDLActivity;
import com.video.activity.MainV3Activity;
import com.video.activity.TVTestActivity;
import com.video.activity.VideoPlayerActivity;
import com.video.activity.VideoPlayerActivity2;
import com.video.model.PlayHistory;
import com.video.model.VideoSource;
import com.video.utils.SharedPreferenceManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class PlayerTest extends AppTest {
	private final File clip = new File(Environment.getExternalStorageDirectory(), "clip.mp4");

	/** Lists clip.mp4 in the local tab and taps its play button: the player intent it sends. */
	private Intent playFromLocalTab() throws Exception {
		// The file must exist before startMain so that the local tab lists it as row 0, which is
		// the row the method then reads.
		Files.write(clip.toPath(), new byte[] { 1 });
		MainV3Activity main = startMain();
		ListView list = main.getLocalActivityManager().getActivity("local").findViewById(R.id.jievideolistfile);
		View row = list.getAdapter().getView(0, null, list);
		row.findViewById(R.id.video_control_rel).performClick();
		row.findViewById(R.id.video_play).performClick();
		// The intent is returned rather than started here, so a test can start the player with it
		// more than once, as the first test does after deleting the file.
		return shadowOf(app).getNextStartedActivity();
	}

	private static ShadowVideoView video(Activity player) {
		return shadowOf((VideoView) player.findViewById(R.id.video_view));
	}

	private static VideoPlayerActivity start(Intent intent) {
		// setup runs create, start, resume and visible, so the player has already read its intent
		// and set its video source when this returns.
		return Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
	}

	private static Intent netSource(String url) {
		// The VideoSource extra is marked as net, which makes the player use setVideoURI instead
		// of a file path; the name is only a label.
		VideoSource source = new VideoSource();
		source.setName("来自网络");
		source.setUrl(url);
		source.setNet(true);
		return new Intent().putExtra("videoSource", source);
	}

	@Test
	public void playsLocalFileOrUrlUntilPreparedAndRecordsEachPlay() throws Exception {
		// A saved entry for the same path with time 0 exists before playing; afterwards history
		// still holds one entry with a later time, so replaying a path updates its entry instead
		// of adding another.
		PlayHistory old = new PlayHistory();
		old.setName("clip");
		old.setPath(clip.getAbsolutePath());
		old.setPlayTime(new Date(0));
		SharedPreferenceManager.saveArray(app, Arrays.asList(old));
		Intent intent = playFromLocalTab();
		VideoPlayerActivity player = start(intent);
		assertEquals(clip.getAbsolutePath(), video(player).getVideoPath());
		android.app.Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		// Firing the prepared listener by hand is what closes the loading dialog and moves the
		// view to START.
		video(player).getOnPreparedListener().onPrepared(null);
		assertFalse(loading.isShowing());
		assertEquals(ShadowVideoView.START, video(player).getCurrentVideoState());
		List<PlayHistory> history = SharedPreferenceManager.loadArray(app);
		assertEquals(1, history.size());
		assertTrue(history.get(0).getPlayTime().getTime() > 0);

		// A URL source is set through setVideoURI and adds a second history entry marked as net.
		player = start(netSource("http://media.example/a.mp4"));
		assertEquals("http://media.example/a.mp4", video(player).getVideoURIString());
		history = SharedPreferenceManager.loadArray(app);
		assertEquals(2, history.size());
		assertTrue(history.get(1).isNet());

		// With the file gone, the same intent gives the path-error toast instead of playback.
		clip.delete();
		start(intent);
		assertEquals("视频文件路径错误", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void playbackErrorShowsDialogWhoseOkClosesThePlayer() throws Exception {
		VideoPlayerActivity player = start(netSource("http://media.example/bad.xyz"));
		// onError returns true, so the player handles the error itself; pressing the positive
		// button of its dialog finishes the activity.
		assertTrue(video(player).getOnErrorListener().onError(null, 1, 0));
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("播放错误", shadowOf(error).getTitle().toString());
		error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(player.isFinishing());
	}

	/** Runs the player's position poll a second of play at a time until it has seen 5 s. */
	private static void playTo5s(VideoPlayerActivity player) {
		VideoView view = player.findViewById(R.id.video_view);
		// Seeking to 5000 ms puts the shadowed position at five seconds in one step. The loop runs
		// at most 5 rounds, each running the poll looper, then the main looper, then advancing
		// main-looper time by one second, and stops early once the top banner is visible.
		view.seekTo(5000);
		Looper poll = poll(player).getLooper();
		View top = player.findViewById(R.id.video_line_top);
		for (int i = 0; i < 5 && top.getVisibility() != View.VISIBLE; i++) {
			shadowOf(poll).idle();
			idle();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
	}

	private static Handler poll(VideoPlayerActivity player) {
		// subHandler is private to the player, so it is read by reflection; renaming that field
		// breaks these tests.
		return ReflectionHelpers.getField(player, "subHandler");
	}

	private static void tap(View view) {
		long now = SystemClock.uptimeMillis();
		// A down and an up event at (1,1) with the same timestamp go through the view's touch
		// handling rather than performClick.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
		idle();
	}

	@Test
	public void bannerAtFiveSecondsOpensLinkDownloadsApkAndCloses() throws Exception {
		// The status 1 entry carries a web page link and the status 2 entry an apk download. The
		// first is expected to open a VIEW intent, the second to download and install.
		serve("upvod/video/splb/splbjson", "{\"list\":["
				+ "{\"picture\":\"http://img.example/1.png\",\"status\":\"1\",\"medium\":\"http://ad.example/page\"},"
				+ "{\"picture\":\"http://img.example/2.png\",\"status\":\"2\",\"download\":\"http://ad.example/ad.apk\"}]}");
		serve("ad.apk", "apk bytes");
		VideoPlayerActivity player = start(playFromLocalTab());
		View top = player.findViewById(R.id.video_line_top);
		playTo5s(player);
		assertEquals(View.VISIBLE, top.getVisibility());
		// The extra idle lets the shown banner fill its pager before it is measured.
		idle();
		ViewPager pager = (ViewPager) ((ViewGroup) player.findViewById(R.id.videoviewpagerto)).getChildAt(0);
		// ViewPager adds its page views while measuring, so without this exact 400x400 measure
		// getChildCount would stay 0.
		int size = View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY);
		pager.measure(size, size);
		assertEquals(2, pager.getChildCount());

		tap(pager.getChildAt(0).findViewById(R.id.main_image));
		Intent link = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://ad.example/page", link.getDataString());

		pager.setCurrentItem(1);
		tap(pager.getChildAt(1).findViewById(R.id.main_image));
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The install intent's data points at a file that already exists, so the download
		// completed before the installer was started.
		assertTrue(new File(install.getData().getPath()).exists());

		View close = pager.getChildAt(1).findViewById(R.id.close_btn);
		assertEquals(View.VISIBLE, close.getVisibility());
		// The close button on a page hides the whole top banner, not only that page.
		close.performClick();
		assertEquals(View.GONE, top.getVisibility());
	}

	@Test
	public void clearedAdsKeepTheBannerHidden() throws Exception {
		app.getSharedPreferences("share", Context.MODE_PRIVATE).edit().putBoolean("isClearAd", true).commit();
		VideoPlayerActivity player = start(playFromLocalTab());
		playTo5s(player);
		// With isClearAd saved before start, the player never queues message 2 on its poll
		// handler, and the banner stays GONE after five seconds.
		assertFalse(poll(player).hasMessages(2));
		assertEquals(View.GONE, player.findViewById(R.id.video_line_top).getVisibility());
	}

	private void screen(String action, int state, ShadowVideoView video) {
		app.sendBroadcast(new Intent(action));
		idle();
		// The action is passed as the assertion message, so a failure names the broadcast that
		// left the wrong state.
		assertEquals(action, state, video.getCurrentVideoState());
	}

	@Test
	public void imageRollServerDownLeavesThePlayerPlaying() throws Exception {
		VideoPlayerActivity player = start(playFromLocalTab());
		playTo5s(player);
		// With nothing served for the image-roll path, the banner stays empty and the player keeps
		// running. The second round serves HTML instead of JSON and expects the same.
		assertEquals(0, ((ViewGroup) player.findViewById(R.id.videoviewpagerto)).getChildCount());
		assertFalse(player.isFinishing());

		serve("upvod/video/splb/splbjson", "<html>busy</html>");
		player = start(playFromLocalTab());
		playTo5s(player);
		assertEquals(0, ((ViewGroup) player.findViewById(R.id.videoviewpagerto)).getChildCount());
	}

	@Test
	public void screenOffPausesScreenOnAndUnlockResumeUntilFinish() throws Exception {
		ActivityController<VideoPlayerActivity> controller = Robolectric.buildActivity(VideoPlayerActivity.class, playFromLocalTab()).setup();
		VideoPlayerActivity player = controller.get();
		ShadowVideoView video = video(player);
		video.getOnPreparedListener().onPrepared(null);
		screen(Intent.ACTION_SCREEN_OFF, ShadowVideoView.PAUSE, video);
		screen(Intent.ACTION_SCREEN_ON, ShadowVideoView.START, video);
		screen(Intent.ACTION_SCREEN_OFF, ShadowVideoView.PAUSE, video);
		screen(Intent.ACTION_USER_PRESENT, ShadowVideoView.START, video);
		screen(Intent.ACTION_SCREEN_OFF, ShadowVideoView.PAUSE, video);
		// After finish, SCREEN_ON no longer resumes playback: the state stays PAUSE.
		player.finish();
		screen(Intent.ACTION_SCREEN_ON, ShadowVideoView.PAUSE, video);
		controller.pause().stop().destroy();
		// Destroying the player must also end its background thread named srx-ssthread.
		assertTrue(Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("srx-ssthread")));
	}

	@Test
	public void unlockedDecodingPlaysInTheFullFormatPlayer() throws Exception {
		// Saving isFormat routes the local tab's play intent to SDLActivity, which gets the same
		// file path in videoSource.
		app.getSharedPreferences("share", Context.MODE_PRIVATE).edit().putBoolean("isFormat", true).commit();
		Intent intent = playFromLocalTab();
		assertEquals(SDLActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(clip.getAbsolutePath(), ((VideoSource) intent.getSerializableExtra("videoSource")).getUrl());
	}

	@Test
	public void surfacePlayerPlaysTheChosenSourceOrSaysItCannot() throws Exception {
		String good = "http://media.example/a.mp4", bad = "http://media.example/gone.mp4";
		// The good URL is registered with a 60000 ms duration, and the bad one throws IOException
		// when the player sets it as its source.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(good), new ShadowMediaPlayer.MediaInfo(60000, 0));
		ShadowMediaPlayer.addException(DataSource.toDataSource(bad), new IOException("404"));
		for (String url : new String[] { good, bad }) {
			ActivityController<VideoPlayerActivity2> controller = Robolectric.buildActivity(VideoPlayerActivity2.class, netSource(url)).setup();
			ShadowMediaPlayer media = shadowOf((MediaPlayer) ReflectionHelpers.getField(controller.get(), "mediaPlayer"));
			// ASSERT makes any MediaPlayer call made in an invalid state throw, so the player's
			// call order is checked too.
			media.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
			SurfaceView surface = controller.get().findViewById(R.id.mSurfaceView);
			for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks())
				callback.surfaceCreated(surface.getHolder());
			// Up to 5000 rounds of 1 ms sleep plus idle (about five seconds) wait for one of the
			// two outcomes, since preparation may finish asynchronously.
			for (int i = 0; i < 5000 && media.getState() != ShadowMediaPlayer.State.STARTED && !ShadowToast.showedToast("播放错误"); i++) {
				Thread.sleep(1);
				idle();
			}
			// Each URL must produce exactly its own outcome: STARTED only for the good one, the
			// error toast only for the bad one. The URL is the assertion message.
			assertEquals(url, url.equals(good), media.getState() == ShadowMediaPlayer.State.STARTED);
			assertEquals(url, url.equals(bad), ShadowToast.showedToast("播放错误"));
			controller.pause().stop().destroy();
			// Destroying the activity must release the player, leaving it in END.
			assertEquals(ShadowMediaPlayer.State.END, media.getState());
		}
	}

	@Test
	public void liveTvScreenLoadsTheChosenLink() {
		TVTestActivity tv = Robolectric.buildActivity(TVTestActivity.class,
				new Intent().putExtra("tvLink", "http://tv.example/live")).setup().get();
		// The tvLink extra is the URL the screen's WebView loads.
		assertEquals("http://tv.example/live",
				shadowOf((WebView) tv.findViewById(R.id.flashwebview)).getLastLoadedUrl());
	}
}
