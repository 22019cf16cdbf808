package com.video;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;


import com.dlnetwork.DevInit;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.video.activity.GroupActivity;
import com.video.activity.LoadActivity;
import com.video.activity.MainV3Activity;
import com.video.model.ThreadStaus;
import com.video.tool.Constant;
import com.video.tool.ExitApplication;
import com.video.utils.HttpManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.FileServer;

/**
 * Runs each test against a fresh stub web server (reached as the JVM's HTTP proxy) and fresh app
 * statics; AsyncTasks run inline so a test only needs to idle the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	protected File www;
	protected FileServer server;
	protected Application app;
	private final List<HttpServer> ownServers = new ArrayList<>();

	@Before
	public void startServer() throws Exception {
		app = RuntimeEnvironment.getApplication();
		www = tmp.newFolder("www");
		server = FileServer.start(www, 0);
		server.useAsProxy();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Constant.ConValue.totalMoney = 0;
		Constant.ConValue.isFormat = false;
		Constant.ConValue.isClearAd = false;
		Constant.ConValue.isRegister = false;
		Constant.ConValue.isRun = false;
		Constant.ConValue.currentList = new ArrayList<>();
		Constant.ConValue.currentDownloadFiles = new ArrayList<>();
		Constant.ConValue.currentThreadStaus = new ThreadStaus();
		DevInit.setBalance(0);
		GroupActivity.group = null;
		ReflectionHelpers.setStaticField(ExitApplication.class, "instance", null);
		ReflectionHelpers.setStaticField(HttpManager.class, "instance", null);
	}

	@After
	public void stopServer() {
		server.stop();
		for (HttpServer own : ownServers)
			own.stop(0);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	protected void serve(String path, String content) throws Exception {
		File file = new File(www, path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
	}

	/** A server of the test's own on loopback, which the proxy leaves alone; stopped after the test. */
	protected HttpServer loopback(HttpHandler handler) throws Exception {
		HttpServer own = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		own.createContext("/", handler);
		own.start();
		ownServers.add(own);
		return own;
	}

	/** How many receivers registered now belong to the screen's own (inner) classes. */
	protected int receiversOf(Class<?> screen) {
		return (int) shadowOf(app).getRegisteredReceivers().stream()
				.filter(r -> r.broadcastReceiver.getClass().getName().startsWith(screen.getName() + "$"))
				.count();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the splash with the server saying no update is due and opens the main screen. */
	protected MainV3Activity startMain() throws Exception {
		serve("upvod/flyydlup/gx/tjson", "{\"status\":\"0\"}");
		Robolectric.buildActivity(LoadActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		Intent next = shadowOf(app).getNextStartedActivity();
		return Robolectric.buildActivity(MainV3Activity.class, next).setup().get();
	}

	/** The screen the net tab's group shows now. */
	protected static Activity groupScreen() {
		return GroupActivity.group.getLocalActivityManager().getCurrentActivity();
	}

	protected static void click(Activity screen, int id) {
		View view = screen.findViewById(id);
		view.performClick();
		idle();
	}
}
