/*
 * Record of five private strings exposed by getters and setters. The only constructor takes all
 * five, so every instance is built with values, or explicit nulls, in one call.
 */
package com.mirerio.yuanhe.entity;

public class EntityGongGao {

	private String InnerID;
	private String Title;
	private String ArticleContent;
	private String CutPath;
	private String PublishTime;
	
	/**
	 * Argument order is id, title, content, cut path, publish time; all are strings, so a swap
	 * still compiles.
	 */
	public EntityGongGao(String innerID, String title, String articleContent,
			String cutPath, String publishTime) {
		super();
		InnerID = innerID;
		Title = title;
		ArticleContent = articleContent;
		CutPath = cutPath;
		PublishTime = publishTime;
	}

	public String getInnerID() {
		return InnerID;
	}

	public void setInnerID(String innerID) {
		InnerID = innerID;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public String getArticleContent() {
		return ArticleContent;
	}

	public void setArticleContent(String articleContent) {
		ArticleContent = articleContent;
	}

	public String getCutPath() {
		return CutPath;
	}

	public void setCutPath(String cutPath) {
		CutPath = cutPath;
	}

	public String getPublishTime() {
		return PublishTime;
	}

	public void setPublishTime(String publishTime) {
		PublishTime = publishTime;
	}

}
