/*
 * Holds the server address and the logged-in user's ids and names for the whole process, shared by
 * every screen through the application context.
 */
package com.caltario.appcoldchain.util;

import android.app.Application;

/**
 * 全局变量：服务器地址和登录用户信息
 */
public class MyApplication extends Application {
	/**
	 * Starts as an empty string, unlike the other fields, which start as null.
	 */
	private String wsdl = "";//服务器地址，未设置时为空串
	private String userid;//用户id
	private String username;//用户名
	private String unitid;//所属单位id
	private String unitname;//所属单位名称

	public String getWsdl() {
		return wsdl;
	}
	public void setWsdl(String wsdl) {
		this.wsdl = wsdl;
	}
	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getUnitid() {
		return unitid;
	}
	public void setUnitid(String unitid) {
		this.unitid = unitid;
	}
	public void setUnitname(String unitname) {
		this.unitname = unitname;
	}
}
