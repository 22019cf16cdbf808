/*
 * Exercises the cloud-drive screen and the download pipeline against the stub server, which the
 * proxy reaches for drive.example urls. The page's DownloadListener opens a dialog that either
 * starts online playback or queues a download in Constant.ConValue.currentList. Queuing starts
 * DownloadService, which the test drives by hand through a ServiceController, and which announces
 * the end of a download with success or failure broadcasts that openDrive records in report. Other
 * tests cover the resume offsets that FileService keeps per url, the downloading and downloaded
 * lists, and their saved copies in SharedPreferenceManager. Each test starts with no service
 * instance and an empty download folder.
 */
package com.video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.text.format.Formatter;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fensanex.feifanyy.R;
import com.sun.net.httpserver.HttpServer;
import com.video.activity.DownloadStatesActivity;
import com.video.activity.GroupActivity;
import com.video.activity.VideoPlayerActivity;
import com.video.db.FileService;
import com.video.model.DownloadFile;
import com.video.model.ThreadStaus;
import com.video.model.VideoSource;
import com.video.service.DownloadService;
import com.video.tool.Constant;
import com.video.utils.AppInfo;
import com.video.utils.SharedPreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

public class DownloadTest extends AppTest {
	/**
	 * Resolves through the proxy to the stub file www/v/clip.mp4.
	 */
	private static final String VIDEO = "http://drive.example/v/clip.mp4";
	/** The service's last success or failure broadcast. */
	private Intent report;
	private ServiceController<DownloadService> service;
	/**
	 * Counts start commands, so each startCommand call gets a new start id.
	 */
	private int commands;

	@Before
	public void noServiceNorFiles() {
		// Clears the service's static instance so nothing carries over from a previous test.
		ReflectionHelpers.setStaticField(DownloadService.class, "instance", null);
		// listFiles returns null when the folder does not exist yet, so the loop then runs over an
		// empty array.
		File[] left = AppInfo.LocalInfo.DOWNLOAD_FILE_DIR.listFiles();
		for (File file : left == null ? new File[0] : left)
			file.delete();
	}

