/*
 * Forwards screen-on, screen-off and user-present broadcasts to the listener passed to
 * requestScreenStateUpdate. Calls must pair: request registers one receiver and sets
 * Constant.ConValue.isRegister true, and stop unregisters it and sets the flag false.
 */
package com.video.tool;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

/**
 * Tells its listener when the screen turns on or off and when the user unlocks it.
 */
public class ScreenObserver {
	private Context mContext;
	private ScreenBroadcastReceiver mScreenReceiver = new ScreenBroadcastReceiver();
	private ScreenStateListener mScreenStateListener;

	public ScreenObserver(Context context) {
		mContext = context;
	}

	/**
	 * Each action maps to one listener method. The listener is the one stored before registration,
	 * so a null listener passed in would fail here.
	 */
	private class ScreenBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_SCREEN_ON.equals(action)) {
				mScreenStateListener.onScreenOn();
			} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				mScreenStateListener.onScreenOff();
			} else if (Intent.ACTION_USER_PRESENT.equals(action)) {
				mScreenStateListener.onScreenPresent();
			}
		}
	}

	public void requestScreenStateUpdate(ScreenStateListener listener) {
		mScreenStateListener = listener;
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		mContext.registerReceiver(mScreenReceiver, filter);
		// The shared static flag lets other code check whether stopScreenStateUpdate is due, since
		// unregistering a receiver that is not registered throws IllegalArgumentException.
		Constant.ConValue.isRegister = true;
	}

	public void stopScreenStateUpdate() {
		mContext.unregisterReceiver(mScreenReceiver);
		Constant.ConValue.isRegister = false;
	}

	/**
	 * isInteractive is true while the device is ready to interact, which covers a screen that is
	 * on.
	 */
	public static boolean isScreenOn(PowerManager pm) {
		return pm.isInteractive();
	}

	public interface ScreenStateListener {
		public void onScreenOn();

		public void onScreenOff();

		public void onScreenPresent();
	}
}
