/*
 * Covers Wi-Fi file sharing. FtpService serves external storage over FTP on port 2221 until it is
 * destroyed. The Wi-Fi screen's switch starts and stops that service and shows the network name
 * and the ftp address. WifiListenerService toasts a reminder only while it runs and the device is
 * off Wi-Fi. The more tab's checkbox saves the reminder setting, which starts the listener at
 * launch. changeNetwork sets the active network and broadcasts CONNECTIVITY_ACTION so the listener
 * reacts.
 */
package com.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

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
import com.video.activity.MainV3Activity;
import com.video.activity.WifiManagerAcitivty;
import com.video.service.WifiListenerService;
import com.video.tool.FtpService;
import com.video.utils.SharedPreferenceManager;

import org.apache.commons.net.ftp.FTPClient;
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
import java.util.Arrays;

public class WifiTest extends AppTest {
	private static final String LISTENER = WifiListenerService.class.getName();

	@Test
	public void ftpServiceServesStorageUntilStopped() throws Exception {
		ServiceController<FtpService> service = Robolectric.buildService(FtpService.class).create().startCommand(0, 1);
		FTPClient ftp = new FTPClient();
		// A real commons-net client talks to the service over loopback, so upload, listing and
		// download go through actual sockets.
		ftp.connect("127.0.0.1", 2221);
		assertTrue(ftp.login("anonymous", "x"));
		// Passive mode makes the client open the data connections to the server.
		ftp.enterLocalPassiveMode();
		assertTrue(ftp.storeFile("clip.mp4", new ByteArrayInputStream("movie bytes".getBytes())));
		// 11 is the length of "movie bytes", so the upload landed in the root of external storage.
		assertEquals(11, new File(Environment.getExternalStorageDirectory(), "clip.mp4").length());
		assertTrue(Arrays.asList(ftp.listNames()).contains("clip.mp4"));
		ByteArrayOutputStream back = new ByteArrayOutputStream();
		assertTrue(ftp.retrieveFile("clip.mp4", back));
		assertEquals("movie bytes", back.toString("UTF-8"));
		ftp.logout();
		ftp.disconnect();

		service.destroy();
		// After destroy, the loop tries a connection every 50 ms. A successful connection means
		// the port is still open, and once more than 10000 ms have been waited the test fails. The
		// first refused connection ends the loop.
		for (int waited = 0; ; waited += 50) {
			try (Socket socket = new Socket("127.0.0.1", 2221)) {
				if (waited > 10000)
					fail("port 2221 still open after the service stopped");
				Thread.sleep(50);
			} catch (IOException closed) {
				break;
			}
		}
	}

	@Test
	public void wifiScreenSwitchStartsAndStopsTheServer() throws Exception {
		MainV3Activity main = startMain();
		click(main, R.id.main_tab_net);
		click(groupScreen(), R.id.wifi_manager);
		WifiManagerAcitivty screen = (WifiManagerAcitivty) groupScreen();
		// The connection info is set on the screen's WifiManager before the switch is pressed, so
		// it is in place when the server starts.
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("HomeNet");
		shadowOf(info).setInetAddress(InetAddress.getByName("192.168.1.23"));
		shadowOf((WifiManager) screen.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		Button button = screen.findViewById(R.id.server_switch_btn);
		TextView name = screen.findViewById(R.id.wifi_name);
		TextView tips = screen.findViewById(R.id.ftp_tips);
		ImageView icon = screen.findViewById(R.id.wifi_img);

		click(screen, R.id.server_switch_btn);
		assertEquals(FtpService.class.getName(), name(shadowOf(app).getNextStartedService()));
		assertEquals(screen.getString(R.string.stop_server), button.getText().toString());
		// The SSID is shown with the surrounding quotes, just as the WifiInfo returns it.
		assertEquals("\"HomeNet\"", name.getText().toString());
		assertEquals(View.VISIBLE, tips.getVisibility());
		// The address shown combines the Wi-Fi IP with port 2221.
		assertEquals("ftp://192.168.1.23:2221", tips.getText().toString().trim());
		assertEquals(R.drawable.wifi_connect_icon, shadowOf(icon.getDrawable()).getCreatedFromResId());

		// A second press stops the service and restores the button text, the title, the hidden
		// tips and the normal icon.
		click(screen, R.id.server_switch_btn);
		assertEquals(FtpService.class.getName(), name(shadowOf(app).getNextStoppedService()));
		assertEquals(screen.getString(R.string.start_server), button.getText().toString());
		assertEquals(screen.getString(R.string.wifi_state), name.getText().toString());
		assertEquals(View.GONE, tips.getVisibility());
		assertEquals(R.drawable.wifi_normal_icon, shadowOf(icon.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void listenerRemindsOnlyWhenOffWifiWhileRunning() {
		ServiceController<WifiListenerService> service = Robolectric.buildService(WifiListenerService.class).create().startCommand(0, 1);
		// The listener is running and the network is mobile, so the no-Wi-Fi toast appears.
		changeNetwork(ConnectivityManager.TYPE_MOBILE);
		assertEquals(app.getString(R.string.no_wifi), ShadowToast.getTextOfLatestToast());

		// Toasts are reset, so that the absence of a toast after switching to Wi-Fi can be
		// asserted.
		ShadowToast.reset();
		changeNetwork(ConnectivityManager.TYPE_WIFI);
		assertNull(ShadowToast.getLatestToast());

		service.destroy();
		// Once the service is destroyed, even a switch to mobile gives no toast.
		changeNetwork(ConnectivityManager.TYPE_MOBILE);
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void reminderSettingStartsListenerAtLaunchAndBySwitch() throws Exception {
		MainV3Activity main = startMain();
		// The setting starts off, so the first launch starts no service.
		assertNull(shadowOf(app).getNextStartedService());
		click(main, R.id.main_tab_more);
		CheckBox remind = main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.remind_nowifi);
		assertFalse(remind.isChecked());
		remind.performClick();
		assertEquals(LISTENER, name(shadowOf(app).getNextStartedService()));
		assertTrue(SharedPreferenceManager.getWifiListenerState(app));
		remind.performClick();
		assertEquals(LISTENER, name(shadowOf(app).getNextStoppedService()));
		assertFalse(SharedPreferenceManager.getWifiListenerState(app));
		// The checkbox is left on, so the following startMain must start the listener at launch.
		remind.performClick();
		assertEquals(LISTENER, name(shadowOf(app).getNextStartedService()));
		startMain();
		assertEquals(LISTENER, name(shadowOf(app).getNextStartedService()));
	}

	private static String name(Intent intent) {
		return intent.getComponent().getClassName();
	}

	private void changeNetwork(int type) {
		ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected network of the given type becomes the active one before the broadcast, so
		// whatever handles the broadcast sees that type.
		shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
	}
}
