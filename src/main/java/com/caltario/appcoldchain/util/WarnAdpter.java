package com.caltario.appcoldchain.util;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.caltario.appcoldchain.R;

import java.util.List;

/**
 * 预警信息Activity listview适配器
 */

public class WarnAdpter extends BaseAdapter
{
	private List<Nowatch> list;
	private LayoutInflater layoutInflater; //解释xmlview

	//构造方法
	public WarnAdpter(Context context,List<Nowatch> list)
	{
	    // Keeps the caller's list, not a copy. WarnActivity builds a new adapter over its current
	    // list after each download.
	    this.list=list;
	    layoutInflater=LayoutInflater.from(context);
	}

	//有多少列数据
	@Override
	public int getCount()
	{
		return list.size();
	}

	//某列数据
	@Override
	public Object getItem(int position)
	{
	    return list.get(position);
	}

	//某列id
	@Override
	public long getItemId(int position)
	{
	   return position;
	}

	//返回一个记录的某列的视图控件
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Rows without a warndataid, such as the placeholder added when the server has no data,
		// use the no-data layout.
		if(list.get(position).getWarndataid()!=null && !"".equals(list.get(position).getWarndataid()))
		{
			ViewHolder viewHolder=null;
			if(convertView==null || convertView.getTag()==null)
			{
				convertView=layoutInflater.inflate(R.layout.adatper_warn, parent,false);
				viewHolder=new ViewHolder();
				viewHolder.title=(TextView)convertView.findViewById(R.id.adatper_warn_title);
				viewHolder.title2=(TextView)convertView.findViewById(R.id.adatper_warn_title2);
				viewHolder.text=(TextView)convertView.findViewById(R.id.adatper_warn_text);
				convertView.setTag(viewHolder);
			}
			else
			{
				viewHolder=(ViewHolder)convertView.getTag();
			}
			
			if(convertView!=null)
			{
				// Storage and watch point names are joined with no separator. A null part shows as
				// the text null.
				viewHolder.title.setText(list.get(position).getStoragename()+list.get(position).getWatchname());
				viewHolder.title2.setText(list.get(position).getFirsttime());
				viewHolder.text.setText("预警温度："+list.get(position).getMondata());
				// The temperature text turns red only when tag is "1". Other rows are set
				// back to the layout's black, also on a reused red view.
				if("1".equals(list.get(position).getTag()))
				{
					viewHolder.text.setTextColor(Color.RED);
				}
				else
				{
					viewHolder.text.setTextColor(Color.BLACK);
				}
			}
		}
		else
		{
			convertView=layoutInflater.inflate(R.layout.adatper_nodata, null);
		}
		
		return convertView;
	}
	
	static class ViewHolder
	{
		public TextView title=null;
		public TextView title2=null;
		public TextView text=null;
	}
}
