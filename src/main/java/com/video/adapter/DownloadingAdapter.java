/*
 * Shows in-progress downloads with a name, a percent label, a progress bar, and start/pause and
 * delete buttons. The adapter only renders ThreadStaus entries. Every button press is forwarded by
 * row position to a ClickListener, which the owner must set through setClickListener before any
 * click, because the handlers call it directly. The start/pause button appears only on the entry
 * flagged current, and its label and action depend on whether that entry's thread is alive.
 */
package com.video.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fensanex.feifanyy.R;
import com.video.model.ThreadStaus;

import java.util.List;

public class DownloadingAdapter extends BaseAdapter {

	private LayoutInflater mLayoutInflater;
	private Context mContext;
	private List<ThreadStaus> mList;
	private ClickListener clickListener;

	public DownloadingAdapter(Context context, List<ThreadStaus> list) {
		mLayoutInflater = LayoutInflater.from(context);
		mContext = context;
		mList = list;
	}

	public class ViewHolder {

		public TextView movie_name;
		public TextView movie_percent;
		public ProgressBar download_progress;
		public Button movie_start_pause;
		public Button movie_delete;
	}

	@Override
	public int getCount() {
		// Requires a non-null list, unlike getItem.
		return mList.size();
	}

	@Override
	public ThreadStaus getItem(int position) {
		return (mList != null && mList.size() > position) ? mList
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mLayoutInflater
					.inflate(R.layout.downloading_item, null);

			holder.movie_name = (TextView) convertView
					.findViewById(R.id.movie_name);
			holder.movie_percent = (TextView) convertView
					.findViewById(R.id.movie_percent);
			holder.download_progress = (ProgressBar) convertView
					.findViewById(R.id.download_progress);
			holder.movie_start_pause = (Button) convertView
					.findViewById(R.id.movie_start_pause);
			holder.movie_delete = (Button) convertView
					.findViewById(R.id.movie_delete);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Only the current download shows the toggle, labelled 继续 (resume) when its thread is not
		// alive and 暂停 (pause) when it is; other rows use GONE so the button takes no space.
		if(getItem(position).isCurrent()){
			holder.movie_start_pause.setVisibility(View.VISIBLE);
			if(!getItem(position).isAlive()){
				holder.movie_start_pause.setText("继续");
			}else{
				holder.movie_start_pause.setText("暂停");
			}
		}else{
			holder.movie_start_pause.setVisibility(View.GONE);
		}
		
		holder.movie_name.setText(getItem(position).getName());
		// The same progress value feeds both the label and the bar, e.g. 42 gives the text 42% and
		// bar progress 42.
		holder.movie_percent.setText(getItem(position).getProgress() + "%");
		holder.download_progress.setProgress(getItem(position).getProgress());
		final int num = position;
		holder.movie_start_pause.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 第一项可恢复已暂停的下载，其余项重新开始
				if (num == 0) {
					if (!getItem(num).isAlive()) {

						clickListener.resume(num);
						
					} else {
						clickListener.pause(num);
					}
				} else {
					if (!getItem(num).isAlive()) {
						clickListener.start(num);
						
					} else {
						clickListener.pause(num);
					}
				}
			}

		});

		holder.movie_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The adapter does not change mList here, so the row stays until the owner updates
				// the list and calls setList.
				clickListener.delete(num);
			}

		});

		return convertView;
	}

	public void setClickListener(ClickListener clickListener) {
		this.clickListener = clickListener;
	}

	/**
	 * Replaces the list reference and redraws, refreshing labels, bars and toggle state for every
	 * visible row.
	 */
	public void setList(List<ThreadStaus> lStaus) {
		mList = lStaus;
		notifyDataSetChanged();
	}

	/**
	 * Each method receives the row position as shown in the adapter's current list.
	 */
	public interface ClickListener {
		public void start(int num);

		public void pause(int num);

		public void resume(int num);

		public void delete(int num);
	}
}
