package com.mirerio.yuanhe.dao;

import java.util.Date;

/**
 * Plain holder with no validation; every field except id starts null until set through a setter or
 * the full constructor.
 */
public class Message {

	private Long id;
	private String SourceUserID ;
	private String SourceUserName ;
	private Date SourceNavigationUrl ;
	private Date TargetUserName ;
	private Date TargetNavigationUrl ;
	private Date Content ;
	private Date OccurTime ;
	
	public Message() {
	}

	/**
	 * Leaves every field other than id null.
	 */
	public Message(Long id) {
		this.id = id;
	}

	/**
	 * Arguments are assigned in the same order as the fields are declared, so callers must pass
	 * values in that order.
	 */
	public Message(Long id, String SourceUserID, String SourceUserName,
			Date SourceNavigationUrl,Date TargetUserName,
				Date TargetNavigationUrl,Date Content,Date OccurTime) {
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

	public Date getSourceNavigationUrl() {
		return this.SourceNavigationUrl;
	}

	public void setSourceNavigationUrl(Date SourceNavigationUrl) {
		this.SourceNavigationUrl = SourceNavigationUrl;
	}

	public Date getTargetUserName() {
		return TargetUserName;
	}

	public void setTargetUserName(Date TargetUserName) {
		this.TargetUserName = TargetUserName;
	}

	public Date getTargetNavigationUrl() {
		return TargetNavigationUrl;
	}

	public void setTargetNavigationUrl(Date TargetNavigationUrl) {
		this.TargetNavigationUrl = TargetNavigationUrl;
	}

	public Date getContent() {
		return Content;
	}

	public void setContent(Date Content) {
		this.Content = Content;
	}

	public Date getOccurTime() {
		return OccurTime;
	}

	public void setOccurTime(Date OccurTime) {
		this.OccurTime = OccurTime;
	}

	
	
}
