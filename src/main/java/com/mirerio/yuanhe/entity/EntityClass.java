/*
 * Class entry with its upper-class code, id and name plus icon and url, all public strings.
 */
package com.mirerio.yuanhe.entity;

public class EntityClass {

	public String InnerID;//id
	public String ClassCode;
	public String Src;
	public String ClassName;//名字
	public String UpperClassCode;
	public String UpperClassID;
	public String UpperClassName;
	public String Icon;
	public String Url;
}
