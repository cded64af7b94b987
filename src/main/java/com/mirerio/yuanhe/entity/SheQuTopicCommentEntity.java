package com.mirerio.yuanhe.entity;

/**
 * 社区动态评论
 *
 */
public class SheQuTopicCommentEntity {

	public String InnerID;// 动态id
	public String UserID;// 用户id
	public String UserName;// 用户名字
	public String NavigationUrl;// 头像地址
	public String OccurTime;// 发表时间
	public String Comment;// 评论内容
}
