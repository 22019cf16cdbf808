/*
 * Wraps a BroadcastReceiver that turns four money-related Intent actions into calls on an
 * OptionMoneyListener. startSpendBoradcastReceiver registers the receiver on the constructor's
 * context and stopSpendBoradcastReceiver unregisters it, so the two calls are made as a pair. The
 * listener must be set before any broadcast arrives, because onReceive calls it with no null
 * check.
 */
package com.video.tool;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class SpendMoneyBroadcast {
	private Context mContext;
	private SpendBoradcastReceiver mSpendBoradcastReceiver;
	private OptionMoneyListener optionMoneyListener;
	private static int spendMoney = 40;

	public SpendMoneyBroadcast(Context mContext) {
		this.mContext = mContext;
		mSpendBoradcastReceiver = new SpendBoradcastReceiver();
	}

	public void setOptionMoneyListener(OptionMoneyListener optionMoneyListener) {
		this.optionMoneyListener = optionMoneyListener;
	}

	/**
	 * 注册金额相关广播
	 */
	public void startSpendBoradcastReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Constant.ConValue.ACTION_GET_TOTAL_MONEY);
		intentFilter.addAction(Constant.ConValue.ACTION_SET_TOTAL_MONEY);
		intentFilter.addAction(Constant.ConValue.ACTION_SPEND_MONEY);
		intentFilter.addAction(Constant.ConValue.ACTION_GIVE_MONEY);

		// Registers on the same context and receiver instance that stopSpendBoradcastReceiver
		// later unregisters.
		mContext.registerReceiver(mSpendBoradcastReceiver, intentFilter);
	}

	/**
	 * 注销金额相关广播
	 */
	public void stopSpendBoradcastReceiver() {
		mContext.unregisterReceiver(mSpendBoradcastReceiver);
	}

	public class SpendBoradcastReceiver extends BroadcastReceiver {
		/**
		 * Overwritten with each broadcast's action before dispatch.
		 */
		private String action = null;

		@Override
		public void onReceive(Context context, Intent intent) {
			action = intent.getAction();

			if (Constant.ConValue.ACTION_GET_TOTAL_MONEY.equals(action)) {
				optionMoneyListener.getTotalMoney();
			} else if (Constant.ConValue.ACTION_SET_TOTAL_MONEY.equals(action)) {
				// The set, spend and give actions need getExtras() to be non-null. A missing key
				// reads as 0, or as false for isDoClear.
				int setMoney = intent.getExtras().getInt("setMoney");
				optionMoneyListener.setMoney(setMoney);
			} else if (Constant.ConValue.ACTION_SPEND_MONEY.equals(action)) {
				int spendMoney = intent.getExtras().getInt("spendMoney");
				boolean isDoClear = intent.getExtras().getBoolean("isDoClear");
				// When isDoClear is true, stopRoll reaches the listener before spendMoney does.
				if (isDoClear) {
					optionMoneyListener.stopRoll();
				}
				optionMoneyListener.spendMoney(spendMoney);
			} else if (Constant.ConValue.ACTION_GIVE_MONEY.equals(action)) {
				int giveMoney = intent.getExtras().getInt("giveMoney");
				optionMoneyListener.giveMoney(giveMoney);
			}
		}
	}

	/**
	 * 金额操作回调
	 */
	public interface OptionMoneyListener {
		public void getTotalMoney();

		public void setMoney(int setMoney);

		public void spendMoney(int spendMoney);

		public void stopRoll();

		public void giveMoney(int giveMoney);
	}
}
