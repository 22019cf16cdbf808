/*
 * Feeds a grid of bookmarks, each cell showing an icon and the bookmark's search name. The icon
 * comes from the bookmark's search logo string, which is looked up by reflection as a field name
 * in the generated drawable resource class. An empty string, or a name with no matching field,
 * falls back to the launcher icon. Cells are recycled through a holder kept in each cell's tag,
 * and setmlist swaps the backing list and redraws.
 */
package com.video.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fensanex.feifanyy.R;
import com.video.model.BookMark;

import java.lang.reflect.Field;
import java.util.List;

/**
 * 书签列表适配器
 */
public class BookMarksAdapter extends BaseAdapter {

    private List<BookMark> appInfos = null;
    private LayoutInflater mInflater = null;
    private int mSelected = -1;

    public BookMarksAdapter(Context context, List<BookMark> list) {
        this.appInfos = list;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the grid shows no cells instead of failing.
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
        // A fresh cell is inflated with the parent for layout params but not attached; its two
        // child views are cached in a holder stored as the tag, so recycled cells skip
        // findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.gridviewitem_bookmark, parent, false);
            holder.marketIconIv = (ImageView) convertView.findViewById(R.id.ItemImage);
            holder.marketNameTv = (TextView) convertView.findViewById(R.id.ItemText);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        setData(holder, position);
        return convertView;
    }

    protected void setData(ViewHolder holder, int position) {
    	int logo_id=0;
    	// The logo name is used as a drawable field name, e.g. a logo of ic_launcher resolves to
    	// the id in R.drawable.ic_launcher; an empty name goes straight to the default icon.
    	if (!appInfos.get(position).getSearchLogo().equals("")) {
    		// 按名称反射查找 drawable 资源 id
    		 Class<R.drawable>drawableClass=R.drawable.class;
        	try {
        		Field field = drawableClass.getField(appInfos.get(position).getSearchLogo());
        		// For a static field the object argument to getInt is ignored. If the lookup
        		// throws, the launcher icon is used.
        		logo_id=field.getInt(field.getName());
    		} catch (Exception e) {
    			e.printStackTrace();
    			logo_id=R.drawable.ic_launcher;
    		}
		}else{
			logo_id=R.drawable.ic_launcher;//使用缺省图标
		}
    	holder.marketIconIv.setImageResource(logo_id);
        holder.marketNameTv.setText(appInfos.get(position).getSearchName());
    }

    class ViewHolder {
        ImageView marketIconIv = null;
        TextView marketNameTv = null;
    }

	/**
	 * Replaces the list reference without copying it and asks the grid to redraw; passing null
	 * makes the grid empty through getCount.
	 */
	public void setmlist(List<BookMark> mlList) {
		appInfos=mlList;
		notifyDataSetChanged();
	}
}
