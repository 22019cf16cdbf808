/*
 * Shows a list of TV channels fetched from the server, lets the user pick one to preview its icon
 * and title, and opens the player with that channel's link. A help panel can also fetch a Flash
 * plugin download address and offer to download it. loadData starts TVListTask, which fetches JSON
 * through HttpManager and parses it with Gson. Its onPostExecute stores the list in tvBeans,
 * attaches the adapter and shows the first entry. Row clicks and the adapter's ClickListener both
 * call refresh(position), which updates currentLink for the play button.
 */
package com.video.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.fensanex.feifanyy.R;
import com.video.adapter.TVListAdapter;
import com.video.model.TVBean;
import com.video.model.TVBeans;
import com.video.tool.DownLoadManager;
import com.video.utils.AppInfo;
import com.video.utils.HttpManager;
import com.video.utils.ImageCacheUtil;
import com.video.view.GameDetailListview;

import java.io.File;
import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TVPlayActivity extends Activity {
	private Button backBtn;
	private TextView noTvText;
	private GameDetailListview tvList;
	private ImageView tvImg;
	private Button playBtn;
	private Button helpBtn;
	private RelativeLayout tv_info_rel;
	private RelativeLayout help_info_rel;
	private Button tv_help_btn;
	/**
	 * Raw response of the last channel-list fetch; it is written on the AsyncTask's background
	 * thread.
	 */
	private String result;
	private HttpManager httpManager;
	private TVListAdapter tvListAdapter;
	/**
	 * Assigned only in TVListTask.onPostExecute, in the same step that attaches the adapter, so
	 * list clicks that reach refresh come after it is set.
	 */
	private List<TVBean> tvBeans;
	private TVListAdapter.ClickListener clickListener;
	private TextView tvInfoText;
	/**
	 * Link passed to TVTestActivity as the "tvLink" extra; it is set by the initial load and by
	 * refresh.
	 */
	protected String currentLink;
	private File imgCacheDir;
	public ProgressDialog dialog;
	/**
	 * Starts empty; GetUrlTask fills it, and the dialog's positive button reads it.
	 */
	protected String downloadUrl = "";
	private AlertDialog downloadDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflates through the parent activity because this activity is hosted inside
		// GroupActivity's LocalActivityManager, as the back button also shows.
		View viewToLoad = LayoutInflater.from(this.getParent()).inflate(
				R.layout.play_tv, null);
		this.setContentView(viewToLoad);
		initView();
		loadData();
	}

	private void initView() {
		backBtn = (Button) findViewById(R.id.back);
		noTvText = (TextView) findViewById(R.id.no_tv);
		tvList = (GameDetailListview) findViewById(R.id.tv_list);
		tvImg = (ImageView) findViewById(R.id.tv_img);
		playBtn = (Button) findViewById(R.id.play_btn);
		helpBtn = (Button) findViewById(R.id.tv_help);
		tv_info_rel = (RelativeLayout) findViewById(R.id.tv_info_rel);
		help_info_rel = (RelativeLayout) findViewById(R.id.help_info_rel);
		tv_help_btn = (Button) findViewById(R.id.tv_help_btn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(TVPlayActivity.this, NetVideoActivity.class)
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// Restarts NetVideoActivity inside the group under the id "netViedeoActivity",
				// with CLEAR_TOP, and swaps its decor view into the group, so navigation stays
				// inside the host rather than finishing this activity.
				Window window = GroupActivity.group.getLocalActivityManager()
						.startActivity("netViedeoActivity", intent);

				View view = window.getDecorView();

				GroupActivity.group.setContentView(view);
			}
		});

		playBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(TVPlayActivity.this, TVTestActivity.class);
				intent.putExtra("tvLink", currentLink);
				startActivity(intent);
			}
		});

		helpBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The info and help panels are toggled as a pair, so these handlers leave exactly
				// one of them visible.
				tv_info_rel.setVisibility(View.GONE);
				help_info_rel.setVisibility(View.VISIBLE);
			}
		});
		tv_help_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getDownloadUrl();
			}
		});

		tvInfoText = (TextView) findViewById(R.id.tv_info);
		// Same handling as a row click; the adapter receives this listener so that presses on a
		// row's own child views also select the channel.
		clickListener = new TVListAdapter.ClickListener() {
			@Override
			public void doView(int position) {
				refresh(position);
				if (tv_info_rel.getVisibility() == View.GONE) {
					tv_info_rel.setVisibility(View.VISIBLE);
					help_info_rel.setVisibility(View.GONE);
				}
			}
		};

		tvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				refresh(position);
				if (tv_info_rel.getVisibility() == View.GONE) {
					tv_info_rel.setVisibility(View.VISIBLE);
					help_info_rel.setVisibility(View.GONE);
				}
			}

		});
	}

	private void loadData() {
		httpManager = HttpManager.getInstance();
		// Images are cached under IMAGE_CACHE_DIR/cache; mkdirs just returns false when the folder
		// already exists.
		imgCacheDir = new File(AppInfo.LocalInfo.IMAGE_CACHE_DIR, "cache");
		imgCacheDir.mkdirs();
		new TVListTask().execute((Void) null);
	}

	private class TVListTask extends AsyncTask<Void, Void, List<TVBean>> {
		@Override
		protected void onPreExecute() {
			Log.e("Pre", "pre");
			// The dialog is built on the parent context because this activity runs embedded in the
			// group.
			dialog = new ProgressDialog(TVPlayActivity.this.getParent());
			dialog.setMessage("正在加载中，请稍后...");
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(true);
			dialog.show();
		}

		@Override
		protected List<TVBean> doInBackground(Void... params) {
			Log.e("doing", "doing");
			result = httpManager.getTVInfo();
			Log.e("result", result);
			Type type = new TypeToken<TVBeans>() {
			}.getType();
			Gson gson = new Gson();
			TVBeans movies;
			try {
				// Malformed JSON is caught and yields null, so onPostExecute only closes the
				// dialog and the list stays empty.
				movies = gson.fromJson(result, type);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
				return null;
			}
			List<TVBean> tvBeans = movies == null ? null : movies.getSplist();
			return tvBeans;
		}

		@Override
		protected void onPostExecute(List<TVBean> tvBeans) {
			dialog.dismiss();
			// With no data the dialog still closes, and the tvBeans field keeps its earlier value.
			if (tvBeans == null || tvBeans.isEmpty() || tvBeans.size() <= 0) {
				return;
			}
			TVPlayActivity.this.tvBeans = tvBeans;
			tvListAdapter = new TVListAdapter(TVPlayActivity.this, tvBeans);
			tvListAdapter.setClickListener(clickListener);
			tvList.setAdapter(tvListAdapter);
			// The first channel is shown by default; its link and image are taken only when its
			// icon is non-empty, otherwise currentLink keeps its prior value (null on first load),
			// while the title is always set.
			if (tvBeans.get(0).getIco() != null
					&& !tvBeans.get(0).getIco().equals("")) {
				currentLink = tvBeans.get(0).getLink();
				asyncloadImage(tvImg, tvBeans.get(0).getIco());
			}
			tvInfoText.setText(tvBeans.get(0).getTitle());
		}
	}

	/**
	 * The position indexes tvBeans directly; for example, position 2 shows the third channel's
	 * link, title and icon.
	 */
	public void refresh(int position) {
		currentLink = tvBeans.get(position).getLink();
		tvInfoText.setText(tvBeans.get(position).getTitle());
		asyncloadImage(tvImg, tvBeans.get(position).getIco());
	}

	private void getDownloadUrl() {
		new GetUrlTask().execute((Void) null);
	}

	private class GetUrlTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			String urlResult = httpManager.getDownloadFlashUrl();
			return urlResult;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// Expects {"splist":[{"Link":...}]} and reads only the first element; an empty
				// Link shows no dialog, and a JSON error is only logged.
				JSONObject urlJsonObject = (JSONObject) new JSONObject(result)
						.getJSONArray("splist").get(0);
				downloadUrl = urlJsonObject.getString("Link");
				if (!downloadUrl.equals("")) {
					showDownFlashDialog();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	protected void showDownFlashDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this.getParent());
		builder.setTitle("flash下载");
		builder.setMessage("是否下载Flash插件?");
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Hands the parent context and the fetched URL to DownLoadManager to
						// download the plugin package.
						DownLoadManager.downLoadApk(TVPlayActivity.this
								.getParent(), downloadUrl);
					}
				});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						downloadDialog.dismiss();
					}
				});

		downloadDialog = builder.create();
		downloadDialog.show();
	}

	/**
	 * Each call makes a new AsyncImageTask bound to the shared ImageCacheUtil instance, the target
	 * view and the cache directory, and passes the image path as its argument.
	 */
	private void asyncloadImage(ImageView picView, String path) {
		ImageCacheUtil imageCacheUtil = ImageCacheUtil.getInstance();
		ImageCacheUtil.AsyncImageTask task = imageCacheUtil.new AsyncImageTask(imageCacheUtil,
				picView, imgCacheDir);
		task.execute(path);
	}
}
