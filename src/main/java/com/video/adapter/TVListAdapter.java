/*
 * Feeds a list of TV channels into an Android list view. Each row shows one TVBean's title, and
 * tapping that title passes the row's position to the registered ClickListener. The list can be
 * replaced through setDatas, and a Handler can be stored on the adapter for other code to read
 * back.
 */
package com.video.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fensanex.feifanyy.R;
import com.video.model.TVBean;

import java.util.List;

public class TVListAdapter extends BaseAdapter{

	private Context context = null;
	private ClickListener clickListener;
	private List<TVBean> tvBeans = null;
	private Handler callbackHandler;
	
	public TVListAdapter(Context context,List<TVBean> tvBeans){
		this.context = context;
		this.tvBeans = tvBeans;
	}
	
	public void setClickListener(ClickListener clickListener) {
		this.clickListener = clickListener;
	}
	
	@Override
	public int getCount() {
		return tvBeans.size();
	}

	@Override
	public TVBean getItem(int position) {
		return tvBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call, and the title is read from the current list at this
		// position.
		convertView = LayoutInflater.from(context).inflate(R.layout.tv_list_item,null);
		TextView textStr = ((TextView)convertView.findViewById(R.id.tv_chanel));
		textStr.setText(tvBeans.get(position).getTitle());
		// Only the title text is clickable, not the whole row.
		textStr.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The position is captured as final for this row, and setClickListener must have
				// been called before the first tap.
				clickListener.doView(position);
			}
		});
		return convertView;
	}

	/**
	 * This swaps the reference but does not notify the list view, so the caller must call
	 * notifyDataSetChanged to redraw.
	 */
	public void setDatas(List<TVBean> tvBeans) {
		this.tvBeans = tvBeans;
	}
	
	/**
	 * 点击事件接口回调
	 */
	public interface ClickListener{
		void doView(int position);
	}
	
	/**
	 * The handler is only kept here so callers can fetch it through getCallbackHandler.
	 */
	public void setCallbackHandler(Handler handler) {
		this.callbackHandler = handler;
	}
	
	public Handler getCallbackHandler() {
		return callbackHandler;
	}
}
