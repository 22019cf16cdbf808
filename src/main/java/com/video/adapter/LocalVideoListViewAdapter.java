/*
 * Lists local video files, each row showing a thumbnail, a title and a minutes:seconds duration,
 * plus an expandable bar of play, delete and rename buttons. Row data comes from two parallel
 * lists: listVideos, given at construction, and photos, filled one thumbnail at a time through
 * addPhoto. The row count follows photos, so rows appear as thumbnails arrive, and index i in one
 * list must match index i in the other. Play starts a player with a local VideoSource. Delete asks
 * for confirmation, then removes the file and both list entries. Rename changes the file name on
 * disk and in the Video.
 */
package com.video.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lornelio.videozs.SDLActivity;
import com.fensanex.feifanyy.R;
import com.video.activity.VideoPlayerActivity;
import com.video.model.LoadedImage;
import com.video.model.Video;
import com.video.model.VideoSource;
import com.video.tool.Constant;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 本地视频列表（视频文件类型的文件列表）适配器
 */
public class LocalVideoListViewAdapter extends BaseAdapter {
	int local_postion = 0;
	boolean imageChage = false;
	boolean isShow = false;

	private LayoutInflater mLayoutInflater;

	private Context context;
	List<Video> listVideos;

	/**
	 * Thumbnails kept index-aligned with listVideos; getCount reads this size, so a video whose
	 * thumbnail has not been added yet has no row.
	 */
	private ArrayList<LoadedImage> photos = new ArrayList<LoadedImage>();

	public LocalVideoListViewAdapter(Context context, List<Video> listVideos) {
		super();
		this.context = context;
		mLayoutInflater = LayoutInflater.from(context);
		this.listVideos = listVideos;

	}

	@Override
	public int getCount() {
		return photos.size();
	}
	
	/**
	 * Appends without notifying; the caller must call notifyDataSetChanged for the new row to
	 * appear.
	 */
	public void addPhoto(LoadedImage photo){
		photos.add(photo);
	}

	@Override
	public Video getItem(int position) {
		return (listVideos == null || listVideos.size() < 0) ? null
				: listVideos.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mLayoutInflater
					.inflate(R.layout.local_video_item, null);
			holder.img = (ImageView) convertView.findViewById(R.id.video_img);
			holder.title = (TextView) convertView
					.findViewById(R.id.video_title);
			holder.time = (TextView) convertView.findViewById(R.id.video_time);
			holder.videoControlRel = (RelativeLayout) convertView
					.findViewById(R.id.video_control_rel);
			holder.videoControl = (ImageView) convertView
					.findViewById(R.id.video_control);
			holder.videoDetailLinear = (LinearLayout) convertView
					.findViewById(R.id.video_detail);
			holder.videoPlay = (Button) convertView
					.findViewById(R.id.video_play);
			holder.videoDelete = (Button) convertView
					.findViewById(R.id.video_delete);
			holder.videoRename = (Button) convertView
					.findViewById(R.id.video_rename);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.title.setText(listVideos.get(position).getTitle());
		// New listener objects are attached on every bind, tied to this holder and position, so
		// recycled rows never act on the item they showed before.
		holder.videoControlRel.setOnClickListener(new OnControlClickListener(
				holder));
		holder.videoPlay.setOnClickListener(new OnPlayClickListener(holder,
				position));
		holder.videoDelete.setOnClickListener(new OnDeleteClickListener(holder,
				position));
		holder.videoRename.setOnClickListener(new OnRenameClickListener(holder,
				position));
		// Duration is in milliseconds, e.g. 125000 gives 125000/1000/60 = 2 min and 125000/1000%60
		// = 5 sec, shown as "2 : 5" with no zero padding.
		long min = listVideos.get(position).getDuration() / 1000 / 60;
		long sec = listVideos.get(position).getDuration() / 1000 % 60;
		holder.time.setText(min + " : " + sec);

		holder.img.setImageBitmap(photos.get(position).getBitmap());

		return convertView;
	}

	/**
	 * Toggles one row's hidden button bar and swaps the arrow icon to match; a bar in the
	 * INVISIBLE state is left unchanged.
	 */
	class OnControlClickListener implements View.OnClickListener {
		private ViewHolder viewHolder = null;

		public OnControlClickListener(ViewHolder viewHolder) {
			this.viewHolder = viewHolder;
		}

		@Override
		public void onClick(View v) {
			// 展开或收起操作按钮栏
			if (viewHolder.videoDetailLinear.getVisibility() == View.GONE) {
				viewHolder.videoControl
						.setImageResource(R.drawable.video_control2);
				viewHolder.videoDetailLinear.setVisibility(View.VISIBLE);
			} else if (viewHolder.videoDetailLinear.getVisibility() == View.VISIBLE) {
				viewHolder.videoControl
						.setImageResource(R.drawable.video_control);
				viewHolder.videoDetailLinear.setVisibility(View.GONE);
			}
		}
	}


	class OnDeleteClickListener implements View.OnClickListener {
		private ViewHolder viewHolder = null;
		private int position;
		private File file;

