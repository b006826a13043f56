/*
 * Holds a unit's id, name and two count values as plain strings with getters and setters.
 */
package com.caltario.appcoldchain.util;

/**
 * 单位类
 */
public class Unit {
	private String unitrid;
	private String unitname;
	private String ununum;
	private String sumununum;
	
	public String getUnitrid() {
		return unitrid;
	}
	public void setUnitrid(String unitrid) {
		this.unitrid = unitrid;
	}
	public String getUnitname() {
		return unitname;
	}
	public void setUnitname(String unitname) {
		this.unitname = unitname;
	}
	public String getUnunum() {
		return ununum;
	}
	public void setUnunum(String ununum) {
		this.ununum = ununum;
	}
	public String getSumununum() {
		return sumununum;
	}
	public void setSumununum(String sumununum) {
		this.sumununum = sumununum;
	}
}
