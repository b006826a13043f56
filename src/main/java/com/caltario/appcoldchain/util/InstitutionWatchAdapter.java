/*
 * Turns a list of Watch monitoring points into list rows. An entry with a non-empty watchid shows
 * storage and point name, state and latest reading. The icon and the state colour depend on
 * whether the state is exactly "正常". Any other entry gets a no-data row. Row views are reused
 * through a ViewHolder stored in the view's tag.
 */
package com.caltario.appcoldchain.util;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltario.appcoldchain.R;

import java.util.List;

/**
 * 机构监控界面Activity listview适配器
 */
public class InstitutionWatchAdapter extends BaseAdapter {
	/**
	 * Kept by reference, not copied.
	 */
	private List<Watch> list;
	private LayoutInflater layoutInflater;
	private Context context;
	
	public InstitutionWatchAdapter(Context context,List<Watch> list)
	{
		this.list=list;
		this.context=context;
		this.layoutInflater=LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() 
	{
		return list.size();
	}

	@Override
	public Object getItem(int position) 
	{
		return list.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		if(list.get(position).getWatchid()!=null && !"".equals(list.get(position).getWatchid()))
		{
			ViewHolder viewHolder=null;
			// A recycled no-data row has no tag, so a new holder row is inflated instead of
			// casting a null tag.
			if(convertView==null || convertView.getTag()==null)
			{
				convertView=layoutInflater.inflate(R.layout.adatper_institution, parent,false);
				viewHolder=new ViewHolder();
				viewHolder.title=(TextView)convertView.findViewById(R.id.instituion_title);
				viewHolder.title2=(TextView)convertView.findViewById(R.id.instituion_title2);
				viewHolder.text=(TextView)convertView.findViewById(R.id.instituion_text);
				viewHolder.imageView=(ImageView)convertView.findViewById(R.id.institution_img);
				convertView.setTag(viewHolder);
			}
			else
			{
				viewHolder=(ViewHolder)convertView.getTag();
			}
			if(convertView!=null)
			{
				viewHolder.title.setText(list.get(position).getStoragename()+list.get(position).getWatchname());
				viewHolder.title2.setText(list.get(position).getState());
				// E.g. data "4.5", perunit "℃" and time t give "温度4.5℃" followed by six spaces and
				// t.
				viewHolder.text.setText("温度"+list.get(position).getData()+list.get(position).getPerunit()+"      "+list.get(position).getTime());
				// Any other state, including null, gets the red icon and red text.
				if("正常".equals(list.get(position).getState()))
				{
					viewHolder.imageView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.yjzctb));
					viewHolder.title2.setTextColor(Color.BLACK);
				}
				else
				{
					viewHolder.imageView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.yjyctb));
					viewHolder.title2.setTextColor(Color.RED);
				}
			}
		}
		else
		{
			// Inflated without a parent and left without a tag, so it is never reused as a holder
			// row.
			convertView=layoutInflater.inflate(R.layout.adatper_nodata, null);
		}
		return convertView;
	}
	
	static class ViewHolder
	{
		public TextView title=null;
		public TextView title2=null;
		public TextView text=null;
		public ImageView imageView=null;
	}

}
