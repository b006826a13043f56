/*
 * Shows one unit's warning records as a pull-to-refresh list, loaded from a web service as XML.
 * onCreate and each pull gesture start a MainTask. Its background step calls getWarnData, which
 * appends parsed Nowatch rows to the shared nowatchs list. Progress updates on the UI thread then
 * put that list into a new WarnAdpter. A pull down clears the list and reloads from offset 0,
 * while a pull up keeps the rows and requests more starting at the current row count. Tapping a
 * row with a record id opens DisposeofActivity for a result; an OK result sets hasSubmit and
 * reloads.
 */
package com.caltario.appcoldchain;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caltario.appcoldchain.util.CheckNet;
import com.caltario.appcoldchain.util.EquUtil;
import com.caltario.appcoldchain.util.MyApplication;
import com.caltario.appcoldchain.util.Nowatch;
import com.caltario.appcoldchain.util.WarnAdpter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * 预警信息Activity 预警类
 */

public class WarnActivity extends Activity{
	/**
	 * Cast from the application context; supplies the user id and the WSDL address for every
	 * download.
	 */
	private MyApplication myApplication;
	private PullToRefreshListView view;//listview视图
	private ListView list;//预警listview
	private RelativeLayout layout;//正在加载布局
	/**
	 * Sent as the Page parameter and set to the number of rows already held, so it is a row
	 * offset, not a page number: with 25 rows held the next request sends Page=25.
	 */
	private int page=0;//当前页面起始位置
	/**
	 * Read by the adapter on the UI thread and replaced by a copy on the background thread; may
	 * hold a single empty Nowatch with a null warndataid as a "no data" placeholder.
	 */
	private List<Nowatch> nowatchs=new ArrayList<Nowatch>();//预警集合
	/**
	 * Lets only one pull gesture schedule a task; a pull clears it and onPostExecute sets it back.
	 */
	private boolean isRefresh=true;
	/**
	 * Never reset once true, so the back button still reports a result after later reloads.
	 */
	private boolean hasSubmit=false;//预警处理成功后，返回true

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_warn);
        myApplication=(MyApplication)getApplicationContext();//获取Application
        
        TextView title=(TextView)findViewById(R.id.warn_title);//标题
        title.setText(getIntent().getStringExtra("Unitname"));
        
        layout=(RelativeLayout)findViewById(R.id.warn_progress);
        view=(PullToRefreshListView)findViewById(R.id.warn_list);
		list=view.getRefreshableView();
		view.setOnRefreshListener(new OnRefreshListener());
	    view.setOnItemClickListener(new onWarnListener());
		
		MainTask task=new MainTask();
		// No argument, so the first load keeps the empty list and requests offset 0.
		task.execute();
    }


	//获取预警信息方法
	public void getWarnData()
	{
		try {
			//计算当前listview的起始位置，只有一条空数据时先去掉它
			if(nowatchs.size()==1 && nowatchs.get(0).getWarndataid()==null) nowatchs.clear();
			// E.g. 0 on a fresh load or after a pull-down clear; 25 after one page of 25 rows.
			page=(nowatchs!=null && nowatchs.size()>0)?nowatchs.size():0;
			//组织参数
			String method="nowatchDownLoadV2";
			Map<String, Object> params=new HashMap<String,Object>();
			params.put("Userid", myApplication.getUserid());
	        params.put("Unitrid", getIntent().getStringExtra("Unitrid"));
	        params.put("Page", page);
	        //调用webservice
	        String xmlstr=EquUtil.getWebServiceResult(myApplication.getWsdl(), method, params).getProperty(0).toString();
	        if("".equals(xmlstr) || "-1".equals(xmlstr))//无数据或者获取不到返回-1，手动增加一条空数据
	        {
	        	// The placeholder is added only when nothing is held, so an empty answer to a
	        	// pull-up leaves the existing rows unchanged.
	        	if(nowatchs==null || nowatchs.size()==0)
	        	{
	        		Nowatch nowatch=new Nowatch();
	        		nowatchs.add(nowatch);
	        	}
	        	return;
	        }
	        
	        //解析时不加载外部实体
	        SAXReader reader=new SAXReader();
	        reader.setEntityResolver(new EntityResolver(){
	        	public InputSource resolveEntity(String publicId, String systemId)
	        	{
	        		// An empty source makes any external entity a DOCTYPE points to resolve to no
	        		// text.
	        		return new InputSource(new StringReader(""));
	        	}
	        });
	        Document document=reader.read(new StringReader(xmlstr));
			// Only direct nowatch children of the root are read, each appended as one row; a
			// missing child element leaves that field null, since dom4j's elementText returns null
			// for an absent element.
			Iterator<?> p=document.getRootElement().elementIterator("nowatch");
			while(p.hasNext())
			{
				Element nowatchel=(Element)p.next();//预警元素
				Nowatch nowatch=new Nowatch();
				nowatch.setWatchid(nowatchel.elementText("watchid"));//监控点id
				nowatch.setUnitname(nowatchel.elementText("unitname"));//单位名称
				nowatch.setEquname(nowatchel.elementText("equname"));//设备名
				nowatch.setStoragename(nowatchel.elementText("storagename"));//存储空间
				nowatch.setWatchname(nowatchel.elementText("watchname"));//监控点名
				nowatch.setTempelower(nowatchel.elementText("tempelower"));//预警下限
				nowatch.setTempeupper(nowatchel.elementText("tempeupper"));//预警上限
				nowatch.setPerunit(nowatchel.elementText("perunit"));//预警单位
				nowatch.setFirsttime(nowatchel.elementText("firsttime"));//预警开始时间
				nowatch.setWarntime(nowatchel.elementText("warntime"));//预警时间
				nowatch.setMondata(nowatchel.elementText("mondata"));//监测数据
				nowatch.setProname(nowatchel.elementText("proname"));//放置疫苗
				nowatch.setWarntype(nowatchel.elementText("warntype"));//预警类型
				nowatch.setNotestate(nowatchel.elementText("notestate"));//超时未处理
				nowatch.setWarnperson(nowatchel.elementText("warnperson"));//处理人
				nowatch.setSmscontent(nowatchel.elementText("smscontent"));//解除预警发送短信内容
				// A null id marks the placeholder: the click handler ignores such a row, and
				// WarnAdpter draws it as a no-data row.
				nowatch.setWarndataid(nowatchel.elementText("warndataid"));//预警记录id
				nowatch.setTag(nowatchel.elementText("tag"));
				
				nowatchs.add(nowatch);
			}
		} 
		catch (Exception e) 
		{
			// Errors are only logged; the caller still publishes code 2, so whatever the list
			// holds is shown.
			Log.d("caltario", "得到预警数据出错，错误内容："+e.getMessage());
		}
	}
	
	//返回按钮
	public void warnbackOnClick(View v)
	{
		if(hasSubmit)
		{
			//传递参数
			Intent data=new Intent();
			// The data Uri "1" is set only after a warning was handled here; otherwise finish
			// returns the default canceled result.
			data.setData(Uri.parse("1"));
			setResult(RESULT_OK, data);
		}
		finish();
	}
	
	//处理预警的activity返回的事件
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 matches the startActivityForResult call in onWarnListener.
		if (requestCode == 1 && resultCode == RESULT_OK)//预警处理返回此参数
		{
			try 
			{
				hasSubmit=true;
				MainTask task=new MainTask();
				// -1 makes MainTask clear the list and reload from offset 0.
				task.execute(-1);
			} 
			catch (Exception e) 
			{
				Log.d("caltario", "onActivityResult方法出错，错误内容："+e.getMessage());
			}
		}
	} 
	
	

	//子线程，AsyncTask
	//doInBackground方法不能直接操作ui，onProgressUpdate方法可以操作ui，上一个方法的结果是下一个方法的参数
	private class MainTask extends AsyncTask<Integer, Integer, String>
	{
		/**
		 * An argument of -1 means a full reload, and no argument means the next rows. Progress
		 * codes are 0 for no network, 1 to show the loading layout and 2 to set a new adapter; the
		 * returned null is ignored.
		 */
		@Override
		protected String doInBackground(Integer... params) 
		{
			try 
			{
				if(!CheckNet.checkNet(WarnActivity.this))
				{				
					// Offline runs leave the list untouched; onPostExecute still ends the refresh.
					publishProgress(0);			
				}
				else
				{				
					//在副本上加载，正显示的适配器仍读原列表，直到新适配器设上
					nowatchs=new ArrayList<Nowatch>(nowatchs);
					if(params!=null && params.length>0)
					{
						if(params[0]==-1)
						{
							// Only the copy is cleared, so the visible rows stay until code 2
							// swaps the adapter.
							nowatchs.clear();
							publishProgress(1);
						}
					}
					getWarnData();
					// Published even if getWarnData failed, so each connected run rebuilds the
					// adapter.
					publishProgress(2);
				}
			} 
			catch (Exception e) 
			{
				Log.d("caltario", "doInBackground方法出错，错误内容："+e.getMessage());
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) 
		{
			try 
			{
				switch (values[0]) 
				{
				case 0://网络不通，提示
					Toast toast=Toast.makeText(getBaseContext(), "网络不通，请检查", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					break;
				
				case 1://加载状态布局显示
					// Shown only for full reloads; onPostExecute hides it again.
					view.setVisibility(View.INVISIBLE);
					layout.setVisibility(View.VISIBLE);
					break;

				case 2://展示预警listview
					// A fresh adapter binds to the current nowatchs object, which the background
					// step may have replaced with a copy.
					list.setAdapter(new WarnAdpter(WarnActivity.this, nowatchs));
					if(nowatchs!=null && nowatchs.size()>20)
					{
						// E.g. after rows are appended to 20 held rows, page is 20 and the
						// selection moves to position 21, near the first new row; after a full
						// reload page is 0 and it moves to position 1.
						list.setSelection(page+1);
					}
					break;
				}
			} 
			catch (Exception e) 
			{
				Log.d("caltario", "onProgressUpdate方法出错，错误内容："+e.getMessage());
			}
		}

		@Override
		protected void onPostExecute(String result) 
		{
			try 
			{
				// Runs after every task, including offline ones, so the pull indicator always
				// finishes and isRefresh reopens.
				view.setVisibility(View.VISIBLE);
				layout.setVisibility(View.INVISIBLE);
				view.getLoadingLayoutProxy().setLastUpdatedLabel(EquUtil.getCurrentDateTime());
				view.onRefreshComplete();
				isRefresh=true;
			} 
			catch (Exception e) 
			{
				Log.d("caltario", "onPostExecute方法出错，错误内容："+e.getMessage());
			}
		}
	}
	
	//上下翻动listview
	public class OnRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView>
	{
		  public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
		  {
			  try
			  {
				  if(isRefresh)
				  {
					  isRefresh=false;
					  // A one-second delay before the full reload; a pull that arrives while
					  // isRefresh is false schedules nothing.
					  view.postDelayed(new Runnable(){
							 public void run()
							 {
								MainTask task=new MainTask();
								task.execute(-1);
							 }
						  }, 1000);
				  }
			  }
			  catch(Exception e)
			  {
				  Log.d("caltario", "onPullDownToRefresh出错，错误内容："+e.getMessage());
			  }
		  }
		  
		  public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
		  {
			  try
			  {
				  if(isRefresh)
				  {
					  isRefresh=false;
					  view.postDelayed(new Runnable(){
							 public void run()
							 {
								MainTask task=new MainTask();
								// No argument, so the next rows are appended after those held.
								task.execute();
							 }
						  }, 1000);
				  }
			  }
			  catch(Exception e)
			  {
				  Log.d("caltario", "onPullUpToRefresh方法出错，错误内容："+e.getMessage());
			  }
		  }
	}
	
	//点击列表事件
	public class onWarnListener implements AdapterView.OnItemClickListener
	{
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) 
		{
			try 
			{
				ListView listView=(ListView)parent;//获取一个ListView对象
				// The item comes from the adapter's list, so it may be the placeholder entry.
				Nowatch nowatch=(Nowatch)listView.getItemAtPosition(position);//获取被选listItem的数据封装成一个bean原生对象
				if(nowatch.getWarndataid()!=null)
				{
					Intent intent=new Intent(WarnActivity.this, DisposeofActivity.class);
					intent.putExtra("unitname", nowatch.getUnitname());
					intent.putExtra("equname", nowatch.getEquname());
					intent.putExtra("watchname", nowatch.getWatchname());
					intent.putExtra("warndataid", nowatch.getWarndataid());
					intent.putExtra("firsttime", nowatch.getFirsttime());
					intent.putExtra("mondata", nowatch.getMondata());
					intent.putExtra("warntime", nowatch.getWarntime());
					intent.putExtra("proname", nowatch.getProname());
					intent.putExtra("tempelower", nowatch.getTempelower());
					intent.putExtra("tempeupper", nowatch.getTempeupper());
					intent.putExtra("perunit", nowatch.getPerunit());
					intent.putExtra("warntype", nowatch.getWarntype());
					intent.putExtra("storagename", nowatch.getStoragename());
					intent.putExtra("tag", nowatch.getTag());
					// The result comes back to onActivityResult under request code 1.
					startActivityForResult(intent, 1);
				}
				
			} 
			catch (Exception e) 
			{
				Log.d("caltario", "预警ListView点击事件出错，错误内容："+e.getMessage());
			}
		}
	}
}
