/*
 * Shows app entries in a list, each with the launcher icon and the app name, and highlights one
 * selected row. The selected index lives in mSelected, where -1 means none. setSelectedIndex
 * stores the index and redraws, and setData paints the icon background yellow on that row and
 * transparent on every other. Rows reuse their cached child views through a holder kept in each
 * row's tag.
 */
package com.video.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fensanex.feifanyy.R;
import com.video.model.AppInfo;

import java.util.List;

/**
 * 市场列表适配器
 */
public class MarketListAdapter extends BaseAdapter {

    private List<AppInfo> appInfos = null;
    private LayoutInflater mInflater = null;
    private int mSelected = -1;

    public MarketListAdapter(Context context, List<AppInfo> list) {
        this.appInfos = list;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list reads as empty.
        return appInfos == null ? 0 : appInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return appInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.market_list_item, parent, false);
            holder.marketIconIv = (ImageView) convertView.findViewById(R.id.market_icon);
            holder.marketNameTv = (TextView) convertView.findViewById(R.id.market_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        setData(holder, position);
        return convertView;
    }

    protected void setData(ViewHolder holder, int position) {
        // Every row gets the same launcher icon; only the name comes from the AppInfo.
        holder.marketIconIv.setImageResource(R.drawable.ic_launcher);
        holder.marketNameTv.setText(appInfos.get(position).getAppname());
        // 选中项图标背景高亮
        if (position == mSelected) {
        	holder.marketIconIv.setBackgroundColor(Color.YELLOW);
        }else {
        	holder.marketIconIv.setBackgroundColor(Color.TRANSPARENT);
        	
		}
    }

    class ViewHolder {
        ImageView marketIconIv = null;
        TextView marketNameTv = null;
    }

    public int getSelectedIndex() {
        return mSelected;
    }

    /**
     * Any int is accepted; a value outside 0..count-1, such as -1, leaves no row highlighted.
     */
    public void setSelectedIndex(int position) {
        mSelected = position;
        notifyDataSetChanged();
    }
}
