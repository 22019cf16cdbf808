/*
 * Binds each PlayHistory to a row showing its name, its play time and a play button. Pressing play
 * rebuilds a VideoSource from the entry's name, path and net flag. It then starts the player
 * activity that Constant.ConValue.isFormat selects.
 */
package com.video.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.lornelio.videozs.SDLActivity;
import com.fensanex.feifanyy.R;
import com.video.activity.VideoPlayerActivity;
import com.video.model.PlayHistory;
import com.video.model.VideoSource;
import com.video.tool.Constant;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Rows of the play history; play opens the player on the entry again.
 */
public class HistoryListViewAdapter extends BaseAdapter {
	private Context context;
	private List<PlayHistory> playHistories;
	/**
	 * Renders play times as year-month-day followed by a 24-hour clock with seconds.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public HistoryListViewAdapter(Context context, List<PlayHistory> playHistories) {
		this.context = context;
		this.playHistories = playHistories;
	}

	@Override
	public int getCount() {
		return playHistories.size();
	}

	@Override
	public PlayHistory getItem(int position) {
		return playHistories.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Rows are recycled. Every field and the listener are set again below, so a reused
			// view never keeps an old entry.
			convertView = LayoutInflater.from(context).inflate(R.layout.history_list_item, null);
		}
		final PlayHistory playHistory = getItem(position);
		((TextView) convertView.findViewById(R.id.history_title)).setText(playHistory.getName());
		((TextView) convertView.findViewById(R.id.history_time)).setText(
				format.format(playHistory.getPlayTime()));
		((Button) convertView.findViewById(R.id.play)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// isFormat true opens SDLActivity, otherwise VideoPlayerActivity; both receive the
				// source under the videoSource extra.
				Intent intent = new Intent(context,
						Constant.ConValue.isFormat ? SDLActivity.class : VideoPlayerActivity.class);
				VideoSource videoSource = new VideoSource();
				videoSource.setName(playHistory.getName());
				videoSource.setUrl(playHistory.getPath());
				videoSource.setNet(playHistory.isNet());
				intent.putExtra("videoSource", videoSource);
				context.startActivity(intent);
			}
		});
		return convertView;
	}
}
