package com.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.fensanex.feifanyy.R;
import com.video.activity.LoadActivity;
import com.video.activity.MainV3Activity;
import com.video.activity.WifiManagerAcitivty;
import com.video.service.WifiListenerService;
import com.video.tool.FtpService;
import com.video.utils.SharedPreferenceManager;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

public class WifiTest extends AppTest {

	@Test
	public void ftpServiceServesStorageUntilStopped() throws Exception {
		ServiceController<FtpService> service = Robolectric.buildService(FtpService.class).create().startCommand(0, 1);
		FTPClient ftp = new FTPClient();
		ftp.connect("127.0.0.1", 2221);
		assertTrue(ftp.login("anonymous", "guest@example"));
		ftp.enterLocalPassiveMode();
		ftp.setFileType(FTP.BINARY_FILE_TYPE);
		byte[] movie = "movie bytes".getBytes(StandardCharsets.UTF_8);
		assertTrue(ftp.storeFile("clip.mp4", new ByteArrayInputStream(movie)));
		File stored = new File(Environment.getExternalStorageDirectory(), "clip.mp4");
		assertEquals("movie bytes", new String(Files.readAllBytes(stored.toPath()), StandardCharsets.UTF_8));
		boolean listed = false;
		for (FTPFile file : ftp.listFiles())
			listed |= file.getName().equals("clip.mp4");
		assertTrue(listed);
		ByteArrayOutputStream back = new ByteArrayOutputStream();
		assertTrue(ftp.retrieveFile("clip.mp4", back));
		assertEquals("movie bytes", back.toString("UTF-8"));
		ftp.logout();
		ftp.disconnect();

		service.destroy();
		try (Socket socket = new Socket("127.0.0.1", 2221)) {
			fail("port 2221 still open after the service stopped");
		} catch (IOException expected) {
		}
	}

	@Test
	public void wifiScreenSwitchStartsAndStopsTheServer() throws Exception {
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("HomeNet");
		shadowOf(info).setInetAddress(InetAddress.getByName("192.168.1.23"));
		shadowOf(wifi).setConnectionInfo(info);
		MainV3Activity main = startMain();
		click(main, R.id.main_tab_net);
		click(groupScreen(), R.id.wifi_manager);
		WifiManagerAcitivty screen = (WifiManagerAcitivty) groupScreen();
		Button button = screen.findViewById(R.id.server_switch_btn);
		TextView name = screen.findViewById(R.id.wifi_name);
		TextView tips = screen.findViewById(R.id.ftp_tips);
		ImageView icon = screen.findViewById(R.id.wifi_img);
		assertEquals(screen.getString(R.string.start_server), button.getText().toString());

		click(screen, R.id.server_switch_btn);
		assertEquals(new ComponentName(app, FtpService.class), shadowOf(app).getNextStartedService().getComponent());
		assertEquals(screen.getString(R.string.stop_server), button.getText().toString());
		assertTrue(name.getText().toString().contains("HomeNet"));
		assertEquals(View.VISIBLE, tips.getVisibility());
		assertEquals("ftp://192.168.1.23:2221", tips.getText().toString().trim());
		assertEquals(R.drawable.wifi_connect_icon, shadowOf(icon.getDrawable()).getCreatedFromResId());

		click(screen, R.id.server_switch_btn);
		assertEquals(new ComponentName(app, FtpService.class), shadowOf(app).getNextStoppedService().getComponent());
		assertEquals(screen.getString(R.string.start_server), button.getText().toString());
		assertEquals(screen.getString(R.string.wifi_state), name.getText().toString());
		assertEquals(View.GONE, tips.getVisibility());
		assertEquals(R.drawable.wifi_normal_icon, shadowOf(icon.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void listenerRemindsOnlyWhenOffWifiWhileRunning() {
		ServiceController<WifiListenerService> service = Robolectric.buildService(WifiListenerService.class).create().startCommand(0, 1);
		changeNetwork(ConnectivityManager.TYPE_MOBILE);
		assertEquals(app.getString(R.string.no_wifi), ShadowToast.getTextOfLatestToast());

		ShadowToast.reset();
		changeNetwork(ConnectivityManager.TYPE_WIFI);
		assertNull(ShadowToast.getLatestToast());

		service.destroy();
		changeNetwork(ConnectivityManager.TYPE_MOBILE);
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void reminderSettingStartsListenerAtLaunchAndBySwitch() throws Exception {
		MainV3Activity main = startMain();
		assertFalse(startedListener());
		click(main, R.id.main_tab_more);
		CheckBox remind = main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.remind_nowifi);
		assertFalse(remind.isChecked());

		remind.performClick();
		idle();
		assertTrue(startedListener());
		assertTrue(SharedPreferenceManager.getWifiListenerState(app));
		remind.performClick();
		idle();
		assertEquals(new ComponentName(app, WifiListenerService.class), shadowOf(app).getNextStoppedService().getComponent());
		assertFalse(SharedPreferenceManager.getWifiListenerState(app));
		remind.performClick();
		idle();
		assertTrue(startedListener());

		Robolectric.buildActivity(LoadActivity.class).setup();
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertTrue(startedListener());
	}

	private boolean startedListener() {
		Intent started;
		while ((started = shadowOf(app).getNextStartedService()) != null) {
			if (started.getComponent().getClassName().equals(WifiListenerService.class.getName()))
				return true;
		}
		return false;
	}

	private void changeNetwork(int type) {
		ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
	}
}
