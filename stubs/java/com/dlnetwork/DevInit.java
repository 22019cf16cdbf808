// Stand-in for the offer-wall coin SDK's entry point: unpaid, balance 0 unless a test sets one.
package com.dlnetwork;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class DevInit {
	private static int balance;

	/** Tests only. */
	public static synchronized void setBalance(int coins) {
		balance = coins;
	}

	public static synchronized int getTotalMoney(Context context) {
		return balance;
	}

	/** The real SDK opens its offer wall; this only shows that it was asked. */
	public static void showOffers(Context context) {
		Toast.makeText(context, "积分墙", Toast.LENGTH_SHORT).show();
	}

	/** Answers later on the main thread, as the SDK does once its server replied. */
	public static void spendMoney(Context context, int coins, final SpendMoneyListener listener) {
		final long remaining;
		synchronized (DevInit.class) {
			if (coins > balance) {
				remaining = -1;
			} else {
				balance -= coins;
				remaining = balance;
			}
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (remaining < 0) {
					listener.spendMoneyFailed("余额不足");
				} else {
					listener.spendMoneySuccess(remaining);
				}
			}
		});
	}
}
