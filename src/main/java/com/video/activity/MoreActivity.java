/*
 * Builds a settings screen that reads two saved switches, keeps each checkbox in step with a
 * stored preference, and wires its buttons to history, cache, exit and upgrade actions. The
 * upgrade path starts at the upgrade dialog. When the saved rate flag is set, it goes straight to
 * an APK download. Otherwise it runs ShowUpdateDialogTask, which fetches a store list off the UI
 * thread, keeps only the entries whose package is installed, and then offers a market chooser.
 * That task fills appInfos and mAdapter, and showMarketList, showAlwaysDialog and processChoose
 * read them through the same position index.
 */
package com.video.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.fensanex.feifanyy.R;
import com.video.adapter.HistoryListViewAdapter;
import com.video.adapter.MarketListAdapter;
import com.video.model.AppInfo;
import com.video.model.AppInfos;
import com.video.model.PlayHistory;
import com.video.service.WifiListenerService;
import com.video.tool.Constant;
import com.video.tool.DataCleanManager;
import com.video.tool.DownLoadManager;
import com.video.tool.ExitApplication;
import com.video.utils.HttpManager;
import com.video.utils.SharedPreferenceManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Description:其他设置功能
 */
public class MoreActivity extends Activity implements View.OnClickListener {
    /**
     * 历史播放列表
     */
    private List<PlayHistory> playHistories;
    /**
     * 播放历史
     */
    private Button playHistoryBtn;
    /**
     * 清除全部
     */
    private Button clearAllBtn;
    /**
     * 更新专业版
     */
    private Button updateProfessionBtn;
    /**
     * 退出应用
     */
    private Button closeAppBtn;
    /**
     * 清除播放历史
     */
    private Button clearHistoryBtn;
    /**
     * 退出清除历史
     */
    private CheckBox exitClearHistoryBox;
    /**
     * wifi监听状态
     */
    private boolean wifiListenerState;
    /**
     * 提示无wifi
     */
    private CheckBox remindNoWifiBox;
    /**
     * 播放历史
     */
    private boolean historyState;
    /**
     * 历史播放列表
     */
    private ListView listView;
    /**
     * 历史播放适配器
     */
    private HistoryListViewAdapter adapter;

    /**
     * Grid adapter for the market chooser; it stays null until ShowUpdateDialogTask finishes, and
     * its selected index, where -1 means none, is the position read back from appInfos.
     */
    private MarketListAdapter mAdapter = null;

    /**
     * Installed market entries in server order, so a grid position indexes straight into this
     * list.
     */
    private List<AppInfo> appInfos;

    /**
     * Spinner shown while the store list loads; it is created in onPreExecute and dismissed in
     * onPostExecute on both the failure and the success path.
     */
    private ProgressDialog progressDialog;

    /**
     * Kept as a field so the cancel button inside its own layout can dismiss it once create() has
     * assigned it.
     */
    private AlertDialog updateMainDialog;

    /**
     * Address passed to DownLoadManager when the rate flag is already set.
     */
    protected String downloadUrl = "http://json.example/upvod/flyydlup/zy/01.apk";

