/*
 * Tests the live-TV screen reached from the net tab: the channel list comes from the server, and
 * each channel's icon is downloaded into the image cache. Selecting a channel updates the title
 * and image, play starts TVTestActivity with the chosen link, and empty or broken answers leave no
 * list. A cut-off image must not be cached, and help offers a Flash plugin download. openTV saves
 * isTVLock as true, so the screen opens inside the group without an activation dialog.
 */
package com.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fensanex.feifanyy.R;
import com.sun.net.httpserver.HttpServer;
import com.video.activity.TVTestActivity;
import com.video.utils.AppInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.imageio.ImageIO;

public class TVTest extends AppTest {
	/**
	 * Channel icons are expected in this folder under their file names.
	 */
	private final File cache = new File(AppInfo.LocalInfo.IMAGE_CACHE_DIR, "cache");

	/** Serves two channels, each with a PNG of its own size, and opens live TV. */
	private Activity openTV() throws Exception {
		// The two icons have different sizes, 2x3 and 5x4, so assertChannel can tell which one is
		// shown by its intrinsic size.
		png("tv/one.png", 2, 3);
		png("tv/two.png", 5, 4);
		// The cached files are deleted before their folder, because a directory delete only
		// succeeds once it is empty; this makes each run download the icons again.
		new File(cache, "one.png").delete();
		new File(cache, "two.png").delete();
		cache.delete();
		return openTV("{'splist':[{'id':'1','title':'一台','ico':'http://img.example/tv/one.png','Link':'http://live.example/one'},"
				+ "{'id':'2','title':'二台','ico':'http://img.example/tv/two.png','Link':'http://live.example/two'}]}");
	}

	/** Opens live TV with the server answering list for the channel list, or nothing for null. */
	private Activity openTV(String list) throws Exception {
		if (list != null)
			serve("upvod/flyydlup/dst/dstjson", list.replace('\'', '"'));
		app.getSharedPreferences("share", Context.MODE_PRIVATE).edit().putBoolean("isTVLock", true).commit();
		click(startMain(), R.id.main_tab_net);
		click(groupScreen(), R.id.play_tv);
		return groupScreen();
	}

	private void png(String path, int width, int height) throws Exception {
		File file = new File(www, path);
		file.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
	}

	private static void assertChannel(Activity screen, String title, int width, int height) {
		assertEquals(title, ((TextView) screen.findViewById(R.id.tv_info)).getText().toString());
		Drawable image = ((ImageView) screen.findViewById(R.id.tv_img)).getDrawable();
		// Width and height are compared as one "WxH" string, so a failure shows both numbers at
		// once.
		assertEquals(width + "x" + height, image.getIntrinsicWidth() + "x" + image.getIntrinsicHeight());
	}

	@Test
	public void channelsComeFromTheServerAndPlayOpensTheChosenLink() throws Exception {
		Activity screen = openTV();
		assertChannel(screen, "一台", 2, 3);
		assertTrue(new File(cache, "one.png").isFile());

		((ListView) screen.findViewById(R.id.tv_list)).getChildAt(1).performClick();
		idle();
		assertChannel(screen, "二台", 5, 4);
		assertTrue(new File(cache, "two.png").isFile());

		click(screen, R.id.play_btn);
		Intent flash = shadowOf(app).getNextStartedActivity();
		assertEquals(TVTestActivity.class.getName(), flash.getComponent().getClassName());
		assertEquals("http://live.example/two", flash.getStringExtra("tvLink"));
		Activity player = Robolectric.buildActivity(TVTestActivity.class, flash).setup().get();
		assertEquals("http://live.example/two", shadowOf((WebView) player.findViewById(R.id.flashwebview)).getLastLoadedUrl());
	}

	@Test
	public void noChannelListLeavesTheScreenEmpty() throws Exception {
		// Three answers are tried: no response, JSON without splist, and HTML. Each must close the
		// loading dialog and leave the list without an adapter.
		for (String answer : new String[] { null, "{}", "<html>busy</html>" }) {
			Activity screen = openTV(answer);
			assertFalse(answer, ShadowDialog.getLatestDialog().isShowing());
			assertNull(((ListView) screen.findViewById(R.id.tv_list)).getAdapter());
		}
	}

	@Test
	public void channelImageCutOffIsNotKeptInTheCache() throws Exception {
		HttpServer cut = loopback(exchange -> {
			// A length of 0 means a chunked response: the handler sends 10 bytes and then throws,
			// so the connection drops in the middle of the body.
			exchange.sendResponseHeaders(200, 0);
			exchange.getResponseBody().write(new byte[10]);
			exchange.getResponseBody().flush();
			throw new IOException("connection lost");
		});
		openTV("{'splist':[{'id':'1','title':'一台','ico':'http://127.0.0.1:" + cut.getAddress().getPort() + "/tv/cut.png','Link':'http://live.example/one'}]}");
		// The partial download must not be left in the cache under its file name.
		assertFalse(new File(cache, "cut.png").exists());
	}

	@Test
	public void helpOffersTheFlashPluginAndInstallsItsDownload() throws Exception {
		// The cjjson answer supplies the link the help dialog downloads.
		serve("upvod/flyydlup/dst/cjjson", "{\"splist\":[{\"Link\":\"http://dl.example/flash.apk\"}]}");
		serve("flash.apk", "apk bytes");
		Activity screen = openTV();
		click(screen, R.id.tv_help);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.help_info_rel).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.tv_info_rel).getVisibility());

		click(screen, R.id.tv_help_btn);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否下载Flash插件?", shadowOf(offer).getMessage().toString());
		// Earlier started activities are cleared, so the next one read is the installer started by
		// the download.
		shadowOf(app).clearNextStartedActivities();
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(install.getData().getPath().endsWith("flash.apk"));
		assertEquals("apk bytes", new String(Files.readAllBytes(new File(install.getData().getPath()).toPath())));
	}
}
