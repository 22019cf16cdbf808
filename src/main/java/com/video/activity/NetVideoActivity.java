/*
 * Gates four playback screens and two add-ons behind a one-time coin payment, and opens unlocked
 * screens inside GroupActivity's shared container. A click on a locked item records the chosen
 * PlayType and shows an activation dialog. Activating either offers DevInit's offers when the
 * cached balance is short, or calls DevInit.spendMoney with this activity as the listener. On
 * success the callback persists the unlock flag for the recorded PlayType, opens its screen,
 * broadcasts the spend and stores the new balance. The playType and isDoClear fields carry the
 * pending choice from the click to the callback.
 */
package com.video.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dlnetwork.DevInit;
import com.dlnetwork.SpendMoneyListener;
import com.fensanex.feifanyy.R;
import com.video.tool.Constant;
import com.video.tool.ExitApplication;
import com.video.tool.PlayType;

public class NetVideoActivity extends Activity implements View.OnClickListener,
		SpendMoneyListener {
	private LinearLayout linearLayout;
	private LinearLayout netVideoLayout;
	private Button wifiManager;
	private Button httpPlay;
	private Button skyDirviePlay;
	private Button webPlay;
	private Button tvPlay;
	private Button format_decoding;
	private Button clear_ad;
	private AlertDialog alertDialog;
	private AlertDialog addMoneyAlertDialog;
	private String downloadUrl = "http://update.example/upvod/flyydlup/zy/01.apk";
	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;
	/**
	 * Unlock flags for the four screens, read again from SharedPreferences on every click rather
	 * than cached when the activity is created.
	 */
	private boolean isHttpLock;
	private boolean isSkydriveLock;
	private boolean isWebLock;
	private boolean isTVLock;
	/**
	 * Feature chosen by the last click on a locked item; spendMoneySuccess switches on it, so it
	 * must be set before showUpdataDialog is called.
	 */
	private PlayType playType;
	/**
	 * Created only when a spend starts; both spend callbacks dismiss it, so they rely on a spend
	 * having been started from this activity.
	 */
	protected ProgressDialog mProgressDialog;
	/**
	 * True while an ad-removal purchase is pending; it decides the isDoClear extra of the success
	 * broadcast.
	 */
	private boolean isDoClear = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is inflated with the parent's inflater because this activity runs embedded
		// under a parent; the dialogs below also use getParent() as their context.
		View viewToLoad = LayoutInflater.from(getParent()).inflate(
				R.layout.net_video, null);
		this.setContentView(viewToLoad);
		// Registers this activity with the shared ExitApplication instance.
		ExitApplication.getInstance().addActivity(this);
		// The private preferences file "share" holds the persisted unlock flags; spendMoneySuccess
		// reuses this editor to write them.
		sharedPreferences = getSharedPreferences("share", MODE_PRIVATE);
		editor = sharedPreferences.edit();
		initViews();
	}

	private void initViews() {
		netVideoLayout = (LinearLayout) findViewById(R.id.netVideo);
		linearLayout = (LinearLayout) findViewById(R.id.linearlayrUrl);
		wifiManager = (Button) findViewById(R.id.wifi_manager);
		httpPlay = (Button) findViewById(R.id.play_http);
		skyDirviePlay = (Button) findViewById(R.id.play_skydrive);
		webPlay = (Button) findViewById(R.id.play_web);
		tvPlay = (Button) findViewById(R.id.play_tv);
		format_decoding = (Button) findViewById(R.id.format_decoding);
		clear_ad = (Button) findViewById(R.id.clear_ad);
		netVideoLayout.setOnClickListener(this);
		wifiManager.setOnClickListener(this);
		httpPlay.setOnClickListener(this);
		skyDirviePlay.setOnClickListener(this);
		webPlay.setOnClickListener(this);
		tvPlay.setOnClickListener(this);
		format_decoding.setOnClickListener(this);
		clear_ad.setOnClickListener(this);
	}

	/**
	 * 弹出功能激活提示，金币不足时引导去做任务领取金币
	 * 
	 * @param title
	 * @param msg
	 */
	protected void showUpdataDialog(String title, String msg) {
		// The positive button declines and the negative button activates; the built dialog is kept
		// in alertDialog so that the decline handler can dismiss it.
		AlertDialog.Builder builer = new AlertDialog.Builder(this.getParent());
		builer.setTitle(title);
		builer.setMessage(msg);
		builer.setPositiveButton("否", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				alertDialog.dismiss();
			}
		});
		builer.setNegativeButton("激活", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only the cached balance is checked; when it is below the price, no spend is
				// attempted and the user is offered DevInit's offers instead.
				if (Constant.ConValue.totalMoney < Constant.ConValue.spendMoney) {
					AlertDialog.Builder builer = new AlertDialog.Builder(
							NetVideoActivity.this.getParent());
					builer.setMessage("提示:\n 余额不足200金币，是否立即做任务免费领取金币");
					builer.setPositiveButton("否",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Declining to earn coins abandons a pending ad-removal
									// purchase.
									if(isDoClear){
										isDoClear = false;
									}
									addMoneyAlertDialog.dismiss();
								}
							});
					builer.setNegativeButton("是",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									DevInit.showOffers(NetVideoActivity.this);
								}
							});
					addMoneyAlertDialog = builer.create();
					addMoneyAlertDialog.show();
				} else {
					// The result arrives later through spendMoneySuccess or spendMoneyFailed on
					// this activity; the progress dialog cannot be cancelled, so only those
					// callbacks close it.
					DevInit.spendMoney(NetVideoActivity.this,
							Constant.ConValue.spendMoney, NetVideoActivity.this);
					mProgressDialog = new ProgressDialog(
							NetVideoActivity.this.getParent());
					mProgressDialog.setMessage("正在加载中，请稍后...");
					mProgressDialog.setCanceledOnTouchOutside(false);
					mProgressDialog.setCancelable(false);
					mProgressDialog.show();
				}
			}
		});
		alertDialog = builer.create();
		alertDialog.show();
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.play_http:
			// A missing key counts as locked; spendMoneySuccess stores true here after a purchase,
			// so later clicks skip the dialog.
			isHttpLock = sharedPreferences.getBoolean("isHttpLock", false);
			if (!isHttpLock) {
				playType = PlayType.HTTP;
				showUpdataDialog("协议播放功能",
						"激活手机协议播放可以通过链接来在手机播放你想看的电影（如：FVOD://xxx|xxxx|name.rmvb）");
			} else {
				// Starts the screen in GroupActivity's LocalActivityManager under the id
				// "playHttpActivity" and shows its decor view as the group's content; the other
				// unlocked screens use the same pattern with their own ids.
				intent.setClass(this, PlayHttpActivity.class).addFlags(
						Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Window window = GroupActivity.group.getLocalActivityManager()
						.startActivity("playHttpActivity", intent);
				View view = window.getDecorView();
				GroupActivity.group.setContentView(view);
			}
			break;
		case R.id.play_skydrive:
			isSkydriveLock = sharedPreferences.getBoolean("isSkydriveLock",
					false);
			if (!isSkydriveLock) {
				playType = PlayType.SKYDRIVER;
				showUpdataDialog("种子影库功能", "可以播放网络种子库里面的高清视频以及进行下载储存这些电影");
			} else {
				intent.setClass(this, SkyDriverPlayActivity.class).addFlags(
						Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Window window = GroupActivity.group.getLocalActivityManager()
						.startActivity("skyDriverPlayActivity", intent);
				View view = window.getDecorView();
				GroupActivity.group.setContentView(view);
			}
			break;
		case R.id.play_web:
			isWebLock = sharedPreferences.getBoolean("isWebLock", false);
			if (!isWebLock) {
				playType = PlayType.WEB;
				showUpdataDialog("网络影库功能",
						"激活后可以播放网页中需要影音播放器才可以播放的影片（部分格式需要用到影视解码才可以进行播放）可以轻松浏览各大网站在线观看电影");
			} else {
				intent.setClass(this, PlayWebBrowerActivity.class).addFlags(
						Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Window window = GroupActivity.group.getLocalActivityManager()
						.startActivity("Web", intent);
				View view = window.getDecorView();
				GroupActivity.group.setContentView(view);
			}
			break;
		case R.id.play_tv:
			isTVLock = sharedPreferences.getBoolean("isTVLock", false);
			if (!isTVLock) {
				playType = PlayType.TV;
				showUpdataDialog("直播影视功能", "激活后可以播放高清无码直播影视");
			} else {
				intent.setClass(this, TVPlayActivity.class).addFlags(
						Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Window window = GroupActivity.group.getLocalActivityManager()
						.startActivity("tv", intent);
				View view = window.getDecorView();
				GroupActivity.group.setContentView(view);
			}
			break;
		case R.id.format_decoding:
			// Decoding and ad removal read the in-memory Constant flags rather than preferences;
			// spendMoneySuccess sets both the flag and the stored value.
			if (!Constant.ConValue.isFormat) {
				playType = PlayType.FROMAT;
				showUpdataDialog("影视解码功能", "全格式解码可以支持播放全格式的视频（支持网页播放影片的全部格式）");
			} else {
				Toast.makeText(this, "已解码", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.clear_ad:
			if (!Constant.ConValue.isClearAd) {
				playType = PlayType.CLEARAD;
				// Marks the ad-removal purchase as pending so that the success broadcast can
				// report it.
				isDoClear = true;
				showUpdataDialog("去除广告功能", "可以去除应用内所有广告");
			} else {
				Toast.makeText(this, "已去除广告", Toast.LENGTH_SHORT).show();
			}
			break;
		// The Wi-Fi manager has no lock and always opens directly.
		case R.id.wifi_manager:
			intent.setClass(this, WifiManagerAcitivty.class).addFlags(
					Intent.FLAG_ACTIVITY_CLEAR_TOP);
			Window window = GroupActivity.group.getLocalActivityManager()
					.startActivity("Wifi", intent);
			View view = window.getDecorView();
			GroupActivity.group.setContentView(view);
			break;
		default:
			break;
		}
	}

	@Override
	public void spendMoneyFailed(String reason) {
		// A failed spend leaves the feature locked; playType keeps its value until the next click
		// on a locked item replaces it.
		mProgressDialog.dismiss();
		Toast.makeText(this, "激活失败", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void spendMoneySuccess(long remaining) {
		mProgressDialog.dismiss();
		Intent intent = new Intent();
		// For example, a click on play_http followed by a successful spend stores isHttpLock =
		// true and opens PlayHttpActivity, so the next play_http click skips the dialog.
		switch (playType) {
		case HTTP:
			editor.putBoolean("isHttpLock", true);
			editor.commit();
			intent.setClass(this, PlayHttpActivity.class).addFlags(
					Intent.FLAG_ACTIVITY_CLEAR_TOP);
			Window window = GroupActivity.group.getLocalActivityManager()
					.startActivity("playHttpActivity", intent);
			View view = window.getDecorView();
			GroupActivity.group.setContentView(view);
			break;
		case WEB:
			editor.putBoolean("isWebLock", true);
			editor.commit();
			intent.setClass(this, PlayWebBrowerActivity.class).addFlags(
					Intent.FLAG_ACTIVITY_CLEAR_TOP);
			Window window1 = GroupActivity.group.getLocalActivityManager()
					.startActivity("Web", intent);
			View view1 = window1.getDecorView();
			GroupActivity.group.setContentView(view1);
			break;
		case SKYDRIVER:
			intent.setClass(this, SkyDriverPlayActivity.class).addFlags(
					Intent.FLAG_ACTIVITY_CLEAR_TOP);
			Window window2 = GroupActivity.group.getLocalActivityManager()
					.startActivity("skyDriverPlayActivity", intent);
			View view2 = window2.getDecorView();
			GroupActivity.group.setContentView(view2);
			editor.putBoolean("isSkydriveLock", true);
			editor.commit();
			break;
		case TV:
			editor.putBoolean("isTVLock", true);
			editor.commit();
			intent.setClass(this, TVPlayActivity.class).addFlags(
					Intent.FLAG_ACTIVITY_CLEAR_TOP);
			Window window3 = GroupActivity.group.getLocalActivityManager()
					.startActivity("tv", intent);
			View view3 = window3.getDecorView();
			GroupActivity.group.setContentView(view3);
			break;
		// Decoding and ad removal open no screen; they only set the stored flag and the in-memory
		// flag.
		case FROMAT:
			editor.putBoolean("isFormat", true);
			editor.commit();
			Constant.ConValue.isFormat = true;
			break;
		case CLEARAD:
			editor.putBoolean("isClearAd", true);
			Constant.ConValue.isClearAd = true;
			editor.commit();
			break;
		default:
			break;
		}
		Intent broadIntent = new Intent();
		broadIntent.setAction(Constant.ConValue.ACTION_SPEND_MONEY);
		// The extra is true only when an ad-removal click is pending and ad removal is now on; the
		// pending mark is then cleared so that later purchases report false.
		if (isDoClear && Constant.ConValue.isClearAd) {
			broadIntent.putExtra("isDoClear", isDoClear);
			isDoClear = false;
		} else {
			broadIntent.putExtra("isDoClear", false);
		}
		// Receivers of ACTION_SPEND_MONEY get the amount spent with each activation.
		broadIntent.putExtra("spendMoney", Constant.ConValue.spendMoney);
		sendBroadcast(broadIntent);
		// The remaining balance from the callback replaces the cached total, narrowed from long to
		// int; the next activation's balance check uses it.
		Constant.ConValue.totalMoney = (int) remaining;
		Toast.makeText(this, "激活成功", Toast.LENGTH_SHORT).show();
	}
}