    /*
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more);
        ExitApplication.getInstance().addActivity(this);
        // Both saved flags are read before initView, because it uses them to set the first checked
        // state of the two boxes.
        historyState = SharedPreferenceManager.getPlayHistoryState(this);
        wifiListenerState = SharedPreferenceManager.getWifiListenerState(this);
        initView();
    }

    /**
     * Description:初始化
     *
     * <p>
     * the method name: initView()
     * <p>
     * 返回值:void
     */
    private void initView() {
        playHistoryBtn = (Button) findViewById(R.id.play_history);
        clearHistoryBtn = (Button) findViewById(R.id.clear_history);
        clearAllBtn = (Button) findViewById(R.id.clear_all);
        exitClearHistoryBox = (CheckBox) findViewById(R.id.exit_clear_history);
        remindNoWifiBox = (CheckBox) findViewById(R.id.remind_nowifi);
        updateProfessionBtn = (Button) findViewById(R.id.update_professional);
        closeAppBtn = (Button) findViewById(R.id.close_app);
        playHistoryBtn.setOnClickListener(this);
        clearHistoryBtn.setOnClickListener(this);
        clearAllBtn.setOnClickListener(this);
        updateProfessionBtn.setOnClickListener(this);
        closeAppBtn.setOnClickListener(this);
        // The check states are set before the listeners are attached, so these calls do not fire
        // the toggles below and flip the stored values.
        exitClearHistoryBox.setChecked(historyState);
        remindNoWifiBox.setChecked(wifiListenerState);
        exitClearHistoryBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // Sets the shared delete flag on every change, whichever way the box moves.
                Constant.ConValue.delete = true;
                // Inverts the remembered field rather than reading isChecked, then saves the new
                // value, so the field and the stored preference change together; for example, a
                // saved true becomes false in both.
                if (historyState) {
                    historyState = false;
                    SharedPreferenceManager.setPalyHistoryState(MoreActivity.this, false);
                } else {
                    historyState = true;
                    SharedPreferenceManager.setPalyHistoryState(MoreActivity.this, true);
                }
            }
        });
        remindNoWifiBox
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        // Same toggle pattern as above, but it also stops or starts
                        // WifiListenerService so the running service follows the saved flag.
                        if (wifiListenerState) {
                            stopService(new Intent(MoreActivity.this,
                                    WifiListenerService.class));
                            wifiListenerState = false;
                            SharedPreferenceManager.setWifiListenerState(MoreActivity.this, false);
                        } else {
                            startService(new Intent(MoreActivity.this,
                                    WifiListenerService.class));
                            wifiListenerState = true;
                            SharedPreferenceManager.setWifiListenerState(MoreActivity.this, true);
                        }
                    }
                });
    }

    /*
     * @see
     * android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        // One listener serves all five buttons, dispatched by view id; the checkboxes have their
        // own listeners instead.
        switch (v.getId()) {
            case R.id.play_history:
                showHistoryDialog();
                break;
            case R.id.clear_history:
                clearPlayHisExitApp();
                break;
            case R.id.clear_all:
                clearAllHistory();
                break;
            case R.id.update_professional:
                showUpdateMainDialog();
                break;
            case R.id.close_app:
                ExitApplication.getInstance().exit(this);
                break;
            default:
                break;
        }

    }

    /**
     * Description:清除所有数据
     *
     * <p>
     * the method name: clearAllHistory()
     * <p>
     * 返回值:void
     */
    private void clearAllHistory() {
        // Delegates to DataCleanManager.clearCache with this activity as the context; play history
        // has its own button.
        DataCleanManager.clearCache(this);
    }

    /**
     * Description:显示历史播放记录
     *
     * <p>
     * the method name: showHistoryDialog()
     * <p>
     * 返回值:void
     */
    private void showHistoryDialog() {
        // 获得历史播放记录
        playHistories = SharedPreferenceManager.loadArray(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("播放历史记录");
        // A null or empty history falls back to a plain message instead of an empty list view.
        if (playHistories != null && playHistories.size() > 0) {
            // A new adapter is built on each opening, so the dialog shows the history as loaded at
            // that moment.
            adapter = new HistoryListViewAdapter(MoreActivity.this, playHistories);
            LinearLayout ll = (LinearLayout) getLayoutInflater().inflate(
                    R.layout.history_list, null);
            listView = (ListView) ll.findViewById(R.id.historylist);
            listView.setAdapter(adapter);
            builder.setView(ll);
        } else {
            builder.setMessage("暂无播放记录");
        }
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Description:清除播放记录
     *
     * <p>
     * the method name: clearPlayHisExitApp()
     * <p>
     * 返回值:void
     */
    private void clearPlayHisExitApp() {
        SharedPreferenceManager.removeArray(this);
    }

    /**
     * Description:显示更新对话框
     * <p>
     * the method name: showUpdateMainDialog()
     * <p>
     * 返回值:void
     */
    private void showUpdateMainDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("升级");
        RelativeLayout layout = (RelativeLayout) getLayoutInflater().inflate(
                R.layout.update, null);
        Button mCancelBtn = (Button) layout.findViewById(R.id.cancel);
        mCancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                updateMainDialog.dismiss();

            }
        });
        Button mUpdateBtn = (Button) layout.findViewById(R.id.update);
        mUpdateBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Once the rate flag is true, which the market dialog sets when its update button
                // is pressed, later upgrades skip the store list and start the download directly.
                if (SharedPreferenceManager.getIsRate(MoreActivity.this)) {
                    Toast.makeText(MoreActivity.this, "正在下载",
                            Toast.LENGTH_SHORT).show();
                    DownLoadManager.downLoadApk(MoreActivity.this, downloadUrl);
                } else {
                    // Otherwise the store list is fetched in the background, and this dialog stays
                    // open behind the results.
                    new ShowUpdateDialogTask().execute((Void) null);
                }
            }
        });
        builder.setView(layout);
        updateMainDialog = builder.create();
        updateMainDialog.show();
    }

    /**
     * 显示市场列表
     */
    private void showMarketList() {
        // The chooser grid is built before the saved choice is checked, but it is only shown when
        // no choice is stored.
        View view = LayoutInflater.from(this).inflate(R.layout.market_list, null);
        GridView gridView = (GridView) view.findViewById(R.id.market_list);
        gridView.setAdapter(mAdapter);

        // A tap only records the position in the adapter; nothing opens until a button in
        // showAlwaysDialog is pressed.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                ((MarketListAdapter) parent.getAdapter()).setSelectedIndex(position);
            }
        });
        // A market address stored by an earlier always choice opens at once with a VIEW intent,
        // bypassing the chooser.
        String url = SharedPreferenceManager.getAlawysChoose(this);
        if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse(url);
            intent.setData(content_url);
            startActivity(intent);
        } else {
            showAlwaysDialog(view);
        }

    }

    /**
     * 显示选择市场的方式（仅一次/总是）
     *
     * @param view
     */
    protected void showAlwaysDialog(View view) {
        // The positive button opens the selection once, the neutral one also remembers it, and
        // cancelling clears the selection so a later dialog starts with none.
        new AlertDialog.Builder(this).setView(view).setTitle("完成动作的方式")
                .setPositiveButton("仅一次", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        processChoose(false);

                    }
                }).setNeutralButton("总是", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                processChoose(true);
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                mAdapter.setSelectedIndex(-1);
            }
        }).create().show();

    }

    /**
     * 打开所选市场，必要时记住选择
     *
     * @param isAlways
     */
    protected void processChoose(boolean isAlways) {
        // -1 is the no-selection value, which the cancel path and each successful open also write
        // back.
        int position = mAdapter.getSelectedIndex();

        if (position == -1) {
            Toast.makeText(this, "你还没有选择呢？", Toast.LENGTH_SHORT).show();
        } else {
            if (isAlways) {
                // The entry's medium string is saved as the address that showMarketList will open
                // on later calls.
                SharedPreferenceManager.setAlawysChoose(this, appInfos.get(position).getMedium());
            }

            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse(appInfos.get(position).getMedium());
            intent.setData(content_url);
            startActivity(intent);
            // Resets the selection so the next opening of the chooser starts empty.
            mAdapter.setSelectedIndex(-1);
        }
    }

    /**
     * 判断指定包名的应用是否已安装
     */
    private boolean isAvilible(Context context, String packageName) {
        // 获取packagemanager
        final PackageManager packageManager = context.getPackageManager();
        // 获取所有已安装程序的包信息
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);

        // Case-insensitive linear scan over every installed package, returning at the first match;
        // an empty install list gives false.
        for (int i = 0; i < pinfo.size(); i++) {
            if (pinfo.get(i).packageName.equalsIgnoreCase(packageName))
                return true;
        }
        return false;
    }

    /**
     * 异步方式显示更新列表
     */
    private class ShowUpdateDialogTask extends AsyncTask<Void, Void, List<AppInfo>> {

        @Override
        protected List<AppInfo> doInBackground(
                Void... params) {
            // Runs off the UI thread; the raw JSON text from HttpManager is parsed into AppInfos
            // through a TypeToken.
            String str = HttpManager.getInstance().getAppStoreInfo();
            Gson gson = new Gson();
            Type type = new TypeToken<AppInfos>() {
            }.getType();

            AppInfos appInfo;
            // Malformed JSON and a null parse result both end in null, which onPostExecute treats
            // as failure and answers only by closing the spinner.
            try {
                appInfo = gson.fromJson(str, type);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
                return null;
            }
            if (appInfo == null) {
                return null;
            }
            // Returns the parsed list as it is, which may itself be null, and that also sends
            // onPostExecute down the failure path.
            List<AppInfo> appInfolist = appInfo.getList();
            return appInfolist;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the fetch, so the spinner is visible while the request
            // is in flight.
            progressDialog = new ProgressDialog(MoreActivity.this);
            progressDialog.setProgressStyle(android.app.ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("正在加载");
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(List<AppInfo> appInfolist) {
            if (appInfolist == null) {
                progressDialog.dismiss();
                return;
            }
            // A fresh list replaces any earlier one on each run; for example, if the server lists
            // three markets and only the first and third are installed, appInfos holds those two
            // at positions 0 and 1, matching the grid.
            appInfos = new ArrayList<>();
            for (int i = 0; i < appInfolist.size(); i++) {
                if (isAvilible(MoreActivity.this, appInfolist.get(i).getPackage())) {
                    appInfos.add(appInfolist.get(i));

                }
            }
            progressDialog.dismiss();
            // The adapter is created even when no market is installed, and in that case the
            // chooser grid is empty.
            mAdapter = new MarketListAdapter(MoreActivity.this, appInfos);

            // The confirm dialog opens only after the spinner is dismissed; its negative button
            // has no listener and just closes it.
            new AlertDialog.Builder(MoreActivity.this)
                    .setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Confirming stores the rate flag before the markets are shown, so the
                            // next upgrade press goes straight to the download.
                            SharedPreferenceManager.setIsRate(MoreActivity.this, true);
                            showMarketList();
                        }
                    }).setNegativeButton(R.string.cancel, null)
                    .setTitle(R.string.tips).setMessage(R.string.tips_content)
                    .show();
        }

    }
}