		public OnDeleteClickListener(ViewHolder viewHolder, int position) {
			this.viewHolder = viewHolder;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// The path is checked before asking: a missing file shows a path-error toast, a
			// directory does nothing, and only a regular file opens the confirm dialog.
			file = new File(listVideos.get(position).getPath());
			try {
				if (file.exists()) {
					if (file.isFile()) {
						new AlertDialog.Builder(context)
								.setPositiveButton(
										R.string.delete,
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {

												// Entries are removed only if the delete succeeds,
												// and both lists drop the same index so they stay
												// aligned.
												if (file.delete()) {
													Toast.makeText(context,
															"删除成功",
															Toast.LENGTH_SHORT)
															.show();
													listVideos.remove(position);
													photos.remove(position);
													notifyDataSetChanged();
												}
											}
										})
								.setNegativeButton(R.string.cancel, null)
								.setTitle(R.string.tips)
								.setMessage(R.string.tips_delete).show();
					}
				} else {
					Toast.makeText(context, "视频文件路径错误", Toast.LENGTH_SHORT)
							.show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	class OnPlayClickListener implements View.OnClickListener {
		private ViewHolder viewHolder = null;
		private int position;

		public OnPlayClickListener(ViewHolder viewHolder, int position) {
			this.viewHolder = viewHolder;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Builds the same kind of VideoSource as the downloaded list, but named with the video
			// title; isFormat picks the SDL player over VideoPlayerActivity.
			Intent intent = new Intent();
            if(Constant.ConValue.isFormat){
            	intent.setClass(context, SDLActivity.class); 
            }else{
            	 intent.setClass(context, VideoPlayerActivity.class); 
            }
            Bundle bundle = new Bundle();
            VideoSource videoSource = new VideoSource();
			videoSource.setName(listVideos.get(position).getTitle());
			videoSource.setUrl(listVideos.get(position).getPath());
			videoSource.setNet(false);
			bundle.putSerializable("videoSource", videoSource);
            intent.putExtras(bundle);
            context.startActivity(intent); 
		}

	}

	class OnRenameClickListener implements View.OnClickListener {
		private ViewHolder viewHolder = null;
		private int position;
		private EditText renameText;
		private String newName;

		public OnRenameClickListener(ViewHolder viewHolder, int position) {
			this.viewHolder = viewHolder;
			this.position = position;
		}

		@Override
		public void onClick(View v) {

							AlertDialog.Builder builder = new AlertDialog.Builder(context);
							builder.setTitle("重命名");
							
							// The context is cast to Activity to reach its inflater, so rename
							// needs the adapter to be built with an Activity context.
							View view =((Activity) context).getLayoutInflater()
									.inflate(R.layout.rename, null);
							renameText = (EditText)view.findViewById(R.id.rename_file);

							builder.setPositiveButton("确认",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											String renameStr =  renameText.getText().toString().trim();
											// After trim, an input of only spaces is empty and
											// goes to the else branch, which shows the empty-name
											// toast.
											if (renameStr!= null&&!renameStr.equals("")) {
												newName =  renameStr ;
			
												// 保留原目录与扩展名，仅替换文件名
												String[] oldPaths = listVideos.get(position).getPath().split("/");
												String typeStr = oldPaths[oldPaths.length-1];
												
												String[] strs = typeStr.split("\\.");
												String type = strs[strs.length-1];
												String newPath = "";
												for(int i = 0 ;i<oldPaths.length-1;i++){
													newPath +=  oldPaths[i]+"/";
												}
												newPath = newPath+newName+"."+type;
												
												File file = new File(listVideos.get(position).getPath());
												// If renameTo fails, nothing in the Video changes
												// and no message is shown.
												boolean isRe = file.renameTo(new File(newPath));
												if (isRe) {
												
													String newDisName = newName+"."+type;
													// Path, display name (with extension) and title
													// (without) are all updated, so later play, delete
													// or rename use the new file.
													listVideos.get(position).setPath(newPath);
													listVideos.get(position).setDisplayName(newDisName);
													listVideos.get(position).setTitle(newName);
													
													notifyDataSetChanged();
													Toast.makeText(context,
															"重命名成功", Toast.LENGTH_SHORT)
															.show();
												}
											} else {
												Toast.makeText(context,
														"新名字为空，请重新命名",
														Toast.LENGTH_SHORT).show();
											}
										
										}

									});
							builder.setNegativeButton("取消", null);
							builder.setView(view);
							AlertDialog updateMainDialog = builder.create();
							updateMainDialog.show();

		}
	}

	/**
	 * Caches every child view of one row; it is stored as the row's tag and handed to each
	 * listener.
	 */
	public final class ViewHolder {
		public ImageView img;
		public TextView title;
		public TextView time;
		public RelativeLayout videoControlRel;
		public ImageView videoControl;
		public LinearLayout videoDetailLinear;
		public Button videoDelete;
		public Button videoRename;
		public Button videoPlay;

	}

}
