/*
 * Takes a video link typed by the user and starts a player for it, or returns to NetVideoActivity
 * inside GroupActivity's container. The link is wrapped in a VideoSource marked as a network
 * source and passed in the extras under "videoSource". The player class depends on
 * Constant.ConValue.isFormat.
 */
package com.video.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lornelio.videozs.SDLActivity;
import com.fensanex.feifanyy.R;
import com.video.model.VideoSource;
import com.video.tool.Constant;

public class PlayHttpActivity extends Activity implements View.OnClickListener {
	private EditText videoUrlText;
	private Button searchMovie;
	private TextView backRelativeLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.play_http);
		initView();
	}

	private void initView() {
		backRelativeLayout = (TextView) findViewById(R.id.back);
		videoUrlText = (EditText) findViewById(R.id.video_url_text);
		searchMovie = (Button) findViewById(R.id.search_movie);
		backRelativeLayout.setOnClickListener(this);
		videoUrlText.setOnClickListener(this);
		searchMovie.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			Intent intent = new Intent();
			intent.setClass(this, NetVideoActivity.class).addFlags(
					Intent.FLAG_ACTIVITY_CLEAR_TOP);
			Window window = GroupActivity.group.getLocalActivityManager()
					.startActivity("netViedeoActivity", intent);
			View view = window.getDecorView();
			GroupActivity.group.setContentView(view);
			break;
		case R.id.search_movie:
			// Leading and trailing spaces are trimmed before validation, so an entry of only
			// blanks counts as empty.
			String videoUrl = videoUrlText.getText().toString().trim();
			if (!videoUrl.equals("") && videoUrl != null) {
				// Splitting on dots rejects input made only of dots: "movie.rmvb" gives ["movie",
				// "rmvb"], but "..." gives an empty array because trailing empty strings are
				// dropped, and that reaches the error below.
				String[] array = videoUrl.split("\\.");
				if (array != null && array.length > 0) {
					String extName = array[array.length - 1];
					InputMethodManager imm = (InputMethodManager) this
							.getSystemService(INPUT_METHOD_SERVICE);
					// Hides the soft keyboard before the player starts.
					imm.toggleSoftInput(0,
							InputMethodManager.HIDE_NOT_ALWAYS);
					Intent intent1 = new Intent();
					// With decoding unlocked, SDLActivity plays the link; otherwise
					// VideoPlayerActivity does.
					if (Constant.ConValue.isFormat) {
						intent1.setClass(this, SDLActivity.class);
					} else {
						intent1.setClass(this, VideoPlayerActivity.class);
					}
					Bundle bundle = new Bundle();
					VideoSource videoSource = new VideoSource();
					videoSource.setName("来自网络");
					videoSource.setUrl(videoUrl);
					videoSource.setNet(true);
					bundle.putSerializable("videoSource", videoSource);
					intent1.putExtras(bundle);
					// The player is started with a plain startActivity call rather than through
					// GroupActivity's LocalActivityManager.
					startActivity(intent1);
				} else {
					videoUrlText.setError("请输入正确的url");
				}
			} else {
				videoUrlText.setError("请输入url");
			}
			break;
		default:
			break;
		}
	}
}
