/*
 * Image entry of six public string fields, each null until assigned.
 */
package com.mirerio.yuanhe.entity;

public class EntityAdvertisementImage {

	public String InnerID;// id
	public String Url;
	public String Src;
	public String Name;// 名字
	public String Type;// 类型
	public String Description;// 描述
}
