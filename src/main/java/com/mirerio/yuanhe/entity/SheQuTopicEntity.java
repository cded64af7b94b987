/*
 * Topic record whose comment, applaud and image lists start empty, never null, on a new object.
 */
package com.mirerio.yuanhe.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 社区动态
 *
 */
public class SheQuTopicEntity {

	public String InnerID;// 动态id
	public String UserID;// 用户id
	public String UserName;// 用户名字
	public String NavigationUrl;// 头像链接
	public String OccurTime;// 时间
	public String Topic;// 发表内容
	public String Favourite;// 是否收藏
	public String AdmireCount;// 点赞数
	/**
	 * These counts are strings kept apart from listApplaud and listComment, and nothing here keeps
	 * them equal to the list sizes.
	 */
	public String CommentCount;// 评论数
	
	public List<SheQuTopicCommentEntity > listComment = new ArrayList<SheQuTopicCommentEntity >();
	public List<SheQuTopicApplaudEntity > listApplaud = new ArrayList<SheQuTopicApplaudEntity >();
	public List<SheQuTopicPicEntity> Images = new ArrayList<SheQuTopicPicEntity>();
}
