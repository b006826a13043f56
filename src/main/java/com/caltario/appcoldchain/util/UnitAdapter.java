/*
 * Builds rows for a list of Unit objects. Units with a non-empty unitrid show a name and a count
 * in a reused holder layout; all others show a no-data placeholder row. Data rows cache their text
 * views in a ViewHolder tag, so recycled rows skip findViewById.
 */
package com.caltario.appcoldchain.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.caltario.appcoldchain.R;

import java.util.List;

/**
 * 主界面单位列表listview适配器
 */
public class UnitAdapter extends BaseAdapter {
	private List<Unit> list;
	private LayoutInflater layoutInflater;

	public UnitAdapter(Context context, List<Unit> list) {
		this.list = list;
		this.layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 没有unitrid的占位单位显示无数据
		if (list.get(position).getUnitrid() != null && !"".equals(list.get(position).getUnitrid())) {
			ViewHolder viewHolder = null;
			// Placeholder rows carry no tag, so a recycled placeholder is treated like an absent
			// view and a fresh data row is inflated instead of reading a missing holder.
			if (convertView == null || convertView.getTag() == null) {
				convertView = layoutInflater.inflate(R.layout.adatper_intime, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.name = (TextView) convertView.findViewById(R.id.adatper_unit_txt);
				viewHolder.num = (TextView) convertView.findViewById(R.id.unit_ununum);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.name.setText(list.get(position).getUnitname());
			viewHolder.num.setText(list.get(position).getUnunum());
		} else {
			// Always inflated fresh, with no parent and no tag, which the tag check above relies
			// on to avoid reusing it as a data row.
			convertView = layoutInflater.inflate(R.layout.adatper_nodata, null);
		}
		return convertView;
	}

	static class ViewHolder {
		public TextView name = null;
		public TextView num = null;
	}
}
