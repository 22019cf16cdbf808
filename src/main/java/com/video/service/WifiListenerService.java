/*
 * Shows a long toast on every connectivity change that leaves no active network or a non-Wi-Fi
 * one. This lasts as long as the service exists, since the receiver is registered in onCreate and
 * unregistered in onDestroy.
 */
package com.video.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.widget.Toast;

import com.fensanex.feifanyy.R;

/**
 * While it runs, reminds the user when the network changes to one that isn't Wi-Fi.
 */
public class WifiListenerService extends Service {
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
			NetworkInfo info = manager.getActiveNetworkInfo();
			if (info == null || info.getType() != ConnectivityManager.TYPE_WIFI) {
				Toast.makeText(context, R.string.no_wifi, Toast.LENGTH_LONG).show();
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		// CONNECTIVITY_ACTION is sticky, so the receiver also runs once right away with the
		// current state.
		registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