	/** Opens the cloud drive from the net tab, unlocked the way NetVideoActivity records it. */
	private Activity openDrive() throws Exception {
		startMain().findViewById(R.id.main_tab_net).performClick();
		idle();
		// The skydrive lock flag is stored after the net tab opens and before play_skydrive is
		// tapped.
		app.getSharedPreferences("share", Context.MODE_PRIVATE).edit().putBoolean("isSkydriveLock", true).commit();
		click(groupScreen(), R.id.play_skydrive);
		IntentFilter filter = new IntentFilter(Constant.ConValue.ACTION_DOWNLOAD_SUCCESS);
		filter.addAction(Constant.ConValue.ACTION_DOWNLOAD_FAIL);
		// Any later success or failure broadcast overwrites report, so runService can wait for it
		// to become non-null.
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				report = intent;
			}
		}, filter);
		return groupScreen();
	}

	/** The page starts a download of url and the user picks choice in the download_dialog. */
	private static void pageDownload(Activity drive, String url, int choice) {
		// The arguments are url, user agent, an empty content disposition, the mime type and a
		// length of 0, as a page link would give them.
		shadowOf((WebView) drive.findViewById(R.id.web)).getDownloadListener().onDownloadStart(url, "ua", "", "video/mp4", 0);
		idle();
		// choice is the id of the dialog button to press: online_play or down_video.
		ShadowDialog.getLatestDialog().findViewById(choice).performClick();
		idle();
	}

	/** Hands the service the command the app last sent it. */
	private DownloadService command() {
		// Consumes the last started-service intent. The controller is built and created only once,
		// and later commands reach the same service instance.
		Intent intent = shadowOf(app).getNextStartedService();
		if (service == null)
			service = Robolectric.buildService(DownloadService.class, intent).create();
		return service.withIntent(intent).startCommand(0, ++commands).get();
	}

	/** Hands the service its start command and waits until it reports an end. */
	private DownloadService runService() throws Exception {
		DownloadService running = command();
		// The service works off the main thread, so the test polls until a report broadcast
		// arrives.
		waitFor(() -> report != null);
		return running;
	}

	private static void waitFor(BooleanSupplier done) throws Exception {
		// Runs up to 10000 rounds of a 1 ms sleep plus idling the main looper, so work posted from
		// the service's thread gets to run between checks.
		for (int i = 0; i < 10000 && !done.getAsBoolean(); i++) {
			Thread.sleep(1);
			idle();
		}
		assertTrue(done.getAsBoolean());
	}

	/** Adds a download to the list; the current one is running. */
	private static ThreadStaus entry(int id, String name, boolean current) {
		ThreadStaus staus = new ThreadStaus();
		staus.setId(id);
		staus.setUrl("http://drive.example/v/" + name);
		staus.setName(name);
		staus.setCurrent(current);
		// Only the current entry is marked alive. When current is true, the entry also becomes
		// currentThreadStaus.
		staus.setAlive(current);
		Constant.ConValue.currentList.add(staus);
		if (current)
			Constant.ConValue.currentThreadStaus = staus;
		return staus;
	}

	private static View row(Activity screen, int index) {
		// Idling first lets the ListView lay out any rows changed by the last action.
		idle();
		return ((ListView) screen.findViewById(R.id.download_view_list)).getChildAt(index);
	}

	private static void press(Activity screen, int index, int id) {
		row(screen, index).findViewById(id).performClick();
		idle();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** A file in the download folder. */
	private static File write(String name, byte[] content) throws Exception {
		File file = new File(AppInfo.LocalInfo.DOWNLOAD_FILE_DIR, name);
		file.getParentFile().mkdirs();
		return Files.write(file.toPath(), content).toFile();
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	/**
	 * Reads the last started activity's intent, checks that it targets player, and returns the
	 * VideoSource sent as "videoSource".
	 */
	private VideoSource played(Class<?> player) {
		Intent play = shadowOf(app).getNextStartedActivity();
		assertEquals(player.getName(), play.getComponent().getClassName());
		return (VideoSource) play.getSerializableExtra("videoSource");
	}

	@Test
	public void driveButtonsOpenTheirSitesWithBrowserControls() throws Exception {
		Activity drive = openDrive();
		WebView web = drive.findViewById(R.id.web);
		click(drive, R.id.sky_115);
		// A drive button hides the button panel and shows the WebView with the site loaded.
		assertEquals(View.GONE, drive.findViewById(R.id.main_linear).getVisibility());
		assertEquals(View.VISIBLE, web.getVisibility());
		assertEquals("http://m.115.com", shadowOf(web).getLastLoadedUrl());
		click(drive, R.id.menu_imagebtn_back);
		assertEquals("当前是第一页", ShadowToast.getTextOfLatestToast());
		// Refresh is ignored until progress reaches 100, so the two presses give one reload.
		click(drive, R.id.menu_imagebtn_refresh);
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		click(drive, R.id.menu_imagebtn_refresh);
		assertEquals(1, shadowOf(web).getReloadInvocations());
		shadowOf(web).pushEntryToHistory("http://m.115.com");
		shadowOf(web).pushEntryToHistory("http://m.115.com/list");
		click(drive, R.id.menu_imagebtn_back);
		click(drive, R.id.menu_imagebtn_forward);
		// The product is 1 only if goBack and goForward were each called exactly once.
		assertEquals(1, shadowOf(web).getGoBackInvocations() * shadowOf(web).getGoForwardInvocations());
		click(drive, R.id.menu_imagebtn_home);
		assertEquals(View.VISIBLE, drive.findViewById(R.id.main_linear).getVisibility());
		assertEquals(View.GONE, web.getVisibility());
		click(drive, R.id.sky_baidu);
		assertEquals("http://yun.baidu.com/wap/welcome", shadowOf(web).getLastLoadedUrl());
		assertEquals(View.VISIBLE, web.getVisibility());

		// back walks the page's history, then returns to the drive list, and only then leaves
		shadowOf(web).setCanGoBack(true);
		drive.onBackPressed();
		idle();
		// This is the second goBack, after the one from the toolbar button earlier.
		assertEquals(2, shadowOf(web).getGoBackInvocations());
		shadowOf(web).setCanGoBack(false);
		drive.onBackPressed();
		idle();
		assertEquals(View.VISIBLE, drive.findViewById(R.id.main_linear).getVisibility());
		// The second back press only returns to the drive list. The third press finishes the
		// screen.
		assertFalse(drive.isFinishing());
		drive.onBackPressed();
		idle();
		assertTrue(drive.isFinishing());
	}

	@Test
	public void pageDownloadPlaysOnlineOrDownloadsIntoTheDownloadedList() throws Exception {
		// The body is 22 bytes: ten digits, two spaces and two five-letter words.
		serve("v/clip.mp4", "0123456789 video bytes");
		Activity drive = openDrive();
		pageDownload(drive, VIDEO, R.id.online_play);
		VideoSource source = played(VideoPlayerActivity.class);
		assertEquals(VIDEO, source.getUrl());
		// Online play passes the page url to the player, marked as a network source.
		assertTrue(source.isNet());

		pageDownload(drive, VIDEO, R.id.down_video);
		assertEquals("clip.mp4", Constant.ConValue.currentThreadStaus.getName());
		// The file size comes from probing the url before queuing, and the entry is the only one
		// in the list.
		assertEquals(22, Constant.ConValue.currentThreadStaus.getFileSize());
		assertEquals(List.of(Constant.ConValue.currentThreadStaus), Constant.ConValue.currentList);
		// Flag 0 is the service's idle value after the download ends.
		assertEquals(0, runService().getFlag());
		assertEquals(Constant.ConValue.ACTION_DOWNLOAD_SUCCESS, report.getAction());
		File file = new File(AppInfo.LocalInfo.DOWNLOAD_FILE_DIR, "clip.mp4");
		assertEquals(file, report.getSerializableExtra("file"));
		assertEquals("0123456789 video bytes", read(file));
		// isRun is cleared when a download ends, and the finished file is saved in the downloaded
		// list with its path and size.
		assertFalse(Constant.ConValue.isRun);
		List<DownloadFile> saved = SharedPreferenceManager.loadDownloadFiless(app);
		assertEquals(file.getAbsolutePath(), saved.get(0).getPath());
		assertEquals(22, saved.get(0).getFileSize());

		// a later link whose answer names no file gets a new name, not clip.mp4 again
		HttpServer plain = loopback(exchange -> {
			// Status 200 with length -1 sends no body, and no header supplies a file name.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		pageDownload(drive, "http://127.0.0.1:" + plain.getAddress().getPort() + "/get", R.id.down_video);
		// The generated name has 36 hex digits and hyphens, the length of a UUID string, followed
		// by .tmp.
		assertTrue(Constant.ConValue.currentThreadStaus.getName().matches("[0-9a-f-]{36}\\.tmp"));
	}

	@Test
	public void downVideoQueuesUpToEightWhileRunningAndReportsErrors() throws Exception {
		serve("v/clip.mp4", "clip");
		serve("v/odd\\", "odd");
		Activity drive = openDrive();
		// The stub answers 404 for a file it does not hold, so the probe fails with a toast and
		// nothing is queued.
		pageDownload(drive, "http://drive.example/v/missing.mp4", R.id.down_video);
		assertEquals("网络访问错误", ShadowToast.getTextOfLatestToast());
		assertTrue(Constant.ConValue.currentList.isEmpty());

		// The last path segment decodes to a backslash, which cannot serve as a file name, so a
		// generated .tmp name is used instead and the service gets a "start" command.
		pageDownload(drive, "http://drive.example/v/odd%5C", R.id.down_video);
		assertTrue(Constant.ConValue.currentThreadStaus.getName().matches("[0-9a-f-]{36}\\.tmp"));
		assertEquals("start", shadowOf(app).getNextStartedService().getStringExtra("flag"));

		// With isRun set, a new download is only queued. The six entries plus the one from above
		// fill positions 0 to 6, so clip.mp4 lands at index 7 as the eighth entry.
		Constant.ConValue.isRun = true;
		for (int i = 0; i < 6; i++)
			entry(i, i + ".mp4", false);
		pageDownload(drive, VIDEO, R.id.down_video);
		ThreadStaus queued = Constant.ConValue.currentList.get(7);
		assertEquals("clip.mp4", queued.getName());
		assertFalse(queued.isCurrent() || queued.isAlive());
		// No service command is sent while a download is already running.
		assertNull(shadowOf(app).getNextStartedService());
		// A ninth request is refused with a toast, and the list stays at eight entries.
		pageDownload(drive, VIDEO, R.id.down_video);
		assertTrue(ShadowToast.showedToast("排队数已达最大,请稍后再试"));
		assertEquals(8, Constant.ConValue.currentList.size());
	}

	@Test
	public void serviceReportsFailurePausesAndStops() throws Exception {
		openDrive();
		// A current entry whose url the stub does not hold makes the service fail.
		entry(1, "missing.mp4", true);
		app.startService(new Intent(app, DownloadService.class).putExtra("flag", "start"));
		DownloadService running = runService();
		assertEquals(Constant.ConValue.ACTION_DOWNLOAD_FAIL, report.getAction());
		assertEquals(0, running.getFlag());
		assertFalse(Constant.ConValue.isRun || Constant.ConValue.currentThreadStaus.isAlive());

		// "pause" sets flag 2. "stop" sets flag 0 and makes the service stop itself.
		app.startService(new Intent(app, DownloadService.class).putExtra("flag", "pause"));
		assertEquals(2, command().getFlag());
		app.startService(new Intent(app, DownloadService.class).putExtra("flag", "stop"));
		assertEquals(0, command().getFlag());
		assertTrue(shadowOf(running).isStoppedBySelf());
	}

	@Test
	public void pausedDownloadResumesFromThePartialFile() throws Exception {
		StringBuilder whole = new StringBuilder();
		// Builds comma-separated counting text until it reaches at least 50000 characters, all
		// ASCII, so characters and bytes match.
		for (int i = 0; whole.length() < 50000; i++)
			whole.append(i).append(',');
		serve("v/clip.mp4", whole.toString());
		Activity drive = openDrive();
		entry(5, "clip.mp4", true);
		// The first 20000 bytes stand on disk, and FileService records 20000 as the resume offset
		// for the url.
		File file = write("clip.mp4", whole.substring(0, 20000).getBytes(StandardCharsets.UTF_8));
		new FileService(app).save(VIDEO, 20000);

		click(drive, R.id.show_download_list);
		Activity list = groupScreen();
		// The running row's button reads 暂停. Pressing it sends a pause, after which the button
		// reads 继续 and the partial file is left untouched.
		assertEquals("暂停", text(row(list, 0), R.id.movie_start_pause));
		press(list, 0, R.id.movie_start_pause);
		assertEquals(2, command().getFlag());
		assertEquals("继续", text(row(list, 0), R.id.movie_start_pause));
		assertEquals(20000, file.length());

		press(list, 0, R.id.movie_start_pause);
		// peek leaves the resume intent queued, so runService's command hands it to the service.
		assertEquals("resume", shadowOf(app).peekNextStartedService().getStringExtra("flag"));
		runService();
		assertEquals(Constant.ConValue.ACTION_DOWNLOAD_SUCCESS, report.getAction());
		// The stub saw exactly one range request, starting at the saved offset, and the appended
		// bytes complete the file.
		assertEquals(List.of("bytes=20000-"), server.ranges);
		assertEquals(whole.toString(), read(file));
		// A finished download leaves no resume offset, so getData returns 0.
		assertEquals(0, new FileService(app).getData(VIDEO));
	}

	@Test
	public void downloadingListFollowsProgressDeletesAndStartsTheNext() throws Exception {
		Activity drive = openDrive();
		WatchedList watched = new WatchedList();
		// Swaps in WatchedList so the test can see which threads remove entries.
		Constant.ConValue.currentList = watched;
		ThreadStaus a = entry(1, "a.mp4", true);
		a.setProgress(10);
		entry(2, "b.mp4", false);
		ThreadStaus c = entry(3, "c.mp4", false);
		File partial = write("a.mp4", new byte[100]);
		new FileService(app).save(a.getUrl(), 100);

		click(drive, R.id.show_download_list);
		Activity list = groupScreen();
		assertEquals("a.mp4", text(row(list, 0), R.id.movie_name));
		assertEquals("10%", text(row(list, 0), R.id.movie_percent));
		// Rows that are not current hide their start/pause button.
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.movie_start_pause).getVisibility());
		// Deleting the running entry removes its row, its partial file and its resume offset,
		// sends "stop", and saves the two remaining entries.
		press(list, 0, R.id.movie_delete);
		assertEquals("b.mp4", text(row(list, 0), R.id.movie_name));
		assertEquals(2, Constant.ConValue.currentList.size());
		assertFalse(partial.exists());
		assertEquals(0, new FileService(app).getData(a.getUrl()));
		assertEquals("stop", shadowOf(app).getNextStartedService().getStringExtra("flag"));
		assertEquals(2, SharedPreferenceManager.loadDownloadStatus(app).size());

		View first = row(list, 0);
		// A progress broadcast updates the current row's percent text and progress bar.
		app.sendBroadcast(new Intent(Constant.ConValue.ACTION_DOWNLOAD_PROGRESS).putExtra("progress", 42));
		idle();
		assertEquals("42%", text(first, R.id.movie_percent));
		assertEquals(42, ((ProgressBar) first.findViewById(R.id.download_progress)).getProgress());
		// A success broadcast drops the head entry and starts the next one, c, as current. The
		// following service start may come only after more main-looper work, so the test polls for
		// it.
		app.sendBroadcast(new Intent(Constant.ConValue.ACTION_DOWNLOAD_SUCCESS).putExtra("file", partial));
		waitFor(() -> shadowOf(app).peekNextStartedService() != null);
		assertEquals(c.getUrl(), shadowOf(app).getNextStartedService().getStringExtra("url"));
		assertEquals(c, Constant.ConValue.currentThreadStaus);
		assertTrue(c.isCurrent());
		assertEquals(List.of(c), Constant.ConValue.currentList);
		// Every removal ran on the main looper thread.
		assertEquals(Set.of(Looper.getMainLooper().getThread()), new HashSet<>(watched.removers));

		// the list listens while it lives, through back and a new opening, and no longer
		click(list, R.id.back);
		click(groupScreen(), R.id.show_download_list);
		// Reopening after back leaves one registered receiver, and destroying the activity removes
		// it.
		assertEquals(1, receiversOf(DownloadStatesActivity.class));
		GroupActivity.group.getLocalActivityManager().destroyActivity("downloadStatesActivity", true);
		assertEquals(0, receiversOf(DownloadStatesActivity.class));
	}

	/** Records the threads that take entries off the download list. */
	static class WatchedList extends ArrayList<ThreadStaus> {
		/**
		 * Filled by remove(int), the only override, so other removal methods go unrecorded.
		 */
		final List<Thread> removers = new ArrayList<>();

		@Override
		public ThreadStaus remove(int index) {
			removers.add(Thread.currentThread());
			return super.remove(index);
		}
	}


	@Test
	public void deletingTheRunningDownloadLeavesNoResumePointForItsLink() throws Exception {
		// 20 MiB of bytes from 1 to 251 with no zeros, so any gap left unwritten would break the
		// final comparison.
		byte[] whole = new byte[20 << 20];
		for (int i = 0; i < whole.length; i++)
			whole[i] = (byte) (i % 251 + 1);
		File served = new File(www, "v/clip.mp4");
		served.getParentFile().mkdirs();
		Files.write(served.toPath(), whole);
		Activity drive = openDrive();
		pageDownload(drive, VIDEO, R.id.down_video);
		click(drive, R.id.show_download_list);
		Activity list = groupScreen();
		FileService offsets = new FileService(app);
		DownloadService running = command();
		// Waits until the downloader has saved a first nonzero offset, which means the download is
		// mid-way.
		waitFor(() -> offsets.getData(VIDEO) > 0);
		// the downloader blocks at its next offset while the running download is deleted
		synchronized (ReflectionHelpers.getField(running, "fileService")) {
			press(list, 0, R.id.movie_delete);
		}
		// Deleting the running entry sends "stop", and handing that command to the service leaves
		// the url's offset at 0.
		assertEquals("stop", shadowOf(app).peekNextStartedService().getStringExtra("flag"));
		command();
		assertEquals(0, offsets.getData(VIDEO));

		// The same link downloaded again starts from byte 0, and the result must equal the whole
		// source.
		pageDownload(drive, VIDEO, R.id.down_video);
		runService();
		assertEquals(Constant.ConValue.ACTION_DOWNLOAD_SUCCESS, report.getAction());
		assertArrayEquals(whole, Files.readAllBytes(new File(AppInfo.LocalInfo.DOWNLOAD_FILE_DIR, "clip.mp4").toPath()));
	}

	@Test
	public void downloadedListPlaysAndDeletesFiles() throws Exception {
		Activity drive = openDrive();
		// Only x.mp4 exists on disk. y.mp4 appears in the list but has no file.
		File x = write("x.mp4", new byte[2048]);
		for (String name : new String[] { "x.mp4", "y.mp4" }) {
			DownloadFile done = new DownloadFile();
			done.setName(name);
			done.setPath(new File(AppInfo.LocalInfo.DOWNLOAD_FILE_DIR, name).getAbsolutePath());
			done.setFileSize(name.equals("x.mp4") ? 2048 : 5000000);
			Constant.ConValue.currentDownloadFiles.add(done);
		}
		click(drive, R.id.show_downloaded_list);
		Activity list = groupScreen();
		assertEquals("x.mp4", text(row(list, 0), R.id.movie_name));
		// Sizes are shown through Formatter.formatFileSize.
		assertEquals(Formatter.formatFileSize(app, 5000000), text(row(list, 1), R.id.movie_size));

		press(list, 0, R.id.movie_play);
		VideoSource source = played(VideoPlayerActivity.class);
		assertEquals(x.getAbsolutePath(), source.getUrl());
		// A downloaded file plays from its local path, not as a network source.
		assertFalse(source.isNet());

		// Deleting removes the file and its row, and the saved downloaded list keeps one entry.
		press(list, 0, R.id.movie_delete);
		assertFalse(x.exists());
		assertEquals("y.mp4", text(row(list, 0), R.id.movie_name));
		assertNull(row(list, 1));
		assertEquals(1, SharedPreferenceManager.loadDownloadFiless(app).size());
	}
}
