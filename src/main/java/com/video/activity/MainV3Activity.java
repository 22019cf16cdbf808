/*
 * Hosts the app's four tab screens, with the coin balance and an optional ad banner above them. A
 * radio group switches tabs by the same tags that addTab registers. SpendMoneyBroadcast is
 * registered in onCreate and unregistered in onDestroy, and reports balance changes through the
 * OptionMoneyListener callbacks. Each callback writes Constant.ConValue.totalMoney and redraws it,
 * and onResume asks the coin SDK again. Unless ads are cleared, InitImageData fetches the banner
 * list in the background and builds a rolling pager from it.
 */
package com.video.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.dlnetwork.DevInit;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.fensanex.feifanyy.R;
import com.video.model.Image;
import com.video.model.Images;
import com.video.tool.Constant;
import com.video.tool.DownLoadManager;
import com.video.tool.ExitApplication;
import com.video.tool.RollViewPager;
import com.video.tool.SpendMoneyBroadcast;
import com.video.utils.HttpManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen: four tabs (local, file, net, more), the coin balance and the ad banner.
 */
public class MainV3Activity extends TabActivity implements SpendMoneyBroadcast.OptionMoneyListener {
	private static final String IMAGE_ROLL_URL = "http://json.example/upvod/video/splb/splbjson";
	private TabHost tabHost;
	private TextView pointText;
	private LinearLayout viewPagerLay;
	private RollViewPager rollViewPager;
	private SpendMoneyBroadcast spendMoneyBroadcast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_v3);
		ExitApplication.getInstance().addActivity(this);
		pointText = (TextView) findViewById(R.id.point);
		viewPagerLay = (LinearLayout) findViewById(R.id.myviewpagerto);
		((Button) findViewById(R.id.addPoints)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hands off to DevInit.showOffers; when this screen resumes, onResume reads the
				// balance again.
				DevInit.showOffers(MainV3Activity.this);
			}
		});
		tabHost = getTabHost();
		addTab("local", R.string.main_local, LocalVideoActivity.class);
		addTab("file", R.string.main_file, SelectFilesActivity.class);
		addTab("net", R.string.main_net, GroupActivity.class);
		addTab("more", R.string.main_more, MoreActivity.class);
		((RadioGroup) findViewById(R.id.main_tab_group))
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Each checked id maps to the tag its tab was added under; an unknown id
						// leaves the current tab as it is.
						if (checkedId == R.id.main_tab_local) {
							tabHost.setCurrentTabByTag("local");
						} else if (checkedId == R.id.main_tab_file) {
							tabHost.setCurrentTabByTag("file");
						} else if (checkedId == R.id.main_tab_net) {
							tabHost.setCurrentTabByTag("net");
						} else if (checkedId == R.id.main_tab_more) {
							tabHost.setCurrentTabByTag("more");
						}
					}
				});
		spendMoneyBroadcast = new SpendMoneyBroadcast(this);
		spendMoneyBroadcast.setOptionMoneyListener(this);
		spendMoneyBroadcast.startSpendBoradcastReceiver();
		if (!Constant.ConValue.isClearAd) {
			new InitImageData().execute((Void) null);
		}
	}

	private void addTab(String tag, int label, Class<?> screen) {
		tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(getString(label))
				.setContent(new Intent(this, screen)));
	}

	@Override
	protected void onResume() {
		super.onResume();
		getTotalMoney();
	}

	@Override
	protected void onDestroy() {
		spendMoneyBroadcast.stopSpendBoradcastReceiver();
		super.onDestroy();
	}

	private void showMoney() {
		pointText.setText(Constant.ConValue.totalMoney + "金币");
	}

	@Override
	public void getTotalMoney() {
		// Replaces the shared balance with the SDK's figure and redraws it.
		Constant.ConValue.totalMoney = DevInit.getTotalMoney(this);
		showMoney();
	}

	@Override
	public void setMoney(int setMoney) {
		Constant.ConValue.totalMoney = setMoney;
		showMoney();
	}

	/**
	 * The coin SDK has already taken the coins; the balance is asked again.
	 */
	@Override
	public void spendMoney(int spendMoney) {
		getTotalMoney();
	}

	@Override
	public void giveMoney(int giveMoney) {
		// Adds locally without asking the SDK, so a balance of 40 coins plus a gift of 10 shows
		// 50.
		Constant.ConValue.totalMoney += giveMoney;
		showMoney();
	}

	@Override
	public void stopRoll() {
		// rollViewPager stays null when no banner was built; in that case only the layout is
		// hidden.
		if (rollViewPager != null) {
			rollViewPager.stopRoll();
		}
		viewPagerLay.setVisibility(View.GONE);
	}

	private class InitImageData extends AsyncTask<Void, Void, List<Image>> {
		@Override
		protected List<Image> doInBackground(Void... params) {
			Images images;
			try {
				images = new Gson().fromJson(HttpManager.getInstance().getImageUrl(IMAGE_ROLL_URL),
						Images.class);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
				return null;
			}
			// A body that Gson reads as null gives a null list, and onPostExecute then shows no
			// banner.
			return images == null ? null : images.getList();
		}

		@Override
		protected void onPostExecute(final List<Image> imagelist) {
			// The flag is read again because it may have been set while the request ran. An empty
			// list also leaves the banner out.
			if (imagelist == null || imagelist.isEmpty() || Constant.ConValue.isClearAd) {
				return;
			}
			rollViewPager = new RollViewPager(MainV3Activity.this, null, 0, 0,
					new RollViewPager.OnPagerClickCallback() {
						@Override
						public void onPagerClick(int position) {
							// position indexes imagelist directly because uriList below is built
							// in the same order. A status other than 1 or 2 does nothing.
							Image image = imagelist.get(position);
							if ("1".equals(image.getStatus())) {
								startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(image.getMedium())));
							} else if ("2".equals(image.getStatus())) {
								DownLoadManager.downLoadApk(MainV3Activity.this, image.getDownload());
							}
						}
					}, null, false);
			ArrayList<String> uriList = new ArrayList<String>();
			for (Image image : imagelist) {
				uriList.add(image.getPicture());
			}
			rollViewPager.setUriList(uriList);
			rollViewPager.startRoll();
			// The height is 120 dp converted to pixels, so 240 px at density 2.0.
			viewPagerLay.addView(rollViewPager, LinearLayout.LayoutParams.MATCH_PARENT,
					(int) (120 * getResources().getDisplayMetrics().density));
		}
	}
}
