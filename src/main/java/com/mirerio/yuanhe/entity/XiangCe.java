/*
 * Record of four private strings with getters and setters, created empty or through the
 * four-argument constructor.
 */
package com.mirerio.yuanhe.entity;

public class XiangCe {

	private String InnerID;
	private String Title;
	private String Description;
	private String CutPath;
	/**
	 * Leaves all four fields null.
	 */
	public XiangCe() {
		
	}
	/**
	 * Argument order is id, title, description, cut path; all are strings, so a swap still
	 * compiles.
	 */
	public XiangCe(String innerID, String title, String description,
			String cutPath) {
		super();
		InnerID = innerID;
		Title = title;
		Description = description;
		CutPath = cutPath;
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
	public String getDescription() {
		return Description;
	}
	public void setDescription(String description) {
		Description = description;
	}
	public String getCutPath() {
		return CutPath;
	}
	public void setCutPath(String cutPath) {
		CutPath = cutPath;
	}
	
	
}
