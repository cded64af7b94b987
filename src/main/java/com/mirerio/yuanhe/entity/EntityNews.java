package com.mirerio.yuanhe.entity;

/**
 * 新闻
 *
 */
public class EntityNews {

	public String InnerID;// 新闻ID
	public String Title;// 标题
	public String ClassName;// 分类名
	public String PublishTime;// 发表时间
	public String CutPath;// 地址
	public String HitCounter;// 计数
	public String AllowDiscuss;// 评论
	public String TopMost;
	public String VideoNews;
	public String ArticleContent;
}
