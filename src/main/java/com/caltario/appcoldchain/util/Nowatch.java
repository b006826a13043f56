/*
 * Holds one warning record as plain strings. WarnActivity fills it field by field from a nowatch
 * XML element, and WarnAdpter and the row click handler read it.
 */
package com.caltario.appcoldchain.util;

/**
 * 预警类
 */
public class Nowatch {
	private String watchid;//监控点id
	private String unitname;//单位名称
	private String equname;//设备名
	private String storagename;//存储空间
	private String watchname;//监控点名
	/**
	 * Both bounds are kept as the raw strings from the XML and passed to DisposeofActivity
	 * unconverted.
	 */
	private String tempelower;//预警下限
	private String tempeupper;//预警上限
	private String perunit;//预警单位
	/**
	 * WarnAdpter shows this as the row's second title line.
	 */
	private String firsttime;//预警开始时间
	private String warntime;//预警时间
	/**
	 * Shown after "预警温度：" in the row text.
	 */
	private String mondata;//温度
	private String proname;//放置疫苗
	private String warntype;//预警类型
	private String notestate;//超时未处理
	private String warnperson;//处理人
	private String smscontent;//解除预警发送短信内容
	/**
	 * Null in the placeholder entry that WarnActivity adds when the service returns no data. Such
	 * a row cannot be clicked, and WarnAdpter draws it as a no-data row.
	 */
	private String warndataid;//预警记录id
	/**
	 * WarnAdpter draws the temperature text red only when this is "1"; the value is also passed on
	 * to DisposeofActivity.
	 */
	private String tag;

	public String getWatchid() {
		return watchid;
	}
	public void setWatchid(String watchid) {
		this.watchid = watchid;
	}
	public String getUnitname() {
		return unitname;
	}
	public void setUnitname(String unitname) {
		this.unitname = unitname;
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
	public String getFirsttime() {
		return firsttime;
	}
	public void setFirsttime(String firsttime) {
		this.firsttime = firsttime;
	}
	public String getWarntime() {
		return warntime;
	}
	public void setWarntime(String warntime) {
		this.warntime = warntime;
	}
	public String getMondata() {
		return mondata;
	}
	public void setMondata(String mondata) {
		this.mondata = mondata;
	}
	public String getProname() {
		return proname;
	}
	public void setProname(String proname) {
		this.proname = proname;
	}
	public String getWarntype() {
		return warntype;
	}
	public void setWarntype(String warntype) {
		this.warntype = warntype;
	}
	public String getNotestate() {
		return notestate;
	}
	public void setNotestate(String notestate) {
		this.notestate = notestate;
	}
	public String getWarnperson() {
		return warnperson;
	}
	public void setWarnperson(String warnperson) {
		this.warnperson = warnperson;
	}
	public String getSmscontent() {
		return smscontent;
	}
	public void setSmscontent(String smscontent) {
		this.smscontent = smscontent;
	}
	public String getWarndataid() {
		return warndataid;
	}
	public void setWarndataid(String warndataid) {
		this.warndataid = warndataid;
	}
	public String getTag() {
		return tag;
	}
	public void setTag(String tag) {
		this.tag = tag;
	}
}
