/*
 * Five public strings: id, cut path, title, publish time and content.
 */
package com.mirerio.yuanhe.entity;

public class EntityDistrictService {

	public String InnerID;
	public String CutPath;
	public String Title;
	public String PublishTime;
	public String ArticleContent;
}
