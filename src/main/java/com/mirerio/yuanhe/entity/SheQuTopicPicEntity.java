package com.mirerio.yuanhe.entity;

/**
 * Holds one image of a topic; the fields are public, so the accessors are optional.
 */
public class SheQuTopicPicEntity {

	/**
	 * Unset values are null.
	 */
	public String InnerID;// 动态id
	public String PicSrc;// 文件路径
	
	/**
	 * @return the innerID
	 */
	public String getInnerID() {
		return InnerID;
	}
	/**
	 * @param innerID the innerID to set
	 */
	public void setInnerID(String innerID) {
		InnerID = innerID;
	}
	/**
	 * @return the picSrc
	 */
	public String getPicSrc() {
		return PicSrc;
	}
	/**
	 * @param picSrc the picSrc to set
	 */
	public void setPicSrc(String picSrc) {
		PicSrc = picSrc;
	}
}
