package com.video.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fensanex.feifanyy.R;
import com.video.tool.FtpService;

public class WifiManagerAcitivty extends Activity implements View.OnClickListener{
	private String wifiName ;
	private String strIP;
	private TextView back;
	private ImageView wifiImg;
	private TextView mWifiNameTv,mFtpAddressTv,mWifiTipsTv;
	private Button mSwitchBtn;
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wifi_manage);
		back = (TextView) findViewById(R.id.back);
		mSwitchBtn = (Button)findViewById(R.id.server_switch_btn);
		wifiImg = (ImageView)findViewById(R.id.wifi_img);
		mWifiNameTv = (TextView)findViewById(R.id.wifi_name);
		mFtpAddressTv = (TextView)findViewById(R.id.ftp_address);
		mWifiTipsTv = (TextView)findViewById(R.id.ftp_tips);
		mSwitchBtn.setOnClickListener(this);
		back.setOnClickListener(this);
	}

	/**
	 * Enables Wi-Fi when it is off, then reads the SSID and IP of the current connection into the
	 * fields that onClick displays.
	 */
	public void getLocalwifiinfo(){
		WifiManager  wifimanage = (WifiManager)getSystemService(WIFI_SERVICE);
		if (!wifimanage.isWifiEnabled())
			wifimanage.setWifiEnabled(true);
		WifiInfo wifiinfo = wifimanage.getConnectionInfo();
		if(wifiinfo!=null)
			wifiName = wifiinfo.getSSID();
		strIP = intToIp(wifiinfo.getIpAddress());
	}
	/**
	 * Takes bytes from the lowest to the highest; for example, 0x0101A8C0 gives 192.168.1.1.
	 */
	private String intToIp(int ipAddress){
		String ipString = (ipAddress & 0xFF) + "." + (0xFF & ipAddress >> 8)
				+ "." + (0xFF & ipAddress >> 16) + "." + (0xFF & ipAddress >> 24);
		return ipString;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back:
			Intent intent = new Intent();
			// Starts NetVideoActivity under the id netViedeoActivity with FLAG_ACTIVITY_CLEAR_TOP
			// and shows its decor view as the group's content.
			Window w = GroupActivity.group.getLocalActivityManager().startActivity(
					"netViedeoActivity",
					intent.setClass(this, NetVideoActivity.class).addFlags(
							Intent.FLAG_ACTIVITY_CLEAR_TOP));
			View view = w.getDecorView();
			GroupActivity.group.setContentView(view);
			break;
		case R.id.server_switch_btn:
			// The button's text decides the state, so its labels must match the start_server and
			// stop_server string resources.
			if(mSwitchBtn.getText().toString().equals(getString(R.string.start_server))){
				getLocalwifiinfo();
				startService(new Intent(WifiManagerAcitivty.this,
						FtpService.class));
				mSwitchBtn.setText(R.string.stop_server);
				mWifiNameTv.setText(wifiName);
				wifiImg.setImageResource(R.drawable.wifi_connect_icon);
				mWifiTipsTv.setVisibility(View.VISIBLE);
				mWifiTipsTv.setText("ftp://" + strIP + ":" + FtpService.PORT+"\n");
			}else{
				stopService(new Intent(WifiManagerAcitivty.this,
						FtpService.class));
				mSwitchBtn.setText(R.string.start_server);
				mWifiNameTv.setText(R.string.wifi_state);
				wifiImg.setImageResource(R.drawable.wifi_normal_icon);
				mWifiTipsTv.setVisibility(View.GONE);
			}
			break;
		default:
			break;
			
		}
	
		
	}
}
