package com.mirerio.yuanhe.entity;

/**
 * OrderIndex is a String, so sorting by it is lexical unless it is parsed first.
 */
public class EntityPicInfo {

	public String InnerID;//id
	public String AlbumID;//相册ID
	public String PicSrc;// 图片地址
	public String OrderIndex;// 索引
}
