/*
 * District record of public strings; Longitude and Latitude are text, so callers parse them before
 * numeric use.
 */
package com.mirerio.yuanhe.entity;

public class EntityDistrict {

	public String InnerID;
	public String CutPath;
	public String DistrictCode;
	public String Longitude;//经度
	public String DistrictName;//小区名称
	public String Latitude;//纬度
	public String Address;
	public String Telephone;
	public String StationInfo;
	public String BusInfo;
	public String Description;
}
