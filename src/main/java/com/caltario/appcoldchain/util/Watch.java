/*
 * Holds one monitoring point's latest reading and limits as strings. InstitutionWatchAdapter reads
 * the id, names, data, unit, time and state to build each row.
 */
package com.caltario.appcoldchain.util;

/**
 * 机构监控界面Activity 监控点类
 */

public class Watch 
{
	/**
	 * Null or empty makes InstitutionWatchAdapter draw a no-data row for this entry.
	 */
	private String watchid;//监控点id
	private String equname;//设备名称
	private String storagename;//存储名称
	private String watchname;//监控点名称
	/**
	 * Shown unconverted after "温度", followed by perunit.
	 */
	private String data;//最新监测数据
	private String tempelower;//预警下限
	private String tempeupper;//预警上限
	private String perunit;//预警单位
	private String time;//最新监测时间
	/**
	 * Only the exact value "正常" counts as normal in the adapter; anything else is shown in red.
	 */
	private String state;//最新状态
	private String ifstoppower;//是否能关电
	private String purifuseable;//是否能用于存放疫苗
	
	public String getWatchid() {
		return watchid;
	}
	public void setWatchid(String watchid) {
		this.watchid = watchid;
	}
	public String getEquname() {
		return equname;
	}
	public void setEquname(String equname) {
		this.equname = equname;
	}
	public String getStoragename() {
		return storagename;
	}
	public void setStoragename(String storagename) {
		this.storagename = storagename;
	}
	public String getWatchname() {
		return watchname;
	}
	public void setWatchname(String watchname) {
		this.watchname = watchname;
	}
	public String getData() {
		return data;
	}
	public void setData(String data) {
		this.data = data;
	}
	public String getTempelower() {
		return tempelower;
	}
	public void setTempelower(String tempelower) {
		this.tempelower = tempelower;
	}
	public String getTempeupper() {
		return tempeupper;
	}
	public void setTempeupper(String tempeupper) {
		this.tempeupper = tempeupper;
	}
	public String getPerunit() {
		return perunit;
	}
	public void setPerunit(String perunit) {
		this.perunit = perunit;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	public String getIfstoppower() {
		return ifstoppower;
	}
	public void setIfstoppower(String ifstoppower) {
		this.ifstoppower = ifstoppower;
	}
	public String getPurifuseable() {
		return purifuseable;
	}
	public void setPurifuseable(String purifuseable) {
		this.purifuseable = purifuseable;
	}
}
