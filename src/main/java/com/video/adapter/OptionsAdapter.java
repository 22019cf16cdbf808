/*
 * Supplies the rows of a search-engine picker, each showing an engine's name and logo. getView
 * inflates a new row on every call and ignores convertView. setDatas replaces the engine list.
 */
package com.video.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fensanex.feifanyy.R;
import com.video.model.SearchEngine;

import java.util.List;

/**
* 查询引擎适配器
*/
public class OptionsAdapter extends BaseAdapter{
	private Context context=null;
	private List<SearchEngine> searchEngines=null;
	public OptionsAdapter(Context context,List<SearchEngine> engines) {
		this.context=context;
		this.searchEngines=engines;
	}
	
	@Override
	public int getCount() {
		// Requires a non-null engine list.
		return searchEngines.size();
	}

	@Override
	public SearchEngine getItem(int position) {
		return searchEngines.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		//获得下拉列表的布局
        View view = LayoutInflater.from(context).inflate(R.layout.listitem_search, null);
        //获得布局中的键和值
        LinearLayout layout=(LinearLayout) view.findViewById(R.id.select_search_item);
        TextView  textStr = (TextView) view.findViewById(R.id.search_eangine_item);
        ImageView imageView=(ImageView) view.findViewById(R.id.search_img_item);
        //设置键和值
        textStr.setText("\t"+getItem(position).getSearchName());
        // Here getSearchLogo yields a drawable resource id that is used directly, unlike the
        // bookmark logo name, which is looked up by reflection.
        imageView.setImageResource(getItem(position).getSearchLogo());
        return view;
	}
	/**
	 * Only the reference is swapped and no redraw is requested, so the caller must call
	 * notifyDataSetChanged for visible rows to change.
	 */
	public void setDatas(List<SearchEngine> searchEngines){
		this.searchEngines=searchEngines;
	}

}
