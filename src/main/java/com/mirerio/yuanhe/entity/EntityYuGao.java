/*
 * Article-style public strings, with Remark and Description alongside title and content.
 */
package com.mirerio.yuanhe.entity;

public class EntityYuGao {

	public String InnerID;
	public String Title;
	public String ArticleContent;
	public String CutPath;
	public String PublishTime;
	public String Remark;
	public String Description;
}
