/*
 * Data holder for one message from a source user to a target user: an id, the sender's id, name
 * and navigation url, the recipient's name and navigation url, the content and a timestamp.
 * Callers build it with either constructor or fill it through setters, and nothing checks the
 * values that are set.
 */
package com.mirerio.yuanhe.dao;

import java.util.Date;

public class Message {

	private Long id;
	private String SourceUserID ;
	private String SourceUserName ;
	private String SourceNavigationUrl ;
	private String TargetUserName ;
	private String TargetNavigationUrl ;
	private String Content ;
	private Date OccurTime ;
	
	/**
	 * Leaves every field null, including id and OccurTime, until setters fill them.
	 */
	public Message() {
	}

	public Message(Long id) {
		this.id = id;
	}

	/**
	 * Arguments bind to fields in parameter order, and each parameter has the same name as its
	 * field, so every assignment needs this to reach the field.
	 */
	public Message(Long id, String SourceUserID, String SourceUserName,
			String SourceNavigationUrl,String TargetUserName,
				String TargetNavigationUrl,String Content,Date OccurTime) {
		this.id = id;
		this.SourceUserID = SourceUserID;
		this.SourceUserName = SourceUserName;
		this.SourceNavigationUrl = SourceNavigationUrl;
		this.TargetUserName = TargetUserName;
		this.TargetNavigationUrl = TargetNavigationUrl;
		this.Content = Content;
		this.OccurTime= OccurTime;
	}

	public Long getId() {
		return this.id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getSourceUserID() {
		return this.SourceUserID;
	}

	public void setSourceUserID(String SourceUserID) {
		this.SourceUserID = SourceUserID;
	}
	
	public String getSourceUserName() {
		return this.SourceUserName;
	}

	public void setSourceUserName(String SourceUserName) {
		this.SourceUserName = SourceUserName;
	}

	public String getSourceNavigationUrl() {
		return this.SourceNavigationUrl;
	}

	public void setSourceNavigationUrl(String SourceNavigationUrl) {
		this.SourceNavigationUrl = SourceNavigationUrl;
	}

	public String getTargetUserName() {
		return TargetUserName;
	}

	public void setTargetUserName(String TargetUserName) {
		this.TargetUserName = TargetUserName;
	}

	public String getTargetNavigationUrl() {
		return TargetNavigationUrl;
	}

	public void setTargetNavigationUrl(String TargetNavigationUrl) {
		this.TargetNavigationUrl = TargetNavigationUrl;
	}

	public String getContent() {
		return Content;
	}

	public void setContent(String Content) {
		this.Content = Content;
	}

	/**
	 * Returns the stored Date itself, so a caller that mutates it also changes this message's
	 * time.
	 */
	public Date getOccurTime() {
		return OccurTime;
	}

	public void setOccurTime(Date OccurTime) {
		this.OccurTime = OccurTime;
	}

	
	
}
