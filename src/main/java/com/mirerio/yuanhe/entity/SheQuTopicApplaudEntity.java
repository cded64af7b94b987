package com.mirerio.yuanhe.entity;

/**
 * Public fields with no defaults, so unset values are null.
 */
public class SheQuTopicApplaudEntity {

	public String InnerID;// 动态id
	public String UserID;// 用户id
	public String UserName;// 用户名字
	public String OccurTime;// 发表时间
}
