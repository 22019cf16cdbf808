/*
 * Shows a button that opens LocalFileActivity and a text view that displays a path sent back by
 * broadcast. onCreate wires the button and registers dynamicReceiver for the DYNAMICACTION action,
 * and onDestroy unregisters it, so the receiver lives only as long as this activity. When the
 * broadcast arrives, the receiver shows the path in a toast and writes it, prefixed with "Path:",
 * into pathView.
 */
package com.video.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.fensanex.feifanyy.R;
import com.video.tool.ExitApplication;

public class SelectFilesActivity extends Activity {

    private Button selectBtn;   //选择视频文件
    private View.OnClickListener listener = null;
    private TextView pathView;  //显示文件路径
    /**
     * Any sender must use this exact action string and put the file path in the "path" extra.
     */
    private static final String DYNAMICACTION = "njupt.zhb.sendpath";
    private BroadcastReceiver dynamicReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            Log.e("MainActivity", "接收自定义动态注册广播消息");
            // The filter registered in onCreate already admits only this action, so this check
            // repeats it. A broadcast without a "path" extra makes the label read "Path:null".
            if (intent.getAction().equals(DYNAMICACTION)) {
                String path = intent.getStringExtra("path");
                Toast.makeText(context, path, Toast.LENGTH_SHORT).show();
                String p = "Path:"+path;
                pathView.setText(p);

            }
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_files);
        // Hands this activity to the shared ExitApplication instance.
        ExitApplication.getInstance().addActivity(this);
        listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SelectFilesActivity.this, LocalFileActivity.class);
                startActivity(intent);
            }
        };

        selectBtn = (Button)findViewById(R.id.selectFilesBtn);
        // pathView is assigned before the receiver is registered, because onReceive writes to it.
        pathView = (TextView)findViewById(R.id.filepath);
        selectBtn.setOnClickListener(listener);
        // 动态注册广播接收器
        IntentFilter filter_dynamic = new IntentFilter();
        filter_dynamic.addAction(DYNAMICACTION);
        // The same receiver object is passed to unregisterReceiver in onDestroy, which needs that
        // exact instance.
        registerReceiver(dynamicReceiver, filter_dynamic);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(dynamicReceiver);
        super.onDestroy();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding any items to the menu.
        return true;
    }
}
