/*
 * Lists finished downloads with name, readable size, and play and delete buttons. Play wraps the
 * local file path in a VideoSource marked as not from the network and starts one of two player
 * activities, chosen by the global Constant.ConValue.isFormat flag. Delete removes the file from
 * disk and the entry from the list. It then publishes the list to
 * Constant.ConValue.currentDownloadFiles and saves it through SharedPreferenceManager before
 * redrawing, so memory, stored state and view stay in step.
 */
package com.video.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lornelio.videozs.SDLActivity;
import com.fensanex.feifanyy.R;
import com.video.activity.VideoPlayerActivity;
import com.video.model.DownloadFile;
import com.video.model.VideoSource;
import com.video.tool.Constant;
import com.video.utils.SharedPreferenceManager;

import java.io.File;
import java.util.List;

public class DownloadedAdapter extends BaseAdapter {

	private LayoutInflater mLayoutInflater;
	private Context mContext;
	private List<DownloadFile> mList;

	public DownloadedAdapter(Context context, List<DownloadFile> list) {
		mLayoutInflater = LayoutInflater.from(context);
		mContext = context;
		mList = list;
	}

	public class ViewHolder {
	
		public TextView movie_name;
		public TextView movie_size;
		public Button movie_play;
		public Button movie_delete;
		
	}

	@Override
	public int getCount() {
		// Requires a non-null list, unlike getItem.
		return mList.size();
	}

	@Override
	public DownloadFile getItem(int position) {
		// Returns null for a null list or an index past the end instead of throwing.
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
			// Inflated with no parent; the holder caching the four child views is kept in the tag
			// so recycled rows reuse them.
			convertView = mLayoutInflater
					.inflate(R.layout.downloaded_item, null);
			
			holder.movie_name = (TextView) convertView
					.findViewById(R.id.movie_name);
			holder.movie_size = (TextView) convertView
					.findViewById(R.id.movie_size);
			holder.movie_play = (Button) convertView
					.findViewById(R.id.movie_play);
			holder.movie_delete = (Button) convertView
					.findViewById(R.id.movie_delete);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.movie_name.setText(getItem(position).getName());
		// formatFileSize turns the raw byte count into a short size string using the context's
		// locale.
		holder.movie_size.setText(Formatter.formatFileSize(mContext, getItem(
				position).getFileSize()));
		
		// Listeners are set again on every bind, so a recycled row's buttons act on the position
		// it now shows.
		final int num = position;
		
		holder.movie_play.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				 Intent intent = new Intent(); 
                 // When isFormat is set the SDL-based player is used; otherwise
                 // VideoPlayerActivity plays the file.
                 if(Constant.ConValue.isFormat){
                 	intent.setClass(mContext, SDLActivity.class); 
                 }else{
                 	 intent.setClass(mContext, VideoPlayerActivity.class); 
                 }
                 Bundle bundle = new Bundle();
                 VideoSource videoSource = new VideoSource();
                 // The name is left empty; the player gets only the path in the url field, with
                 // net false marking it as a local file.
                 videoSource.setName("");
 				videoSource.setUrl(getItem(num).getPath());
 				videoSource.setNet(false);
 				bundle.putSerializable("videoSource", videoSource);
                 intent.putExtras(bundle);
                 mContext.startActivity(intent); 
		
			}
			
		});
		
		holder.movie_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The file is deleted, then the entry at this position; the list is the caller's
				// own object, so the caller sees the removal too.
				String pathString = getItem(num).getPath();
				File file = new File(pathString);
				file.delete();	
				mList.remove(num);
				// The shortened list is published globally and saved, so other screens and later
				// launches see the same downloads.
				Constant.ConValue.currentDownloadFiles = mList;
				SharedPreferenceManager.saveDownloadFiles(mContext, mList);
				Toast.makeText(mContext, "删除成功", Toast.LENGTH_SHORT).show();
				notifyDataSetChanged();
			}
			
		});
		
		return convertView;
	}
	
	/**
	 * Replaces the list reference and redraws every visible row.
	 */
	public void setList(List<DownloadFile> lStaus) {
		mList = lStaus;
		notifyDataSetChanged();
	}
}
