/*
 * Article record held as ten private strings with getters and setters. It is built empty and
 * filled through setters, or filled all at once through the ten-argument constructor.
 */
package com.mirerio.yuanhe.entity;

public class CompanyInfo {

	private String InnerID;
	private String Title;
	private String ClassID;
	private String ClassName;
	private String CutPath;
	private String PublishTime;
	/**
	 * TopMost, HitCounter and AllowDiscuss are text, not numbers or flags; nothing here parses
	 * them, so callers must convert them before comparing or counting.
	 */
	private String TopMost;
	private String HitCounter;
	private String AllowDiscuss;
	private String ArticleContent;
	
	public String getArticleContent() {
		return ArticleContent;
	}
	/**
	 * Assigns without this because the parameter name differs from the field only in case.
	 */
	public void setArticleContent(String articleContent) {
		ArticleContent = articleContent;
	}
	/**
	 * Leaves all ten fields null.
	 */
	public CompanyInfo() {
		
	}
	/**
	 * Arguments map to fields in the listed order, ending with the article content; all are
	 * strings, so swapping two of them still compiles.
	 */
	public CompanyInfo(String innerID, String title, String classID,
			String className, String cutPath, String publishTime,
			String topMost, String hitCounter, String allowDiscuss,
			String articleContent) {
		super();
		InnerID = innerID;
		Title = title;
		ClassID = classID;
		ClassName = className;
		CutPath = cutPath;
		PublishTime = publishTime;
		TopMost = topMost;
		HitCounter = hitCounter;
		AllowDiscuss = allowDiscuss;
		ArticleContent = articleContent;
	}
	public String getInnerID() {
		return InnerID;
	}
	public void setInnerID(String innerID) {
		this.InnerID = innerID;
	}
	public String getTitle() {
		return Title;
	}
	public void setTitle(String title) {
		this.Title = title;
	}
	public String getClassID() {
		return ClassID;
	}
	public void setClassID(String classID) {
		this.ClassID = classID;
	}
	public String getClassName() {
		return ClassName;
	}
	public void setClassName(String className) {
		this.ClassName = className;
	}
	public String getCutPath() {
		return CutPath;
	}
	public void setCutPath(String cutPath) {
		this.CutPath = cutPath;
	}
	public String getPublishTime() {
		return PublishTime;
	}
	public void setPublishTime(String publishTime) {
		this.PublishTime = publishTime;
	}
	public String getTopMost() {
		return TopMost;
	}
	public void setTopMost(String topMost) {
		this.TopMost = topMost;
	}
	public String getHitCounter() {
		return HitCounter;
	}
	public void setHitCounter(String hitCounter) {
		this.HitCounter = hitCounter;
	}
	public String getAllowDiscuss() {
		return AllowDiscuss;
	}
	public void setAllowDiscuss(String allowDiscuss) {
		this.AllowDiscuss = allowDiscuss;
	}

}
