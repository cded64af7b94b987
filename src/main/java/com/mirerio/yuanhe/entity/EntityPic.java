package com.mirerio.yuanhe.entity;

/**
 * Public fields with no defaults, so unset values are null.
 */
public class EntityPic {

	public String InnerID;// id
	public String Title;// 标题
	public String OccurTime;// 时间
	public String CoverSrc;// 图片地址
}
